// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player; the server supplies what a player does to the world and to the console. */
public abstract class Player extends Entity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    protected Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }

    /** Null empties the hand. */
    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    /** The older name of teleport. */
    public void teleportTo(Location location) {
        teleport(location);
    }

    public abstract boolean isOp();
    public abstract void sendMessage(String message);
    public abstract void kickPlayer(String reason);
}
