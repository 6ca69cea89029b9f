/* Stand-in for the OA host's com.weaver.formmodel.mobile.utils.TextUtil (the host is not available): text clean-up for function examples. */
package com.weaver.formmodel.mobile.utils;

import java.util.regex.Pattern;

public class TextUtil {

    private static final Pattern MULTI_COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);

    /** Removes every block comment. */
    public static String deleteJavaMultiComments(String s) {
        if (s == null) {
            return "";
        }
        return MULTI_COMMENT.matcher(s).replaceAll("");
    }

    /** Removes the blank lines at the start of the text. */
    public static String deleteBeginBlankLine(String s) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\n') {
                start = i + 1;
            } else if (!Character.isWhitespace(c)) {
                break;
            }
            i++;
        }
        return i == s.length() ? "" : s.substring(start);
    }
}
