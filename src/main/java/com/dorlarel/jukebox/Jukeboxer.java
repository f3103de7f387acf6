/*
 * Bootstraps the jukebox plugin and wires its parts together. On enable it writes the default
 * config, initializes the shared plugin manager, and builds the disc manager, GUI, URL disc
 * importer and URL disc player. It then registers the listeners, the /jukebox command and, if
 * present, a PlaceholderAPI expansion. The GUI is shared by the jukebox and GUI listeners, and the
 * other objects are exposed through getters on a static instance set first in onEnable. On disable
 * the URL player is stopped and the manager cleared.
 */
package com.dorlarel.jukebox;

import com.dorlarel.jukebox.commands.JukeboxCommand;
import com.dorlarel.jukebox.gui.JukeboxGUI;
import com.dorlarel.jukebox.listeners.GUIListener;
import com.dorlarel.jukebox.listeners.JukeboxListener;
import com.dorlarel.jukebox.listeners.PlayerListener;
import com.dorlarel.jukebox.managers.JukeboxManager;
import com.dorlarel.jukebox.managers.PluginManager;
import com.dorlarel.jukebox.managers.URLCustomDiscPlayer;
import com.dorlarel.jukebox.placeholders.JukeboxPlaceholders;
import com.dorlarel.jukebox.utils.URLCustomDiscsImporter;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Jukeboxer extends JavaPlugin {

    /**
     * Static handle set at the start of onEnable, so code reached during the rest of startup can
     * call getInstance(); it stays null before enable.
     */
    private static Jukeboxer instance;
    private JukeboxManager jukeboxManager;
    private JukeboxGUI jukeboxGUI;
    private URLCustomDiscsImporter urlCustomDiscsImporter;
    private URLCustomDiscPlayer urlCustomDiscPlayer;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize PluginManager
        PluginManager.getInstance().initialize();

        // Initialize managers
        jukeboxManager = JukeboxManager.getInstance(this);
        jukeboxGUI = new JukeboxGUI(this);
        urlCustomDiscsImporter = new URLCustomDiscsImporter(this);
        urlCustomDiscPlayer = new URLCustomDiscPlayer(this);

        // Auto-import URLCustomDiscs one second after startup
        getServer().getScheduler().runTaskLater(this, () -> {
            int imported = urlCustomDiscsImporter.importCustomDiscs();
            if (imported > 0) {
                getLogger().info("Auto-imported " + imported + " discs from URLCustomDiscs!");
            }
        }, 20L);

        // Register events
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        getServer().getPluginManager().registerEvents(new JukeboxListener(this, jukeboxGUI), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this, jukeboxGUI), this);

        // Register commands
        JukeboxCommand jukeboxCommand = new JukeboxCommand(this);
        getCommand("jukebox").setExecutor(jukeboxCommand);
        getCommand("jukebox").setTabCompleter(jukeboxCommand);

        // Register PlaceholderAPI expansion
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new JukeboxPlaceholders(this).register();
            getLogger().info("PlaceholderAPI expansion registered!");
        } else {
            getLogger().warning("PlaceholderAPI not found! Placeholders will not work.");
        }

        // Log startup
        getLogger().info("Jukeboxer has been enabled!");
        getLogger().info("Shift + Right-Click on jukebox to open GUI!");
        getLogger().info("Use empty hand for quick random disc!");
        getLogger().info("Permissions: jukeboxer.random, jukeboxer.gui");
    }

    @Override
    public void onDisable() {
        // Fields are null-checked because onDisable can run after an onEnable that stopped before
        // assigning them.
        if (urlCustomDiscPlayer != null) {
            urlCustomDiscPlayer.stopAll();
        }
        if (jukeboxManager != null) {
            jukeboxManager.clearAll();
        }
        getLogger().info("Jukeboxer has been disabled!");
    }

    public static Jukeboxer getInstance() { return instance; }
    public JukeboxManager getJukeboxManager() { return jukeboxManager; }
    public JukeboxGUI getJukeboxGUI() { return jukeboxGUI; }
    public URLCustomDiscsImporter getURLCustomDiscsImporter() { return urlCustomDiscsImporter; }
    public URLCustomDiscPlayer getURLCustomDiscPlayer() { return urlCustomDiscPlayer; }
}
