/*
 * Checks the rules the cards rely on: converting configured cooldowns into ticks, saving equipped
 * cards and card ownership so that a fresh storage object reads them back, and deciding which
 * entities an ability may target. The storage tests write through one instance, then build a new
 * one over the same plugin, so each later assertion reads what was persisted.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.moh.cards.storage.CardOwnershipStorage;
import me.moh.cards.storage.PlayerCardStorage;
import me.moh.cards.util.CooldownConfigUtil;
import me.moh.cards.util.TargetingUtil;

class RulesTest extends ServerTest {

    @Test
    void cooldownRoundsUpToWholeSecondsAtLeastOne() {
        // The default is in ticks and rounded up to whole seconds. 30 ticks are 1.5 s, rounded to
        // 2 s = 40 ticks. 0 is raised to the one-second minimum of 20, and 60 ticks are already 3
        // s.
        assertEquals(40, CooldownConfigUtil.getCooldownTicks(plugin, "Nope", "cd", 30));
        assertEquals(20, CooldownConfigUtil.getCooldownTicks(plugin, "Nope", "cd", 0));
        assertEquals(60, CooldownConfigUtil.getCooldownTicks(plugin, "Nope", "cd", 60));
        // A configured value is in seconds and replaces the default. 0 and -5 fall to the 20-tick
        // minimum, and 7 seconds give 7 * 20 = 140 ticks.
        plugin.getConfig().set("cards.Nope.cd", 0);
        assertEquals(20, CooldownConfigUtil.getCooldownTicks(plugin, "Nope", "cd", 300));
        plugin.getConfig().set("cards.Nope.cd", -5);
        assertEquals(20, CooldownConfigUtil.getCooldownTicks(plugin, "Nope", "cd", 300));
        plugin.getConfig().set("cards.Nope.cd", 7);
        assertEquals(140, CooldownConfigUtil.getCooldownTicks(plugin, "Nope", "cd", 300));
    }

    @Test
    void playerCardsSurviveReload() {
        UUID a = UUID.randomUUID();
        PlayerCardStorage s = plugin.getStorage();
        s.setPrimaryCard(a, "Zeus");
        s.setPrimaryCardId(a, "z1");
        s.setSecondaryCard(a, "Hades");
        s.setSecondaryCardId(a, "h1");
        // A new storage object reads what the first one saved.
        PlayerCardStorage r = new PlayerCardStorage(plugin);
        assertEquals("Zeus", r.getPrimaryCard(a));
        assertEquals("z1", r.getPrimaryCardId(a));
        assertEquals("Hades", r.getSecondaryCard(a));
        assertEquals("h1", r.getSecondaryCardId(a));
        // removePrimaryCard drops both the primary name and its id, while removeSecondaryCardId
        // drops only the id and keeps the name Hades.
        r.removePrimaryCard(a);
        r.removeSecondaryCardId(a);
        r = new PlayerCardStorage(plugin);
        assertNull(r.getPrimaryCard(a));
        assertNull(r.getPrimaryCardId(a));
        assertEquals("Hades", r.getSecondaryCard(a));
        assertNull(r.getSecondaryCardId(a));
    }

    @Test
    void ownershipSurvivesReload() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        CardOwnershipStorage s = plugin.getOwnershipStorage();
        s.registerCardItem("c1", "Zeus");
        s.registerCardItem("c2", "Hades");
        s.registerCardItem("c3", "Zeus");
        s.setCardOwner("c1", a, "Steve");
        s.setCardOwner("c2", a, "Steve");
        s.setCardOwner("c3", b, "Bob");
        // Clearing c3's owner keeps its registration, so its card name survives while its owner
        // reads null.
        s.clearCardOwner("c3");
        CardOwnershipStorage r = new CardOwnershipStorage(plugin);
        assertEquals("Hades", r.getCardNameById("c2"));
        assertEquals(a, r.getCardOwner("c1"));
        assertEquals("Steve", r.getCardOwnerName("c1"));
        assertNull(r.getCardOwner("c3"));
        assertEquals("Zeus", r.getCardNameById("c3"));
        // Name lookup ignores case, and an unknown name gives null.
        assertEquals(a, r.findPlayerUuidByName("sTEVE"));
        assertNull(r.findPlayerUuidByName("Nobody"));
        // a owns c1 then c2, and the card-name filter matches 'zeus' ignoring case. b owns nothing
        // once c3's owner is cleared.
        assertEquals(List.of("c1", "c2"), r.getCardIdsOwnedBy(a));
        assertEquals(List.of("c1"), r.getCardIdsOwnedBy(a, "zeus"));
        assertTrue(r.getCardIdsOwnedBy(b).isEmpty());
        // removeCardItem reports whether the id was registered, and the removal of c1 persists
        // into the next instance.
        assertTrue(r.removeCardItem("c1"));
        assertFalse(r.removeCardItem("c9"));
        r = new CardOwnershipStorage(plugin);
        assertNull(r.getCardNameById("c1"));
        assertNull(r.getCardOwner("c1"));
        assertEquals(List.of("c2"), r.getCardIdsOwnedBy(a));
    }

    @Test
    void validTargets() {
        run("join alex", "join bob", "join carl");
        Player alex = server.getPlayerExact("alex");
        Player bob = server.getPlayerExact("bob");
        Player carl = server.getPlayerExact("carl");
        var m = plugin.getAbilityManager();
        // Trust runs one way: alex trusts bob, not the reverse.
        m.trustPlayer(alex, bob);
        LivingEntity zombie = server.spawn("zombie", "z", 0, 64, 0);
        LivingEntity dead = server.spawn("zombie", "d", 0, 64, 0);
        dead.setHealth(0);
        Entity item = alex.getWorld().dropItem(alex.getLocation(), new ItemStack(Material.STONE));
        // The refused targets are the user itself, a zombie at zero health, a non-living item and
        // a trusted player. Passing no ability manager skips the trust check.
        assertFalse(TargetingUtil.isValidTarget(alex, alex, m));
        assertFalse(TargetingUtil.isValidTarget(alex, dead, m));
        assertFalse(TargetingUtil.isValidTarget(alex, item, m));
        assertFalse(TargetingUtil.isValidTarget(alex, bob, m));
        assertTrue(TargetingUtil.isValidTarget(alex, bob, null));
        // bob may still target alex, and untrusted carl and a living zombie are valid targets.
        assertTrue(TargetingUtil.isValidTarget(bob, alex, m));
        assertTrue(TargetingUtil.isValidTarget(alex, carl, m));
        assertTrue(TargetingUtil.isValidTarget(alex, zombie, m));
    }
}
