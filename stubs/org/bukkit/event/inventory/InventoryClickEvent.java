// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click in a view: raw slots below the top inventory's size are the top, the rest the player's own. */
public class InventoryClickEvent {

    private final Player player;
    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(Player player, InventoryView view, int rawSlot) {
        this.player = player;
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return player; }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public int getRawSlot() { return rawSlot; }
    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** The clicked stack: a top slot, or the main hand for any slot of the player's own inventory. */
    public ItemStack getCurrentItem() {
        int size = view.getTopInventory().getSize();
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < size ? view.getTopInventory().getItem(rawSlot) : player.getInventory().getItemInMainHand();
    }
}
