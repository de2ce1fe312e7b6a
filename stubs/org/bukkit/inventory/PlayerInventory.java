package org.bukkit.inventory;

import java.util.HashMap;

// Stand-in for the Bukkit API's PlayerInventory. Armor index 0 is boots, 1 leggings, 2 chestplate,
// 3 helmet; both getters return copies with null for an empty slot.
public interface PlayerInventory {
    ItemStack[] getStorageContents();
    
    ItemStack[] getArmorContents();
    
    void setArmorContents(ItemStack[] items);
    
    /** Returns what did not fit, keyed by the index of the argument it came from. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
