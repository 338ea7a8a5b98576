/*
 * Binds the shared give-command body to the card name Poseidon.
 */
package me.moh.cards.ability;

/**
 * Handles /giveposeidon.
 */
public class GivePoseidonCommand extends GiveCardCommand {

    public GivePoseidonCommand(AbilityManager manager) {
        super(manager, "Poseidon");
    }
}
