/*
 * Uses the offhand-swap key as an ability trigger. A press within 300 ms of the same player's
 * previous press selects the secondary card, and any other press selects the primary card. Holding
 * sneak picks ability 2 instead of 1. The first press of a double tap has therefore already fired
 * the primary card's ability. The swap is cancelled only when an ability will actually be used.
 */
package me.moh.cards.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.moh.cards.card.Card;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class AbilityOffhandListener implements Listener {

    private final AbilityManager manager;
    private final Map<UUID, Long> lastOffhandPress = new HashMap<>();
    private static final long DOUBLE_TAP_THRESHOLD = 300; // ms (~6 ticks)

    public AbilityOffhandListener(AbilityManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onOffhandPress(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Returning here also skips recording the press time, so presses made in fabric mode never
        // count toward a later double tap.
        if (manager.isFabricMode(player)) {
            return; // allow offhand swap while in fabric mode
        }

        long now = System.currentTimeMillis();
        UUID uuid = player.getUniqueId();

        // Compared with the last recorded press: presses at 0 ms and 250 ms make a double tap,
        // while 0 ms and 400 ms do not.
        boolean doubleTap =
                lastOffhandPress.containsKey(uuid) &&
                        now - lastOffhandPress.get(uuid) <= DOUBLE_TAP_THRESHOLD;

        // The time is updated on every press, so in a quick triple tap the third press also counts
        // as a double tap against the second.
        lastOffhandPress.put(uuid, now);

        int ability;
        Card selectedCard;

        if (doubleTap) {
            // Double tap => secondary card
            ability = player.isSneaking() ? 2 : 1;
            selectedCard = manager.getSecondaryCard(player);
        } else {
            // Single tap => primary card
            ability = player.isSneaking() ? 2 : 1;
            selectedCard = manager.getPrimaryCard(player);
        }

        if (selectedCard == null) return;

        // While the ability is on cooldown the event is left alone, so the normal hand swap goes
        // ahead. useAbility checks the cooldown again before running anything.
        if (manager.onCooldown(player, selectedCard.getName(), ability)) return;

        // Only cancel the swap when actually using an ability.
        event.setCancelled(true);

        manager.useAbility(player, selectedCard, ability);
    }
}
