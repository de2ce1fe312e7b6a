/*
 * Runs the kits plugin end to end on StandInServer: each test types command lines as Admin, an op,
 * or Steve, a plain player, and checks the colour-stripped replies, the inventories, dropped items
 * and the text of config.yml. Every test starts from a fresh temporary folder, so nothing carries
 * over between tests. Calling start() again inside a test builds a new server on the same folder,
 * which is how a restart or a hand-written config gets read back.
 */
package synovio;

import static org.bukkit.Material.BREAD;
import static org.bukkit.Material.DIAMOND_HELMET;
import static org.bukkit.Material.DIAMOND_SWORD;
import static org.bukkit.Material.IRON_BOOTS;
import static org.bukkit.Material.IRON_HELMET;
import static org.bukkit.Material.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Drives the plugin through the stand-in server, as players typing commands would. */
class MainTest {
    /**
     * JUnit fills this with a new empty directory for each test; the plugin's data then lives
     * under plugins/Kits inside it.
     */
    @TempDir
    File folder;
    StandInServer server;
    StandInPlayer admin;
    StandInPlayer steve;
    
    @BeforeEach
    void start() throws Exception {
        // Building the server loads and enables the plugin, so config.yml already exists before
        // any command is typed.
        server = new StandInServer(folder);
        admin = server.join("Admin");
        // As an op, Admin gets true for every permission node not set in its map, while Steve gets
        // false for those.
        admin.op = true;
        steve = server.join("Steve");
    }
    
    Path configFile() {
        return folder.toPath().resolve("plugins/Kits/config.yml");
    }
    
    /** What the player is told after typing the line, without colour codes. */
    List<String> type(StandInPlayer player, String line) {
        // Cleared first so the result holds only the replies to this one line.
        player.received.clear();
        server.dispatch(player, line);
        return player.received.stream().map(ChatColor::stripColor).toList();
    }
    
    static String storage(StandInPlayer player) {
        // Empty slots are filtered out, so a player holding only bread gives [BREAD x5] rather
        // than 36 entries.
        return Arrays.stream(player.inventory.getStorageContents()).filter(Objects::nonNull).toList().toString();
    }
    
    static String armor(StandInPlayer player) {
        // Nulls are kept so slot positions stay visible: index 0 is boots and index 3 the helmet.
        return Arrays.toString(player.inventory.getArmorContents());
    }
    
    @Test
    void firstEnableTurnsOnPerWorld() throws Exception {
        // No file existed before this start, so this text comes from what the plugin saves on
        // enable.
        assertTrue(Files.readString(configFile()).contains("perWorld: true"));
    }
    
    @Test
    void handWrittenConfigIsMigratedAndCorruptKitsReported() throws Exception {
        // An older layout: the starter kit sits at the top level beside kits, and kits.broken is a
        // number rather than a section; with perWorld false, kits are read from the shared kits
        // section.
        Files.writeString(configFile(), String.join("\n", "settings:", "  perWorld: false", "kits:", "  broken: 5",
            "starter:", "- ==: org.bukkit.inventory.ItemStack", "  type: BREAD", "  amount: 5", ""));
        // A second server on the same folder reads the file just written; the one built by
        // @BeforeEach is left unused.
        start();
        
        assertEquals(List.of("Kit Starter has been equipped"), type(steve, "/kit starter"));
        assertEquals("[BREAD x5]", storage(steve));
        String yaml = Files.readString(configFile());
        // The top-level kit has been moved under kits and saved, and the next check shows no
        // top-level copy is left.
        assertTrue(yaml.contains("kits:\n  broken: 5\n  starter:\n"), yaml);
        assertFalse(yaml.contains("\nstarter:"), yaml);
        
        // A kit entry that is not a section is reported instead of handed out.
        assertEquals(List.of("Kit Broken is corrupted and could not be loaded"), type(steve, "/kit broken"));
    }
    
    @Test
    void skitsShowsAndSetsPerWorldMode() throws Exception {
        // Bare /skits shows the state plus usage; an unknown subcommand shows only the usage.
        assertEquals(List.of("Per-world kits: enabled", "/skits perworld <true|false>"), type(admin, "/skits"));
        assertEquals(List.of("/skits perworld <true|false>"), type(admin, "/skits other"));
        assertEquals(List.of("Enter either \"true\" or \"false\""), type(admin, "/skits perworld maybe"));
        
        // The values alternate so every step flips the setting and the saved file must change each
        // time; on and off are accepted alongside true and false.
        for (String value : new String[] {"off", "on", "false", "true"}) {
            boolean enabled = value.equals("on") || value.equals("true");
            assertEquals(List.of(enabled
                ? "Per-world kits enabled - kits are now specific to the world they're made in"
                : "Per-world kits disabled - kits are now shared across all worlds"), type(admin, "/skits perworld " + value));
            // With no value, perworld reports the current state; only the first reply line is
            // checked.
            assertEquals("Per-world kits: " + (enabled ? "enabled" : "disabled"), type(admin, "/skits perworld").get(0));
            assertTrue(Files.readString(configFile()).contains("perWorld: " + enabled));
        }
    }
    
    @Test
    void onlyAdminsManageKits() {
        List<String> refused = List.of("You do not have permission to use this command");
        assertEquals(refused, type(steve, "/skits perworld off"));
        assertEquals(refused, type(steve, "/kit create starter"));
        assertEquals(refused, type(steve, "/kit remove starter"));
        
        // An explicit synovio.admin grant lets a non-op manage kits.
        steve.permissions.put("synovio.admin", true);
        assertEquals(List.of("Kit Starter has been created"), type(steve, "/kit create starter"));
    }
    
    @Test
    void createSavesInventoryAndArmor() throws Exception {
        admin.inventory.addItem(new ItemStack(STONE, 3), new ItemStack(DIAMOND_SWORD, 1));
        admin.inventory.setArmorContents(new ItemStack[] {null, null, null, new ItemStack(IRON_HELMET, 1)});
        
        // The name is stored lower-case as starter but shown with a capital first letter.
        assertEquals(List.of("Kit Starter has been created", "Cooldown: 60 second(s)"), type(admin, "/kit create Starter 60"));
        String yaml = Files.readString(configFile());
        // Per-world mode is on from the first enable, so the kit goes under worlds, then the world
        // name, then the kit name, with items listed in slot order.
        assertTrue(yaml.contains("worlds:\n  world:\n    starter:\n      items:\n      - ==: org.bukkit.inventory.ItemStack\n"
            + "        type: STONE\n        amount: 3\n"), yaml);
        assertTrue(yaml.contains("type: DIAMOND_SWORD") && yaml.contains("cooldown: 60"), yaml);
        // All four armor slots are saved, empty ones as null, so each piece keeps its position.
        assertTrue(yaml.contains("armor:\n      - null\n      - null\n      - null\n      - ==:"), yaml);
        
        // Creating an existing name, in any case, replaces the kit, and leaving out the cooldown
        // sets it back to 0.
        assertEquals(List.of("Kit Starter has been updated"), type(admin, "/kit create starter"));
        assertTrue(Files.readString(configFile()).contains("cooldown: 0"));
    }
    
    @Test
    void createAndRemoveRefuseBadArguments() throws Exception {
        assertEquals(List.of("/kit create <name> [cooldown seconds]"), type(admin, "/kit create"));
        assertEquals(List.of("/kit remove <name>"), type(admin, "/kit remove"));
        assertEquals(List.of("Cooldown must be a whole number of seconds"), type(admin, "/kit create starter soon"));
        assertEquals(List.of("Cooldown cannot be negative"), type(admin, "/kit create starter -5"));
        // A dot would split the name into nested config keys, so names containing one are refused.
        assertEquals(List.of("Kit names cannot contain \".\""), type(admin, "/kit create v1.2"));
        assertFalse(Files.readString(configFile()).contains("starter"));
    }
    
    @Test
    void removeDeletesKit() {
        type(admin, "/kit create starter");
        assertEquals(List.of("Kit Starter has been removed"), type(admin, "/kit remove starter"));
        // A second remove finds nothing, and players can no longer use the removed kit.
        assertEquals(List.of("Kit Starter does not exist"), type(admin, "/kit remove starter"));
        assertEquals(List.of("Kit Starter does not exist"), type(steve, "/kit starter"));
    }
    
    @Test
    void listAndHandOutFollowPermissions() {
        // Admins see the world in the header and a hint for creating kits; players get a shorter
        // empty list.
        assertEquals(List.of("Available Kits (world):", "  (none yet - use /kit create <name>)"), type(admin, "/kit"));
        assertEquals(List.of("Available Kits:", "  (none yet)"), type(steve, "/kit"));
        
        type(admin, "/kit create starter");
        type(admin, "/kit create vip");
        // With vip set false for both, Admin still lists and uses Vip, so an op is not held by the
        // kit node, while Steve loses it; Steve has no starter node at all and still sees Starter,
        // so an unset node leaves a kit open.
        admin.permissions.put("synovio.kit.vip", false);
        steve.permissions.put("synovio.kit.vip", false);
        
        assertEquals(List.of("Available Kits (world):", "Starter", "Vip"), type(admin, "/kit"));
        assertEquals(List.of("Available Kits:", "Starter"), type(steve, "/kit"));
        assertEquals(List.of("You do not have permission to use this kit"), type(steve, "/kit vip"));
        // A dotted name is not resolved as a path into the vip kit, and only its first letter is
        // capitalized in the reply.
        assertEquals(List.of("Kit Vip.items does not exist"), type(steve, "/kit vip.items"));
        assertEquals(List.of("Kit Vip has been equipped"), type(admin, "/kit vip"));
    }
    
    @Test
    void kitHandsOutItemsAndArmor() {
        admin.inventory.addItem(new ItemStack(BREAD, 5));
        admin.inventory.setArmorContents(new ItemStack[] {new ItemStack(IRON_BOOTS, 1), null, null, new ItemStack(IRON_HELMET, 1)});
        type(admin, "/kit create starter");
        // Steve's helmet slot is taken, so the kit's IRON_HELMET goes to storage after the bread,
        // while IRON_BOOTS fill the empty boots slot.
        steve.inventory.setArmorContents(new ItemStack[] {null, null, null, new ItemStack(DIAMOND_HELMET, 1)});
        
        assertEquals(List.of("Kit Starter has been equipped"), type(steve, "/kit Starter"));
        assertEquals("[BREAD x5, IRON_HELMET x1]", storage(steve));
        assertEquals("[IRON_BOOTS x1, null, null, DIAMOND_HELMET x1]", armor(steve));
    }
    
    @Test
    void fullInventoryDropsTheRestAtThePlayer() {
        admin.inventory.addItem(new ItemStack(BREAD, 5));
        type(admin, "/kit create starter");
        // 64 x 36 = 2304 stone fills all 36 slots at 64 each, so none of the bread fits and all
        // five are dropped in Steve's world.
        steve.inventory.addItem(new ItemStack(STONE, 64 * 36));
        
        assertEquals(List.of("Kit Starter equipped (some items dropped - inventory full)"), type(steve, "/kit starter"));
        assertEquals("[BREAD x5]", server.world("world").dropped.toString());
    }
    
    @Test
    void cooldownStopsASecondUseByNonAdminsOnly() {
        admin.inventory.addItem(new ItemStack(BREAD, 1));
        type(admin, "/kit create starter 60");
        
        assertEquals(List.of("Kit Starter has been equipped"), type(steve, "/kit starter"));
        // Both uses must fall within the 60 seconds; the refusal shows the remaining time as 1m
        // 0s, and Steve still holds only one bread.
        assertEquals(List.of("You must wait 1m 0s before using that kit again"), type(steve, "/kit starter"));
        assertEquals("[BREAD x1]", storage(steve));
        
        // This first use starts Admin's cooldown, yet the immediate second use succeeds, so ops
        // are not held by it.
        type(admin, "/kit starter");
        assertEquals(List.of("Kit Starter has been equipped"), type(admin, "/kit starter"));
    }
    
    @Test
    void perWorldKitsStayInTheirWorld() {
        type(admin, "/kit create starter");
        // With per-world mode on, a kit made in world is not found once both players are in
        // nether.
        admin.world = server.world("nether");
        steve.world = server.world("nether");
        
        assertEquals(List.of("Available Kits (nether):", "  (none yet - use /kit create <name>)"), type(admin, "/kit"));
        assertEquals(List.of("Kit Starter does not exist"), type(steve, "/kit starter"));
    }
    
    @Test
    void kitsSurviveARestart() throws Exception {
        admin.inventory.addItem(new ItemStack(BREAD, 5));
        admin.inventory.setArmorContents(new ItemStack[] {null, null, null, new ItemStack(IRON_HELMET, 1)});
        type(admin, "/kit create starter");
        // The restart reads the kit back from config.yml, so items and armor must survive the
        // round trip through the saved YAML.
        start();
        
        type(steve, "/kit starter");
        assertEquals("[BREAD x5]", storage(steve));
        assertEquals("[null, null, null, IRON_HELMET x1]", armor(steve));
    }
    
    @Test
    void consoleIsNotAPlayer() {
        List<String> console = new ArrayList<String>();
        // A method reference serves as a CommandSender that is not a Player, and the line has no
        // slash, as typed at a console.
        server.dispatch(console::add, "kit");
        assertEquals(List.of("This command can only be run by a player"), console);
    }
}
