/*
 * Reverses equipping for the player who runs it: both slots are read, each filled slot is
 * unequipped, and each card becomes an item again with the id that was stored for it. This keeps a
 * card's identity across withdraw and re-equip, and the player gets one confirmation line for each
 * slot withdrawn.
 */
package me.moh.cards.ability;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;
import me.moh.cards.storage.PlayerCardStorage;
import me.moh.cards.util.CardItemUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /withdraw. Unequips the primary and then the secondary card and gives each back as an
 * item carrying the card id stored for its slot.
 */
public class WithdrawCommand implements CommandExecutor {

    private final AbilityManager manager;

    public WithdrawCommand(AbilityManager manager) {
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

        // Both slots are read before either one is unequipped, so the checks below see the slots
        // as they were when the command started.
        Card primary = manager.getPrimaryCard(player);
        Card secondary = manager.getSecondaryCard(player);

        // A player with only one card equipped still withdraws it; the command stops here only
        // when both slots are empty.
        if (primary == null && secondary == null) {
            player.sendMessage("§cYou don't have a card equipped!");
            return true;
        }

        PlayerCardStorage storage = ((Cards) manager.getPlugin()).getStorage();

        if (primary != null) {
            // Read before unequipping, which clears the stored id.
            String cardId = storage.getPrimaryCardId(player.getUniqueId());
            manager.unequipPrimaryCard(player);
            giveBack(player, primary, cardId);
            player.sendMessage("§aWithdrew primary card: §e" + primary.getName());
        }

        if (secondary != null) {
            String cardId = storage.getSecondaryCardId(player.getUniqueId());
            manager.unequipSecondaryCard(player);
            giveBack(player, secondary, cardId);
            player.sendMessage("§aWithdrew secondary card: §e" + secondary.getName());
        }

        return true;
    }

    /**
     * The item is rebuilt from the Card by createCardItem, and only the id comes from storage
     * before addOrDrop hands it to the player.
     */
    private void giveBack(Player player, Card card, String cardId) {
        CardItemUtil util = manager.getCardItemUtil();
        ItemStack item = util.createCardItem(card);
        // Keeps the stored id so ownership records follow the same item.
        util.setCardId(item, cardId);
        util.addOrDrop(player, item);
    }
}
