package com.module.portal.element.util;

import com.pritavel.dev.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 门户元素样式导入导出用到的文件与压缩包操作
 */
public class ZipUtils {

    /**
     * 复制文件，目标文件的上级目录不存在时创建
     */
    public static void copyFile(File source, File target) throws IOException {
        // Creates missing parent folders and overwrites an existing target. The nested tries close
        // the input even when the output cannot be opened.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 解压缩到目标文件夹（压缩包中的目录结构保持不变）
     */
    public static void decompress(File zipFile, File targetDir) throws IOException {
        ZipUtil.unzipFile(zipFile, targetDir.getPath());
    }

    /**
     * 解压缩输入流中的压缩包到目标文件夹
     */
    public static void decompress(InputStream in, File targetDir) throws IOException {
        // The stream is first written to a temporary file because extraction here works on a file.
        // The caller's stream is closed here, and the temporary file is deleted even when
        // unzipping fails.
        File tmp = File.createTempFile("portal", ".zip");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
            decompress(tmp, targetDir);
        } finally {
            in.close();
            tmp.delete();
        }
    }

    /**
     * 删除文件或文件夹（含其中的文件）
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Contents go first, since a folder must be empty before it can be deleted. The result of
        // File.delete is ignored, so a failed delete is silent.
        empty(file);
        file.delete();
    }

    /**
     * 清空文件夹中的文件，保留文件夹本身
     */
    public static void empty(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be read; treated as nothing to remove.
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Writes only the n bytes read. Neither stream is closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
