// Stand-in for PlaceholderAPI, which no reachable registry serves: only what Jukeboxer calls.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The PlaceholderAPI plug-in: it holds the registered expansions and sets placeholders in text. */
public class PlaceholderAPI implements Plugin {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    @Override
    public String getName() {
        return "PlaceholderAPI";
    }

    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }

    /** Replaces each %identifier_params% by its expansion's answer; others stay as they are. */
    public static String setPlaceholders(Player player, String text) {
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPI placeholderAPI)) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = placeholderAPI.expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
