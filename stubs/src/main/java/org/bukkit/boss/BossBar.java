// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private final String title;
    private final BarColor color;
    private final BarStyle style;
    private double progress = 1.0;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void removeAll() {
        players.clear();
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    public void setProgress(double progress) {
        // Takes any value, unlike Bukkit, whose setProgress throws for progress outside 0.0 to
        // 1.0.
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "'" + title + "' " + color + " " + style + " progress " + progress + " players " + players;
    }
}
