// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit;

public enum Material {
    BARRIER, BLUE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE
}
