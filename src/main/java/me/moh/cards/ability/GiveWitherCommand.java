/*
 * Binds the shared give-command body to the card name Wither.
 */
package me.moh.cards.ability;

/**
 * Handles /givewither.
 */
public class GiveWitherCommand extends GiveCardCommand {

    public GiveWitherCommand(AbilityManager manager) {
        super(manager, "Wither");
    }
}
