/*
 * Binds the shared give-command body to the card name Ares.
 */
package me.moh.cards.ability;

/**
 * Handles /giveares.
 */
public class GiveAresCommand extends GiveCardCommand {

    public GiveAresCommand(AbilityManager manager) {
        super(manager, "Ares");
    }
}
