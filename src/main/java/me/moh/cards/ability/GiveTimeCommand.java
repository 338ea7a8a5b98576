/*
 * Binds the shared give-command body to the card name Time.
 */
package me.moh.cards.ability;

/**
 * Handles /givetime.
 */
public class GiveTimeCommand extends GiveCardCommand {

    public GiveTimeCommand(AbilityManager manager) {
        super(manager, "Time");
    }
}
