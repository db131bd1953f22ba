/*
 * Boots the plugin from target/classes inside StandInServer, drives it with console lines, and
 * checks the files, database rows, balances and replies that result. start sends System.out into
 * out before loading, so each test can search what the server and plugin print; stop puts the real
 * stream back after every test. A static handler answers every https request with the served
 * string, so the update check runs with a reply the test chooses. Each test gets its own plugins
 * folder under dir. The helpers message, last and balance read back config text, a sender's latest
 * reply and a stored balance.
 */
package plugin.economy.me;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInServer.Sender;

/**
 * Runs the plugin from target/classes in the stand-in server of stubs/, as the server loads it,
 * and types console lines into it.
 */
class ZEconomyTest {

    //What api.spigotmc.org answers the update check: nothing when empty, an error when null
    static volatile String served = "";

    static {
        // setURLStreamHandlerFactory may be set only once per JVM, so this lives in a static
        // block. Returning null for other protocols leaves them to the default handlers, while
        // every https URL opened afterwards, whatever its host, gets the connection below.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                // connect does nothing, so no network is touched and only getInputStream decides
                // the outcome.
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        // A null served makes the read fail; the third case of
                        // updateCheckComparesTheServedVersion expects that to end in "Cannot check
                        // update!".
                        if (served == null) {
                            throw new IOException("unreachable");
                        }
                        // An empty served gives an empty body; the bytes use the default charset,
                        // which is enough for plain version strings.
                        return new ByteArrayInputStream(served.getBytes());
                    }
                };
            }
        });
    }

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards, so no config or
     * database.db carries over between tests.
     */
    @TempDir
    File dir;
    /**
     * Collects everything printed from start onwards; only the update test resets it, so other
     * assertions may match text printed at any earlier point.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Taken when the test instance is built, before start redirects, so stop can restore the real
     * stream.
     */
    final PrintStream stdout = System.out;
    StandInServer server;
    Main plugin;

    //Starts the server; a storage type is written into config.yml first, else the plugin writes its own
    void start(String storageType) throws Exception {
        // Autoflush makes each println visible in out at once, which await relies on for text
        // printed by other threads.
        System.setOut(new PrintStream(out, true));
        if (storageType != null) {
            Path config = dir.toPath().resolve("plugins/zEconomy/config.yml");
            Files.createDirectories(config.getParent());
            // Only the exact text "storage-type: SQLite" in the built config is swapped; if that
            // text is absent, the copy keeps its original storage type.
            Files.writeString(config, Files.readString(Path.of("target/classes/config.yml")).replace("storage-type: SQLite", "storage-type: " + storageType));
        }
        // The constructor makes this object the server that Bukkit.getServer returns, and load
        // enables the plugin before it returns.
        server = new StandInServer(new File(dir, "plugins"));
        plugin = (Main) server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        System.setOut(stdout);
    }

    String message(String key) {
        // Builds a reply the way the plugin shows it: the prefix joined to the keyed text, with
        // &-codes turned into section signs, for example "&cNo" becomes "§cNo".
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + plugin.getConfig().getString(key));
    }

    String last(Sender sender) {
        // Fails with an index error if the sender has received nothing yet.
        return sender.received.get(sender.received.size() - 1);
    }

    double balance(String name) {
        return plugin.getDataBase().getBalance(server.getPlayer(name));
    }

    void await(String line) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so about ten seconds, for text printed by an async
        // task such as the update check.
        for (int i = 0; i < 100 && !out.toString().contains(line); i++) {
            Thread.sleep(100);
        }
        // The awaited line doubles as the failure message, so a timeout names what never appeared.
        assertTrue(out.toString().contains(line), line);
    }

    @Test
    void enablesWithSqlite() throws Exception {
        start(null);
        assertTrue(new File(dir, "plugins/zEconomy/config.yml").isFile());
        assertTrue(new File(dir, "plugins/zEconomy/database.db").isFile());
        // getTables with the pattern "zeco" yields a row only if that table exists in the SQLite
        // file.
        assertTrue(plugin.getDataBase().connection.getMetaData().getTables(null, null, "zeco", null).next());
        assertTrue(out.toString().contains("[zEconomy] Plugin successfully loaded"));
    }

    @Test
    void unknownStorageTypeDisablesThePlugin() throws Exception {
        start("Flatfile");
        assertTrue(out.toString().contains("Unknown specified storage type"));
        assertFalse(plugin.isEnabled());
        server.run("balance");
        assertTrue(out.toString().contains("plugin is disabled"));
    }

    @Test
    void updateCheckComparesTheServedVersion() throws Exception {
        start(null);
        // Each pair is the served reply and the text it should produce: the plugin's own version,
        // an older "0.1", and null for a failed request.
        String[][] cases = {{plugin.getDescription().getVersion(), "You are using the latest version"}, {"0.1", "An update is available"}, {null, "Cannot check update!"}};
        for (String[] answer : cases) {
            served = answer[0];
            // Clearing out keeps await from matching the text of the previous round or of the
            // first enable.
            out.reset();
            server.run("zeconomy reload");
            await(answer[1]);
        }
        // served is static, so it is reset for the tests that run after this one in the same JVM.
        served = "";
    }

    @Test
    void joinAddsOneRowWithTheStartingBalance() throws Exception {
        start(null);
        server.run("join Alice");
        // A first join gives 100.0; after setting 5, a second join must keep 5 and must not insert
        // another row, hence the count of one.
        assertEquals(100.0, balance("Alice"));
        server.run("eco set Alice 5");
        server.run("join Alice");
        assertEquals(5.0, balance("Alice"));
        PreparedStatement count = plugin.getDataBase().connection.prepareStatement("SELECT COUNT(*) FROM zeco WHERE username = ?");
        count.setString(1, "Alice");
        ResultSet rows = count.executeQuery();
        rows.next();
        assertEquals(1, rows.getInt(1));
    }

    @Test
    void zeconomyShowsTheVersionAndReloads() throws Exception {
        start(null);
        server.run("zeconomy");
        // The bare command sends five lines to the console, the second of which ends with the
        // plugin version.
        assertEquals(5, server.console.received.size());
        assertTrue(server.console.received.get(1).endsWith(plugin.getDescription().getVersion()));
        server.run("join Bob");
        // Player names are looked up in lower case, so "bob" reaches Bob.
        server.run("as bob balance");
        server.run("as bob zeconomy reload");
        assertEquals(message("no-permission"), last(server.getPlayer("Bob")));
        // The console holds every permission, so it may reload where Bob was refused.
        server.run("eco reload");
        assertEquals(message("plugin-reloaded"), last(server.console));
        assertTrue(plugin.isEnabled());
        //The reloaded plugin's new connection writes while the old one has read Bob's balance
        server.run("join Carl");
        assertEquals(100.0, balance("Carl"));
    }

    @Test
    void helpOpensAGuiWhoseClicksAreCancelled() throws Exception {
        start(null);
        server.run("join Alice");
        server.run("as alice zeconomy help");
        StandInServer.Chest gui = server.getPlayer("Alice").view;
        assertEquals("zEconomy - Help GUI", gui.getTitle());
        assertEquals(9, gui.slots.length);
        assertEquals("\u00A7b\u00A7l/pay", gui.slots[2].getItemMeta().getDisplayName());
        // The click fires an InventoryClickEvent; the server prints whether a listener cancelled
        // it.
        server.run("click alice 0");
        assertTrue(out.toString().contains("clicked slot 0 of zEconomy - Help GUI: cancelled"));
        // Typed by the console, which is not a player, so the GUI is refused.
        server.run("zeconomy help");
        assertTrue(out.toString().contains("The help gui is only aviable for players"));
    }

    @Test
    void ecoGivesTakesSetsAndResets() throws Exception {
        start(null);
        server.run("join Alice");
        server.run("eco give Alice 25.5");
        // 100 + 25.5 = 125.5, then 125.5 − 30 = 95.5; set overrides the balance and reset restores
        // 100.
        assertEquals(125.5, balance("Alice"));
        server.run("eco take Alice 30");
        assertEquals(95.5, balance("Alice"));
        server.run("eco set Alice 7");
        assertEquals(7.0, balance("Alice"));
        // The lower-case "alice" still finds the player, and the reply names her as she joined,
        // "Alice".
        server.run("eco reset alice");
        assertEquals(100.0, balance("Alice"));
        assertEquals(message("reset-x-money").replace("{target}", "Alice"), last(server.console));
    }

    @Test
    void ecoRefusals() throws Exception {
        start(null);
        server.run("join Alice");
        server.run("eco give Ghost 1");
        assertEquals(message("null-target"), last(server.console));
        server.run("eco set Alice abc");
        assertEquals(message("must-be-double"), last(server.console));
        // 100.5 is more than Alice's 100, so nothing is taken.
        server.run("eco take Alice 100.5");
        assertEquals(message("to-high-value"), last(server.console));
        // pay is not a subcommand of eco.
        server.run("eco pay Alice 1");
        assertEquals(message("unknown-usage"), last(server.console));
        server.run("as alice eco take Alice 1");
        assertEquals(message("no-permission"), last(server.getPlayer("Alice")));
        // None of the refused commands above changed the balance.
        assertEquals(100.0, balance("Alice"));
    }

    @Test
    void balanceShowsOwnAndOthersWithBothPermissions() throws Exception {
        start(null);
        server.run("join Alice");
        server.run("join Bob");
        server.run("as alice bal");
        assertEquals(message("you-have-x-money").replace("{balance}", "100.0"), last(server.getPlayer("Alice")));
        server.run("as alice balance bob");
        // Without op, Alice may see her own balance but not another player's; op grants every
        // permission.
        assertEquals(message("no-permission"), last(server.getPlayer("Alice")));
        server.run("op alice");
        server.run("eco give Bob 1");
        server.run("as alice balance bob");
        // Bob's 100 plus the 1 given is shown as "101.0".
        assertEquals(message("x-has-y-money").replace("{balance}", "101.0").replace("{target}", "Bob"), last(server.getPlayer("Alice")));
        server.run("balance");
        assertTrue(out.toString().contains("Balance from console will be added soon"));
    }

    @Test
    void payMovesTheAmount() throws Exception {
        start(null);
        server.run("join Alice");
        server.run("join Bob");
        // 40 leaves Alice with 100 − 40 = 60 and gives Bob 100 + 40 = 140.
        server.run("as alice pay bob 40");
        assertEquals(60.0, balance("Alice"));
        assertEquals(140.0, balance("Bob"));
        assertEquals(message("x-payed-you").replace("{sender}", "Alice").replace("{balance}", "40.0"), last(server.getPlayer("Bob")));
    }

    @Test
    void payRefusesAmountsThatAreNotPositiveOrAboveTheBalance() throws Exception {
        start(null);
        server.run("join Alice");
        server.run("join Bob");
        // "-5" is not positive, "Infinity" parses as a double yet is refused, and "ten" is not a
        // number; all three get the same reply.
        for (String amount : new String[] {"-5", "Infinity", "ten"}) {
            server.run("as alice pay bob " + amount);
            assertEquals(message("must-be-double"), last(server.getPlayer("Alice")), amount);
        }
        // 100.5 exceeds Alice's 100, so neither balance moves.
        server.run("as alice pay bob 100.5");
        assertEquals(message("to-high-value"), last(server.getPlayer("Alice")));
        assertEquals(100.0, balance("Alice"));
        assertEquals(100.0, balance("Bob"));
    }

    @Test
    void keepsBalancesInMySql() throws Exception {
        // Needs a MySQL server reachable with the MySQL settings of config.yml.
        start("MySQL");
        assertTrue(plugin.getDataBase().connection.getMetaData().getURL().startsWith("jdbc:mysql:"));
        // MySQL rows outlive the test, so a time-based name keeps the starting balance of 100 for
        // this run.
        String name = "Mia" + System.currentTimeMillis();
        server.run("join " + name);
        server.run("eco give " + name + " 12.5");
        assertEquals(112.5, balance(name));
    }
}
