// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.plugin;

import java.util.Map;

//The plugin.yml of a plugin, as read by the server
public final class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return (String) yaml.get("version");
    }

    public String getMain() {
        return (String) yaml.get("main");
    }
}
