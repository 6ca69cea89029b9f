package com.pritavel.dev.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import weaver.file.ImageFileManager;

/**
 * 文件操作（内容按 UTF-8 读写）
 */
public class FileUtils {

	/**
	 * 复制：文件夹复制到目标文件夹下（target/源文件夹名）；文件复制到已存在的目标文件夹下，否则复制为目标文件。源不存在时不处理
	 */
	public static void copy(File source, File target) throws IOException {
		if (source == null || target == null || !source.exists()) {
			return;
		}
		if (source.isDirectory()) {
			// The source directory itself is recreated under target, e.g. copying a into b yields
			// b/a.
			org.apache.commons.io.FileUtils.copyDirectoryToDirectory(source, target);
		} else if (target.isDirectory()) {
			// Used only when target already exists as a directory; otherwise the file is written
			// to the target path.
			org.apache.commons.io.FileUtils.copyFileToDirectory(source, target);
		} else {
			org.apache.commons.io.FileUtils.copyFile(source, target);
		}
	}

	/**
	 * 删除文件或文件夹（含子文件），不存在时不处理
	 */
	public static void forceDelete(File file) throws IOException {
		if (file == null || !file.exists()) {
			return;
		}
		org.apache.commons.io.FileUtils.forceDelete(file);
	}

	/**
	 * 读取文本，读取失败时返回 null
	 */
	public static String readFileToString(File file) {
		try {
			// Missing files and read errors both return null, so callers cannot tell them apart.
			return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写入文本，append 为 true 时追加；上级目录不存在时自动创建
	 */
	public static void writeStringToFile(File file, String data, boolean append) throws IOException {
		org.apache.commons.io.FileUtils.writeStringToFile(file, data, StandardCharsets.UTF_8, append);
	}

	/**
	 * 创建空文件（含上级目录），已存在时更新修改时间
	 */
	public static void touch(File file) throws IOException {
		org.apache.commons.io.FileUtils.touch(file);
	}

	/**
	 * 把附件内容写入文件
	 * 
	 * @param attachmentId
	 *            附件ID
	 * @param file
	 *            目标文件
	 */
	public static void touch(int attachmentId, File file) throws Exception {
		// The attachment stream is closed in finally below, even if copying fails.
		InputStream is = ImageFileManager.getInputStreamById(attachmentId);
		if (is == null) {
			throw new FileNotFoundException("attachment not found: " + attachmentId);
		}
		try {
			// Creates parent directories and overwrites an existing file.
			org.apache.commons.io.FileUtils.copyInputStreamToFile(is, file);
		} finally {
			is.close();
		}
	}
}
