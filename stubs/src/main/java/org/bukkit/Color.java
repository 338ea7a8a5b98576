// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255);

    private Color() {
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color();
    }
}
