/* Stand-in for the OA host's weaver.conn.DBUtil (the host is not available): builds "?,?,?" lists for SQL IN (...). */
package weaver.conn;

import java.util.List;

public class DBUtil {

    /**
     * Splits the comma separated values, appends each non-empty one to params and returns
     * {placeholders, values}: placeholders is "?,?,..." (one per value, "NULL" when there is none,
     * so "in (NULL)" matches nothing), values the array of the values added.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object[] transListIn(String csv, List params) {
        StringBuilder marks = new StringBuilder();
        java.util.List<String> values = new java.util.ArrayList<String>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                String v = part.trim();
                if (v.length() == 0) {
                    continue;
                }
                values.add(v);
                if (params != null) {
                    params.add(v);
                }
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        }
        return new Object[]{marks.length() == 0 ? "NULL" : marks.toString(), values.toArray()};
    }
}
