package org.bukkit;

// Stand-in for the Bukkit API's item types: AIR and a few real item names for tests and the console.
public enum Material {
    AIR, STONE, BREAD, DIAMOND_SWORD, IRON_BOOTS, IRON_LEGGINGS, IRON_CHESTPLATE, IRON_HELMET, DIAMOND_HELMET
}
