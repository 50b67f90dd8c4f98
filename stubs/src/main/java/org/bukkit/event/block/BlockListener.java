// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {
    public void onBlockPlace(BlockPlaceEvent event) {}
    public void onBlockDamage(BlockDamageEvent event) {}
    public void onBlockBreak(BlockBreakEvent event) {}
}
