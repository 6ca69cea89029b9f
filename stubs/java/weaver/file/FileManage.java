/* Stand-in for the OA host's weaver.file.FileManage (the host is not available): file-system helpers. */
package weaver.file;

import java.io.File;

public class FileManage {

    /** Creates the folder and its parents when missing. */
    public static void createDir(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("cannot create folder " + path);
        }
    }
}
