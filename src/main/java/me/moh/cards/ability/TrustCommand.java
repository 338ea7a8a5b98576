/*
 * Checks the sender, the argument and the target, then passes the pair to the ability manager's
 * trust or untrust call. The boolean set by the constructor picks which call is made, so
 * UntrustCommand reuses the whole flow.
 */
package me.moh.cards.ability;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ctrust followed by a player name, and /cuntrust through UntrustCommand. The target must
 * be online and cannot be the sender.
 */
public class TrustCommand implements CommandExecutor {

    private final AbilityManager manager;
    private final boolean trust;

    public TrustCommand(AbilityManager manager) {
        this(manager, true);
    }

    protected TrustCommand(AbilityManager manager, boolean trust) {
        this.manager = manager;
        this.trust = trust;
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
            // label is the alias that was typed, so the usage line shows /ctrust or /cuntrust to
            // match what the player entered.
            player.sendMessage("§eUse /" + label + " <player>");
            return true;
        }

        // Only the first argument is read and any extra words are ignored; an offline name is
        // reported as not found.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage("§cPlayer not found.");
            return true;
        }

        // The sender cannot name themselves, whether trusting or untrusting.
        if (target.equals(player)) {
            player.sendMessage("§cYou cannot " + (trust ? "trust" : "untrust") + " yourself.");
            return true;
        }

        // The manager sends the confirmation.
        if (trust) {
            manager.trustPlayer(player, target);
        } else {
            manager.untrustPlayer(player, target);
        }
        return true;
    }
}
