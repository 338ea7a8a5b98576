/*
 * Binds the shared give-command body to the card name Zeus.
 */
package me.moh.cards.ability;

/**
 * Handles /givezeus.
 */
public class GiveZeusCommand extends GiveCardCommand {

    public GiveZeusCommand(AbilityManager manager) {
        super(manager, "Zeus");
    }
}
