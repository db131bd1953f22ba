// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
