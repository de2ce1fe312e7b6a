package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

// Stand-in for the Bukkit API's plugin base class: config.yml in the plugin's data folder.
public abstract class JavaPlugin {
    private File configFile;
    private FileConfiguration config;
    
    /** Called by the stand-in server before onEnable, as a real server's plugin loader does. */
    public final void init(File dataFolder) {
        configFile = new File(dataFolder, "config.yml");
    }
    
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
    
    public void reloadConfig() {
        config = new FileConfiguration();
        
        try {
            if (configFile.exists()) {
                config.load(configFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    
    public void onEnable() {
    }
    
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
