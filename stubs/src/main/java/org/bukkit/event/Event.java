// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event;

public abstract class Event {
    /** The event kinds the plug-ins register for; listeners are called by kind. */
    public enum Type {
        PLAYER_LOGIN, PLAYER_JOIN, PLAYER_QUIT, PLAYER_CHAT, PLAYER_COMMAND_PREPROCESS, PLAYER_MOVE,
        PLAYER_INTERACT, PLAYER_PICKUP_ITEM, PLAYER_DROP_ITEM,
        BLOCK_PLACE, BLOCK_DAMAGE, BLOCK_BREAK,
        /** ENTITY_DAMAGED is the older name of ENTITY_DAMAGE: both hear the same events. */
        ENTITY_DAMAGE, ENTITY_DAMAGED, ENTITY_TARGET, ENTITY_EXPLODE, ENTITY_DEATH,
        VEHICLE_ENTER, VEHICLE_DAMAGE, VEHICLE_COLLISION_ENTITY
    }

    /** Listeners are called in this order. */
    public enum Priority {
        Normal, Highest
    }

    private final Type type;
    private boolean cancelled;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() { return type; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
