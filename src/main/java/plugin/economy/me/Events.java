/*
 * Listens for joins and adds a row with the configured starting balance for players not yet
 * stored. It also cancels every click in a view titled like the help GUI, so its panes cannot be
 * taken.
 */
package plugin.economy.me;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Events implements Listener {

    //Main class
    private Main zEconomy = Main.getPlugin(Main.class);

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        zEconomy.getDataBase().addNewUser(e.getPlayer(), zEconomy.getConfig().getDouble("starting-balance"));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (e.getView().getTitle().equals("zEconomy - Help GUI")) {
            e.setCancelled(true);
        }
    }

}
