/*
 * Offers completions for each /card argument position: the subcommand first, then for give an
 * online player and a card name, and for revoke a card name. Every list goes through a prefix
 * filter that ignores case, applied to the word being typed.
 */
package me.moh.cards.ability;

import java.util.ArrayList;
import java.util.List;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Tab completion for /card: subcommands, then online player names for give and registered card
 * names for give and revoke.
 */
public class CardTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("give", "revoke", "reset");

    private final Cards plugin;

    public CardTabCompleter(Cards plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender,
                                      Command cmd,
                                      String alias,
                                      String[] args) {

        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            List<String> names = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                names.add(online.getName());
            }
            return filter(names, args[1]);
        }

        // args[args.length - 1] is the card-name word in both forms: index 2 for give and index 1
        // for revoke.
        if ((args.length == 3 && args[0].equalsIgnoreCase("give"))
                || (args.length == 2 && args[0].equalsIgnoreCase("revoke"))) {
            List<String> names = new ArrayList<>();
            for (Card card : plugin.getAbilityManager().getAllCards()) {
                names.add(card.getName());
            }
            return filter(names, args[args.length - 1]);
        }

        // Other positions get an empty list rather than null, so Bukkit does not fall back to
        // suggesting player names.
        return new ArrayList<>();
    }

    // Keeps the options that start with what has been typed, ignoring case.
    private List<String> filter(List<String> options, String typed) {
        // An empty typed word is a prefix of every option, so /card followed by a space offers all
        // three subcommands; typing Ze keeps Zeus.
        String prefix = typed.toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(prefix)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
