// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;

    /** Called by the server once, when it loads the plug-in. */
    public final void initialize(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    /** plugins/NAME/ in the server folder, NAME as plugin.yml gives it. */
    public File getDataFolder() { return dataFolder; }
}
