/*
 * Gives a permanent Dolphin's Grace passive and two water-themed area attacks that pull or push
 * targets accepted by TargetingUtil. abilityOne plays an expanding ring animation on a repeating
 * task, while its pull and damage are applied at once, at cast time. abilityTwo moves a wave
 * forward step by step on a repeating task and hurts targets near each step. Neither ability keeps
 * state between casts, and onHit does nothing.
 */
package me.moh.cards.card.impl;

import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;
import me.moh.cards.util.TargetingUtil;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PoseidonCard implements Card {

    private final JavaPlugin plugin;

    public PoseidonCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Poseidon";
    }

    @Override
    public void applyPassive(Player player) {
        // Amplifier 0 with unlimited duration; the ambient flag is off and particles are hidden.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.DOLPHINS_GRACE,
                Integer.MAX_VALUE,
                0,
                false,
                false
        ));
        // Sent every time the passive is applied.
        player.sendMessage("§bYou feel the ocean flowing through you.");
    }

    @Override
    public void removePassive(Player player) {
        player.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
    }

    @Override
    public void abilityOne(Player player) {

        Location center = player.getLocation();
        World world = player.getWorld();

        world.playSound(center, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.4f, 0.8f);

        // Radius grows 0.5 every 2 ticks, drawing rings from 0.5 to 8 over 16 runs; the run that
        // reaches 8.5 cancels. center is captured once, so the rings stay where the cast happened
        // even if the caster moves.
        new BukkitRunnable() {

            double radius = 0;

            public void run() {

                radius += 0.5;
                if (radius > 8) {
                    cancel();
                    return;
                }

                // A step of 0.2 radians from 0 up to 6.2 gives 32 points per ring.
                for (double angle = 0; angle < Math.PI * 2; angle += 0.2) {

                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;

                    Location water = center.clone().add(x, 0.3, z);

                    world.spawnParticle(Particle.SPLASH, water, 4, 0, 0, 0, 0.1);
                    world.spawnParticle(Particle.BUBBLE, water, 2, 0, 0, 0, 0.05);
                }
            }

        }.runTaskTimer(plugin, 0L, 2L);

        // Runs right away, not once per ring: each valid target in a box reaching 8 blocks out in
        // every direction is hit once.
        for (Entity e : center.getNearbyEntities(8, 8, 8)) {
            if (!TargetingUtil.isValidTarget(player, e, null)) continue;
            // The cast relies on isValidTarget accepting only living entities.
            LivingEntity target = (LivingEntity) e;

            // Points from the target toward the caster and is scaled to length 1.8; the lift is
            // then fixed at 0.4 whatever the height difference.
            Vector pull = player.getLocation().toVector()
                    .subtract(target.getLocation().toVector())
                    .normalize()
                    .multiply(1.8);

            pull.setY(0.4);

            target.setVelocity(pull);
            target.damage(4.0, player);
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
        }
    }

    @Override
    public void abilityTwo(Player player) {

        World world = player.getWorld();
        // Captured once, so the wave keeps the cast direction. Each step starts from the caster's
        // current location, though, so the wave moves along with the caster.
        Vector direction = player.getLocation().getDirection().normalize();

        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.5f, 0.6f);

        new BukkitRunnable() {

            double distance = 0;

            public void run() {

                // Advances 1.2 every 2 ticks: 13 steps reach 15.6, and the 14th, at 16.8, cancels.
                distance += 1.2;
                if (distance > 16) {
                    cancel();
                    return;
                }

                Location wave = player.getLocation()
                        .clone()
                        .add(direction.clone().multiply(distance));

                world.spawnParticle(Particle.SPLASH, wave, 120, 1.5, 0.7, 1.5, 0.2);
                world.spawnParticle(Particle.BUBBLE_COLUMN_UP, wave, 40, 1, 1, 1, 0.05);

                world.playSound(wave, Sound.ENTITY_DOLPHIN_SPLASH, 0.6f, 0.7f);

                for (Entity e : wave.getNearbyEntities(3, 3, 3)) {
                    if (!TargetingUtil.isValidTarget(player, e, null)) continue;
                    LivingEntity target = (LivingEntity) e;

                    // Knockback follows the cast direction at 3.2 with lift 0.7, rather than
                    // pointing away from the wave centre.
                    Vector kb = direction.clone().multiply(3.2);
                    kb.setY(0.7);

                    target.setVelocity(kb);
                    target.damage(8.0, player);
                    // Amplifier 2 is Slowness III for 80 ticks.
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 2));
                }
            }

        }.runTaskTimer(plugin, 0L, 2L);
    }

    @Override
    public void onHit(Player attacker, Entity victim) {}

    @Override
    public int abilityOneCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 280);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 1800);
    }
}
