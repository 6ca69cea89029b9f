/* Stand-in for the OA host's com.weaver.general.Util (the host is not available): delegates to weaver.general.Util. */
package com.weaver.general;

public class Util {

    public static String null2String(Object s) {
        return weaver.general.Util.null2String(s);
    }

    public static int getIntValue(String s) {
        return weaver.general.Util.getIntValue(s);
    }

    public static int getIntValue(String s, int def) {
        return weaver.general.Util.getIntValue(s, def);
    }

    public static float getFloatValue(String s, int def) {
        return weaver.general.Util.getFloatValue(s, (float) def);
    }
}
