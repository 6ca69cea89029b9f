/* Stand-in for the OA host's weaver.conn.ConnectionPool (the host is not available): JDBC connections to MariaDB with the settings of <root>/WEB-INF/prop/weaver.properties, and a few idle connections kept for reuse. */
package weaver.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import weaver.general.BaseBean;

public class ConnectionPool {

    private static final String DEFAULT_URL = "jdbc:mariadb://localhost:3306/ecology";
    private static final int MAX_IDLE = 8;
    private static final ConnectionPool INSTANCE = new ConnectionPool();

    private final Deque<Connection> idle = new ArrayDeque<Connection>();

    private ConnectionPool() {
    }

    public static ConnectionPool getInstance() {
        return INSTANCE;
    }

    /** A new connection; the caller closes it. */
    public Connection getConnection() {
        try {
            return open();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot connect to the database: " + e.getMessage(), e);
        }
    }

    public String getDbtype() {
        return "mysql";
    }

    public String getOrgindbtype() {
        return "mysql";
    }

    private static String setting(String key, String def) {
        String v = new BaseBean().getPropValue("weaver", key);
        return v == null || v.trim().length() == 0 ? def : v.trim();
    }

    static Connection open() throws SQLException {
        try {
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("MariaDB JDBC driver not on the class path", e);
        }
        java.util.Properties props = new java.util.Properties();
        props.setProperty("user", setting("ecology.user", "ecology"));
        props.setProperty("password", setting("ecology.password", "ecology"));
        props.setProperty("nullDatabaseMeansCurrent", "true"); // metadata calls without a catalog see this database only, as on the host
        return DriverManager.getConnection(setting("ecology.url", DEFAULT_URL), props);
    }

    /** An idle connection if a live one is kept, else a new one. Give it back with release(). */
    Connection obtain() throws SQLException {
        while (true) {
            Connection c;
            synchronized (idle) {
                c = idle.pollFirst();
            }
            if (c == null) {
                return open();
            }
            try {
                if (!c.isClosed() && c.isValid(2)) {
                    return c;
                }
            } catch (SQLException e) {
                // dropped below
            }
            closeQuietly(c);
        }
    }

    void release(Connection c) {
        if (c == null) {
            return;
        }
        try {
            if (c.isClosed()) {
                return;
            }
            if (!c.getAutoCommit()) {
                c.rollback();
                c.setAutoCommit(true);
            }
        } catch (SQLException e) {
            closeQuietly(c);
            return;
        }
        synchronized (idle) {
            if (idle.size() < MAX_IDLE) {
                idle.addFirst(c);
                return;
            }
        }
        closeQuietly(c);
    }

    static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
