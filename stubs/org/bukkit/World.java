package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

// Stand-in for the Bukkit API's World: the members the plugin calls.
public interface World {
    String getName();
    
    Item dropItemNaturally(Location location, ItemStack item);
}
