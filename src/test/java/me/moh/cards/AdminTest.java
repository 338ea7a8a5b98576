/*
 * Drives the admin side of the card plugin through scripted players: the /card give, revoke and
 * reset subcommands and the craft limit they share, overflow into the world, refusals, tab
 * completion, a live config reload and the read-only recipe browser. Every test extends
 * ServerTest, whose run takes console or player script lines and returns the output they produce.
 * The assertions compare that output exactly or by fragment.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AdminTest extends ServerTest {

    @Test
    void cardGiveCountsAgainstTheLimitUntilRevokedOrReset() {
        // alex is made an operator so the /card subcommands are allowed, while bob stays a plain
        // player and only receives.
        run("join alex", "op alex", "join bob");
        assertEquals("[alex] Gave the Hades card to bob\n", run("alex /card give bob Hades"));
        Player bob = server.getPlayerExact("bob");
        var util = plugin.getAbilityManager().getCardItemUtil();
        // The given item sits in bob's first slot and reads back as Hades, and the give also
        // records bob as owner of that item's id in the ownership storage.
        assertEquals("Hades", util.getCardFromItem(bob.getInventory().getItem(0)).getName());
        assertEquals(bob.getUniqueId(),
                plugin.getOwnershipStorage().getCardOwner(util.getCardId(bob.getInventory().getItem(0))));
        // After this single give Hades shows 0 crafts left, so one give used its whole allowance.
        assertTrue(run("alex /cards").contains("[alex] Hades - 0 crafts left\n"));
        // The second give is refused at the limit, with the lowercase name still resolving to
        // Hades. Revoke then counts one craft back, so the give after it succeeds.
        assertEquals("[alex] The Hades card has reached its craft limit on this server!\n"
                        + "[alex] One craft of Hades was counted back.\n[alex] Gave the Hades card to bob\n",
                run("alex /card give bob hades", "alex /card revoke Hades", "alex /card give bob Hades"));
        // Reset clears the count of every card: Zeus, just given once, can be given again, and so
        // can Hades, whose count was used up above.
        assertEquals("[alex] Gave the Zeus card to bob\n[alex] All card craft counts have been reset.\n"
                        + "[alex] Gave the Zeus card to bob\n[alex] Gave the Hades card to bob\n",
                run("alex /card give bob Zeus", "alex /card reset", "alex /card give bob Zeus",
                        "alex /card give bob Hades"));
    }

    @Test
    void cardGiveDropsWhatAFullInventoryCannotHold() {
        // 36 stacks of 64 dirt (2304 in total) fill all 36 main inventory slots, so the card has
        // nowhere to go.
        run("join alex", "op alex", "join bob", "bob give dirt 2304");
        String out = run("alex /card give bob Zeus", "items");
        // The card is not lost but dropped as an item entity at bob's position, 0 64 0.
        assertTrue(out.contains("cards:card_name=Zeus} at 0.00 64.00 0.00\n"), out);
    }

    @Test
    void cardRefusesWhatItCannotDo() {
        run("join alex", "op alex", "join bob");
        // The refusals come in this order: an offline receiver, an unknown card for give and for
        // revoke, revoking a card that has no crafts, and a give without a card name, which prints
        // the usage line.
        assertEquals("[alex] Player carl is not online!\n[alex] Card does not exist!\n[alex] Card does not exist!\n"
                        + "[alex] No Zeus card has been crafted.\n"
                        + "[alex] Use /card <give <player> <card>|revoke <card>|reset>\n",
                run("alex /card give carl Zeus", "alex /card give bob Thor", "alex /card revoke Thor",
                        "alex /card revoke Zeus", "alex /card give bob"));
        // bob is not an operator, so even the argument-free reset is denied.
        assertTrue(run("bob /card reset").startsWith("[bob] I'm sorry, but you do not have permission"));
    }

    @Test
    void tabCompletesSubcommandsPlayersAndCards() {
        run("join alex", "op alex", "join bob");
        // Subcommands come in a fixed order. Player names are offered for give and matched
        // ignoring case, so 'B' finds bob.
        assertEquals(List.of("give", "revoke", "reset"), server.tab("alex", "/card "));
        assertEquals(List.of("alex", "bob"), server.tab("alex", "/card give "));
        assertEquals(List.of("bob"), server.tab("alex", "/card give B"));
        // Card names match by prefix ignoring case, so 'h' offers the four cards starting with H.
        // The set comparison leaves their order free, and reset takes no argument, so nothing is
        // offered after it.
        assertEquals(Set.of("Health", "Haste", "Hermes", "Hades"), Set.copyOf(server.tab("alex", "/card give bob h")));
        assertEquals(List.of("Zeus"), server.tab("alex", "/card revoke z"));
        assertEquals(List.of(), server.tab("alex", "/card reset "));
    }

    @Test
    void reloadAppliesAnEditedConfig() throws Exception {
        // alex equips Wither as primary, places a table and carries the ingredients for the grid
        // crafted below, so that the craft can show whether the recipe is still active.
        run("join alex", "op alex", "alex /givewither", "alex use", "place CRAFTING_TABLE 2 64 0",
                "alex give LIGHTNING_ROD 4", "alex give GOLD_BLOCK 2", "alex give COPPER_BLOCK 2", "alex give NETHER_STAR");
        Path config = new File(folder, "plugins/Cards/config.yml").toPath();
        // replaceFirst edits only the first occurrence of each setting. The test expects the first
        // enabled flag to switch off the recipe checked below, and the secondary cooldown to drop
        // from 20 seconds to 2.
        Files.writeString(config, Files.readString(config)
                .replaceFirst("enabled: true", "enabled: false")
                .replaceFirst("secondary-cooldown-seconds: 20", "secondary-cooldown-seconds: 2"));
        // The edited file only takes effect after /cardsreload, which confirms on the console.
        assertEquals("[console] Cards config reloaded.\n", run("/cardsreload"));
        assertTrue(run("alex craft 2 64 0 LIGHTNING_ROD GOLD_BLOCK LIGHTNING_ROD COPPER_BLOCK NETHER_STAR "
                + "COPPER_BLOCK LIGHTNING_ROD GOLD_BLOCK LIGHTNING_ROD").contains("No recipe matches that grid"));
        // The first ability 2 starts the cooldown. 40 ticks at 20 per second are exactly the 2
        // seconds now configured, so the second use succeeds where the old 20 seconds would still
        // block it.
        run("alex /ability 2");
        server.tick(40);
        assertTrue(run("alex /ability 2").endsWith("[alex] Wither Aura released.\n"));
        // The disabled card also disappears from the recipe browser.
        assertFalse(run("alex /cardrecipes").contains("'Zeus Card'"));
    }

    @Test
    void recipeBrowserShowsACardsGridAndGivesNothing() {
        run("join alex");
        String out = run("alex /cardrecipes");
        assertTrue(out.startsWith("[alex] opened Card Recipes\n"));
        assertEquals(15, out.lines().count());
        Player alex = server.getPlayerExact("alex");
        var util = plugin.getAbilityManager().getCardItemUtil();
        // Slot 3 of the browser holds a card item, and its name decides which configured recipe
        // the view is compared with.
        String card = util.getCardFromItem(alex.getOpenInventory().getTopInventory().getItem(3)).getName();
        // The click is cancelled, so nothing leaves the menu. The recipe view opens only on the
        // next tick, hence tick(1) before reading it.
        assertEquals("[console] The click was cancelled\n", run("alex click 3"));
        server.tick(1);
        // The nine entries fill the first three columns, three per row: entry i goes to slot (i /
        // 3) * 9 + i % 3. So entry 4 lands in slot 10, entry 5 in slot 11 and entry 8 in slot 20.
        List<String> recipe = plugin.getConfig().getStringList("cards." + card + ".recipe");
        out = run();
        assertTrue(out.startsWith("[alex] opened " + card + " Recipe\n[alex]   0: " + recipe.get(0) + " x1\n"));
        assertTrue(out.contains("[alex]   10: " + recipe.get(4) + " x1\n[alex]   11: " + recipe.get(5) + " x1\n"));
        assertTrue(out.contains("[alex]   20: " + recipe.get(8) + " x1\n"));
        // Slot 15 shows the result as a clay ball named after the card.
        assertTrue(out.contains("[alex]   15: CLAY_BALL x1 '" + card + " Card'"));
        // Clicking the result is cancelled too, and the cursor stays empty, so browsing never
        // hands out a card.
        assertEquals("[console] The click was cancelled\n", run("alex click 15"));
        assertTrue(alex.getItemOnCursor().getType().isAir());
    }
}
