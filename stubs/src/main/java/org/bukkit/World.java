// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final List<Entity> entities = new ArrayList<>();
    private final DragonBattle battle = new DragonBattle();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public File getWorldFolder() {
        return new File(Bukkit.worldContainer, name);
    }

    public Location getSpawnLocation() {
        return new Location(this);
    }

    public DragonBattle getEnderDragonBattle() {
        return battle;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The live list: entities join and leave it through Entity.moveTo. */
    public List<Entity> getEntities() {
        // Unlike Bukkit, which returns a new list, this hands out its own list, so removing from
        // it removes the entity.
        return entities;
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).collect(Collectors.toList());
    }
}
