// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.event;

public interface Listener {
}
