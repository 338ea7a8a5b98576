/*
 * Checks that loading the plug-in wires it up: each command listed in its own plugin.yml resource
 * gets an executor, the card command also gets a tab completer, and the ability manager holds
 * exactly the fourteen named cards.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class StartTest extends ServerTest {

    @Test
    void enableRegistersEveryCommandOfPluginYmlAndEveryCard() throws Exception {
        Map<String, Object> description;
        try (InputStream in = plugin.getResource("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<?, ?> commands = (Map<?, ?>) description.get("commands");
        // Adding or removing a command in plugin.yml means changing this count as well.
        assertEquals(24, commands.size());
        for (Object name : commands.keySet()) {
            // The command name is the failure message, so a failing run names the command that has
            // no executor.
            assertNotNull(plugin.getCommand(name.toString()).getExecutor(), name.toString());
        }
        assertNotNull(plugin.getCommand("card").getTabCompleter());
        assertEquals(14, plugin.getAbilityManager().getAllCards().size());
        for (String card : new String[]{"Zeus", "Wither", "Hades", "Poseidon", "Hermes", "Ares", "Health", "Warden",
                "Gravity", "Chronos", "Time", "Gojo", "Glitch", "Haste"}) {
            assertNotNull(plugin.getAbilityManager().getCard(card), card);
        }
    }
}
