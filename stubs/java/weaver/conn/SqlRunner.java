/* Part of the stand-in for the OA host's weaver.conn package (the host is not available): binds parameters and reads results into memory for RecordSet, RecordSetTrans and ConnStatement. */
package weaver.conn;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import weaver.general.BaseBean;

class SqlRunner {

    /** One statement's result, held in memory. */
    static class Table {
        String[] columns = new String[0];
        String[] types = new String[0];
        final Map<String, Integer> index = new HashMap<String, Integer>();
        final List<String[]> rows = new ArrayList<String[]>();
        int updateCount;
        int cursor = -1;

        String[] current() {
            return cursor >= 0 && cursor < rows.size() ? rows.get(cursor) : null;
        }

        String value(String column) {
            String[] row = current();
            if (row == null || column == null) {
                return null;
            }
            Integer i = index.get(column.toLowerCase(Locale.ROOT));
            if (i == null) {
                int dot = column.lastIndexOf('.');
                if (dot >= 0) {
                    i = index.get(column.substring(dot + 1).toLowerCase(Locale.ROOT));
                }
            }
            return i == null ? null : row[i.intValue()];
        }

        String value(int oneBased) {
            String[] row = current();
            if (row == null || oneBased < 1 || oneBased > row.length) {
                return null;
            }
            return row[oneBased - 1];
        }
    }

    /** Parameters with every List / array (other than byte[]) flattened into single values. */
    static List<Object> flatten(Object[] params) {
        List<Object> out = new ArrayList<Object>();
        if (params != null) {
            for (Object p : params) {
                addFlat(out, p);
            }
        }
        return out;
    }

    private static void addFlat(List<Object> out, Object p) {
        if (p instanceof Collection) {
            for (Object o : (Collection<?>) p) {
                addFlat(out, o);
            }
        } else if (p != null && p.getClass().isArray() && !(p instanceof byte[])) {
            int n = Array.getLength(p);
            for (int i = 0; i < n; i++) {
                addFlat(out, Array.get(p, i));
            }
        } else {
            out.add(p);
        }
    }

    /** Number of '?' placeholders outside quoted literals and identifiers. */
    static int countPlaceholders(String sql) {
        int n = 0;
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quote != 0) {
                if (c == '\\' && quote != '`') {
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == '?') {
                n++;
            }
        }
        return n;
    }

    static void bind(PreparedStatement ps, String sql, List<Object> values) throws SQLException {
        int wanted = countPlaceholders(sql);
        if (values.size() > wanted) {
            new BaseBean().writeLog("weaver.conn: " + values.size() + " values for " + wanted
                    + " placeholders, extra values ignored: " + sql);
        }
        int n = Math.min(wanted, values.size());
        for (int i = 0; i < n; i++) {
            Object v = values.get(i);
            if (v instanceof Character) {
                v = String.valueOf(v);
            } else if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp) && !(v instanceof java.sql.Date)) {
                v = new java.sql.Timestamp(((java.util.Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
    }

    /** Runs one statement (query or update) and returns its result in memory. */
    static Table run(Connection conn, String sql, Object[] params) throws SQLException {
        List<Object> values = flatten(params);
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, sql, values);
            boolean hasResult = ps.execute();
            Table t = new Table();
            if (hasResult) {
                ResultSet rs = ps.getResultSet();
                try {
                    read(rs, t);
                } finally {
                    rs.close();
                }
            } else {
                t.updateCount = ps.getUpdateCount();
            }
            return t;
        } finally {
            ps.close();
        }
    }

    static Table runBatch(Connection conn, String sql, List<? extends List> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            Table t = new Table();
            if (params == null || params.isEmpty()) {
                return t;
            }
            for (List row : params) {
                bind(ps, sql, flatten(new Object[]{row}));
                ps.addBatch();
            }
            int[] counts = ps.executeBatch();
            for (int c : counts) {
                if (c > 0) {
                    t.updateCount += c;
                }
            }
            return t;
        } finally {
            ps.close();
        }
    }

    static void read(ResultSet rs, Table t) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        t.columns = new String[n];
        t.types = new String[n];
        for (int i = 1; i <= n; i++) {
            String label = md.getColumnLabel(i);
            if (label == null || label.length() == 0) {
                label = md.getColumnName(i);
            }
            t.columns[i - 1] = label;
            t.types[i - 1] = md.getColumnTypeName(i);
            String key = label.toLowerCase(Locale.ROOT);
            if (!t.index.containsKey(key)) {
                t.index.put(key, Integer.valueOf(i - 1));
            }
        }
        while (rs.next()) {
            String[] row = new String[n];
            for (int i = 1; i <= n; i++) {
                row[i - 1] = rs.getString(i);
            }
            t.rows.add(row);
        }
    }
}
