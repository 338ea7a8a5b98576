/*
 * Implements the Wither card, which keeps no per-player state: the passive is a single hidden
 * one-tick Wither effect, so removePassive has nothing to undo. abilityOne fires a plain Wither
 * skull with zero explosion yield and attaches a self-cancelling particle trail task to it.
 * abilityTwo hits every valid target in a box around the caster with direct damage plus Wither and
 * Blindness. Cooldowns are read through CooldownConfigUtil with fallbacks of 300 and 400.
 */
package me.moh.cards.card.impl;

import me.moh.cards.ability.AbilityManager;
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
import org.bukkit.entity.WitherSkull;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class WitherCard implements Card {

    // Main plugin reference.
    private final JavaPlugin plugin;
    // Used to validate ally targeting.
    private final AbilityManager manager;

    public WitherCard(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Wither";
    }

    /**
     * The effect lasts a single tick, and nothing in this class reapplies it.
     */
    @Override
    public void applyPassive(Player player) {

        // Hidden one-tick Wither effect.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.WITHER,
                1,
                0,
                false,
                false
        ));
    }

    @Override
    public void removePassive(Player player) {
        // No stored passive task.
        // Passive is handled using potion effects only.
    }

    @Override
    public void abilityOne(Player player) {

        World world = player.getWorld();
        Location start = player.getEyeLocation();

        // Shooting sound.
        world.playSound(
                start,
                Sound.ENTITY_WITHER_SHOOT,
                1.0f,
                1.0f
        );

        // Launch Wither Skull projectile.
        WitherSkull skull = player.launchProjectile(WitherSkull.class);

        // Replaces the launch's default velocity with the eye direction scaled to 1.7 blocks per
        // tick.
        skull.setVelocity(start.getDirection().normalize().multiply(1.7));
        skull.setCharged(false);
        // With a yield of 0 the impact explosion has no radius, and setCharged(false) keeps it an
        // ordinary, uncharged skull.
        skull.setYield(0f);

        // Visual trail task while skull exists.
        new BukkitRunnable() {

            // Counts runs of the trail task, which happens once per tick.
            int ticks = 0;

            @Override
            public void run() {

                // The pre-increment lets runs 1 to 30 draw particles and cancels on run 31, giving
                // at most 30 ticks of trail; an earlier hit or removal of the skull ends it
                // sooner.
                if (++ticks > 30 || skull.isDead() || !skull.isValid()) {
                    cancel();
                    return;
                }

                // The location is read fresh every tick so the trail follows the moving skull.
                Location current = skull.getLocation();

                // Decayed trail particles.
                world.spawnParticle(
                        Particle.SMOKE,
                        current,
                        4,
                        0.08,
                        0.08,
                        0.08,
                        0.01
                );

                world.spawnParticle(
                        Particle.WITCH,
                        current,
                        2,
                        0.05,
                        0.05,
                        0.05,
                        0
                );
            }

        }.runTaskTimer(plugin, 0L, 1L);

        player.sendMessage("§8Wither Skull launched.");
    }

    @Override
    public void abilityTwo(Player player) {

        World world = player.getWorld();
        // The center is captured once, so the effects and the search stay where the player stood
        // at cast time.
        Location center = player.getLocation();

        // Wither storm aura.
        world.playSound(
                center,
                Sound.ENTITY_WITHER_AMBIENT,
                1.0f,
                0.7f
        );

        world.spawnParticle(
                Particle.SMOKE,
                center.clone().add(0, 1, 0),
                80,
                3,
                1,
                3,
                0.03
        );

        world.spawnParticle(
                Particle.WITCH,
                center.clone().add(0, 1, 0),
                30,
                3,
                1,
                3,
                0.01
        );

        // Damage and wither nearby enemies.
        for (Entity e : world.getNearbyEntities(center, 6, 4, 6)) {

            // The search box is 6 by 4 by 6 half-widths around the caster and so contains the
            // caster too; whether the caster is skipped depends on this check.
            if (!TargetingUtil.isValidTarget(player, e, manager))
                continue;

            // This cast depends on isValidTarget having passed.
            LivingEntity target = (LivingEntity) e;

            // Direct aura damage.
            target.damage(5.0, player);

            // Apply wither.
            target.addPotionEffect(new PotionEffect(
                    PotionEffectType.WITHER,
                    120,
                    1
            ));

            // Apply visual blindness.
            target.addPotionEffect(new PotionEffect(
                    PotionEffectType.BLINDNESS,
                    60,
                    0
            ));
        }

        player.sendMessage("§8Wither Aura released.");
    }

    @Override
    public int abilityOneCooldown() {
        // Passes the card name, the config key and a fallback of 300; the secondary cooldown uses
        // a fallback of 400.
        return CooldownConfigUtil.getCooldownTicks(
                plugin,
                getName(),
                "primary-cooldown-seconds",
                300
        );
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(
                plugin,
                getName(),
                "secondary-cooldown-seconds",
                400
        );
    }
}
