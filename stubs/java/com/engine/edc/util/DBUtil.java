/* Stand-in for the OA host's com.engine.edc.util.DBUtil (the host is not available): JDBC on the host database (connections from
   weaver.conn.ConnectionPool), rows as maps of lower-case column name to text, one transaction per thread. */
package com.engine.edc.util;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.ConnectionPool;

public class DBUtil {

    /** The open transaction of this thread and how many beginTransaction calls it has left to close. */
    private static final class Tx {
        Connection conn;
        int depth;
    }

    private static final ThreadLocal<Tx> TX = new ThreadLocal<Tx>();

    private interface Work<T> {
        T run(Connection conn) throws SQLException;
    }

    /** Starts a transaction for the calls of this thread (nested calls join the open one). */
    public static void beginTransaction() {
        Tx tx = TX.get();
        if (tx != null) {
            tx.depth++;
            return;
        }
        Connection conn = open();
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            closeQuietly(conn);
            throw new IllegalStateException("cannot start a transaction: " + e.getMessage(), e);
        }
        tx = new Tx();
        tx.conn = conn;
        tx.depth = 1;
        TX.set(tx);
    }

    /** Commits when the outermost beginTransaction is closed. */
    public static void commitTransaction() {
        Tx tx = TX.get();
        if (tx == null) {
            return;
        }
        if (--tx.depth > 0) {
            return;
        }
        TX.remove();
        try {
            tx.conn.commit();
        } catch (SQLException e) {
            rollbackQuietly(tx.conn);
            throw new IllegalStateException("commit failed: " + e.getMessage(), e);
        } finally {
            release(tx.conn);
        }
    }

    /** Rolls the whole transaction of this thread back. */
    public static void rollbackTransaction() {
        Tx tx = TX.get();
        if (tx == null) {
            return;
        }
        TX.remove();
        rollbackQuietly(tx.conn);
        release(tx.conn);
    }

    /** Every row: a Map (lower-case column -> text) for Map.class, else the first column converted to type. */
    public static <X> List<X> queryForList(final String sql, final Class<X> type, Object... params) {
        final List<Object> values = flatten(params);
        return with(new Work<List<X>>() {
            public List<X> run(Connection conn) throws SQLException {
                PreparedStatement ps = conn.prepareStatement(sql);
                try {
                    bind(ps, values);
                    ResultSet rs = ps.executeQuery();
                    List<X> list = new ArrayList<X>();
                    while (rs.next()) {
                        list.add(convert(rs, type));
                    }
                    rs.close();
                    return list;
                } finally {
                    ps.close();
                }
            }
        }, sql);
    }

    /** The first row as queryForList converts it, or null when there is none. */
    public static <X> X queryForObject(String sql, Class<X> type, Object... params) {
        List<X> list = queryForList(sql, type, params);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Runs an insert/update/delete/DDL statement; failures are thrown. */
    public static int update(final String sql, Object... params) {
        final List<Object> values = flatten(params);
        return with(new Work<Integer>() {
            public Integer run(Connection conn) throws SQLException {
                PreparedStatement ps = conn.prepareStatement(sql);
                try {
                    bind(ps, values);
                    return Integer.valueOf(ps.executeUpdate());
                } finally {
                    ps.close();
                }
            }
        }, sql).intValue();
    }

    /** Runs a statement as it is (no parameters, no statement checks), e.g. a trigger body. */
    public static void executeSqlWithoutCheck(final String sql) {
        with(new Work<Boolean>() {
            public Boolean run(Connection conn) throws SQLException {
                Statement st = conn.createStatement();
                try {
                    return Boolean.valueOf(st.execute(sql));
                } finally {
                    st.close();
                }
            }
        }, sql);
    }

    public static boolean isExistTable(String tableName) {
        Long n = queryForObject("select count(1) from information_schema.tables where table_schema = database() and lower(table_name) = lower(?)",
                Long.class, tableName);
        return n != null && n.longValue() > 0;
    }

    public static boolean isExistColumn(String tableName, String columnName) {
        Long n = queryForObject("select count(1) from information_schema.columns where table_schema = database()"
                + " and lower(table_name) = lower(?) and lower(column_name) = lower(?)", Long.class, tableName, columnName);
        return n != null && n.longValue() > 0;
    }

    /** Lower-case names of the table's columns, in table order. */
    public static List<String> getAllColumns(String tableName) {
        List<String> cols = queryForList("select column_name from information_schema.columns where table_schema = database()"
                + " and lower(table_name) = lower(?) order by ordinal_position", String.class, tableName);
        List<String> lower = new ArrayList<String>();
        for (String c : cols) {
            lower.add(c.toLowerCase());
        }
        return lower;
    }

    private static <T> T with(Work<T> work, String sql) {
        Tx tx = TX.get();
        if (tx != null) {
            try {
                return work.run(tx.conn);
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
            }
        }
        Connection conn = open();
        try {
            return work.run(conn);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        } finally {
            release(conn);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X> X convert(ResultSet rs, Class<X> type) throws SQLException {
        if (type == null || Map.class.isAssignableFrom(type)) {
            ResultSetMetaData md = rs.getMetaData();
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
            }
            return (X) row;
        }
        if (type == String.class) {
            return (X) rs.getString(1);
        }
        Object v = rs.getObject(1);
        if (v == null) {
            return null;
        }
        if (type == Integer.class) {
            return (X) Integer.valueOf(v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim()));
        }
        if (type == Long.class) {
            return (X) Long.valueOf(v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim()));
        }
        return type.cast(v);
    }

    private static void bind(PreparedStatement ps, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
    }

    /** Parameters with every List or array inside spread out in place. */
    private static List<Object> flatten(Object[] params) {
        List<Object> out = new ArrayList<Object>();
        if (params != null) {
            for (Object p : params) {
                add(out, p);
            }
        }
        return out;
    }

    private static void add(List<Object> out, Object p) {
        if (p instanceof Collection) {
            for (Object o : (Collection<?>) p) {
                add(out, o);
            }
        } else if (p != null && p.getClass().isArray() && !(p instanceof byte[])) {
            for (int i = 0; i < Array.getLength(p); i++) {
                add(out, Array.get(p, i));
            }
        } else {
            out.add(p);
        }
    }

    private static Connection open() {
        Connection conn = ConnectionPool.getInstance().getConnection();
        if (conn == null) {
            throw new IllegalStateException("no database connection");
        }
        return conn;
    }

    private static void release(Connection conn) {
        try {
            if (!conn.getAutoCommit()) {
                conn.setAutoCommit(true);
            }
        } catch (SQLException ignore) {
            // the connection is closed below anyway
        }
        closeQuietly(conn);
    }

    private static void rollbackQuietly(Connection conn) {
        try {
            conn.rollback();
        } catch (SQLException ignore) {
            // nothing more can be done
        }
    }

    private static void closeQuietly(Connection conn) {
        try {
            conn.close();
        } catch (SQLException ignore) {
            // already gone
        }
    }
}
