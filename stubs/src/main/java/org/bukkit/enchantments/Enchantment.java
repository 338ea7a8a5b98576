// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class Enchantment {
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment FORTUNE = new Enchantment("fortune");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch");
    public static final Enchantment MENDING = new Enchantment("mending");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
