package org.bukkit.entity;

// Stand-in for the Bukkit API's dropped item entity, which World.dropItemNaturally returns.
public interface Item {
}
