package standin;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;

/** Test helper: one launcher per test JVM on a free port, over a fresh web root; a signed-in client; what the tests share. */
public class Host {

	/**
	 * Created once per test JVM and shared by every Host; launcher() is synchronized so concurrent
	 * first calls do not start two.
	 */
	private static Launcher launcher;

	public static synchronized Launcher launcher() throws Exception {
		if (launcher == null) {
			// The root is emptied before every first start, so each test JVM begins on a fresh web
			// root.
			File root = new File(System.getProperty("test.root", "target/test-root"));
			FileUtils.deleteQuietly(root);
			// Set before the launcher is created, with a trailing separator.
			System.setProperty("ecology.root", root.getAbsolutePath() + File.separator);
			launcher = new Launcher();
			// Port 0 asks for a free port; url() reads the port actually taken.
			launcher.start(0);
		}
		return launcher;
	}

	/**
	 * The first call starts the launcher.
	 */
	public static String url(String path) throws Exception {
		return "http://localhost:" + launcher().getPort() + path;
	}

	private String cookie;
	/**
	 * HTTP code of the last send or download.
	 */
	public int status;

	/** Signs in through /login; the session cookie is kept when the sign-in succeeds. */
	public static Host login(String loginid, String password) throws Exception {
		// Nothing here checks the outcome; callers read status or the next reply.
		Host host = new Host();
		host.post("/login", "loginid", loginid, "password", password);
		return host;
	}

	public String get(String path, String... params) throws Exception {
		// An odd last parameter is dropped, as in form().
		return send("GET", path + (params.length > 0 ? "?" + form(params) : ""), null, null);
	}

	public String post(String path, String... params) throws Exception {
		return send("POST", path, form(params).getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public JSONObject getJson(String path, String... params) throws Exception {
		return JSON.parseObject(get(path, params));
	}

	public JSONObject postJson(String path, String... params) throws Exception {
		return JSON.parseObject(post(path, params));
	}

	/** A new app (root folder) in category typeId; its id. */
	public String newApp(String typeId, String name) throws Exception {
		return ok(postJson("/api/cloudstore/ecode/addFolder", "name", name, "typeId", typeId)).getString("folderId");
	}

	/** A new code file in a folder; its id. */
	public String newFile(String folderId, String name, String type, String content, String compiled) throws Exception {
		return ok(postJson("/api/cloudstore/ecode/addFile", "folderId", folderId, "name", name, "type", type, "content", content,
				"compiledContent", compiled)).getString("id");
	}

	private static JSONObject ok(JSONObject reply) {
		// On failure the whole reply becomes the assertion message.
		assertTrue(reply.toJSONString(), reply.getBooleanValue("api_status"));
		return reply;
	}

	/** First column of the first row, or "" when there is none. */
	public static String one(String sql, Object... params) {
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, params);
		// Gives "" for both no row and an empty first column.
		return rs.next() ? rs.getString(1) : "";
	}

	public static byte[] attachment(int id) throws Exception {
		try (InputStream in = ImageFileManager.getInputStreamById(id)) {
			return IOUtils.toByteArray(in);
		}
	}

	public static String text(byte[] bytes) {
		// Null gives null.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/** A 3×2 PNG image. */
	public static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Pixels are left at zero, so the image is black.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Entries of a zip by path without the zip's single top folder; folders are left out. */
	public static Map<String, byte[]> unzip(byte[] zip) throws Exception {
		Map<String, byte[]> entries = new TreeMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), StandardCharsets.UTF_8)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (!e.isDirectory()) {
					// Cuts up to the first '/': "app/src/a.js" becomes "src/a.js", and a name with
					// no '/' stays whole. Names that collide after cutting keep the last entry.
					entries.put(e.getName().substring(e.getName().indexOf('/') + 1), IOUtils.toByteArray(in));
				}
			}
		}
		return entries;
	}

	/** GETs path with the session cookie and returns the body as bytes (a download). */
	public byte[] download(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		// Unlike send(), this never takes up a Set-Cookie from the reply.
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		status = conn.getResponseCode();
		// On 400 or more, gives an empty array and status holds the code.
		if (status >= 400) {
			return new byte[0];
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Posts a multipart form: one file part and plain fields. */
	public String upload(String path, String field, String fileName, byte[] content, String... params) throws Exception {
		// Field values are written raw, before the single file part.
		String boundary = "----ecode" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		// The leading CRLF ends the file content and is not part of it.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return send("POST", path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
	}

	private static String form(String... params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			// URLEncoder writes a space as '+'; only whole pairs are encoded.
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	private String send(String method, String path, byte[] body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setRequestMethod(method);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		status = conn.getResponseCode();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Keeps only name=value, and any later reply that sets a cookie replaces it.
			cookie = setCookie.split(";")[0];
		}
		// Bodies of failed requests are still returned; the error stream can be null, which gives
		// "".
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		// Always decoded as UTF-8, whatever charset the reply names.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
