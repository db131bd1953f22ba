/*
 * Fetches the latest published version for the resource id given to the constructor, in an
 * asynchronous scheduler task. It passes the first whitespace-delimited token of the response to
 * the consumer, on that same background thread. An empty response calls nothing, and I/O errors
 * are logged.
 */
package plugin.economy.me;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.util.Consumer;

public class Updater {

    Main zEconomy = Main.getPlugin(Main.class);

    private int resourceId;

    public Updater(int resourceId) {
        this.resourceId = resourceId;
    }

    public void getVersion(final Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(zEconomy, () -> {
            try (InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
                if (scanner.hasNext()) {
                    consumer.accept(scanner.next());
                }
            } catch (IOException exception) {
                System.out.println("[zEconomy] Cannot check update!");
                exception.printStackTrace();
            }
        });
    }

}
