package me.moh.cards.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Card and player records live in ownership.yml under "cards.<cardId>" and "players.<uuid>". Every
 * setter saves the whole file right away.
 */
public class CardOwnershipStorage {
    private final JavaPlugin plugin;
    private final File file;
    private FileConfiguration config;

    public CardOwnershipStorage(JavaPlugin plugin) {
        this.plugin = plugin;

        //Make sure the data folder exists
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        //Build file
        file = new File(plugin.getDataFolder(), "ownership.yml");
        if (!file.exists()) {
            try { file.createNewFile(); }
            catch (IOException e) { e.printStackTrace(); }
        }

        //Load the file contents
        config = YamlConfiguration.loadConfiguration(file);
    }

    //Basic save method
    public void save() {
        // Save errors are only printed, never thrown, so callers cannot tell that a write failed.
        try { config.save(file); }
        catch (IOException e) { e.printStackTrace(); }
    }

    //============================================================
    // CARD REGISTRY (master list of all cards)
    //============================================================

    // Remember a player's most recent name.
    public void setLastKnownName(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) {
            return;
        }
        // This overwrites the earlier name. Several UUIDs may end up holding the same name.
        config.set("players." + uuid + ".name", name);
        save();
    }

    // Find a player UUID from a previously-known name.
    public UUID findPlayerUuidByName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        ConfigurationSection players = config.getConfigurationSection("players");
        if (players == null) {
            return null;
        }
        // This scans every stored player. With duplicate names, the first match in key order wins.
        // Keys that are not valid UUIDs are skipped and the search continues.
        for (String key : players.getKeys(false)) {
            String storedName = config.getString("players." + key + ".name");
            // Matching ignores case, so "steve" finds a player stored as "Steve".
            if (storedName != null && storedName.equalsIgnoreCase(name)) {
                try {
                    return UUID.fromString(key);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return null;
    }

    // Record the card name for a card item ID.
    public void registerCardItem(String cardId, String cardName) {
        if (cardId == null || cardId.isBlank() || cardName == null || cardName.isBlank()) {
            return;
        }
        // The ID becomes a path segment. An ID containing '.' would be split into nested sections.
        config.set("cards." + cardId + ".card_name", cardName);
        save();
    }

    // Get the card name recorded for an ID.
    public String getCardNameById(String cardId) {
        if (cardId == null || cardId.isBlank()) {
            return null;
        }
        return config.getString("cards." + cardId + ".card_name");
    }

    //============================================================
    // OWNERSHIP (one owner per cardId)
    //============================================================

    // Set card ownership to a player or clear it when ownerUuid is null.
    public void setCardOwner(String cardId, UUID ownerUuid, String ownerName) {
        if (cardId == null || cardId.isBlank()) {
            return;
        }
        // A null owner clears both owner fields but keeps card_name, so the card stays registered.
        if (ownerUuid == null) {
            config.set("cards." + cardId + ".owner_uuid", null);
            config.set("cards." + cardId + ".owner_name", null);
            save();
            return;
        }
        config.set("cards." + cardId + ".owner_uuid", ownerUuid.toString());
        // A null ownerName removes owner_name. setLastKnownName then ignores the null.
        config.set("cards." + cardId + ".owner_name", ownerName);
        // setLastKnownName saves on its own, so this path writes the file twice.
        setLastKnownName(ownerUuid, ownerName);
        save();
    }

    // Get the UUID of a card owner (or null).
    public UUID getCardOwner(String cardId) {
        if (cardId == null || cardId.isBlank()) {
            return null;
        }
        String raw = config.getString("cards." + cardId + ".owner_uuid");
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // A malformed stored UUID reads as no owner instead of throwing.
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    // Get the stored owner name for a card.
    public String getCardOwnerName(String cardId) {
        if (cardId == null || cardId.isBlank()) {
            return null;
        }
        return config.getString("cards." + cardId + ".owner_name");
    }

    // Clear the stored owner for a card.
    public void clearCardOwner(String cardId) {
        if (cardId == null || cardId.isBlank()) {
            return;
        }
        config.set("cards." + cardId + ".owner_uuid", null);
        config.set("cards." + cardId + ".owner_name", null);
        save();
    }

    // Remove a card from the ownership registry.
    public boolean removeCardItem(String cardId) {
        if (cardId == null || cardId.isBlank()) {
            return false;
        }
        // Returning false here lets callers tell a real removal from an unknown ID.
        if (!config.contains("cards." + cardId)) {
            return false;
        }
        // Nulling the whole section drops the card name and the owner together.
        config.set("cards." + cardId, null);
        save();
        return true;
    }

    // Return all card IDs owned by a player across all card types.
    public List<String> getCardIdsOwnedBy(UUID uuid) {
        if (uuid == null) {
            // The empty result is immutable, unlike the ArrayList returned when cards exist.
            return Collections.emptyList();
        }
        ConfigurationSection cards = config.getConfigurationSection("cards");
        if (cards == null) {
            return Collections.emptyList();
        }
        List<String> results = new ArrayList<>();
        for (String cardId : cards.getKeys(false)) {
            String owner = config.getString("cards." + cardId + ".owner_uuid");
            // Stored UUIDs match in any letter case. Cards without an owner have a null owner_uuid
            // and never match.
            if (uuid.toString().equalsIgnoreCase(owner)) {
                results.add(cardId);
            }
        }
        return results;
    }

    // Return all card IDs owned by a player for a specific card type.
    public List<String> getCardIdsOwnedBy(UUID uuid, String cardName) {
        if (uuid == null || cardName == null || cardName.isBlank()) {
            return Collections.emptyList();
        }
        ConfigurationSection cards = config.getConfigurationSection("cards");
        if (cards == null) {
            return Collections.emptyList();
        }
        List<String> results = new ArrayList<>();
        for (String cardId : cards.getKeys(false)) {
            String owner = config.getString("cards." + cardId + ".owner_uuid");
            String storedCardName = config.getString("cards." + cardId + ".card_name");
            // Both owner and card name must match, each ignoring case.
            if (uuid.toString().equalsIgnoreCase(owner)
                    && cardName.equalsIgnoreCase(storedCardName)) {
                results.add(cardId);
            }
        }
        return results;
    }

}
