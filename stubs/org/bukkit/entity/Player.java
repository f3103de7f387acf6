// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player of the stand-in server; what the player sees and hears is printed. */
public class Player implements HumanEntity, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private boolean sneaking;
    private InventoryView openView;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
        // Bukkit's offline-mode servers build the id from the name with an "OfflinePlayer:"
        // prefix, but this stub hashes the bare name, so the ids differ.
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes());
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public PlayerInventory getInventory() { return inventory; }
    public Location getLocation() { return location.clone(); }
    public boolean isSneaking() { return sneaking; }
    public InventoryView getOpenInventory() { return openView; }

    public void teleport(Location newLocation) {
        location = newLocation;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean own = permissions.get(permission);
        // An op gets every permission not set on the player, even one whose default is false,
        // unlike Bukkit, which denies such a permission to ops too.
        return own != null ? own : op || server.isPermissionDefaultTrue(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /**
     * Only prints, and the location is ignored.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    public void playSound(Location at, String sound, SoundCategory category, float volume, float pitch) {
        server.print("[" + name + "] hears " + sound + " in " + category + " (volume " + volume + ", pitch " + pitch + ")");
    }

    public void stopSound(String sound, SoundCategory category) {
        server.print("[" + name + "] stops hearing " + sound + " in " + category);
    }

    /** Prints the open view as it is now. */
    public void updateInventory() {
        if (openView != null) {
            server.print("[" + name + "] sees " + openView.getTitle());
            Inventory top = openView.getTopInventory();
            for (int slot = 0; slot < top.getSize(); slot++) {
                if (top.getItem(slot) != null && top.getItem(slot).getType() != Material.GRAY_STAINED_GLASS_PANE) {
                    server.print("  slot " + slot + ": " + Server.describe(top.getItem(slot)));
                }
            }
        }
    }

    /** Opens a view of the inventory, closing the one open before. */
    public void openInventory(Inventory inventoryToOpen) {
        // Returns nothing, unlike Bukkit, which returns the opened view.
        closeView();
        openView = new InventoryView(inventoryToOpen);
        updateInventory();
    }

    public void closeInventory() {
        closeView();
        server.print("[" + name + "] closed the view");
    }

    private void closeView() {
        if (openView != null) {
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this));
        }
    }
}
