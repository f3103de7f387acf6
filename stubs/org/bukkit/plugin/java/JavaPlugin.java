// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A plug-in that the stand-in server loads from its plugin.yml. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private ConfigurationSection config;

    /** Called by the server before onEnable. */
    public void init(Server server, String name, Map<String, PluginCommand> declaredCommands) {
        this.server = server;
        this.name = name;
        this.commands.putAll(declaredCommands);
        this.logger = Logger.getLogger(name + "@" + System.identityHashCode(this));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }

    /** Declared in plugin.yml, else null. */
    public PluginCommand getCommand(String commandName) {
        return commands.get(commandName);
    }

    public File getDataFolder() {
        return new File("plugins", name);
    }

    private File configFile() {
        return new File(getDataFolder(), "config.yml");
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder when it is not there. */
    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        // When the jar has no config.yml, this stub hands a null stream to Files.copy, which
        // throws NullPointerException, unlike Bukkit, which throws IllegalArgumentException naming
        // the missing resource.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            getDataFolder().mkdirs();
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void reloadConfig() {
        Map<String, Object> values = null;
        if (configFile().exists()) {
            try (Reader reader = new FileReader(configFile())) {
                values = new Yaml().load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // No defaults are attached here, unlike Bukkit, which sets the jar's config.yml as
        // defaults on reload, so a key missing from the data folder's file reads as absent instead
        // of falling back to the bundled value.
        config = new ConfigurationSection(values == null ? new LinkedHashMap<>() : values);
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        getDataFolder().mkdirs();
        try (Writer writer = new FileWriter(configFile())) {
            new Yaml(options).dump(getConfig().getValues(), writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
