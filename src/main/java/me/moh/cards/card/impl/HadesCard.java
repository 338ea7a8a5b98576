/*
 * Gives its holder permanent fire resistance and two attacks aimed at whatever the player is
 * looking at, both of which pick their target through getLookTarget. Ability one strikes that
 * single target with a visual lightning bolt, fire, 8 damage and Wither. Ability two draws a ring
 * of soul particles around the target and hurts every valid entity in a box around it with damage,
 * fire and Slowness. The target rules come from TargetingUtil together with the shared
 * AbilityManager, and cooldowns are read through CooldownConfigUtil with built-in fallbacks.
 */
package me.moh.cards.card.impl;

import me.moh.cards.ability.AbilityManager;
import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;
import me.moh.cards.util.TargetingUtil;

import org.bukkit.Color;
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
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class HadesCard implements Card {

    private final JavaPlugin plugin;
    private final AbilityManager manager;

    public HadesCard(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Hades";
    }

    @Override
    public void applyPassive(Player player) {
        // An Integer.MAX_VALUE duration keeps the effect on until removePassive takes it off, and
        // both false flags make it ambient-free and particle-free so it stays unobtrusive.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.FIRE_RESISTANCE,
                Integer.MAX_VALUE,
                0,
                false,
                false
        ));
    }

    @Override
    public void removePassive(Player player) {
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
    }

    @Override
    public void abilityOne(Player player) {
        // Both abilities search up to 24 blocks. Without a target, nothing is spent or hit here
        // and the method just returns.
        LivingEntity target = getLookTarget(player, 24.0);
        if (target == null) {
            player.sendMessage("§cNo target found.");
            return;
        }

        World world = player.getWorld();
        // Lifting the point by one block places the sound and bolt at body height rather than at
        // the feet.
        Location targetLoc = target.getLocation().clone().add(0, 1, 0);

        // strikeLightningEffect only shows the bolt, so all harm comes from the calls below.
        world.strikeLightningEffect(targetLoc);
        world.playSound(targetLoc, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 1.0f, 0.6f);

        // 100 ticks is 5 seconds of burning. The 8 damage names the player as its source, and
        // Wither runs 80 ticks at amplifier 1, which is level II.
        target.setFireTicks(100);
        target.damage(8.0, player);
        target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 80, 1));

        player.sendMessage("§4Hellfire Strike!");
    }

    @Override
    public void abilityTwo(Player player) {
        LivingEntity target = getLookTarget(player, 24.0);
        if (target == null) {
            player.sendMessage("§cNo target found.");
            return;
        }

        World world = player.getWorld();
        Location center = target.getLocation().clone().add(0, 0.8, 0);

        world.playSound(center, Sound.ENTITY_WITHER_SHOOT, 1.0f, 0.7f);
        world.playSound(center, Sound.BLOCK_FIRE_EXTINGUISH, 0.7f, 0.5f);

        // soul ring around target
        for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 10) {
            double x = Math.cos(angle) * 1.3;
            double z = Math.sin(angle) * 1.3;
            Location ring = center.clone().add(x, 0, z);

            world.spawnParticle(
                    Particle.SOUL_FIRE_FLAME,
                    ring,
                    8,
                    0.15, 0.25, 0.15,
                    0.01
            );

            world.spawnParticle(
                    Particle.SMOKE,
                    ring,
                    4,
                    0.12, 0.1, 0.12,
                    0.01
            );
        }

        world.spawnParticle(
                Particle.DUST,
                center,
                30,
                0.5, 0.6, 0.5,
                new Particle.DustOptions(Color.fromRGB(90, 20, 20), 1.4f)
        );

        // The box has half-extents 3, 2.5 and 3, so it spans 6 by 5 by 6 blocks around the center.
        // The looked-at target normally stands inside it and takes this hit as well.
        for (Entity e : world.getNearbyEntities(center, 3.0, 2.5, 3.0)) {
            if (!TargetingUtil.isValidTarget(player, e, manager)) continue;
            // The cast holds only if isValidTarget accepts nothing but LivingEntity instances; any
            // other entity would throw ClassCastException here.
            LivingEntity nearby = (LivingEntity) e;

            nearby.damage(6.0, player);
            // Math.max keeps a longer burn already running. A target with 120 ticks left keeps
            // 120, and one with 20 goes up to 80.
            nearby.setFireTicks(Math.max(nearby.getFireTicks(), 80));
            nearby.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
        }

        player.sendMessage("§4Soul Burn!");
    }

    /**
     * Returns the entity hit by a ray along the view, or else the best-scoring valid entity inside
     * a view cone, or null if there is neither.
     */
    private LivingEntity getLookTarget(Player player, double range) {
        RayTraceResult trace = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                range,
                entity -> TargetingUtil.isValidTarget(player, entity, manager)
        );

        // An exact ray hit wins outright; the cone search below only runs when the ray misses
        // every valid entity.
        if (trace != null && trace.getHitEntity() instanceof LivingEntity living) {
            return living;
        }

        LivingEntity closest = null;
        double bestScore = Double.MAX_VALUE;

        Vector eye = player.getEyeLocation().toVector();
        Vector dir = player.getEyeLocation().getDirection().normalize();

        // The box search is a cube of half-extent range, and the distance test below trims it to a
        // sphere.
        for (Entity e : player.getNearbyEntities(range, range, range)) {
            if (!TargetingUtil.isValidTarget(player, e, manager)) continue;

            LivingEntity living = (LivingEntity) e;
            Vector to = living.getEyeLocation().toVector().subtract(eye);
            double distance = to.length();

            // Skipping near-zero distances also avoids normalizing a zero-length vector.
            if (distance > range || distance <= 0.01) continue;

            Vector normalized = to.clone().normalize();
            double dot = normalized.dot(dir);

            // A dot product of at least 0.75 keeps entities within about 41 degrees of the view
            // direction.
            if (dot < 0.75) continue;

            // A lower score wins, and being central is worth up to 3 blocks of distance. An entity
            // at 10 blocks dead ahead scores 10 - 3 = 7, while one at 9 blocks with dot 0.75
            // scores 9 - 2.25 = 6.75 and is chosen.
            double score = distance - dot * 3.0;
            if (score < bestScore) {
                bestScore = score;
                closest = living;
            }
        }

        return closest;
    }

    @Override
    public int abilityOneCooldown() {
        // 300 is the fallback passed for the primary-cooldown-seconds key, and 500 is the fallback
        // for the secondary key below.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 300);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 500);
    }
}
