// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.event;

/** Handlers are called in this order. */
public enum EventPriority {
    NORMAL, HIGH, MONITOR
}
