package com.dorlarel.jukebox.listeners;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.gui.JukeboxGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Routes clicks and closes for the jukebox menu to JukeboxGUI. A view counts as the menu if the
 * player is tracked as viewing it or the window title contains the menu marker.
 */
public class GUIListener implements Listener {
    
    private final Jukeboxer plugin;
    private final JukeboxGUI jukeboxGUI;
    
    public GUIListener(Jukeboxer plugin, JukeboxGUI jukeboxGUI) {
        this.plugin = plugin;
        this.jukeboxGUI = jukeboxGUI;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        // Check if the player is tracked as viewing the GUI or the inventory title matches
        if (!jukeboxGUI.isViewingGUI(player.getUniqueId()) &&
            !event.getView().getTitle().contains("♪ Jukebox Player")) {
            return;
        }
        
        // Cancel ALL clicks in our GUI
        event.setCancelled(true);
        
        // Warn if the GUI is open but the player is not tracked as viewing it
        if (!jukeboxGUI.isViewingGUI(player.getUniqueId())) {
            // Only the title fallback reaches this line. The click is already cancelled, so items
            // stay locked even when tracking is out of sync.
            plugin.getLogger().warning("Player " + player.getName() + " viewing GUI but not tracked!");
        }
        
        // The raw slot indexes the whole view, top inventory first, and can be negative for clicks
        // outside the window.
        int slot = event.getRawSlot();
        ItemStack clickedItem = event.getCurrentItem();
        
        // Pass all clicks to the GUI handler including clicks outside inventory
        boolean handled = jukeboxGUI.handleClick(player, event.getInventory(), slot, clickedItem);
        
        if (plugin.getConfig().getBoolean("settings.debug", false) && handled) {
            plugin.getLogger().info("GUI click handled: slot " + slot);
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        
        // Only tracked viewers get handleClose. A view matched only by its title skips it.
        if (jukeboxGUI.isViewingGUI(player.getUniqueId())) {
            jukeboxGUI.handleClose(player);
        }
    }
}
