/*
 * Covers the plugin's event handling: using a card item to equip it, rejoin and restart, hits and
 * arrows with Zeus, Gojo and Ares, dropping equipped cards on death, and who becomes owner when a
 * card is picked up. Tests script players and then read back health, potion effects, inventory
 * slots and the stored card data.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.moh.cards.util.CardItemUtil;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ListenersTest extends ServerTest {

    CardItemUtil util() {
        return plugin.getAbilityManager().getCardItemUtil();
    }

    Player player(String name) {
        return server.getPlayerExact(name);
    }

    @Test
    void useEquipsTwoCardsThatComeBackAfterARestart() throws Exception {
        run("join alex", "op alex", "alex /givezeus", "alex /givehades", "alex /givewither");
        // The item ids are read before use, since equipping takes the items out of the inventory.
        String zeus = util().getCardId(player("alex").getInventory().getItem(0));
        String hades = util().getCardId(player("alex").getInventory().getItem(1));
        // The first use fills primary and the second fills secondary. A third card is refused
        // while two are equipped.
        assertEquals("[alex] Equipped primary card: Zeus\n[alex] Equipped secondary card: Hades\n"
                        + "[alex] You already have two cards equipped! Use /withdraw to remove them.\n",
                run("alex use", "alex hold 1", "alex use", "alex hold 2", "alex use"));
        // The equipped Hades item is gone from slot 1, while the refused Wither stays in slot 2.
        assertNull(player("alex").getInventory().getItem(1));
        assertEquals("Wither", util().getCardFromItem(player("alex").getInventory().getItem(2)).getName());
        // Both equipped cards are saved by name and id in playercards.yml.
        String yml = Files.readString(new File(folder, "plugins/Cards/playercards.yml").toPath());
        assertTrue(yml.contains("name: Zeus\n      id: " + zeus) && yml.contains("name: Hades\n      id: " + hades));

        // After the restart, alex's Zeus still answers ability 1 and Hades's fire resistance is
        // back, so the equipped cards and their passive effects are read back from disk.
        restart();
        run("join alex");
        assertEquals("[alex] Your next hit will call down divine lightning.\n", run("alex /ability 1"));
        assertNotNull(player("alex").getPotionEffect(PotionEffectType.FIRE_RESISTANCE));
    }

    @Test
    void joinEndsClientMode() {
        // Client mode is switched on, then alex quits and rejoins. The swap key firing the Wither
        // skull again shows that joining switched it off.
        run("join alex", "op alex", "alex /givewither", "alex use", "alex /cardsclient", "quit alex", "join alex");
        assertEquals("[alex] Wither Skull launched.\n", run("alex swap"));
    }

    @Test
    void hitsRunTheCardsAndGojoStopsArrows() {
        run("join alex", "op alex", "join bob", "op bob", "alex /givezeus", "alex use", "bob /givegojo", "bob use",
                "alex /ability 1", "alex hit bob");
        assertEquals(14, player("bob").getHealth());
        assertEquals(2, player("alex").getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        run("alex hit bob");
        assertEquals(13, player("bob").getHealth());
        // bob carries Gojo, so alex's arrow does no damage and his health stays at 13.
        run("alex shoot bob");
        assertEquals(13, player("bob").getHealth());
    }

    @Test
    void gojoShieldsTheVictimOfEveryFifthHit() {
        run("join alex", "op alex", "alex /givegojo", "alex use");
        LivingEntity zed = server.spawn("zombie", "zed", 0, 64, 2);
        // After five hits and one tick, the zombie's no-damage time is still above half its
        // maximum, the shield given on the fifth hit.
        run("alex hit zed", "alex hit zed", "alex hit zed", "alex hit zed", "alex hit zed");
        server.tick(1);
        assertTrue(zed.getNoDamageTicks() > zed.getMaximumNoDamageTicks() / 2);
    }

    @Test
    void aresAddsABonusUntilASwingMisses() {
        run("join alex", "op alex", "join bob", "alex /giveares", "alex use", "alex hit bob");
        // The first hit deals 1.1 (20 to 18.9). After a missed swing, the next hit deals only 1.0
        // (18.9 to 17.9), so the extra 0.1 ends with the miss. The small delta absorbs
        // floating-point error.
        assertEquals(18.9, player("bob").getHealth(), 1e-9);
        server.tick(1);
        run("alex swing", "alex hit bob");
        assertEquals(17.9, player("bob").getHealth(), 1e-9);
    }

    @Test
    void deathDropsTheEquippedCardsWithTheirStoredIds() {
        run("join alex", "op alex", "alex /givezeus", "alex /givehades", "alex use", "alex hold 1", "alex use");
        var storage = plugin.getStorage();
        var id = player("alex").getUniqueId();
        // Primary id first, then secondary, and the dropped items must carry these ids in that
        // order.
        List<String> ids = List.of(storage.getPrimaryCardId(id), storage.getSecondaryCardId(id));
        run("alex die");
        assertEquals(ids, server.items().stream().map(i -> util().getCardId(i.getItemStack())).toList());
        // Death clears the equipped cards from both the ability manager and the storage.
        assertNull(plugin.getAbilityManager().getPrimaryCard(player("alex")));
        assertNull(storage.getSecondaryCard(id));
    }

    @Test
    void pickupMakesOwnerUnlessAdminGiven() {
        // Zeus comes from /card give and is registered for ownership, while Hades comes from the
        // admin shortcut.
        run("join alex", "op alex", "join bob", "/card give alex Zeus", "alex /givehades");
        var owners = plugin.getOwnershipStorage();
        String zeus = util().getCardId(player("alex").getInventory().getItem(0));
        String hades = util().getCardId(player("alex").getInventory().getItem(1));
        // alex drops the card in slot 0, then the one in slot 1, and bob picks up each.
        run("alex drop", "bob pickup", "alex hold 1", "alex drop", "bob pickup");
        assertEquals(player("bob").getUniqueId(), owners.getCardOwner(zeus));
        assertEquals("bob", owners.getCardOwnerName(zeus));
        // The admin-given Hades gets no owner and no registered name at all.
        assertNull(owners.getCardOwner(hades));
        assertNull(owners.getCardNameById(hades));
        // alex still resolves by name after Zeus's ownership has passed to bob.
        assertEquals(player("alex").getUniqueId(), owners.findPlayerUuidByName("alex"));
    }
}
