/*
 * Reads custom disc definitions from a JSON file, turns each into a music disc item and registers
 * it with JukeboxManager after clearing the previous import. Each disc's playback duration is
 * resolved in stages. First comes a duration-like field in the JSON, else the length of the disc's
 * audio taken from a resource pack zip and measured by an external ffprobe process. A per-disc
 * config override then replaces either, and a configured default fills in anything still
 * non-positive. The sound key and duration are written into the item's lore, and the two static
 * getters read them back from any item by matching those lore prefixes.
 */
package com.dorlarel.jukebox.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.managers.JukeboxManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class URLCustomDiscsImporter {
    
    private final Jukeboxer plugin;
    private final JukeboxManager jukeboxManager;
    
    /**
     * The manager comes from its singleton and is shared with the rest of the plugin.
     */
    public URLCustomDiscsImporter(Jukeboxer plugin) {
        this.plugin = plugin;
        this.jukeboxManager = JukeboxManager.getInstance();
    }
    
    /**
     * Returns the number of discs the manager accepted. It returns 0 when auto-import is off, when
     * the file is missing, or when anything throws while reading.
     */
    public int importCustomDiscs() {
        if (!plugin.getConfig().getBoolean("urlcustomdiscs.auto-import", true)) {
            return 0;
        }
        
        // The clear runs before the file is located, so it happens even when the method then
        // returns 0 for a missing or unreadable file.
        jukeboxManager.clearURLCustomDiscs();
        
        String discPath = plugin.getConfig().getString("urlcustomdiscs.discs-path", 
                "plugins/URLCustomDiscs/discs.json");
        File discsFile = new File(discPath);
        
        // If relative path, resolve it against the world container's parent directory
        if (!discsFile.isAbsolute()) {
            discsFile = new File(plugin.getServer().getWorldContainer().getParentFile(), discPath);
        }
        
        if (!discsFile.exists()) {
            if (plugin.getConfig().getBoolean("settings.debug", false)) {
                plugin.getLogger().info("URLCustomDiscs file not found at: " + discsFile.getAbsolutePath());
                plugin.getLogger().info("Skipping auto-import. You can manually add custom discs.");
            }
            return 0;
        }
        
        try (FileReader reader = new FileReader(discsFile)) {
            // The root must be a JSON object whose keys are disc keys and whose values are
            // objects. Any other shape throws, and the whole import returns 0.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            int importedCount = 0;
            List<String> importedNames = new ArrayList<>();
            
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String discKey = entry.getKey();
                JsonObject discData = entry.getValue().getAsJsonObject();
                
                if (plugin.getConfig().getBoolean("settings.debug", false)) {
                    plugin.getLogger().info("=== Disc: " + discKey + " ===");
                    plugin.getLogger().info("Available fields: " + discData.keySet().toString());
                }
                
                // These three fields are required. Gson's get returns null for an absent member,
                // so a missing one throws here.
                int customModelData = discData.get("customModelData").getAsInt();
                String displayName = discData.get("displayName").getAsString();
                String uuid = discData.get("uuid").getAsString();
                
                // Try to get duration from JSON (check multiple possible field names)
                int duration = -1;
                boolean debugMode = plugin.getConfig().getBoolean("settings.debug", false);
                
                // Only the first present field among duration, length, songLength and time is
                // read. A field holding 0 leaves duration at 0, which skips detection and falls
                // through to the default below.
                if (discData.has("duration")) {
                    duration = discData.get("duration").getAsInt();
                    if (debugMode) {
                        plugin.getLogger().info("✓ Found duration in JSON for " + discKey + ": " + duration + "s");
                    }
                } else if (discData.has("length")) {
                    duration = discData.get("length").getAsInt();
                    if (debugMode) {
                        plugin.getLogger().info("✓ Found length in JSON for " + discKey + ": " + duration + "s");
                    }
                } else if (discData.has("songLength")) {
                    duration = discData.get("songLength").getAsInt();
                    if (debugMode) {
                        plugin.getLogger().info("✓ Found songLength in JSON for " + discKey + ": " + duration + "s");
                    }
                } else if (discData.has("time")) {
                    duration = discData.get("time").getAsInt();
                    if (debugMode) {
                        plugin.getLogger().info("✓ Found time in JSON for " + discKey + ": " + duration + "s");
                    }
                }
                
                // If no duration in JSON, try to detect from audio file
                if (duration == -1) {
                    // Detection returns -1 on every failure path, so a missing ffprobe or audio
                    // entry just leaves the value non-positive.
                    duration = getAudioFileDuration(discKey, uuid);
                    if (duration > 0) {
                        if (debugMode) {
                            plugin.getLogger().info("✓ Detected audio duration via ffprobe for " + discKey + ": " + duration + "s");
                        }
                    } else if (debugMode) {
                        plugin.getLogger().info("✗ ffprobe failed to detect duration for " + discKey);
                    }
                }
                
                // Check if admin has manually configured duration for this disc
                String durationPath = "urlcustomdiscs.durations." + discKey;
                // The override is applied after both the JSON value and detection, so it wins over
                // both. An override of 0 or below is then replaced by the default.
                if (plugin.getConfig().contains(durationPath)) {
                    duration = plugin.getConfig().getInt(durationPath);
                    if (debugMode) {
                        plugin.getLogger().info("✓ Using config override for " + discKey + ": " + duration + "s");
                    }
                }
                
                // If still no duration, use default
                if (duration <= 0) {
                    // Example: with no JSON field, detection returning -1 and no override, the
                    // disc gets the configured default, or 300 when none is set.
                    duration = plugin.getConfig().getInt("urlcustomdiscs.default-duration", 300);
                    if (debugMode) {
                        plugin.getLogger().info("→ Using default duration for " + discKey + ": " + duration + "s");
                    }
                }
                
                ItemStack disc = createURLCustomDisc(customModelData, displayName, uuid, discKey, duration);
                
                // Only discs the manager reports as added count toward the returned total and the
                // logged name list.
                boolean added = jukeboxManager.addCustomDiscPermanent(discKey, disc);
                
                if (added) {
                    importedCount++;
                    importedNames.add(displayName);
                }
            }
            
            if (importedCount > 0) {
                plugin.getLogger().info("§a✓ Imported " + importedCount + " custom discs from URLCustomDiscs!");
                if (plugin.getConfig().getBoolean("settings.debug", false)) {
                    plugin.getLogger().info("Imported discs: " + String.join(", ", importedNames));
                }
            }
            
            return importedCount;
            
        } catch (Exception e) {
            // Any exception, even from one malformed entry partway through, ends the loop and
            // returns 0. Discs passed to addCustomDiscPermanent in earlier iterations have already
            // been passed by then.
            plugin.getLogger().warning("Failed to import URLCustomDiscs: " + e.getMessage());
            if (plugin.getConfig().getBoolean("settings.debug", false)) {
                e.printStackTrace();
            }
            return 0;
        }
    }
    
    /**
     * Builds the item on MUSIC_DISC_13 and stores the UUID, sound key and duration as lore lines.
     * The sound-key and duration prefixes must match the ones the static getters search for. A
     * display name of my_song shows as my song. If getItemMeta returns null, the plain disc is
     * returned without any of this data.
     */
    private ItemStack createURLCustomDisc(int customModelData, String displayName, 
                                         String uuid, String soundKey, int duration) {
        ItemStack disc = new ItemStack(Material.MUSIC_DISC_13);
        ItemMeta meta = disc.getItemMeta();
        
        if (meta != null) {
            meta.setCustomModelData(customModelData);
            
            meta.setDisplayName("§e" + displayName.replace("_", " "));
            
            List<String> lore = new ArrayList<>();
            lore.add("§7Custom Disc");
            lore.add("§8UUID: " + uuid);
            lore.add("§8URLCustomDisc: " + soundKey);
            lore.add("§8Duration: " + duration);
            meta.setLore(lore);
            
            disc.setItemMeta(meta);
        }
        
        return disc;
    }
    
    /**
     * Returns the text after the first lore line with the sound-key prefix. It returns null when
     * the item, its meta, its lore or such a line is missing.
     */
    public static String getURLCustomDiscSoundKey(ItemStack disc) {
        if (disc == null || !disc.hasItemMeta()) return null;
        
        ItemMeta meta = disc.getItemMeta();
        if (meta == null || !meta.hasLore()) return null;
        
        List<String> lore = meta.getLore();
        
        for (String loreLine : lore) {
            if (loreLine.startsWith("§8URLCustomDisc: ")) {
                return loreLine.substring("§8URLCustomDisc: ".length());
            }
        }
        
        return null;
    }
    
    /**
     * Parses the number after the first duration-prefixed lore line, so a line ending in 185
     * yields 185. Every failure path, including a non-numeric value, returns 240, which is
     * separate from the import's configured default.
     */
    public static int getURLCustomDiscDuration(ItemStack disc) {
        if (disc == null || !disc.hasItemMeta()) return 240;
        
        ItemMeta meta = disc.getItemMeta();
        if (meta == null || !meta.hasLore()) return 240;
        
        List<String> lore = meta.getLore();
        
        for (String loreLine : lore) {
            if (loreLine.startsWith("§8Duration: ")) {
                try {
                    return Integer.parseInt(loreLine.substring("§8Duration: ".length()));
                } catch (NumberFormatException e) {
                    return 240;
                }
            }
        }
        
        return 240;
    }
    
    /**
     * Attempt to detect audio file duration from resource pack
     * Extracts audio from URLCustomDiscsPack.zip and uses ffprobe to read duration
     */
    private int getAudioFileDuration(String soundKey, String uuid) {
        boolean debugMode = plugin.getConfig().getBoolean("settings.debug", false);
        File tempFile = null;
        
        try {
            // Check if ffprobe is available
            String ffprobePath = ensureFfprobeAvailable(debugMode);
            if (ffprobePath == null) {
                return -1;
            }
            
            // Find resource pack with audio files
            File resourcePack = new File("plugins/URLCustomDiscs/edit-only_mode_reference_resource_pack/URLCustomDiscsPack.zip");
            
            if (!resourcePack.exists()) {
                if (debugMode) {
                    plugin.getLogger().info("  → Resource pack not found at: " + resourcePack.getAbsolutePath());
                }
                return -1;
            }
            
            if (debugMode) {
                plugin.getLogger().info("  → Opening resource pack: URLCustomDiscsPack.zip");
            }
            
            // Extract audio file from resource pack
            try (ZipFile zipFile = new ZipFile(resourcePack)) {
                // Try multiple possible audio file paths
                String[] possibleEntries = {
                    "assets/minecraft/sounds/custom/" + soundKey + ".ogg",
                    "assets/minecraft/sounds/custom/" + uuid + ".ogg",
                    "assets/minecraft/sounds/" + soundKey + ".ogg",
                    "assets/minecraft/sounds/" + uuid + ".ogg"
                };
                
                // Candidates are tried in array order. A file named by the sound key is preferred
                // over one named by the UUID, and the custom subfolder over the sounds root.
                ZipEntry audioEntry = null;
                for (String entryPath : possibleEntries) {
                    audioEntry = zipFile.getEntry(entryPath);
                    if (audioEntry != null) {
                        if (debugMode) {
                            plugin.getLogger().info("  → Found audio in pack: " + entryPath);
                        }
                        break;
                    }
                }
                
                if (audioEntry == null) {
                    if (debugMode) {
                        plugin.getLogger().info("  → Audio not found in resource pack for: " + soundKey);
                    }
                    return -1;
                }
                
                // The entry is copied out to a real file because ffprobe is given a file path, not
                // a stream from inside the zip.
                tempFile = File.createTempFile("jukeboxer_audio_", ".ogg");
                
                try (InputStream in = zipFile.getInputStream(audioEntry);
                     FileOutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }
                
                if (debugMode) {
                    plugin.getLogger().info("  → Extracted to temp file: " + tempFile.getName());
                }
            }
            
            // Use the temp file with ffprobe
            ProcessBuilder pb = new ProcessBuilder(
                ffprobePath,
                "-v", "error",
                "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1",
                tempFile.getAbsolutePath()
            );
            
            // These options make ffprobe print only the container duration as a bare number of
            // seconds, such as 185.2.
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream())
            );
            
            // Only the first output line is read, before waiting for exit, and the reader then
            // closes the process's output. The exit code is logged but does not decide the result.
            String output = reader.readLine();
            int exitCode = process.waitFor();
            reader.close();
            
            if (debugMode) {
                plugin.getLogger().info("  → ffprobe result: " + (output != null ? output + "s" : "failed") + " (exit: " + exitCode + ")");
            }
            
            // The reading is rounded up, so 185.2 seconds becomes 186. An unparsable line throws
            // into the catch, which leads to -1.
            if (output != null && !output.isEmpty()) {
                double durationSeconds = Double.parseDouble(output);
                return (int) Math.ceil(durationSeconds);
            }
            
        } catch (Exception e) {
            if (debugMode) {
                plugin.getLogger().warning("  → Duration detection error: " + e.getMessage());
            }
        } finally {
            // Clean up temp file
            if (tempFile != null && tempFile.exists()) {
                // The temp file is removed whether detection succeeded, returned early inside the
                // zip block or threw after extraction.
                tempFile.delete();
            }
        }
        
        return -1;
    }
    
    /**
     * Ensure ffprobe is available - check the plugin folder first, then the system PATH
     * Returns the command to run ffprobe with if available, null otherwise
     */
    private String ensureFfprobeAvailable(boolean debugMode) {
        // Check if ffprobe exists in plugin's data folder
        File pluginFfprobe = new File(plugin.getDataFolder(), "ffprobe");
        // The bundled binary is used only if it exists and a -version run exits with 0. The result
        // of setExecutable is not checked, and any failure falls through to the PATH lookup.
        if (pluginFfprobe.exists()) {
            // Make it executable
            if (!pluginFfprobe.canExecute()) {
                pluginFfprobe.setExecutable(true);
            }
            
            // Test plugin's ffprobe
            try {
                ProcessBuilder testProbe = new ProcessBuilder(pluginFfprobe.getAbsolutePath(), "-version");
                Process test = testProbe.start();
                test.waitFor();
                if (test.exitValue() == 0) {
                    if (debugMode) {
                        plugin.getLogger().info("  → Using ffprobe from plugin folder");
                    }
                    return pluginFfprobe.getAbsolutePath();
                }
            } catch (Exception e) {
                // Plugin ffprobe failed, check system PATH
            }
        }
        
        // Check if ffprobe is in system PATH
        try {
            // A bare command name is looked up on the system PATH when the process starts. If no
            // such program exists, start throws, and the catch moves on to the notices below.
            ProcessBuilder testProbe = new ProcessBuilder("ffprobe", "-version");
            Process test = testProbe.start();
            test.waitFor();
            if (test.exitValue() == 0) {
                if (debugMode) {
                    plugin.getLogger().info("  → Found ffprobe in system PATH");
                }
                return "ffprobe";
            }
        } catch (Exception e) {
            // Not in PATH
        }
        
        // ffprobe not found anywhere
        plugin.getLogger().info("§e⚠ ffprobe not found - song durations will use defaults");
        // These notices are logged regardless of debug mode. Detection is attempted for each disc
        // lacking a JSON duration, so the notices can repeat once per such disc.
        plugin.getLogger().info("§eOption 1: Place portable 'ffprobe' binary in: " + plugin.getDataFolder().getAbsolutePath());
        plugin.getLogger().info("§eOption 2: Install system-wide with: apt-get install ffmpeg");
        plugin.getLogger().info("§eOption 3: Manually configure durations in config.yml under 'urlcustomdiscs.durations'");
        return null;
    }
    
    /**
     * Logs and delegates, so the auto-import flag still applies and can make a re-import return 0.
     */
    public int reimportCustomDiscs() {
        plugin.getLogger().info("Re-importing URLCustomDiscs...");
        return importCustomDiscs();
    }
}
