/*
 * Runs the Glitch card: a hit counter that sets off a random effect on every fourth hit, a forward
 * blink that debuffs whoever is near the landing spot, and a pulsing field that hits everything
 * nearby with random effects. The only per-player state is the hit counter, keyed by attacker
 * UUID. onHit advances the counter and removePassive clears it, while applyPassive only sends a
 * message. onHit and abilityTwo share one Random for choosing effects and offsets.
 */
package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;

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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GlitchCard implements Card {
    private final JavaPlugin plugin;

    /**
     * Hits since the last trigger, which holds a value from 0 to 3 between calls.
     */
    private final Map<UUID, Integer> hitCounter = new HashMap<>();

    private final Random random = new Random();

    public GlitchCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Glitch";
    }

    @Override
    public void applyPassive(Player player) {
        player.sendMessage("§5Reality around you feels unstable");
    }

    @Override
    public void removePassive(Player player) {
        hitCounter.remove(player.getUniqueId());
    }

    @Override
    public void onHit(Player attacker, Entity victim) {
        if (!(victim instanceof LivingEntity target)) return;
        // Hitting oneself neither counts toward nor sets off an effect.
        if (victim.getUniqueId().equals(attacker.getUniqueId())) return;

        // Example: with 3 stored, this hit makes 4, a random effect fires and 0 is stored. Hits
        // one to three only store the count.
        int hits = hitCounter.getOrDefault(attacker.getUniqueId(), 0) + 1;
        if (hits >= 4) {
            hits = 0;

            // nextInt(4) picks one of the four cases below with equal chance. The fourth case
            // moves the target by a random whole-block x and z offset at the same height.
            int effect = random.nextInt(4);

            switch (effect) {
                case 0 -> target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 2));
                case 1 -> target.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 40, 1));
                case 2 -> target.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 80, 1));
                case 3 -> {
                    Location loc = target.getLocation();
                    loc.add(
                            random.nextInt(6) - 3,
                            0,
                            random.nextInt(6) - 3
                    );
                    target.teleport(loc);
                }
            }

            // The particles and the message follow every trigger, whichever effect was chosen.
            target.getWorld().spawnParticle(Particle.PORTAL, target.getLocation(), 40, 0.5, 0.5, 0.5, 0.2);
            target.sendMessage("§5Reality glitches around you...");
        }

        hitCounter.put(attacker.getUniqueId(), hits);
    }

    @Override
    public void abilityOne(Player player) {
        Location start = player.getLocation();
        Vector dir = player.getLocation().getDirection().normalize();
        // getDirection includes pitch, so looking up or down moves the destination vertically as
        // well. multiply() changes dir in place. The destination goes up to 12 blocks in half-block
        // steps and stops before a step that would put the feet or head inside a block.
        Location target = start.clone();
        dir.multiply(0.5);
        for (int i = 0; i < 24; i++) {
            Location next = target.clone().add(dir);
            if (!next.getBlock().isPassable() || !next.clone().add(0, 1, 0).getBlock().isPassable()) break;
            target = next;
        }

        World world = player.getWorld();

        // The teleport keeps the player's facing because target was cloned from their location.
        player.teleport(target);

        world.playSound(start, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
        world.playSound(target, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.8f);
        world.playSound(target, Sound.ENTITY_ALLAY_ITEM_TAKEN, 1f, 0.6f);

        // Draws 120 random points in a 2-block cube around the starting spot, each as both a
        // portal particle and a purple dust particle.
        for (int i = 0; i < 120; i++) {
            double x = (Math.random() - 0.5) * 2;
            double y = (Math.random() - 0.5) * 2;
            double z = (Math.random() - 0.5) * 2;

            world.spawnParticle(Particle.PORTAL, start.clone().add(x, y, z), 1);
            world.spawnParticle(Particle.DUST, start.clone().add(x, y, z), 1,
                    new Particle.DustOptions(Color.fromRGB(200, 0, 255), 1.8f)
            );
        }

        // Two turns of a radius-1.5 spiral around the destination: t runs from 0 to 12.4 in steps
        // of 0.2, giving 63 points that rise 0.15 per unit of t to about 1.86 blocks.
        for (double t = 0; t < Math.PI * 4; t += 0.2) {
            double x = Math.cos(t) * 1.5;
            double z = Math.sin(t) * 1.5;
            double y = t * 0.15;

            Location p = target.clone().add(x, y, z);

            world.spawnParticle(Particle.END_ROD, p, 1);
            world.spawnParticle(Particle.DUST, p, 1,
                    new Particle.DustOptions(Color.fromRGB(120, 0, 255), 1.5f)
            );
        }

        // Every living entity within 4 blocks of the landing spot, except the caster, gets
        // Blindness II and Slowness II for 60 ticks. No other filter applies.
        for (Entity e : target.getNearbyEntities(4, 4, 4)) {
            if (e instanceof LivingEntity enemy) {
                if (enemy.getUniqueId().equals(player.getUniqueId())) continue;
                enemy.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 1));
                enemy.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                world.playSound(enemy.getLocation(), Sound.ENTITY_ENDERMITE_AMBIENT, 1f, 1.5f);
            }
        }

        player.sendMessage("§5Glitch Dash");
    }

    @Override
    public void abilityTwo(Player player) {
        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 0.7f);
        world.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1f, 0.5f);

        // ticks rises before the check, so the field pulses six times, at ticks 0, 20, 40, 60, 80
        // and 100, and cancels on the seventh run.
        new BukkitRunnable() {
            int ticks = 0;
            double rotation = 0;

            @Override
            public void run() {
                ticks++;
                // rotation advances 0.2 radians per pulse, turning the 21-point ring of radius 5.
                rotation += 0.2;

                if (ticks > 6) {
                    cancel();
                    return;
                }

                // Each pulse is centred on the caster's current position, so the field moves with
                // them.
                Location center = player.getLocation();

                for (double t = 0; t < Math.PI * 2; t += 0.3) {
                    double x = Math.cos(t + rotation) * 5;
                    double z = Math.sin(t + rotation) * 5;

                    Location p = center.clone().add(x, 1.0, z);

                    world.spawnParticle(Particle.PORTAL, p, 2);
                    world.spawnParticle(Particle.DUST, p, 1,
                            new Particle.DustOptions(Color.fromRGB(180, 0, 255), 1.6f)
                    );
                    world.spawnParticle(Particle.END_ROD, p, 1);
                }

                world.spawnParticle(
                        Particle.REVERSE_PORTAL,
                        center,
                        20,
                        2, 1, 2,
                        0.2
                );

                for (Entity e : player.getNearbyEntities(6, 4, 6)) {
                    if (e instanceof LivingEntity target) {
                        if (target.getUniqueId().equals(player.getUniqueId())) continue;
                        // Each entity in range rolls again on every pulse, so the same target can
                        // receive different effects across the six pulses.
                        int effect = random.nextInt(5);
                        switch (effect) {
                            case 0-> {
                                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 2));
                            }
                            case 1 -> {
                                target.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 20, 1));
                            }
                            case 2-> {
                                // Launches the target upward at a fixed 0.6, with a random
                                // horizontal push between −0.5 and 0.5 on x and z.
                                target.setVelocity(new Vector(
                                        (random.nextDouble() - 0.5),
                                        0.6,
                                        (random.nextDouble() - 0.5)
                                ));
                            }
                            case 3-> {
                                Location loc = target.getLocation();
                                loc.add(random.nextInt(4) - 2, 0, random.nextInt(4) - 2);
                                target.teleport(loc);
                            }
                            case 4-> {
                                // This is the only case that deals damage: 2.0, credited to the
                                // caster.
                                target.damage(2.0, player);
                            }
                        }
                        world.playSound(target.getLocation(), Sound.ENTITY_ENDERMITE_STEP, 1f, 1.5f);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        player.sendMessage("§5System Crash initiated");
    }

    @Override
    public int abilityOneCooldown() {
        // The fallbacks handed to CooldownConfigUtil are 300 here and 800 for the second ability.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 300);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 800);
    }
}
