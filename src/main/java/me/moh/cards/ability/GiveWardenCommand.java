/*
 * Binds the shared give-command body to the card name Warden.
 */
package me.moh.cards.ability;

/**
 * Handles /givewarden.
 */
public class GiveWardenCommand extends GiveCardCommand {

    public GiveWardenCommand(AbilityManager manager) {
        super(manager, "Warden");
    }
}
