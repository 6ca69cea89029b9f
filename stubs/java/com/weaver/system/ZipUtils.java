/* Stand-in for the OA host's com.weaver.system.ZipUtils (the host is not available): zip checks with java.util.zip; packing and unpacking through ecode's ZipUtil. */
package com.weaver.system;

import com.pritavel.dev.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /** True when path is a readable zip archive none of whose entries would land outside the folder it is unpacked into. */
    public static boolean checkZip(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(file, StandardCharsets.UTF_8);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (safeName(entries.nextElement().getName()) == null) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(zip);
        }
    }

    /** Unpacks zipPath into destDir (created when missing). */
    public static void unZip(String zipPath, String destDir) {
        try {
            ZipUtil.unzipFile(new File(zipPath), destDir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot unzip " + zipPath + ": " + e.getMessage(), e);
        }
    }

    /** Packs src (a folder: its content, paths relative to it; or a single file) into the zip file dest. */
    public static void zip(String src, String dest) {
        File source = new File(src);
        try {
            ZipUtil.zipFiles(new File(dest), "", source.isDirectory() ? source.listFiles() : new File[] {source});
        } catch (IOException e) {
            throw new IllegalStateException("cannot zip " + src + ": " + e.getMessage(), e);
        }
    }

    /** The entry name with '/' separators, or null when it is absolute or climbs out with "..". */
    private static String safeName(String name) {
        String n = name.replace('\\', '/');
        if (n.startsWith("/") || (n.length() > 1 && n.charAt(1) == ':')) {
            return null;
        }
        for (String part : n.split("/")) {
            if ("..".equals(part)) {
                return null;
            }
        }
        return n;
    }

    private static void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ignore) {
            }
        }
    }
}
