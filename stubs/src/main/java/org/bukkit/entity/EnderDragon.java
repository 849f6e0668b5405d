// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.entity;

public class EnderDragon extends Entity {
    public double health = 200;

    public EnderDragon() {
        super(EntityType.ENDER_DRAGON);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return 200;
    }

    @Override
    public String toString() {
        return "EnderDragon " + health + "/" + getMaxHealth();
    }
}
