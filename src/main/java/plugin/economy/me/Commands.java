/*
 * Runs the zeconomy, balance and pay commands. onCommand branches first on the command name, then
 * on the argument count and subcommand. It checks a permission, resolves an online target and
 * validates the amount before reading or writing balances through the plugin's Database. Each
 * reply is a config message whose placeholders, such as {target}, {balance} and {sender}, are
 * replaced, then passed through getColor and preceded by prefix. The help subcommand opens a
 * nine-slot inventory whose title Events matches to cancel clicks. Amount checks call isDouble
 * before isPositiveAmount, because isPositiveAmount parses without catching.
 */
package plugin.economy.me;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Commands implements CommandExecutor {

    //Main Class
    private Main zEconomy = Main.getPlugin(Main.class);

    //Prefix to message
    String prefix = getColor(zEconomy.getConfig().getString("prefix")).replace("\\", "");

    //Command executor
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        //Main command
        if (cmd.getName().equalsIgnoreCase("zeconomy")) {
            // With no arguments, anyone gets a banner with the plugin version and the server
            // version string, and no permission is checked.
            if (args.length == 0) {
                sender.sendMessage(getColor("&7--------------------------------"));
                sender.sendMessage(getColor("&7Current version &b" + zEconomy.getDescription().getVersion()));
                sender.sendMessage(getColor("&7Running on &b" + zEconomy.getServer().getVersion()));
                sender.sendMessage(getColor("&7Don't forget to leave a positive rating, thanks"));
                sender.sendMessage(getColor("&7--------------------------------"));
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("zeconomy.reload")) {
                        // Reloading disables and re-enables the plugin, so onEnable runs again. It
                        // rebuilds the Database from the config, sets new executors, and may
                        // disable the plugin again if storage cannot be opened.
                        zEconomy.getServer().getPluginManager().disablePlugin(zEconomy);
                        zEconomy.getServer().getPluginManager().enablePlugin(zEconomy);
                        // The confirmation is read after re-enabling, through the same plugin
                        // instance this executor holds.
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("plugin-reloaded")));
                    } else {
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("no-permission")));
                    }
                } else if (args[0].equalsIgnoreCase("help")) {
                    if (sender instanceof Player) {
                        // The title must stay identical to the string Events.onInventoryClick
                        // compares against; otherwise clicks in this GUI are no longer cancelled
                        // and the panes can be taken.
                        Inventory inv = Bukkit.createInventory(null, 9, "zEconomy - Help GUI");

                        // Each of the three items gets its own random pane colour, so the GUI can
                        // look different each time it opens.
                        ItemStack eco = new ItemStack(getRandomMaterial());
                        ItemMeta ecometa = eco.getItemMeta();
                        ecometa.setDisplayName(getColor("&b&l/eco"));
                        ArrayList<String> ecolore = new ArrayList<>();
                        ecolore.add(getColor("&7Usage &b/eco (give/take/set/reset) (player)"));
                        // Translating an empty string gives an empty lore line, used as a spacer.
                        ecolore.add(getColor(""));
                        ecolore.add(getColor("&7Permission"));
                        ecolore.add(getColor(" &7- &bzeconomy.give"));
                        ecolore.add(getColor(" &7- &bzeconomy.take"));
                        ecolore.add(getColor(" &7- &bzeconomy.set"));
                        ecolore.add(getColor(" &7- &bzeconomy.reset"));
                        ecometa.setLore(ecolore);
                        eco.setItemMeta(ecometa);

                        ItemStack bal = new ItemStack(getRandomMaterial());
                        ItemMeta balmeta = bal.getItemMeta();
                        balmeta.setDisplayName(getColor("&b&l/bal"));
                        ArrayList<String> ballore = new ArrayList<>();
                        ballore.add(getColor("&7Usage &b/balance [player]"));
                        ballore.add(getColor(""));
                        ballore.add(getColor("&7Permission"));
                        ballore.add(getColor(" &7- &bzeconomy.balance"));
                        ballore.add(getColor(" &7- &bzeconomy.balance.others"));
                        balmeta.setLore(ballore);
                        bal.setItemMeta(balmeta);

                        ItemStack pay = new ItemStack(getRandomMaterial());
                        ItemMeta paymeta = pay.getItemMeta();
                        paymeta.setDisplayName(getColor("&b&l/pay"));
                        ArrayList<String> paylore = new ArrayList<>();
                        paylore.add(getColor("&7Usage &b/pay (player) (amount)"));
                        paylore.add(getColor(""));
                        paylore.add(getColor("&7Permission"));
                        paylore.add(getColor(" &7- &bzeconomy.pay"));
                        paymeta.setLore(paylore);
                        pay.setItemMeta(paymeta);

                        // A freshly created inventory is empty, so firstEmpty is 0 here and the
                        // three items go into slots 0, 1 and 2 in that order.
                        if (inv.firstEmpty() != -1) {
                            inv.addItem(eco);
                            inv.addItem(bal);
                            inv.addItem(pay);
                        }

                        Player player = (Player) sender;
                        player.openInventory(inv);
                    } else {
                        // Non-players get a console log line instead of a chat reply.
                        System.out.println("[zEconomy] The help gui is only aviable for players. Visit plugin page to info");
                    }
                } else {
                    // One argument other than reload or help ends up here.
                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("unknown-usage")));
                }
            } else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("reset")) {
                    if (sender.hasPermission("zeconomy.reset")) {
                        // getPlayer resolves online players only, so the name of someone offline
                        // yields null and the null-target message.
                        Player target = zEconomy.getServer().getPlayer(args[1]);
                        if (target != null) {
                            // Resetting writes the configured starting-balance. setBalance only
                            // updates an existing row, which Events adds when the player joins.
                            zEconomy.getDataBase().setBalance(target, zEconomy.getConfig().getDouble("starting-balance"));
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("reset-x-money").replace("{target}", target.getName())));
                        } else {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("null-target")));
                        }
                    }
                } else {
                    // Any two-argument call other than reset ends up here.
                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("unknown-usage")));
                }
            } else if (args.length == 3) {
                // set, take and give all expect a player name followed by an amount, as in
                // /zeconomy set Steve 50.
                if (args[0].equalsIgnoreCase("set")) {
                    if (sender.hasPermission("zeconomy.set")) {
                        Player target = zEconomy.getServer().getPlayer(args[1]);
                        if (target != null) {
                            // Zero or a positive finite amount is stored unchanged; "-5", "NaN"
                            // and "Infinity" are refused.
                            if (isDouble(args[2]) && (isPositiveAmount(args[2]) || Double.parseDouble(args[2]) == 0)) {
                                // Parsed again here; the check above already guaranteed it parses,
                                // so this cannot throw.
                                double amount = Double.parseDouble(args[2]);
                                zEconomy.getDataBase().setBalance(target, amount);
                                // The amount is shown via String.valueOf, so an input of "5"
                                // appears as 5.0 and "1e3" as 1000.0.
                                sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("set-x-money").replace("{target}", target.getName()).replace("{balance}", String.valueOf(amount))));
                            } else {
                                sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("must-be-double")));
                            }
                        } else {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("null-target")));
                        }
                    } else {
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("no-permission")));
                    }
                } else if (args[0].equalsIgnoreCase("take")) {
                    if (sender.hasPermission("zeconomy.take")) {
                        Player target = zEconomy.getServer().getPlayer(args[1]);
                        if (target != null) {
                            // Unlike set, take requires an amount above zero, so "0" is answered
                            // with must-be-double.
                            if (isDouble(args[2]) && isPositiveAmount(args[2])) {
                                double amount = Double.parseDouble(args[2]);
                                // If the balance is 100, "take 30" leaves 70 and "take 150" sends
                                // to-high-value. When there is no row, getBalance returns -1.0, so
                                // any amount is refused.
                                if (zEconomy.getDataBase().getBalance(target) >= amount) {
                                    // The balance is read again for the subtraction rather than
                                    // reusing the value just compared.
                                    zEconomy.getDataBase().setBalance(target, zEconomy.getDataBase().getBalance(target) - amount);
                                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("take-from-x").replace("{target}", target.getName()).replace("{balance}", String.valueOf(amount))));
                                } else {
                                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("to-high-value")));
                                }
                            } else {
                                sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("must-be-double")));
                            }
                        } else {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("null-target")));
                        }
                    } else {
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("no-permission")));
                    }
                } else if (args[0].equalsIgnoreCase("give")) {
                    if (sender.hasPermission("zeconomy.give")) {
                        Player target = zEconomy.getServer().getPlayer(args[1]);
                        if (target != null) {
                            // Same validation as take: positive and finite. NaN fails the
                            // greater-than test.
                            if (isDouble(args[2]) && isPositiveAmount(args[2])) {
                                double amount = Double.parseDouble(args[2]);
                                // The confirmation is sent before the balance is written.
                                sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("you-gave-to-x").replace("{balance}", String.valueOf(amount)).replace("{target}", target.getName())));
                                // The new balance is the stored one plus the amount; for example,
                                // 100 + 25.5 stores 125.5.
                                zEconomy.getDataBase().setBalance(target, zEconomy.getDataBase().getBalance(target) + amount);
                            } else {
                                sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("must-be-double")));
                            }
                        } else {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("null-target")));
                        }
                    }
                } else {
                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("unknown-usage")));
                }
            }
        }

        //Balance Command
        else if (cmd.getName().equalsIgnoreCase("balance")) {
            // Only players can query balances; the console gets a log line.
            if (sender instanceof Player) {
                if (args.length == 0) {
                    if (sender.hasPermission("zeconomy.balance")) {
                        // A player with no row is shown -1.0, the value getBalance returns when
                        // nothing is found or the query fails.
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("you-have-x-money").replace("{balance}", String.valueOf(zEconomy.getDataBase().getBalance((Player) sender)))));
                    } else {
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("no-permission")));
                    }
                } else if (args.length == 1) {
                    // Looking at another player's balance needs both the base permission and the
                    // .others permission.
                    if (sender.hasPermission("zeconomy.balance") && sender.hasPermission("zeconomy.balance.others")) {
                        Player target = zEconomy.getServer().getPlayer(args[0]);
                        if (target != null) {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("x-has-y-money").replace("{balance}", String.valueOf(zEconomy.getDataBase().getBalance(target))).replace("{target}", target.getName())));
                        } else {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("null-target")));
                        }
                    } else {
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("no-permission")));
                    }
                } else {
                    // More than one argument to balance is unknown usage.
                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("unknown-usage")));
                }
            } else {
                System.out.println("[zEconomy] Balance from console will be added soon");
            }
        }

        //Pay Command
        else if (cmd.getName().equalsIgnoreCase("pay")) {
            if (sender instanceof Player) {
                if (sender.hasPermission("zeconomy.pay")) {
                    // Exactly two arguments are accepted: the recipient name, then the amount.
                    if (args.length == 2) {
                        Player target = zEconomy.getServer().getPlayer(args[0]);
                        if (target != null) {
                            if (isDouble(args[1]) && isPositiveAmount(args[1])) {
                                double amount = Double.parseDouble(args[1]);
                                // The sender must cover the amount. With 50 stored, paying 20
                                // leaves 30 and credits the target 20; paying 60 sends
                                // to-high-value.
                                if (zEconomy.getDataBase().getBalance((Player) sender) >= amount) {
                                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("you-pay-to-x").replace("{target}", target.getName()).replace("{balance}", String.valueOf(amount))));
                                    // The recipient is told too, with {sender} set to the payer's
                                    // name.
                                    target.sendMessage(prefix + getColor(zEconomy.getConfig().getString("x-payed-you").replace("{sender}", sender.getName()).replace("{balance}", String.valueOf(amount))));
                                    // Debit and credit are two separate reads and updates. When
                                    // players pay themselves, the credit reads the already debited
                                    // value, so the balance ends unchanged.
                                    zEconomy.getDataBase().setBalance((Player) sender, (zEconomy.getDataBase().getBalance((Player) sender) - amount));
                                    zEconomy.getDataBase().setBalance(target, (zEconomy.getDataBase().getBalance(target) + amount));
                                } else {
                                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("to-high-value")));
                                }
                            } else {
                                sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("must-be-double")));
                            }
                        } else {
                            sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("null-target")));
                        }
                    } else {
                        sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("unknown-usage")));
                    }
                } else {
                    sender.sendMessage(prefix + getColor(zEconomy.getConfig().getString("no-permission")));
                }
            } else {
                System.out.println("[zEconomy] Only player can use pay command, in console you can use eco give player amount");
            }
        }

        // Returning true in every case means Bukkit never prints the command's usage text.
        return true;
    }

    /**
     * Picks one of five pane colours, each equally likely, for the help GUI items.
     */
    private Material getRandomMaterial() {
        // Math.random is in [0, 1), so multiplying by 5 and truncating gives 0 to 4. For example,
        // 0.73 becomes 3 (lime), and these values never reach the default branch.
        int i = (int) (Math.random() * 5);
        switch (i) {
            case 0:
                return Material.BLUE_STAINED_GLASS_PANE;
            case 1:
                return Material.RED_STAINED_GLASS_PANE;
            case 2:
                return Material.YELLOW_STAINED_GLASS_PANE;
            case 3:
                return Material.LIME_STAINED_GLASS_PANE;
            case 4:
                return Material.MAGENTA_STAINED_GLASS_PANE;
            default:
                return Material.BARRIER;
        }
    }

    /**
     * Turns &-prefixed codes such as &b into Minecraft colour codes; text without them comes back
     * with the same content.
     */
    private String getColor(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Accepts anything Double.parseDouble does, including "1e3", "NaN", "Infinity" and surrounding
     * spaces. Any exception, including the one for null, gives false.
     */
    private boolean isDouble(String string) {
        try {
            Double.parseDouble(string);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Call this only after isDouble has succeeded, because the parse here is not guarded.
     * "Infinity" and "NaN" both give false, since NaN is never greater than 0.
     */
    private boolean isPositiveAmount(String string) {
        double value = Double.parseDouble(string);
        return value > 0 && !Double.isInfinite(value);
    }
}
