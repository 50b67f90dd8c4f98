// Stand-in for the Bukkit API (not served by any registry here), with only what the plug-ins call.
package org.bukkit.entity;

public class Sheep extends Entity {
}
