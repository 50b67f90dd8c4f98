// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent {
    private String message;
    private String format = "<%1$s> %2$s";

    public PlayerChatEvent(Type type, Player player, String message) {
        super(type, player);
        this.message = message;
    }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    /** Filled by String.format with the sender's name and the message. */
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public void setPlayer(Player player) { this.player = player; }
}
