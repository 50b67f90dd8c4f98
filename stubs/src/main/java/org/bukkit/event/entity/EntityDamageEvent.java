// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
    public enum DamageCause {
        ENTITY_ATTACK, FALL
    }

    private final DamageCause cause;

    public EntityDamageEvent(Entity damagee, DamageCause cause) {
        super(Type.ENTITY_DAMAGE, damagee);
        this.cause = cause;
    }

    public DamageCause getCause() { return cause; }
}
