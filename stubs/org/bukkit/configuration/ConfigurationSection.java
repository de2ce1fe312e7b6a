package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

// Stand-in for the Bukkit API's ConfigurationSection: values under dotted paths ("kits.starter.items").
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    
    boolean contains(String path);
    
    /** The value at the path, a ConfigurationSection for a section, or null. */
    Object get(String path);
    
    /** Null removes the path; setting below a missing section makes it. */
    void set(String path, Object value);
    
    boolean getBoolean(String path);
    
    int getInt(String path);
    
    List<?> getList(String path, List<?> def);
    
    ConfigurationSection getConfigurationSection(String path);
    
    boolean isConfigurationSection(String path);
}
