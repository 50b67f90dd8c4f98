// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.vehicle;

import org.bukkit.event.Listener;

public class VehicleListener implements Listener {
    public void onVehicleEnter(VehicleEnterEvent event) {}
    public void onVehicleDamage(VehicleDamageEvent event) {}
    public void onVehicleEntityCollision(VehicleEntityCollisionEvent event) {}
}
