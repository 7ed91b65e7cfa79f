/*
 * Resolves database settings, builds a JDBC URL for MySQL, MariaDB or PostgreSQL, and opens
 * connections through DriverManager. The no-argument constructor runs the whole setup in order.
 * First getParameters updates the public static DB_* defaults from an IConnection or from
 * base.properties. Then loadDriver loads the driver class, the URL is stored in a static field
 * (for PostgreSQL, the user and password as well), and one connection is kept in conn. Because
 * url, user and password are static, later newConnection calls use whatever any instance stored
 * last.
 */
package swa.persistency;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import swa.persistency.log.LogController;

/**
 * DBConnection classe responsável pela Conexão ao banco de dados.
 * 
 */

public class DBConnection implements DataSource {

    private Connection conn = null;
    /**
     * Shared by all instances; while it is null, newConnection first runs the full setup through
     * the no-argument constructor.
     */
    private static String url;
    private static String user;
    private static String password;
    public static final String TYPE_MYSQL = "MYSQL";
    public static final String TYPE_POSTGRESQL = "POSTGRESQL";
    public static final String TYPE_MARIADB = "MARIADB";
    /**
     * Any setting that getParameters finds null keeps the default below. DB_PARAMS is appended
     * only to MySQL URLs and must start with & because it extends the query string.
     */
    public static String DB_DRIVER = "com.mysql.cj.jdbc.Driver";
    public static String DB_SERVER = "localhost";
    public static String DB_BASE = "jacad";
    public static String DB_USER = "root";
    public static String DB_PASSWORD = "";
    public static Integer DB_PORT = 3306;
    public static String DB_TYPE = TYPE_MYSQL;
    public static String DB_PARAMS =
            "&useTimezone=true&useLegacyDatetimeCode=false&serverTimezone=America/Sao_Paulo";

    /**
     * Only replaces the shared URL used by later newConnection calls; no connection is opened, and
     * getConnection on this instance returns null.
     */
    public DBConnection(String connectionURL) {
        DBConnection.url = connectionURL;
    }

    public DBConnection() throws SQLException {
        LogController.getInstance().print("Criando DBConnection ** ");

        this.getParameters();
        this.loadDriver(DBConnection.DB_DRIVER);
        if (DB_TYPE.equalsIgnoreCase(TYPE_MYSQL)) {
            DBConnection.url =
                    "jdbc:" + DB_TYPE + "://" + DB_SERVER + ":" + DB_PORT + "/" + DB_BASE + "?" +
                            "user=" + DB_USER + "&" + "password=" + DB_PASSWORD
                            + "&useUnicode=false&characterEncoding=latin1&relaxAutoCommit=true&autoReconnect=true&maxReconnects=100"
                            + DBConnection.DB_PARAMS;
        } else if (DB_TYPE.equalsIgnoreCase(TYPE_MARIADB)) {
            // Same shape as the MySQL URL, with the scheme fixed to mariadb and without DB_PARAMS.
            DBConnection.url =
                    "jdbc:" + "mariadb" + "://" + DB_SERVER + ":" + DB_PORT + "/" + DB_BASE + "?" +
                            "user=" + DB_USER + "&" + "password=" + DB_PASSWORD
                            + "&useUnicode=false&characterEncoding=latin1&relaxAutoCommit=true&autoReconnect=true&maxReconnects=100";
        } else if (DB_TYPE.equalsIgnoreCase(TYPE_POSTGRESQL)) {
            // The PostgreSQL URL carries no port and no credentials; user and password are kept in
            // static fields and passed separately in newConnection.
            DBConnection.url = "jdbc:" + "postgresql" + "://" + DB_SERVER + "/" + DB_BASE;
            DBConnection.user = DB_USER;
            DBConnection.password = DB_PASSWORD;
        }

        this.conn = DBConnection.newConnection();

        // oculta a senha no log
        String urlLog = DBConnection.url == null ? null
                : DBConnection.url.replace("password=" + DB_PASSWORD, "password=****");
        // A PostgreSQL URL holds no password text, so it is logged unchanged.
        LogController.getInstance().print("DBConnection criado com sucesso...URL: " + urlLog);

    }

    public Connection getConnection() throws SQLException {
        return this.conn;
    }

    /**
     * Opens a new connection on each call using the shared URL. When no URL is stored yet, it
     * builds the configuration with new DBConnection(); that constructor calls back here once the
     * URL is set and keeps the resulting connection. For a DB_TYPE other than the three known
     * types, it returns null.
     */
    public static Connection newConnection() throws SQLException {
        if (DBConnection.url == null) {
            return new DBConnection().getConnection();
        }
        Connection connection = null;

        if (DB_TYPE.equalsIgnoreCase(DBConnection.TYPE_MYSQL)) {
            connection = DriverManager.getConnection(DBConnection.url);
        } else if (DB_TYPE.equalsIgnoreCase(DBConnection.TYPE_MARIADB)) {
            connection = DriverManager.getConnection(DBConnection.url);
        } else if (DB_TYPE.equalsIgnoreCase(DBConnection.TYPE_POSTGRESQL)) {
            connection = DriverManager.getConnection(DBConnection.url, DBConnection.user, DBConnection.password);
        }

        return connection;
    }

    /**
     * Class.forName loads the driver class and runs its static initialiser; any failure, such as
     * the class missing from the classpath, is rethrown unchecked.
     */
    private void loadDriver(String driver) {
        try {
            Class.forName(driver).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getLoginTimeout() throws SQLException {
        throw new SQLException("Método não implementado...");
    }

    public void setLoginTimeout(int timeout) throws SQLException {
        throw new SQLException("Método não implementado...");
    }

    public PrintWriter getLogWriter() throws SQLException {
        throw new SQLException("Método não implementado...");
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new SQLException("Método não implementado...");
    }

    public Connection getConnection(String username, String password) throws SQLException {
        throw new SQLException("Método não implementado...");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * Settings come from ConnectionController's IConnection when one is present, otherwise from
     * base.properties on the context class loader; each value that is null keeps the current
     * field.
     */
    public void getParameters() {

        if (ConnectionController.getInstance().getConnection() != null) {
            IConnection con = ConnectionController.getInstance().getConnection();
            String str = con.driver();
            if (str != null)
                DBConnection.DB_DRIVER = str;
            str = con.server();
            if (str != null)
                DBConnection.DB_SERVER = str;
            str = con.base();
            if (str != null)
                DBConnection.DB_BASE = str;
            str = con.user();
            if (str != null)
                DBConnection.DB_USER = str;
            str = con.password();
            if (str != null)
                DBConnection.DB_PASSWORD = str;

            // Only the IConnection branch can change the port; the base.properties branch reads no
            // port key.
            if (con.port() != null)
                DBConnection.DB_PORT = con.port();

            str = con.params();
            // An empty params string is ignored, so the current DB_PARAMS stays.
            if (str != null && !str.isEmpty())
                DBConnection.DB_PARAMS = con.params();

            str = con.tipo();
            if (str != null)
                DBConnection.DB_TYPE = str;

        } else {

            Properties prop = new Properties();

            try (InputStream input =
                    Thread.currentThread().getContextClassLoader().getResourceAsStream("base.properties")) {
                // getResourceAsStream returns null for a missing resource. Throwing
                // FileNotFoundException routes that case to the catch below, which returns with
                // every DB_* field unchanged.
                if (input == null)
                    throw new FileNotFoundException("base.properties");
                prop.load(input);

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            String str = prop.getProperty("jacad.db.driver");
            if (str != null)
                DBConnection.DB_DRIVER = str;

            str = prop.getProperty("jacad.db.server");
            if (str != null)
                DBConnection.DB_SERVER = str;

            str = prop.getProperty("jacad.db.base");
            if (str != null)
                DBConnection.DB_BASE = str;

            str = prop.getProperty("jacad.db.user");
            if (str != null)
                DBConnection.DB_USER = str;

            str = prop.getProperty("jacad.db.password");
            if (str != null)
                DBConnection.DB_PASSWORD = str;

            str = prop.getProperty("jacad.db.type");
            if (str != null)
                DBConnection.DB_TYPE = str;

            str = prop.getProperty("jacad.db.params");
            if (str != null && ! str.isEmpty())
                DBConnection.DB_PARAMS = str;

        }

    }

    /**
     * Builds one connection with the resolved settings and prints any SQLException.
     */
    public static void main(String[] args) {
        try {
            new DBConnection();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

}
