// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;

public class VehicleDamageEvent extends VehicleEvent {
    private final Entity attacker;
    private int damage;

    public VehicleDamageEvent(Vehicle vehicle, Entity attacker, int damage) {
        super(Type.VEHICLE_DAMAGE, vehicle);
        this.attacker = attacker;
        this.damage = damage;
    }

    public Entity getAttacker() { return attacker; }
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
