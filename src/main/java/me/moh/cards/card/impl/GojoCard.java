/*
 * Implements the Gojo card: a hit counter that grants a brief damage-immunity window on every
 * fifth hit, a projectile-removal hook, and two scheduled abilities. Blue (ability one) stores a
 * point ahead of the caster in activeBlue and runs a repeating task that draws a sphere and pulls
 * nearby living entities toward it until the entry is removed or time runs out. Red (ability two)
 * sends a stepping beam that damages each entity once. If the beam passes near the caster's stored
 * Blue point, it removes that entry and starts the Hollow Nuke sequence instead. The Nuke chains a
 * chant task and an expanding cloud task that ends in explode, so Blue must already be active for
 * Red to trigger it.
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
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GojoCard implements Card {

    private final JavaPlugin plugin;

    /**
     * Counts hits per victim UUID, shared by every attacker that goes through this instance;
     * stored values stay in 0..4 because the fifth hit stores 0.
     */
    private final Map<UUID, Integer> hitCounter = new HashMap<>();
    /**
     * Maps a caster UUID to their Blue center; the entry's presence keeps the Blue task alive, and
     * Red reads it to detect a collision.
     */
    private final Map<UUID, Location> activeBlue = new HashMap<>();

    public GojoCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() { return "Gojo"; }

    // -------------------------------------------------------
    // PASSIVE
    // -------------------------------------------------------
    @Override
    public void applyPassive(Player player) {
        player.sendMessage("§bInfinity surrounds you.");
    }

    @Override
    public void removePassive(Player player) {
        // Removing the Blue entry ends a running Blue on its next run; hitCounter is keyed by
        // victims, so this only drops the count recorded against this player as a victim.
        hitCounter.remove(player.getUniqueId());
        activeBlue.remove(player.getUniqueId());
    }

    // -------------------------------------------------------
    // COOLDOWNS
    // -------------------------------------------------------
    @Override
    public int abilityOneCooldown() {
        // Reads primary-cooldown-seconds for this card, passing 20 * 60 = 1200 as the fallback;
        // the secondary below passes 30 * 20 = 600.
        return CooldownConfigUtil.getCooldownTicks(
                plugin,
                getName(),
                "primary-cooldown-seconds",
                20 * 60
        );
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(
                plugin,
                getName(),
                "secondary-cooldown-seconds",
                30 * 20
        );
    }

    // -------------------------------------------------------
    // COMBAT PASSIVE
    // -------------------------------------------------------
    @Override
    public void onHit(Player attacker, Entity victim) {

        // Non-living victims and self-hits leave the counter untouched.
        if (!(victim instanceof LivingEntity target)) return;
        if (victim.getUniqueId().equals(attacker.getUniqueId())) return;

        // Example: a stored 4 becomes 5 here, is reset to 0 and triggers the shield effect; the
        // next hit starts again at 1.
        int hits = hitCounter.getOrDefault(target.getUniqueId(), 0) + 1;

        // With the default maximum of 20 ticks, the delayed call sets 20, leaving 10 ticks above
        // the half-way mark of 10.
        if (hits >= 5) {
            hits = 0;

            // EXACT 0.5 SECONDS = 10 TICKS. Set a tick later, once this hit has reset the timer;
            // damage is blocked only while the timer is above half its maximum.
            Bukkit.getScheduler().runTask(plugin, () ->
                    target.setNoDamageTicks(target.getMaximumNoDamageTicks() / 2 + 10));

            target.getWorld().spawnParticle(
                    Particle.ENCHANT,
                    target.getLocation().add(0, 1, 0),
                    50,
                    0.5, 0.5, 0.5,
                    0.05
            );
            target.getWorld().playSound(
                    target.getLocation(),
                    Sound.ITEM_SHIELD_BLOCK,
                    1f, 1.3f
            );
        }

        // Written after the check, so both the incremented count and the reset 0 are saved.
        hitCounter.put(target.getUniqueId(), hits);
    }

    // -------------------------------------------------------
    // PROJECTILE BLOCK
    // -------------------------------------------------------
    public boolean blockProjectile(Player gojo, Entity damager) {
        // Anything that is not a projectile is left alone and reported as false; true is the only
        // signal that a projectile was removed, since no damage event is touched here.
        if (!(damager instanceof Projectile proj)) return false;

        proj.remove();

        gojo.getWorld().spawnParticle(
                Particle.ENCHANT,
                gojo.getLocation().add(0, 1, 0),
                30,
                0.4, 0.4, 0.4,
                0.05
        );
        gojo.getWorld().playSound(
                gojo.getLocation(),
                Sound.ITEM_SHIELD_BLOCK,
                1f, 1.6f
        );

        return true;
    }

    // -------------------------------------------------------
    // INFINITY — CURSED TECH: BLUE
    // -------------------------------------------------------
    @Override
    public void abilityOne(Player player) {

        // The center sits 7 blocks along the look direction from the eye position.
        Location center = player.getEyeLocation()
                .add(player.getLocation().getDirection().normalize().multiply(7));

        // Stored before the task starts, so a Red cast right after can already collide with it.
        activeBlue.put(player.getUniqueId(), center);

        World world = player.getWorld();

        world.playSound(center, Sound.ENTITY_WARDEN_EMERGE, 1f, 0.7f);

        // Runs every 2 ticks starting now; with the 140-run limit, Blue lasts about 280 ticks.
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                ticks++;

                // Ends early once removePassive or a Red collision has removed the entry.
                if (!activeBlue.containsKey(player.getUniqueId())) {
                    cancel();
                    return;
                }

                if (ticks > 140) {
                    activeBlue.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                double rotation = ticks * 0.2;
                // The core radius oscillates between 2.5 and 3.5; rotation shifts the azimuth so
                // the sampled points appear to spin, the outer shell at 0.3 times that rate.
                double coreRadius = 3.0 + Math.sin(ticks * 0.3) * 0.5;
                double outerRadius = 3.8;

                // CORE SPHERE
                for (int i = 0; i < 150; i++) {
                    // Angles are drawn fresh each run; uniform theta in [0, π] packs more points
                    // near the poles.
                    double theta = Math.random() * Math.PI;
                    double phi = Math.random() * Math.PI * 2;

                    double x = coreRadius * Math.sin(theta) * Math.cos(phi + rotation);
                    double y = coreRadius * Math.cos(theta);
                    double z = coreRadius * Math.sin(theta) * Math.sin(phi + rotation);

                    world.spawnParticle(Particle.DUST,
                            center.clone().add(x, y, z),
                            1,
                            new Particle.DustOptions(Color.fromRGB(120, 220, 255), 1.5f));
                }

                // OUTER SHELL
                for (int i = 0; i < 100; i++) {
                    double theta = Math.random() * Math.PI;
                    double phi = Math.random() * Math.PI * 2;

                    double x = outerRadius * Math.sin(theta) * Math.cos(phi + rotation * 0.3);
                    double y = outerRadius * Math.cos(theta);
                    double z = outerRadius * Math.sin(theta) * Math.sin(phi + rotation * 0.3);

                    world.spawnParticle(Particle.DUST,
                            center.clone().add(x, y, z),
                            1,
                            new Particle.DustOptions(Color.fromRGB(50, 100, 200), 1.5f));
                }

                // GRAVITY PULL
                for (Entity e : center.getNearbyEntities(10, 10, 10)) {
                    // Each run adds 0.4 toward the center to the velocity of every living entity
                    // in the 10-block box except the caster, so the pull builds up over
                    // consecutive runs.
                    if (e instanceof LivingEntity target &&
                            !target.getUniqueId().equals(player.getUniqueId())) {

                        Vector pull = center.toVector()
                                .subtract(target.getLocation().toVector())
                                .normalize()
                                .multiply(0.4);

                        target.setVelocity(target.getVelocity().add(pull));
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);

        player.sendMessage("§bCursed Technique: Blue");
    }

    // -------------------------------------------------------
    // RED — CURSED TECH
    // -------------------------------------------------------
    @Override
    public void abilityTwo(Player player) {

        // start and dir are captured once, so the beam follows the aim at cast time even if the
        // player turns.
        Location start = player.getEyeLocation();
        Vector dir = start.getDirection().normalize();
        World world = player.getWorld();

        world.playSound(start, Sound.ENTITY_WARDEN_SONIC_BOOM, 1f, 1.2f);

        // Per cast: each living entity is damaged at most once by this beam.
        Set<UUID> hitEntities = new HashSet<>();

        // One run per tick: dist goes 1, 2 … 25 and the 26th run cancels, so the beam covers 25
        // blocks in 25 ticks.
        new BukkitRunnable() {
            double dist = 0;

            @Override
            public void run() {

                dist += 1.0;
                if (dist > 25) {
                    cancel();
                    return;
                }

                Location point = start.clone().add(dir.clone().multiply(dist));

                world.spawnParticle(Particle.DUST, point, 6,
                        new Particle.DustOptions(Color.fromRGB(255, 40, 40), 2.2f));

                // BLUE COLLISION = HOLLOW NUKE
                Location blue = activeBlue.get(player.getUniqueId());
                // distanceSquared < 16 means within 4 blocks of the Blue center; it is checked
                // before damage, so the colliding step deals no beam damage, and removing the
                // entry stops Blue's task and prevents a second trigger.
                if (blue != null && point.distanceSquared(blue) < 16) {
                    startHollowNuke(player, blue);
                    activeBlue.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                // TRUE DAMAGE
                for (Entity e : point.getNearbyEntities(2, 2, 2)) {
                    // Each step's 2-block box overlaps the previous one, so hitEntities is what
                    // stops an entity in range of several steps from losing 10 health each time.
                    if (e instanceof LivingEntity target &&
                            !target.getUniqueId().equals(player.getUniqueId()) &&
                            !hitEntities.contains(target.getUniqueId())) {

                        trueDamage(target, player, 10);
                        hitEntities.add(target.getUniqueId());
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        player.sendMessage("§cCursed Technique: Red");
    }

    // -------------------------------------------------------
    // HOLLOW NUKE CHANT + NUKE MECHANIC
    // -------------------------------------------------------
    private void startHollowNuke(Player player, Location center) {

        // Uses the Blue center's world, not the caster's.
        World world = center.getWorld();

        // Levitation for 400 ticks at amplifier 1 (level II) lifts the caster through the chant.
        player.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 20 * 20, 1));

        // --------------------------
        // CHAT + CHANT TIMING (10 ticks = 0.5s)
        // --------------------------
        for (Player p : Bukkit.getOnlinePlayers()) {
            // The caster never receives the chant lines.
            if (p.equals(player)) continue;
            p.sendMessage("§5Throughout Heaven and Earth");
        }

        // Runs every 10 ticks from now: step 5 lands at tick 40, step 10 at tick 90, and step 13
        // (tick 120) cancels; the first line above is sent at once.
        new BukkitRunnable() {
            int step = 0;

            @Override
            public void run() {
                step++;

                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.equals(player)) continue;

                    if (step == 5)
                        p.sendMessage("§5I alone");

                    if (step == 10)
                        p.sendMessage("§5Am the honoured one.");
                }

                if (step > 12) cancel();
            }
        }.runTaskTimer(plugin, 0L, 10L); // EXACT 0.5s interval


        // --------------------------
        // HOLLOW CLOUD MECHANIC
        // --------------------------
        new BukkitRunnable() {
            // The cloud grows 0.3 blocks every 2 ticks from 0.5; about 49 runs (near tick 96)
            // bring it to 15, when explode fires, just after the chant's last line at tick 90.
            double radius = 0.5;

            @Override
            public void run() {

                radius += 0.3;
                if (radius >= 15) {
                    explode(player, center);
                    cancel();
                    return;
                }

                // Uses a fixed angle grid at π/12 steps, roughly 12 by 24 points per run, unlike
                // Blue's random sampling.
                for (double theta = 0; theta < Math.PI; theta += Math.PI / 12) {
                    for (double phi = 0; phi < Math.PI * 2; phi += Math.PI / 12) {

                        double x = radius * Math.sin(theta) * Math.cos(phi);
                        double y = radius * Math.cos(theta);
                        double z = radius * Math.sin(theta) * Math.sin(phi);

                        Location p = center.clone().add(x, y, z);

                        world.spawnParticle(
                                Particle.DUST,
                                p,
                                1,
                                new Particle.DustOptions(Color.fromRGB(200, 0, 255), 3f)
                        );
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }


    // -------------------------------------------------------
    // HOLLOW NUKE EXPLOSION
    // -------------------------------------------------------
    private void explode(Player player, Location center) {

        World world = center.getWorld();

        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 4f, 0.5f);

        // Scatters 5000 dust particles uniformly in a box of ±18 by ±12 by ±18 around the center,
        // all in one tick.
        for (int i = 0; i < 5000; i++) {
            double x = (Math.random() - 0.5) * 36;
            double y = (Math.random() - 0.5) * 24;
            double z = (Math.random() - 0.5) * 36;

            world.spawnParticle(
                    Particle.DUST,
                    center.clone().add(x, y, z),
                    1,
                    new Particle.DustOptions(Color.fromRGB(180, 0, 255), 3.5f)
            );
        }

        // Clears a solid sphere of radius 15 around the center's block, checking 31³ = 29,791
        // positions; air is skipped and bedrock stays.
        int radius = 15;
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();

        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                for (int z = -radius; z <= radius; z++)
                    if (Math.sqrt(x*x + y*y + z*z) <= radius) {
                        Block b = world.getBlockAt(cx + x, cy + y, cz + z);
                        if (b.getType() != Material.AIR && b.getType() != Material.BEDROCK)
                            b.setType(Material.AIR);
                    }

        // The entity box (half-sizes 20, 12, 20) reaches past the cleared sphere; every living
        // entity in it except the caster loses 18 health and is flung outward at speed 3.
        for (Entity e : center.getNearbyEntities(20, 12, 20)) {
            if (e instanceof LivingEntity target &&
                    !target.getUniqueId().equals(player.getUniqueId())) {

                trueDamage(target, player, 18);

                Vector kb = target.getLocation().toVector()
                        .subtract(center.toVector())
                        .normalize()
                        .multiply(3);

                target.setVelocity(kb);
            }
        }

        // The caster pays afterwards: nausea and darkness for 100 ticks; weakness, slowness and
        // mining fatigue for 1000 ticks. Amplifiers are zero-based, so slowness 5 is level VI.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 20 * 5, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 50, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20 * 5, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 50, 5));
        player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 20 * 50, 2));

        player.sendMessage("§5Hollow Nuke detonated.");
    }

    private void trueDamage(LivingEntity target, Player attacker, double damage) {
        // New health is computed first and clamped at 0; the 0.01 damage call attributes the hit
        // to the attacker, then setHealth overwrites health, so armor does not reduce the amount.
        // Example: 20 health minus 10 ends at 10; 6 health ends at 0.
        double newHealth = Math.max(target.getHealth() - damage, 0);
        target.damage(0.01, attacker);
        target.setHealth(newHealth);
    }
}
