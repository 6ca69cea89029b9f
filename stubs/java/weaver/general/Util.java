/* Stand-in for the OA host's weaver.general.Util (the host is not available): string/number helpers the callers use. */
package weaver.general;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class Util {

    /** The host's field separator inside one parameter string (used by executeProc). */
    public static char getSeparator() {
        return (char) 2;
    }

    public static String null2String(Object s) {
        return s == null ? "" : String.valueOf(s);
    }

    public static String null2String(Object s, String def) {
        String v = null2String(s);
        return v.length() == 0 ? def : v;
    }

    /** s, or def when s is null or empty. */
    public static String null2s(String s, String def) {
        return s == null || s.length() == 0 ? def : s;
    }

    public static int getIntValue(String s) {
        return getIntValue(s, -1);
    }

    public static int getIntValue(String s, int def) {
        if (s == null) {
            return def;
        }
        String t = s.trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(t);
                return (int) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static float getFloatValue(String s) {
        return getFloatValue(s, -1f);
    }

    public static float getFloatValue(String s, float def) {
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** value left-padded with zeros to len digits. */
    public static String add0(int value, int len) {
        StringBuilder sb = new StringBuilder(String.valueOf(value));
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Replaces every key of values found in text by its value (longer keys first). */
    public static String fillValuesToString(String text, Hashtable<String, String> values) {
        if (text == null || values == null) {
            return null2String(text);
        }
        List<String> keys = new ArrayList<String>(values.keySet());
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        String result = text;
        for (String k : keys) {
            if (k.length() > 0) {
                result = result.replace(k, null2String(values.get(k)));
            }
        }
        return result;
    }

    /** Multi-language labels are on when the weaver.properties key "multilang" is "1"/"true". */
    public static boolean isEnableMultiLang() {
        String v = BaseBean.readProp("weaver", "multilang");
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /** Text of a multi-language string ("~`~`7 中文`~`8 English`~`~") in the default language 7. */
    public static String formatMultiLang(String s) {
        return formatMultiLang(s, "7");
    }

    /** Text of a multi-language string in the given language id; plain strings come back unchanged. */
    public static String formatMultiLang(String s, String lang) {
        if (s == null) {
            return "";
        }
        String start = "~`~`";
        String end = "`~`~";
        int from = s.indexOf(start);
        if (from < 0) {
            return s;
        }
        int to = s.indexOf(end, from + start.length());
        if (to < 0) {
            return s;
        }
        String body = s.substring(from + start.length(), to);
        String[] parts = body.split("`~`");
        String first = null;
        String wanted = null;
        for (String part : parts) {
            String p = part.trim();
            int sp = p.indexOf(' ');
            String id = sp < 0 ? p : p.substring(0, sp);
            String text = sp < 0 ? "" : p.substring(sp + 1);
            if (first == null) {
                first = text;
            }
            if (id.equals(null2String(lang).trim())) {
                wanted = text;
            }
        }
        String chosen = wanted != null ? wanted : (first != null ? first : "");
        return s.substring(0, from) + chosen + s.substring(to + end.length());
    }
}
