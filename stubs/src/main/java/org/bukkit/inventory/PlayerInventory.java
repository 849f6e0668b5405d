// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.inventory;

import java.util.ArrayList;

public class PlayerInventory extends ArrayList<ItemStack> {
    public void addItem(ItemStack item) {
        // Appends without stacking or slot limit, unlike Bukkit.
        add(item);
    }
}
