/* Stand-in for the OA host's weaver.hrm.company.DepartmentComInfo (the host is not available): facts about a department, read from hrmdepartment. */
package weaver.hrm.company;

import java.util.HashSet;
import java.util.Set;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class DepartmentComInfo {

    public DepartmentComInfo() {
    }

    private String value(String id, String column) {
        int depId = Util.getIntValue(id, 0);
        if (depId <= 0) {
            return "";
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select " + column + " from hrmdepartment where id = ?", depId);
        return rs.next() ? rs.getString(column) : "";
    }

    public String getDepartmentname(String id) {
        return value(id, "departmentname");
    }

    public String getDepartmentmark(String id) {
        return value(id, "departmentmark");
    }

    /** Ids of all departments above the given one, nearest first, comma separated ("" for a top department). */
    public String getAllSupDepartment(String id) {
        StringBuilder sb = new StringBuilder();
        Set<Integer> seen = new HashSet<Integer>();
        int current = Util.getIntValue(id, 0);
        seen.add(Integer.valueOf(current));
        while (current > 0) {
            int sup = Util.getIntValue(value(String.valueOf(current), "supdepid"), 0);
            if (sup <= 0 || !seen.add(Integer.valueOf(sup))) {
                break;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(sup);
            current = sup;
        }
        return sb.toString();
    }
}
