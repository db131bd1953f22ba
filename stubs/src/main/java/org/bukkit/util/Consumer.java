// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.util;

public interface Consumer<T> {

    void accept(T t);
}
