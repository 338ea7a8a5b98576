// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;

// Slots of stacks; getItem hands out the live stack, as Paper's mirrors do, and addItem stacks similar items.
class InventoryImpl implements Inventory {
    protected final ItemStack[] contents;
    private final InventoryHolder holder;
    private final String title;
    private final Location location;

    InventoryImpl(InventoryHolder holder, int size, String title, Location location) {
        this.contents = new ItemStack[size];
        this.holder = holder;
        this.title = title;
        this.location = location;
    }

    String getTitle() {
        return title;
    }

    // The slots addItem fills.
    int storageSize() {
        return contents.length;
    }

    @Override
    public int getSize() {
        return contents.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return contents[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // The slot keeps the very stack passed in, so later changes to it show up in the
        // inventory; Paper stores a copy, and the caller's stack stays separate.
        contents[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = contents[slot];
                if (present != null && present.isSimilar(item) && present.getAmount() < present.getMaxStackSize()) {
                    int moved = Math.min(remaining, present.getMaxStackSize() - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (contents[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(remaining, item.getMaxStackSize()));
                    contents[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return contents.clone();
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(contents, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    // Slots 0-8 are the hotbar, 9-35 the rest, 36-39 armour and 40 the off hand.
    static final class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
        private final PlayerImpl player;
        private int heldSlot;

        PlayerInventoryImpl(PlayerImpl player) {
            super(null, 41, player.getName() + "'s inventory", null);
            this.player = player;
        }

        @Override
        int storageSize() {
            return 36;
        }

        @Override
        public HumanEntity getHolder() {
            return player;
        }

        @Override
        public Location getLocation() {
            return player.getLocation();
        }

        @Override
        public ItemStack getItemInMainHand() {
            ItemStack item = getItem(heldSlot);
            return item == null ? new ItemStack(Material.AIR) : item;
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(heldSlot, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            ItemStack item = getItem(40);
            return item == null ? new ItemStack(Material.AIR) : item;
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            setItem(40, item);
        }

        @Override
        public int getHeldItemSlot() {
            return heldSlot;
        }

        @Override
        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) {
                throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            }
            this.heldSlot = slot;
        }
    }

    // Slot 0 is the result, 1-9 the grid; a grid with no block (the player's own) has no location.
    static final class CraftingInventoryImpl extends InventoryImpl implements CraftingInventory {
        private final Recipe recipe;

        CraftingInventoryImpl(Location location, ItemStack[] matrix, Recipe recipe) {
            super(null, 10, "Crafting", location);
            this.recipe = recipe;
            setMatrix(matrix);
            setResult(recipe == null ? null : recipe.getResult());
        }

        @Override
        public ItemStack[] getMatrix() {
            return java.util.Arrays.copyOfRange(contents, 1, 10);
        }

        @Override
        public void setMatrix(ItemStack[] matrix) {
            for (int i = 0; i < 9; i++) {
                setItem(i + 1, i < matrix.length ? matrix[i] : null);
            }
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public void setResult(ItemStack result) {
            setItem(0, result);
        }

        @Override
        public Recipe getRecipe() {
            return recipe;
        }
    }

    record ViewImpl(PlayerImpl player, InventoryImpl top) implements InventoryView {
        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return player.getInventory();
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return top.getTitle();
        }
    }
}
