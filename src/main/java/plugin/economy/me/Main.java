package plugin.economy.me;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    //Database
    private Database dataBase = null;
    /**
     * Set when the field is initialised. The file lives in the plugin's data folder and is used
     * only for SQLite.
     */
    private File databaseFile = new File(getDataFolder() + "/database.db");

    //Main class
    public Main plugin;

    //Enabling plugin
    @Override
    public void onEnable() {
        //Instance plugin
        plugin = this;

        //Config
        saveDefaultConfig();

        //Start Database first time
        dbOnStart();
        if (!isEnabled()) {
            return;
        }

        //Events
        getServer().getPluginManager().registerEvents(new Events(), this);

        //Commands
        getCommand("zeconomy").setExecutor(new Commands());
        // Each command gets its own Commands instance.
        getCommand("balance").setExecutor(new Commands());
        getCommand("pay").setExecutor(new Commands());

        //Load info
        System.out.println("[zEconomy] Plugin successfully loaded");

        //Update info
        new Updater(68401).getVersion(version -> {
            // Runs on the async thread started by Updater. Any mismatch in the version string,
            // including a remote version that is older, prints the update notice.
            if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
                System.out.println("[zEconomy] You are using the latest version available");
            } else {
                System.out.println("[zEconomy] An update is available, you can download it from the resource page on spigot!");
            }
        });
    }

    /**
     * storage-type selects the backend. Any other value disables the plugin and leaves dataBase
     * null; a database that cannot be connected to disables it too.
     */
    private void dbOnStart() {
        //Database MySQL loading
        if (getConfig().getString("storage-type").equalsIgnoreCase("mysql")) {
            String ip = getConfig().getString("address");
            String port = getConfig().getString("port");
            String database = getConfig().getString("database");
            String username = getConfig().getString("username");
            String password = getConfig().getString("password");
            //Call database constructor
            dataBase = new Database(ip, port, database, username, password);
        }
        //Database SQLite loading
        else if (getConfig().getString("storage-type").equalsIgnoreCase("sqlite")) {
            //Call database constructor
            dataBase = new Database(databaseFile.getAbsolutePath());
            // Logs the absolute path of the SQLite file.
            System.out.println(databaseFile.getAbsolutePath());
        } else {
            System.out.println("[zEconomy] Unknown specified storage type, you can use only MySQL or SQLite");
            getServer().getPluginManager().disablePlugin(this);
        }
        //Database connection failed
        if (dataBase != null && dataBase.connection == null) {
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    //Getting database (for commands and events)
    public Database getDataBase() {
        return dataBase;
    }

}
