// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's inventory; only the main hand is kept. */
public class PlayerInventory {

    private ItemStack mainHand = new ItemStack(Material.AIR);

    /** The stack in the main hand itself, so changing its amount changes the hand; AIR when empty. */
    public ItemStack getItemInMainHand() {
        if (mainHand.getAmount() <= 0) {
            mainHand = new ItemStack(Material.AIR);
        }
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item == null ? new ItemStack(Material.AIR) : item;
    }
}
