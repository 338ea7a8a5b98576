// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.scheduler;


public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
