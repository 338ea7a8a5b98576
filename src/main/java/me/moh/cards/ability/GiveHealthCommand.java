/*
 * Binds the shared give-command body to the card name Health.
 */
package me.moh.cards.ability;

/**
 * Handles /givehealth.
 */
public class GiveHealthCommand extends GiveCardCommand {

    public GiveHealthCommand(AbilityManager manager) {
        super(manager, "Health");
    }
}
