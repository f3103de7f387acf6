// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
// The host's part lives here: loading the plug-in from plugin.yml, worlds, players, commands,
// permissions, drops and the printing of what players see and hear. The server folder is the
// working folder.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** A dropped stack and where it lies. */
    public record Drop(Location location, ItemStack item) {
    }

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Boolean> permissionDefaults = new LinkedHashMap<>();
    private final List<Drop> drops = new ArrayList<>();
    private final List<String> output = new ArrayList<>();

    public Server() {
        Bukkit.setServer(this);
        getWorld("world");
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public List<Drop> getDrops() { return drops; }
    public List<String> getOutput() { return output; }
    public List<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public Player getPlayer(String name) { return players.get(name); }

    /** A real server's world container: "." with no parent, the working folder. */
    public File getWorldContainer() {
        return new File(".");
    }

    /** The world of that name, made when it is new. */
    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, worldName -> new World(this, worldName));
    }

    /** Prints a line without colour codes. */
    public void print(String line) {
        String plain = line.replaceAll("§.", "");
        output.add(plain);
        System.out.println(plain);
    }

    /** How a stack is printed: its type and amount, then its name and lore without colour codes. */
    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" ").append(meta.getLore());
        }
        return text.toString().replaceAll("§.", "");
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        Map<String, PluginCommand> pluginCommands = new LinkedHashMap<>();
        declared.forEach((name, command) -> pluginCommands.put(name, new PluginCommand(name, command == null ? null : (String) command.get("usage"))));
        commands.putAll(pluginCommands);
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, permission) -> permissionDefaults.put(name, Boolean.TRUE.equals(permission.get("default"))));
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, (String) description.get("name"), pluginCommands);
            pluginManager.addPlugin(plugin);
            plugin.onEnable();
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + description.get("main"), e);
        }
    }

    /** True when plugin.yml gives the permission default: true. */
    public boolean isPermissionDefaultTrue(String permission) {
        return permissionDefaults.getOrDefault(permission, false);
    }

    /** Disables every plug-in and cancels its tasks. */
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                javaPlugin.onDisable();
                scheduler.cancelTasks(plugin);
            }
        }
    }

    public Player join(String name, boolean op) {
        Player player = new Player(this, name, op, new Location(getWorld("world"), 0.5, 64, 0.5));
        players.put(name, player);
        print(name + " joined world");
        pluginManager.callEvent(new PlayerJoinEvent());
        return player;
    }

    public void drop(Location location, ItemStack item) {
        drops.add(new Drop(location.clone(), item.clone()));
        print("[" + location.getWorld().getName() + "] dropped " + describe(item) + " at "
            + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }

    /** Runs a command line (without its slash); false when no such command is declared. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Commands: " + commands.keySet());
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions of the last word of a command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
