/*
 * Keeps unauthorized players from entering, damaging or colliding with vehicles. Entering is
 * allowed only when the plugin's CheckVehicleInteract approves it; otherwise the player is
 * notified and the event is cancelled. Damage and collisions are cancelled outright. In all three
 * cases the held item is cleared unless item handling is allowed.
 */
package com.elbenix.sunshe.GuestPrev;

import org.bukkit.entity.Player;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;
import org.bukkit.event.vehicle.VehicleListener;

public class GuestPrevVehicleListener extends VehicleListener {

   	public static GuestPrev plugin;

    public GuestPrevVehicleListener(final GuestPrev instance){

        plugin = instance;
	}
	
    public void onVehicleEnter(VehicleEnterEvent event) {
        Player player = null;
        if(event.getEntered() instanceof Player){
	        if ((player = (Player)event.getEntered()) != null) {
	            if(!plugin.isAuthorized(player)){
	                // An empty true branch means entering is allowed, and the event goes through
	                // untouched.
	                if(plugin.CheckVehicleInteract(player, event)){
	                }else{
		                plugin.SendPrevNotify(player);
		                if(!plugin.AllowItemHandling(player)){
		                	player.setItemInHand(null);
		                }
		                event.setCancelled(true);
	                }
	            }
	        }
        }
    }

    public void onVehicleDamage(VehicleDamageEvent event) {
        Player player = null;
        if(event.getAttacker() instanceof Player){
	        if ((player = (Player)event.getAttacker()) != null) {
	            if(!plugin.isAuthorized(player)){
	            	// The damage is zeroed as well as cancelled.
	            	event.setDamage(0);
	            	if(!plugin.AllowItemHandling(player)){
	            		player.setItemInHand(null);
	            	}
	            	event.setCancelled(true);
	            }
	        }
        }
    }
    
    public void onVehicleEntityCollision(VehicleEntityCollisionEvent event) {
    	Player player = null;
        if(event.getEntity() instanceof Player){
	        if ((player = (Player)event.getEntity()) != null) {
	        	// Unlike entering, a blocked collision sends no notice.
	        	if(!plugin.isAuthorized(player)){
	            	if(!plugin.AllowItemHandling(player)){
	            		player.setItemInHand(null);
	            	}
	            	event.setCancelled(true);
	            }
	        }
        }
    }
}
