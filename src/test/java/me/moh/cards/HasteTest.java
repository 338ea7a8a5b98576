/*
 * Tests the Haste card. Ability 1 raises the held tool's enchantments, and the tool must fall back
 * to its own levels whenever it leaves the main hand. Ability 2 lets blocks break instantly for
 * five seconds.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HasteTest extends ServerTest {

    /**
     * Inventory line of the boosted pickaxe. PLAIN is the same pickaxe with only its own
     * efficiency 3.
     */
    static final String BOOSTED = "0: DIAMOND_PICKAXE x1 efficiency 10 fortune 5 unbreaking 10 {";
    static final String PLAIN = "0: DIAMOND_PICKAXE x1 efficiency 3\n";

    void equipWithPickaxe() {
        run("join alex", "op alex", "alex /givehaste", "alex use", "alex give diamond_pickaxe",
                "alex enchant efficiency 3");
    }

    @Test
    void boostComesOffWhenToolLeavesMainHand() {
        equipWithPickaxe();
        // Each pair takes the pickaxe out of the main hand and brings it back: switching slots,
        // dropping and picking up, swapping hands twice, and rejoining.
        String[][] leaves = {{"alex hold 1", "alex hold 0"}, {"alex drop", "alex pickup"},
                {"alex swap", "alex swap"}, {"quit alex", "join alex"}};
        for (String[] leave : leaves) {
            // One second passes between rounds so that the next /ability 1 can run.
            server.tick(20);
            assertTrue(run("alex /ability 1", "alex inv").contains(BOOSTED), leave[0]);
            String out = run(leave[0], leave[1], "alex inv");
            assertTrue(out.contains(PLAIN), leave[0] + "\n" + out);
        }
    }

    @Test
    void boostingANewToolTwiceKeepsItsOriginalLevelsAndNeedsATool() {
        run("join alex", "op alex", "alex /givehaste", "alex use", "alex give diamond_pickaxe");
        assertTrue(run("alex /ability 1", "alex inv").contains(BOOSTED));
        server.tick(20);
        run("alex /ability 1");
        // Boosted a second time, the pickaxe still returns to no enchantments, the levels it had
        // before the first boost.
        assertTrue(run("alex hold 1", "alex inv").contains("0: DIAMOND_PICKAXE x1\n"));
        server.tick(20);
        // Slot 1 is empty, so the boost is refused for lack of a tool.
        assertTrue(run("alex /ability 1").contains("You must be holding a tool."));
    }

    @Test
    void abilityTwoInstabreaksForFiveSeconds() throws Exception {
        equipWithPickaxe();
        assertTrue(run("place stone 0 64 2", "alex break 0 64 2").contains("broke STONE\n"));
        String out = run("alex /ability 2", "place stone 0 64 2", "alex break 0 64 2");
        assertTrue(out.contains("broke STONE instantly"), out);
        // Waits 5.1 real seconds, just past the five-second instabreak window.
        Thread.sleep(5100);
        assertTrue(run("place stone 0 64 2", "alex break 0 64 2").contains("broke STONE\n"));
    }
}
