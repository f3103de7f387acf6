// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.inventory;

public class InventoryView {

    private final Inventory top;
    private String title;

    public InventoryView(Inventory top) {
        this.top = top;
        this.title = top.getTitle();
    }

    public String getTitle() { return title; }

    public void setTitle(String title) {
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
}
