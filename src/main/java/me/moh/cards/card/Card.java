/*
 * Defines what every card supplies: a name, two abilities run for a player along with their
 * cooldown values, and passive and on-hit hooks that do nothing unless overridden.
 */
package me.moh.cards.card;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface Card {
    String getName();

    void abilityOne(Player player);

    void abilityTwo(Player player);

    int abilityOneCooldown();

    int abilityTwoCooldown();

    default void applyPassive(Player player) {
    }

    default void removePassive(Player player) {
    }

    default void onHit(Player attacker, Entity victim) {
    }
}
