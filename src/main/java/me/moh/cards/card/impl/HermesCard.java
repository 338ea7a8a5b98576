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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HermesCard implements Card {

    private final JavaPlugin plugin;

    /**
     * UUIDs of players whose dash window is open. abilityOne fills it; onHit empties it on the
     * first hit, or the delayed task does after 40 ticks.
     */
    private final Set<UUID> dashWindow = new HashSet<>();
    /**
     * The knockback modifier each player currently has from abilityTwo, kept so removeKB can take
     * off that exact instance.
     */
    private final Map<UUID, AttributeModifier> kbModifiers = new HashMap<>();

    public HermesCard(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "Hermes";
    }

    @Override
    public void applyPassive(Player player) {
        // Amplifier 0 is Speed I, with unlimited duration. The ambient flag is off and particles
        // are hidden, but the effect icon is shown.
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.SPEED,
                Integer.MAX_VALUE,
                0,
                false,
                false,
                true
        ));
    }

    @Override
    public void removePassive(Player player) {
        player.removePotionEffect(PotionEffectType.SPEED);
    }

    @Override
    public void abilityOne(Player player) {

        Vector direction = player.getLocation().getDirection().normalize();

        // Speed 1.5 along the look direction, then the vertical part is overwritten. Looking
        // straight ahead, (0,0,1) becomes (0,0.25,1.5). Looking straight down, (0,-1.5,0) ends as
        // (0,0.25,0): a small hop with no forward travel.
        Vector dash = direction.multiply(1.5);
        dash.setY(0.25);
        player.setVelocity(dash);
        // Clears fall distance built up before the dash so the landing does not count it.
        player.setFallDistance(0);

        World world = player.getWorld();

        world.playSound(player.getLocation(),
                Sound.ENTITY_ENDER_DRAGON_FLAP,
                0.7f, 1.8f);

        world.spawnParticle(Particle.CLOUD,
                player.getLocation(),
                35, 0.4, 0.2, 0.4, 0.03);

        world.spawnParticle(Particle.CRIT,
                player.getLocation(),
                25, 0.5, 0.5, 0.5, 0.2);

        dashWindow.add(player.getUniqueId());

        // Closes the window after 40 ticks if no hit used it first.
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                dashWindow.remove(player.getUniqueId()), 40L);
    }

    @Override
    public void abilityTwo(Player player) {

        // Amplifiers 3 and 1 mean Speed IV and Jump Boost II, each for 100 ticks, the same length
        // as the task below.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 3));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 1));

        AttributeModifier mod = new AttributeModifier(
                UUID.randomUUID(),
                "hermes_kb",
                0.25,
                AttributeModifier.Operation.ADD_NUMBER
        );

        player.getAttribute(Attribute.KNOCKBACK_RESISTANCE).addModifier(mod);
        kbModifiers.put(player.getUniqueId(), mod);

        World world = player.getWorld();

        world.playSound(player.getLocation(),
                Sound.ENTITY_FIREWORK_ROCKET_LAUNCH,
                1.0f, 1.6f);

        // Runs every 5 ticks starting now. After 20 runs ticks reaches 100 and the modifier is
        // removed, or sooner if the player is offline.
        new BukkitRunnable() {

            int ticks = 0;

            public void run() {

                if (!player.isOnline()) {
                    removeKB(player);
                    cancel();
                    return;
                }

                world.spawnParticle(Particle.DUST,
                        player.getLocation(),
                        8, 0.3, 0.5, 0.3,
                        new Particle.DustOptions(Color.WHITE, 1.5f));

                world.spawnParticle(Particle.WAX_OFF,
                        player.getLocation(),
                        5, 0.2, 0.4, 0.2, 0);

                ticks += 5;

                if (ticks >= 100) {
                    removeKB(player);
                    cancel();
                }
            }

        }.runTaskTimer(plugin, 0, 5);

        player.sendMessage("§bGodspeed unleashed");
    }

    /**
     * With no modifier recorded, the lookup returns null and nothing happens, so a second call for
     * the same player does nothing.
     */
    private void removeKB(Player player) {
        AttributeModifier mod = kbModifiers.remove(player.getUniqueId());
        if (mod != null) {
            player.getAttribute(Attribute.KNOCKBACK_RESISTANCE).removeModifier(mod);
        }
    }

    @Override
    public void onHit(Player attacker, Entity victim) {

        // remove returns false unless a window is open. Because it closes the window before any
        // damage is dealt, each dash gives the bonus at most once.
        if (!dashWindow.remove(attacker.getUniqueId()))
            return;

        victim.getWorld().spawnParticle(Particle.SWEEP_ATTACK,
                victim.getLocation(), 6);

        victim.getWorld().playSound(victim.getLocation(),
                Sound.ENTITY_PLAYER_ATTACK_SWEEP,
                1.0f, 1.5f);

        // The extra 6 damage, credited to the attacker, goes only to living victims other than the
        // attacker. Particles, sound and the Speed II reward happen either way.
        if (victim instanceof LivingEntity target &&
                !target.getUniqueId().equals(attacker.getUniqueId())) {

            target.damage(6.0, attacker);
        }

        attacker.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
    }

    @Override
    public int abilityOneCooldown() {
        // Fallbacks of 80 here and 360 below are passed to CooldownConfigUtil along with the card
        // name and key.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 80);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 360);
    }
}
