/*
 * Drives the test server through scripted lines and compares the exact chat, console and
 * action-bar output. Abilities are used through /ability, through the swap-hands key and shown in
 * the HUD.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AbilityTest extends ServerTest {

    static final String TOOL = "[alex] You must be holding a tool.\n";
    static final String BOLT = "[alex] Your next hit will call down divine lightning.\n";
    static final String BREAK = "[alex] Instabreak active for 5 seconds.\n";

    // Haste primary, Zeus secondary
    void equip() {
        // The first use equips the card held in hand; hold 1 changes the held slot before the
        // second use.
        run("join alex", "op alex", "alex /givehaste", "alex /givezeus", "alex use", "alex hold 1", "alex use");
    }

    @Test
    void command() {
        run("join alex");
        assertEquals("[alex] Use /ability <1|2|3|4>\n[alex] Invalid ability.\n[alex] Invalid ability.\n"
                + "[alex] You do not have a card equipped for this ability!\n",
                run("alex /ability", "alex /ability x", "alex /ability 5", "alex /ability 1"));
        equip();
        // The second /ability 1 is already on cooldown although the first one printed only the
        // tool message, so the test expects the cooldown to start either way.
        assertEquals(TOOL + "[alex] Ability 1 is on cooldown!\n" + BREAK + BOLT + "[alex] Ability 3 is on cooldown!\n",
                run("alex /ability 1", "alex /ability 1", "alex /ability 2", "alex /ability 3", "alex /ability 3"));
        server.tick(20);
        // After 20 ticks, ability 1 answers with the tool message again, so its cooldown has run
        // out by then.
        assertTrue(run("alex /ability 1").endsWith(TOOL));
    }

    @Test
    void swapKey() throws Exception {
        run("join alex");
        assertEquals("[console] alex swapped the items in their hands\n", run("alex swap"));
        equip();
        Thread.sleep(310);
        assertEquals(TOOL + BOLT, run("alex swap", "alex swap"));
        Thread.sleep(310);
        // Sneaking while pressing swap brings the instabreak message instead of the tool or bolt
        // message.
        assertEquals("[console] alex is sneaking\n" + BREAK, run("alex sneak", "alex swap"));
        Thread.sleep(310);
        // on cooldown: no ability, the items change hands
        assertEquals("[console] alex swapped the items in their hands\n", run("alex swap"));
    }

    static String bar(String one, String zeus) {
        // The two arguments are spliced into an otherwise fixed expected line.
        return "[alex actionbar] \uE10E\uE530" + one + "\uE531\uE420\uE420\uE532\uE533\uE533"
                + "\uE101\uE530" + zeus + "\uE531\uE420\uE420\uE532\n";
    }

    @Test
    void hud() {
        equip();
        server.tick(1);
        String blank = "\uE420\uE420";
        assertTrue(run().endsWith(bar(blank, blank)));
        run("alex /ability 1", "alex /ability 3");
        server.tick(1);
        assertEquals(bar("\uE420\uE401", "\uE402\uE400"), run());
        server.tick(19);
        // After 19 more ticks the first argument is blank again, while the second still differs
        // from blank.
        assertEquals(bar(blank, "\uE401\uE409"), run());
    }
}
