// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.WitherSkull;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

// An entity in the one world: a position, a velocity (kept, not simulated) and a box for the nearby searches.
abstract class EntityImpl implements Entity {
    protected final ConsoleServer server;
    protected final String name;
    protected final UUID uuid;
    protected final double width;
    protected final double height;
    protected Location location;
    protected Vector velocity = new Vector();
    protected boolean removed;
    protected int fireTicks;
    protected int freezeTicks;
    protected float fallDistance;
    protected boolean gravity = true;

    EntityImpl(ConsoleServer server, String name, UUID uuid, Location location, double width, double height) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
        this.width = width;
        this.height = height;
    }

    void tick() {
        fireTicks = Math.max(0, fireTicks - 1);
        freezeTicks = Math.max(0, freezeTicks - 1);
    }

    boolean overlaps(Location center, double x, double y, double z) {
        return Math.abs(location.getX() - center.getX()) <= x + width / 2
                && Math.abs(location.getZ() - center.getZ()) <= z + width / 2
                && location.getY() <= center.getY() + y && location.getY() + height >= center.getY() - y;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /**
     * Moves even a removed entity, to any world, and always returns true; Paper fires a teleport
     * event and returns false when that event is cancelled or the entity is dead.
     */
    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = (List<Entity>) getWorld().getNearbyEntities(location, x, y, z);
        nearby.remove(this);
        return nearby;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public boolean isValid() {
        return !removed;
    }

    @Override
    public void remove() {
        removed = true;
        ((WorldImpl) getWorld()).removeEntity(this);
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public void setFreezeTicks(int ticks) {
        this.freezeTicks = ticks;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    @Override
    public void sendMessage(String message) {
    }

    /**
     * Every permission check fails here, even for a permission whose declared default grants it to
     * everyone; Paper's entities answer from each permission's default.
     */
    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }

    // A stack lying on the ground; getItemStack hands out the live stack, as Paper's mirror does.
    static final class ItemImpl extends EntityImpl implements Item {
        private ItemStack stack;
        int health = 5;

        ItemImpl(ConsoleServer server, Location location, ItemStack stack) {
            super(server, "item", UUID.randomUUID(), location, 0.25, 0.25);
            this.stack = stack.clone();
        }

        @Override
        public ItemStack getItemStack() {
            return stack;
        }

        @Override
        public void setItemStack(ItemStack stack) {
            this.stack = stack.clone();
        }

        @Override
        public int getHealth() {
            return health;
        }
    }

    static class FireballImpl extends EntityImpl implements org.bukkit.entity.Fireball {
        private float yield = 1;
        private boolean incendiary;

        FireballImpl(ConsoleServer server, String name, Location location) {
            super(server, name, UUID.randomUUID(), location, 1, 1);
        }

        @Override
        public void setYield(float yield) {
            this.yield = yield;
        }

        @Override
        public float getYield() {
            return yield;
        }

        @Override
        public void setIsIncendiary(boolean incendiary) {
            this.incendiary = incendiary;
        }

        @Override
        public boolean isIncendiary() {
            return incendiary;
        }
    }

    static final class WitherSkullImpl extends FireballImpl implements WitherSkull {
        private boolean charged;

        WitherSkullImpl(ConsoleServer server, Location location) {
            super(server, "wither_skull", location);
        }

        @Override
        public void setCharged(boolean charged) {
            this.charged = charged;
        }

        @Override
        public boolean isCharged() {
            return charged;
        }
    }

    static final class ArrowImpl extends EntityImpl implements Arrow {
        ArrowImpl(ConsoleServer server, Location location) {
            super(server, "arrow", UUID.randomUUID(), location, 0.5, 0.5);
        }
    }

    static final class LightningImpl extends EntityImpl implements LightningStrike {
        LightningImpl(ConsoleServer server, Location location) {
            super(server, "lightning", UUID.randomUUID(), location, 0, 0);
        }
    }
}
