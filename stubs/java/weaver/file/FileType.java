/* Stand-in for the OA host's weaver.file.FileType (the host is not available): file-extension white list check. */
package weaver.file;

import java.util.List;
import java.util.Locale;

public class FileType {

    /**
     * True when the extension of fileName is one of exts (compared case-insensitively;
     * entries may be written with or without the leading dot). An empty list allows nothing.
     */
    public static boolean validateFileExt(String fileName, List<String> exts) {
        if (fileName == null || exts == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return false;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String e : exts) {
            if (e == null) {
                continue;
            }
            String allowed = e.trim().toLowerCase(Locale.ROOT);
            if (allowed.startsWith(".")) {
                allowed = allowed.substring(1);
            }
            if (allowed.length() > 0 && allowed.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
