// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit;

public enum Material {
    DRAGON_EGG
}
