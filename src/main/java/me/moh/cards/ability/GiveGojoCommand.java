/*
 * Binds the shared give-command body to the card name Gojo.
 */
package me.moh.cards.ability;

/**
 * Handles /givegojo.
 */
public class GiveGojoCommand extends GiveCardCommand {

    public GiveGojoCommand(AbilityManager manager) {
        super(manager, "Gojo");
    }
}
