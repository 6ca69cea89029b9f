/* Stand-in for the OA host's weaver.conn.ConnStatement (the host is not available): one SQL statement run over JDBC, its rows and column metadata read into memory. */
package weaver.conn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import weaver.general.Util;

public class ConnStatement {

    private String sql = "";
    private final List<Object> params = new ArrayList<Object>();
    private SqlRunner.Table table = new SqlRunner.Table();

    public ConnStatement() {
    }

    public void setStatementSql(String sql) {
        this.sql = sql;
        this.params.clear();
        this.table = new SqlRunner.Table();
    }

    /** Value for the index-th '?' (1-based). */
    public void setString(int index, String value) {
        while (params.size() < index) {
            params.add(null);
        }
        params.set(index - 1, value);
    }

    public void executeQuery() throws SQLException {
        ConnectionPool pool = ConnectionPool.getInstance();
        Connection c = pool.obtain();
        try {
            table = SqlRunner.run(c, sql, params.toArray());
        } finally {
            pool.release(c);
        }
    }

    public int executeUpdate() throws SQLException {
        executeQuery();
        return table.updateCount;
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

    public int getColumnCount() {
        return table.columns.length;
    }

    /** Label of the index-th column (1-based). */
    public String getColumnName(int index) {
        return table.columns[index - 1];
    }

    /** Database type name of the index-th column (1-based), e.g. "VARCHAR". */
    public String getColumnTypeName(int index) {
        return table.types[index - 1];
    }

    /** Drops the rows held; the connection was already given back after executeQuery. */
    public void close() {
        table = new SqlRunner.Table();
        params.clear();
    }
}
