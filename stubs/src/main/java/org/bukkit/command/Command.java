// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.command;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
