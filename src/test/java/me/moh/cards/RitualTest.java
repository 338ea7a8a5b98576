/*
 * Tests the ritual that starts when a card grid is crafted on a crafting table. It covers the
 * announcements and timer, completion into a dropped card with a recorded owner, the checks that
 * refuse a start, cancelling when the table breaks, destroyed dropped cards giving a craft back,
 * and the limit and timing settings with their defaults and lower bounds. Each test starts with
 * operator alex beside a table at 5 64 5, holding ingredients for two grids.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import me.moh.cards.recipe.CardCraftListener;

class RitualTest extends ServerTest {

    /**
     * The nine cells in row order: magenta and black alternate around a nether star in the centre.
     */
    static final String GRID = " MAGENTA_CONCRETE BLACK_CONCRETE MAGENTA_CONCRETE BLACK_CONCRETE NETHER_STAR"
            + " BLACK_CONCRETE MAGENTA_CONCRETE BLACK_CONCRETE MAGENTA_CONCRETE";
    /**
     * Crafting this grid on the table at 5 64 5 is expected to start the Glitch ritual.
     */
    static final String CRAFT = "alex craft 5 64 5" + GRID;

    @BeforeEach
    void table() {
        // 8 magenta, 8 black and 2 stars cover two grids of 4 magenta, 4 black and 1 star each.
        run("join alex", "op alex", "place crafting_table 5 64 5", "alex give magenta_concrete 8",
                "alex give black_concrete 8", "alex give nether_star 2");
    }

    String owners() throws Exception {
        return Files.readString(new File(folder, "plugins/Cards/ownership.yml").toPath());
    }

    @Test
    void ritual() throws Exception {
        // Magenta and black each fill four cells, so 8 - 4 = 4 of each are left, and 2 - 1 = 1
        // star.
        String out = run(CRAFT, "alex inv");
        // A start shows a boss bar with the card, the table position and the 15-second timer, a
        // broadcast naming the 600-second global cooldown, and a title for alex.
        assertTrue(out.contains("[bossbar] Ritual: Glitch | 5, 64, 5 | 15s\n"
                + "[broadcast] alex started the Glitch ritual. Next ritual in 600s\n"
                + "[alex title] Ritual Started | Glitch\n"));
        // one item taken from each slot
        assertTrue(out.contains("0: MAGENTA_CONCRETE x4\n[alex inv] 1: BLACK_CONCRETE x4\n[alex inv] 2: NETHER_STAR x1\n"));
        // After 290 of the 300 ticks, 10 ticks remain. The boss bar shows them as 1s, and the
        // ritual is not yet complete.
        server.tick(290);
        out = run();
        assertTrue(out.contains("| 1s\n") && !out.contains("completed"));
        // Twenty more ticks pass the end at 300 and complete the ritual.
        server.tick(20);
        out = run("items", "alex /cards");
        assertTrue(out.contains("[broadcast] alex completed the Glitch ritual.\n"));
        // The finished ritual counts as a craft, so Glitch has 0 crafts left.
        assertTrue(out.contains("[alex] Glitch - 0 crafts left\n"));
        // The new card's id is cut from the item listing, where the card lies at 5.50 65.15 5.50,
        // above the table.
        String id = out.replaceAll("(?s).*card_id=([-0-9a-f]+), cards:card_name=Glitch} at 5.50 65.15 5.50\n.*", "$1");
        // ownership.yml keys the entry by that id and stores the card name, owner uuid and owner
        // name under it.
        assertTrue(owners().contains(id + ":\n    card_name: Glitch\n    owner_uuid: "
                + server.getPlayerExact("alex").getUniqueId() + "\n    owner_name: alex\n"));
    }

    @Test
    void refused() {
        // '-' in place of a table position means no table, and that is refused.
        assertTrue(run("alex craft -" + GRID).endsWith("[alex] You must use a crafting table to start the ritual.\n"));
        // The console give uses Glitch's single craft, so the ritual is refused at the limit until
        // revoke returns it.
        run("/card give alex Glitch");
        assertTrue(run(CRAFT).endsWith("[alex] This card has reached its craft limit on this server!\n"));
        run("/card revoke Glitch", CRAFT);
        // While the ritual started just before is running, a second one is refused.
        assertTrue(run(CRAFT).endsWith("[alex] Only one ritual can happen at a time.\n"));
        server.tick(21);
        // Breaking the table stops the running ritual with a broadcast.
        assertTrue(run("alex break 5 64 5").contains("[broadcast] Ritual stopped: crafting table broken\n"));
        server.tick(400);
        String out = run("items", "place crafting_table 5 64 5", CRAFT);
        // Nothing lies on the ground 400 ticks later, so a stopped ritual drops no card.
        assertTrue(out.startsWith("[console] No items on the ground\n"));
        // After 421 ticks, 21 seconds of server time, the global cooldown still shows about ten
        // minutes, so it follows the clock rather than ticks.
        assertTrue(out.matches("(?s).*Cooldown remaining: (10m 0|9m 5\\d)s\n"));
    }

    @Test
    void destroyed() throws Exception {
        // Slots 0 to 2 hold the ingredients, so each card given by the console lands in the held
        // slot 3 and is dropped at once.
        run("alex hold 3", "/card give alex Zeus", "alex drop", "/card give alex Hades", "alex drop");
        assertTrue(owners().contains("card_name: Zeus") && owners().contains("card_name: Hades"));
        Item zeus = (Item) server.getPlayerExact("alex").getWorld().getEntities().stream()
                .filter(e -> e instanceof Item).findFirst().get();
        // A fire damage event on its own does not destroy the card, so nothing is broadcast.
        Bukkit.getPluginManager().callEvent(new EntityDamageEvent(zeus, DamageCause.FIRE, 1));
        assertFalse(run().contains("destroyed"));
        // The burn and despawn steps each destroy one dropped card, announce it and give its craft
        // back, and ownership.yml loses both entries.
        String out = run("burn 1", "despawn 1", "alex /cards");
        assertTrue(out.contains("[broadcast] Zeus card was destroyed and became craftable again.\n"));
        assertTrue(out.contains("[broadcast] Hades card was destroyed and became craftable again.\n"));
        assertTrue(out.contains("[alex] Zeus - 1 crafts left\n") && out.contains("[alex] Hades - 1 crafts left\n"));
        assertFalse(owners().contains("card_name"));
    }

    @Test
    void aTableThatAnotherHandlerKeepsKeepsItsRitual() {
        // This extra listener cancels every block break, so breaking the table fails and the
        // ritual runs on to completion by 310 ticks.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        assertFalse(run(CRAFT, "alex break 5 64 5").contains("Ritual stopped"));
        server.tick(310);
        assertTrue(run().contains("[broadcast] alex completed the Glitch ritual.\n"));
    }

    @Test
    void limits() {
        CardCraftListener c = plugin.getCraftListener();
        FileConfiguration cfg = plugin.getConfig();
        // With the three settings removed, the built-in defaults apply: 1 craft, 15 seconds and
        // 600 seconds. A null card name reads only the default.
        cfg.set("card-max-crafts-default", null);
        cfg.set("card-ritual-seconds-default", null);
        cfg.set("global-ritual-cooldown-seconds", null);
        assertEquals(1, c.getMaxCrafts(null));
        assertEquals(15, c.getRitualSeconds("Zeus"));
        assertEquals(600, c.getGlobalRitualCooldownSeconds());
        // A default of 3 applies to a card without its own value, and Hades's own ritual-seconds
        // of 7 overrides the default.
        cfg.set("card-max-crafts-default", 3);
        cfg.set("cards.Hades.ritual-seconds", 7);
        assertEquals(3, c.getMaxCrafts("Zeus"));
        assertEquals(7, c.getRitualSeconds("Hades"));
        // Zero and negative values, whether default or per card, are raised to 1, the lowest each
        // setting allows.
        cfg.set("card-max-crafts-default", 0);
        cfg.set("card-ritual-seconds-default", -2);
        cfg.set("global-ritual-cooldown-seconds", 0);
        cfg.set("cards.Hades.max-crafts", -1);
        cfg.set("cards.Hades.ritual-seconds", 0);
        assertEquals(1, c.getMaxCrafts(null));
        assertEquals(1, c.getMaxCrafts("Hades"));
        assertEquals(1, c.getRitualSeconds(null));
        assertEquals(1, c.getRitualSeconds("Hades"));
        assertEquals(1, c.getGlobalRitualCooldownSeconds());
    }
}
