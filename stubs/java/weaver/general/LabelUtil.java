/* Stand-in for the OA host's weaver.general.LabelUtil (the host is not available): finds or creates labels in htmllabelindex / htmllabelinfo (new labels get negative ids). */
package weaver.general;

import java.util.LinkedHashMap;
import java.util.Map;

import weaver.conn.RecordSet;

public class LabelUtil {

    private static final Object LOCK = new Object();

    public LabelUtil() {
    }

    /** Id of the label named name (language 7), created when missing. */
    public int getLabelId4Workflow(String name) {
        return findOrCreate(name);
    }

    /** Id (as text) of the label for name, which may be a multi-language string "~`~`7 a`~`8 b`~`~". */
    public String getLabelIdNew(String name) {
        return String.valueOf(findOrCreate(name));
    }

    /** The label's names as one multi-language string, or its only name; "" for an unknown id. */
    public static String getMultiLangLabelForModelEngine(String labelId) {
        int id = Util.getIntValue(labelId, 0);
        if (id == 0) {
            return "";
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select languageid,labelname from htmllabelinfo where indexid = ? order by languageid", id);
        Map<Integer, String> names = new LinkedHashMap<Integer, String>();
        while (rs.next()) {
            names.put(Integer.valueOf(rs.getInt("languageid")), rs.getString("labelname"));
        }
        if (names.isEmpty()) {
            return "";
        }
        if (names.size() == 1) {
            return names.values().iterator().next();
        }
        StringBuilder sb = new StringBuilder("~`~`");
        boolean first = true;
        for (Map.Entry<Integer, String> e : names.entrySet()) {
            if (!first) {
                sb.append("`~`");
            }
            sb.append(e.getKey()).append(' ').append(e.getValue());
            first = false;
        }
        return sb.append("`~`~").toString();
    }

    /** Names per language id of a plain or multi-language string. */
    static Map<Integer, String> parse(String name) {
        Map<Integer, String> names = new LinkedHashMap<Integer, String>();
        String s = Util.null2String(name);
        if (s.startsWith("~`~`") && s.endsWith("`~`~") && s.length() >= 8) {
            for (String part : s.substring(4, s.length() - 4).split("`~`")) {
                String p = part.trim();
                int sp = p.indexOf(' ');
                int lang = Util.getIntValue(sp < 0 ? p : p.substring(0, sp), -1);
                if (lang > 0) {
                    names.put(Integer.valueOf(lang), sp < 0 ? "" : p.substring(sp + 1));
                }
            }
        }
        if (names.isEmpty()) {
            names.put(Integer.valueOf(7), s);
        }
        return names;
    }

    private int findOrCreate(String name) {
        Map<Integer, String> names = parse(name);
        Integer mainLang = names.containsKey(Integer.valueOf(7)) ? Integer.valueOf(7) : names.keySet().iterator().next();
        String mainName = names.get(mainLang);
        synchronized (LOCK) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select indexid from htmllabelinfo where labelname = ? and languageid = ? order by indexid desc", mainName, mainLang);
            if (rs.next()) {
                return rs.getInt("indexid");
            }
            rs.executeQuery("select min(id) as minid from htmllabelindex");
            int min = rs.next() ? Util.getIntValue(rs.getString("minid"), 0) : 0;
            int id = Math.min(min, 0) - 1;
            rs.executeUpdate("insert into htmllabelindex (id, indexdesc) values (?, ?)", id, mainName);
            for (Map.Entry<Integer, String> e : names.entrySet()) {
                rs.executeUpdate("insert into htmllabelinfo (indexid, labelname, languageid) values (?, ?, ?)", id, e.getValue(), e.getKey());
            }
            return id;
        }
    }
}
