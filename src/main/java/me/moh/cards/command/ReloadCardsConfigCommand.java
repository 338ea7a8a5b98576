package me.moh.cards.command;

import me.moh.cards.Cards;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /cardsreload. Only the recipes need rebuilding; cooldowns, craft limits and ritual times
 * are read from the config at each use.
 */
public class ReloadCardsConfigCommand implements CommandExecutor {

    private final Cards plugin;

    public ReloadCardsConfigCommand(Cards plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command cmd,
                             String label,
                             String[] args) {

        // Unregistered against the old config, so cards removed from it lose their recipe too.
        plugin.getRecipeManager().unregisterRecipes();
        plugin.reloadConfig();
        plugin.getRecipeManager().registerRecipes();

        sender.sendMessage("§aCards config reloaded.");
        return true;
    }
}
