// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.entity;

public interface Fireball extends Projectile {
    void setYield(float yield);

    float getYield();

    void setIsIncendiary(boolean incendiary);

    boolean isIncendiary();
}
