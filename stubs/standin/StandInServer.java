package standin;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/*
 * Stand-in for a Bukkit server, not a Minecraft server: on a folder it loads the plugin that
 * plugin.yml names, with its data folder at plugins/<name>/, enables it, lets players join by name
 * and hands typed command lines to the plugin.
 */
public class StandInServer {
    private final JavaPlugin plugin;
    private final Map<?, ?> commands;
    private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
    private final Map<String, StandInWorld> worlds = new HashMap<String, StandInWorld>();
    
    public StandInServer(File folder) throws Exception {
        Map<?, ?> description;
        
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        
        commands = description.get("commands") instanceof Map<?, ?> declared ? declared : Map.of();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }
    
    public StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }
    
    /** The player of that name, joining in the world "world" if new. */
    public StandInPlayer join(String name) {
        return players.computeIfAbsent(name, key -> new StandInPlayer(key, world("world")));
    }
    
    /** A line such as "/kit create starter 60", from a player or the console. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase();
        
        if (!commands.containsKey(label)) {
            sender.sendMessage("Unknown command");
            return;
        }
        
        plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
    }
}
