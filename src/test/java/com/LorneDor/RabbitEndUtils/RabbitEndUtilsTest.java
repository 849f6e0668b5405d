/*
 * Runs the plug-in end to end under StandInServer. Each test writes config.yml and messages.yml
 * into a fresh temporary folder and starts the plug-in. It then feeds console lines and ticks, and
 * asserts on captured standard output, the saved files and the static Bukkit lists. Settings
 * changed with getConfig().set in the middle of a test take effect at the next line or tick
 * without a restart. A test may call start again to load a different schedule.
 */
package com.LorneDor.RabbitEndUtils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console lines and ticks, as a server owner would. */
class RabbitEndUtilsTest {
    /**
     * This is the boss bar line that status prints for the default title, color and style; tests
     * append the progress and the player list, for example "1.0 players [Steve]".
     */
    private static final String BAR = "Boss bar '§5Эндер Дракон' PURPLE SEGMENTED_10 progress ";

    /**
     * Each test gets a new folder; it serves as the server's world container and holds
     * plugins/RabbitEndUtils.
     */
    @TempDir
    Path base;
    /**
     * Receives all standard output once start has run; start never clears it, so console() returns
     * everything printed since the last status() call, or since the first start when there was
     * none.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private JavaPlugin plugin;

    /** Writes the given config.yml and messages.yml (NOW and NEXT become this and the next minute), then starts. */
    private void start(String config, String messages) throws Exception {
        Path data = Files.createDirectories(base.resolve("plugins/RabbitEndUtils"));
        // A null argument skips that file, so on a first start the plug-in creates its own
        // default; NOW and NEXT are replaced only in the config text.
        if (config != null) Files.writeString(data.resolve("config.yml"), config.replace("NOW", minute(0)).replace("NEXT", minute(1)));
        if (messages != null) Files.writeString(data.resolve("messages.yml"), messages);
        // Set before start so output from onEnable is captured; autoflush and UTF-8 keep the §
        // signs and Cyrillic text intact in the buffer.
        System.setOut(new PrintStream(out, true, UTF_8));
        // StandInServer.start wipes the static worlds, players, bars, tasks and listeners, so a
        // repeated start within one test begins from a fresh server; plugin.yml is read through
        // the test class loader.
        plugin = StandInServer.start(getClass().getClassLoader(), base.toFile());
    }

    /**
     * LocalTime.toString gives for example 14:07:32.123, whose first five characters are 14:07;
     * plus 1 gives 14:08, and 23:59 rolls over to 00:00.
     */
    private static String minute(int plus) {
        return LocalTime.now().plusMinutes(plus).toString().substring(0, 5);
    }

    private void run(String... lines) {
        for (String line : lines) StandInServer.run(line);
    }

    private String console() {
        return out.toString(UTF_8);
    }

    /**
     * Clearing first makes the result hold only the status report, and leaves later console()
     * calls showing only what follows it.
     */
    private String status() {
        out.reset();
        run("status");
        return console();
    }

    private String file(String name) throws Exception {
        return Files.readString(base.resolve("plugins/RabbitEndUtils/" + name));
    }

    @Test
    void startWritesFilesKeepsEditedMessagesAndStopTakesTheBar() throws Exception {
        start(null, "portal-blocked: [Свой текст]\n");
        // With no config.yml present, starting writes the default one.
        assertTrue(file("config.yml").contains("bossbar-style: SEGMENTED_10"));
        // A messages.yml that already exists is left exactly as written.
        assertEquals("portal-blocked: [Свой текст]\n", file("messages.yml"));
        // Lets Steve, who stays in the overworld, receive the bar when the dragon spawns.
        plugin.getConfig().set("show-bossbar-outside-end", true);
        run("join Steve", "spawn");
        assertTrue(status().contains(BAR + "1.0 players [Steve]"));
        run("stop");
        // After stop the bar still exists in Bukkit.bossBars but has no players.
        assertTrue(status().contains(BAR + "1.0 players []"));
    }

    @Test
    void scheduleStartsAndEndsTheEventAndIgnoresOtherEntries() throws Exception {
        // 'daily;NOW' has no action and 'stop' is not an action the schedule acts on, so the tick
        // must print nothing and save nothing.
        start("event-schedule: ['daily;NOW', 'daily;NOW;stop', 'daily;NEXT;stop']\n", null);
        StandInServer.tick(1);
        assertEquals("", console());
        assertFalse(file("config.yml").contains("block-end-portals"));

        start("event-schedule: ['daily;NOW;start', 'daily;NEXT;start']\n", null);
        // Puts an old End folder on disk so the test can see the plug-in delete it when the event
        // starts.
        Files.writeString(Files.createDirectories(base.resolve("world_the_end")).resolve("level.dat"), "old End");
        // Index 1 is world_the_end, because StandInServer.start adds the overworld first.
        World end = Bukkit.getWorlds().get(1);
        run("join Steve");
        // Puts Steve straight into the End without a portal event; Bukkit.unloadWorld refuses a
        // world with players in it, so the plug-in has to move him out before resetting the End.
        Bukkit.players.get(0).moveTo(end);
        StandInServer.tick(1);
        assertTrue(file("config.yml").contains("block-end-portals: false"));
        assertTrue(console().contains("§5§lЗахват Энда начался!"));
        assertFalse(Bukkit.getWorlds().contains(end));
        assertFalse(Files.exists(base.resolve("world_the_end")));
        // The old End was removed and a new one appended, so index 1 now holds the newly created
        // End world.
        assertEquals(World.Environment.THE_END, Bukkit.getWorlds().get(1).getEnvironment());
        assertTrue(status().contains("World world: [Steve]"));
        // 1200 ticks are one minute at 20 ticks per second; status() cleared the buffer, so any
        // second start announcement would show up here.
        StandInServer.tick(1200);
        assertFalse(console().contains("начался"));

        start("event-schedule: ['daily;NOW;end', 'daily;NEXT;end']\n", null);
        StandInServer.tick(1);
        assertTrue(file("config.yml").contains("block-end-portals: true"));
        assertTrue(console().contains("§5§lЗахват Энда окончен."));
    }

    @Test
    void portalToTheEndIsBlockedUntilOpened() throws Exception {
        start(null, null);
        run("join Steve", "portal Steve");
        // Portals are blocked by default, so the player gets the message and stays in the
        // overworld.
        assertTrue(console().contains("[to Steve] §cПорталы в Энд закрыты до начала события."));
        assertTrue(status().contains("World world: [Steve]"));
        plugin.getConfig().set("block-end-portals", false);
        run("portal Steve");
        assertTrue(status().contains("World world_the_end: [Steve]"));
    }

    @Test
    void dragonSpawnShowsTheConfiguredBarAndAThirdDragonIsCancelled() throws Exception {
        start(null, null);
        plugin.getConfig().set("block-end-portals", false);
        plugin.getConfig().set("bossbar-title", "&cДракон");
        plugin.getConfig().set("bossbar-color", "RED");
        plugin.getConfig().set("bossbar-style", "SOLID");
        // Alex stays in the overworld, and with the bar limited to the End only Steve sees it.
        run("join Steve", "join Alex", "portal Steve", "spawn");
        assertTrue(status().contains("Boss bar '§cДракон' RED SOLID progress 1.0 players [Steve]\n"));
        plugin.getConfig().set("show-bossbar-outside-end", true);
        run("spawn", "spawn");
        String status = status();
        // Of the two spawns only one was admitted, leaving two dragons in the End.
        assertTrue(status.contains("World world_the_end: [Steve, EnderDragon 200.0/200.0, EnderDragon 200.0/200.0]\n"));
        // Now that the bar shows outside the End, Alex in the overworld is added too.
        assertTrue(status.contains("players [Steve, Alex]\n"));
        // Steve's 200 kills the first dragon; the spawn that follows is refused as well, leaving
        // only the survivor.
        run("hit Steve 200", "spawn");
        assertTrue(status().contains("World world_the_end: [Steve, EnderDragon 200.0/200.0]\n"));
    }

    @Test
    void barFollowsHealthAddsLatePlayersAndGoesWithTheDragon() throws Exception {
        start(null, null);
        plugin.getConfig().set("block-end-portals", false);
        // Steve's 50 leaves 150 of 200 health, so progress is 0.75; Alex enters the End only after
        // the spawn.
        run("join Steve", "portal Steve", "spawn", "hit Steve 50", "join Alex", "portal Alex");
        // Within 20 ticks the bar picks up Alex without any new event.
        StandInServer.tick(20);
        assertTrue(status().contains(BAR + "0.75 players [Steve, Alex]"));
        // Takes the dragon out of the End without a death event, so the next ticks have to notice
        // on their own that it is gone.
        Bukkit.getWorlds().get(1).getEntities().removeIf(EnderDragon.class::isInstance);
        StandInServer.tick(20);
        assertTrue(status().contains(BAR + "0.75 players []"));
    }

    @Test
    void topDamageNamesTheLeadersInOrder() throws Exception {
        start(null, null);
        // Steve's two hits add up to 60, ahead of Alex's 30 and Bob's 5; none of the players is in
        // the End, since hits need no portal.
        run("join Steve", "join Alex", "join Bob", "spawn", "hit Alex 30", "hit Steve 50", "hit Bob 5", "hit Steve 10");
        // 600 ticks are 30 seconds at 20 ticks per second, and the top-damage message must have
        // been printed by then.
        StandInServer.tick(600);
        assertTrue(console().contains("§5Топ урона по дракону:\n§d1. Steve — 60.0\n§d2. Alex — 30.0\n§d3. Bob — 5.0\n"));
    }

    @Test
    void killRewardsOnlinePlacesGivesTheEggAndStartsTotalsAgain() throws Exception {
        start(null, null);
        // Health goes from 200 to 170 to 130, then Steve's 150 brings it to 0 (clamped from -20)
        // and kills the dragon; Bob, second with 40, has quit by then and gets no give command.
        run("join Steve", "join Alex", "join Bob", "spawn", "hit Alex 30", "hit Bob 40", "quit Bob", "hit Steve 150");
        String console = console();
        assertTrue(console.contains("§5Дракон повержен! §dБольше всего урона нанёс Steve (150.0)."));
        assertTrue(console.contains("Running command: give Steve diamond 10\nRunning command: give Alex diamond 2\n"));
        assertFalse(console.contains("give Bob"));
        // The egg is taken out of the drops and put into the top damager's inventory instead.
        assertTrue(console.contains("The dragon dies and drops []"));
        assertTrue(status().contains("Inventory of Steve: [DRAGON_EGG]"));

        // Turning both settings off lets a second dragon spawn after the kill and keep its egg
        // drop.
        plugin.getConfig().set("prevent-second-egg", false);
        plugin.getConfig().set("prevent-dragon-respawn", false);
        // Alex's total is 200, not 230, which shows that the earlier 30 was cleared at the kill.
        run("spawn", "hit Alex 200");
        assertTrue(console().contains("нанёс Alex (200.0).") && console().contains("drops [DRAGON_EGG]"));
    }

    @Test
    void webhookPostsTheEventsJsonOnlyWhileEnabled() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 picks a free port; the handler queues each request body and answers 204 with no
        // body.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        try {
            // The webhook starts disabled; the color entries cover a hex string, a plain number
            // and a word that is neither.
            start("event-schedule: ['daily;NOW;start', 'daily;NEXT;start']\n"
                    + "discord-webhook:\n  enabled: false\n  url: http://127.0.0.1:" + receiver.getAddress().getPort() + "/\n"
                    + "  messages:\n    event-start: {content: '%player% открыл Энд'}\n"
                    + "    dragon-killed:\n      content: '%player% победил'\n"
                    + "      embeds: [{title: 'Победа %player%', color: '#9932CC', timestamp: true}, {color: 255}, {color: зелёный}]\n",
                    null);
            // This kill happens while the webhook is off; had it posted, its body would be the
            // first one polled below.
            run("join Steve", "spawn", "hit Steve 200");
            plugin.getConfig().set("discord-webhook.enabled", true);
            // The tick fires the scheduled start, which has no player, so %player% becomes the
            // fallback name.
            StandInServer.tick(1);
            // poll waits up to 10 seconds because the post may arrive on another thread.
            JSONObject started = (JSONObject) new JSONParser().parse(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("Неизвестный открыл Энд", started.get("content"));
            assertNull(started.get("embeds"));

            run("spawn", "hit Steve 200");
            JSONObject killed = (JSONObject) new JSONParser().parse(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("Steve победил", killed.get("content"));
            List<?> embeds = (JSONArray) killed.get("embeds");
            Map<?, ?> first = (Map<?, ?>) embeds.get(0);
            assertEquals("Победа Steve", first.get("title"));
            // Throws unless timestamp: true produced an ISO-8601 instant.
            Instant.parse((String) first.get("timestamp"));
            // '#9932CC' is 153·65536 + 50·256 + 204 = 10040012; 255 passes through unchanged, and
            // the word that is not a color also yields 10040012.
            assertEquals(List.of(10040012L, 255L, 10040012L), embeds.stream().map(e -> ((Map<?, ?>) e).get("color")).toList());
        } finally {
            // Stops the receiver even when an assertion fails.
            receiver.stop(0);
        }
    }

    @Test
    void ampersandAndHexCodesBecomeSectionSignCodes() throws Exception {
        start(null, "portal-blocked: ['&5Закрыто &#9932CCсейчас']\n");
        run("join Steve", "portal Steve");
        // &5 becomes §5, and &#9932CC becomes §x followed by each of the six hex digits, each
        // prefixed with §.
        assertTrue(console().contains("[to Steve] §5Закрыто §x§9§9§3§2§C§Cсейчас\n"));
    }
}
