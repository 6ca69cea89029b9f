/* Stand-in for the OA host's weaver.hrm.resource.ResourceComInfo (the host is not available): facts about a person, read from hrmresource (or hrmresourcemanager for the administrator). */
package weaver.hrm.resource;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class ResourceComInfo {

    public ResourceComInfo() {
    }

    /** Column of the person's row, "" when unknown. */
    private String value(String id, String column) {
        int uid = Util.getIntValue(id, 0);
        if (uid <= 0) {
            return "";
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select " + column + " from hrmresource where id = ?", uid);
        if (rs.next()) {
            return rs.getString(column);
        }
        rs.executeQuery("select * from hrmresourcemanager where id = ?", uid);
        return rs.next() ? rs.getString(column) : "";
    }

    public String getLoginID(String id) {
        return value(id, "loginid");
    }

    public String getLastname(String id) {
        return value(id, "lastname");
    }

    public String getFirstname(String id) {
        return value(id, "firstname");
    }

    /** Display name of the person. */
    public String getResourcename(String id) {
        return value(id, "lastname");
    }

    public String getDepartmentID(String id) {
        return value(id, "departmentid");
    }

    public String getSubCompanyID(String id) {
        return value(id, "subcompanyid1");
    }

    public String getSeclevel(String id) {
        return value(id, "seclevel");
    }
}
