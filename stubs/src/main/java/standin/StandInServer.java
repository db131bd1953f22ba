// Stand-in for a Bukkit (Spigot) server, not a Minecraft server: it loads the plugin jars in
// plugins/ through the API stand-in of this folder and reads console lines: commands, and players
// who join, type commands and click in the inventory they see. There is no world and no game.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    public final Sender console = new Sender("CONSOLE");
    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, Online> players = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line.trim());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.plugins.forEach(server::disablePlugin);
    }

    //Reads plugin.yml from a jar or folder, creates its main class with plugins/<name> as data folder and enables it
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = JavaPlugin.create(loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class), description, new File(pluginsFolder, description.getName()));
        ((Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of())).forEach((name, entry) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            commands.put(name, command);
            for (Object alias : (List<?>) entry.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString(), command);
            }
        });
        ((Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of())).forEach((name, entry) -> {
            if (Boolean.TRUE.equals(entry.get("default"))) {
                defaultPermissions.add(name);
            }
        });
        plugins.add(plugin);
        System.out.println("[Server] Enabling " + description.getName() + " v" + description.getVersion());
        enablePlugin(plugin);
        return plugin;
    }

    //One console line: join, op, as, click, or a command typed by the console
    public void run(String line) {
        String[] words = line.split(" +");
        Online player = words.length > 1 ? getPlayer(words[1]) : null;
        if (words[0].equals("join")) {
            player = players.computeIfAbsent(words[1].toLowerCase(), name -> new Online(words[1]));
            System.out.println("[Server] " + player.getName() + " joined the game");
            fire(new PlayerJoinEvent(player));
        } else if (!Arrays.asList("op", "as", "click").contains(words[0])) {
            dispatch(console, words);
        } else if (player == null) {
            System.out.println("[Server] No player online by that name");
        } else if (words[0].equals("op")) {
            player.op = true;
            System.out.println("[Server] Made " + player.getName() + " a server operator");
        } else if (words[0].equals("as")) {
            dispatch(player, Arrays.copyOfRange(words, 2, words.length));
        } else if (player.view == null) {
            System.out.println("[Server] " + player.getName() + " has no inventory open");
        } else {
            InventoryClickEvent event = new InventoryClickEvent(player.view);
            fire(event);
            System.out.println("[Server] " + player.getName() + " clicked slot " + words[2] + " of " + player.view.getTitle() + (event.isCancelled() ? ": cancelled" : ": not cancelled"));
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "").toLowerCase();
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.getPlugin().isEnabled()) {
            System.out.println("[Server] Cannot execute command '" + label + "' in plugin " + command.getPlugin().getName() + " - plugin is disabled.");
        } else {
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    //Calls each listener method marked @EventHandler whose parameter takes this event
    private void fire(Object event) {
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + listeners.get(listener).getName(), e);
                    }
                }
            }
        }
    }

    public Online getPlayer(String name) {
        // Exact name, ignoring case; Bukkit's getPlayer also matches a unique name prefix, so
        // "ali" would find Alice there but gives null here.
        return players.get(name.toLowerCase());
    }

    public String getVersion() {
        return "Bukkit API stand-in (stubs/), not a Minecraft server";
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner argument is ignored, unlike Bukkit, whose inventory keeps it and returns it
        // from getHolder.
        return new Chest(size, title);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        listeners.put(listener, plugin);
    }

    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException e) {
            System.out.println("[Server] Error occurred while enabling " + plugin.getName() + ": " + e);
        }
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        listeners.values().removeIf(plugin::equals);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Starts a new daemon thread for each task and returns a handle with no methods, unlike
        // Bukkit, whose returned task can be cancelled.
        Thread thread = new Thread(task, plugin.getName() + " async task");
        thread.setDaemon(true);
        thread.start();
        return new BukkitTask() {
        };
    }

    //The console, which has every permission
    public static class Sender implements CommandSender {

        public final List<String> received = new ArrayList<>();
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            received.add(message);
            System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
        }
    }

    //A player: an operator has every permission, others those that plugin.yml gives by default
    public class Online extends Sender implements Player {

        public boolean op;
        public Chest view;

        Online(String name) {
            super(name);
        }

        public boolean hasPermission(String permission) {
            // An operator gets every permission here, even one whose plugin.yml default is false,
            // which Bukkit gives to nobody; a default of not op gives non-operators nothing here,
            // unlike Bukkit.
            return op || defaultPermissions.contains(permission);
        }

        public InventoryView openInventory(Inventory inventory) {
            view = (Chest) inventory;
            System.out.println("[" + getName() + "] sees " + view.getTitle() + ", " + view.slots.length + " slots");
            for (int slot = 0; slot < view.slots.length; slot++) {
                ItemStack item = view.slots[slot];
                if (item != null) {
                    String text = item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore();
                    System.out.println("  slot " + slot + ": " + item.getType() + " " + text.replaceAll("\u00A7.", ""));
                }
            }
            return view;
        }
    }

    //An inventory made by createInventory, and the view of it that a player sees
    public static class Chest extends InventoryView implements Inventory {

        public final ItemStack[] slots;
        private final String title;

        Chest(int size, String title) {
            this.slots = new ItemStack[size];
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int firstEmpty() {
            return Arrays.asList(slots).indexOf(null);
        }

        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                // Each item takes a whole empty slot; Bukkit's addItem would first merge it into
                // similar stacks that still have room.
                int slot = firstEmpty();
                if (slot < 0) {
                    left.put(i, items[i]);
                } else {
                    slots[slot] = items[i];
                }
            }
            return left;
        }
    }
}
