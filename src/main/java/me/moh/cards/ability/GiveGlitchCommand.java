/*
 * Binds the shared give-command body to the card name Glitch.
 */
package me.moh.cards.ability;

/**
 * Handles /giveglitch.
 */
public class GiveGlitchCommand extends GiveCardCommand {

    public GiveGlitchCommand(AbilityManager manager) {
        super(manager, "Glitch");
    }
}
