// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    boolean isPassable();

    void setType(Material type);

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
