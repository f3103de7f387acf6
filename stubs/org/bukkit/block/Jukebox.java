// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** The state of a jukebox block; it reads and writes the block itself. */
public class Jukebox {

    private final Block block;

    public Jukebox(Block block) {
        this.block = block;
    }

    public Location getLocation() { return block.getLocation(); }
    public Block getBlock() { return block; }

    /** True while the jukebox holds a record. */
    public boolean isPlaying() { return block.getRecord() != null; }
    public ItemStack getRecord() { return block.getRecord(); }

    public void setRecord(ItemStack record) {
        block.setRecord(record);
    }

    public boolean update() {
        return true;
    }
}
