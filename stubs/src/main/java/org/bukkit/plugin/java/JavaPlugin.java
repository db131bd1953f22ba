// Stand-in for the Bukkit API (stubs/), written for zEconomy: only the members it calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    //Running plugins by main class
    private static final Map<Class<?>, JavaPlugin> running = new ConcurrentHashMap<>();
    private static PluginDescriptionFile nextDescription;
    private static File nextDataFolder;

    //Set before the main class's own fields, which may already call getDataFolder
    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = nextDataFolder;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        running.put(getClass(), this);
    }

    //How the server's loader creates a plugin's main class
    public static synchronized JavaPlugin create(Class<? extends JavaPlugin> main, PluginDescriptionFile description, File dataFolder) throws ReflectiveOperationException {
        nextDescription = description;
        nextDataFolder = dataFolder;
        return main.getDeclaredConstructor().newInstance();
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        return clazz.cast(running.get(clazz));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    //Runs onEnable or onDisable when the state changes
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getName() {
        return description.getName();
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    public PluginCommand getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    //Copies the jar's config.yml into the data folder when none is there
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    //Reads config.yml from the data folder once
    public FileConfiguration getConfig() {
        if (config == null) {
            try (Reader in = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
                config = new FileConfiguration(new Yaml().load(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
