/*
 * Stores balances in a zeco table, one row per player name, over a single JDBC connection. One of
 * the two constructors opens it to MySQL or to a SQLite file and creates the table if it is
 * absent. Failures are printed rather than thrown; if the connection cannot be opened, connection
 * stays null, which Main checks. Rows are created only by addNewUser, called on join. getBalance
 * and setBalance then read and update them by name, and getBalance returns -1.0 when there is no
 * row or an error.
 */
package plugin.economy.me;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.bukkit.entity.Player;

public class Database {

    //Connection with database
    Connection connection;

    //MySQL constructor
    public Database(String ip, String port, String name, String username, String password) {
        // If connecting fails, the error is printed and connection stays null, and Main then
        // disables the plugin.
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + ip + ":" + port + "/" + name, username, password);
            createMySqlTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //SQLite constructor
    public Database(String file) {
        try {
            connection = DriverManager.getConnection("jdbc:sqlite://" + file);
            createSqLiteTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * username has no unique constraint, so keeping one row per name relies on addNewUser checking
     * before it inserts.
     */
    private void createMySqlTable() {
        String sql = "CREATE TABLE IF NOT EXISTS zeco" +
                "(id int PRIMARY KEY auto_increment," +
                " username varchar(30) NOT NULL," +
                " balance double NOT NULL)";
        Statement statement = null;
        try {
            statement = connection.createStatement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            statement.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same columns as the MySQL table, using SQLite's integer autoincrement key syntax.
     */
    private void createSqLiteTable() {
        String sql = "CREATE TABLE IF NOT EXISTS zeco" +
                "(id integer PRIMARY KEY autoincrement," +
                " username varchar(30) NOT NULL," +
                " balance double NOT NULL)";
        Statement statement = null;
        try {
            statement = connection.createStatement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            statement.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getBalance(Player player) {

        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT balance FROM zeco WHERE username = ?")) {
            preparedStatement.setString(1, player.getName());
            ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getDouble(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1.0; // If something goes wrong, return error result
        }
        return -1.0; // No such user, return error result

    }

    public void setBalance(Player player, Double balance) {

        // If the player has no row, the UPDATE matches nothing, so nothing is stored and no error
        // is printed.
        try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE zeco SET balance = ? WHERE username = ?")) {
            preparedStatement.setDouble(1, balance);
            preparedStatement.setString(2, player.getName());
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addNewUser(Player player, Double balance) {
        // An existing row keeps its balance, so rejoining does not reset it. If this lookup
        // throws, the insert below still runs.
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT username FROM zeco WHERE username = ?")) {
            preparedStatement.setString(1, player.getName());
            ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO zeco(username, balance) VALUES(?,?)")) {
            preparedStatement.setString(1, player.getName());
            preparedStatement.setDouble(2, balance);
            preparedStatement.executeUpdate();
            System.out.println("[zEconomy] Adding " + player.getName() + " to database");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
