package com.pritavel.dev.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩、解压（文件名按 UTF-8）
 */
public class ZipUtil {

	private static final int BUFFER = 8192;

	/**
	 * 压缩文件或文件夹，每个源以其名称作为压缩包内的一级目录/文件
	 * 
	 * @param zipFile
	 *            生成的压缩包
	 * @param base
	 *            压缩包内的路径前缀，"" 表示根目录
	 * @param sources
	 *            要压缩的文件或文件夹
	 */
	public static void zipFiles(File zipFile, String base, File... sources) throws IOException {
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Normalised to forward slashes ending in '/', e.g. "a\b" becomes "a/b/". Null or "" adds
		// no prefix.
		String prefix = base == null ? "" : base.replace('\\', '/');
		if (prefix.length() > 0 && !prefix.endsWith("/")) {
			prefix += "/";
		}
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile), StandardCharsets.UTF_8);
		try {
			if (sources != null) {
				for (File source : sources) {
					if (source != null && source.exists()) {
						addEntry(zos, source, prefix + source.getName(), zipFile);
					}
				}
			}
		} finally {
			zos.close();
		}
	}

	private static void addEntry(ZipOutputStream zos, File file, String name, File zipFile) throws IOException {
		// Skips the archive itself when it lies inside a source directory being zipped.
		if (file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
			return;
		}
		if (file.isDirectory()) {
			// Directory entries end with '/' and are written even when empty, so empty folders
			// survive extraction.
			ZipEntry entry = new ZipEntry(name + "/");
			entry.setTime(file.lastModified());
			zos.putNextEntry(entry);
			zos.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(zos, child, name + "/" + child.getName(), zipFile);
				}
			}
			return;
		}
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		zos.putNextEntry(entry);
		InputStream in = new FileInputStream(file);
		try {
			copyStream(in, zos);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	/**
	 * 解压到目标目录
	 * 
	 * @return 压缩包只有一个一级目录时返回该目录的路径，否则返回目标目录
	 */
	public static String unzip(String zipPath, String targetPath) throws IOException {
		Set<String> roots = extract(new File(zipPath), targetPath);
		String root = targetPath;
		// A single root that is a file rather than a directory still returns targetPath.
		if (roots.size() == 1) {
			String name = roots.iterator().next();
			File dir = new File(targetPath, name);
			if (dir.isDirectory()) {
				// Avoids a doubled separator, e.g. "/tmp/" + "app" versus "/tmp" + "/" + "app".
				root = targetPath.endsWith(File.separator) || targetPath.endsWith("/") ? targetPath + name
						: targetPath + File.separator + name;
			}
		}
		return root;
	}

	/**
	 * 解压到目标目录，然后删除压缩包
	 * 
	 * @return 同 unzip
	 */
	public static String unzipNoZipfile(String zipPath, String targetPath) throws IOException {
		String root = unzip(zipPath, targetPath);
		File zip = new File(zipPath);
		// Reached only after a successful unzip; a failed extraction throws first and keeps the
		// zip.
		if (zip.exists() && !zip.delete()) {
			throw new IOException("cannot delete " + zipPath);
		}
		return root;
	}

	/**
	 * 解压到目标目录
	 */
	public static void unzipFile(File zipFile, String targetPath) throws IOException {
		extract(zipFile, targetPath);
	}

	/**
	 * 解压，返回压缩包内的一级名称
	 */
	private static Set<String> extract(File zipFile, String targetPath) throws IOException {
		File target = new File(targetPath);
		if (!target.exists()) {
			target.mkdirs();
		}
		Set<String> roots = new LinkedHashSet<String>();
		ZipFile zip = new ZipFile(zipFile, StandardCharsets.UTF_8);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName().replace('\\', '/');
				// Strips leading slashes so absolute entry names resolve inside target.
				while (name.startsWith("/")) {
					name = name.substring(1);
				}
				if (name.length() == 0) {
					continue;
				}
				File out = new File(target, name);
				String outPath = out.getCanonicalPath();
				String basePath = target.getCanonicalPath();
				// Canonical paths resolve ".." and links. The first entry that escapes target
				// stops extraction, and files already written stay in place.
				if (!outPath.equals(basePath) && !outPath.startsWith(basePath + File.separator)) {
					throw new IOException("entry outside target directory: " + entry.getName());
				}
				int slash = name.indexOf('/');
				// The root is the first path segment, e.g. "app/src/A.java" gives "app".
				roots.add(slash < 0 ? name : name.substring(0, slash));
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					copyStream(in, os);
				} finally {
					os.close();
					in.close();
				}
				// getTime is -1 when the entry has no time; such files keep their extraction time.
				if (entry.getTime() > 0) {
					out.setLastModified(entry.getTime());
				}
			}
		} finally {
			zip.close();
		}
		return roots;
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
