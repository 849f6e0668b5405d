// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private World world;

    public Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() {
        return type;
    }

    /** Leaves the current world, if any, and joins the given one (none for null). */
    public void moveTo(World to) {
        if (world != null) world.getEntities().remove(this);
        world = to;
        if (to != null) to.getEntities().add(this);
    }

    public boolean teleport(Location location) {
        moveTo(location.getWorld());
        return true;
    }
}
