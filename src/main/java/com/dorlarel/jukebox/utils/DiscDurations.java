/*
 * Maps vanilla music disc materials to fixed durations, filled once in a static block. getDuration
 * falls back to 300 for any material not in the map. isDisc reports membership in that same map,
 * so only the listed materials count as discs.
 */
package com.dorlarel.jukebox.utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class DiscDurations {
    
    private static final Map<Material, Integer> DURATIONS = new HashMap<>();
    
    static {
        DURATIONS.put(Material.MUSIC_DISC_13, 178);
        DURATIONS.put(Material.MUSIC_DISC_CAT, 185);
        DURATIONS.put(Material.MUSIC_DISC_BLOCKS, 345);
        DURATIONS.put(Material.MUSIC_DISC_CHIRP, 185);
        DURATIONS.put(Material.MUSIC_DISC_FAR, 174);
        DURATIONS.put(Material.MUSIC_DISC_MALL, 197);
        DURATIONS.put(Material.MUSIC_DISC_MELLOHI, 96);
        DURATIONS.put(Material.MUSIC_DISC_STAL, 150);
        DURATIONS.put(Material.MUSIC_DISC_STRAD, 188);
        DURATIONS.put(Material.MUSIC_DISC_WARD, 251);
        DURATIONS.put(Material.MUSIC_DISC_11, 71);
        DURATIONS.put(Material.MUSIC_DISC_WAIT, 238);
        DURATIONS.put(Material.MUSIC_DISC_OTHERSIDE, 195);
        DURATIONS.put(Material.MUSIC_DISC_5, 178);
        DURATIONS.put(Material.MUSIC_DISC_PIGSTEP, 148);
        DURATIONS.put(Material.MUSIC_DISC_RELIC, 218);
        DURATIONS.put(Material.MUSIC_DISC_PRECIPICE, 299);
        DURATIONS.put(Material.MUSIC_DISC_CREATOR, 176);
        DURATIONS.put(Material.MUSIC_DISC_CREATOR_MUSIC_BOX, 73);
    }
    
    public static int getDuration(Material material) {
        // Because of the fallback, getDuration also returns 300 for non-disc materials, so callers
        // that must tell discs apart need isDisc.
        return DURATIONS.getOrDefault(material, 300);
    }
    
    public static boolean isDisc(Material material) {
        return DURATIONS.containsKey(material);
    }
}
