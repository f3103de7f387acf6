/*
 * Builds and drives a 54-slot chest menu that controls one jukebox for each viewing player, with a
 * random-disc button, a now-playing slot that ejects, toggles for auto-play and custom-only
 * listing, an info book, a close button and a paged grid of discs. openJukeboxMenu records which
 * jukebox and page each player is viewing and builds a new inventory. handleClick reads those
 * per-player maps, acts through JukeboxManager, and redraws the same inventory in place through
 * refreshGUI. handleClose drops the per-player entries, but auto-play and custom-only mode are
 * kept by jukebox location, and handleAutoPlay reads them to schedule a random insert. handleClick
 * needs openJukeboxMenu to have run first for that player; otherwise it returns false.
 */
package com.dorlarel.jukebox.gui;

import com.dorlarel.jukebox.Jukeboxer;
import com.dorlarel.jukebox.managers.JukeboxManager;
import com.dorlarel.jukebox.utils.URLCustomDiscsImporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Jukebox;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class JukeboxGUI {

    private final Jukeboxer plugin;
    private final JukeboxManager jukeboxManager;

    /**
     * The jukebox location each player's open menu controls. It is set on open and removed on
     * close.
     */
    private final Map<UUID, Location> playerJukeboxes;
    /**
     * Zero-based page index per player; page 0 is shown as "Page 1".
     */
    private final Map<UUID, Integer> playerPages;
    /**
     * Auto-play flag per jukebox location. It outlives menu closes and is removed only by
     * clearAutoPlay.
     */
    private final Map<Location, Boolean> autoPlayStatus;
    /**
     * Per-player custom-only mode. The random button and the mode toggle read this map, not the
     * per-jukebox one.
     */
    private final Map<UUID, Boolean> customOnlyMode;
    /**
     * Per-jukebox custom-only mode, written only by the mode toggle. When a menu opens it wins
     * over the player's own mode, and handleAutoPlay reads only this map.
     */
    private final Map<Location, Boolean> customOnlyModePerJukebox;
    /**
     * Players with an open menu, answered by isViewingGUI.
     */
    private final Set<UUID> activeViewers;

    public JukeboxGUI(Jukeboxer plugin) {
        this.plugin = plugin;
        this.jukeboxManager = JukeboxManager.getInstance();

        this.playerJukeboxes = new HashMap<>();
        this.playerPages = new HashMap<>();
        this.autoPlayStatus = new HashMap<>();
        this.customOnlyMode = new HashMap<>();
        this.customOnlyModePerJukebox = new HashMap<>();
        this.activeViewers = new HashSet<>();
    }

    /**
     * Opens on the first page, index 0.
     */
    public void openJukeboxMenu(Player player, Location jukeboxLocation) {
        openJukeboxMenu(player, jukeboxLocation, 0);
    }

    /**
     * Redraws an inventory the player already has open instead of opening a new one. The title is
     * set through the player's open view, so that view must be this menu.
     */
    private void refreshGUI(Player player, Inventory gui, Location jukeboxLocation, int page) {
        // Clearing first removes arrows and discs left over from a longer list or another page,
        // since the same inventory is reused; the window's title is set to the page shown.
        gui.clear();
        player.getOpenInventory().setTitle(menuTitle(page));

        boolean autoPlay = autoPlayStatus.getOrDefault(jukeboxLocation, false);
        // The jukebox's own mode wins; without one it falls back to the player's mode, then to all
        // discs.
        boolean customOnly = customOnlyModePerJukebox.getOrDefault(jukeboxLocation, customOnlyMode.getOrDefault(player.getUniqueId(), false));

        fillBackground(gui);
        addControlButtons(gui, jukeboxLocation, autoPlay, customOnly);
        addAvailableDiscs(gui, page, customOnly);
        addNavigationButtons(gui, page, customOnly);

        player.updateInventory();
    }

    /**
     * Records the player's jukebox and page before drawing. The page is not clamped, so a page
     * past the end shows an empty grid with only the previous arrow.
     */
    public void openJukeboxMenu(Player player, Location jukeboxLocation, int page) {
        Inventory gui = Bukkit.createInventory(null, 54, menuTitle(page));

        playerJukeboxes.put(player.getUniqueId(), jukeboxLocation);
        playerPages.put(player.getUniqueId(), page);
        activeViewers.add(player.getUniqueId());

        boolean autoPlay = autoPlayStatus.getOrDefault(jukeboxLocation, false);
        boolean customOnly = customOnlyModePerJukebox.getOrDefault(jukeboxLocation, customOnlyMode.getOrDefault(player.getUniqueId(), false));
        // Stores the resolved mode as the player's mode, so the random button and the toggle start
        // from the value the menu shows.
        customOnlyMode.put(player.getUniqueId(), customOnly);

        fillBackground(gui);
        addControlButtons(gui, jukeboxLocation, autoPlay, customOnly);
        addAvailableDiscs(gui, page, customOnly);
        addNavigationButtons(gui, page, customOnly);

        player.openInventory(gui);
    }

    /** The window title; GUIListener also knows the menu by its "♪ Jukebox Player" part. */
    private String menuTitle(int page) {
        return "§6§l♪ Jukebox Player §7(Page " + (page + 1) + ")";
    }

    /**
     * Slot numbers are row * 9 + column. The top row is 0-8, the bottom row 45-53, and the side
     * columns are 9, 18, 27, 36 and 17, 26, 35, 44. Controls and arrows drawn later overwrite
     * slots 45, 48, 49 and 50 of the bottom row and slot 4 of the top row.
     */
    private void fillBackground(Inventory gui) {
        ItemStack grayGlass = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);

        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            gui.setItem(i, grayGlass);
            gui.setItem(i + 45, grayGlass);
        }

        // Left and right columns
        for (int i = 1; i < 5; i++) {
            gui.setItem(i * 9, grayGlass);
            gui.setItem(i * 9 + 8, grayGlass);
        }
    }

    private void addControlButtons(Inventory gui, Location jukeboxLocation, boolean autoPlay, boolean customOnly) {
        // The cast throws ClassCastException if the block at this location no longer has a jukebox
        // state.
        Jukebox jukebox = (Jukebox) jukeboxLocation.getBlock().getState();

        ItemStack randomButton = createItem(Material.JUKEBOX,
            "§6§l⚡ Play Random Disc",
            Arrays.asList(
                "§7Click to insert a random disc",
                "§7into the jukebox!",
                "",
                customOnly ? "§eMode: Custom discs only!" : "§eMode: All discs!"
            )
        );
        gui.setItem(4, randomButton);

        ItemStack currentDisc = jukeboxManager.getCurrentDisc(jukeboxLocation);
        if (currentDisc != null) {
            // A clone is renamed for display, so the manager's own stack keeps its name and lore.
            ItemStack displayDisc = currentDisc.clone();
            ItemMeta meta = displayDisc.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§a§l♪ Now Playing");
                List<String> lore = new ArrayList<>();
                lore.add("§7" + jukeboxManager.getDiscDisplayName(currentDisc));
                lore.add("");
                lore.add("§eClick to eject!");
                meta.setLore(lore);
                displayDisc.setItemMeta(meta);
            }
            gui.setItem(13, displayDisc);
        } else {
            ItemStack noDisc = createItem(Material.BARRIER,
                "§c§lNo Disc Playing",
                Arrays.asList(
                    "§7Insert a disc or",
                    "§7click random button!"
                )
            );
            gui.setItem(13, noDisc);
        }

        Material toggleMaterial = autoPlay ? Material.LIME_DYE : Material.GRAY_DYE;
        String toggleStatus = autoPlay ? "§a§lON" : "§c§lOFF";
        ItemStack autoPlayButton = createItem(toggleMaterial,
            "§d§l⚡ Always Play: " + toggleStatus,
            Arrays.asList(
                "§7When enabled, a new random",
                "§7disc plays when current ends",
                "",
                autoPlay ? "§aCurrently: ENABLED" : "§cCurrently: DISABLED",
                "",
                "§eClick to toggle!"
            )
        );
        gui.setItem(22, autoPlayButton);

        Material modeMaterial = customOnly ? Material.MUSIC_DISC_PIGSTEP : Material.MUSIC_DISC_13;
        String modeStatus = customOnly ? "§d§lCUSTOM ONLY" : "§a§lALL DISCS";
        ItemStack modeButton = createItem(modeMaterial,
            "§6§l♪ Radio Mode: " + modeStatus,
            Arrays.asList(
                "§7Toggle between all discs",
                "§7or custom discs only",
                "",
                customOnly ? "§dShowing: Custom discs only" : "§aShowing: All discs",
                "",
                "§eClick to toggle!"
            )
        );
        gui.setItem(31, modeButton);

        ItemStack infoButton = createItem(Material.BOOK,
            "§b§lInformation",
            Arrays.asList(
                "§7Available Discs: §e" + jukeboxManager.getTotalDiscCount(),
                "§7Vanilla Discs: §e" + jukeboxManager.getAvailableDiscs().size(),
                "§7Custom Discs: §e" + jukeboxManager.getCustomDiscs().size(),
                "§7Active Jukeboxes: §e" + jukeboxManager.getActiveJukeboxCount(),
                "",
                "§7Auto-play will cycle through",
                "§7different discs automatically!"
            )
        );
        gui.setItem(49, infoButton);

        ItemStack closeButton = createItem(Material.RED_STAINED_GLASS_PANE,
            "§c§lClose",
            Arrays.asList("§7Click to close menu")
        );
        gui.setItem(45, closeButton);
    }

    /**
     * Builds the full list with vanilla discs first (skipped in custom-only mode), then custom
     * discs, and shows an 18-item window of it. For 30 discs on page 1, startIndex is 18 and
     * endIndex 30, so 12 discs fill slots 19-25 and 28-34, passing over 22 and 31, which hold
     * controls.
     */
    private void addAvailableDiscs(Inventory gui, int page, boolean customOnly) {
        List<ItemStack> allDiscs = new ArrayList<>();

        if (!customOnly) {
            for (Material discMaterial : jukeboxManager.getAvailableDiscs()) {
                ItemStack disc = new ItemStack(discMaterial);
                ItemMeta meta = disc.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName("§e" + jukeboxManager.getDiscDisplayName(disc));
                    meta.setLore(Arrays.asList(
                        "§7Click to play this disc!",
                        "",
                        "§7Type: §aVanilla"
                    ));
                    disc.setItemMeta(meta);
                }
                allDiscs.add(disc);
            }
        }

        for (ItemStack customDisc : jukeboxManager.getCustomDiscs()) {
            ItemStack disc = customDisc.clone();
            ItemMeta meta = disc.getItemMeta();
            if (meta != null) {
                // A custom disc keeps its own display name when it has one.
                String displayName = meta.hasDisplayName() ? meta.getDisplayName() : jukeboxManager.getDiscDisplayName(disc);
                // A non-null key marks a URL disc; any other custom disc is labelled plain Custom.
                String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(customDisc);

                List<String> lore = new ArrayList<>();
                lore.add("§7Click to play this disc!");
                lore.add("");

                if (soundKey != null) {
                    lore.add("§7Type: §dURLCustomDisc");
                    // Keep the disc's dark-gray lore lines
                    if (customDisc.hasItemMeta() && customDisc.getItemMeta().hasLore()) {
                        for (String loreLine : customDisc.getItemMeta().getLore()) {
                            if (loreLine.startsWith("§8")) {
                                lore.add(loreLine);
                            }
                        }
                    }
                } else {
                    lore.add("§7Type: §dCustom");
                }

                meta.setDisplayName(displayName);
                meta.setLore(lore);
                disc.setItemMeta(meta);
            }
            allDiscs.add(disc);
        }

        int[] discSlots = {
            19, 20, 21, 23, 24, 25,
            28, 29, 30, 32, 33, 34,
            37, 38, 39, 41, 42, 43
        };

        int discsPerPage = discSlots.length;
        int startIndex = page * discsPerPage;
        // Clamped to the list size. When startIndex is already past the end, the loop does not run
        // and the grid stays empty.
        int endIndex = Math.min(startIndex + discsPerPage, allDiscs.size());

        for (int i = startIndex; i < endIndex; i++) {
            int slotIndex = i - startIndex;
            if (slotIndex < discSlots.length) {
                gui.setItem(discSlots[slotIndex], allDiscs.get(i));
            }
        }
    }

    /**
     * Rebuilds the same list as addAvailableDiscs, without the display changes, only to count
     * pages, so both must agree on contents and on 18 per page. With 25 discs, totalPages is
     * ceil(25 / 18) = 2: page 0 gets a next arrow and page 1 a previous arrow. An empty list gives
     * 0 pages and no arrows.
     */
    private void addNavigationButtons(Inventory gui, int page, boolean customOnly) {
        List<ItemStack> allDiscs = new ArrayList<>();
        if (!customOnly) {
            allDiscs.addAll(jukeboxManager.getAvailableDiscs().stream().map(ItemStack::new).toList());
        }
        allDiscs.addAll(jukeboxManager.getCustomDiscs());

        int discsPerPage = 18;
        int totalPages = (int) Math.ceil((double) allDiscs.size() / discsPerPage);

        if (page > 0) {
            ItemStack prevButton = createItem(Material.ARROW,
                "§e◀ Previous Page",
                Arrays.asList("§7Go to page " + page)
            );
            gui.setItem(48, prevButton);
        }

        if (page < totalPages - 1) {
            ItemStack nextButton = createItem(Material.ARROW,
                "§eNext Page ▶",
                Arrays.asList("§7Go to page " + (page + 2))
            );
            gui.setItem(50, nextButton);
        }
    }

    /**
     * Dispatches on the clicked slot. It returns true when a control or disc took the click, and
     * false for an empty slot, a player with no recorded jukebox, or an item that matches nothing,
     * such as the barrier or the background glass.
     */
    public boolean handleClick(Player player, Inventory inventory, int slot, ItemStack clickedItem) {
        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return false;
        }

        Location jukeboxLoc = playerJukeboxes.get(player.getUniqueId());
        if (jukeboxLoc == null) {
            return false;
        }

        Jukebox jukebox = (Jukebox) jukeboxLoc.getBlock().getState();

        // The random button uses the player's mode, which was set on open or by the toggle.
        if (slot == 4) {
            boolean customOnly = customOnlyMode.getOrDefault(player.getUniqueId(), false);
            boolean success = customOnly
                ? jukeboxManager.insertRandomCustomDisc(jukebox)
                : jukeboxManager.insertRandomDisc(jukebox);
            if (success) {
                player.sendMessage("§a♪ Random disc inserted!");
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.5f);

                int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);
                refreshGUI(player, inventory, jukeboxLoc, currentPage);
            } else {
                player.sendMessage("§cFailed to insert disc!");
            }
            return true;
        }

        // Ejecting only happens when the manager reports a current disc; the barrier shown
        // otherwise falls through and ends up returning false.
        if (slot == 13) {
            ItemStack activeDisc = jukeboxManager.getCurrentDisc(jukeboxLoc);
            if (activeDisc != null) {
                // Offsets by 0.5 on x and z to the block centre and by 1 on y, so the disc drops
                // on top of the jukebox.
                Location dropLoc = jukeboxLoc.clone().add(0.5, 1.0, 0.5);
                dropLoc.getWorld().dropItemNaturally(dropLoc, activeDisc.clone());

                // The record is cleared while the block holds one, playing or finished. A URL disc
                // inserted here is not set as the record, so it is just unregistered.
                if (jukebox.hasRecord()) {
                    jukebox.setRecord(null);
                    jukebox.update();
                }
                jukeboxManager.unregisterJukebox(jukeboxLoc);

                player.sendMessage("§7♪ Disc ejected: §e" + jukeboxManager.getDiscDisplayName(activeDisc));
                player.playSound(player.getLocation(), Sound.BLOCK_WOODEN_BUTTON_CLICK_OFF, 1.0f, 1.0f);

                int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);
                refreshGUI(player, inventory, jukeboxLoc, currentPage);
                return true;
            }
        }

        // The flag is keyed by location, so it is shared by every player viewing this jukebox and
        // kept after the menu closes.
        if (slot == 22) {
            boolean currentStatus = autoPlayStatus.getOrDefault(jukeboxLoc, false);
            boolean newStatus = !currentStatus;
            autoPlayStatus.put(jukeboxLoc, newStatus);

            player.sendMessage(newStatus
                ? "§a♪ Auto-play enabled! Discs will cycle automatically."
                : "§c♪ Auto-play disabled.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, newStatus ? 2.0f : 1.0f);

            int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);
            refreshGUI(player, inventory, jukeboxLoc, currentPage);
            return true;
        }

        // Writes both maps, so this player and later openers of this jukebox see the new mode. The
        // page resets to 0 because the list length changes.
        if (slot == 31) {
            boolean currentMode = customOnlyMode.getOrDefault(player.getUniqueId(), false);
            boolean newMode = !currentMode;
            customOnlyMode.put(player.getUniqueId(), newMode);
            customOnlyModePerJukebox.put(jukeboxLoc, newMode);

            player.sendMessage(newMode
                ? "§d♪ Radio mode: Custom discs only!"
                : "§a♪ Radio mode: All discs!");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, newMode ? 1.5f : 1.0f);

            playerPages.put(player.getUniqueId(), 0);
            refreshGUI(player, inventory, jukeboxLoc, 0);
            return true;
        }

        if (slot == 48) {
            int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);
            // At page 0 this slot holds background glass; the guard keeps the page from going
            // negative, and the click is still consumed.
            if (currentPage > 0) {
                int newPage = currentPage - 1;
                playerPages.put(player.getUniqueId(), newPage);
                refreshGUI(player, inventory, jukeboxLoc, newPage);
            }
            return true;
        }

        if (slot == 50) {
            // Only the arrow means a next page exists; otherwise the slot holds filler glass
            if (clickedItem.getType() == Material.ARROW) {
                int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);
                int newPage = currentPage + 1;
                playerPages.put(player.getUniqueId(), newPage);
                refreshGUI(player, inventory, jukeboxLoc, newPage);
            }
            return true;
        }

        if (slot == 45) {
            player.closeInventory();
            return true;
        }

        if (clickedItem.getType().name().startsWith("MUSIC_DISC_")) {
            // The plain material stack is the default. It is replaced by a clone of a registered
            // custom disc only when both items share the material and have equal custom model
            // data.
            ItemStack discToInsert = new ItemStack(clickedItem.getType(), 1);

            boolean isCustomDisc = false;
            for (ItemStack customDisc : jukeboxManager.getCustomDiscs()) {
                if (customDisc.getType() == clickedItem.getType()) {
                    ItemMeta clickedMeta = clickedItem.getItemMeta();
                    ItemMeta customMeta = customDisc.getItemMeta();
                    if (clickedMeta != null && customMeta != null &&
                        clickedMeta.hasCustomModelData() && customMeta.hasCustomModelData() &&
                        clickedMeta.getCustomModelData() == customMeta.getCustomModelData()) {
                        discToInsert = customDisc.clone();
                        isCustomDisc = true;
                        break;
                    }
                }
            }

            // Checks the item that will actually be inserted, so a matched URL disc takes the
            // sound-only path.
            String soundKey = URLCustomDiscsImporter.getURLCustomDiscSoundKey(discToInsert);

            // URL custom discs are played by sound only, without setting the record
            if (soundKey != null) {
                if (plugin.getConfig().getBoolean("settings.debug", false)) {
                    plugin.getLogger().info("URLCustomDisc detected: " + soundKey + " - using playsound only");
                }
                jukeboxManager.registerJukebox(jukeboxLoc, discToInsert);
            } else {
                if (plugin.getConfig().getBoolean("settings.debug", false)) {
                    plugin.getLogger().info("Normal disc detected - using vanilla jukebox");
                }
                // update() writes the changed record back to the block; registering afterwards
                // lets the menu show the disc as now playing.
                jukebox.setRecord(discToInsert);
                jukebox.update();
                jukeboxManager.registerJukebox(jukeboxLoc, discToInsert);
            }

            player.sendMessage("§a♪ Now playing: §e" + jukeboxManager.getDiscDisplayName(discToInsert));
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);

            int currentPage = playerPages.getOrDefault(player.getUniqueId(), 0);
            refreshGUI(player, inventory, jukeboxLoc, currentPage);

            return true;
        }

        return false;
    }

    /**
     * Only per-player view state is dropped. The player's custom-only mode and all per-location
     * settings stay, so reopening restores them.
     */
    public void handleClose(Player player) {
        playerJukeboxes.remove(player.getUniqueId());
        playerPages.remove(player.getUniqueId());
        activeViewers.remove(player.getUniqueId());
    }

    public boolean isViewingGUI(UUID playerId) {
        return activeViewers.contains(playerId);
    }

    public boolean isAutoPlayEnabled(Location location) {
        return autoPlayStatus.getOrDefault(location, false);
    }

    /**
     * The jukebox state and mode are read at call time, but the insert runs as a later task on the
     * server's main thread. The task checks the block type again first, so a jukebox broken in
     * between gets nothing. Only the per-jukebox mode applies here, with all discs as the default.
     */
    public void handleAutoPlay(Location jukeboxLoc) {
        if (!isAutoPlayEnabled(jukeboxLoc)) {
            return;
        }

        Jukebox jukebox = (Jukebox) jukeboxLoc.getBlock().getState();
        boolean customOnly = customOnlyModePerJukebox.getOrDefault(jukeboxLoc, false);

        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (jukebox.getBlock().getType() == Material.JUKEBOX) {
                boolean success = customOnly
                    ? jukeboxManager.insertRandomCustomDisc(jukebox)
                    : jukeboxManager.insertRandomDisc(jukebox);
                if (success && plugin.getConfig().getBoolean("settings.debug", false)) {
                    plugin.getLogger().info("Auto-play inserted new disc at " + jukeboxLoc + " (custom-only: " + customOnly + ")");
                }
            }
        });
    }

    /**
     * A null lore leaves lore unset. When the material yields no meta, the plain stack is returned
     * unnamed.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Returns null when the player has no menu open.
     */
    public Location getPlayerJukebox(Player player) {
        return playerJukeboxes.get(player.getUniqueId());
    }

    /**
     * After removal isAutoPlayEnabled reports false for this location. Its custom-only mode is
     * kept.
     */
    public void clearAutoPlay(Location location) {
        autoPlayStatus.remove(location);
    }
}
