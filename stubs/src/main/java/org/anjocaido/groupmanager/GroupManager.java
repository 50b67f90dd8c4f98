// Stand-in for the GroupManager plug-in (not served by any registry here), with only what GuestPrev
// calls. The stand-in server installs it when plugins/GroupManager/permissions.properties exists.
package org.anjocaido.groupmanager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;

public class GroupManager extends JavaPlugin {
    private WorldsHolder worldsHolder;

    public void onEnable() {
        try {
            worldsHolder = new WorldsHolder(new File(getDataFolder(), PermissionHandler.FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onDisable() {
    }

    public WorldsHolder getWorldsHolder() {
        return worldsHolder;
    }

    /** The permissions of every world; the server has one. */
    public static class WorldsHolder {
        private final WorldPermissions permissions;

        WorldsHolder(File file) throws IOException {
            permissions = new WorldPermissions(file);
        }

        public WorldPermissions getWorldPermissions(Player player) {
            return permissions;
        }
    }

    /** The same file format as the Permissions stand-in, asked without a world. */
    public static class WorldPermissions extends PermissionHandler {
        WorldPermissions(File file) throws IOException {
            super(file);
        }

        public String getGroup(String playerName) {
            return getGroup(null, playerName);
        }

        public boolean canGroupBuild(String group) {
            return canGroupBuild(null, group);
        }
    }
}
