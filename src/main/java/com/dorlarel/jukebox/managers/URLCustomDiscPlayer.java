package com.dorlarel.jukebox.managers;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.utils.URLCustomDiscsImporter;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles playback of URLCustomDiscs sounds
 */
public class URLCustomDiscPlayer {
    
    private final Jukeboxer plugin;
    private final Map<Location, BukkitTask> activePlayers;
    private final Map<Location, String> playingSounds; // Track what's playing at each location

    /**
     * Constructor for URLCustomDiscPlayer
     * @param plugin Plugin instance
     */
    public URLCustomDiscPlayer(Jukeboxer plugin) {
        this.plugin = plugin;
        this.activePlayers = new HashMap<>();
        this.playingSounds = new HashMap<>();
    }

    /**
     * Start playing URLCustomDisc sound for players in the jukebox's world
     * @param jukeboxLocation Jukebox location
     * @param disc Disc ItemStack
     */
    public void startPlaying(Location jukeboxLocation, ItemStack disc) {
        String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(disc);
        if (soundKey == null) {
            return;
        }

        String currentSound = playingSounds.get(jukeboxLocation);
        
        // A repeated start for the same sound while its task is alive is ignored, so registering
        // the same disc again does not restart the track.
        if (soundKey.equals(currentSound) && activePlayers.containsKey(jukeboxLocation)) {
            if (plugin.getConfig().getBoolean("settings.debug", false)) {
                plugin.getLogger().info("Sound already playing at " + formatLocation(jukeboxLocation) + 
                    ", ignoring duplicate start");
            }
            return;
        }

        // A different sound at this location is stopped before the new one starts.
        stopPlaying(jukeboxLocation);
        
        float volume = (float) plugin.getConfig().getDouble("urlcustomdiscs.volume", 0.2);

        playingSounds.put(jukeboxLocation, soundKey);

        // This records who has already heard the track, so the timer below starts it only once per
        // player.
        Map<Player, Boolean> playedFor = new HashMap<>();

        if (jukeboxLocation.getWorld() != null) {
            for (Player player : jukeboxLocation.getWorld().getPlayers()) {
                // The sound is emitted at each player's own location rather than at the jukebox.
                playSoundForPlayer(player, soundKey, volume);
                playedFor.put(player, true);
            }
        }

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // The task cancels itself once the world is no longer available.
                if (jukeboxLocation.getWorld() == null) {
                    cancel();
                    return;
                }
                
                // Play sound for players who entered the world since playback started
                for (Player player : jukeboxLocation.getWorld().getPlayers()) {
                    if (!playedFor.containsKey(player)) {
                        playSoundForPlayer(player, soundKey, volume);
                        playedFor.put(player, true);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Check every second for new players
        
        activePlayers.put(jukeboxLocation, task);
        
        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Started URLCustomDisc playback: " + soundKey + 
                " at " + formatLocation(jukeboxLocation));
        }
    }
    
    /**
     * Stop playing music
     * @param jukeboxLocation Jukebox location
     */
    public void stopPlaying(Location jukeboxLocation) {
        // With no tracked task this call does nothing, so callers may call it for any location.
        BukkitTask task = activePlayers.remove(jukeboxLocation);
        if (task != null) {
            task.cancel();
            
            String soundKey = playingSounds.remove(jukeboxLocation);
            
            if (soundKey != null && jukeboxLocation.getWorld() != null) {
                // Stop the sound for all players in the world
                for (Player player : jukeboxLocation.getWorld().getPlayers()) {
                    // The sound is stopped by name in the RECORDS category for every player in the
                    // world, including those who never heard it.
                    stopSoundForPlayer(player, soundKey);
                }
            }
            
            if (plugin.getConfig().getBoolean("settings.debug", false)) {
                plugin.getLogger().info("Stopped URLCustomDisc playback at " + 
                    formatLocation(jukeboxLocation));
            }
        }
    }

    /**
     * Play sound for a specific player
     * @param player Player
     * @param soundKey Sound key (without minecraft:customdisc prefix)
     * @param volume Volume
     */
    private void playSoundForPlayer(Player player, String soundKey, float volume) {
        try {
            // Always use SoundCategory.RECORDS for URLCustomDiscs
            SoundCategory category = SoundCategory.RECORDS;
            
            // Example: the key "song1" is played as "minecraft:customdisc.song1".
            String fullSoundKey = "minecraft:customdisc." + soundKey;

            player.playSound(
                player.getLocation(),
                fullSoundKey,
                category,
                volume,
                1f
            );
        } catch (Exception e) {
            // Failures are only reported in debug mode
            if (plugin.getConfig().getBoolean("settings.debug", false)) {
                plugin.getLogger().warning("Failed to play sound 'minecraft:customdisc." + 
                    soundKey + "' for player " + player.getName());
            }
        }
    }

    /**
     * Stop sound for a specific player
     * @param player Player
     * @param soundKey Sound key (without minecraft:customdisc prefix)
     */
    private void stopSoundForPlayer(Player player, String soundKey) {
        try {
            String fullSoundKey = "minecraft:customdisc." + soundKey;
            player.stopSound(fullSoundKey, SoundCategory.RECORDS);
        } catch (Exception e) {
            // Failures while stopping are ignored
        }
    }

    /**
     * Checks if a sound is currently playing at location
     * @param location Jukebox location
     * @return true if something is playing
     */
    public boolean isPlaying(Location location) {
        return activePlayers.containsKey(location);
    }

    /**
     * Gets the sound key currently playing at location
     * @param location Jukebox location
     * @return Sound key or null
     */
    public String getPlayingSoundKey(Location location) {
        return playingSounds.get(location);
    }

    /**
     * Stops all active players
     */
    public void stopAll() {
        // This loops over a copy because stopPlaying removes entries from activePlayers.
        for (Location location : new HashMap<>(activePlayers).keySet()) {
            stopPlaying(location);
        }
    }

    private String formatLocation(Location loc) {
        return String.format("%s @ %d,%d,%d", 
            loc.getWorld().getName(),
            loc.getBlockX(),
            loc.getBlockY(),
            loc.getBlockZ()
        );
    }
}
