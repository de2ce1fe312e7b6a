package org.bukkit.inventory;

import org.bukkit.Material;

// Stand-in for the Bukkit API's ItemStack: a material and an amount, nothing more.
public class ItemStack {
    private final Material type;
    private final int amount;
    
    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }
    
    public Material getType() {
        return type;
    }
    
    public int getAmount() {
        return amount;
    }
    
    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount);
    }
    
    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
