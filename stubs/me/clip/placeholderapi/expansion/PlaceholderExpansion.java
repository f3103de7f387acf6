// Stand-in for PlaceholderAPI, which no reachable registry serves: only what Jukeboxer calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params%, or null to leave the placeholder as it is. */
    public abstract String onPlaceholderRequest(Player player, String params);

    /** Registers with the loaded PlaceholderAPI plug-in; false when there is none. */
    public boolean register() {
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPI placeholderAPI)) {
            return false;
        }
        placeholderAPI.getExpansions().put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
