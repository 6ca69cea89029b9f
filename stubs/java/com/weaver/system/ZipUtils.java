/* Stand-in for the OA host's com.weaver.system.ZipUtils (the host is not available): zip checks, packing and unpacking with java.util.zip. */
package com.weaver.system;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final Charset GBK = Charset.forName("GBK");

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
            zip = open(file);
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

    /** Unpacks zipPath into destDir (created when missing); entries that would escape destDir are refused. */
    public static void unZip(String zipPath, String destDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        ZipFile zip = null;
        try {
            String destRoot = dest.getCanonicalPath() + File.separator;
            zip = open(new File(zipPath));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = safeName(entry.getName());
                if (name == null) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (name.length() == 0) {
                    continue;
                }
                File out = new File(dest, name);
                if (!(out.getCanonicalPath() + (entry.isDirectory() ? File.separator : "")).startsWith(destRoot)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    copy(in, new FileOutputStream(out));
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot unzip " + zipPath + ": " + e.getMessage(), e);
        } finally {
            close(zip);
        }
    }

    /** Packs src (a folder: its content, paths relative to it; or a single file) into the zip file dest. */
    public static void zip(String src, String dest) {
        File source = new File(src);
        File target = new File(dest);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)), StandardCharsets.UTF_8);
            if (source.isDirectory()) {
                addFolder(out, source, "", target.getCanonicalFile());
            } else {
                addFile(out, source, source.getName());
            }
            out.finish();
        } catch (IOException e) {
            throw new IllegalStateException("cannot zip " + src + ": " + e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static void addFolder(ZipOutputStream out, File dir, String prefix, File skip) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        if (children.length == 0 && prefix.length() > 0) {
            out.putNextEntry(new ZipEntry(prefix));
            out.closeEntry();
            return;
        }
        for (File child : children) {
            if (child.getCanonicalFile().equals(skip)) {
                continue;
            }
            if (child.isDirectory()) {
                addFolder(out, child, prefix + child.getName() + "/", skip);
            } else {
                addFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /** Entry names are UTF-8 in zips written here; archives from Chinese Windows tools use GBK. */
    private static ZipFile open(File file) throws IOException {
        try {
            return new ZipFile(file, StandardCharsets.UTF_8);
        } catch (ZipException e) {
            if (!file.isFile()) {
                throw e;
            }
            try {
                return new ZipFile(file, GBK);
            } catch (IOException e2) {
                throw e;
            }
        } catch (IllegalArgumentException e) {
            return new ZipFile(file, GBK);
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

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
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
