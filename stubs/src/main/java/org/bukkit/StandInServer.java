// Stand-in for the game server: loads the plug-in jar, ticks, and turns console lines into game events.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static JavaPlugin plugin;

    /** Usage: java -jar server-stand-in-1.0.jar PLUGIN.jar; console lines come from standard input. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        URL jar = new File(args[0]).toURI().toURL();
        start(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()), new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // the end of the input stops the server like "stop"
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    run(line);
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
                if (line.trim().equals("stop")) System.exit(0);
            }
            tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Makes the two worlds, loads the plug-in named by plugin.yml with data in BASE/plugins/NAME, and enables it. */
    public static JavaPlugin start(ClassLoader loader, File base) throws Exception {
        Bukkit.worlds.clear();
        Bukkit.players.clear();
        Bukkit.bossBars.clear();
        Bukkit.tasks.clear();
        Bukkit.pluginManager.listeners.clear();
        Bukkit.worldContainer = base;
        Bukkit.worlds.add(new World("world", World.Environment.NORMAL));
        // Makes no Nether world, which a default Bukkit server also loads.
        Bukkit.worlds.add(new World("world_the_end", World.Environment.THE_END));
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(base, "plugins/" + description.get("name")));
        // Skips onLoad, which Bukkit calls on a plug-in before onEnable.
        plugin.onEnable();
        return plugin;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            new ArrayList<>(Bukkit.tasks).forEach(BukkitRunnable::tick);
        }
    }

    /** One console line: join, quit, portal, spawn, hit, status or stop. */
    public static void run(String line) {
        String[] words = line.trim().split("\\s+");
        String name = words.length > 1 ? words[1] : "";
        Player player = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
        World end = Bukkit.worlds.stream().filter(w -> w.getEnvironment() == World.Environment.THE_END).findFirst().orElseThrow();
        EnderDragon dragon = end.getEntities().stream().filter(EnderDragon.class::isInstance)
                .map(EnderDragon.class::cast).findFirst().orElse(null);
        if (words[0].equals("join") && words.length == 2) {
            Player known = Bukkit.players.stream().filter(p -> p.getName().equals(name)).findFirst().orElseGet(() -> {
                Player joined = new Player(name);
                Bukkit.players.add(joined);
                return joined;
            });
            known.online = true;
            known.moveTo(Bukkit.worlds.get(0));
        } else if (words[0].matches("quit|portal|hit") && player == null) {
            System.out.println("No player online named '" + name + "'");
        } else if (words[0].equals("hit") && dragon == null) {
            System.out.println("No dragon in the End");
        } else {
            switch (words[0]) {
                case "quit" -> {
                    player.online = false;
                    player.moveTo(null);
                }
                case "portal" -> {
                    if (!call(new PlayerPortalEvent(player, new Location(end))).isCancelled()) player.moveTo(end);
                }
                case "spawn" -> {
                    EnderDragon spawned = new EnderDragon();
                    if (!call(new EntitySpawnEvent(spawned)).isCancelled()) spawned.moveTo(end);
                }
                case "hit" -> hit(player, dragon, Double.parseDouble(words[2]), end);
                case "status" -> {
                    Bukkit.worlds.forEach(w -> System.out.println("World " + w.getName() + ": " + w.getEntities()));
                    Bukkit.bossBars.forEach(b -> System.out.println("Boss bar " + b));
                    Bukkit.players.forEach(p -> System.out.println("Inventory of " + p + ": " + p.getInventory()));
                }
                case "stop" -> plugin.onDisable();
                default -> System.out.println("Unknown command: " + line);
            }
        }
    }

    private static void hit(Player player, EnderDragon dragon, double amount, World end) {
        call(new EntityDamageByEntityEvent(player, dragon, amount));
        // Damage is applied even when a listener cancels the event, unlike Bukkit, where a
        // cancelled damage event deals none.
        dragon.health = Math.max(0, dragon.health - amount);
        if (dragon.health == 0) {
            // The egg comes as a drop here; in the game the first kill instead places it as a
            // block on the exit portal.
            List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.DRAGON_EGG)));
            call(new EntityDeathEvent(dragon, drops));
            System.out.println("The dragon dies and drops " + drops);
            end.getEnderDragonBattle().previouslyKilled = true;
            dragon.moveTo(null);
        }
    }

    private static <T extends Event> T call(T event) {
        Bukkit.pluginManager.callEvent(event);
        return event;
    }
}
