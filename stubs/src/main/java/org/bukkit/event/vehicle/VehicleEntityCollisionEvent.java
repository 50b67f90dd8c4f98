// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;

public class VehicleEntityCollisionEvent extends VehicleEvent {
    private final Entity entity;

    public VehicleEntityCollisionEvent(Vehicle vehicle, Entity entity) {
        super(Type.VEHICLE_COLLISION_ENTITY, vehicle);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
