// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long wait;
    private long period;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.wait = delay;
        this.period = period;
        // Unlike Bukkit, scheduling twice doesn't throw here.
        Bukkit.tasks.add(this);
    }

    /** Called by the server once a tick: runs the task when its wait is over. */
    public void tick() {
        if (wait-- <= 0) {
            wait = period - 1;
            run();
        }
    }
}
