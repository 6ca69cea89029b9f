/* Stand-in for the OA host's weaver.wechat.util.Utils (the host is not available): string/number helpers. */
package weaver.wechat.util;

public class Utils {

    public static String null2String(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static int getIntValue(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
