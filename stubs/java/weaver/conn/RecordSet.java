/* Stand-in for the OA host's weaver.conn.RecordSet (the host is not available): thin JDBC over MariaDB; each statement's rows are read into memory and walked with next(). */
package weaver.conn;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import weaver.general.BaseBean;
import weaver.general.Util;

public class RecordSet extends BaseBean {

    private SqlRunner.Table table = new SqlRunner.Table();

    public RecordSet() {
    }

    /** Runs sql with the values bound to its '?' (List / array values are flattened); false on a database error. */
    public boolean executeQuery(String sql, Object... params) {
        return execute(sql, params);
    }

    public boolean executeUpdate(String sql, Object... params) {
        return execute(sql, params);
    }

    public boolean executeSql(String sql) {
        return execute(sql, new Object[0]);
    }

    /** The pool name selects another data source in the host; only the local pool exists here. */
    public boolean executeSql(String sql, String poolName) {
        return execute(sql, new Object[0]);
    }

    /** Runs sql once per parameter row, as one batch. */
    public boolean executeBatchSql(String sql, List<? extends List> params) {
        table = new SqlRunner.Table();
        ConnectionPool pool = ConnectionPool.getInstance();
        Connection c = null;
        try {
            c = pool.obtain();
            table = SqlRunner.runBatch(c, sql, params);
            return true;
        } catch (SQLException e) {
            fail(sql, e);
            return false;
        } finally {
            pool.release(c);
        }
    }

    /** Calls stored procedure name; params holds its arguments separated by Util.getSeparator(). */
    public boolean executeProc(String name, String params) {
        table = new SqlRunner.Table();
        String[] args = params == null || params.length() == 0 ? new String[0]
                : params.split(String.valueOf(Util.getSeparator()), -1);
        StringBuilder call = new StringBuilder("{call ").append(name).append("(");
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "?" : ",?");
        }
        call.append(")}");
        ConnectionPool pool = ConnectionPool.getInstance();
        Connection c = null;
        try {
            c = pool.obtain();
            CallableStatement cs = c.prepareCall(call.toString());
            try {
                for (int i = 0; i < args.length; i++) {
                    cs.setString(i + 1, args[i]);
                }
                if (cs.execute()) {
                    ResultSet rs = cs.getResultSet();
                    try {
                        SqlRunner.read(rs, table);
                    } finally {
                        rs.close();
                    }
                }
            } finally {
                cs.close();
            }
            return true;
        } catch (SQLException e) {
            fail(call.toString(), e);
            return false;
        } finally {
            pool.release(c);
        }
    }

    private boolean execute(String sql, Object[] params) {
        table = new SqlRunner.Table();
        ConnectionPool pool = ConnectionPool.getInstance();
        Connection c = null;
        try {
            c = pool.obtain();
            table = SqlRunner.run(c, sql, params);
            return true;
        } catch (SQLException e) {
            fail(sql, e);
            return false;
        } finally {
            pool.release(c);
        }
    }

    private void fail(String sql, SQLException e) {
        writeLog("SQL failed: " + sql + " -> " + e.getMessage());
    }

    public boolean next() {
        if (table.cursor < table.rows.size()) {
            table.cursor++;
        }
        return table.cursor < table.rows.size();
    }

    public boolean first() {
        table.cursor = 0;
        return !table.rows.isEmpty();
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

    public int getInt(int column) {
        return Util.getIntValue(table.value(column), -1);
    }

    public float getFloat(String column) {
        return Util.getFloatValue(table.value(column), -1f);
    }

    public String[] getColumnName() {
        return table.columns.clone();
    }

    public String getDBType() {
        return ConnectionPool.getInstance().getDbtype();
    }

    public String getOrgindbtype() {
        return ConnectionPool.getInstance().getOrgindbtype();
    }
}
