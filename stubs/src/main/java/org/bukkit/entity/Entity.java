// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean hasGravity();

    void setGravity(boolean gravity);

    boolean teleport(Location location);

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isDead();

    boolean isValid();

    void remove();

    int getFireTicks();

    void setFireTicks(int ticks);

    int getFreezeTicks();

    void setFreezeTicks(int ticks);

    float getFallDistance();

    void setFallDistance(float distance);
}
