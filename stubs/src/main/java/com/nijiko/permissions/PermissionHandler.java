// Stand-in for the Permissions plug-in's handler (not served by any registry here), with only what
// GuestPrev calls. It is also the one reader of the permission file for the GroupManager stand-in.
package com.nijiko.permissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.bukkit.entity.Player;

/**
 * Reads a permission file of lines such as users.NAME.group=GROUP, users.NAME.permissions=node,node,
 * groups.GROUP.permissions=node,node and groups.GROUP.build=true. Player and group names match
 * ignoring case; nodes match exactly. The server has one world, so the world is not asked.
 */
public class PermissionHandler {
    /** The file's name in the plug-in's data folder. */
    public static final String FILE = "permissions.properties";

    private final Properties entries = new Properties();

    public PermissionHandler(File file) throws IOException {
        Properties read = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            read.load(in);
        }
        for (String key : read.stringPropertyNames()) {
            entries.setProperty(key.toLowerCase(), read.getProperty(key).trim());
        }
    }

    /** True when the player's own entry or the player's group lists the node. */
    public boolean has(Player player, String node) {
        return lists("users." + player.getName() + ".permissions", node)
                || lists("groups." + getGroup(null, player.getName()) + ".permissions", node);
    }

    public String getGroup(String world, String playerName) {
        return entries.getProperty(("users." + playerName + ".group").toLowerCase());
    }

    public boolean canGroupBuild(String world, String group) {
        return Boolean.parseBoolean(entries.getProperty(("groups." + group + ".build").toLowerCase()));
    }

    private boolean lists(String key, String node) {
        return Arrays.asList(entries.getProperty(key.toLowerCase(), "").split("\\s*,\\s*")).contains(node);
    }
}
