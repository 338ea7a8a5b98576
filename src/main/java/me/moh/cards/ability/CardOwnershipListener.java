package me.moh.cards.ability;

import me.moh.cards.Cards;
import me.moh.cards.util.CardItemUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps ownership records current: remembers each joining player's name, and makes a player who
 * picks up a non-admin card item its owner.
 */
public class CardOwnershipListener implements Listener {

    private final Cards plugin;
    private final AbilityManager manager;

    public CardOwnershipListener(Cards plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getOwnershipStorage().setLastKnownName(player.getUniqueId(), player.getName());
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        CardItemUtil util = manager.getCardItemUtil();
        ItemStack stack = event.getItem().getItemStack();
        if (util.getCardFromItem(stack) == null || util.isAdminGiven(stack)) return;

        util.ensureCardId(stack);
        // Write the id back to the ground item.
        event.getItem().setItemStack(stack);
        util.registerTrackedCard(stack);
        plugin.getOwnershipStorage().setCardOwner(util.getCardId(stack), player.getUniqueId(), player.getName());
    }
}
