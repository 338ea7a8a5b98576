// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

// The one world: its entities and the blocks that were set (every other block is air).
final class WorldImpl implements World {
    private final ConsoleServer server;
    private final String name;
    private final List<EntityImpl> entities = new ArrayList<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private boolean storm;
    private boolean thundering;

    WorldImpl(ConsoleServer server, String name) {
        this.server = server;
        this.name = name;
    }

    void tick() {
        for (EntityImpl entity : new ArrayList<>(entities)) {
            entity.tick();
        }
    }

    void addEntity(EntityImpl entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    void removeEntity(EntityImpl entity) {
        entities.remove(entity);
    }

    List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Item item) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (EntityImpl entity : entities) {
            if (entity.overlaps(location, x, y, z)) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        EntityImpl.ItemImpl dropped = new EntityImpl.ItemImpl(server, location, item);
        addEntity(dropped);
        return dropped;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Same as dropItem here; Paper moves the drop to a random spot near the location and gives
        // it a random velocity.
        return dropItem(location, item);
    }

    // A real strike deals 5 damage and sets fire to the living entities within 3 blocks.
    @Override
    public LightningStrike strikeLightning(Location loc) {
        // The strike is not added to the world's entities and fires no LightningStrikeEvent, and
        // its damage and fire land at once; Paper spawns the strike in the world and calls that
        // event.
        EntityImpl.LightningImpl lightning = new EntityImpl.LightningImpl(server, loc);
        for (Entity entity : getNearbyEntities(loc, 3, 3, 3)) {
            if (entity instanceof LivingEntity living) {
                living.setFireTicks(Math.max(living.getFireTicks(), 160));
                living.damage(5, lightning);
            }
        }
        return lightning;
    }

    @Override
    public LightningStrike strikeLightningEffect(Location loc) {
        // Like strikeLightning, the strike is never added to the world's entities here, while
        // Paper spawns it in the world.
        return new EntityImpl.LightningImpl(server, loc);
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        this.storm = hasStorm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    // The nearest entity whose box the ray enters within maxDistance (slab test on each axis).
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                           Predicate<? super Entity> filter) {
        double[] from = {start.getX(), start.getY(), start.getZ()};
        Vector unit = direction.clone().normalize();
        double[] dir = {unit.getX(), unit.getY(), unit.getZ()};
        EntityImpl best = null;
        double bestDistance = maxDistance;
        for (EntityImpl entity : entities) {
            if (!filter.test(entity)) {
                continue;
            }
            Location at = entity.location;
            double[] min = {at.getX() - entity.width / 2, at.getY(), at.getZ() - entity.width / 2};
            double[] max = {at.getX() + entity.width / 2, at.getY() + entity.height, at.getZ() + entity.width / 2};
            double near = 0;
            double far = bestDistance;
            for (int axis = 0; axis < 3 && near <= far; axis++) {
                if (Math.abs(dir[axis]) < 1e-9) {
                    if (from[axis] < min[axis] || from[axis] > max[axis]) {
                        near = Double.MAX_VALUE;
                    }
                    continue;
                }
                double t1 = (min[axis] - from[axis]) / dir[axis];
                double t2 = (max[axis] - from[axis]) / dir[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far) {
                best = entity;
                bestDistance = near;
            }
        }
        // The hit block face is always null here; Paper reports the face of the entity's box that
        // the ray entered.
        return best == null ? null
                : new RayTraceResult(start.toVector().add(unit.multiply(bestDistance)), best, null);
    }

    private final class BlockImpl implements Block {
        private final int x;
        private final int y;
        private final int z;

        private BlockImpl(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
        }

        // Every block this world can hold is a full block, so only air can be passed through.
        @Override
        public boolean isPassable() {
            return getType().isAir();
        }

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) {
                blocks.remove(x + "," + y + "," + z);
            } else {
                blocks.put(x + "," + y + "," + z, type);
            }
        }

        @Override
        public Location getLocation() {
            return new Location(WorldImpl.this, x, y, z);
        }

        @Override
        public World getWorld() {
            return WorldImpl.this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }
    }
}
