package com.dorlarel.jukebox.managers;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.utils.DiscDurations;
import com.dorlarel.jukebox.utils.URLCustomDiscsImporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Jukebox;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages jukebox functionality and disc playback
 */
public class JukeboxManager {
    
    private static JukeboxManager instance;
    
    private final Jukeboxer plugin;
    private final Map<Location, ItemStack> activeJukeboxes;
    private final Map<Location, BukkitTask> autoPlayTasks;
    private final List<Material> musicDiscs;
    private final List<ItemStack> customDiscs;
    private final Map<String, ItemStack> namedCustomDiscs;
    private final Random random;

    /**
     * Private constructor (use getInstance instead)
     * @param plugin Plugin instance
     */
    private JukeboxManager(Jukeboxer plugin) {
        this.plugin = plugin;
        this.activeJukeboxes = new ConcurrentHashMap<>();
        this.autoPlayTasks = new ConcurrentHashMap<>();
        this.musicDiscs = new ArrayList<>();
        this.customDiscs = new ArrayList<>();
        this.namedCustomDiscs = new ConcurrentHashMap<>();
        this.random = new Random();
        initializeMusicDiscs();
        loadCustomDiscs();
    }
    
    /**
     * Gets the singleton instance
     * @param plugin Plugin instance
     * @return JukeboxManager instance
     */
    public static JukeboxManager getInstance(Jukeboxer plugin) {
        // The plugin argument is used only on the first call. Later calls return the existing
        // instance whatever is passed.
        if (instance == null) {
            instance = new JukeboxManager(plugin);
        }
        return instance;
    }
    
    /**
     * Gets the singleton instance
     * @return JukeboxManager instance or null if not initialized
     */
    public static JukeboxManager getInstance() {
        return instance;
    }

    /**
     * Initializes the list of available music discs
     */
    private void initializeMusicDiscs() {
        // Add all vanilla music discs
        musicDiscs.add(Material.MUSIC_DISC_13);
        musicDiscs.add(Material.MUSIC_DISC_CAT);
        musicDiscs.add(Material.MUSIC_DISC_BLOCKS);
        musicDiscs.add(Material.MUSIC_DISC_CHIRP);
        musicDiscs.add(Material.MUSIC_DISC_FAR);
        musicDiscs.add(Material.MUSIC_DISC_MALL);
        musicDiscs.add(Material.MUSIC_DISC_MELLOHI);
        musicDiscs.add(Material.MUSIC_DISC_STAL);
        musicDiscs.add(Material.MUSIC_DISC_STRAD);
        musicDiscs.add(Material.MUSIC_DISC_WARD);
        musicDiscs.add(Material.MUSIC_DISC_11);
        musicDiscs.add(Material.MUSIC_DISC_WAIT);
        musicDiscs.add(Material.MUSIC_DISC_PIGSTEP);
        musicDiscs.add(Material.MUSIC_DISC_OTHERSIDE);
        musicDiscs.add(Material.MUSIC_DISC_5);
        musicDiscs.add(Material.MUSIC_DISC_RELIC);
        musicDiscs.add(Material.MUSIC_DISC_CREATOR);
        musicDiscs.add(Material.MUSIC_DISC_CREATOR_MUSIC_BOX);
        musicDiscs.add(Material.MUSIC_DISC_PRECIPICE);
        
        plugin.getLogger().info("Loaded " + musicDiscs.size() + " vanilla music discs");
    }
    
    /**
     * Loads custom discs from configuration
     */
    private void loadCustomDiscs() {
        // Clearing first lets reloadCustomDiscs run this again without duplicating pool entries or
        // names.
        customDiscs.clear();
        namedCustomDiscs.clear();
        
        // When this setting is off the pool stays empty. The default is on.
        if (!plugin.getConfig().getBoolean("custom-discs.enabled", true)) {
            return;
        }
        
        ConfigurationSection customDiscsList = plugin.getConfig().getConfigurationSection("custom-discs.items");
        if (customDiscsList == null) {
            plugin.getLogger().info("No custom discs configured");
            return;
        }
        
        for (String key : customDiscsList.getKeys(false)) {
            try {
                String materialName = plugin.getConfig().getString("custom-discs.items." + key + ".material");
                // A missing custom-model-data reads as -1, and any value of 0 or below is left
                // unset on the item.
                Integer customModelData = plugin.getConfig().getInt("custom-discs.items." + key + ".custom-model-data", -1);
                String name = plugin.getConfig().getString("custom-discs.items." + key + ".name");
                List<String> lore = plugin.getConfig().getStringList("custom-discs.items." + key + ".lore");
                
                Material material = Material.getMaterial(materialName);
                // Only music disc materials are accepted. Unknown names, for which getMaterial
                // returns null, and other items are skipped with a warning.
                if (material == null || !material.name().startsWith("MUSIC_DISC_")) {
                    plugin.getLogger().warning("Invalid material for custom disc: " + materialName);
                    continue;
                }
                
                ItemStack customDisc = new ItemStack(material);
                ItemMeta meta = customDisc.getItemMeta();
                if (meta != null) {
                    if (customModelData > 0) {
                        meta.setCustomModelData(customModelData);
                    }
                    if (name != null && !name.isEmpty()) {
                        meta.setDisplayName(name);
                    }
                    if (lore != null && !lore.isEmpty()) {
                        meta.setLore(lore);
                    }
                    customDisc.setItemMeta(meta);
                }

                customDiscs.add(customDisc);
                // The config key is the name that removeCustomDiscPermanent and
                // saveCustomDiscsToConfig use.
                namedCustomDiscs.put(key, customDisc);
                plugin.getLogger().info("Loaded custom disc: " + name + " (CMD: " + customModelData + ")");
                
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load custom disc: " + key);
                e.printStackTrace();
            }
        }
        
        plugin.getLogger().info("Loaded " + customDiscs.size() + " custom discs");
    }
    
    /**
     * Add custom disc to pool (only if it is not already in the pool)
     * @param disc Disc to add
     */
    public void addCustomDisc(ItemStack disc) {
        // Null and non-disc items are ignored.
        if (!isDisc(disc)) {
            return;
        }
        
        // Check if already exists
        for (ItemStack existing : customDiscs) {
            if (isSameCustomDisc(existing, disc)) {
                return;
            }
        }
        
        // A clone is stored, so later changes to the caller's stack do not alter the pool entry.
        customDiscs.add(disc.clone());

        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Added custom disc to pool: " + getDiscDisplayName(disc));
        }
    }
    
    /**
     * Check if two custom discs are the same
     * @param disc1 First disc
     * @param disc2 Second disc
     * @return true if same custom disc
     */
    private boolean isSameCustomDisc(ItemStack disc1, ItemStack disc2) {
        if (disc1.getType() != disc2.getType()) return false;
        
        ItemMeta meta1 = disc1.getItemMeta();
        ItemMeta meta2 = disc2.getItemMeta();
        
        if (meta1 == null || meta2 == null) return false;
        
        // Check custom model data
        if (meta1.hasCustomModelData() && meta2.hasCustomModelData()) {
            // When both discs have model data the result is decided here, so equal model data with
            // different names counts as the same disc.
            return meta1.getCustomModelData() == meta2.getCustomModelData();
        }
        
        // Check display name
        if (meta1.hasDisplayName() && meta2.hasDisplayName()) {
            return meta1.getDisplayName().equals(meta2.getDisplayName());
        }
        
        // A disc with only model data never matches one with only a display name, and discs that
        // lack both never match.
        return false;
    }
    
    /**
     * Checks if an item is a music disc
     * @param item Item to check
     * @return true if item is a disc
     */
    private boolean isDisc(ItemStack item) {
        return item != null && item.getType().name().startsWith("MUSIC_DISC_");
    }

    /**
     * Gets a random music disc
     * @return Random disc material
     */
    public Material getRandomDisc() {
        boolean onlyCustom = plugin.getConfig().getBoolean("settings.only-custom-discs", false);

        List<Material> availableDiscs = new ArrayList<>();
        
        // This draws only from the vanilla list, so it returns null whenever only-custom-discs is
        // set.
        if (!onlyCustom) {
            availableDiscs.addAll(musicDiscs);
        }

        if (availableDiscs.isEmpty()) {
            return null;
        }
        
        return availableDiscs.get(random.nextInt(availableDiscs.size()));
    }
    
    /**
     * Gets a random music disc item (can be vanilla or custom)
     * @return Random disc ItemStack
     */
    public ItemStack getRandomDiscItem() {
        boolean includeCustom = plugin.getConfig().getBoolean("settings.include-custom-discs", true);
        boolean onlyCustom = plugin.getConfig().getBoolean("settings.only-custom-discs", false);

        List<ItemStack> availableDiscs = new ArrayList<>();

        // only-custom-discs drops the vanilla set, while custom discs still need
        // include-custom-discs. With only-custom true and include false the pool is empty and null
        // is returned.
        if (!onlyCustom) {
            for (Material disc : musicDiscs) {
                // A fresh stack is built on each call, so the caller may modify the result.
                availableDiscs.add(new ItemStack(disc, 1));
            }
        }

        if (includeCustom && !customDiscs.isEmpty()) {
            for (ItemStack customDisc : customDiscs) {
                availableDiscs.add(customDisc.clone());
            }
        }

        if (availableDiscs.isEmpty()) {
            return null;
        }
        
        // Each vanilla material and each custom disc is one entry of equal weight. With 19 vanilla
        // and 3 custom discs, a custom disc is picked 3 times in 22.
        return availableDiscs.get(random.nextInt(availableDiscs.size()));
    }
    
    /**
     * Gets a random custom disc item
     * @return Random custom disc ItemStack
     */
    public ItemStack getRandomCustomDiscItem() {
        if (customDiscs.isEmpty()) {
            return null;
        }
        return customDiscs.get(random.nextInt(customDiscs.size())).clone();
    }

    /**
     * Gets the display name of a disc
     * @param disc ItemStack to get name from
     * @return Disc display name
     */
    public String getDiscDisplayName(ItemStack disc) {
        if (disc == null) {
            return "Unknown";
        }
        
        ItemMeta meta = disc.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        
        // Check config for custom names
        String configName = plugin.getConfig().getString("custom-disc-names." + disc.getType().name());
        if (configName != null) {
            return configName;
        }
        
        // Default: capitalize the material name
        String name = disc.getType().name().replace("MUSIC_DISC_", "");
        return capitalizeFirst(name.replace("_", " "));
    }

    /**
     * Registers a jukebox as currently playing with specific disc
     * @param location Jukebox location
     * @param disc Disc ItemStack
     */
    public void registerJukebox(Location location, ItemStack disc) {
        // This overwrites any disc already recorded for the location, and the steps below run on
        // every call.
        activeJukeboxes.put(location, disc);

        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Registering jukebox at " + formatLocation(location) + 
                " with disc: " + getDiscDisplayName(disc));
        }

        // Check if this is an URLCustomDisc
        String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(disc);
        // Only discs that carry a URLCustomDiscs sound key get a sound started here; any other
        // disc stops a URL sound it replaces. The insert methods in this class give other discs to
        // the block through setRecord.
        if (soundKey != null) {
            if (plugin.getConfig().getBoolean("settings.debug", false)) {
                plugin.getLogger().info("Starting URLCustomDisc playback for sound: " + soundKey);
            }
            plugin.getURLCustomDiscPlayer().startPlaying(location, disc);
        } else {
            plugin.getURLCustomDiscPlayer().stopPlaying(location);
        }

        // Add custom disc to pool if it has custom properties
        if (disc.hasItemMeta() && (disc.getItemMeta().hasCustomModelData() || 
            disc.getItemMeta().hasDisplayName())) {
            // A disc with model data or a display name that is seen in any jukebox joins the
            // random pool. It is not written to config, so the next loadCustomDiscs call clears it
            // from the pool.
            addCustomDisc(disc);
        }

        scheduleAutoPlay(location, disc);
    }
    
    /**
     * Unregisters a jukebox (stops playing)
     * @param location Jukebox location
     */
    public void unregisterJukebox(Location location) {
        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            ItemStack current = activeJukeboxes.get(location);
            if (current != null) {
                plugin.getLogger().info("Unregistering jukebox at " + formatLocation(location) + 
                    " with disc: " + getDiscDisplayName(current));
            }
        }

        // Cancelling the timer keeps auto-play from putting a new disc into a jukebox that was
        // just stopped.
        BukkitTask task = autoPlayTasks.remove(location);
        if (task != null) {
            task.cancel();
        }
        
        // Stop URLCustomDisc playback if active
        plugin.getURLCustomDiscPlayer().stopPlaying(location);
        
        // Removing a location that was never registered is allowed and only logs false in debug
        // mode.
        ItemStack removed = activeJukeboxes.remove(location);
        
        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Jukebox unregistered. Was playing: " + (removed != null));
        }
    }
    
    /**
     * Gets the disc currently playing in a jukebox
     * @param location Jukebox location
     * @return Disc ItemStack or null if not playing
     */
    public ItemStack getCurrentDisc(Location location) {
        return activeJukeboxes.get(location);
    }
    
    /**
     * Checks if a jukebox is currently playing
     * @param location Jukebox location
     * @return true if playing
     */
    public boolean isJukeboxPlaying(Location location) {
        return activeJukeboxes.containsKey(location);
    }
    
    /**
     * Gets all active jukeboxes
     * @return Map of locations to disc ItemStacks
     */
    public Map<Location, ItemStack> getActiveJukeboxes() {
        // This returns a snapshot, so changes to it do not touch the live map.
        return new HashMap<>(activeJukeboxes);
    }
    
    /**
     * Gets the number of active jukeboxes
     * @return Active jukebox count
     */
    public int getActiveJukeboxCount() {
        return activeJukeboxes.size();
    }

    /**
     * Inserts a random disc into a jukebox
     * @param jukebox Jukebox block state
     * @return true if successful
     */
    public boolean insertRandomDisc(Jukebox jukebox) {
        ItemStack randomDisc = getRandomDiscItem();
        if (randomDisc == null) {
            return false;
        }

        String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(randomDisc);
        // URL discs are not placed in the block, so their sound comes only from
        // URLCustomDiscPlayer through registerJukebox.
        if (soundKey != null) {
            registerJukebox(jukebox.getLocation(), randomDisc);
        } else {
            jukebox.setRecord(randomDisc);
            jukebox.update();
            registerJukebox(jukebox.getLocation(), randomDisc);
        }
        
        return true;
    }
    
    /**
     * Inserts a random custom disc into a jukebox
     * @param jukebox Jukebox block state
     * @return true if successful
     */
    public boolean insertRandomCustomDisc(Jukebox jukebox) {
        ItemStack randomDisc = getRandomCustomDiscItem();
        if (randomDisc == null) {
            return false;
        }

        String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(randomDisc);
        if (soundKey != null) {
            registerJukebox(jukebox.getLocation(), randomDisc);
        } else {
            jukebox.setRecord(randomDisc);
            jukebox.update();
            registerJukebox(jukebox.getLocation(), randomDisc);
        }
        
        return true;
    }
    
    /**
     * Gets all available music discs
     * @return List of available discs
     */
    public List<Material> getAvailableDiscs() {
        return new ArrayList<>(musicDiscs);
    }
    
    /**
     * Gets total disc count (vanilla + custom)
     * @return Total disc count
     */
    public int getTotalDiscCount() {
        return musicDiscs.size() + customDiscs.size();
    }

    /**
     * Reloads custom discs from configuration
     */
    public void reloadCustomDiscs() {
        loadCustomDiscs();
    }

    private String capitalizeFirst(String str) {
        // Repeated spaces produce empty words, which are skipped, and trim removes the final
        // trailing space.
        String[] words = str.toLowerCase().split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)))
                     .append(word.substring(1))
                     .append(" ");
            }
        }
        return result.toString().trim();
    }
    
    private String formatLocation(Location loc) {
        return String.format("%s (%d, %d, %d)",
            loc.getWorld().getName(),
            loc.getBlockX(),
            loc.getBlockY(),
            loc.getBlockZ()
        );
    }
    
    /**
     * Clears all active jukeboxes
     */
    public void clearAll() {
        activeJukeboxes.clear();
        plugin.getLogger().info("Cleared all jukebox registrations");
    }

    /**
     * Add custom disc to permanent storage
     * @param name Disc name
     * @param disc ItemStack to store
     * @return true if saved to config
     */
    public boolean addCustomDiscPermanent(String name, ItemStack disc) {
        // Reusing a name first drops its old stack from the pool, so an update does not leave the
        // previous version drawable.
        if (namedCustomDiscs.containsKey(name)) {
            ItemStack oldDisc = namedCustomDiscs.get(name);
            customDiscs.remove(oldDisc);
        }
        
        ItemStack clonedDisc = disc.clone();
        namedCustomDiscs.put(name, clonedDisc);

        // The stack stays mapped under the name even when an equal disc is already pooled. It is
        // just not added to the pool twice.
        boolean alreadyExists = false;
        for (ItemStack existing : customDiscs) {
            if (isSameCustomDisc(existing, clonedDisc)) {
                alreadyExists = true;
                break;
            }
        }
        
        if (!alreadyExists) {
            customDiscs.add(clonedDisc);
        }

        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Permanently added/updated custom disc: " + name);
        }
        
        // Every change rewrites the whole custom-discs.items section.
        saveCustomDiscsToConfig();
        
        return true;
    }
    
    /**
     * Remove custom disc from permanent storage
     * @param name Disc name to remove
     * @return true if removed
     */
    public boolean removeCustomDiscPermanent(String name) {
        ItemStack removed = namedCustomDiscs.remove(name);
        if (removed != null) {
            customDiscs.remove(removed);
            plugin.getLogger().info("Removed custom disc: " + name);
            saveCustomDiscsToConfig();
            return true;
        }
        return false;
    }
    
    /**
     * Clear all URLCustomDiscs (for re-import)
     */
    public void clearURLCustomDiscs() {
        // Only discs with a URLCustomDiscs sound key are removed. Config is not rewritten here.
        List<String> toRemove = new ArrayList<>();
        
        for (Map.Entry<String, ItemStack> entry : namedCustomDiscs.entrySet()) {
            ItemStack disc = entry.getValue();
            String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(disc);
            if (soundKey != null) {
                toRemove.add(entry.getKey());
                customDiscs.remove(disc);
            }
        }

        for (String key : toRemove) {
            namedCustomDiscs.remove(key);
        }
        
        if (!toRemove.isEmpty() && plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Cleared " + toRemove.size() + " URLCustomDiscs before re-import");
        }
    }
    
    /**
     * Get list of saved custom disc names
     * @return List of disc names
     */
    public List<String> getCustomDiscNames() {
        return new ArrayList<>(namedCustomDiscs.keySet());
    }

    /**
     * Get all saved custom discs
     * @return List of custom disc ItemStacks
     */
    public List<ItemStack> getCustomDiscs() {
        return new ArrayList<>(customDiscs);
    }
    
    /**
     * Save custom discs to config.yml
     */
    private void saveCustomDiscsToConfig() {
        // Setting the section to null drops entries whose names were removed from the map before
        // the rest are written back.
        plugin.getConfig().set("custom-discs.items", null);

        for (Map.Entry<String, ItemStack> entry : namedCustomDiscs.entrySet()) {
            String name = entry.getKey();
            ItemStack disc = entry.getValue();
            ItemMeta meta = disc.getItemMeta();
            
            // Spaces in a name become underscores in the key, so "Big Band" is stored under
            // custom-discs.items.Big_Band.
            String path = "custom-discs.items." + name.replace(" ", "_");
            plugin.getConfig().set(path + ".material", disc.getType().name());
            
            if (meta != null) {
                // Fields are written only when present, and loadCustomDiscs applies its defaults
                // when they are absent.
                if (meta.hasCustomModelData()) {
                    plugin.getConfig().set(path + ".custom-model-data", meta.getCustomModelData());
                }
                if (meta.hasDisplayName()) {
                    plugin.getConfig().set(path + ".name", meta.getDisplayName());
                }
                if (meta.hasLore()) {
                    plugin.getConfig().set(path + ".lore", meta.getLore());
                }
            }
        }
        
        plugin.saveConfig();
    }

    /**
     * Schedule automatic replay when disc finishes
     * @param location Jukebox location
     * @param disc Disc being played
     */
    private void scheduleAutoPlay(Location location, ItemStack disc) {
        // Any earlier timer for this location is cancelled first, so registering a jukebox again
        // never leaves two timers that would both trigger auto-play.
        BukkitTask existingTask = autoPlayTasks.remove(location);
        if (existingTask != null) {
            existingTask.cancel();
        }
        
        // With auto-play off for this jukebox nothing is scheduled, and the old timer has already
        // been cancelled above.
        if (!plugin.getJukeboxGUI().isAutoPlayEnabled(location)) {
            return;
        }
        
        int durationSeconds;

        String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(disc);
        if (soundKey != null) {
            durationSeconds = URLCustomDiscsImporter.getURLCustomDiscDuration(disc);
        } else {
            durationSeconds = DiscDurations.getDuration(disc.getType());
        }
        
        // The disc length is padded by half a second and converted at 20 ticks per second, so a
        // 185-second disc fires the replay after (185 + 0.5) * 20 = 3710 ticks.
        long delayTicks = (long)((durationSeconds + 0.5) * 20);
        
        BukkitTask task = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The block is checked again when the timer fires, because it may have been broken or
            // replaced during playback; if it is no longer a jukebox, only the task entry is
            // dropped.
            if (location.getBlock().getType() == Material.JUKEBOX) {
                // The finished disc is removed first, so isJukeboxPlaying reports false while
                // handleAutoPlay runs.
                ItemStack finishedDisc = activeJukeboxes.remove(location);
                
                if (plugin.getConfig().getBoolean("settings.debug", false)) {
                    plugin.getLogger().info("Disc finished playing at " + formatLocation(location) + 
                        ", triggering auto-play. Disc was: " + 
                        (finishedDisc != null ? getDiscDisplayName(finishedDisc) : "null"));
                }
                
                // URL playback is stopped here too, so its sound does not run on under the next
                // disc.
                plugin.getURLCustomDiscPlayer().stopPlaying(location);
 
                plugin.getJukeboxGUI().handleAutoPlay(location);
            }

            autoPlayTasks.remove(location);
        }, delayTicks);
        
        // The handle is kept so that unregisterJukebox and the next scheduleAutoPlay call can
        // cancel it.
        autoPlayTasks.put(location, task);
        
        if (plugin.getConfig().getBoolean("settings.debug", false)) {
            plugin.getLogger().info("Scheduled auto-play for " + formatLocation(location) + 
                " in " + durationSeconds + " seconds");
        }
    }
}
