/*
 * Cancels fall damage for players when the block under their feet has type id 20 and exactly two
 * of its four horizontal neighbours on that level have type id 35; in every other case the damage
 * goes through unchanged.
 */
package com.elbenix.sunshe.QuickStrasse;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;

public class QuickStrasseEntityListener extends EntityListener
{
	public static QuickStrasse plugin;
	public QuickStrasseEntityListener(QuickStrasse instance)
    {
        plugin = instance;
    }

	public void onEntityDamage(EntityDamageEvent event)
	{
		try{
		if(!event.getCause().equals(EntityDamageEvent.DamageCause.FALL))
			return;
		if(!(event.getEntity() instanceof Player))
			return;
		Player p = (Player)event.getEntity();		
		World world = p.getWorld();
		 
		Location loc = p.getLocation();
		Block block = world.getBlockAt(loc);
		int x = block.getX(), y = block.getY(), z = block.getZ();
		// Block one level below the block containing the player's location.
		Block b = world.getBlockAt(x,y-1,z);
	 
		int i = 0;
		if (b.getTypeId()!=20)
			return;

		b = world.getBlockAt(x,y-1,z+1);
		if(b.getTypeId()==35)
			i++;
		b = world.getBlockAt(x,y-1,z-1);
		if(b.getTypeId()==35)
			i++;
		b = world.getBlockAt(x+1,y-1,z);
		if(b.getTypeId()==35)
			i++;
		b = world.getBlockAt(x-1,y-1,z);
		if(b.getTypeId()==35)
			i++;
		 
		// A count of zero, one, three or four lets the damage through.
		if(i != 2)
			return;
		 
		event.setCancelled(true);
		}
		catch(Exception e)
		{
			return;
		}
	 
	}
}
