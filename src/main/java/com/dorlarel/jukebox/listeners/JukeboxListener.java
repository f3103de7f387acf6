package com.dorlarel.jukebox.listeners;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.gui.JukeboxGUI;
import com.dorlarel.jukebox.managers.JukeboxManager;
import com.dorlarel.jukebox.utils.URLCustomDiscsImporter;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Jukebox;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Sneak-clicking opens the menu and URL custom discs are inserted by the plugin. Vanilla discs are
 * left to the server and tracked afterwards. An empty hand inserts a random disc or ejects one.
 */
public class JukeboxListener implements Listener {
    
    private final Jukeboxer plugin;
    private final JukeboxManager jukeboxManager;
    private final JukeboxGUI jukeboxGUI;
    
    public JukeboxListener(Jukeboxer plugin, JukeboxGUI jukeboxGUI) {
        this.plugin = plugin;
        this.jukeboxManager = JukeboxManager.getInstance();
        this.jukeboxGUI = jukeboxGUI;
    }
    
    /**
     * Without ignoreCancelled, this also runs for events that earlier listeners cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onJukeboxInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Only the main-hand event is handled, so one right-click never triggers an action twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.JUKEBOX) return;
        
        Player player = event.getPlayer();
        Jukebox jukebox = (Jukebox) block.getState();
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        
        // Shift+right-click to open GUI
        if (player.isSneaking()) {
            // The event is cancelled before the permission check, so a sneak-click never reaches
            // vanilla, even when denied.
            event.setCancelled(true);
            
            if (!player.hasPermission("jukeboxer.gui")) {
                player.sendMessage("§cYou don't have permission to use the jukebox GUI!");
                return;
            }
            
            jukeboxGUI.openJukeboxMenu(player, block.getLocation());
            return;
        }
        
        // Check if player is holding a disc
        if (isDisc(itemInHand.getType())) {
            // Check if it's a URL custom disc
            String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(itemInHand);
            
            if (soundKey != null) {
                // Cancel the event for URL discs to prevent vanilla behavior
                event.setCancelled(true);
                
                // Check if jukebox already has a disc, playing or finished
                if (jukebox.hasRecord()) {
                    player.sendMessage("§cEject the current disc first!");
                    return;
                }
                
                // Insert the URL custom disc
                ItemStack discToInsert = itemInHand.clone();
                // Cloning one disc before shrinking the stack keeps the inserted copy at amount 1.
                // A stack of 1 in hand drops to 0 and is left empty.
                discToInsert.setAmount(1);
                itemInHand.setAmount(itemInHand.getAmount() - 1);
                
                jukeboxManager.registerJukebox(jukebox.getLocation(), discToInsert);
                player.sendMessage("§a♪ Now playing: §e" + jukeboxManager.getDiscDisplayName(discToInsert));
            } else {
                // Let vanilla handle it, then register the plugin state. The state is read again,
                // since the one above was taken before the server inserted the disc.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (block.getState() instanceof Jukebox inserted && inserted.isPlaying()) {
                        ItemStack record = inserted.getRecord();
                        jukeboxManager.registerJukebox(inserted.getLocation(), record);
                        player.sendMessage("§a♪ Now playing: §e" + jukeboxManager.getDiscDisplayName(record));
                    }
                }, 2L);
            }
            return;
        }
        
        // Empty hand + right-click on idle jukebox = insert random disc. A finished disc still
        // holds the jukebox, and a URL disc is tracked without a record, so neither is idle.
        if (itemInHand.getType() == Material.AIR && !jukebox.hasRecord()
                && !jukeboxManager.isJukeboxPlaying(jukebox.getLocation())) {
            // The idle case returns here, so the eject branch below only sees jukeboxes reporting
            // a disc or still tracked by the manager.
            event.setCancelled(true);
            
            // Check permission for random
            if (!player.hasPermission("jukeboxer.random")) {
                player.sendMessage("§cYou don't have permission to use random disc selection!");
                return;
            }
            
            // Insert random disc
            boolean success = jukeboxManager.insertRandomDisc(jukebox);
            if (success) {
                ItemStack playingDisc = jukeboxManager.getCurrentDisc(jukebox.getLocation());
                if (playingDisc != null) {
                    player.sendMessage("§a♪ Random disc inserted: §e" + 
                                     jukeboxManager.getDiscDisplayName(playingDisc));
                    player.sendMessage("§7Right-click again to eject the disc");
                } else {
                    player.sendMessage("§cFailed to insert random disc!");
                }
            } else {
                player.sendMessage("§cFailed to insert random disc!");
            }
            return;
        }
        
        // Empty hand + right-click on playing jukebox = eject disc
        if (itemInHand.getType() == Material.AIR) {
            // The plugin drops discs tracked by the manager itself and cancels vanilla. Untracked
            // discs are ejected by the server.
            ItemStack activeDisc = jukeboxManager.getCurrentDisc(jukebox.getLocation());
            if (activeDisc != null) {
                event.setCancelled(true);
                
                // Drop the disc
                block.getWorld().dropItemNaturally(
                    block.getLocation().add(0.5, 1, 0.5),
                    activeDisc.clone()
                );
                // The dropped disc leaves the jukebox, which is empty again.
                jukebox.setRecord(null);
                jukebox.update();
                
                jukeboxManager.unregisterJukebox(jukebox.getLocation());
                player.sendMessage("§7♪ Disc ejected: §e" + jukeboxManager.getDiscDisplayName(activeDisc));
            } else if (jukebox.isPlaying()) {
                // Vanilla disc - let server handle, then update our tracking
                ItemStack currentDisc = jukebox.getRecord();
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    jukeboxManager.unregisterJukebox(jukebox.getLocation());
                    player.sendMessage("§7♪ Disc ejected: §e" + jukeboxManager.getDiscDisplayName(currentDisc));
                }, 2L);
            }
        }
    }
    
    /**
     * At MONITOR priority this only observes. Tracking is cleared when the jukebox reports a disc
     * or the manager tracks one (a URL disc has no record). A break that another plugin cancelled
     * leaves the jukebox and its disc in place, so it is still tracked.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJukeboxBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!event.isCancelled() && block.getType() == Material.JUKEBOX) {
            Jukebox jukebox = (Jukebox) block.getState();
            if (jukebox.isPlaying() || jukeboxManager.isJukeboxPlaying(jukebox.getLocation())) {
                jukeboxManager.unregisterJukebox(jukebox.getLocation());
                event.getPlayer().sendMessage("§7♪ Jukebox destroyed");
            }
        }
    }
    
    private boolean isDisc(Material material) {
        // Check if it's a music disc by name pattern
        String name = material.name();
        // Matching the name prefix accepts every MUSIC_DISC_ material without a fixed list.
        return name.startsWith("MUSIC_DISC_");
    }
}
