// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
