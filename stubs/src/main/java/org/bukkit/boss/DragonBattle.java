// Stand-in for the game server's API, written from the plug-in's calls.
package org.bukkit.boss;

public class DragonBattle {
    public boolean previouslyKilled;

    public boolean hasBeenPreviouslyKilled() {
        return previouslyKilled;
    }
}
