/*
 * Exercises the player-facing commands: the per-card /give shortcuts, /giveallrandom, /withdraw,
 * the /cards listing, trust and untrust, and the client-mode toggle. Each test scripts operators
 * and plain players, then checks the reply text, what lies in inventory slots and the equipped
 * cards the plugin stores.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import me.moh.cards.util.CardItemUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    /**
     * Shortcut to the helper that reads a card's name, id and admin-given mark from an item stack.
     */
    CardItemUtil util() {
        return plugin.getAbilityManager().getCardItemUtil();
    }

    @Test
    void giveCommandsHandOpsTheirAdminCard() {
        String[] cards = {"Zeus", "Wither", "Hades", "Poseidon", "Hermes", "Ares", "Health", "Warden",
                "Gravity", "Chronos", "Time", "Gojo", "Glitch", "Haste"};
        run("join alex", "op alex", "join bob");
        Player alex = server.getPlayerExact("alex");
        // Each lowercase /give<name> fills the next empty slot, so card i lands in slot i, and
        // every one carries the admin-given mark.
        for (int i = 0; i < cards.length; i++) {
            run("alex /give" + cards[i].toLowerCase());
            ItemStack item = alex.getInventory().getItem(i);
            assertEquals(cards[i], util().getCardFromItem(item).getName());
            assertTrue(util().isAdminGiven(item), cards[i]);
        }
        // bob is not an operator, so the command is denied and his first slot stays empty.
        assertTrue(run("bob /givezeus").startsWith("[bob] I'm sorry, but you do not have permission"));
        assertNull(server.getPlayerExact("bob").getInventory().getItem(0));
    }

    @Test
    void giveAllRandomGivesEveryOnePlayerACard() {
        run("join alex", "op alex", "join bob");
        // Both online players, alex and bob, get one card each, in their first slot.
        assertTrue(run("alex /giveallrandom").contains("[alex] Gave a random card to 2 player(s)."));
        for (String name : new String[]{"alex", "bob"}) {
            assertNotNull(util().getCardFromItem(server.getPlayerExact(name).getInventory().getItem(0)), name);
        }
    }

    @Test
    void withdrawGivesBackBothCardsWithTheirStoredIds() {
        // Zeus is equipped as primary from slot 0, then slot 1 is selected so that Hades is
        // equipped as secondary.
        run("join alex", "op alex", "alex /givezeus", "alex /givehades", "alex use", "alex hold 1", "alex use");
        Player alex = server.getPlayerExact("alex");
        UUID id = alex.getUniqueId();
        // The ids are read before withdrawing, because withdrawing clears them from storage.
        String primary = plugin.getStorage().getPrimaryCardId(id);
        String secondary = plugin.getStorage().getSecondaryCardId(id);
        run("alex /withdraw");
        // The withdrawn cards return in slots 0 and 1 with the same ids, so each item keeps its
        // identity through equip and withdraw.
        ItemStack zeus = alex.getInventory().getItem(0);
        ItemStack hades = alex.getInventory().getItem(1);
        assertEquals("Zeus", util().getCardFromItem(zeus).getName());
        assertEquals(primary, util().getCardId(zeus));
        assertEquals("Hades", util().getCardFromItem(hades).getName());
        assertEquals(secondary, util().getCardId(hades));
        assertNull(plugin.getStorage().getPrimaryCard(id));
        assertTrue(run("alex /cards").endsWith("[alex] Primary: none\n[alex] Secondary: none\n"));
        // With nothing equipped, a second withdraw only replies.
        assertEquals("[alex] You don't have a card equipped!\n", run("alex /withdraw"));
    }

    @Test
    void cardsListsCraftsLeftAndTheEquippedCards() {
        // Wither comes from the admin shortcut and is equipped, while Zeus comes from /card give
        // run on the console.
        run("join alex", "op alex", "alex /givewither", "alex use", "/card give alex Zeus");
        String out = run("alex /cards");
        assertTrue(out.startsWith("[alex] Cards:\n"));
        // Only /card give counts against the limit: Zeus shows 0 crafts left, while the
        // admin-given and equipped Wither still shows 1.
        assertTrue(out.contains("[alex] Zeus - 0 crafts left\n"));
        assertTrue(out.contains("[alex] Wither - 1 crafts left\n"));
        assertTrue(out.endsWith("[alex] Primary: Wither\n[alex] Secondary: none\n"));
        // On the console the list has 15 lines, the header plus one for each of the 14 cards, and
        // no equipped-card lines.
        out = run("/cards");
        assertEquals(15, out.lines().count());
        assertFalse(out.contains("Primary"));
    }

    @Test
    void trustSparesTheTrustedFromAbilities() {
        run("join alex", "op alex", "join bob", "alex /givewither", "alex use", "bob tp 0 64 3");
        Player bob = server.getPlayerExact("bob");
        // Trusting bob before the aura leaves his health at the full 20.
        assertEquals("[alex] You now trust bob\n[alex] Wither Aura released.\n",
                run("alex /ctrust bob", "alex /ability 2"));
        assertEquals(20, bob.getHealth());
        run("alex /cuntrust bob");
        // 400 ticks are 20 seconds, which waits out the 20-second secondary cooldown. Untrusted
        // bob then loses 5 health to the aura.
        server.tick(400);
        run("alex /ability 2");
        assertEquals(15, bob.getHealth());
    }

    @Test
    void trustCommandsRefuseBadTargets() {
        run("join alex");
        // Each bad target is refused with its own message: an unknown name in either command, the
        // sender themselves in either command, a missing argument (which prints the usage line),
        // and a console sender.
        assertEquals("[alex] Player not found.\n[alex] Player not found.\n[alex] You cannot trust yourself.\n"
                        + "[alex] You cannot untrust yourself.\n[alex] Use /ctrust <player>\n"
                        + "[console] Only players can use this command!\n",
                run("alex /ctrust carl", "alex /cuntrust carl", "alex /ctrust alex", "alex /cuntrust alex",
                        "alex /ctrust", "/ctrust alex"));
    }

    @Test
    void clientModeTogglesWhatTheSwapKeyDoes() {
        run("join alex", "op alex", "alex /givewither", "alex use");
        // With client mode on, the swap key only swaps hands. Once it is off, the same key fires
        // the primary ability, here the Wither skull.
        assertTrue(run("alex /cardsclient").startsWith("[alex] Client mode on"));
        assertEquals("[console] alex swapped the items in their hands\n", run("alex swap"));
        assertTrue(run("alex /cardsclient").startsWith("[alex] Client mode off"));
        assertEquals("[alex] Wither Skull launched.\n", run("alex swap"));
    }
}
