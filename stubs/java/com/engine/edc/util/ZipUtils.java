/* Stand-in for the OA host's com.engine.edc.util.ZipUtils (the host is not available): adds a stream as one entry to a zip being written. */
package com.engine.edc.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Writes in as entry basePath + name of out, then closes in (out stays open). */
    public static void doZip(InputStream in, String name, ZipOutputStream out, String basePath) throws IOException {
        String base = basePath == null ? "" : basePath.replace('\\', '/');
        if (base.length() > 0 && !base.endsWith("/")) {
            base += "/";
        }
        try {
            out.putNextEntry(new ZipEntry(base + name));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
        } finally {
            in.close();
        }
    }
}
