package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

// Stand-in for the Bukkit API's dropped item entity, which World.dropItemNaturally returns.
public interface Item {
    ItemStack getItemStack();
}
