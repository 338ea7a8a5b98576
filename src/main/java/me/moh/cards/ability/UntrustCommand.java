package me.moh.cards.ability;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /cuntrust followed by a player name. The target must be online and cannot be the sender.
 */
public class UntrustCommand implements CommandExecutor {

    private final AbilityManager manager;

    public UntrustCommand(AbilityManager manager) {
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

        if (args.length == 0) {
            player.sendMessage("§eUse /cuntrust <player>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage("§cPlayer not found.");
            return true;
        }

        if (target.equals(player)) {
            player.sendMessage("§cYou cannot untrust yourself.");
            return true;
        }

        // The manager sends the confirmation.
        manager.untrustPlayer(player, target);
        return true;
    }
}
