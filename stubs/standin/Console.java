// Stand-in for a Minecraft server's console, which is not rebuilt here: it starts the stand-in
// server, loads PlaceholderAPI and then the plug-in of plugin.yml, and takes one command a line.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console implements CommandSender {

    private final Server server = new Server();
    private Player current;

    /** Starts the server, with a PlaceholderAPI plug-in loaded first or without one. */
    public Console(boolean withPlaceholderAPI) {
        if (withPlaceholderAPI) {
            server.getPluginManager().addPlugin(new PlaceholderAPI());
        }
        server.loadPlugin();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            console.run(line);
        }
        console.server.stop();
    }

    public Server getServer() { return server; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(String message) {
        server.print("[CONSOLE] " + message);
    }

    /** Runs one console line; a mistake in it is answered, not thrown. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (!words[0].isEmpty()) {
                execute(words, line);
            }
        } catch (RuntimeException e) {
            server.print("Error: " + e);
        }
    }

    private void execute(String[] words, String line) {
        switch (words[0]) {
            case "join" -> current = server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> current = require(server.getPlayer(words[1]), "No player " + words[1]);
            case "place" -> block(words, 1).setType(Material.JUKEBOX);
            case "break" -> breakBlock(block(words, 1));
            case "tp" -> player().teleport(new Location(server.getWorld(words.length > 4 ? words[4] : player().getLocation().getWorld().getName()),
                Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
            case "hold" -> hold(words);
            case "pickup" -> pickup();
            case "perm" -> player().setPermission(words[1], Boolean.parseBoolean(words[2]));
            case "sneak" -> player().setSneaking(!player().isSneaking());
            case "use" -> use(block(words, 1));
            case "click" -> click(Integer.parseInt(words[1]));
            case "close" -> player().closeInventory();
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.getScheduler().tick();
                }
            }
            case "papi" -> server.print(PlaceholderAPI.setPlaceholders(player(), line.trim().substring(4).trim()));
            case "tab" -> server.print(String.valueOf(server.tabComplete(player(), line.stripLeading().substring(3).stripLeading())));
            default -> {
                if (line.startsWith("/")) {
                    server.dispatch(player(), line.substring(1));
                } else {
                    server.dispatch(this, line);
                }
            }
        }
    }

    private static <T> T require(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    private Player player() {
        return require(current, "No player: join one first");
    }

    private Block block(String[] words, int from) {
        return player().getLocation().getWorld().getBlockAt(Integer.parseInt(words[from]),
            Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void hold(String[] words) {
        Material material = require(Material.getMaterial(words[1]), "No material " + words[1]);
        ItemStack item = new ItemStack(material, words.length > 2 ? Integer.parseInt(words[2]) : 1);
        if (words.length > 3) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 3, words.length)));
            item.setItemMeta(meta);
        }
        player().getInventory().setItemInMainHand(material == Material.AIR ? null : item);
        server.print("[" + player().getName() + "] holds " + Server.describe(player().getInventory().getItemInMainHand()));
    }

    private void pickup() {
        List<Server.Drop> drops = server.getDrops();
        Server.Drop newest = require(drops.isEmpty() ? null : drops.remove(drops.size() - 1), "Nothing dropped");
        player().getInventory().setItemInMainHand(newest.item());
        server.print("[" + player().getName() + "] holds " + Server.describe(newest.item()));
    }

    /** A right-click; the server does its vanilla jukebox part when no plug-in cancelled it. */
    private void use(Block block) {
        // Only a main-hand event is fired here, while a real server can fire a second one for the
        // off hand.
        PlayerInteractEvent event = new PlayerInteractEvent(player(), Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, block);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || block.getType() != Material.JUKEBOX) {
            return;
        }
        ItemStack hand = player().getInventory().getItemInMainHand();
        if (hand.getType().name().startsWith("MUSIC_DISC_") && block.getRecord() == null) {
            block.setRecord(hand);
            hand.setAmount(hand.getAmount() - 1);
        } else if (hand.getType() == Material.AIR && block.getRecord() != null) {
            ItemStack record = block.getRecord();
            block.setRecord(null);
            server.drop(block.getLocation().add(0.5, 1, 0.5), record);
        }
    }

    /** A break; a plug-in that cancels it leaves the block as it was. */
    private void breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        ItemStack record = block.getRecord();
        if (record != null) {
            block.setRecord(null);
            server.drop(block.getLocation().add(0.5, 0.5, 0.5), record);
        }
        // Only the disc is dropped here, while in vanilla survival a broken jukebox also drops
        // itself as an item.
        block.setType(Material.AIR);
        server.print("[" + block.getWorld().getName() + "] broke the block at "
            + block.getLocation().getBlockX() + " " + block.getLocation().getBlockY() + " " + block.getLocation().getBlockZ());
    }

    private void click(int rawSlot) {
        require(player().getOpenInventory(), "No view open");
        InventoryClickEvent event = new InventoryClickEvent(player(), player().getOpenInventory(), rawSlot);
        server.getPluginManager().callEvent(event);
        // An uncancelled click changes nothing in the view here, where a real server would move
        // the clicked item.
        server.print("[" + player().getName() + "] clicked slot " + rawSlot + (event.isCancelled() ? " (cancelled)" : ""));
    }
}
