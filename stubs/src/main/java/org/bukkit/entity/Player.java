// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;

public interface Player extends HumanEntity {
    boolean isOnline();

    boolean isSneaking();

    void setSneaking(boolean sneak);

    void sendActionBar(String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void updateInventory();

    Block getTargetBlockExact(int maxDistance);

    // Sounds do nothing on the stand-in.
    default void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
