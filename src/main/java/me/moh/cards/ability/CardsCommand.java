package me.moh.cards.ability;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;
import me.moh.cards.recipe.CardCraftListener;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /cards. Lists every registered card with the crafts left for it on this server and,
 * for a player, the cards they have equipped.
 */
public class CardsCommand implements CommandExecutor {

    private final AbilityManager manager;

    public CardsCommand(AbilityManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command cmd,
                             String label,
                             String[] args) {

        CardCraftListener craftListener = ((Cards) manager.getPlugin()).getCraftListener();

        sender.sendMessage("§6Cards:");
        for (Card card : manager.getAllCards()) {
            sender.sendMessage("§e" + card.getName() + " §7- §a"
                    + craftListener.getCraftableRemaining(card.getName()) + " §7crafts left");
        }

        // The console only gets the list.
        if (sender instanceof Player player) {
            Card primary = manager.getPrimaryCard(player);
            Card secondary = manager.getSecondaryCard(player);
            player.sendMessage("§6Primary: §e" + (primary == null ? "none" : primary.getName()));
            player.sendMessage("§6Secondary: §e" + (secondary == null ? "none" : secondary.getName()));
        }

        return true;
    }
}
