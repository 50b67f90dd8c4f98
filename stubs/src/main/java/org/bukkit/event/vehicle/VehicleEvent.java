// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

public class VehicleEvent extends Event {
    private final Vehicle vehicle;

    public VehicleEvent(Type type, Vehicle vehicle) {
        super(type);
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() { return vehicle; }
}
