/*
 * Runs the Chronos card: a cosmetic passive aura plus two area abilities that slow and weaken
 * nearby targets. applyPassive schedules a once-per-second particle task per player and stores it
 * by UUID. removePassive cancels and drops it, and the task calls removePassive itself when the
 * player goes offline. Both abilities pick targets through TargetingUtil.isValidTarget with the
 * shared AbilityManager and then cast each one to LivingEntity, so they rely on that check passing
 * only living entities.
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ChronosCard implements Card {
    private final JavaPlugin plugin;
    private final AbilityManager manager;
    /**
     * Maps each player to the aura task that removePassive cancels.
     */
    private final Map<UUID, BukkitTask> passiveTasks = new HashMap<>();

    public ChronosCard(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "Chronos";
    }

    @Override
    public void applyPassive(Player player) {
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline()) {
                // A player who goes offline stops their own aura through removePassive, which
                // cancels whatever task is stored for them.
                removePassive(player);
                return;
            }
            player.getWorld().spawnParticle(Particle.ENCHANT, player.getLocation().add(0, 1, 0), 8, 0.3, 0.6, 0.3, 0.02);
        }, 0L, 20L);
        passiveTasks.put(player.getUniqueId(), task);
    }

    @Override
    public void removePassive(Player player) {
        BukkitTask task = passiveTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    @Override
    public void abilityOne(Player player) {
        World world = player.getWorld();
        world.playSound(player.getLocation(), Sound.BLOCK_BELL_USE, 1f, 1.5f);
        // The box reaches 8 blocks in every direction around the caster; Entity.getNearbyEntities
        // leaves the caster out.
        for (Entity e : player.getNearbyEntities(8, 8, 8)) {
            if (!TargetingUtil.isValidTarget(player, e, manager)) continue;
            LivingEntity target = (LivingEntity) e;
            // Amplifiers are zero-based, so this is Slowness V and Mining Fatigue III for 80
            // ticks.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 4));
            target.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 80, 2));
            target.getWorld().spawnParticle(Particle.WAX_ON, target.getLocation().add(0, 1, 0), 25, 0.4, 0.6, 0.4, 0.0);
        }
        player.sendMessage("§eTime Slow.");
    }

    @Override
    public void abilityTwo(Player player) {
        World world = player.getWorld();
        Location center = player.getLocation();
        world.playSound(center, Sound.ITEM_TOTEM_USE, 1f, 1.2f);
        world.spawnParticle(Particle.ENCHANT, center.clone().add(0, 1, 0), 100, 4.0, 2.0, 4.0, 0.2);
        world.spawnParticle(Particle.END_ROD, center.clone().add(0, 1, 0), 40, 3.5, 1.5, 3.5, 0.03);
        // World.getNearbyEntities around a fixed centre can include the caster, so whether they
        // are affected rests on isValidTarget.
        for (Entity e : world.getNearbyEntities(center, 10, 8, 10)) {
            if (!TargetingUtil.isValidTarget(player, e, manager)) continue;
            LivingEntity target = (LivingEntity) e;
            // Each target takes 4 damage credited to the caster, then Slowness VII and Weakness II
            // for 120 ticks.
            target.damage(4.0, player);
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 6));
            target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 120, 1));
            // Keeps a longer freeze already in place instead of shortening it. Example: 200 stays
            // 200, and 50 becomes 120.
            target.setFreezeTicks(Math.max(target.getFreezeTicks(), 120));
        }
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Incrementing before the check draws the swirl on 40 consecutive ticks, starting
                // one tick after the cast, and cancels on the 41st run. The swirl stays at the
                // cast position.
                ticks++;
                if (ticks > 40) {
                    cancel();
                    return;
                }
                world.spawnParticle(Particle.ENCHANT, center.clone().add(0, 1, 0), 20, 3.0, 1.5, 3.0, 0.01);
            }
        }.runTaskTimer(plugin, 1L, 1L);
        player.sendMessage("§6Chronos Lockdown.");
    }

    @Override
    public int abilityOneCooldown() {
        // The fallbacks handed to CooldownConfigUtil are 400 here and 600 for the second ability.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 400);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 600);
    }
}
