/* Stand-in for the OA host's com.engine.edc.util.EDCUtil (the host is not available): emptiness checks, ids and random codes of the data-centre engine. */
package com.engine.edc.util;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;

public class EDCUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String CHARS = LETTERS + "0123456789";

    /** True for null, blank text, and empty collections, maps and arrays. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        }
        return String.valueOf(o).trim().length() == 0;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /** A new id: 32 lower-case hex digits. */
    public static String getUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /** length random lower-case letters and digits, starting with a letter (usable as a column name). */
    public static String genRandomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String from = i == 0 ? LETTERS : CHARS;
            sb.append(from.charAt(RANDOM.nextInt(from.length())));
        }
        return sb.toString();
    }
}
