/*
 * Binds the shared give-command body to the card name Gravity.
 */
package me.moh.cards.ability;

/**
 * Handles /givegravity.
 */
public class GiveGravityCommand extends GiveCardCommand {

    public GiveGravityCommand(AbilityManager manager) {
        super(manager, "Gravity");
    }
}
