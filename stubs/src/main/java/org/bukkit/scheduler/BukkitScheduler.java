// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Runnable> tasks = new ArrayList<>();
    private int lastTaskId;

    /** The task runs once the server has finished what it is doing; the delay is not waited. */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(task);
        return ++lastTaskId;
    }

    /** Runs the queued tasks, and those they queue, in order. */
    public void runTasks() {
        while (!tasks.isEmpty()) {
            try {
                tasks.remove(0).run();
            } catch (RuntimeException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "A scheduled task failed", e);
            }
        }
    }
}
