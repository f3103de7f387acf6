// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit;

public enum Material {
    AIR, JUKEBOX, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BARRIER, LIME_DYE, GRAY_DYE, BOOK, ARROW,
    MUSIC_DISC_13, MUSIC_DISC_CAT, MUSIC_DISC_BLOCKS, MUSIC_DISC_CHIRP, MUSIC_DISC_FAR, MUSIC_DISC_MALL,
    MUSIC_DISC_MELLOHI, MUSIC_DISC_STAL, MUSIC_DISC_STRAD, MUSIC_DISC_WARD, MUSIC_DISC_11, MUSIC_DISC_WAIT,
    MUSIC_DISC_OTHERSIDE, MUSIC_DISC_5, MUSIC_DISC_PIGSTEP, MUSIC_DISC_RELIC, MUSIC_DISC_PRECIPICE,
    MUSIC_DISC_CREATOR, MUSIC_DISC_CREATOR_MUSIC_BOX;

    /** The material of that name, or null when there is none. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
