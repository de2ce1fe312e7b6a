/*
 * Keeps values in nested sections reached by dotted paths; unlike Bukkit's MemorySection it has no
 * defaults and always splits paths on '.'.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the Bukkit API's MemorySection: a section kept in memory, keys in insertion order.
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    
    /** The section that holds the path's last key, or null when it is missing and create is false. */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        String[] keys = path.split("\\.");
        
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.values.get(keys[i]);
            
            if (!(child instanceof MemorySection)) {
                if (!create) {
                    return null;
                }
                child = new MemorySection();
                section.values.put(keys[i], child);
            }
            section = (MemorySection) child;
        }
        
        return section;
    }
    
    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
    
    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored: only this section's own keys return, where Bukkit with true
        // also lists nested keys as dotted paths.
        return new LinkedHashSet<String>(values.keySet());
    }
    
    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }
    
    @Override
    public Object get(String path) {
        MemorySection section = holder(path, false);
        return section == null ? null : section.values.get(lastKey(path));
    }
    
    @Override
    public void set(String path, Object value) {
        MemorySection section = holder(path, value != null);
        
        if (value != null) {
            section.values.put(lastKey(path), value);
        } else if (section != null) {
            section.values.remove(lastKey(path));
        }
    }
    
    @Override
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }
    
    @Override
    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }
    
    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path) instanceof List<?> list ? list : def;
    }
    
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
    
    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }
}
