// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();

    List<Player> getPlayers();

    List<Entity> getEntities();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    LightningStrike strikeLightning(Location loc);

    LightningStrike strikeLightningEffect(Location loc);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    boolean isThundering();

    void setThundering(boolean thundering);

    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                    Predicate<? super Entity> filter);

    // Particles and sounds do nothing on the stand-in.
    default void spawnParticle(Particle particle, Location location, int count) {
    }

    default void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                               double offsetZ) {
    }

    default void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                               double offsetZ, double extra) {
    }

    default <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    default <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                   double offsetZ, T data) {
    }

    default <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                   double offsetZ, double extra, T data) {
    }

    default void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
