/*
 * Implements the Zeus card using two UUID sets that are shared between the abilities and onHit.
 * abilityOne adds the player to primed and shows a spark ring; the next onHit removes them from it
 * and calls real lightning down on the victim. abilityTwo adds the player to storm, turns on
 * world-wide storm weather, and runs a 10-tick task that strikes effect-only lightning near the
 * player and hurts targets manually for 200 counted ticks. While the player is in storm, every
 * onHit also launches a fireball. Nothing in this class turns the weather back off.
 */
package me.moh.cards.card.impl;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;
import me.moh.cards.util.TargetingUtil;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class ZeusCard implements Card {

    /**
     * Keeps track of which players currently have
     * a primed lightning attack ready.
     */
    private final Set<UUID> primed = new HashSet<>();
    /**
     * Tracks players currently using the storm ability.
     * Used to enable bonus fireballs while the storm is active.
     */
    private final Set<UUID> storm = new HashSet<>();
    // Main plugin instance
    private final JavaPlugin plugin;

    /**
     * No AbilityManager is held here, so the storm task passes null to TargetingUtil.
     */
    public ZeusCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Zeus";
    }

    @Override
    public void abilityOne(Player player) {
        // A second cast while still primed is refused with a message, so the ring animation is
        // never doubled.
        if (primed.contains(player.getUniqueId())) {
            player.sendMessage("§cLightning already primed");
            return;
        }

        // Mark player as primed for the next successful hit.
        primed.add(player.getUniqueId());

        player.getWorld().playSound(
                player.getLocation(),
                Sound.ENTITY_LIGHTNING_BOLT_THUNDER,
                1f,
                1.5f
        );

        // Animated electric charge effect around the player.
        new BukkitRunnable() {
            // Counts runs of the animation task, one every 2 ticks.
            int ticks = 0;

            @Override
            public void run() {
                // Once onHit has used up the prime, the ring stops on its next run.
                if (!primed.contains(player.getUniqueId())) {
                    cancel();
                    return;
                }

                Location loc = player.getLocation();

                // The angle steps by 0.25 from 0 to 6.25, giving 26 ring points of radius 1.2 at a
                // height of 1 block.
                for (double angle = 0; angle < Math.PI * 2; angle += 0.25) {
                    double x = Math.cos(angle) * 1.2;
                    double z = Math.sin(angle) * 1.2;

                    loc.getWorld().spawnParticle(
                            Particle.ELECTRIC_SPARK,
                            loc.clone().add(x, 1, z),
                            2, 0, 0, 0, 0
                    );
                }
                // The animation cancels on the 101st run, which is about 200 game ticks, while the
                // player stays primed.
                ticks++;
                // Stops the charge animation after a while; the primed state stays until a hit
                if (ticks > 100)
                    cancel();
            }
        }.runTaskTimer(plugin, 0L, 2L);

        player.sendMessage("§eYour next hit will call down divine lightning.");
    }

    @Override
    public void abilityTwo(Player player) {
        // Casting again while the storm is active does nothing, with no message.
        if (storm.contains(player.getUniqueId())) return;

        storm.add(player.getUniqueId());
        World world = player.getWorld();

        // Weather is set for the whole world, so it affects every player in that world.
        world.setStorm(true);
        world.setThundering(true);

        // Amplifier 2 is Speed III and amplifier 1 is Resistance II, both lasting 200 ticks, which
        // matches the storm's duration.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 2));
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 1));

        new BukkitRunnable() {
            // Tracks game ticks: each run adds 10 and the task runs every 10 ticks, so runs at 0
            // through 190 do the work and the run at 200 ends it.
            int ticks = 0;

            @Override
            public void run() {
                // Leaving the storm set here is what switches off the fireball bonus in onHit.
                if (ticks >= 200) {
                    storm.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                Location center = player.getLocation();

                // Constant electric storm ring around the player.
                for (double angle = 0; angle < Math.PI * 2; angle += 0.2) {
                    double radius = 4;

                    // Adding ticks times 0.15 turns the ring by 1.5 radians each run; a step of
                    // 0.2 gives 32 points at a radius of 4.
                    double x = Math.cos(angle + ticks * 0.15) * radius;
                    double z = Math.sin(angle + ticks * 0.15) * radius;

                    Location particleLoc = center.clone().add(x, 1.5, z);

                    world.spawnParticle(
                            Particle.ELECTRIC_SPARK,
                            particleLoc,
                            3,
                            0, 0, 0, 0
                    );
                }

                // The x and z offsets are each random in the range from -5 to under 5, at the
                // player's own height.
                Location strike = center.clone().add(
                        (Math.random() * 10 - 5),
                        0,
                        (Math.random() * 10 - 5)
                );
                // Visual-only lightning at a random spot; nearby targets are damaged manually
                world.strikeLightningEffect(strike);

                // Each strike damages every valid target within 3 blocks of it for 6.
                for (Entity e : strike.getNearbyEntities(3, 3, 3)) {
                    if (!TargetingUtil.isValidTarget(player, e, null)) continue;
                    LivingEntity target = (LivingEntity) e;
                    target.damage(6, player);
                }
                ticks += 10;
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }

    /**
     * Both branches are independent, so a primed hit during a storm gets lightning and a fireball
     * together.
     */
    @Override
    public void onHit(Player attacker, Entity victim) {
        // Lightning ability is removed after use
        if (primed.remove(attacker.getUniqueId())) {
            // Set.remove returns true only when the entry was present, so checking and using up
            // the prime happen in one step, once per priming.
            Location loc = victim.getLocation();
            World world = loc.getWorld();
            // This is a real bolt whose damage the game applies, unlike the effect-only strikes in
            // abilityTwo.
            world.strikeLightning(loc);
            world.spawnParticle(Particle.EXPLOSION_EMITTER, loc, 3);
            world.spawnParticle(Particle.ELECTRIC_SPARK, loc, 80, 1, 1, 1, 0.3);
            // Amplifier 2 gives Strength III for 120 ticks.
            attacker.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 120, 2));
        }
        // Fireballs only launch while the storm ability is active.
        if (storm.contains(attacker.getUniqueId())) {
            // A fireball is launched from the attacker on every hit made during the storm, with
            // yield 3 and fire.
            Fireball fb = attacker.launchProjectile(Fireball.class);
            fb.setYield(3);
            fb.setIsIncendiary(true);
        }
    }

    @Override
    public int abilityOneCooldown() {
        // The fallbacks are 400 for the primary cooldown and 1400 for the secondary.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 400);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 1400);
    }
}
