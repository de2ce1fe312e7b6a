package org.bukkit.command;

// Stand-in for the Bukkit API's CommandSender: whoever typed a command and gets the replies.
public interface CommandSender {
    void sendMessage(String message);
}
