// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A snapshot of a jukebox block's state: what it held when taken; update() writes it back. */
public class Jukebox {

    private final Block block;
    private ItemStack record;

    public Jukebox(Block block) {
        this.block = block;
        this.record = block.getRecord();
    }

    public Location getLocation() { return block.getLocation(); }
    public Block getBlock() { return block; }

    /** The stand-in has no song lengths, so a held record counts as playing. */
    public boolean isPlaying() { return hasRecord(); }
    public boolean hasRecord() { return record != null; }
    public ItemStack getRecord() { return record; }

    public void setRecord(ItemStack record) {
        this.record = record;
    }

    public boolean update() {
        block.setRecord(record);
        return true;
    }
}
