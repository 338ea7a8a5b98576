// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    void setProgress(double progress);

    void addPlayer(Player player);

    void removeAll();

    void setVisible(boolean visible);
}
