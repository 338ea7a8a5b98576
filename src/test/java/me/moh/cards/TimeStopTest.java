/*
 * Runs a time stop through console lines and checks that bob stays frozen while carl, who used the
 * Chronos card first, and alex, who started the stop, move freely. Hits and the shot taken during
 * the stop land only when it ends, and afterwards bob moves and takes hits at once again.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TimeStopTest extends ServerTest {

    @Test
    void frozenPlayersStayAndDamageLandsOnResume() {
        run("join alex", "op alex", "join bob", "join carl", "op carl", "bob tp 0 64 3", "carl tp 1 64 3",
                "carl /givechronos", "carl use", "alex /givetime", "alex use");
        LivingEntity zed = server.spawn("zombie", "zed", 0, 64, 4);
        LivingEntity still = server.spawn("zombie", "still", 1, 64, 4);
        // Its AI is off before the stop, so the end of the test can check that resuming leaves it
        // off while zed gets its AI back.
        still.setAI(false);
        Player bob = server.getPlayerExact("bob");
        String out = run("alex /ability 2", "bob tp 0 64 9", "carl tp 1 64 9", "alex tp 0 64 1",
                "alex hit bob", "alex hit bob", "alex hit zed", "alex shoot zed");
        assertTrue(out.contains("bob is at 0.00 64.00 3.00"), out);
        assertTrue(out.contains("carl is at 1.00 64.00 9.00"), out);
        assertTrue(out.contains("alex is at 0.00 64.00 1.00"), out);
        assertTrue(server.getPlayerExact("carl").hasAI());
        // After 79 ticks no damage has landed; the next tick releases all of it at once: bob drops
        // from 20 to 18 and zed from 20 to 13.
        server.tick(79);
        assertEquals(20, bob.getHealth());
        assertEquals(20, zed.getHealth());
        server.tick(1);
        assertEquals(18, bob.getHealth());
        assertEquals(13, zed.getHealth());
        assertTrue(zed.hasAI() && !still.hasAI());
        assertTrue(run("bob tp 0 64 9", "alex hit bob").contains("bob is at 0.00 64.00 9.00"));
        assertEquals(17, bob.getHealth());
    }
}
