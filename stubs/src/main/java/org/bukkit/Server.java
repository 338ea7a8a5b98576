// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Entity getEntity(UUID uuid);

    World getWorld(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    int broadcastMessage(String message);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    boolean addRecipe(Recipe recipe);

    Recipe getRecipe(NamespacedKey recipeKey);

    boolean removeRecipe(NamespacedKey key);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    ConsoleCommandSender getConsoleSender();

    File getPluginsFolder();

    Logger getLogger();
}
