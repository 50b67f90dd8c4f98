/*
 * Guards block placing, damaging and breaking, and runs an admin-only tool that builds type 7
 * walls. Unauthorized players have their place and break events cancelled and get a notice, and
 * they lose the item in hand unless item handling is allowed. Admins marked infinite get a copy of
 * the placed item back. An admin whose name is in the plugin's PlayerPlacingWall turns the next
 * placed block into type 7, and TraceWall then links it to nearby wall ends. Frozen players have
 * every block event cancelled. All handlers read the static plugin field, so the constructor must
 * run before any event arrives.
 */
package com.elbenix.sunshe.GuestPrev;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class GuestPrevBlockListener extends BlockListener {

   	/**
   	 * Static, so every instance shares the plugin passed to the most recent constructor.
   	 */
   	public static GuestPrev plugin;

    public GuestPrevBlockListener(final GuestPrev instance){

        plugin = instance;
	}
	
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = null;
        // Events without a player skip the guest check entirely.
        if ((player = event.getPlayer()) != null) {
            if(!plugin.isAuthorized(player)){
            	// The held item is cleared before the event is cancelled, so the guest keeps
            	// nothing from the attempt.
            	if(!plugin.AllowItemHandling(player)){
            		player.setItemInHand(null);
            	}
                plugin.SendPrevNotify(player);
                event.setCancelled(true);
            }
        }
        // This runs again even after the guest branch cancelled the event, so frozen and admin
        // handling still apply to a cancelled placement.
        if ((player = event.getPlayer()) != null) {
        	if(plugin.isAdmin(player)){
	        	if(plugin.isInfinite(player.getName())){
	        		// An admin in infinite mode who is not authorized gets no refill, because the
	        		// event was already cancelled above.
	        		if(plugin.isAuthorized(player)){
		        		int itemID = player.getInventory().getItemInHand().getTypeId();
		        		@SuppressWarnings("deprecation")
						short chestData = player.getInventory().getItemInHand().getDurability();
		        		int stackedItems = player.getInventory().getItemInHand().getAmount();
		        		// A partial stack is refilled by one item, and only a full stack of 64
		        		// adds another 64. For example, placing from a stack of 10 adds 1, and
		        		// placing from a stack of 64 adds 64.
		        		if(stackedItems < 64){
		        			stackedItems = 1;
		        		}
		                // The durability is cast to byte, so only its low 8 bits are passed as the
		                // data value.
		                player.getInventory().addItem(new ItemStack(itemID, stackedItems, (byte)chestData));
	        		}
	        	}
        		// A name in PlayerPlacingWall marks an admin waiting to set the first wall block;
        		// resetting it to "" ends that step before the block is turned into type 7 and
        		// traced.
        		if(plugin.PlayerPlacingWall.equalsIgnoreCase(player.getName())){
        			plugin.PlayerPlacingWall = "";
        			event.getBlockPlaced().setTypeId(7);
        			TraceWall(event.getBlockPlaced(), player.getWorld());
                    player.sendMessage("Â§3GuestPrev Notify:");
        			player.sendMessage("Â§aDone, now you can align another block to close the wall.");
        		}
        	}
            // Freezing overrides everything above, including the admin wall step.
            if(plugin.isFrozed(player.getName())){
                event.setCancelled(true);
            }
        }
    }

    /**
     * Any block damage by an admin cancels a pending wall step, whether it is stored in
     * PlayerPlacingWall or PlayerRemovingWall.
     */
    public void onBlockDamage(BlockDamageEvent event) {
        Player player = null;
        if ((player = event.getPlayer()) != null) {
        	if(plugin.isAdmin(player)){
	        	if(plugin.PlayerPlacingWall.equalsIgnoreCase(player.getName())){
	        		plugin.PlayerPlacingWall = "";
                    player.sendMessage("Â§3GuestPrev Notify:");
	        		player.sendMessage("Â§cWall action canceled.");
	        	}
	        	if(plugin.PlayerRemovingWall.equalsIgnoreCase(player.getName())){
	        		plugin.PlayerRemovingWall = "";
                    player.sendMessage("Â§3GuestPrev Notify:");
	        		player.sendMessage("Â§cWall action canceled.");
	        	}
        	}
            // Frozen players cannot even start damaging a block.
            if(plugin.isFrozed(player.getName())){
                event.setCancelled(true);
            }
        }
    }
    
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = null;
        if ((player = event.getPlayer()) != null) {
            if(!plugin.isAuthorized(player)){
            	if(!plugin.AllowItemHandling(player)){
            		player.setItemInHand(null);
            	}
                plugin.SendPrevNotify(player);
                event.setCancelled(true);
            }
        }
        // The break event is cancelled for frozen players even if they are authorized.
        if ((player = event.getPlayer()) != null) {
            if(plugin.isFrozed(player.getName())){
                event.setCancelled(true);
            }
        }
    }
    
	// Looks up to 50 blocks along each horizontal axis for the farthest loose bedrock end
	// and fills the gap between it and the placed block with bedrock.
	public void TraceWall(Block block, World w){
		// Blocks placed below Y 10 get no wall tracing at all.
		if(block.getY() >= 10){
			// Index 0 is unused. Indices 1 to 4 hold the end distance toward +z, -z, +x and -x,
			// and 0 means no end was found.
			int wallEnds[] = {0, 0, 0, 0, 0};
			int blockx = block.getX();
			int blocky = block.getY();
			int blockz = block.getZ();
			int distance = 1;
			do{
				// A type 7 block counts as an end only if IsWallEnd passes, so blocks in the
				// middle of a wall are skipped.
				if(w.getBlockAt(blockx, blocky, (distance+blockz)).getTypeId() == 7){
					if(IsWallEnd(w, blockx, blocky, (distance+blockz))){
						wallEnds[1] = distance;
					}
				}
				if(w.getBlockAt(blockx, blocky, (blockz-distance)).getTypeId() == 7){
					if(IsWallEnd(w, blockx, blocky, (blockz-distance))){
						wallEnds[2] = distance;
					}
				}
				if(w.getBlockAt(distance+blockx, blocky, blockz).getTypeId() == 7){
					if(IsWallEnd(w, distance+blockx, blocky, blockz)){
						wallEnds[3] = distance;
					}
				}
				if(w.getBlockAt((blockx-distance), blocky, blockz).getTypeId() == 7){
					if(IsWallEnd(w, (blockx-distance), blocky, blockz)){
						wallEnds[4] = distance;
					}
				}
				// The scan moves outward and overwrites each slot, so the last match (the farthest
				// end within 50) wins.
				distance = distance + 1;
			}while(distance <= 50);
			// Nothing is filled unless at least one direction found an end.
			if(wallEnds[1] >= 1 || wallEnds[2] >= 1 || wallEnds[3] >= 1 || wallEnds[4] >= 1){
				int offset = 1;
				do{
					// Only offsets strictly below the end distance are filled. With an end at
					// distance 4, offsets 1 to 3 become type 7, which closes the gap without
					// touching the end itself. Whatever occupied those positions is replaced.
					if(wallEnds[1] > offset){
						w.getBlockAt(blockx, blocky, (offset+blockz)).setTypeId(7);
					}
					if(wallEnds[2] > offset){
						w.getBlockAt(blockx, blocky, (blockz-offset)).setTypeId(7);
					}
					if(wallEnds[3] > offset){
						w.getBlockAt(offset+blockx, blocky, blockz).setTypeId(7);
					}
					if(wallEnds[4] > offset){
						w.getBlockAt((blockx-offset), blocky, blockz).setTypeId(7);
					}
					offset = offset + 1;
				}while(offset <= 50);
			}
		}
	}
	
	// True when at most one horizontal neighbour of the given block is bedrock.
	public boolean IsWallEnd(World w, int blx, int bly, int blz){
		// Counts type 7 blocks among the four horizontal neighbours at the same height.
		int wallNeighbours = 0;
		if (w.getBlockAt((blx+1), bly, blz).getTypeId() == 7) {wallNeighbours = wallNeighbours + 1;}
		if (w.getBlockAt((blx-1), bly, blz).getTypeId() == 7) {wallNeighbours = wallNeighbours + 1;}
		if (w.getBlockAt(blx, bly, (blz+1)).getTypeId() == 7) {wallNeighbours = wallNeighbours + 1;}
		if (w.getBlockAt(blx, bly, (blz-1)).getTypeId() == 7) {wallNeighbours = wallNeighbours + 1;}
		// A block in the middle of a straight wall has 2 such neighbours and is rejected. An
		// isolated block or the tip of a line has 0 or 1 and counts as an end.
		if(wallNeighbours <= 1){
			return true;
		}else{
			return false;
		}
	}

}
