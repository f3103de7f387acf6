// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Time moves only when the server ticks; due tasks run in order, timers until cancelled. */
public class BukkitScheduler {

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final long order;
        private long due;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long due, long period, long order) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
            this.order = order;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long scheduled;

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskLater(plugin, runnable, 1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period, scheduled++);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs the tasks due by then. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>(tasks.stream().filter(task -> task.due <= currentTick).toList());
        due.sort(Comparator.comparingLong((Task task) -> task.due).thenComparingLong(task -> task.order));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            // A runnable that throws stops tick here and leaves the rest of the due tasks unrun,
            // unlike Bukkit, which logs the error and keeps running the other tasks.
            task.runnable.run();
            // A period of 0 runs the task only once in this stub, while Bukkit turns a zero period
            // into one tick and repeats the task.
            if (task.period > 0) {
                task.due += task.period;
            } else {
                task.cancelled = true;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> task.cancelled |= task.plugin == plugin);
        tasks.removeIf(task -> task.cancelled);
    }
}
