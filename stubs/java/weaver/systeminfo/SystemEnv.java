/* Stand-in for the OA host's weaver.systeminfo.SystemEnv (the host is not available): label texts from htmllabelinfo. */
package weaver.systeminfo;

import weaver.conn.RecordSet;

public class SystemEnv {

    /** Text of label id in language lang (7 Chinese, 8 English), else in Chinese, else "". */
    public static String getHtmlLabelName(int id, int lang) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelname,languageid from htmllabelinfo where indexid = ? and languageid in (?, 7)"
                + " order by case when languageid = ? then 0 else 1 end", id, lang, lang);
        return rs.next() ? rs.getString("labelname") : "";
    }
}
