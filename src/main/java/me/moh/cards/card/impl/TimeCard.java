package me.moh.cards.card.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.moh.cards.ability.AbilityManager;
import me.moh.cards.card.Card;
import me.moh.cards.util.CooldownConfigUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TimeCard implements Card, Listener {

    private final JavaPlugin plugin;
    private final AbilityManager manager;
    /**
     * One flag per TimeCard instance, so while any caster's stop is running, another abilityTwo on
     * this instance is refused.
     */
    private boolean timeStopped = false;

    /**
     * Velocity each frozen entity or projectile had when frozen, given back by resumeTime.
     */
    private final Map<Entity, Vector> velocityMap = new HashMap<>();
    private final Set<Entity> frozenEntities = new HashSet<>();
    /**
     * The frozen entities whose AI or gravity the stop turned off, so resume turns back on only
     * those.
     */
    private final Set<Entity> aiStopped = new HashSet<>();
    private final Set<Entity> gravityStopped = new HashSet<>();
    /**
     * Players the stop froze; onMove checks membership here to hold a player in place.
     */
    private final Map<Player, Location> frozenPlayers = new HashMap<>();
    /**
     * Damage banked per victim UUID during a stop, summed across hits.
     */
    private final Map<UUID, Double> storedDamage = new HashMap<>();

    public TimeCard(JavaPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
        // The handlers are live from construction on, and each returns at once while timeStopped
        // is false.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public String getName() {
        return "Time";
    }

    /**
     * Gives the primary card when one is set, otherwise the secondary; the Chronos checks look
     * only at this one card.
     */
    private Card getPlayerCard(Player player) {
        Card primary = manager.getPrimaryCard(player);
        if (primary != null) return primary;
        return manager.getSecondaryCard(player);
    }

    @Override
    public void applyPassive(Player player) {
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.SPEED,
                Integer.MAX_VALUE,
                0,
                false,
                false
        ));
    }

    @Override
    public void removePassive(Player player) {
        player.removePotionEffect(PotionEffectType.SPEED);
    }

    @Override
    public void abilityOne(Player player) {

        for (Player target : player.getWorld().getPlayers()) {

            if (target.equals(player)) continue;
            // Only players in the caster's world within 8 blocks are affected, and the caster is
            // skipped.
            if (target.getLocation().distance(player.getLocation()) > 8) continue;

            Card card = getPlayerCard(target);

            if (card != null && card.getName().equalsIgnoreCase("Chronos")) {
                target.sendMessage("§6You resist the flow of time.");
                continue;
            }

            // Amplifiers 3 and 2 mean Slowness IV and Mining Fatigue III for 120 ticks.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 120, 3));
            target.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 120, 2));

            target.getWorld().spawnParticle(
                    Particle.ENCHANT,
                    target.getLocation().add(0, 1, 0),
                    25,
                    0.5, 0.5, 0.5,
                    0.05
            );
        }

        // The sound plays even when no player was in range.
        player.getWorld().playSound(player.getLocation(),
                Sound.BLOCK_AMETHYST_CLUSTER_BREAK,
                1f, 0.8f);
    }

    @Override
    public void abilityTwo(Player player) {

        if (timeStopped) {
            player.sendMessage("§cTime is already stopped");
            return;
        }

        // Set before the visual tasks start, since the clock and arrow tasks cancel on any run
        // where the flag is false.
        timeStopped = true;

        jojoActivation(player);
        jojoClock(player);
        frozenArrowParticles();

        World world = player.getWorld();

        for (Entity entity : world.getEntities()) {

            if (entity.equals(player)) continue;
            // Every entity type within 15 blocks is frozen, not only living ones.
            if (entity.getLocation().distance(player.getLocation()) > 15) continue;

            if (entity instanceof Player target) {

                Card card = getPlayerCard(target);

                if (card != null && card.getName().equalsIgnoreCase("Chronos")) {
                    target.sendMessage("§6You resist the stopped time.");
                    continue;
                }

                // Recorded so onMove can cancel their movement. They then go through the same
                // freezing below as any other entity.
                frozenPlayers.put(target, target.getLocation());
            }

            velocityMap.put(entity, entity.getVelocity());

            entity.setVelocity(new Vector(0, 0, 0));
            // Frozen players are held in place by onMove instead.
            if (!(entity instanceof Player) && entity.hasGravity()) {
                entity.setGravity(false);
                gravityStopped.add(entity);
            }

            if (entity instanceof LivingEntity living && living.hasAI()) {
                living.setAI(false);
                aiStopped.add(living);
            }

            frozenEntities.add(entity);
        }

        // Ends the stop after 80 ticks; this is the only call to the private resumeTime.
        new BukkitRunnable() {
            public void run() {
                resumeTime(player);
            }
        }.runTaskLater(plugin, 80);
    }

    private void resumeTime(Player player) {

        // Cleared first so the listeners stop intercepting and the clock and arrow tasks cancel on
        // their next run.
        timeStopped = false;

        player.getWorld().playSound(player.getLocation(),
                Sound.ENTITY_ENDER_DRAGON_FLAP, 2f, 0.5f);

        player.getWorld().spawnParticle(Particle.EXPLOSION, player.getLocation(), 8, 2, 1, 2, 0);

        // A step of π/20 places 40 cloud points on a circle of radius 5 around the caster.
        for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 20) {

            double x = Math.cos(angle) * 5;
            double z = Math.sin(angle) * 5;

            Location loc = player.getLocation().clone().add(x, 0.1, z);

            player.getWorld().spawnParticle(Particle.CLOUD, loc, 3, 0, 0, 0, 0.1);
        }

        // Each entity leaves aiStopped and gravityStopped as it is handled, so those sets are
        // empty once the loop ends.
        for (Entity entity : frozenEntities) {

            if (entity instanceof LivingEntity living && aiStopped.remove(living)) {
                living.setAI(true);
            }
            if (gravityStopped.remove(entity)) {
                entity.setGravity(true);
            }

            Vector velocity = velocityMap.get(entity);
            if (velocity == null) continue;

            entity.setVelocity(velocity);
        }

        frozenEntities.clear();
        velocityMap.clear();
        frozenPlayers.clear();

        // Banked damage is dealt in one call with no attacker: a victim hit for 5 and then 3 takes
        // 8 here. Bukkit.getEntity returns null for an entity no longer present, so that entity's
        // damage is dropped.
        for (UUID uuid : storedDamage.keySet()) {

            Entity ent = Bukkit.getEntity(uuid);

            if (ent instanceof LivingEntity living) {

                double dmg = storedDamage.get(uuid);

                living.damage(dmg);
                living.getWorld().spawnParticle(Particle.EXPLOSION, living.getLocation(), 4, 0.3, 0.3, 0.3, 0.05);
            }
        }

        storedDamage.clear();
    }

    private void jojoActivation(Player player) {

        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.2f, 1.5f);
        world.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 2f, 0.6f);

        // Places 250 portal particles at random points in a box 8 wide, 8 deep and 3 high, rising
        // from the caster's feet.
        for (int i = 0; i < 250; i++) {

            double x = (Math.random() - 0.5) * 8;
            double y = Math.random() * 3;
            double z = (Math.random() - 0.5) * 8;

            Location loc = player.getLocation().clone().add(x, y, z);

            world.spawnParticle(Particle.PORTAL, loc, 1, 0, 0, 0, 0);
        }
    }

    private void jojoClock(Player player) {

        // Every tick it draws 24 end rod points (step π/12) on a circle of radius 3, 1.5 blocks
        // above the caster, turning 0.2 radians per tick. The circle follows the caster, and the
        // task stops once timeStopped is false.
        new BukkitRunnable() {

            double rotation = 0;

            public void run() {

                if (!timeStopped) {
                    cancel();
                    return;
                }

                rotation += 0.2;

                for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 12) {

                    double x = Math.cos(angle + rotation) * 3;
                    double z = Math.sin(angle + rotation) * 3;

                    Location loc = player.getLocation().clone().add(x, 1.5, z);

                    player.getWorld().spawnParticle(Particle.END_ROD, loc, 1, 0, 0, 0, 0);
                }
            }

        }.runTaskTimer(plugin, 0, 1);
    }

    private void frozenArrowParticles() {

        // Every 2 ticks, marks each frozen arrow with crit particles until the stop ends.
        new BukkitRunnable() {

            public void run() {

                if (!timeStopped) {
                    cancel();
                    return;
                }

                for (Entity entity : frozenEntities) {

                    if (!(entity instanceof Arrow arrow)) continue;

                    arrow.getWorld().spawnParticle(
                            Particle.CRIT,
                            arrow.getLocation(),
                            2,
                            0.05, 0.05, 0.05,
                            0
                    );
                }
            }

        }.runTaskTimer(plugin, 0, 2);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {

        if (!timeStopped) return;

        Player player = e.getPlayer();

        // Chronos players skip both the hold and the arrow check.
        Card card = getPlayerCard(player);

        if (card != null && card.getName().equalsIgnoreCase("Chronos"))
            return;

        if (frozenPlayers.containsKey(player)) {
            // from carries the old position and facing, so both movement and turning are undone.
            e.setTo(e.getFrom());
        }

        // Any player, frozen or not, who comes within 1 block of a frozen arrow is lifted to 0.6
        // above it, keeping X and Z. An arrow at Y 64.2 puts the player at Y 64.8, so players can
        // stand on arrows.
        for (Entity entity : frozenEntities) {

            if (!(entity instanceof Arrow arrow)) continue;

            if (arrow.getLocation().distance(player.getLocation()) < 1) {

                Location loc = player.getLocation();
                loc.setY(arrow.getLocation().getY() + 0.6);
                player.teleport(loc);
            }
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {

        // Applies server-wide during a stop. Damage by any entity to any living entity is
        // cancelled and banked, including hits outside the frozen area and hits on Chronos players
        // or the caster.
        if (!timeStopped) return;

        Entity entity = e.getEntity();

        if (entity instanceof LivingEntity victim) {

            double damage = e.getDamage();

            storedDamage.put(
                    victim.getUniqueId(),
                    storedDamage.getOrDefault(victim.getUniqueId(), 0.0) + damage
            );

            victim.getWorld().spawnParticle(
                    Particle.CRIT,
                    victim.getLocation().add(0, 1, 0),
                    6,
                    0.3, 0.3, 0.3,
                    0.05
            );

            e.setCancelled(true);
            return;
        }
    }

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent e) {

        // Any projectile launched anywhere while time is stopped is frozen the same way and
        // restored by resumeTime.
        if (!timeStopped) return;

        Projectile proj = e.getEntity();

        velocityMap.put(proj, proj.getVelocity());
        proj.setVelocity(new Vector(0, 0, 0));
        if (proj.hasGravity()) {
            proj.setGravity(false);
            gravityStopped.add(proj);
        }
        frozenEntities.add(proj);
    }

    @Override
    public void onHit(Player attacker, Entity victim) {}

    @Override
    public int abilityOneCooldown() {
        // Fallbacks of 400 here and 3600 below are passed to CooldownConfigUtil along with the
        // card name and key.
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "primary-cooldown-seconds", 400);
    }

    @Override
    public int abilityTwoCooldown() {
        return CooldownConfigUtil.getCooldownTicks(plugin, getName(), "secondary-cooldown-seconds", 3600);
    }
}
