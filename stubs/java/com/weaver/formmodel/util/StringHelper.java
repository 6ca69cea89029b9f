/* Stand-in for the OA host's com.weaver.formmodel.util.StringHelper (the host is not available): string helpers. */
package com.weaver.formmodel.util;

public class StringHelper {

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static String null2String(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
