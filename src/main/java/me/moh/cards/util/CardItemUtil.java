/*
 * Builds card items and reads back the data tagged on them. Each card item is a clay ball whose
 * persistent data holds the card name and a random UUID card ID, with an optional admin marker
 * byte. Readers resolve the name to a Card through the AbilityManager. registerTrackedCard and
 * ensureCardId copy the name and ID into the ownership storage, but only when the plugin is the
 * Cards main class. getItemMeta hands back a copy, so each writer edits the meta and then stores
 * it with setItemMeta, or the new tag is lost.
 */
package me.moh.cards.util;

import java.util.UUID;

import me.moh.cards.Cards;
import me.moh.cards.ability.AbilityManager;
import me.moh.cards.card.Card;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class CardItemUtil {
    //Keys used to tag card items with their data
    private final JavaPlugin plugin;
    private final NamespacedKey cardKey;
    private final NamespacedKey cardIdKey;
    private final NamespacedKey adminGivenKey;

    public CardItemUtil(JavaPlugin plugin) {
        this.plugin = plugin;
        // These key strings are part of the data saved on items. Renaming one makes items tagged
        // under the old key read back null.
        this.cardKey = new NamespacedKey(plugin, "card_name");
        this.cardIdKey = new NamespacedKey(plugin, "card_id");
        this.adminGivenKey = new NamespacedKey(plugin, "admin_given");
    }

    /*
     Creates a custom-model-data card item.
    */
    public ItemStack createCardItem(Card card) {
        //Use a clay ball as the base item
        ItemStack item = new ItemStack(Material.CLAY_BALL);
        ItemMeta meta = item.getItemMeta();

        //Check card item
        if (meta == null) {
            // Without meta nothing can be tagged, so a plain clay ball comes back with no name or
            // ID.
            return item;
        }

        // A fresh ID is made on each call, so every created item gets its own ID. It is not
        // written to the ownership storage here.
        String cardId = UUID.randomUUID().toString();

        //Set the display name of the item
        meta.displayName(Component.text("§6" + card.getName() + " Card"));

        //Embed the card name into the item
        meta.getPersistentDataContainer().set(cardKey, PersistentDataType.STRING, card.getName());
        meta.getPersistentDataContainer().set(cardIdKey, PersistentDataType.STRING, cardId);

        //Custom model data per card name
        int modelData = 0;
        // Matching uses the lower-cased name, so "Zeus" becomes "zeus" and gets 5900. Any name not
        // listed keeps 0.
        switch (card.getName().toLowerCase()) {
            case "zeus" -> modelData = 5900;
            case "poseidon" -> modelData = 5600;
            case "hermes" -> modelData = 5655;
            case "ares" -> modelData = 3443;
            case "hades" -> modelData = 36363;

            case "wither" -> modelData = 76886;
            case "health" -> modelData = 23323;
            case "warden" -> modelData = 14532;
            case "chronos" -> modelData = 41749;
            case "gravity" -> modelData = 24729;
            case "time" -> modelData = 34334;
            case "gojo"  -> modelData = 24242;
            case "glitch"  -> modelData = 26246;
            case "haste"  -> modelData = 999999;

            default -> modelData = 0;
        }

        // 0 marks an unlisted name, and in that case no custom model data is set at all.
        if (modelData != 0) {
            meta.setCustomModelData(modelData);
        }

        //Set the item to the data of the item
        item.setItemMeta(meta);
        return item;
    }

    //Create a card item marked as admin given
    public ItemStack createAdminCardItem(Card card) {
        // The admin item is a normal card item, with its own new ID, plus the marker byte.
        ItemStack item = createCardItem(card);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            //Store data identification
            meta.getPersistentDataContainer().set(
                    adminGivenKey,
                    PersistentDataType.BYTE,
                    (byte) 1
            );

            //Set the item
            item.setItemMeta(meta);
        }

        return item;
    }

    //Check the item for the admin-given marker
    public boolean isAdminGiven(ItemStack item) {
        if (item == null || !item.hasItemMeta()) { return false; }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) { return false; }

        Byte value = meta.getPersistentDataContainer().get(
                adminGivenKey,
                PersistentDataType.BYTE
        );

        // Only a stored byte of exactly 1 counts. A missing tag gives null and so false.
        return value != null && value == 1;
    }

    //Resolve the card stored on an item, or null
    public Card getCardFromItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        String name = meta.getPersistentDataContainer()
                .get(cardKey, PersistentDataType.STRING);
        if (name == null) {
            return null;
        }

        // Looking up the Card needs the AbilityManager of the Cards main class. With any other
        // plugin type the result is null, even when the item carries a name.
        if (plugin instanceof Cards main) {
            AbilityManager manager = main.getAbilityManager();
            return manager.getCard(name);
        }
        return null;
    }

    public String getCardId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer()
                .get(cardIdKey, PersistentDataType.STRING);
    }

    // Store a card ID on an item.
    public void setCardId(ItemStack item, String cardId) {
        // Items without meta are left untouched, so this only re-tags items that already carry
        // meta, such as ones from createCardItem.
        if (item == null || cardId == null || cardId.isBlank() || !item.hasItemMeta()) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(cardIdKey, PersistentDataType.STRING, cardId);
        item.setItemMeta(meta);
    }

    // Register an item's name + ID in the card storage system.
    public void registerTrackedCard(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        String cardName = meta.getPersistentDataContainer()
                .get(cardKey, PersistentDataType.STRING);
        String cardId = meta.getPersistentDataContainer()
                .get(cardIdKey, PersistentDataType.STRING);

        // Both tags must be present and non-blank. An item with a name but no ID is not registered
        // here; ensureCardId covers that case.
        if (cardName == null || cardName.isBlank() || cardId == null || cardId.isBlank()) {
            return;
        }

        if (plugin instanceof Cards main) {
            main.getOwnershipStorage().registerCardItem(cardId, cardName);
        }
    }

    // Generate and register a card ID if missing.
    public void ensureCardId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        String existing = meta.getPersistentDataContainer()
                .get(cardIdKey, PersistentDataType.STRING);
        String cardName = meta.getPersistentDataContainer()
                .get(cardKey, PersistentDataType.STRING);
        // An existing ID is kept, so a repeat call on the same item changes nothing and writes no
        // storage. Only items with a card name but no ID get a new one.
        if (existing != null && !existing.isBlank()) {
            return;
        }
        if (cardName == null || cardName.isBlank()) {
            return;
        }
        String newId = UUID.randomUUID().toString();
        meta.getPersistentDataContainer().set(cardIdKey, PersistentDataType.STRING, newId);
        item.setItemMeta(meta);
        // The new ID is stored on the item before registration. The item therefore keeps it even
        // when the plugin is not Cards and nothing gets registered.
        if (plugin instanceof Cards main) {
            main.getOwnershipStorage().registerCardItem(newId, cardName);
        }
    }

    /*
         Assigns card item to player.
     */
    public void giveCardItem(Player player, Card card) {
        // The new item keeps the random ID from createCardItem, which this method does not
        // register in the ownership storage.
        ItemStack item = createCardItem(card);
        addOrDrop(player, item);
        player.sendMessage("§aYou received the §6" + card.getName() + " §acard!");
    }

    /*
         Adds the item to the player's inventory. What does not fit in a full inventory drops at
         the player's feet.
     */
    public void addOrDrop(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit. When everything fits, that map is empty and
        // nothing is dropped.
        player.getInventory().addItem(item).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

}
