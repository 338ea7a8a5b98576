package me.moh.cards.ability;

/**
 * Handles /cuntrust followed by a player name: the same checks as /ctrust, then the trust is
 * removed.
 */
public class UntrustCommand extends TrustCommand {

    public UntrustCommand(AbilityManager manager) {
        super(manager, false);
    }
}
