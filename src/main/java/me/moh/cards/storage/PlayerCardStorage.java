/*
 * Keeps each player's primary and secondary card in playercards.yml, keyed by player UUID. Each
 * slot holds a card name and a card ID under separate keys, so the two can be set or cleared on
 * their own. Every setter and remover writes the whole file at once through save(). The
 * constructor runs load() first, so config exists before any get or set call.
 */
package me.moh.cards.storage;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerCardStorage {

    /*
        Stores player card data in YML format.

        playercards.yml structure:

        players:
          uuid:
            primary:
              name: "Zeus"
              id: "uuid-card"
            secondary:
              name: "Hades"
              id: "uuid-card"
    */

    private final JavaPlugin plugin;
    /**
     * Assigned in load() rather than at declaration, because the constructor needs the plugin
     * reference stored before the data folder can be resolved.
     */
    private File file;
    private YamlConfiguration config;

    public PlayerCardStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    // Load the file or create it if missing
    private void load() {
        // The file sits in the plugin data folder. If it cannot be created, the stack trace is
        // printed and loading still goes on.
        file = new File(plugin.getDataFolder(), "playercards.yml");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        config = YamlConfiguration.loadConfiguration(file);
    }

    // Save data to file
    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // Primary card
    public void setPrimaryCard(UUID uuid, String cardName) {
        config.set("players." + uuid + ".primary.name", cardName);
        save();
    }

    public String getPrimaryCard(UUID uuid) {
        return config.getString("players." + uuid + ".primary.name");
    }

    public void removePrimaryCard(UUID uuid) {
        // Clearing the whole primary section drops both the name and the id. removePrimaryCardId
        // clears only the id and keeps the name.
        config.set("players." + uuid + ".primary", null);
        save();
    }

    public void setPrimaryCardId(UUID uuid, String cardId) {
        config.set("players." + uuid + ".primary.id", cardId);
        save();
    }

    public String getPrimaryCardId(UUID uuid) {
        return config.getString("players." + uuid + ".primary.id");
    }

    public void removePrimaryCardId(UUID uuid) {
        config.set("players." + uuid + ".primary.id", null);
        save();
    }


    // Secondary card
    public void setSecondaryCard(UUID uuid, String cardName) {
        config.set("players." + uuid + ".secondary.name", cardName);
        save();
    }

    public String getSecondaryCard(UUID uuid) {
        return config.getString("players." + uuid + ".secondary.name");
    }

    public void removeSecondaryCard(UUID uuid) {
        // As with the primary slot, this drops the secondary name and id together.
        config.set("players." + uuid + ".secondary", null);
        save();
    }

    public void setSecondaryCardId(UUID uuid, String cardId) {
        config.set("players." + uuid + ".secondary.id", cardId);
        save();
    }

    public String getSecondaryCardId(UUID uuid) {
        return config.getString("players." + uuid + ".secondary.id");
    }

    public void removeSecondaryCardId(UUID uuid) {
        config.set("players." + uuid + ".secondary.id", null);
        save();
    }
}
