package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

// Stand-in for a world on the stand-in server: a name and the items lying dropped in it.
public class StandInWorld implements World {
    private final String name;
    public final List<ItemStack> dropped = new ArrayList<ItemStack>();
    
    StandInWorld(String name) {
        this.name = name;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
        return new Item() { };
    }
}
