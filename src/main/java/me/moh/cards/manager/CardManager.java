/*
 * Keeps at most one equipped card per player in memory, keyed by the player's UUID. Equipping is
 * refused while an entry exists, and withdrawing clears the entry and undoes the card's passive.
 */
package me.moh.cards.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.moh.cards.card.Card;
import me.moh.cards.card.impl.WitherCard;

import org.bukkit.entity.Player;

public class CardManager {

    /**
     * An entry's presence is what both hasCard and equipCard's guard test.
     */
    private final Map<UUID, Card> equippedCards = new HashMap<>();

    public boolean hasCard(Player player) {
        return equippedCards.containsKey(player.getUniqueId());
    }

    public Card getEquippedCard(Player player) {
        // Returns null when the player has no card equipped.
        return equippedCards.get(player.getUniqueId());
    }

    public void equipCard(Player player, Card card) {
        UUID uuid = player.getUniqueId();

        // A second equip is rejected and the existing card is kept.
        if (equippedCards.containsKey(uuid)) {
            player.sendMessage("§cYou already have a card equipped! Use /withdraw to remove it.");
            return;
        }

        equippedCards.put(uuid, card);

        // Only the Wither card applies its passive on equip
        if (card instanceof WitherCard wither) {
            wither.applyPassive(player);
        }

        player.sendMessage("§aYou equipped the card: " + card.getName());
    }

    public void withdrawCard(Player player) {
        UUID uuid = player.getUniqueId();
        // remove returns the removed card or null, so this one call both checks for and clears the
        // entry.
        Card card = equippedCards.remove(uuid);

        if (card != null) {
            // Called for every card type, though only a WitherCard had its passive applied on
            // equip.
            card.removePassive(player);
            player.sendMessage("§eYou unequipped your card: " + card.getName());
        } else {
            player.sendMessage("§cYou don't have a card equipped!");
        }
    }
}
