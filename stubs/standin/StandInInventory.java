/*
 * Keeps storage and armor in arrays, handing out copies.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// Stand-in for a player's inventory on the stand-in server: 36 storage slots and 4 armor slots.
public class StandInInventory implements PlayerInventory {
    /**
     * Every material stacks to 64 here, unlike Bukkit, where each material has its own limit, such
     * as 1 for swords and helmets.
     */
    private static final int MAX_STACK = 64;
    
    private final ItemStack[] storage = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];
    
    @Override
    public ItemStack[] getStorageContents() {
        return storage.clone();
    }
    
    @Override
    public ItemStack[] getArmorContents() {
        return armor.clone();
    }
    
    @Override
    public void setArmorContents(ItemStack[] items) {
        armor = Arrays.copyOf(items, 4);
    }
    
    /** Tops up stacks of the same material first, then fills empty slots. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<Integer, ItemStack>();
        
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            
            for (boolean topUp : new boolean[] {true, false}) {
                for (int slot = 0; slot < storage.length && amount > 0; slot++) {
                    ItemStack stack = storage[slot];
                    
                    if (topUp ? stack != null && stack.getType() == items[i].getType() : stack == null) {
                        int held = topUp ? stack.getAmount() : 0;
                        int added = Math.min(MAX_STACK - held, amount);
                        storage[slot] = new ItemStack(items[i].getType(), held + added);
                        amount -= added;
                    }
                }
            }
            
            if (amount > 0) {
                leftovers.put(i, new ItemStack(items[i].getType(), amount));
            }
        }
        
        return leftovers;
    }
    
    public void clear() {
        Arrays.fill(storage, null);
        armor = new ItemStack[4];
    }
}
