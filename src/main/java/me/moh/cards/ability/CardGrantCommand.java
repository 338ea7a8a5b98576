/*
 * Parses /card arguments by word count and first word, then forwards to the craft listener, which
 * owns the craft counts: give records a craft for a named player and card, revoke takes one back,
 * and reset clears every count. Cards are looked up through the ability manager, and messages use
 * card.getName() rather than the text that was typed.
 */
package me.moh.cards.ability;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /card give, revoke and reset: admin access to the per-card craft counts kept by
 * CardCraftListener.
 */
public class CardGrantCommand implements CommandExecutor {

    private final Cards plugin;

    public CardGrantCommand(Cards plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command cmd,
                             String label,
                             String[] args) {

        // Subcommand words match ignoring case, but each needs an exact argument count, so /card
        // give alex with no card name falls through to the usage line.
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            give(sender, args[1], args[2]);
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("revoke")) {
            revoke(sender, args[1]);
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reset")) {
            plugin.getCraftListener().resetCraftedCards();
            sender.sendMessage("§aAll card craft counts have been reset.");
            return true;
        }

        // Returning true even here keeps Bukkit from also printing the usage line from plugin.yml.
        sender.sendMessage("§eUse /card <give <player> <card>|revoke <card>|reset>");
        return true;
    }

    private void give(CommandSender sender, String playerName, String cardName) {
        // Only online players can be given a card, and an offline name stops here before the card
        // name is even looked up.
        Player target = Bukkit.getPlayerExact(playerName);
        if (target == null) {
            sender.sendMessage("§cPlayer §e" + playerName + " §cis not online!");
            return;
        }

        Card card = plugin.getAbilityManager().getCard(cardName);
        if (card == null) {
            sender.sendMessage("§cCard does not exist!");
            return;
        }

        // Counts as a craft, so it is refused once the card's craft limit is used up.
        if (plugin.getCraftListener().grantAsCrafted(target, card.getName())) {
            sender.sendMessage("§aGave the §6" + card.getName() + " §acard to §e" + target.getName());
        } else {
            sender.sendMessage("§cThe " + card.getName() + " card has reached its craft limit on this server!");
        }
    }

    private void revoke(CommandSender sender, String cardName) {
        // Revoke takes no player name because the count is kept per card for the whole server, not
        // per holder.
        Card card = plugin.getAbilityManager().getCard(cardName);
        if (card == null) {
            sender.sendMessage("§cCard does not exist!");
            return;
        }

        // Only the count changes; items already out there are left alone.
        if (plugin.getCraftListener().revokeCrafted(card.getName())) {
            sender.sendMessage("§aOne craft of §6" + card.getName() + " §awas counted back.");
        } else {
            sender.sendMessage("§cNo " + card.getName() + " card has been crafted.");
        }
    }
}
