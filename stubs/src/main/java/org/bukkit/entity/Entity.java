// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private static int lastId;
    private final int entityId = ++lastId;
    protected Location location;

    public int getEntityId() { return entityId; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public void teleport(Location location) {
        this.location = location.clone();
    }
}
