/*
 * Runs StandInServer from standard input for trying the plugin by hand, printing the current
 * player's replies after every line.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/*
 * Stand-in for a server console: starts the stand-in server on the folder given, with Steve joined,
 * then reads lines until "stop". "/kit ..." is typed by the current player, "kit ..." at the console;
 * player, op, deop, perm, world, give, wear, clear and inv set up and show the current player.
 */
public class Console {
    private static final List<String> ARMOR_SLOTS = List.of("_BOOTS", "_LEGGINGS", "_CHESTPLATE", "_HELMET");
    
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]));
        StandInPlayer player = server.join("Steve");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "player" -> player = server.join(words[1]);
                    case "op", "deop" -> player.op = words[0].equals("op");
                    case "perm" -> player.permissions.put(words[1], Boolean.parseBoolean(words[2]));
                    case "world" -> player.world = server.world(words[1]);
                    case "give" -> player.inventory.addItem(new ItemStack(Material.valueOf(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                    case "wear" -> {
                        ItemStack[] armor = player.inventory.getArmorContents();
                        armor[ARMOR_SLOTS.indexOf(words[1].substring(words[1].lastIndexOf('_')))] = new ItemStack(Material.valueOf(words[1]), 1);
                        player.inventory.setArmorContents(armor);
                    }
                    case "clear" -> player.inventory.clear();
                    case "inv" -> {
                        System.out.println("storage: " + Arrays.stream(player.inventory.getStorageContents()).filter(Objects::nonNull).toList());
                        System.out.println("armor: " + Arrays.toString(player.inventory.getArmorContents()));
                        System.out.println("dropped in " + player.world.getName() + ": " + player.world.dropped);
                    }
                    // A leading slash makes the current player the sender; any other line replies
                    // straight to standard output, as the console.
                    default -> server.dispatch(line.startsWith("/") ? player : System.out::println, line);
                }
            } catch (RuntimeException e) {
                System.out.println(e);
            }
            
            for (String message : player.received) {
                System.out.println(player.name + ": " + ChatColor.stripColor(message));
            }
            player.received.clear();
        }
    }
}
