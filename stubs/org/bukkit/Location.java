package org.bukkit;

// Stand-in for the Bukkit API's Location: only the world a player stands in, no coordinates.
public record Location(World world) {
}
