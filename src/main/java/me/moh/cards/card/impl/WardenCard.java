/*
 * Implements the Warden card: a permanent hidden Resistance effect, a sonic beam that sets
 * targets' health directly, and a wide sense pulse that makes targets glow. applyPassive starts a
 * repeating task and stores it in passiveTasks under the player's UUID so that removePassive can
 * cancel it later. The task also stops itself through removePassive when the player goes offline
 * or no longer holds this card as primary or secondary in AbilityManager. Both ability cooldowns
 * are read through CooldownConfigUtil using the card name and a config key.
 */
package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.HashSet;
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class WardenCard implements Card {

    /**
     * Keeps track of active Warden passive tasks per player.
     * This allows passive effects to be properly stopped when
     * the card is removed or the player swaps cards.
     */
    private final Map<UUID, BukkitTask> passiveTasks = new HashMap<>();
    // Main plugin reference used for scheduling tasks
    private final JavaPlugin plugin;
    // Manages primary/secondary card assignments for players
    private final AbilityManager manager;

    /**
     * The manager is used both to check card ownership in the passive loop and to let
     * TargetingUtil decide which entities count as targets.
     */
    public WardenCard(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Warden";
    }

    /**
     * Applies guaranteed damage while bypassing most damage modifiers.
     *
     * @param target   The entity receiving the damage.
     * @param attacker The player responsible for the damage.
     * @param damage   The amount of damage to apply.
     */
    private void trueDamage(LivingEntity target, Player attacker, double damage) {
        // The new health is computed before any damage is dealt and clamped at zero: health 20
        // with damage 12 gives 8, and health 5 with damage 12 gives 0.
        double newHealth = Math.max(target.getHealth() - damage, 0);

        // The token hit credits the attacker and plays the normal hurt reaction, while the real
        // loss comes from setHealth below, so armor and Resistance cannot shrink the 12.
        target.damage(0.01, attacker); // minimal damage to register the hit.
        target.getWorld().playSound(
                target.getLocation(),
                Sound.ENTITY_PLAYER_HURT,
                1.0f,
                1.0f
        );

        // This overwrites whatever health the 0.01 hit left behind with the value computed
        // earlier.
        target.setHealth(newHealth);
    }

    @Override
    public void applyPassive(Player player) {
        // Soft resistance passive.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.RESISTANCE,
                Integer.MAX_VALUE,
                0,
                false,
                false
        ));
        // Runs at once (delay 0) and then every 200 ticks for as long as the task is not
        // cancelled.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {

            // Calling removePassive from inside the task cancels this same task and drops its map
            // entry, so no further pulses run.
            if (!player.isOnline()) {
                removePassive(player);
                return;
            }

            // Compares by reference, so the passive continues only while this exact card instance
            // sits in one of the player's two slots.
            if (manager.getPrimaryCard(player) != this && manager.getSecondaryCard(player) != this) {
                removePassive(player);
                return;
            }

            Location loc = player.getLocation();
            World world = player.getWorld();

            world.spawnParticle(
                    Particle.SCULK_SOUL,
                    loc.clone().add(0, 1, 0),
                    35,
                    1, 0.6, 1,
                    0.02
            );

            // Darkness pulse without AOE blindness.
            for (Entity e : player.getNearbyEntities(5, 5, 5)) {

                // The cast on the next line depends on this check having passed.
                if (!TargetingUtil.isValidTarget(player, e, manager)) continue;

                LivingEntity target = (LivingEntity) e;

                // Darkness lasts 60 ticks and pulses come 200 ticks apart, so targets are clear of
                // it for most of each cycle.
                target.addPotionEffect(new PotionEffect(
                        PotionEffectType.DARKNESS,
                        60,
                        0
                ));
            }

        }, 0L, 200L);

        // Store task for later removal.
        passiveTasks.put(player.getUniqueId(), task);
    }

    @Override
    public void removePassive(Player player) {

        // Removes every Resistance effect of any strength or source, not only the one added by
        // applyPassive.
        player.removePotionEffect(PotionEffectType.RESISTANCE);

        // Returns null when no task is stored, for example on a second call, and the null check
        // below covers that case.
        BukkitTask task = passiveTasks.remove(player.getUniqueId());

        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void abilityOne(Player player) {

        World world = player.getWorld();

        world.playSound(
                player.getLocation(),
                Sound.ENTITY_WARDEN_SONIC_BOOM,
                1.0f,
                1.0f
        );

        // Normalizing the direction makes the loop variable equal to distance in blocks from the
        // eyes.
        Vector direction = player.getLocation().getDirection().normalize();
        Location start = player.getEyeLocation();

        HashSet<UUID> hitEntities = new HashSet<>();

        // Create traveling sonic wave.
        for (double i = 0; i < 20; i += 0.8) {

            // All sample points, spaced about 0.8 blocks apart out to roughly 20 blocks, are drawn
            // and resolved within this single call rather than over several ticks.
            Location point = start.clone().add(direction.clone().multiply(i));

            world.spawnParticle(Particle.SONIC_BOOM, point, 1);
            world.spawnParticle(
                    Particle.SCULK_CHARGE_POP,
                    point,
                    2,
                    0.1, 0.1, 0.1,
                    0
            );

            // Each search box reaches 1 block out from its point, so neighbouring boxes overlap,
            // and one entity can appear at several points.
            for (Entity e : world.getNearbyEntities(point, 1, 1, 1)) {

                if (!TargetingUtil.isValidTarget(player, e, manager))
                    continue;

                // Because boxes overlap, this set limits each entity to one hit of 12 per cast.
                if (hitEntities.contains(e.getUniqueId())) continue;

                trueDamage(
                        (LivingEntity) e,
                        player,
                        12.0
                );

                hitEntities.add(e.getUniqueId());
            }
        }
    }

    @Override
    public void abilityTwo(Player player) {

        World world = player.getWorld();

        world.playSound(
                player.getLocation(),
                Sound.ENTITY_WARDEN_LISTENING,
                1.0f,
                0.7f
        );

        world.spawnParticle(
                Particle.SCULK_SOUL,
                player.getLocation().add(0, 1, 0),
                80,
                1.5,
                1,
                1.5,
                0.02
        );

        // Searches out to 15 blocks on each axis from the player; Glowing then lasts 160 ticks on
        // each valid target.
        for (Entity e : player.getNearbyEntities(15, 15, 15)) {

            if (!TargetingUtil.isValidTarget(player, e, manager))
                continue;

            LivingEntity target = (LivingEntity) e;

            target.addPotionEffect(new PotionEffect(
                    PotionEffectType.GLOWING,
                    160,
                    0
            ));

            if (target instanceof Player targetPlayer) {
                // Only player targets get the warning; mobs just receive the effect.
                targetPlayer.sendMessage("§3The Warden senses your presence...");
            }
        }

        player.sendMessage("§bWarden Sense.");
    }

    @Override
    public int abilityOneCooldown() {
        // Passes the card name, the config key and a fallback of 400; the secondary cooldown uses
        // a fallback of 600.
        return CooldownConfigUtil.getCooldownTicks(
                plugin,
                getName(),
                "primary-cooldown-seconds",
                400
        );
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(
                plugin,
                getName(),
                "secondary-cooldown-seconds",
                600
        );
    }
}
