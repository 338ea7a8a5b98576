/*
 * Binds the shared give-command body to the card name Hermes.
 */
package me.moh.cards.ability;

/**
 * Handles /givehermes.
 */
public class GiveHermesCommand extends GiveCardCommand {

    public GiveHermesCommand(AbilityManager manager) {
        super(manager, "Hermes");
    }
}
