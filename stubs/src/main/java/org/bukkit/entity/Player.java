// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    public boolean online = true;

    public Player(String name) {
        super(EntityType.PLAYER);
        this.name = name;
    }

    public UUID getUniqueId() {
        // Hashes the bare name, unlike a real server, where the id comes from the account.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public String toString() {
        return name;
    }
}
