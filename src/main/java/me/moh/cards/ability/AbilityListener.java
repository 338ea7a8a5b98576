package me.moh.cards.ability;

import me.moh.cards.card.Card;
import me.moh.cards.card.impl.AresCard;
import me.moh.cards.card.impl.GojoCard;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Routes combat to the equipped cards: Gojo may block projectiles aimed at its holder, every hit a
 * player lands runs onHit of both of their cards, and Ares reacts to swings into the air.
 */
public class AbilityListener implements Listener {

    private final AbilityManager manager;

    public AbilityListener(AbilityManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player victim) {
            GojoCard gojo = getEquipped(victim, GojoCard.class);
            if (gojo != null && gojo.blockProjectile(victim, event.getDamager())) {
                event.setCancelled(true);
                return;
            }
        }

        if (event.getDamager() instanceof Player attacker) {
            Card primary = manager.getPrimaryCard(attacker);
            Card secondary = manager.getSecondaryCard(attacker);
            if (primary != null) primary.onHit(attacker, event.getEntity());
            if (secondary != null) secondary.onHit(attacker, event.getEntity());
        }
    }

    @EventHandler
    public void onSwing(PlayerInteractEvent event) {
        if (event.getAction() != Action.LEFT_CLICK_AIR) return;
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        AresCard ares = getEquipped(player, AresCard.class);
        if (ares != null) ares.onMiss(player);
    }

    // The primary card if it has the given type, else the secondary card if it does, else null.
    private <T extends Card> T getEquipped(Player player, Class<T> type) {
        Card primary = manager.getPrimaryCard(player);
        if (type.isInstance(primary)) return type.cast(primary);

        Card secondary = manager.getSecondaryCard(player);
        if (type.isInstance(secondary)) return type.cast(secondary);

        return null;
    }
}
