// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit;

public enum Particle {
    ASH, BUBBLE, BUBBLE_COLUMN_UP, CLOUD, CRIT, DUST, ELECTRIC_SPARK, ENCHANT, ENCHANTED_HIT, END_ROD, EXPLOSION,
    EXPLOSION_EMITTER, HAPPY_VILLAGER, HEART, PORTAL, REVERSE_PORTAL, SCULK_CHARGE_POP, SCULK_SOUL, SMOKE, SONIC_BOOM,
    SOUL, SOUL_FIRE_FLAME, SPLASH, SWEEP_ATTACK, TOTEM_OF_UNDYING, WAX_OFF, WAX_ON, WITCH;

    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
