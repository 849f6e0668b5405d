// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit;

/**
 * Holds only a world; Bukkit's Location also has coordinates.
 */
public class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
