// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Type type, Entity entity) {
        super(type);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
