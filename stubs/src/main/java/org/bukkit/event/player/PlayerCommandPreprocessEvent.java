// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A command line, slash included, before any plug-in runs it. */
public class PlayerCommandPreprocessEvent extends PlayerChatEvent {
    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(Type.PLAYER_COMMAND_PREPROCESS, player, message);
    }
}
