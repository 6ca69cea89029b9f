/* Stand-in for the OA host's weaver.hrm.company.SubCompanyComInfo (the host is not available): facts about a subcompany, read from hrmsubcompany. */
package weaver.hrm.company;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.systeminfo.systemright.CheckUserRight;

public class SubCompanyComInfo {

    public SubCompanyComInfo() {
    }

    public String getSubCompanyname(String id) {
        int subId = Util.getIntValue(id, 0);
        if (subId <= 0) {
            return "";
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select subcompanyname from hrmsubcompany where id = ?", subId);
        return rs.next() ? rs.getString("subcompanyname") : "";
    }

    /**
     * Comma separated ids of the subcompanies in which the user holds the right: every subcompany for
     * the administrator, the user's own subcompany for a holder of the right, "" otherwise.
     * Rights are not split by level here, so level is not used.
     */
    public String getRightSubCompany(int userId, String rightKey, int level) {
        User user = User.getUser(userId);
        if (user == null || !new CheckUserRight().checkUserRight(rightKey, user)) {
            return "";
        }
        if (!user.isAdmin()) {
            return user.getUserSubCompany1() > 0 ? String.valueOf(user.getUserSubCompany1()) : "";
        }
        StringBuilder sb = new StringBuilder();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from hrmsubcompany order by id");
        while (rs.next()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(rs.getInt("id"));
        }
        return sb.toString();
    }
}
