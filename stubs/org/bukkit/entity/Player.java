package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

// Stand-in for the Bukkit API's Player: the members the plugin calls.
public interface Player extends CommandSender {
    UUID getUniqueId();
    
    World getWorld();
    
    Location getLocation();
    
    PlayerInventory getInventory();
    
    boolean isOp();
    
    boolean hasPermission(String node);
    
    boolean isPermissionSet(String node);
    
    void updateInventory();
}
