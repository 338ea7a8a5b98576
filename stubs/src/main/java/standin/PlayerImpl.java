// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

// A player: what the plug-in sends it is printed as one line, colour codes removed.
final class PlayerImpl extends LivingImpl implements Player {
    private final InventoryImpl.PlayerInventoryImpl inventory = new InventoryImpl.PlayerInventoryImpl(this);
    private ItemStack cursor;
    private InventoryImpl.ViewImpl openView;
    // The player's own 2x2 grid and its result, the top of the view when nothing else is open.
    private final InventoryImpl crafting = new InventoryImpl(null, 5, "Crafting", null);
    private String actionBar = "";
    private boolean online;
    private boolean op;
    private boolean sneaking;

    PlayerImpl(ConsoleServer server, String name, UUID uuid, Location location) {
        super(server, "player", name, uuid, location);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    // Drops land on the ground, then the player is back at the spawn point with full health.
    @Override
    void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, 0, name + " died");
        server.getPluginManager().callEvent(event);
        inventory.clear();
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(location, drop);
        }
        server.print("[console] " + event.getDeathMessage());
        effects.clear();
        fireTicks = 0;
        health = getMaxHealth();
        location = server.spawn();
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.print("[" + name + "] " + message);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public void sendActionBar(String message) {
        if (online && !message.equals(actionBar)) {
            actionBar = message;
            server.print("[" + name + " actionbar] " + message);
        }
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (online) {
            server.print("[" + name + " title] " + title + " | " + subtitle);
        }
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            Block block = eye.getBlock();
            if (block.getType() != Material.AIR) {
                return block;
            }
            eye.add(step);
        }
        return null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        InventoryImpl top = (InventoryImpl) inventory;
        // No InventoryOpenEvent is fired, so no plug-in can cancel the opening, unlike Paper.
        openView = new InventoryImpl.ViewImpl(this, top);
        server.print("[" + name + "] opened " + top.getTitle());
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                server.print("[" + name + "]   " + slot + ": " + ConsoleServer.describe(top.getItem(slot)));
            }
        }
        return openView;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryImpl.ViewImpl(this, crafting);
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            InventoryImpl.ViewImpl closing = openView;
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
