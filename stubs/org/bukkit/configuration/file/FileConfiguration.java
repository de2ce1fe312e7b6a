/*
 * Converts the section tree to YAML and back, rebuilding ItemStack maps.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// Stand-in for the Bukkit API's YAML file configuration. An ItemStack is written as a map with
// "==: org.bukkit.inventory.ItemStack", its type and its amount, and read back from that map.
public class FileConfiguration extends MemorySection {
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";
    
    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // A top level that is a scalar or list is ignored here; Bukkit rejects it with
            // InvalidConfigurationException.
            if (new Yaml().load(reader) instanceof Map<?, ?> root) {
                root.forEach((key, value) -> set(String.valueOf(key), fromYaml(value)));
            }
        }
    }
    
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(toYaml(this), writer);
        }
    }
    
    private static Object toYaml(Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        
        if (value instanceof MemorySection section) {
            for (String key : section.getKeys(false)) {
                map.put(key, toYaml(section.get(key)));
            }
        } else if (value instanceof ItemStack item) {
            // Bukkit also writes a data version and leaves out an amount of 1.
            map.put("==", ITEM_STACK);
            map.put("type", item.getType().name());
            map.put("amount", item.getAmount());
        } else if (value instanceof List<?> list) {
            return list.stream().map(FileConfiguration::toYaml).toList();
        } else {
            return value;
        }
        return map;
    }
    
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            if (ITEM_STACK.equals(map.get("=="))) {
                Object amount = map.get("amount");
                return new ItemStack(Material.valueOf((String) map.get("type")), amount instanceof Number n ? n.intValue() : 1);
            }
            MemorySection section = new MemorySection();
            map.forEach((key, child) -> section.set(String.valueOf(key), fromYaml(child)));
            return section;
        }
        if (value instanceof List<?> list) {
            return list.stream().map(FileConfiguration::fromYaml).toList();
        }
        return value;
    }
}
