// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
