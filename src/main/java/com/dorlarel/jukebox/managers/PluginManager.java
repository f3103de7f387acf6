package com.dorlarel.jukebox.managers;

import com.dorlarel.jukebox.Jukeboxer;

/**
 * Plugin-wide setup, started first in onEnable
 */
public class PluginManager {

    private static final PluginManager instance = new PluginManager();

    private PluginManager() {
    }

    /**
     * Gets the singleton instance
     * @return PluginManager instance
     */
    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Initializes against the running plugin
     */
    public void initialize() {
        Jukeboxer.getInstance().getLogger().info("Plugin manager ready");
    }
}
