// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.configuration.file;

import java.util.Map;

//The keys and values of a plugin's config.yml
public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public double getDouble(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
