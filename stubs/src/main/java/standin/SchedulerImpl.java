// Stand-in for a Paper server (not Paper): the host's part of running the Cards plug-in, and no more.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// One server tick runs every task that is due; a delay below one tick means the next tick.
final class SchedulerImpl implements BukkitScheduler {
    private final ConsoleServer server;
    private final List<TaskImpl> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    SchedulerImpl(ConsoleServer server) {
        this.server = server;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        TaskImpl scheduled = new TaskImpl(nextId++, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.stream().filter(t -> t.id == taskId).forEach(TaskImpl::cancel);
    }

    void tick() {
        currentTick++;
        for (TaskImpl task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                try {
                    task.runnable.run();
                } catch (Throwable e) {
                    server.error("Plugin " + task.owner.getName() + " generated an exception while executing task "
                            + task.id, e);
                }
                // A period of 0 runs the task once here; CraftBukkit turns a period of 0 into 1,
                // so the task repeats every tick.
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    task.cancelled = true;
                }
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    private static final class TaskImpl implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private TaskImpl(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
