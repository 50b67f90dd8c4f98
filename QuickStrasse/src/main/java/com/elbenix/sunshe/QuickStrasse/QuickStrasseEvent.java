/*
 * Runnable that teleports the stored player to the stored location, doing nothing if either was
 * null.
 */
package com.elbenix.sunshe.QuickStrasse;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class QuickStrasseEvent implements Runnable {
	private Location location = null;
	private Player player = null;		
	 
	public QuickStrasseEvent(Player p, Location l) {
		location = l;
		player = p;
	}

	@Override
	public void run()
	{
		if(player!=null) 
		{
			if(location == null)
				return;
			player.teleportTo(location);
		}
	}
}
