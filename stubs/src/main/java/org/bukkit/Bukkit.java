// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

/** The server's state, shared by the API calls and the stand-in server. */
public final class Bukkit {
    public static final List<World> worlds = new ArrayList<>();
    /** Every player who ever joined, online or not. */
    public static final List<Player> players = new ArrayList<>();
    public static final List<BossBar> bossBars = new ArrayList<>();
    /** The timers that the stand-in server runs on each tick. */
    public static final List<BukkitRunnable> tasks = new ArrayList<>();
    public static final PluginManager pluginManager = new PluginManager();
    /** The folder that holds the worlds' folders. */
    public static File worldContainer;
    private static final CommandSender console = new CommandSender();

    public static List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /** Drops the world, unless players are in it. */
    public static boolean unloadWorld(World world, boolean save) {
        return world.getPlayers().isEmpty() && worlds.remove(world);
    }

    public static List<Player> getOnlinePlayers() {
        return players.stream().filter(p -> p.online).collect(Collectors.toList());
    }

    public static Player getPlayer(UUID id) {
        Player player = getOfflinePlayer(id);
        return player != null && player.online ? player : null;
    }

    public static Player getOfflinePlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static void broadcastMessage(String message) {
        System.out.println(message);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        bossBars.add(bar);
        return bar;
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    /**
     * This only prints and returns true; Bukkit would run the command.
     */
    public static boolean dispatchCommand(CommandSender sender, String command) {
        System.out.println("Running command: " + command);
        return true;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }
}
