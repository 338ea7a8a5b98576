package me.moh.cards.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /cardrecipes: a read-only chest with one item per card whose recipe is enabled. Clicking
 * a card opens a second read-only chest showing its 3x3 recipe and the result.
 */
public class CardRecipeBrowserCommand implements CommandExecutor, Listener {

    // Recipe rows top to bottom, three slots each, in the order of the config list.
    private static final int[] GRID_SLOTS = {0, 1, 2, 9, 10, 11, 18, 19, 20};
    private static final int RESULT_SLOT = 15;

    private final Cards plugin;
    /**
     * Inventories opened by this browser and not yet closed. Clicks and drags in them are
     * cancelled.
     */
    private final Set<Inventory> openInventories = new HashSet<>();

    public CardRecipeBrowserCommand(Cards plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command cmd,
                             String label,
                             String[] args) {

        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command!");
            return true;
        }

        List<ItemStack> items = new ArrayList<>();
        for (Card card : plugin.getAbilityManager().getAllCards()) {
            if (plugin.getConfig().getBoolean("cards." + card.getName() + ".enabled")) {
                items.add(plugin.getAbilityManager().getCardItemUtil().createCardItem(card));
            }
        }

        // Three rows, or more whole rows when there are more than 27 cards.
        int size = Math.max(27, (items.size() + 8) / 9 * 9);
        Inventory inventory = Bukkit.createInventory(null, size, "§6Card Recipes");
        for (int i = 0; i < items.size(); i++) {
            inventory.setItem(i, items.get(i));
        }

        open(player, inventory);
        return true;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!openInventories.contains(event.getInventory())) return;

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        Card card = plugin.getAbilityManager().getCardItemUtil().getCardFromItem(event.getCurrentItem());
        if (card == null) return;

        // Opening an inventory inside a click event is unsafe, so it waits for the next tick.
        Bukkit.getScheduler().runTask(plugin, () -> openRecipe(player, card));
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (openInventories.contains(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        openInventories.remove(event.getInventory());
    }

    private void openRecipe(Player player, Card card) {
        Inventory inventory = Bukkit.createInventory(null, 27, "§6" + card.getName() + " Recipe");

        List<String> recipe = plugin.getConfig().getStringList("cards." + card.getName() + ".recipe");
        // Entries past the ninth are ignored; unknown material names leave their slot empty.
        for (int i = 0; i < recipe.size() && i < GRID_SLOTS.length; i++) {
            Material material = Material.matchMaterial(recipe.get(i));
            if (material != null) {
                inventory.setItem(GRID_SLOTS[i], new ItemStack(material));
            }
        }

        inventory.setItem(RESULT_SLOT, plugin.getAbilityManager().getCardItemUtil().createCardItem(card));
        open(player, inventory);
    }

    private void open(Player player, Inventory inventory) {
        // Tracked before opening, so the new inventory is protected from its first click.
        openInventories.add(inventory);
        player.openInventory(inventory);
    }
}
