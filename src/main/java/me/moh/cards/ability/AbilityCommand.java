/*
 * Handles /ability by turning the numbers 1 to 4 into one of two abilities on one of the player's
 * two card slots. Numbers 1 and 2 select the primary card and 3 and 4 the secondary. It then
 * checks and sets cooldowns through the shared AbilityManager.
 */
package me.moh.cards.ability;

import me.moh.cards.card.Card;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AbilityCommand implements CommandExecutor {

    private final AbilityManager manager;

    public AbilityCommand(AbilityManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command cmd,
                             String label,
                             String[] args) {

        // Console and command blocks cannot hold card slots, so only a Player may continue.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command!");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("§eUse /ability <1|2|3|4>");
            return true;
        }

        int inputAbility;
        try {
            // Any parse failure, for example "abc" or an empty string, is reported as an invalid
            // ability instead of surfacing as an error.
            inputAbility = Integer.parseInt(args[0]);
        } catch (Exception e) {
            player.sendMessage("§cInvalid ability.");
            return true;
        }

        useAbility(player, inputAbility);

        // Returning true on every path stops Bukkit from also printing the command's usage text.
        return true;
    }

    private void useAbility(Player player, int inputAbility) {

        Card cardToUse;
        int internalAbility;

        // Maps the slot-based number to a card and that card's own ability number: for example,
        // input 3 becomes the secondary card with internal ability 1.
        switch (inputAbility) {
            case 1 -> {
                cardToUse = manager.getPrimaryCard(player);
                internalAbility = 1;
            }
            case 2 -> {
                cardToUse = manager.getPrimaryCard(player);
                internalAbility = 2;
            }
            case 3 -> {
                cardToUse = manager.getSecondaryCard(player);
                internalAbility = 1;
            }
            case 4 -> {
                cardToUse = manager.getSecondaryCard(player);
                internalAbility = 2;
            }
            default -> {
                player.sendMessage("§cInvalid ability.");
                return;
            }
        }

        if (cardToUse == null) {
            player.sendMessage("§cYou do not have a card equipped for this ability!");
            return;
        }

        // Cooldowns are keyed by card name and internal ability, so when both slots hold the same
        // card, inputs 1 and 3 share one cooldown.
        if (manager.onCooldown(player, cardToUse.getName(), internalAbility)) {
            player.sendMessage("§cAbility " + inputAbility + " is on cooldown!");
            return;
        }

        // The cooldown is set after the ability runs, using the card's duration in ticks, whether
        // or not the ability had any effect.
        if (internalAbility == 1) {
            cardToUse.abilityOne(player);
            manager.setCooldown(player, cardToUse.getName(), 1, cardToUse.abilityOneCooldown());
        } else {
            cardToUse.abilityTwo(player);
            manager.setCooldown(player, cardToUse.getName(), 2, cardToUse.abilityTwoCooldown());
        }
    }
}
