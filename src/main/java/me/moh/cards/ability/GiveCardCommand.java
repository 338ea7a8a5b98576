package me.moh.cards.ability;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shared body of the per-card give commands such as /givezeus: gives the sender one card as an
 * admin item.
 */
public class GiveCardCommand implements CommandExecutor {

    private final AbilityManager manager;
    private final String cardName;

    public GiveCardCommand(AbilityManager manager, String cardName) {
        this.manager = manager;
        this.cardName = cardName;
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

        manager.giveCardItem(player, cardName);
        return true;
    }
}
