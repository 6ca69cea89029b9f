/* Stand-in for the OA host's weaver.systeminfo.systemright.CheckUserRight (the host is not available): a right "X:Y" is held through systemrightdetail -> systemrightroles -> hrmrolemembers, for the administrator too. */
package weaver.systeminfo.systemright;

import weaver.conn.RecordSet;
import weaver.hrm.User;

public class CheckUserRight {

    public CheckUserRight() {
    }

    public boolean checkUserRight(String rightKey, User user) {
        if (user == null || rightKey == null || rightKey.trim().length() == 0) {
            return false;
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select count(1) as cnt from systemrightdetail d"
                + " join systemrightroles r on r.rightid = d.rightid"
                + " join hrmrolemembers m on m.roleid = r.roleid"
                + " where d.rightdetail = ? and m.resourceid = ?", rightKey.trim(), user.getUID());
        return rs.next() && rs.getInt("cnt") > 0;
    }
}
