// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.event.player;

/** Fired when a player joins; the plug-in's handler reads nothing from it. */
public class PlayerJoinEvent {
}
