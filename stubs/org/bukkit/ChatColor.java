package org.bukkit;

// Stand-in for the Bukkit API's chat colours: only the colours the plugin uses.
public enum ChatColor {
    GOLD('6'), GRAY('7'), RED('c');
    
    private final char code;
    
    ChatColor(char code) {
        this.code = code;
    }
    
    /** The chat colour code: the section sign and the code's character. */
    @Override
    public String toString() {
        return "\u00A7" + code;
    }
    
    public static String stripColor(String text) {
        return text.replaceAll("\u00A7.", "");
    }
}
