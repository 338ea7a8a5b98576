/*
 * Binds the shared give-command body to the card name Haste.
 */
package me.moh.cards.ability;

/**
 * Handles /givehaste.
 */
public class GiveHasteCommand extends GiveCardCommand {

    public GiveHasteCommand(AbilityManager manager) {
        super(manager, "Haste");
    }
}
