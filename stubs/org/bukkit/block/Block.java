// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final Server server;
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private ItemStack record;

    public Block(Server server, World world, int x, int y, int z) {
        this.server = server;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
    }

    /** A jukebox's state, or the block itself for any other block. */
    public Object getState() {
        return type == Material.JUKEBOX ? new Jukebox(this) : this;
    }

    /** A new location on each call, as callers move it with add. */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() { return world; }

    public ItemStack getRecord() { return record; }

    /** Puts a record into the jukebox (null takes it out); what the jukebox plays is printed. */
    public void setRecord(ItemStack newRecord) {
        record = newRecord == null || newRecord.getType() == Material.AIR ? null : newRecord.clone();
        if (record != null) {
            record.setAmount(1);
        }
        server.print("[" + world.getName() + "] jukebox " + x + " " + y + " " + z
            + (record == null ? " is empty" : " plays " + Server.describe(record)));
    }
}
