/*
 * Flips a client-mode flag that the ability manager keeps for each player, then tells the player
 * how the swap-hands key now behaves. Console senders are refused because the flag is stored per
 * player.
 */
package me.moh.cards.ability;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /cardsclient. Toggles client mode, in which the swap-hands key swaps items normally and
 * abilities are used through /ability.
 */
public class CardsClientCommand implements CommandExecutor {

    private final AbilityManager manager;

    public CardsClientCommand(AbilityManager manager) {
        this.manager = manager;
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

        // The new state is the opposite of the stored one, so running the command twice puts the
        // player back where they started.
        boolean enabled = !manager.isFabricMode(player);
        manager.setFabricMode(player, enabled);

        if (enabled) {
            player.sendMessage("§aClient mode on: §7the swap-hands key swaps items normally. Use /ability to use abilities.");
        } else {
            player.sendMessage("§aClient mode off: §7the swap-hands key uses abilities.");
        }

        return true;
    }
}
