// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;

    public WorldCreator(String name) {
        this.name = name;
    }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        // The flag is ignored here, unlike Bukkit.
        return this;
    }

    /** Makes a new, empty world and loads it. */
    public World createWorld() {
        World world = new World(name, environment);
        Bukkit.worlds.add(world);
        return world;
    }
}
