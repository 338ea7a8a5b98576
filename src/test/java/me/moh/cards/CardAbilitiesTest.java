/*
 * Checks each card's two abilities and its withdrawal end to end with one parameterized test.
 * Every row names a card, a semicolon-separated script and a list of expected output fragments.
 * The script runs after a fixed setup. The fragments are then searched in the resulting output
 * from left to right, so a row asserts both what happens and in which order.
 */
package me.moh.cards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CardAbilitiesTest extends ServerTest {

    // Lines after equipping ("/..." is alex's command); fragments expected in order, "!" absent after, "~" regex.
    @ParameterizedTest
    @CsvSource(delimiterString = " | ", textBlock = """
        zeus | /ability 1;alex hit zed;info zed;/ability 2;info alex | zed (zombie) health 14.0;strength 3;speed 3;resistance 2
        wither | info alex;/ability 1;/ability 2;info zed | wither 1 (1 ticks);Skull launched;zed (zombie) health 15.0;wither 2;blindness 1
        hades | info alex;/ability 1;info bob;/ability 2;info zed;/withdraw;info alex | fire_resistance;bob (player) health 12.0;wither 2;on fire 100;zed (zombie) health 14.0;slowness 2;on fire 80;!fire_resistance
        poseidon | info alex;/ability 1;info zed;/ability 2;wait 0.05;info zed;/withdraw;info alex | dolphins_grace;zed (zombie) health 16.0;0.40,-1.80;slowness 2;zed (zombie) health 8.0;0.70,3.20;slowness 3;!dolphins_grace
        hermes | info alex;/ability 1;info alex;alex hit zed;info zed;/ability 2;info alex;/withdraw;info alex | speed 1;0.25,1.50;zed (zombie) health 13.0;speed 4;jump_boost 2;knockback resistance 0.25;!speed
        ares | alex hit bob;info bob;/ability 1;info alex;/ability 2;info bob;/withdraw;alex hit bob;info bob | bob (player) health 18.9;strength 2;speed 1;forced into a duel;resistance 1;bob (player) health 17.9
        health | info alex;/ability 1;info bob;info alex;/ability 2;info alex;/withdraw;info alex | health 30.0/30.0;bob (player) health 14.0/14.0;alex (player) health 30.0/36.0;regeneration 4;alex (player) health 20.0/20.0
        health | /ability 1;quit bob;wait 15.1;info alex;join bob;wait 1;info bob | alex (player) health 30.0/30.0;bob (player) health 14.0/20.0
        warden | info alex;wait 0.05;info bob;/ability 1;info zed;/ability 2;info zed;/withdraw;info alex | resistance 1;darkness 1;zed (zombie) health 8.0;glowing 1;!resistance
        gravity | wait 0.05;info zed;/ability 2;wait 3.1;info zed;/ability 1;info zed;/withdraw;wait 2.1;info zed | -0.15;zed (zombie) health 11.0;zed (zombie) health 5.0;0.50,1.50;0.50,1.50
        chronos | /ability 1;info zed;/ability 2;info bob | slowness 5;mining_fatigue 3;bob (player) health 16.0;slowness 7;weakness 2;frozen 120
        time | info alex;/ability 1;info bob;/ability 2;info zed;/withdraw;info alex | speed 1;slowness 4;mining_fatigue 3;zed (zombie);no AI;!speed
        gojo | bob shoot alex;info alex;/ability 1;wait 0.1;info zed;/ability 2;wait 0.1;info bob;/withdraw;wait 0.2;info zed;bob shoot alex;info alex | Infinity surrounds you;alex (player) health 20.0;velocity 0.00,0.19,0.35;bob (player) health 10.0;velocity 0.00,0.38,0.70;alex (player) health 14.0
        glitch | bob tp 0 64 12;spawn zombie zed2 0 64 14;/ability 1;info alex;info bob;/ability 2;wait 2.1;info bob;info zed2 | feels unstable;alex (player) health 20.0/20.0 at 0.00 64.00 12.00;blindness 2;~slowness 3|levitation 2|,0\\.60,|health 1\\d\\.0| at (?!0\\.00 64\\.00 1[24]\\.00 )
        glitch | place stone 0 65 6;/ability 1;info alex | alex (player) health 20.0/20.0 at 0.00 64.00 5.50
        haste | alex give diamond_pickaxe;alex enchant efficiency 3;/ability 1;alex inv;/ability 2;info alex;/withdraw;alex inv | efficiency 10 fortune 5 unbreaking 10;haste 10;x1 efficiency 3;!fortune
        """)
    void abilities(String card, String script, String expected) {
        // Every row starts from the same stage: operator alex, bob at 0 64 3, zombie zed at 0 64
        // 4, and the row's card given through /give<card> and equipped with use.
        List<String> lines = new ArrayList<>(List.of("join alex", "op alex", "join bob", "bob tp 0 64 3",
                "spawn zombie zed 0 64 4", "alex /give" + card, "alex use"));
        for (String line : script.split(";")) {
            // A step starting with '/' is a command typed by alex, so 'alex ' is put in front of
            // it. Other steps are script lines used as written.
            lines.add(line.startsWith("/") ? "alex " + line : line);
        }
        String out = run(lines.toArray(String[]::new));
        // at is where the next fragment search begins, and it only ever moves forward.
        int at = 0;
        for (String f : expected.split(";")) {
            // '!' is stripped before the '~' check, so a negated fragment can still be a regular
            // expression.
            String p = f.replaceFirst("^!", "");
            // '~' marks a regular expression. Every other fragment is quoted and matched
            // literally, so dots, commas or brackets in it need no escaping.
            Matcher m = Pattern.compile(p.startsWith("~") ? p.substring(1) : Pattern.quote(p)).matcher(out);
            if (f.startsWith("!")) {
                // A negated fragment must not occur anywhere after the last positive match, and it
                // leaves at unchanged. In the hades row, '!fire_resistance' checks that no fire
                // resistance is reported after the 'on fire 80' match, once /withdraw has run.
                assertFalse(m.find(at), card + ": " + f + "\n" + out);
            } else {
                assertTrue(m.find(at), card + ": " + f + "\n" + out);
                // Moving at to the end of each match enforces order: in the zeus row, 'strength 3'
                // must appear after 'zed (zombie) health 14.0'.
                at = m.end();
            }
        }
    }
}
