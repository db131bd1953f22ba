// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {

    int firstEmpty();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
