// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Player[] getOnlinePlayers();
    /** The online player of that name, ignoring case, or null. */
    Player getPlayer(String name);
    int getMaxPlayers();
}
