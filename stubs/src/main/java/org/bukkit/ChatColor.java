// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    //Turns altColorChar followed by a colour or format code into the section sign and that code
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll("(?i)" + Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orx])", "\u00A7");
    }
}
