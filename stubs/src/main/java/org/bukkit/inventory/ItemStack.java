// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    @Override
    public String toString() {
        // Bukkit prints type and amount, but this prints the name only.
        return type.name();
    }
}
