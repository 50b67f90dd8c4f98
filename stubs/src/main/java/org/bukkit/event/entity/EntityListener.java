// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

public class EntityListener implements Listener {
    public void onEntityDamage(EntityDamageEvent event) {}
    public void onEntityTarget(EntityTargetEvent event) {}
    public void onEntityExplode(EntityExplodeEvent event) {}
    public void onEntityDeath(EntityDeathEvent event) {}
}
