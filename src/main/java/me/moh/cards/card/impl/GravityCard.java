/*
 * Implements the Gravity card with a repeating aura passive and two abilities, each filtering
 * entities through TargetingUtil.isValidTarget with the shared AbilityManager. applyPassive starts
 * a task every 40 ticks that draws a ring and forces nearby targets' vertical velocity downward.
 * The task is tracked per player in passiveTasks so removePassive can cancel it. Ability one is an
 * instant outward push with true damage. Ability two places a black hole at the looked-at block
 * and runs a 60-tick task that pulls, swirls and periodically damages targets.
 */
package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.moh.cards.ability.AbilityManager;
import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;
import me.moh.cards.util.TargetingUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class GravityCard implements Card {

    private final JavaPlugin plugin;
    private final AbilityManager manager;
    /**
     * Holds one task per player UUID; removePassive takes it out and cancels it.
     */
    private final Map<UUID, BukkitTask> passiveTasks = new HashMap<>();

    public GravityCard(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Gravity";
    }

    @Override
    public void applyPassive(Player player) {
        // Runs immediately, then every 40 ticks.
        var task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Once the player is offline, the task cancels itself through removePassive.
            if (!player.isOnline()) {
                removePassive(player);
                return;
            }

            Location loc = player.getLocation();
            World world = player.getWorld();

            // Draws a ring of 21 points at radius 2, half a block above the feet (a runs from 0 to
            // 6.0 in steps of 0.3).
            for (double a = 0; a < Math.PI * 2; a += 0.3) {
                double x = Math.cos(a) * 2;
                double z = Math.sin(a) * 2;
                Location l = loc.clone().add(x, 0.5, z);

                world.spawnParticle(Particle.CLOUD, l, 1, 0, 0, 0, 0);
                world.spawnParticle(Particle.ENCHANT, l, 1, 0, 0, 0, 0);
            }

            for (Entity e : player.getNearbyEntities(6, 6, 6)) {
                // isValidTarget must reject anything that is not a LivingEntity, because the next
                // line casts without checking.
                if (!TargetingUtil.isValidTarget(player, e, manager)) continue;

                LivingEntity target = (LivingEntity) e;
                Vector v = target.getVelocity();
                // Caps vertical speed at -0.15: a target rising at 0.4 is set to -0.15, while one
                // already falling at -0.5 keeps -0.5.
                v.setY(Math.min(v.getY(), -0.15));
                target.setVelocity(v);
            }

        }, 0L, 2L * 20L);

        passiveTasks.put(player.getUniqueId(), task);
    }

    /**
     * Clamps the new health at 0 before the attributed 0.01 damage, then plays a hurt sound and
     * overwrites health, so armor does not reduce the amount.
     */
    private void trueDamage(LivingEntity target, Player attacker, double damage) {
        double newHealth = Math.max(target.getHealth() - damage, 0);
        target.damage(0.01, attacker);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT, 1f, 1f);
        target.setHealth(newHealth);
    }

    @Override
    public void removePassive(Player player) {
        var task = passiveTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    @Override
    public void abilityOne(Player player) {
        World world = player.getWorld();
        Location loc = player.getLocation();

        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.8f);
        world.spawnParticle(Particle.WITCH, loc.clone().add(0, 1, 0), 60, 1, 1, 1, 0.02);

        for (Entity e : player.getNearbyEntities(8, 8, 8)) {
            if (!TargetingUtil.isValidTarget(player, e, manager)) continue;

            LivingEntity target = (LivingEntity) e;
            Vector dir = target.getLocation().toVector()
                    .subtract(player.getLocation().toVector()).normalize();

            // Gives speed 1.5 away from the caster with the vertical part fixed at 0.5, then 6
            // true damage.
            target.setVelocity(dir.multiply(1.5).setY(0.5));
            trueDamage(target, player, 6);
        }

        player.sendMessage("§bGravity Push");
    }

    @Override
    public void abilityTwo(Player player) {
        World world = player.getWorld();

        // Ray-traces up to 12 blocks; on a miss, the center is 8 blocks ahead of the eyes.
        Block targetBlock = player.getTargetBlockExact(12);
        Location center;

        if (targetBlock != null) {
            center = targetBlock.getLocation().add(0.5, 0.5, 0.5);
        } else {
            center = player.getEyeLocation().add(player.getEyeLocation().getDirection().normalize().multiply(8));
        }

        world.playSound(center, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0.6f);

        // Counts, for this cast only, how many times each target UUID has been damaged.
        Map<UUID, Integer> damageTicks = new HashMap<>();

        // One run per tick for 60 runs; the 61st cancels.
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                ticks++;
                if (ticks > 60) { cancel(); return; }

                double r = 0.9;
                double rot = ticks * 0.25;

                // The core grid steps 0.25 from -0.9, giving 8 samples per axis, and skips points
                // outside radius 0.9.
                for (double x = -r; x <= r; x += 0.25) {
                    for (double y = -r; y <= r; y += 0.25) {
                        for (double z = -r; z <= r; z += 0.25) {
                            if (x * x + y * y + z * z > r * r) continue;
                            Location pl = center.clone().add(x, y, z);
                            world.spawnParticle(Particle.SMOKE, pl, 1, 0, 0, 0, -0.02);
                            world.spawnParticle(Particle.ASH, pl, 1, 0, 0, 0, 0);
                        }
                    }
                }

                for (double a = 0; a < Math.PI * 2; a += 0.2) {
                    double x = Math.cos(a + rot) * 2.2;
                    double z = Math.sin(a + rot) * 2.2;
                    Location sp = center.clone().add(x, 0, z);
                    world.spawnParticle(Particle.PORTAL, sp, 1, 0, 0, 0, 0);
                }

                for (double a = 0; a < Math.PI * 2; a += 0.25) {
                    double x = Math.cos(a - rot * 1.5) * 2.8;
                    double z = Math.sin(a - rot * 1.5) * 2.8;
                    double y = Math.sin(a + rot) * 0.3;
                    Location dp = center.clone().add(x, y, z);
                    world.spawnParticle(Particle.END_ROD, dp, 1, 0, 0, 0, 0);
                }

                for (double a = 0; a < Math.PI * 2; a += 0.4) {
                    double x = Math.cos(a - rot * 0.5) * 3.5;
                    double z = Math.sin(a - rot * 0.5) * 3.5;
                    Location sw = center.clone().add(x, 0.6, z);
                    world.spawnParticle(Particle.ENCHANT, sw, 1, 0, 0, 0, 0);
                }

                // Ticks 20, 40 and 60 play the hum and are also the only runs that can deal
                // damage.
                if (ticks % 20 == 0) {
                    world.playSound(center, Sound.BLOCK_BEACON_AMBIENT, 1f, 0.4f);
                }

                for (Entity e : center.getNearbyEntities(6, 6, 6)) {
                    if (!TargetingUtil.isValidTarget(player, e, manager)) continue;

                    LivingEntity target = (LivingEntity) e;

                    Vector toCenter = center.toVector().subtract(target.getLocation().toVector());
                    double dist = toCenter.length();
                    // Targets within 0.1 of the center get no pull, avoiding normalizing a
                    // near-zero vector, but can still be damaged below.
                    if (dist > 0.1) {
                        toCenter.normalize();
                        // sw is the horizontal perpendicular of the inward direction and adds a
                        // fixed 0.15 swirl.
                        Vector sw = new Vector(-toCenter.getZ(), 0, toCenter.getX()).multiply(0.15);
                        // Pull strength grows closer in: at 3 blocks it is 0.08 + 0.4 = 0.48, and
                        // at 1 block 1.28. A 0.04 downward bias is added, and the resulting
                        // velocity is capped at 1.6.
                        double strength = 0.08 + (1.2 / dist);
                        Vector pull = toCenter.multiply(strength).add(sw);
                        pull.setY(pull.getY() - 0.04);
                        Vector newVel = target.getVelocity().add(pull);
                        double maxSpeed = 1.6;
                        if (newVel.length() > maxSpeed) newVel = newVel.normalize().multiply(maxSpeed);
                        target.setVelocity(newVel);
                    }

                    int last = damageTicks.getOrDefault(target.getUniqueId(), 0);
                    // Damage lands only on the 20-tick beats and at most 3 times per target, so a
                    // target present for the whole cast takes 9.
                    if (ticks % 20 == 0 && last < 3) {
                        trueDamage(target, player, 3);
                        damageTicks.put(target.getUniqueId(), last + 1);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        player.sendMessage("§5Black Hole activated");
    }

    @Override
    public int abilityOneCooldown() {
        // Falls back to 20 * 20 = 400 when no primary value is configured; the secondary falls
        // back to 600.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 20 * 20);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 30 * 20);
    }
    @Override
    public void onHit(Player attacker, Entity victim) {
    }

}
