package me.moh.cards.ability;

import me.moh.cards.card.Card;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking with a card item in the main hand equips it into the first free slot and uses up
 * one item from the held stack.
 */
public class CardListener implements Listener {

    private final AbilityManager manager;

    public CardListener(AbilityManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onUseCard(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;

        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        Card card = manager.getCardItemUtil().getCardFromItem(item);
        if (card == null) return;

        event.setCancelled(true);
        Player player = event.getPlayer();

        if (!manager.equipNextAvailableCard(player, card, item)) {
            player.sendMessage("§cYou already have two cards equipped! Use /withdraw to remove them.");
            return;
        }

        // Take one card from the main-hand stack.
        ItemStack hand = player.getInventory().getItemInMainHand();
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(null);
        }
    }
}
