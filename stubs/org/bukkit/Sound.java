// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_WOODEN_BUTTON_CLICK_OFF, BLOCK_NOTE_BLOCK_PLING
}
