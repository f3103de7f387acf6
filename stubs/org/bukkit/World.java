// Stand-in for the Bukkit/Paper server API, which no reachable registry serves: only what Jukeboxer calls.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A world of the stand-in server: blocks by coordinates (AIR unless placed) and the players in it. */
public class World {

    private final Server server;
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(server, this, x, y, z));
    }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getLocation().getWorld() == this).toList();
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.drop(location, item);
    }
}
