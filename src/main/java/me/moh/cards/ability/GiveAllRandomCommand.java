/*
 * Picks a card for each online player independently, using one shared Random, so several players
 * can get the same card. The sender is then told how many players were given one.
 */
package me.moh.cards.ability;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.moh.cards.card.Card;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /giveallrandom. Every online player gets one randomly chosen registered card. Works from
 * the console.
 */
public class GiveAllRandomCommand implements CommandExecutor {

    private final AbilityManager manager;
    private final Random random = new Random();

    public GiveAllRandomCommand(AbilityManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command cmd,
                             String label,
                             String[] args) {

        // Copied into a list so that a card can be picked by index.
        List<Card> cards = new ArrayList<>(manager.getAllCards());
        int given = 0;

        for (Player player : Bukkit.getOnlinePlayers()) {
            Card card = cards.get(random.nextInt(cards.size()));
            // Sends the player their own message.
            manager.getCardItemUtil().giveCardItem(player, card);
            // given counts the online players that were looped over, so with nobody online it
            // stays 0 and the sender still gets the summary.
            given++;
        }

        sender.sendMessage("§aGave a random card to §e" + given + " §aplayer(s).");
        return true;
    }
}
