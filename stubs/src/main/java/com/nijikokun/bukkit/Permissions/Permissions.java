// Stand-in for the Permissions plug-in (not served by any registry here), with only what GuestPrev
// calls. The stand-in server installs it when plugins/Permissions/permissions.properties exists.
package com.nijikokun.bukkit.Permissions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.plugin.java.JavaPlugin;

import com.nijiko.permissions.PermissionHandler;

public class Permissions extends JavaPlugin {
    private PermissionHandler handler;

    public void onEnable() {
        try {
            handler = new PermissionHandler(new File(getDataFolder(), PermissionHandler.FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onDisable() {
    }

    public PermissionHandler getHandler() {
        return handler;
    }
}
