package synovio;

import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.RED;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * Kits are stored under "kits.<kit name>", or with per-world mode on under
 * "worlds.<world name>.<kit name>", so kits made in one world aren't usable in another.
 * The config key "settings.perWorld" controls the mode - it is set to true on first
 * enable and is flipped on or off with "/skits perworld <true|false>". Flipping the mode
 * just switches which section is read and written; kits made under one mode stay
 * untouched while in the other. On enable, any kits still sitting directly at the root
 * of the config are moved into the "kits" section.
 *
 * A kit is restricted only when synovio.kit.<kit name> is explicitly set; ops and
 * holders of synovio.admin can use every kit and create or remove kits.
 */
public class Main extends JavaPlugin
{
    public FileConfiguration config;
    
    // Reserved root-level keys - any other root key holding a list is a kit stored in
    // the older flat layout.
    private static final String SETTINGS = "settings";
    private static final String KITS = "kits";
    private static final String WORLDS = "worlds";
    
    /**
     * Cooldowns live only in memory, keyed by player UUID and then by the kit's full config path,
     * so a server restart clears them. In per-world mode the path carries the world name, so
     * same-named kits in two worlds keep separate clocks.
     */
    private final Map<UUID, Map<String, Long>> kitCooldowns = new HashMap<UUID, Map<String, Long>>();
    
    @Override
    public void onEnable()
    {
        this.reloadConfig();

        config = this.getConfig();
        
        if (!config.contains(SETTINGS + ".perWorld")) {
            config.set(SETTINGS + ".perWorld", true);
            this.saveConfig();
        }
        
        migrateFlatKits();
    }
    
    private void migrateFlatKits() {
        boolean changed = false;
        
        // The key set is copied first because the loop moves and deletes root keys while walking
        // them. Only list values are moved; other unknown root keys are left where they are.
        for (String key : new ArrayList<String>(config.getKeys(false))) {
            if (key.equals(SETTINGS) || key.equals(KITS) || key.equals(WORLDS)) {
                continue;
            }
            
            Object value = config.get(key);
            
            if (value instanceof List) {
                // Copy under "kits" before clearing the root key, so the kit is never absent from
                // the config between the two steps.
                config.set(KITS + "." + key, value);
                config.set(key, null);
                changed = true;
            }
        }
        
        if (changed) {
            this.saveConfig();
        }
    }
    
    private boolean isPerWorld() {
        return config.getBoolean(SETTINGS + ".perWorld");
    }
    
    /**
     * hasPermission alone is false for an unset node, which would lock every kit. isPermissionSet
     * tells an explicit deny apart from "never configured", and only the explicit deny blocks.
     */
    private boolean hasKitPermission(Player player, String kitName) {
        String node = "synovio.kit." + kitName;
        
        if (player.hasPermission(node)) {
            return true;
        }
        
        if (player.isPermissionSet(node)) {
            return false;
        }
        
        return true;
    }
    
    private boolean isKitAdmin(Player player) {
        return player.isOp() || player.hasPermission("synovio.admin");
    }
    
    /**
     * Must build the same path that currentSection lists under, or created kits would not show in
     * /kit.
     */
    private String kitPath(Player player, String name) {
        if (isPerWorld()) {
            return WORLDS + "." + player.getWorld().getName() + "." + name;
        }
        
        return KITS + "." + name;
    }
    
    private ConfigurationSection currentSection(Player player) {
        if (isPerWorld()) {
            // Returns null until the first kit is saved in this world, or in the "kits" section.
            return config.getConfigurationSection(WORLDS + "." + player.getWorld().getName());
        }
        
        return config.getConfigurationSection(KITS);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be run by a player");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Both branches and the fall-through return true, so Bukkit never prints the plugin.yml
        // usage text.
        switch (cmd.getName().toLowerCase()) {
	        case "skits":
	        	return skits(player, args);
	        case "kit":
	        	return kit(player, args);
        }
        
        return true;
    }
    
    public boolean skits(Player player, String[] args) {
        if (!isKitAdmin(player)) {
            player.sendMessage(RED + "You do not have permission to use this command");
            return true;
        }
        
        if (args.length == 0) {
            player.sendMessage(GOLD + "Per-world kits: " + RED + (isPerWorld() ? "enabled" : "disabled"));
            player.sendMessage(RED + "/skits perworld <true|false>");
            return true;
        }
        
        if (!args[0].equalsIgnoreCase("perworld")) {
            player.sendMessage(RED + "/skits perworld <true|false>");
            return true;
        }
        
        if (args.length < 2) {
            player.sendMessage(GOLD + "Per-world kits: " + RED + (isPerWorld() ? "enabled" : "disabled"));
            player.sendMessage(RED + "/skits perworld <true|false>");
            return true;
        }
        
        boolean enabled;
        
        // "on" and "off" are accepted too, although the usage line only shows true and false.
        if (args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("on")) {
            enabled = true;
        } else if (args[1].equalsIgnoreCase("false") || args[1].equalsIgnoreCase("off")) {
            enabled = false;
        } else {
            player.sendMessage(RED + "Enter either \"true\" or \"false\"");
            return true;
        }
        
        // Only the mode flag changes. Kits saved under the other layout stay in the config and
        // come back when the mode is flipped again.
        config.set(SETTINGS + ".perWorld", enabled);
        this.saveConfig();
        
        if (enabled) {
            player.sendMessage(GOLD + "Per-world kits " + RED + "enabled" + GOLD + " - kits are now specific to the world they're made in");
        } else {
            player.sendMessage(GOLD + "Per-world kits " + RED + "disabled" + GOLD + " - kits are now shared across all worlds");
        }
        
        return true;
    }
    
    public boolean kit(Player player, String[] args) {
        if (args.length == 0) {
            listKits(player);
            return true;
        }
        
        // Any first argument other than create or remove is taken as a kit name, which is already
        // lowercased to match how names are stored.
        String action = args[0].toLowerCase();
        
        if (action.equals("create") || action.equals("remove")) {
            if (!isKitAdmin(player)) {
                player.sendMessage(RED + "You do not have permission to use this command");
                return true;
            }
            
            if (args.length < 2) {
                if (action.equals("create")) {
                    player.sendMessage(RED + "/kit create <name> [cooldown seconds]");
                } else {
                    player.sendMessage(RED + "/kit remove <name>");
                }
                return true;
            }
            
            // Names are stored in lower case, so "/kit Starter" and "/kit starter" reach the same
            // kit.
            String kitName = args[1].toLowerCase();
            
            // A dot would be read as a path separator and reach inside another kit's node.
            if (kitName.contains(".")) {
                player.sendMessage(RED + "Kit names cannot contain \".\"");
                return true;
            }
            
            if (action.equals("create")) {
                int cooldown = 0;
                
                if (args.length >= 3) {
                    try {
                        cooldown = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(RED + "Cooldown must be a whole number of seconds");
                        return true;
                    }
                    
                    // Zero is allowed and means no cooldown, because every cooldown check requires
                    // a value above 0.
                    if (cooldown < 0) {
                        player.sendMessage(RED + "Cooldown cannot be negative");
                        return true;
                    }
                }
                
                return createKit(player, kitName, cooldown);
            }
            
            return removeKit(player, kitName);
        }
        
        return getKit(player, action);
    }
    
    private void listKits(Player player) {
        // The current section may not exist yet, so don't assume it does.
        // Only ops get the world name in the header.
        if (isPerWorld() && player.isOp()) {
            player.sendMessage(GOLD + "Available Kits " + GRAY + "(" + player.getWorld().getName() + ")" + GOLD + ":");
        } else {
            player.sendMessage(GOLD + "Available Kits:");
        }
        
        boolean any = false;
        
        ConfigurationSection section = currentSection(player);
        
        if (section != null) {
            for (String kitName : section.getKeys(false)) {
                // Admins (op or synovio.admin) see every kit, the same way they can
                // use every kit. Non-admins only see kits they have permission for.
                if (!isKitAdmin(player) && !hasKitPermission(player, kitName)) {
                    continue;
                }
                
                any = true;
                player.sendMessage(RED + capitalize(kitName));
            }
        }
        
        if (!any) {
            if (player.isOp()) {
                // Op-only hint pointing at how to get started - regular players just
                // see a plain "(none yet)" since /kit create isn't something for them anyway.
                player.sendMessage(GRAY + "  (none yet - use /kit create <name>)");
            } else {
                player.sendMessage(GRAY + "  (none yet)");
            }
        }
    }
    
    private String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    
    public boolean createKit(Player player, String kitName, int cooldown) {
        PlayerInventory inv = player.getInventory();
        
        List<ItemStack> items = new ArrayList<ItemStack>();
        
        // Empty slots are skipped, so the items list is packed and holds no nulls.
        for (ItemStack stack : inv.getStorageContents()) {
            if (stack != null) {
                // Clones are stored so later changes to the live inventory don't alter the saved
                // kit.
                items.add(stack.clone());
            }
        }
        
        List<ItemStack> armor = new ArrayList<ItemStack>();
        
        for (ItemStack stack : inv.getArmorContents()) {
            // Nulls are kept here so that list index i still matches armor slot i when the kit is
            // handed out.
            armor.add(stack != null ? stack.clone() : null);
        }
        
        String path = kitPath(player, kitName);
        // Read before the node is cleared, or every save would report "created".
        boolean existed = config.contains(path);
        
        // Clear the old node first so nothing from a previous kit of the same name
        // (such as the older flat list layout) is left behind.
        config.set(path, null);
        config.set(path + ".items", items);
        config.set(path + ".armor", armor);
        config.set(path + ".cooldown", cooldown);
        this.saveConfig();
        
        String state = existed ? "updated" : "created";
        
        player.sendMessage(GOLD + "Kit " + RED + capitalize(kitName) + GOLD + " has been " + RED + state);
        
        if (cooldown > 0) {
            player.sendMessage(GOLD + "Cooldown: " + RED + cooldown + GOLD + " second(s)");
        }
        
        return true;
    }
    
    public boolean removeKit(Player player, String kitName) {
        String path = kitPath(player, kitName);
        
        if (!config.contains(path)) {
            player.sendMessage(GOLD + "Kit " + RED + capitalize(kitName) + GOLD + " does not exist");
            return true;
        }
        
        config.set(path, null);
        this.saveConfig();
        
        player.sendMessage(GOLD + "Kit " + RED + capitalize(kitName) + GOLD + " has been " + RED + "removed");
        return true;
    }
    
    public boolean getKit(Player player, String kitName) {
        String path = kitPath(player, kitName);
        
        // No kit name holds a dot, and a dotted one would reach inside another kit's node.
        if (kitName.contains(".") || !config.contains(path)) {
            player.sendMessage(GOLD + "Kit " + RED + capitalize(kitName) + GOLD + " does not exist");
            return true;
        }
        
        // Admins skip the permission check, matching what listKits shows them.
        if (!isKitAdmin(player) && !hasKitPermission(player, kitName)) {
            player.sendMessage(RED + "You do not have permission to use this kit");
            return true;
        }
        
        List<ItemStack> items = new ArrayList<ItemStack>();
        List<ItemStack> armor = new ArrayList<ItemStack>();
        int cooldown = 0;
        
        // Older flat shape - the kit is just a list of items.
        Object raw = config.get(path);
        
        // The flat shape only carries items, so a migrated kit hands out no armor and has no
        // cooldown until it is saved again with /kit create.
        if (raw instanceof List) {
            for (Object o : (List<?>) raw) {
                if (o instanceof ItemStack) {
                    items.add(((ItemStack) o).clone());
                }
            }
            // cooldown stays 0 - this shape has no cooldown field
        }
        
        // Current shape - a sub-section with "items", "armor" and "cooldown" keys.
        else if (raw instanceof ConfigurationSection || config.isConfigurationSection(path)) {
            cooldown = config.getInt(path + ".cooldown");     // 0 when the field doesn't exist - not an error
            
            for (Object o : config.getList(path + ".items", new ArrayList<>())) {
                if (o instanceof ItemStack) {
                    items.add(((ItemStack) o).clone());
                }
            }
            
            for (Object o : config.getList(path + ".armor", new ArrayList<>())) {
                // Non-ItemStack entries become null rather than being dropped, so the later
                // entries keep their slot index.
                armor.add(o instanceof ItemStack ? ((ItemStack) o).clone() : null);
            }
        }
        
        else {
            player.sendMessage(RED + "Kit " + capitalize(kitName) + " is corrupted and could not be loaded");
            return true;
        }
        
        // Admins are never blocked by a cooldown. Their use is still stamped further down.
        if (cooldown > 0 && !isKitAdmin(player) && onKitCooldown(player, path, cooldown)) {
            return true;
        }
        
        PlayerInventory inv = player.getInventory();
        
        // Put the kit's armor into empty armor slots; when a slot is already occupied,
        // the kit piece goes in with the main items instead.
        ItemStack[] armorContents = inv.getArmorContents();
        
        for (int i = 0; i < armor.size() && i < armorContents.length; i++) {
            ItemStack kitArmorPiece = armor.get(i);
            
            if (kitArmorPiece == null) {
                continue;
            }
            
            // A slot holding AIR counts as empty, the same as a null slot.
            if (armorContents[i] != null && armorContents[i].getType() != Material.AIR) {
                items.add(kitArmorPiece);
            } else {
                armorContents[i] = kitArmorPiece;
            }
        }
        
        // Armor is written before addItem, so kit pieces moved into items only take up storage
        // slots.
        inv.setArmorContents(armorContents);
        
        // Now deliver whatever couldn't fit into the armor slots.
        Map<Integer, ItemStack> leftovers = inv.addItem(items.toArray(new ItemStack[0]));
        
        // Still couldn't fit (inventory genuinely full) - drop the rest at the player.
        for (ItemStack leftover : leftovers.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        
        player.updateInventory();
        
        // Stamp the cooldown clock now that the kit itself has been delivered, so a
        // kit that fails to load never consumes the player's cooldown.
        if (cooldown > 0) {
            // Stamped for admins too, although onKitCooldown is never consulted for them.
            stampKitCooldown(player, path);
        }
        
        if (leftovers.isEmpty()) {
            player.sendMessage(GOLD + "Kit " + RED + capitalize(kitName) + GOLD + " has been " + RED + "equipped");
        } else {
            player.sendMessage(GOLD + "Kit " + RED + capitalize(kitName) + GOLD + " equipped " + RED + "(some items dropped - inventory full)");
        }
        
        return true;
    }
    
    private boolean onKitCooldown(Player player, String path, int cooldownSeconds) {
        Map<String, Long> playerCooldowns = kitCooldowns.get(player.getUniqueId());
        
        if (playerCooldowns == null) {
            return false;
        }
        
        Long lastUsedAt = playerCooldowns.get(path);
        
        if (lastUsedAt == null) {
            return false;
        }
        
        long elapsed = System.currentTimeMillis() - lastUsedAt;
        // The multiplication is done in long, so large second counts can't overflow an int. For
        // example, 3,000,000 seconds becomes 3,000,000,000 ms.
        long required = cooldownSeconds * 1000L;
        
        if (elapsed < required) {
            // Adding 999 rounds up. With 30,000 ms required and 29,500 elapsed, this gives (500 +
            // 999) / 1000 = 1, shown as "0m 1s". With 120,000 required and 29,001 elapsed, it
            // gives 91, shown as "1m 31s".
            long remainingSeconds = (required - elapsed + 999) / 1000; // round up, never show 0s
            player.sendMessage(RED + "You must wait " + (remainingSeconds / 60) + "m " + (remainingSeconds % 60) + "s before using that kit again");
            return true;
        }
        
        return false;
    }
    
    private void stampKitCooldown(Player player, String path) {
        UUID uuid = player.getUniqueId();
        
        Map<String, Long> playerCooldowns = kitCooldowns.get(uuid);
        
        if (playerCooldowns == null) {
            playerCooldowns = new HashMap<String, Long>();
            kitCooldowns.put(uuid, playerCooldowns);
        }
        
        // Overwrites any earlier stamp for this path, so the clock always counts from the most
        // recent use.
        playerCooldowns.put(path, System.currentTimeMillis());
    }
}
