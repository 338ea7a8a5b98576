// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
    ItemStack[] getMatrix();

    void setMatrix(ItemStack[] contents);

    ItemStack getResult();

    void setResult(ItemStack result);

    Recipe getRecipe();
}
