/*
 * Exposes jukebox state to PlaceholderAPI under the jukeboxer identifier by answering text
 * requests from the data JukeboxManager holds. onPlaceholderRequest matches the requested name and
 * hands off to helpers. Each helper scans the map from getActiveJukeboxes, which is keyed by
 * jukebox location and valued by the disc item. Nearest-jukebox and radius lookups only consider
 * jukeboxes in the player's own world. Requests that need a player answer N/A or false when none
 * is given.
 */
package com.dorlarel.jukebox.placeholders;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.managers.JukeboxManager;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class JukeboxPlaceholders extends PlaceholderExpansion {
    
    private final Jukeboxer plugin;
    private final JukeboxManager jukeboxManager;
    
    /**
     * The manager is fetched from its singleton once here and reused by every request.
     */
    public JukeboxPlaceholders(Jukeboxer plugin) {
        this.plugin = plugin;
        this.jukeboxManager = JukeboxManager.getInstance();
    }
    
    @Override
    @NotNull
    public String getIdentifier() {
        return "jukeboxer";
    }
    
    @Override
    @NotNull
    public String getAuthor() {
        return "ExampleAuthor.";
    }
    
    @Override
    @NotNull
    public String getVersion() {
        return "1.0.0";
    }
    
    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }
    
    /**
     * Names are compared case-insensitively, except the player_nearby_ prefix, which must match as
     * written. An unmatched name returns null, so PlaceholderAPI leaves the placeholder
     * unresolved.
     */
    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        if (params.equalsIgnoreCase("active_count")) {
            return String.valueOf(jukeboxManager.getActiveJukeboxCount());
        }
        
        if (params.equalsIgnoreCase("total_discs")) {
            return String.valueOf(jukeboxManager.getTotalDiscCount());
        }
        
        if (params.equalsIgnoreCase("nearest_disc")) {
            if (player == null) return "N/A";
            return getNearestJukeboxDisc(player);
        }
        
        if (params.equalsIgnoreCase("nearest_distance")) {
            if (player == null) return "N/A";
            return String.valueOf(getNearestJukeboxDistance(player));
        }
        
        if (params.equalsIgnoreCase("active_list")) {
            return getActiveJukeboxList();
        }
        
        if (params.startsWith("player_nearby_")) {
            if (player == null) return "false";
            try {
                // For player_nearby_10 the split gives player, nearby and 10, so the radius is 10.
                // A missing or non-numeric third part throws and ends in the catch as false.
                String[] parts = params.split("_");
                int radius = Integer.parseInt(parts[2]);
                return String.valueOf(hasNearbyJukebox(player, radius));
            } catch (Exception e) {
                return "false";
            }
        }
        
        return null;
    }
    
    /**
     * Tracks the closest same-world jukebox by straight-line distance, then asks the manager for
     * that location's current disc. None covers two cases: no jukebox in this world, or no disc
     * reported for the nearest one.
     */
    private String getNearestJukeboxDisc(Player player) {
        Location playerLoc = player.getLocation();
        Location nearestLoc = null;
        double nearestDistance = Double.MAX_VALUE;
        
        for (Location loc : jukeboxManager.getActiveJukeboxes().keySet()) {
            // Distances between locations in different worlds cannot be measured, so those
            // jukeboxes are skipped.
            if (!loc.getWorld().equals(playerLoc.getWorld())) continue;
            
            double distance = loc.distance(playerLoc);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestLoc = loc;
            }
        }
        
        if (nearestLoc == null) return "None";
        
        ItemStack disc = jukeboxManager.getCurrentDisc(nearestLoc);
        if (disc == null) return "None";
        
        return jukeboxManager.getDiscDisplayName(disc);
    }
    
    private int getNearestJukeboxDistance(Player player) {
        Location playerLoc = player.getLocation();
        double nearestDistance = Double.MAX_VALUE;
        
        for (Location loc : jukeboxManager.getActiveJukeboxes().keySet()) {
            if (!loc.getWorld().equals(playerLoc.getWorld())) continue;
            
            double distance = loc.distance(playerLoc);
            if (distance < nearestDistance) {
                nearestDistance = distance;
            }
        }
        
        // If Double.MAX_VALUE survives the loop, there is no same-world jukebox, and -1 is
        // reported. Otherwise the distance is rounded, so 12.5 becomes 13.
        return nearestDistance == Double.MAX_VALUE ? -1 : (int) Math.round(nearestDistance);
    }
    
    /**
     * Formats up to five entries as name @(x,y,z) in the map's iteration order. With seven active
     * jukeboxes, the text stops after the fifth entry and ends with ", ... (2 more)".
     */
    private String getActiveJukeboxList() {
        Map<Location, ItemStack> active = jukeboxManager.getActiveJukeboxes();
        if (active.isEmpty()) return "None";
        
        StringBuilder list = new StringBuilder();
        int count = 0;
        
        for (Map.Entry<Location, ItemStack> entry : active.entrySet()) {
            if (count > 0) list.append(", ");
            
            Location loc = entry.getKey();
            ItemStack disc = entry.getValue();
            
            list.append(jukeboxManager.getDiscDisplayName(disc))
                .append(" @(")
                .append(loc.getBlockX()).append(",")
                .append(loc.getBlockY()).append(",")
                .append(loc.getBlockZ()).append(")");
            
            count++;
            // The overflow note is only appended when more than five exist, so exactly five
            // entries end with no note.
            if (count >= 5) {
                if (active.size() > 5) {
                    list.append(", ... (").append(active.size() - 5).append(" more)");
                }
                break;
            }
        }
        
        return list.toString();
    }
    
    /**
     * The radius is inclusive, and the scan stops at the first same-world jukebox inside it.
     */
    private boolean hasNearbyJukebox(Player player, int radius) {
        Location playerLoc = player.getLocation();
        
        for (Location loc : jukeboxManager.getActiveJukeboxes().keySet()) {
            if (!loc.getWorld().equals(playerLoc.getWorld())) continue;
            
            if (loc.distance(playerLoc) <= radius) {
                return true;
            }
        }
        
        return false;
    }
}
