/*
 * Handles the /jukebox command and its tab completion. onCommand lower-cases the first argument
 * and dispatches to one handler per subcommand. Each handler checks permission, validates its
 * arguments, and calls the JukeboxManager singleton, the plugin's URL disc importer or the plugin
 * config, then reports the outcome in chat. Every path returns true, so Bukkit never shows the
 * usage text from the plugin description. Tab completion offers subcommand names, stored custom
 * disc names for customremove, and preset volumes for volume.
 */
package com.dorlarel.jukebox.commands;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.managers.JukeboxManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class JukeboxCommand implements CommandExecutor, TabCompleter {

    private final Jukeboxer plugin;
    private final JukeboxManager jukeboxManager;

    public JukeboxCommand(Jukeboxer plugin) {
        this.plugin = plugin;
        // Fetched once at construction, so every subcommand works through this same manager
        // reference.
        this.jukeboxManager = JukeboxManager.getInstance();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /jukebox prints the help lines and still returns true.
        if (args.length == 0) {
            sender.sendMessage("§6§l♪ Jukeboxer Commands:");
            sender.sendMessage("§e/jukebox customadd <name> §7- Add held item as custom disc");
            sender.sendMessage("§e/jukebox customremove <name> §7- Remove custom disc");
            sender.sendMessage("§e/jukebox customlist §7- List all custom discs");
            sender.sendMessage("§e/jukebox reload §7- Reload configuration");
            return true;
        }

        // Lower-casing makes subcommands case-insensitive, e.g. "CustomAdd" and "customadd" both
        // reach handleCustomAdd.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "customadd":
                return handleCustomAdd(sender, args);

            case "customremove":
                return handleCustomRemove(sender, args);

            case "customlist":
                return handleCustomList(sender);

            case "reload":
                return handleReload(sender);

            case "import":
                return handleImport(sender);

            case "volume":
                return handleVolume(sender, args);

            default:
                sender.sendMessage("§cUnknown command! Use /jukebox for help.");
                return true;
        }
    }

    /**
     * Handle customadd command
     */
    private boolean handleCustomAdd(CommandSender sender, String[] args) {
        // The sender must be a player because the held main-hand item is the disc to store;
        // console senders are refused before the permission check.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command!");
            return true;
        }

        if (!sender.hasPermission("jukeboxer.admin")) {
            sender.sendMessage("§cYou don't have permission to add custom discs!");
            return true;
        }

        Player player = (Player) sender;
        ItemStack heldItem = player.getInventory().getItemInMainHand();

        if (heldItem.getType() == Material.AIR) {
            sender.sendMessage("§cYou must hold a disc item in your hand!");
            return true;
        }

        // Material names are matched by prefix, so any MUSIC_DISC_ type is accepted, while other
        // items are rejected even if renamed.
        if (!heldItem.getType().name().startsWith("MUSIC_DISC_")) {
            sender.sendMessage("§cYou must hold a music disc item!");
            return true;
        }

        // Check if custom name provided in args
        String customName;
        ItemMeta heldMeta = heldItem.getItemMeta();
        // Words after the subcommand are rejoined with single spaces, e.g. "/jukebox customadd
        // Night Drive" stores "Night Drive".
        if (args.length >= 2) {
            customName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        } else {
            // No name provided, check if item has display name
            if (heldMeta == null || !heldMeta.hasDisplayName()) {
                sender.sendMessage("§cUsage: /jukebox customadd [name]");
                sender.sendMessage("§7Either provide a name or hold an item with a display name!");
                return true;
            }
            // Use the item's display name (strip color codes for cleaner name)
            customName = heldMeta.getDisplayName();
            // Remove color codes
            customName = customName.replaceAll("§[0-9a-fk-or]", "");
        }

        // Clone the item to avoid modifying the original
        ItemStack customDisc = heldItem.clone();

        // Add to persistent storage
        boolean added = jukeboxManager.addCustomDiscPermanent(customName, customDisc);

        // A false result from the manager is reported to the sender as a name clash.
        if (added) {
            sender.sendMessage("§a♪ Custom disc added: §e" + customName);
            sender.sendMessage("§7It will now appear in all jukebox GUIs!");
        } else {
            sender.sendMessage("§cA custom disc with this name already exists!");
        }

        return true;
    }

    /**
     * Handle customremove command
     */
    private boolean handleCustomRemove(CommandSender sender, String[] args) {
        // Unlike customadd, this path needs no player, so the console can also remove discs.
        if (!sender.hasPermission("jukeboxer.admin")) {
            sender.sendMessage("§cYou don't have permission to remove custom discs!");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("§cUsage: /jukebox customremove <name>");
            return true;
        }

        // The name is rebuilt the same way as in customadd, so multi-word names added there can be
        // removed.
        String customName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        boolean removed = jukeboxManager.removeCustomDiscPermanent(customName);

        if (removed) {
            sender.sendMessage("§a♪ Custom disc removed: §e" + customName);
        } else {
            sender.sendMessage("§cNo custom disc found with that name!");
        }

        return true;
    }

    /**
     * Handle customlist command
     */
    private boolean handleCustomList(CommandSender sender) {
        if (!sender.hasPermission("jukeboxer.admin")) {
            sender.sendMessage("§cYou don't have permission to list custom discs!");
            return true;
        }

        List<String> customDiscs = jukeboxManager.getCustomDiscNames();

        if (customDiscs.isEmpty()) {
            sender.sendMessage("§7No custom discs registered.");
            return true;
        }

        sender.sendMessage("§6§l♪ Custom Discs (§e" + customDiscs.size() + "§6§l):");
        // Entries are numbered from 1, in the order the manager returns them.
        for (int i = 0; i < customDiscs.size(); i++) {
            sender.sendMessage("§e" + (i + 1) + ". §f" + customDiscs.get(i));
        }

        return true;
    }

    /**
     * Handle reload command
     */
    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("jukeboxer.reload")) {
            sender.sendMessage("§cYou don't have permission to reload!");
            return true;
        }

        // The config is reread first, then stored custom discs, then URLCustomDiscs entries are
        // imported again; only a positive import count is reported.
        plugin.reloadConfig();
        jukeboxManager.reloadCustomDiscs();

        // Re-import URLCustomDiscs
        int imported = plugin.getURLCustomDiscsImporter().reimportCustomDiscs();

        sender.sendMessage("§a♪ Jukeboxer configuration reloaded!");
        if (imported > 0) {
            sender.sendMessage("§7Re-imported §e" + imported + "§7 discs from URLCustomDiscs!");
        }

        return true;
    }

    /**
     * Handle import command
     */
    private boolean handleImport(CommandSender sender) {
        if (!sender.hasPermission("jukeboxer.admin")) {
            sender.sendMessage("§cYou don't have permission to import custom discs!");
            return true;
        }

        sender.sendMessage("§7Importing discs from URLCustomDiscs...");
        // Unlike reload, this uses importCustomDiscs; zero imports shows an error pointing to the
        // console log.
        int imported = plugin.getURLCustomDiscsImporter().importCustomDiscs();

        if (imported > 0) {
            sender.sendMessage("§a✓ Imported " + imported + " custom discs from URLCustomDiscs!");
        } else {
            sender.sendMessage("§cNo discs imported. Check console for details.");
        }

        return true;
    }

    /**
     * Handle volume command
     */
    private boolean handleVolume(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jukeboxer.admin")) {
            sender.sendMessage("§cYou don't have permission to change volume!");
            return true;
        }

        if (args.length < 2) {
            // With no value, the current setting is shown, falling back to 0.2 when the config key
            // is unset; "%.2f" prints 0.2 as "0.20".
            double currentVolume = plugin.getConfig().getDouble("urlcustomdiscs.volume", 0.2);
            sender.sendMessage("§6Current URLCustomDiscs volume: §e" + String.format("%.2f", currentVolume));
            sender.sendMessage("§7Usage: /jukebox volume <0.0-1.0>");
            return true;
        }

        try {
            // Non-numeric text such as "loud" throws NumberFormatException and reaches the
            // invalid-value message.
            double volume = Double.parseDouble(args[1]);

            // Bounds are inclusive, so 0.0 and 1.0 are accepted, while 1.5 or -0.1 are refused.
            if (volume < 0.0 || volume > 1.0) {
                sender.sendMessage("§cVolume must be between 0.0 and 1.0!");
                return true;
            }

            // Update config
            plugin.getConfig().set("urlcustomdiscs.volume", volume);
            // Written to disk immediately; per the message, only playback started afterwards uses
            // the new value.
            plugin.saveConfig();

            sender.sendMessage("§a✓ URLCustomDiscs volume set to: §e" + String.format("%.2f", volume));
            sender.sendMessage("§7Changes will apply to new disc playback.");

        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid volume value! Must be a number between 0.0 and 1.0");
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // An empty list rather than null is returned for other argument positions, so Bukkit
        // offers no default player-name suggestions there.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.add("customadd");
            completions.add("customremove");
            completions.add("customlist");
            completions.add("reload");
            completions.add("import");
            completions.add("volume");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("customremove")) {
            // Suggest existing custom disc names
            completions.addAll(jukeboxManager.getCustomDiscNames());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("volume")) {
            // Suggest common volume values
            completions.add("0.1");
            completions.add("0.2");
            completions.add("0.5");
            completions.add("1.0");
        }

        return completions;
    }
}
