/*
 * Handles player join events with an empty body, so a join changes nothing here.
 */
package com.dorlarel.jukebox.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
    }
}
