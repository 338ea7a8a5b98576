/*
 * Binds the shared give-command body to the card name Hades.
 */
package me.moh.cards.ability;

/**
 * Handles /givehades.
 */
public class GiveHadesCommand extends GiveCardCommand {

    public GiveHadesCommand(AbilityManager manager) {
        super(manager, "Hades");
    }
}
