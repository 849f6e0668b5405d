/*
 * Runs a scheduled End event on a Bukkit server. A once-per-second task reads "days;time;command"
 * entries and either regenerates the End and opens its portals, or closes the portals again,
 * announcing each change in chat and optionally through a Discord webhook. While a dragon is
 * alive, player damage to it is summed per UUID in a shared map. That map feeds a periodic
 * top-three broadcast and, when the dragon dies, the winner announcement and the reward commands
 * for up to ten places. A boss bar created when the dragon spawns is kept current by a second
 * once-per-second task, and the End world reference found at enable is replaced whenever the event
 * regenerates that world.
 */
package com.LorneDor.RabbitEndUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Registers itself as the listener, so the event handlers and the scheduled tasks all run on the
 * server thread and share the fields below.
 */
public final class RabbitEndUtils extends JavaPlugin implements Listener {

    /**
     * Backed by config.yml; the start and end steps write block-end-portals back into it so the
     * portal state survives a restart.
     */
    private FileConfiguration config;
    /**
     * Loaded once from messages.yml at enable; each key holds a list of chat lines, and a missing
     * key yields an empty list, which sends nothing.
     */
    private FileConfiguration messages;
    /**
     * Non-null only while a dragon is tracked: set on spawn, cleared on death or when the periodic
     * update finds no dragon in the End.
     */
    private BossBar dragonBossBar;
    /**
     * Cumulative final damage per player UUID, summed across hits and emptied only after the death
     * rewards have been paid.
     */
    private Map<UUID, Double> damageMap = new HashMap<>();
    private boolean endCaptureEvent = false;
    /**
     * Every task and handler checks this for null before use, so a server without an End world
     * skips the bar, the top-damage broadcast and regeneration.
     */
    private World endWorld;
    /**
     * Replaced at enable by the config list, so schedule changes take effect only after a restart.
     */
    private List<String> scheduledEvents = new ArrayList<>();
    /**
     * Last "HH:mm" value acted on; it starts null, so the first tick always runs the schedule.
     */
    private String lastCheckedMinute;

    @Override
    public void onEnable() {
        // Writes the bundled defaults only when the files are absent; passing false keeps an
        // existing messages.yml unchanged.
        saveDefaultConfig();
        config = getConfig();
        saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
        // Takes the first world whose environment is THE_END, or null when the server has none.
        endWorld = Bukkit.getWorlds().stream()
                .filter(w -> w.getEnvironment() == World.Environment.THE_END)
                .findFirst()
                .orElse(null);
        scheduledEvents = config.getStringList("event-schedule");
        Bukkit.getPluginManager().registerEvents(this, this);
        startTimers();
        getLogger().info("RabbitEndUtils успешно запущен!");
    }

    @Override
    public void onDisable() {
        if (dragonBossBar != null) {
            dragonBossBar.removeAll();
        }
        getLogger().info("RabbitEndUtils выключен!");
    }

    /**
     * Starts three repeating main-thread tasks with no delay: the schedule check and the bar
     * update every 20 ticks, about one second at full speed, and the top-damage broadcast every
     * 600 ticks, about thirty seconds.
     */
    private void startTimers() {
        new BukkitRunnable() {
            @Override
            public void run() {
                checkScheduledEvents();
            }
        }.runTaskTimer(this, 0L, 20L); 

        new BukkitRunnable() {
            @Override
            public void run() {
                updateDragonBossBar();
            }
        }.runTaskTimer(this, 0L, 20L); 

        new BukkitRunnable() {
            @Override
            public void run() {
                // The damage ranking is broadcast only while some dragon exists in the End; the
                // broadcast itself also returns when no damage has been recorded.
                if (endWorld != null) {
                    endWorld.getEntities().stream()
                            .filter(e -> e.getType() == EntityType.ENDER_DRAGON)
                            .findFirst()
                            .ifPresent(dragon -> sendTopDamageMessage());
                }
            }
        }.runTaskTimer(this, 0L, 600L); 
    }

    /**
     * Matches entries against the server's local clock. For example, "monday,friday;18:00;start"
     * on a Friday at 18:00 finds "friday" in the day text with an equal time, so start runs once
     * in that minute.
     */
    private void checkScheduledEvents() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
        String currentTime = now.format(timeFormatter);
        // DayOfWeek names are upper case, such as FRIDAY, and are lower-cased to match the config
        // text.
        String currentDay = now.getDayOfWeek().toString().toLowerCase();
        // Checked each second, so no minute is skipped, and each minute is acted on only once.
        if (currentTime.equals(lastCheckedMinute)) return;
        lastCheckedMinute = currentTime;

        for (String event : scheduledEvents) {
            // Entries with fewer than three parts are skipped, and any parts after the third are
            // ignored.
            String[] parts = event.split(";");
            if (parts.length >= 3) {
                String days = parts[0];
                String time = parts[1];
                String command = parts[2];

                // Days are matched as a substring, so any text containing the day name counts; the
                // time must equal the zero-padded form, so "9:00" never matches "09:00".
                if ((days.equalsIgnoreCase("daily") || days.toLowerCase().contains(currentDay)) 
                        && time.equals(currentTime)) {
                    // Commands other than start or end, in any letter case, do nothing.
                    if (command.equalsIgnoreCase("start")) {
                        startEndCaptureEvent();
                    } else if (command.equalsIgnoreCase("end")) {
                        endEndCaptureEvent();
                    }
                }
            }
        }
    }

    /**
     * Regenerates the End world by sending its players to the first world, unloading it without
     * saving, deleting its folder and recreating it under the same name, then opens portals; the new
     * world instance replaces the stored reference.
     */
    private void startEndCaptureEvent() {
        endCaptureEvent = true;
        if (endWorld != null) {
            // Players are moved first because Bukkit will not unload a world that still holds
            // players.
            endWorld.getPlayers().forEach(p -> p.teleport(Bukkit.getWorlds().get(0).getSpawnLocation()));
            // The folder is deleted only when the unload reports success.
            if (Bukkit.unloadWorld(endWorld, false)) {
                deleteFolder(endWorld.getWorldFolder());
            }
            WorldCreator wc = new WorldCreator(endWorld.getName());
            wc.environment(World.Environment.THE_END);
            wc.generateStructures(true);
            // With the folder gone, the same name is generated as a fresh End, and later tasks use
            // the new world object.
            endWorld = wc.createWorld();
        }
        // onPortalEnter reads this flag on every portal use; writing false opens End portals.
        config.set("block-end-portals", false);
        saveConfig();
        List<String> messageLines = messages.getStringList("event-start");
        sendMultilineMessage(messageLines);
        sendDiscordWebhook("event-start", null, null);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; listFiles returns
     * null for a plain file, which stops the recursion there, and failed deletes are ignored.
     */
    private void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) deleteFolder(file);
        }
        folder.delete();
    }

    /**
     * Leaves the End world as it is and only closes portals and sends the announcements.
     */
    private void endEndCaptureEvent() {
        endCaptureEvent = false;
        config.set("block-end-portals", true);
        saveConfig();
        List<String> messageLines = messages.getStringList("event-end");
        sendMultilineMessage(messageLines);
        sendDiscordWebhook("event-end", null, null);
    }

    /**
     * Each line is colour-converted and broadcast to all online players; a null or empty list
     * sends nothing.
     */
    private void sendMultilineMessage(List<String> lines) {
        if (lines == null || lines.isEmpty()) return;
        for (String line : lines) {
            Bukkit.broadcastMessage(parseHexColors(line));
        }
    }

    @EventHandler
    public void onPortalEnter(PlayerPortalEvent event) {
        // Portal uses without a destination world are left alone.
        if (event.getTo() == null || event.getTo().getWorld() == null) return;
        
        // Блокировка портала в Энд, если включено в конфиге
        if (config.getBoolean("block-end-portals", true) && 
            event.getTo().getWorld().getEnvironment() == World.Environment.THE_END) {
            // A missing key counts as true, so portals leading to any End-environment world stay
            // blocked until the event start writes false.
            event.setCancelled(true);
            List<String> messageLines = messages.getStringList("portal-blocked");
            messageLines.forEach(line -> event.getPlayer().sendMessage(parseHexColors(line)));
        }
    }

    @EventHandler
    public void onDragonSpawn(EntitySpawnEvent event) {
        if (event.getEntityType() == EntityType.ENDER_DRAGON) {
            // Запрет респавна дракона, если включено в конфиге
            if (config.getBoolean("prevent-dragon-respawn", true)) {
                // Spawn is cancelled when the End's dragon was killed before or the End already
                // holds more than one dragon.
                if (endWorld != null && (endWorld.getEnderDragonBattle().hasBeenPreviouslyKilled()
                        || endWorld.getEntities().stream()
                        .filter(e -> e.getType() == EntityType.ENDER_DRAGON)
                        .count() > 1)) {
                    event.setCancelled(true);
                }
            }
            // The bar is made even for a cancelled spawn; the next once-per-second update drops it
            // again when no dragon is found in the End.
            createDragonBossBar((EnderDragon) event.getEntity());
        }
    }

    @EventHandler
    public void onDragonDamage(EntityDamageByEntityEvent event) {
        // Only hits whose damager is the Player entity itself are counted; for a projectile hit,
        // Bukkit reports the projectile as the damager.
        if (event.getEntity() instanceof EnderDragon && event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Final damage is the amount left after armour and other modifiers.
            double damage = event.getFinalDamage();
            // Adds to the running total, so hits of 10.0 and 5.5 from one player store 15.5.
            damageMap.merge(player.getUniqueId(), damage, Double::sum);
        }
    }

    @EventHandler
    public void onDragonDeath(EntityDeathEvent event) {
        // The bar is removed and rewards are computed from the damage map before the map is
        // emptied.
        if (event.getEntity() instanceof EnderDragon) {
            if (dragonBossBar != null) {
                dragonBossBar.removeAll();
                dragonBossBar = null;
            }
            giveDragonKillRewards((EnderDragon) event.getEntity());
            // Cleared only after the rewards, because they read the map; the next dragon starts
            // from zero.
            damageMap.clear();
            
            // Блокировка второго яйца, если включено в конфиге
            if (config.getBoolean("prevent-second-egg", true)) {
                // Every dragon egg item is removed from the drops; the winner can still receive
                // one through the inventory reward.
                event.getDrops().removeIf(item -> item.getType() == Material.DRAGON_EGG);
            }
        }
    }

    /**
     * Any older bar is hidden before it is replaced. The colour and style values must be exact
     * BarColor and BarStyle constant names, or valueOf throws IllegalArgumentException.
     */
    private void createDragonBossBar(EnderDragon dragon) {
        if (dragonBossBar != null) {
            dragonBossBar.removeAll();
        }
        String title = parseHexColors(config.getString("bossbar-title", "&5Эндер Дракон"));
        BarColor color = BarColor.valueOf(config.getString("bossbar-color", "PURPLE"));
        BarStyle style = BarStyle.valueOf(config.getString("bossbar-style", "SEGMENTED_10"));
        dragonBossBar = Bukkit.createBossBar(title, color, style);
        
        // The audience is all online players, or only the players in the End at creation time; the
        // update task adjusts it afterwards.
        if (config.getBoolean("show-bossbar-outside-end", false)) {
            Bukkit.getOnlinePlayers().forEach(dragonBossBar::addPlayer);
        } else {
            if (endWorld != null) {
                endWorld.getPlayers().forEach(dragonBossBar::addPlayer);
            }
        }
    }

    /**
     * Syncs the bar with the first dragon found in the End each second, and moves players into or
     * out of its audience as they change worlds.
     */
    private void updateDragonBossBar() {
        if (dragonBossBar == null || endWorld == null) return;
        
        Optional<EnderDragon> dragonOpt = endWorld.getEntities().stream()
                .filter(e -> e.getType() == EntityType.ENDER_DRAGON)
                .map(e -> (EnderDragon) e)
                .findFirst();
        
        if (dragonOpt.isPresent()) {
            EnderDragon dragon = dragonOpt.get();
            double health = dragon.getHealth();
            double maxHealth = dragon.getMaxHealth();
            // Clamped to the 0-1 range that BossBar.setProgress accepts; for example, 100 health
            // of 200 gives 0.5.
            double progress = Math.max(0.0, Math.min(1.0, health / maxHealth));
            
            dragonBossBar.setProgress(progress);
            
            if (config.getBoolean("show-bossbar-outside-end", false)) {
                Bukkit.getOnlinePlayers().forEach(p -> {
                    if (!dragonBossBar.getPlayers().contains(p)) {
                        dragonBossBar.addPlayer(p);
                    }
                });
            } else {
                // Players who left the End lose the bar.
                dragonBossBar.getPlayers().stream()
                        .filter(p -> !endWorld.getPlayers().contains(p))
                        .forEach(dragonBossBar::removePlayer);
                // Players who have entered the End since the last tick are added, with the
                // contains check keeping each one listed once.
                endWorld.getPlayers().forEach(p -> {
                    if (!dragonBossBar.getPlayers().contains(p)) {
                        dragonBossBar.addPlayer(p);
                    }
                });
            }
        } else {
            // When no dragon is present, the bar is discarded, and the next dragon spawn builds a
            // new one.
            dragonBossBar.removeAll();
            dragonBossBar = null;
        }
    }

    /**
     * Ranks players by total damage, highest first, and fills %player1%..%player3% and
     * %damage1%..%damage3% for the top three. Damage is shown with one decimal in the default
     * locale, so 152.46 becomes "152.5".
     */
    private void sendTopDamageMessage() {
        if (damageMap.isEmpty()) return;
        
        List<Map.Entry<UUID, Double>> topDamage = damageMap.entrySet().stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .limit(3)
                .collect(Collectors.toList());
        
        if (topDamage.isEmpty()) return;
        
        List<String> messageLines = messages.getStringList("top-damage");
        if (messageLines == null || messageLines.isEmpty()) return;

        Map<String, String> placeholders = new HashMap<>();
        // Only places that exist get placeholders, so with two damagers the %player3% and
        // %damage3% text stays in the line unchanged.
        for (int i = 0; i < Math.min(topDamage.size(), 3); i++) {
            placeholders.put("%player" + (i + 1) + "%", Bukkit.getOfflinePlayer(topDamage.get(i).getKey()).getName());
            placeholders.put("%damage" + (i + 1) + "%", String.format("%.1f", topDamage.get(i).getValue()));
        }

        for (String line : messageLines) {
            String formattedLine = line;
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                formattedLine = formattedLine.replace(entry.getKey(), entry.getValue());
            }
            Bukkit.broadcastMessage(parseHexColors(formattedLine));
        }
    }

    /**
     * Sorts all damagers highest first; the first entry is the winner, named in the dragon-killed
     * lines and in the webhook.
     */
    private void giveDragonKillRewards(EnderDragon dragon) {
        if (damageMap.isEmpty()) return;
        
        List<Map.Entry<UUID, Double>> sortedDamage = damageMap.entrySet().stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .collect(Collectors.toList());
        
        if (!sortedDamage.isEmpty()) {
            String winnerName = Bukkit.getOfflinePlayer(sortedDamage.get(0).getKey()).getName();
            double winnerDamage = sortedDamage.get(0).getValue();
            
            List<String> messageLines = messages.getStringList("dragon-killed");
            if (messageLines != null && !messageLines.isEmpty()) {
                for (String line : messageLines) {
                    String formattedLine = line.replace("%player%", winnerName)
                            .replace("%damage%", String.format("%.1f", winnerDamage));
                    Bukkit.broadcastMessage(parseHexColors(formattedLine));
                }
            }
            
            sendDiscordWebhook("dragon-killed", winnerName, dragon);
        }
        
        // Runs the console commands under rewards.place-N for up to ten places, with %player%
        // replaced. Offline players are skipped, and their place is not given to anyone else.
        for (int i = 0; i < Math.min(sortedDamage.size(), 10); i++) {
            UUID playerId = sortedDamage.get(i).getKey();
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                int place = i + 1;
                List<String> commands = config.getStringList("rewards.place-" + place);
                for (String cmd : commands) {
                    cmd = cmd.replace("%player%", player.getName());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                }
                // The egg goes only to first place, and only if that player is online and
                // give-egg-to-winner is not false.
                if (place == 1 && config.getBoolean("give-egg-to-winner", true)) {
                    player.getInventory().addItem(new ItemStack(Material.DRAGON_EGG));
                }
            }
        }
    }

    /**
     * Builds the JSON payload on the calling thread from discord-webhook settings, then posts it
     * from a new thread. Nothing happens when the webhook is disabled or has no URL.
     */
    private void sendDiscordWebhook(String eventType, String winnerName, EnderDragon dragon) {
        if (!config.getBoolean("discord-webhook.enabled", false)) return;
        
        String webhookUrl = config.getString("discord-webhook.url");
        if (webhookUrl == null || webhookUrl.isEmpty()) return;
        
        JSONObject webhookData = new JSONObject();
        
        // The username and avatar fields are sent only when configured.
        if (config.contains("discord-webhook.username")) {
            webhookData.put("username", config.getString("discord-webhook.username"));
        }
        if (config.contains("discord-webhook.avatar-url")) {
            webhookData.put("avatar_url", config.getString("discord-webhook.avatar-url"));
        }
        
        // Обработка простого текста (content)
        if (config.contains("discord-webhook.messages." + eventType + ".content")) {
            String content = config.getString("discord-webhook.messages." + eventType + ".content");
            if (content != null && !content.isEmpty()) {
                // The start and end events pass no winner, so %player% becomes the fixed fallback
                // name.
                content = content.replace("%player%", winnerName != null ? winnerName : "Неизвестный");
                webhookData.put("content", content);
            }
        }
        
        // Обработка эмбедов
        if (config.contains("discord-webhook.messages." + eventType + ".embeds")) {
            // Each map in the configured list becomes one embed object.
            List<Map<?, ?>> embedMaps = config.getMapList("discord-webhook.messages." + eventType + ".embeds");
            JSONArray embeds = new JSONArray();
            
            for (Map<?, ?> embedMap : embedMaps) {
                JSONObject embed = new JSONObject();
                
                // Заголовок и описание
                if (embedMap.containsKey("title")) {
                    String title = embedMap.get("title").toString()
                            .replace("%player%", winnerName != null ? winnerName : "Неизвестный");
                    embed.put("title", title);
                }
                if (embedMap.containsKey("description")) {
                    String description = embedMap.get("description").toString()
                            .replace("%player%", winnerName != null ? winnerName : "Неизвестный");
                    embed.put("description", description);
                }
                
                // Цвет (может быть в формате #HEX или числовом)
                if (embedMap.containsKey("color")) {
                    try {
                        String colorStr = embedMap.get("color").toString();
                        // A "#" prefix is read as hex, anything else as decimal: "#FF0000" gives
                        // 16711680 and "255" gives 255. Unparsable text falls back to the fixed
                        // default.
                        if (colorStr.startsWith("#")) {
                            embed.put("color", Integer.parseInt(colorStr.substring(1), 16));
                        } else {
                            embed.put("color", Integer.parseInt(colorStr));
                        }
                    } catch (NumberFormatException e) {
                        embed.put("color", 0x9932CC); // Фиолетовый по умолчанию
                    }
                }
                
                // URL
                if (embedMap.containsKey("url")) {
                    embed.put("url", embedMap.get("url"));
                }
                
                // Автор
                if (embedMap.containsKey("author")) {
                    JSONObject author = new JSONObject();
                    // Author and footer must be YAML maps for these casts; only the listed keys
                    // are copied.
                    Map<?, ?> authorMap = (Map<?, ?>) embedMap.get("author");
                    if (authorMap.containsKey("name")) author.put("name", authorMap.get("name"));
                    if (authorMap.containsKey("url")) author.put("url", authorMap.get("url"));
                    if (authorMap.containsKey("icon_url")) author.put("icon_url", authorMap.get("icon_url"));
                    embed.put("author", author);
                }
                
                // Изображение
                if (embedMap.containsKey("image")) {
                    JSONObject image = new JSONObject();
                    // Image and thumbnail are configured as plain URL strings and wrapped as
                    // {"url": value}.
                    image.put("url", embedMap.get("image"));
                    embed.put("image", image);
                }
                
                // Миниатюра
                if (embedMap.containsKey("thumbnail")) {
                    JSONObject thumbnail = new JSONObject();
                    thumbnail.put("url", embedMap.get("thumbnail"));
                    embed.put("thumbnail", thumbnail);
                }
                
                // Подпись
                if (embedMap.containsKey("footer")) {
                    JSONObject footer = new JSONObject();
                    Map<?, ?> footerMap = (Map<?, ?>) embedMap.get("footer");
                    if (footerMap.containsKey("text")) footer.put("text", footerMap.get("text"));
                    if (footerMap.containsKey("icon_url")) footer.put("icon_url", footerMap.get("icon_url"));
                    embed.put("footer", footer);
                }
                
                // Поля
                if (embedMap.containsKey("fields")) {
                    JSONArray fields = new JSONArray();
                    // Fields must be a list of maps; each one copies name and value and is always
                    // sent with inline set to false.
                    List<Map<?, ?>> fieldMaps = (List<Map<?, ?>>) embedMap.get("fields");
                    for (Map<?, ?> fieldMap : fieldMaps) {
                        JSONObject field = new JSONObject();
                        field.put("name", fieldMap.get("name"));
                        field.put("value", fieldMap.get("value"));
                        field.put("inline", false);
                        fields.add(field);
                    }
                    embed.put("fields", fields);
                }
                
                // Временная метка
                if (embedMap.containsKey("timestamp")) {
                    // The value true is replaced by the current instant in ISO-8601 UTC form; any
                    // other value is sent as written.
                    if (Boolean.TRUE.equals(embedMap.get("timestamp"))) {
                        embed.put("timestamp", new Date().toInstant().toString());
                    } else {
                        embed.put("timestamp", embedMap.get("timestamp"));
                    }
                }
                
                embeds.add(embed);
            }
            
            // The embeds key is left out when the list is empty.
            if (!embeds.isEmpty()) {
                webhookData.put("embeds", embeds);
            }
        }
        
        // Отправка запроса
        new Thread(() -> {
            try {
                // Runs on its own thread, so the server tick does not wait on the network; the
                // payload was fully built before this thread reads it.
                URL url = new URL(webhookUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                
                try (OutputStream os = connection.getOutputStream()) {
                    // The payload is encoded as UTF-8 so that non-ASCII text in names and messages
                    // keeps its bytes.
                    byte[] input = webhookData.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                
                // Reading the status code completes the request; the code and any response body
                // are not checked.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                // Network and URL errors are only logged, so a failed webhook never affects the
                // event itself.
                getLogger().warning("Ошибка при отправке Discord вебхука: " + e.getMessage());
            }
        }).start();
    }

    private String parseHexColors(String text) {
        if (text == null) return "";
        
        // Rewrites ampersand colour codes into section-sign codes for chat, so "&5Dragon" becomes
        // "§5Dragon" and "&#9932CC" becomes "§x§9§9§3§2§C§C"; a null text yields an empty string
        // rather than failing.
        text = text.replaceAll("(?i)&#([0-9a-f])([0-9a-f])([0-9a-f])([0-9a-f])([0-9a-f])([0-9a-f])", "&x&$1&$2&$3&$4&$5&$6");
        // Runs after the hex rewrite, because that pattern looks for the ampersand; every other
        // ampersand is converted as well, so "A & B" becomes "A § B".
        text = text.replace("&", "§");
        
        return text;
    }
}
