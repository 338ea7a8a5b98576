/*
 * Runs the Ares card: a per-player damage multiplier that grows with hits and falls back after
 * idle time, a self-buff, and a forced duel that keeps two players inside a ring. applyPassive
 * seeds the multiplier and starts a once-per-second task that resets it to 1.0 after five seconds
 * without a hit. onHit and onMiss move the multiplier and stamp the time that this task reads.
 * abilityOne only reads the multiplier. abilityTwo uses its own duel lock and ring tasks and
 * shares no state with the passive. All state is keyed by player UUID.
 */
package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class AresCard implements Card {
    private final JavaPlugin plugin;

    /**
     * Ranges from 0.9 (after a miss) to 1.5, where 1.0 means no bonus. abilityOne and onHit treat
     * a player with no entry as 1.0.
     */
    private final Map<UUID, Double> damageMultiplier = new HashMap<>();
    /**
     * Milliseconds of the last hit or miss. The passive task compares it with the clock for the
     * five-second reset.
     */
    private final Map<UUID, Long> lastHitTime = new HashMap<>();
    /**
     * Blocks a caster from starting another duel until 900 ticks after the last one began. It is
     * kept apart from the value abilityTwoCooldown returns.
     */
    private final Set<UUID> duelCooldown = new HashSet<>();
    private final Set<UUID> inDuel = new HashSet<>();
    /**
     * Victims currently taking Ares bonus damage. onHit returns early for them so the extra damage
     * call cannot stack another bonus on itself. Each entry lives for one tick.
     */
    private final Set<UUID> internalDamage = new HashSet<>();
    /**
     * The running passive task per player, cancelled when the passive is removed or applied again.
     */
    private final Map<UUID, BukkitRunnable> passiveTasks = new HashMap<>();

    public AresCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Ares";
    }

    @Override
    public void applyPassive(Player player) {
        UUID uuid = player.getUniqueId();

        // Starting at 1.0 and stamping the current time gives onHit a neutral base, and keeps the
        // task's first runs from resetting anything.
        damageMultiplier.put(uuid, 1.0);
        lastHitTime.put(uuid, System.currentTimeMillis());

        // Runs every 20 ticks until removePassive or a new applyPassive cancels it. It drops the
        // player's state and cancels itself once the player goes offline.
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    damageMultiplier.remove(uuid);
                    lastHitTime.remove(uuid);
                    // The two-argument remove drops the entry only if it still maps to this task,
                    // so a newer task from a later applyPassive stays registered.
                    passiveTasks.remove(uuid, this);
                    cancel();
                    return;
                }

                Location loc = player.getLocation().add(0, 1, 0);
                player.getWorld().spawnParticle(Particle.CRIT, loc, 4, 0.4, 0.6, 0.4, 0.15);
                player.getWorld().spawnParticle(Particle.SMOKE, loc, 2, 0.3, 0.5, 0.3, 0.02);

                // With no stored time the default is now, so the reset never fires. Example: last
                // hit at 10,000 ms and now 15,000 ms gives a difference of 5000, which reaches the
                // threshold and drops the multiplier to 1.0, wiping both built-up bonus and a 0.9
                // miss penalty.
                long last = lastHitTime.getOrDefault(uuid, System.currentTimeMillis());
                if (System.currentTimeMillis() - last >= 5000) {
                    damageMultiplier.put(uuid, 1.0);
                }
            }
        };
        task.runTaskTimer(plugin, 0L, 20L);
        // The new task is stored before the old one is cancelled, so the map never points at a
        // cancelled task.
        BukkitRunnable old = passiveTasks.put(uuid, task);
        if (old != null) old.cancel();
    }

    @Override
    public void removePassive(Player player) {
        UUID uuid = player.getUniqueId();
        damageMultiplier.remove(uuid);
        lastHitTime.remove(uuid);
        BukkitRunnable task = passiveTasks.remove(uuid);
        if (task != null) task.cancel();
    }

    @Override
    public void abilityOne(Player player) {
        // Only the cap is checked here; this ability never changes the multiplier itself, and a
        // player without passive state counts as 1.0.
        double multiplier = damageMultiplier.getOrDefault(player.getUniqueId(), 1.0);
        if (multiplier >= 1.5) {
            player.sendMessage("§cBloodrage already at maximum");
            return;
        }

        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_ROAR, 1f, 0.7f);
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 120, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 0));

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // ticks counts game ticks because it grows by 5 on a 5-tick period. The ring draws
                // 24 times (ticks 0 to 115) and the task cancels at 120.
                if (ticks >= 120 || !player.isOnline()) {
                    cancel();
                    return;
                }

                Location loc = player.getLocation();

                // A step of 0.35 gives 18 points on a circle of radius 1.3 at chest height.
                for (double angle = 0; angle < Math.PI * 2; angle += 0.35) {
                    double x = Math.cos(angle) * 1.3;
                    double z = Math.sin(angle) * 1.3;
                    world.spawnParticle(Particle.CRIT, loc.clone().add(x, 1, z), 1, 0, 0, 0, 0);
                }

                world.spawnParticle(Particle.ENCHANTED_HIT, loc.add(0, 1, 0), 3, 0.5, 0.6, 0.5, 0.2);

                ticks += 5;
            }
        }.runTaskTimer(plugin, 0L, 5L);

        player.sendMessage("§4⚔ BLOODRAGE ⚔");
    }

    @Override
    public void abilityTwo(Player player) {
        if (duelCooldown.contains(player.getUniqueId())) {
            player.sendMessage("§cDuel is on cooldown!");
            return;
        }

        Player target = null;
        // Starting at 12 means only players strictly closer than 12 blocks can win, even though
        // the search box reaches 12 on x and z. Example: a player 10 blocks off on both x and z is
        // about 14.1 away and is skipped.
        double closest = 12;

        for (Entity e : player.getNearbyEntities(12, 6, 12)) {
            // Only other players can be duel targets, and the nearest one wins.
            if (e instanceof Player p && !p.equals(player)) {
                double dist = p.getLocation().distance(player.getLocation());
                if (dist < closest) {
                    closest = dist;
                    target = p;
                }
            }
        }

        if (target == null) {
            player.sendMessage("§cNo enemy nearby to duel!");
            return;
        }

        final Player duelTarget = target;

        // The lock is taken only after a target is found, so a failed search leaves the ability
        // free to retry.
        duelCooldown.add(player.getUniqueId());
        inDuel.add(player.getUniqueId());
        inDuel.add(duelTarget.getUniqueId());

        // The arena centre is fixed at the caster's position when the duel starts and does not
        // follow anyone.
        Location center = player.getLocation();
        World world = player.getWorld();

        world.playSound(center, Sound.ENTITY_WITHER_SPAWN, 0.7f, 1.3f);
        world.playSound(center, Sound.ITEM_TRIDENT_THUNDER, 1f, 0.6f);

        player.sendMessage("§6⚔ Duel started with " + duelTarget.getName());
        duelTarget.sendMessage("§c⚔ You have been forced into a duel!");

        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));
        duelTarget.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));

        new BukkitRunnable() {
            int ticks = 0;
            final double radius = 8;

            @Override
            public void run() {
                // Ends after 100 game ticks (20 runs) or as soon as either duellist goes offline;
                // endDuel runs once here before the task cancels.
                if (ticks >= 100 || !player.isOnline() || !duelTarget.isOnline()) {
                    endDuel(player, duelTarget);
                    cancel();
                    return;
                }

                // A step of 0.18 draws 35 points on the ground ring of radius 8.
                for (double angle = 0; angle < Math.PI * 2; angle += 0.18) {
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    world.spawnParticle(Particle.ENCHANT,
                            center.clone().add(x, 0.2, z),
                            1, 0, 0, 0, 0);
                }

                enforceRadius(player, center, radius);
                enforceRadius(duelTarget, center, radius);

                ticks += 5;
            }
        }.runTaskTimer(plugin, 0L, 5L);

        // Releases the duel lock 900 ticks after casting, well after the 100-tick duel has ended.
        new BukkitRunnable() {
            @Override
            public void run() {
                duelCooldown.remove(player.getUniqueId());
            }
        }.runTaskLater(plugin, 900L);
    }

    private void enforceRadius(Player p, Location center, double radius) {
        // distance() throws across worlds, so a duellist who left the arena's world is not pulled.
        if (!p.getWorld().equals(center.getWorld())) return;
        if (p.getLocation().distance(center) > radius) {
            // Outside the ring the player is pushed toward the centre: the direction is scaled to
            // 1.4 and its vertical part is then replaced with 0.45. The check uses full 3D
            // distance, so height alone can trigger it. The vector cannot be zero-length because
            // the player is more than radius away.
            Vector pull = center.toVector()
                    .subtract(p.getLocation().toVector())
                    .normalize()
                    .multiply(1.4);
            pull.setY(0.45);
            p.setVelocity(pull);
            p.getWorld().spawnParticle(Particle.CLOUD,
                    p.getLocation(), 8, 0.4, 0.2, 0.4, 0.05);
            p.getWorld().playSound(p.getLocation(),
                    Sound.BLOCK_CHAIN_BREAK, 0.7f, 0.8f);
        }
    }

    private void endDuel(Player p1, Player p2) {
        // The duel entries are cleared whether or not the players are online; only the messages
        // depend on that.
        inDuel.remove(p1.getUniqueId());
        inDuel.remove(p2.getUniqueId());

        if (p1.isOnline()) p1.sendMessage("§7The duel has ended.");
        if (p2.isOnline()) p2.sendMessage("§7The duel has ended.");
    }

    @Override
    public void onHit(Player attacker, Entity victim) {
        // Non-living victims are ignored entirely: they raise no stack and stamp no time.
        if (!(victim instanceof LivingEntity living)) return;
        if (internalDamage.contains(living.getUniqueId())) return;

        UUID uuid = attacker.getUniqueId();
        long now = System.currentTimeMillis();

        lastHitTime.put(uuid, now);

        // Each hit adds 0.05 up to 1.5 and deals 2.0 × (multiplier − 1.0) extra. Example: at 1.2 a
        // hit makes 1.25 and adds 0.5 damage. After a miss (0.9) the next hit makes 0.95, so the
        // bonus is negative and nothing extra is dealt.
        double multiplier = damageMultiplier.getOrDefault(uuid, 1.0);
        multiplier = Math.min(multiplier + 0.05, 1.5);
        damageMultiplier.put(uuid, multiplier);

        double bonusDamage = 2.0 * (multiplier - 1.0);
        if (bonusDamage > 0) {
            // The victim is marked before damage() so that, if that call leads back into onHit,
            // the nested call returns early. The mark is cleared one tick later.
            internalDamage.add(living.getUniqueId());
            living.damage(bonusDamage, attacker);
            Bukkit.getScheduler().runTaskLater(
                    plugin,
                    () -> internalDamage.remove(living.getUniqueId()),
                    1L
            );
        }

        attacker.getWorld().spawnParticle(Particle.CRIT,
                victim.getLocation().add(0, 1, 0), 10,
                0.4, 0.5, 0.4, 0.3);
    }

    /**
     * Drops the multiplier below neutral to 0.9 and stamps the time. Unless a hit comes first, the
     * passive restores it to 1.0 five seconds later.
     */
    public void onMiss(Player player) {
        UUID uuid = player.getUniqueId();
        damageMultiplier.put(uuid, 0.9);
        lastHitTime.put(uuid, System.currentTimeMillis());
    }

    @Override
    public int abilityOneCooldown() {
        // Reads this card's primary cooldown through CooldownConfigUtil, passing 600 as the
        // fallback, or 900 for the secondary.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 600);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 900);
    }
}
