/* Stand-in for the OA host's com.weaver.formmodel.mobile.utils.MobileCommonUtil (the host is not available): paths under the web root, labels, UUIDs, pinyin, logging for the mobile-mode engine. */
package com.weaver.formmodel.mobile.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.general.PinyinUtil;
import weaver.general.Util;
import weaver.systeminfo.SystemEnv;

public class MobileCommonUtil {

    private static final Pattern UUID_32 = Pattern.compile("^[0-9a-fA-F]{32}$");
    private static final Pattern UUID_36 = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /** Absolute path of a web-root relative path such as "/mobilemode/templet". */
    public static String getFilePath(String path) {
        String p = path == null ? "" : path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return new File(GCONST.getRootPath(), p.replace('/', File.separatorChar)).getPath();
    }

    /** Absolute path of the relative path inside base; refuses paths that climb out of base. */
    public static String getFilePath(String base, String relative) {
        String r = relative == null ? "" : relative.replace('\\', '/');
        while (r.startsWith("/")) {
            r = r.substring(1);
        }
        File baseDir = new File(base);
        File f = new File(baseDir, r.replace('/', File.separatorChar));
        try {
            String b = baseDir.getCanonicalPath();
            String c = f.getCanonicalPath();
            if (!c.equals(b) && !c.startsWith(b + File.separator)) {
                throw new IllegalArgumentException("path outside " + base + ": " + relative);
            }
            return c;
        } catch (IOException e) {
            throw new IllegalArgumentException("bad path " + relative + ": " + e.getMessage(), e);
        }
    }

    /** The host's label text for the language, or def when the host has no text for that label. */
    public static String getHtmlLabelName(int labelId, int languageId, String def) {
        String s;
        try {
            s = SystemEnv.getHtmlLabelName(labelId, languageId);
        } catch (RuntimeException e) {
            s = null;
        }
        if (s == null || s.trim().length() == 0 || s.trim().equals(String.valueOf(labelId))) {
            return def;
        }
        return s;
    }

    /** Language of the PC back end: mobilemode.properties "language.pc", else 7 (Chinese, the host default). */
    public static int getLanguageForPC() {
        return Util.getIntValue(new BaseBean().getPropValue("mobilemode", "language.pc"), 7);
    }

    /** Pinyin of the text: every Chinese character replaced by its first reading, other characters kept. */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                List<String> readings = PinyinUtil.getPinyin(String.valueOf(c));
                if (readings != null && !readings.isEmpty() && readings.get(0) != null) {
                    sb.append(readings.get(0));
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A new id: 32 lower-case hex digits. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** True for 32 hex digits, or the 8-4-4-4-12 form. */
    public static boolean isUUID(String s) {
        return s != null && (UUID_32.matcher(s).matches() || UUID_36.matcher(s).matches());
    }

    public static void log(Class<?> source, Exception e) {
        new BaseBean().writeLog(source.getName() + ": " + e);
        new BaseBean().writeLog(e);
    }
}
