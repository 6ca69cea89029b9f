/* Stand-in for the OA host's weaver.systeminfo.setting.HrmUserSettingComInfo (the host is not available): personal settings from hrmusersetting. */
package weaver.systeminfo.setting;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class HrmUserSettingComInfo {

    public HrmUserSettingComInfo() {
    }

    /** "1" when the person's secondary accounts are shown with (and lend their rights to) the main account; "0" otherwise. */
    public String getBelongtoshowByUserId(String userId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select belongtoshow from hrmusersetting where resourceid = ?", Util.getIntValue(userId, 0));
        return rs.next() ? Util.null2s(rs.getString("belongtoshow"), "0") : "0";
    }
}
