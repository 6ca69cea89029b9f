/* Stand-in for the OA host's weaver.conn.RecordSetTrans (the host is not available): statements on one JDBC connection; with auto-commit off they form one transaction, ended (and the connection released) by commit() or rollback(). */
package weaver.conn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import weaver.general.BaseBean;
import weaver.general.Util;

public class RecordSetTrans extends BaseBean {

    private Connection conn;
    private boolean autoCommit = true;
    private SqlRunner.Table table = new SqlRunner.Table();

    public RecordSetTrans() {
    }

    /** Switching auto-commit off starts a transaction on this object's connection. */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
        try {
            if (!autoCommit) {
                connection().setAutoCommit(false);
            } else if (conn != null) {
                conn.setAutoCommit(true);
                releaseConnection();
            }
        } catch (SQLException e) {
            writeLog(e);
        }
    }

    private Connection connection() throws SQLException {
        if (conn == null) {
            conn = ConnectionPool.getInstance().obtain();
            conn.setAutoCommit(autoCommit);
        }
        return conn;
    }

    private void releaseConnection() {
        Connection c = conn;
        conn = null;
        ConnectionPool.getInstance().release(c);
    }

    private void afterStatement() {
        if (autoCommit) {
            releaseConnection();
        }
    }

    public boolean executeQuery(String sql, Object... params) throws Exception {
        return execute(sql, params);
    }

    public boolean executeUpdate(String sql, Object... params) throws Exception {
        return execute(sql, params);
    }

    public boolean executeBatchSql(String sql, List<? extends List> params) throws Exception {
        table = new SqlRunner.Table();
        try {
            table = SqlRunner.runBatch(connection(), sql, params);
            return true;
        } catch (SQLException e) {
            writeLog("SQL failed: " + sql + " -> " + e.getMessage());
            throw e;
        } finally {
            afterStatement();
        }
    }

    private boolean execute(String sql, Object[] params) throws SQLException {
        table = new SqlRunner.Table();
        try {
            table = SqlRunner.run(connection(), sql, params);
            return true;
        } catch (SQLException e) {
            writeLog("SQL failed: " + sql + " -> " + e.getMessage());
            throw e;
        } finally {
            afterStatement();
        }
    }

    public void commit() throws Exception {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } finally {
            autoCommit = true;
            releaseConnection();
        }
    }

    public void rollback() {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException e) {
            writeLog(e);
            ConnectionPool.closeQuietly(conn);
            conn = null;
        } finally {
            autoCommit = true;
            releaseConnection();
        }
    }

    public boolean next() {
        if (table.cursor < table.rows.size()) {
            table.cursor++;
        }
        return table.cursor < table.rows.size();
    }

    public String getString(String column) {
        return Util.null2String(table.value(column));
    }

    public String getString(int column) {
        return Util.null2String(table.value(column));
    }

    public int getInt(String column) {
        return Util.getIntValue(table.value(column), -1);
    }

    public String getDBType() {
        return ConnectionPool.getInstance().getDbtype();
    }
}
