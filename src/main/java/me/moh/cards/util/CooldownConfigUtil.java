package me.moh.cards.util;

import org.bukkit.plugin.java.JavaPlugin;

public final class CooldownConfigUtil {

    private CooldownConfigUtil() {
    }

    // Reads a cooldown in seconds from config and converts it to ticks (at least one second).
    public static int getCooldownTicks(JavaPlugin plugin, String cardName, String key, int defaultTicks) {
        // The default is rounded up to whole seconds, minimum 1. For example, 30 ticks becomes 2
        // s, which is 40 ticks, and 0 ticks becomes 1 s, which is 20 ticks.
        int defaultSeconds = Math.max(1, (int) Math.ceil(defaultTicks / 20.0));
        int seconds = plugin.getConfig().getInt("cards." + cardName + "." + key, defaultSeconds);
        // Configured values below 1 are raised to 1 s, so the result is always at least 20 ticks.
        return Math.max(1, seconds) * 20;
    }
}
