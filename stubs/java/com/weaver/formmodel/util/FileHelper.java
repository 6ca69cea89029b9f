/* Stand-in for the OA host's com.weaver.formmodel.util.FileHelper (the host is not available): file, folder and zip helpers on the local disk. */
package com.weaver.formmodel.util;

import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class FileHelper {

    public static void copyDir(String src, String dest) {
        try {
            FileUtils.copyDirectory(new File(src), new File(dest));
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy folder " + src + " to " + dest + ": " + e.getMessage(), e);
        }
    }

    public static void copyFile(String src, String dest) {
        try {
            FileUtils.copyFile(new File(src), new File(dest));
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy file " + src + " to " + dest + ": " + e.getMessage(), e);
        }
    }

    /** Creates the folders above the file path. */
    public static void createNecessaryDir(String filePath) {
        File parent = new File(filePath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /**
     * Calls handler for every file in dir whose name starts with prefix and ends with suffix
     * (names compared case-insensitively), going into sub-folders when recursive.
     */
    public static void eachFile(File dir, String prefix, String suffix, FileHandler handler, boolean recursive) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        String pre = prefix == null ? "" : prefix.toLowerCase();
        String suf = suffix == null ? "" : suffix.toLowerCase();
        for (File f : files) {
            if (f.isDirectory()) {
                if (recursive) {
                    eachFile(f, prefix, suffix, handler, true);
                }
            } else {
                String name = f.getName().toLowerCase();
                if (name.startsWith(pre) && name.endsWith(suf)) {
                    handler.handle(f);
                }
            }
        }
    }

    public static String loadFile(String path) {
        return loadFile(path, "UTF-8");
    }

    public static String loadFile(String path, String encoding) {
        try {
            return FileUtils.readFileToString(new File(path), Charset.forName(encoding == null || encoding.length() == 0 ? "UTF-8" : encoding));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    public static void recursiveRemoveDir(File dir) {
        if (dir != null && dir.exists()) {
            FileUtils.deleteQuietly(dir);
        }
    }

    public static void unZip(String zipPath, String destDir) {
        ZipUtils.unZip(zipPath, destDir);
    }

    /** Zips the content of folder dir (paths relative to it) into zipPath. */
    public static void zipDir(String dir, String zipPath) {
        ZipUtils.zip(dir, zipPath);
    }

    public static void writeFile(File dir, String name, String content) {
        dir.mkdirs();
        write(new File(dir, name), content);
    }

    public static void writeFile(String path, String content) {
        File f = new File(path);
        createNecessaryDir(f.getPath());
        write(f, content);
    }

    private static void write(File f, String content) {
        try {
            FileUtils.writeStringToFile(f, content == null ? "" : content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f + ": " + e.getMessage(), e);
        }
    }
}
