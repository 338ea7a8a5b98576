package me.moh.cards.ability;

import me.moh.cards.Cards;
import me.moh.cards.card.Card;
import me.moh.cards.storage.PlayerCardStorage;
import me.moh.cards.util.CardItemUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * On death, each equipped card is dropped as an item carrying the card id stored for its slot, and
 * the slot is emptied.
 */
public class CardDeathListener implements Listener {

    private final AbilityManager manager;

    public CardDeathListener(AbilityManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        PlayerCardStorage storage = ((Cards) manager.getPlugin()).getStorage();

        Card primary = manager.getPrimaryCard(player);
        if (primary != null) {
            // Read before unequipping, which clears the stored id.
            event.getDrops().add(createDrop(primary, storage.getPrimaryCardId(player.getUniqueId())));
            manager.unequipPrimaryCard(player);
        }

        Card secondary = manager.getSecondaryCard(player);
        if (secondary != null) {
            event.getDrops().add(createDrop(secondary, storage.getSecondaryCardId(player.getUniqueId())));
            manager.unequipSecondaryCard(player);
        }
    }

    private ItemStack createDrop(Card card, String cardId) {
        CardItemUtil util = manager.getCardItemUtil();
        ItemStack item = util.createCardItem(card);
        util.setCardId(item, cardId);
        return item;
    }

    /**
     * On join, clears client mode and any leftover passive tasks, then re-equips the stored cards.
     */
    public static class PlayerJoinListener implements Listener {

        private final AbilityManager manager;

        public PlayerJoinListener(AbilityManager manager) {
            this.manager = manager;
        }

        @EventHandler
        public void onJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            manager.clearFabricMode(player);
            manager.cancelPassiveTasks(player);
            manager.restorePrimaryCard(player);
            manager.restoreSecondaryCard(player);
        }
    }
}
