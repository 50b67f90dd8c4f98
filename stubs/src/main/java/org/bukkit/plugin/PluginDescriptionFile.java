// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.plugin;

/** The name, main class and version that a plug-in's plugin.yml gives. */
public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;

    public PluginDescriptionFile(String name, String main, String version) {
        this.name = name;
        this.main = main;
        this.version = version;
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
}
