/*
 * Stops unauthorized players from hurting chosen mob types, and tracks which player each creeper
 * is targeting. Damage from a player who is not authorized is cancelled per mob type unless that
 * player holds the matching permission node or the plugin allows that attack for everyone. When a
 * creeper targets a player, the plugin stores the pair under the creeper's entity ID. On explosion
 * that entry decides whether to cancel the blast, and both explosion and death remove it. Every
 * handler catches all exceptions; explode and target handlers cancel the event when one occurs.
 */
package com.elbenix.sunshe.GuestPrev;

import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.entity.EntityTargetEvent;

public class GuestPrevEntityListener extends EntityListener {

   	/**
   	 * Static, so every instance shares the plugin passed to the most recent constructor.
   	 */
   	public static GuestPrev plugin;

    public GuestPrevEntityListener(final GuestPrev instance){

        plugin = instance;
	}
	
    public void onEntityDamage(EntityDamageEvent event) {
    	try {
	        Entity entity = event.getEntity();
	        // Damage not caused by an entity, such as falling, fails this cast with
	        // ClassCastException. The empty catch swallows it, so that damage goes through
	        // unchanged.
	        Entity sourcedam = ((EntityDamageByEntityEvent)event).getDamager();
	        if (sourcedam instanceof Player) {
	            Player player = (Player)sourcedam;
	            // Authorized players are never restricted here.
	            if ((player != null) && (!plugin.isAuthorized(player))) {
	                // Each check skips an event that is already cancelled, whether by an earlier
	                // line or another listener. A block needs both the permission node to be
	                // missing and the plugin-wide setting to be off. The node strings are matched
	                // exactly as written.
	                if ((!event.isCancelled()) && ((entity instanceof Sheep)) && (!plugin.HasPermissions(player, "guestprev.attack.sheeps")) && (!plugin.CanAttackSheeps())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Cow)) && (!plugin.HasPermissions(player, "guestprev.attack.cows")) && (!plugin.CanAttackCows())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Pig)) && (!plugin.HasPermissions(player, "guestprev.attack.pigs")) && (!plugin.CanAttackPigs())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Chicken)) && (!plugin.HasPermissions(player, "guestprev.attack.chickens")) && (!plugin.CanAttackChickens())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Squid)) && (!plugin.HasPermissions(player, "guestprev.attack.squids")) && (!plugin.CanAttackSquids())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Zombie)) && (!plugin.HasPermissions(player, "guestprev.attack.zombies")) && (!plugin.CanAttackZombies())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Skeleton)) && (!plugin.HasPermissions(player, "guestprev.attack.skeletons")) && (!plugin.CanAttackSkeletons())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Spider)) && (!plugin.HasPermissions(player, "guestprev.attack.spiders")) && (!plugin.CanAttackSpiders())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Creeper)) && (!plugin.HasPermissions(player, "guestprev.attack.creepers")) && (!plugin.CanAttackCreepers())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Slime)) && (!plugin.HasPermissions(player, "guestprev.attack.slimes")) && (!plugin.CanAttackSlimes())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Ghast)) && (!plugin.HasPermissions(player, "guestprev.attack.guasts")) && (!plugin.CanAttackGuasts())) {
	                    event.setCancelled(true);
	                }
	                if ((!event.isCancelled()) && ((entity instanceof Wolf)) && (!plugin.HasPermissions(player, "guestprev.attack.wolfs")) && (!plugin.CanAttackWolfs())) {
	                    event.setCancelled(true);
	                }
	            }
	        }
    	} catch (Exception e) {
    	}
    }
    
    public void onEntityTarget(EntityTargetEvent event) {
    	try {
	        // Only creepers targeting a player are recorded; any other targeting passes through.
	        if(event.getEntity() instanceof Creeper){
	            Entity entity = event.getEntity();
	        	if(event.getTarget() instanceof Player){
		            Player target = (Player)event.getTarget();
		            if(target != null){
			            // Stores the target keyed by entity ID, so the later explosion can find
			            // the player.
			            plugin.RemoteCreep(entity.getEntityId(), target);
		            }
	        	}
	        }
		} catch (Exception e1) {
			// If recording fails, the creeper is stopped from targeting rather than left
			// untracked.
			event.setCancelled(true);
		}
    }
    
    public void onEntityExplode(EntityExplodeEvent event) {
    	try {
	        if(event.getEntity() instanceof Creeper){
	            Entity entity = event.getEntity();
	            Player target = plugin.GetCreepTarget(entity.getEntityId());
	            // The blast is cancelled only when the recorded target is unauthorized and creeper
	            // prevention is on.
	            if(!plugin.isAuthorized(target)){
	            	if(plugin.IsCreepersPrevented()){
		                event.setCancelled(true);
	            	}
	            }
	            // The entry is removed after the decision, so each recorded target is used once.
	            plugin.removeRemoteCreep(entity.getEntityId());
	        }
		} catch (Exception e) {
			// Any failure in the lookup or checks cancels the explosion.
			event.setCancelled(true);
		}
    }
    
    public void onEntityDeath(EntityDeathEvent event) {
    	try {
    		if(event.getEntity() instanceof Creeper){
	            Entity entity = event.getEntity();
	            // Clears the record for a creeper that died without exploding.
	            plugin.removeRemoteCreep(entity.getEntityId());
	        }
		} catch (Exception e) {
		}
    }

}
