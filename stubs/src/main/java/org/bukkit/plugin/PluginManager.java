// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;
import org.bukkit.event.vehicle.VehicleListener;

/** The server's plug-ins, which of them are enabled, and the listeners they registered. */
public class PluginManager {
    private static final Logger log = Logger.getLogger("Minecraft");

    private static class Registration {
        final Event.Type type;
        final Listener listener;
        final Event.Priority priority;
        final Plugin plugin;

        Registration(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
            this.type = type;
            this.listener = listener;
            this.priority = priority;
            this.plugin = plugin;
        }
    }

    private final List<Plugin> plugins = new ArrayList<>();
    private final Set<Plugin> enabled = new HashSet<>();
    private final List<Registration> registrations = new ArrayList<>();

    /**
     * Plug-ins are added here only as ready-made objects, unlike Bukkit, whose PluginManager has
     * no such method and loads each plug-in itself from its jar file in the plugins folder.
     */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getDescription().getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    public void enablePlugin(Plugin plugin) {
        if (enabled.add(plugin)) {
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                log.log(Level.SEVERE, "Error while enabling " + plugin.getDescription().getName(), e);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
        }
    }

    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        registrations.add(new Registration(type == Event.Type.ENTITY_DAMAGED ? Event.Type.ENTITY_DAMAGE : type,
                listener, priority, plugin));
        registrations.sort(Comparator.comparing(registration -> registration.priority));
    }

    /** Hands the event to every listener registered for its type; a listener's failure is logged. */
    public void callEvent(Event event) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.type == event.getType()) {
                try {
                    deliver(registration.listener, event);
                } catch (RuntimeException e) {
                    log.log(Level.SEVERE, "Could not pass event " + event.getType() + " to "
                            + registration.plugin.getDescription().getName(), e);
                }
            }
        }
    }

    private static void deliver(Listener listener, Event event) {
        switch (event.getType()) {
        case PLAYER_LOGIN: ((PlayerListener) listener).onPlayerLogin((PlayerLoginEvent) event); break;
        case PLAYER_JOIN: ((PlayerListener) listener).onPlayerJoin((PlayerJoinEvent) event); break;
        case PLAYER_QUIT: ((PlayerListener) listener).onPlayerQuit((PlayerQuitEvent) event); break;
        case PLAYER_CHAT: ((PlayerListener) listener).onPlayerChat((PlayerChatEvent) event); break;
        case PLAYER_COMMAND_PREPROCESS:
            ((PlayerListener) listener).onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
            break;
        case PLAYER_MOVE: ((PlayerListener) listener).onPlayerMove((PlayerMoveEvent) event); break;
        case PLAYER_INTERACT: ((PlayerListener) listener).onPlayerInteract((PlayerInteractEvent) event); break;
        case PLAYER_PICKUP_ITEM: ((PlayerListener) listener).onPlayerPickupItem((PlayerPickupItemEvent) event); break;
        case PLAYER_DROP_ITEM: ((PlayerListener) listener).onPlayerDropItem((PlayerDropItemEvent) event); break;
        case BLOCK_PLACE: ((BlockListener) listener).onBlockPlace((BlockPlaceEvent) event); break;
        case BLOCK_DAMAGE: ((BlockListener) listener).onBlockDamage((BlockDamageEvent) event); break;
        case BLOCK_BREAK: ((BlockListener) listener).onBlockBreak((BlockBreakEvent) event); break;
        case ENTITY_DAMAGE: ((EntityListener) listener).onEntityDamage((EntityDamageEvent) event); break;
        case ENTITY_TARGET: ((EntityListener) listener).onEntityTarget((EntityTargetEvent) event); break;
        case ENTITY_EXPLODE: ((EntityListener) listener).onEntityExplode((EntityExplodeEvent) event); break;
        case ENTITY_DEATH: ((EntityListener) listener).onEntityDeath((EntityDeathEvent) event); break;
        case VEHICLE_ENTER: ((VehicleListener) listener).onVehicleEnter((VehicleEnterEvent) event); break;
        case VEHICLE_DAMAGE: ((VehicleListener) listener).onVehicleDamage((VehicleDamageEvent) event); break;
        case VEHICLE_COLLISION_ENTITY:
            ((VehicleListener) listener).onVehicleEntityCollision((VehicleEntityCollisionEvent) event);
            break;
        default: break;
        }
    }
}
