package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

// Stand-in for a player on the stand-in server; what a real client would be shown is kept in received.
public class StandInPlayer implements Player {
    public final String name;
    public StandInWorld world;
    public boolean op;
    /** Explicitly set permission nodes; any other node is unset. */
    public final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
    public final StandInInventory inventory = new StandInInventory();
    public final List<String> received = new ArrayList<String>();
    
    StandInPlayer(String name, StandInWorld world) {
        this.name = name;
        this.world = world;
    }
    
    @Override
    public void sendMessage(String message) {
        received.add(message);
    }
    
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
    
    @Override
    public World getWorld() {
        return world;
    }
    
    @Override
    public Location getLocation() {
        return new Location(world);
    }
    
    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }
    
    @Override
    public boolean isOp() {
        return op;
    }
    
    /** A set node gives its value; an unset node is true for an op only. */
    @Override
    public boolean hasPermission(String node) {
        return permissions.getOrDefault(node, op);
    }
    
    @Override
    public boolean isPermissionSet(String node) {
        return permissions.containsKey(node);
    }
    
    /** A real server resends the inventory to the client here; the stand-in has no client. */
    @Override
    public void updateInventory() {
    }
}
