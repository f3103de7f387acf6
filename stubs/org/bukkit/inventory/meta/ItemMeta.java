// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Unlike Bukkit, where item meta is an interface got from an item or the item factory, this stub
 * is a plain class that keeps only a display name, lore and custom model data.
 */
public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> newLore) {
        lore = newLore == null ? null : new ArrayList<>(newLore);
    }

    public boolean hasCustomModelData() { return customModelData != null; }
    public int getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public boolean isEmpty() {
        return displayName == null && !hasLore() && customModelData == null;
    }

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.customModelData = customModelData;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta other && Objects.equals(other.displayName, displayName)
            && Objects.equals(other.getLore(), getLore()) && Objects.equals(other.customModelData, customModelData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData);
    }
}
