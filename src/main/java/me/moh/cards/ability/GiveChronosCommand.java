/*
 * Binds the shared give-command body to the card name Chronos.
 */
package me.moh.cards.ability;

/**
 * Handles /givechronos.
 */
public class GiveChronosCommand extends GiveCardCommand {

    public GiveChronosCommand(AbilityManager manager) {
        super(manager, "Chronos");
    }
}
