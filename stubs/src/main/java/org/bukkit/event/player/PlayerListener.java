// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

/**
 * Join and quit come in two forms, from two months of the API: the server calls the
 * PlayerJoinEvent and PlayerQuitEvent forms, which hand on to the PlayerEvent forms unless
 * overridden.
 */
public class PlayerListener implements Listener {
    public void onPlayerLogin(PlayerLoginEvent event) {}
    public void onPlayerJoin(PlayerJoinEvent event) { onPlayerJoin((PlayerEvent) event); }
    public void onPlayerJoin(PlayerEvent event) {}
    public void onPlayerQuit(PlayerQuitEvent event) { onPlayerQuit((PlayerEvent) event); }
    public void onPlayerQuit(PlayerEvent event) {}
    public void onPlayerChat(PlayerChatEvent event) {}
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {}
    public void onPlayerMove(PlayerMoveEvent event) {}
    public void onPlayerInteract(PlayerInteractEvent event) {}
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {}
    public void onPlayerDropItem(PlayerDropItemEvent event) {}
}
