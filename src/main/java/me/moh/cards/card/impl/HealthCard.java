/*
 * Raises maximum health to 30 as a passive and puts it back to 20 when the passive is removed.
 * Ability one takes up to 6 maximum health from each other player in a box around the caster and
 * adds the total to the caster. It marks the spot with a 7-second soul ring, and from 15 seconds
 * on it hands the health back through a repeating task. Ability two grants Regeneration with a
 * heart ring that follows the player. Each ability also keeps its own per-player lock set, which a
 * delayed task clears after 600 ticks, besides the configured cooldown values.
 */
package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class HealthCard implements Card {

    private final JavaPlugin plugin;

    /**
     * Holds the UUIDs that may not use that ability again yet. An entry is added on use and
     * removed by a task 600 ticks, or 30 seconds, later.
     */
    private final Set<UUID> abilityOneCooldown = new HashSet<>();
    private final Set<UUID> abilityTwoCooldown = new HashSet<>();

    public HealthCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Health";
    }

    @Override
    public void applyPassive(Player player) {
        player.setMaxHealth(30);
        // Applying the passive also tops current health up to the new maximum, so a player at 12
        // goes to 30.
        if (player.getHealth() < 30) player.setHealth(30);
    }

    @Override
    public void removePassive(Player player) {
        player.setMaxHealth(20);
        // Current health is capped so it never exceeds the reduced maximum. A player at 27 drops
        // to 20, and one at 15 stays at 15.
        if (player.getHealth() > 20) player.setHealth(20);
    }

    @Override
    public void abilityOne(Player player) {
        UUID uuid = player.getUniqueId();

        if (abilityOneCooldown.contains(uuid)) {
            player.sendMessage("§cAbility on cooldown");
            return;
        }

        // The lock is set before any effect, so a second call within 30 seconds is refused even
        // while this one is still running.
        abilityOneCooldown.add(uuid);

        player.sendMessage("§4⚔ Lifesteal Aura activated ⚔");

        // Records how much each target lost, so the return task gives back exactly that amount.
        HashMap<UUID, Double> stolenHealth = new HashMap<>();
        double totalStolen = 0;

        // The search covers a box with half-extents of 6 blocks, not a sphere, and it skips
        // entities that are not players as well as the caster itself.
        for (Entity e : player.getNearbyEntities(6, 6, 6)) {
            if (e instanceof Player target && !target.equals(player)) {

                double targetMax = target.getMaxHealth();
                // A target's maximum never drops below 2 (one heart). For example, 20 becomes 14.
                // Only what was actually taken, at most 6, is recorded.
                double newTargetMax = Math.max(2, targetMax - 6.0);
                double stealAmount = targetMax - newTargetMax;

                target.setMaxHealth(newTargetMax);

                stolenHealth.put(target.getUniqueId(), stealAmount);
                totalStolen += stealAmount;

                target.sendMessage("§cYour life force was stolen.");
            }
        }

        // The caster gains what was taken, 6 maximum health per player caught whose maximum was 8
        // or more. Two such players take a caster with the passive from 30 to 42. Current health
        // is only capped here, never raised.
        double playerNewMax = player.getMaxHealth() + totalStolen;
        player.setMaxHealth(playerNewMax);
        player.setHealth(Math.min(player.getHealth(), playerNewMax));

        World world = player.getWorld();
        // The ring center is fixed where the ability was cast, so the ring does not follow the
        // caster.
        Location center = player.getLocation().add(0, 1, 0);

        world.playSound(center, Sound.ENTITY_WITHER_SPAWN, 0.7f, 1.2f);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // The ring stops after 140 runs, one per tick, which is 7 seconds, or sooner if
                // the caster leaves.
                if (ticks >= 140 || !player.isOnline()) {
                    cancel();
                    return;
                }

                // A step of 0.2 radians draws about 32 soul particles on a circle of radius 6.
                for (double angle = 0; angle < Math.PI * 2; angle += 0.2) {
                    double x = Math.cos(angle) * 6;
                    double z = Math.sin(angle) * 6;
                    world.spawnParticle(
                        Particle.SOUL,
                        center.clone().add(x,0.3,z),
                        1,
                        0,0,0,0
                    );
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // After 300 ticks (15 seconds) the caster loses all it gained, and each online target gets
        // its recorded amount back. A target that is offline then gets it on the first run, once a
        // second, after it is online again.
        double gained = totalStolen;
        new BukkitRunnable() {
            // The caster's gain is removed only on the first run, and setting it to 0 afterwards
            // keeps later runs that wait on offline targets from taking more.
            double removed = gained;

            @Override
            public void run() {

                // The keys are iterated over a copy, because the loop removes entries from the map
                // it reads.
                for (UUID targetUUID : List.copyOf(stolenHealth.keySet())) {

                    Player target = Bukkit.getPlayer(targetUUID);
                    if (target == null || !target.isOnline()) continue;

                    double amount = stolenHealth.remove(targetUUID);

                    target.setMaxHealth(target.getMaxHealth() + amount);
                }

                player.setMaxHealth(player.getMaxHealth() - removed);
                removed = 0;

                if (player.getHealth() > player.getMaxHealth()) {
                    player.setHealth(player.getMaxHealth());
                }

                // With no targets caught, the map starts empty and the task ends after its first
                // run.
                if (stolenHealth.isEmpty()) cancel();
            }
        }.runTaskTimer(plugin, 300L, 20L);

        new BukkitRunnable() {
            @Override
            public void run() {
                abilityOneCooldown.remove(uuid);
            }
        }.runTaskLater(plugin, 600L);
    }

    @Override
    public void abilityTwo(Player player) {

        UUID uuid = player.getUniqueId();

        if (abilityTwoCooldown.contains(uuid)) {
            player.sendMessage("§cAbility on cooldown");
            return;
        }

        abilityTwoCooldown.add(uuid);

        player.sendMessage("§aRegeneration activated");

        // 80 ticks is 4 seconds, and amplifier 3 is Regeneration IV.
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,80,3));

        new BukkitRunnable() {

            int ticks = 0;

            @Override
            public void run() {

                if (ticks >= 80 || !player.isOnline()) {
                    cancel();
                    return;
                }

                // The center is recomputed each tick, so this radius-2 ring of hearts follows the
                // player for the 80 ticks the effect lasts.
                Location center = player.getLocation().add(0,1,0);

                for (double angle = 0; angle < Math.PI * 2; angle += 0.2) {

                    double x = Math.cos(angle) * 2;
                    double z = Math.sin(angle) * 2;

                    player.getWorld().spawnParticle(
                        Particle.HEART,
                        center.clone().add(x, 0.2, z),
                        1,
                        0,0,0,0
                    );
                }

                ticks++;
            }

        }.runTaskTimer(plugin,0L,1L);

        new BukkitRunnable() {
            public void run() {
                abilityTwoCooldown.remove(uuid);
            }
        }.runTaskLater(plugin,600L);
    }

    @Override
    public void onHit(Player attacker, Entity victim) {
    }

    @Override
    public int abilityOneCooldown() {
        // 600 is the fallback used for both configured cooldowns when no value is set.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 600);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 600);
    }
}
