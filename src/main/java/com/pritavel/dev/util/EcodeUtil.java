/*
 * Static helpers for a server module that manages stored source code and apps. They resolve this
 * host's and the caller's network addresses, and read version and license data from the database.
 * They save attachments and read them back through either a source-code table or the platform file
 * store. They also hash, encrypt and decrypt strings, generate passwords, check user rights
 * against role membership, and read settings from a properties file. Reads go through
 * getAttachContent, which picks dbFirst or fileFirst; both end in inputStream2String when the file
 * store supplies the bytes. Most methods catch every exception, print its stack trace and return a
 * fallback such as null, "", 0, false or a partly filled map.
 */
package com.pritavel.dev.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.OrderedProperties;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.general.IOUtils;
import weaver.general.StaticObj;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.rsa.security.RSA;
import weaver.systeminfo.systemright.CheckUserRight;

/**
 * All members are static; the only class-level state is three comma-delimited id lists that are
 * fixed when the class loads.
 */
public class EcodeUtil {

	/**
	 * Throwing here means that even a reflective call to the private constructor cannot produce an
	 * instance.
	 */
	private EcodeUtil() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * uuid
	 *
	 * @return
	 */
	public static String uuid() {
		// A random UUID has 36 characters; removing the four hyphens leaves 32 hex characters,
		// which is exactly the shape uuidFormat accepts.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * cloudstore 根路径
	 *
	 * @return
	 */
	public static String getRootPath() {
		// Guarantees a trailing separator so callers can concatenate a relative path directly,
		// e.g. "/opt/app" becomes "/opt/app/", while "/opt/app/" is returned unchanged.
		String rootPath = GCONST.getRootPath();
		if (!rootPath.endsWith(File.separator)) {
			rootPath +=  File.separator;
		}
		return rootPath;
	}

	/**
	 * mac 地址
	 *
	 * @return
	 */
	public static String macAddress() {
		// Any failure, including a local address with no matching interface or no hardware
		// address, lands in the catch block and yields null.
		try {
			// 获取ip地址对象
			InetAddress ia = InetAddress.getLocalHost();
			// 获取网卡，获取地址
			byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();
			StringBuffer sb = new StringBuffer();
			// Each byte becomes two hex digits joined by hyphens, e.g. bytes 0x00,0x1A give
			// "00-1A" after upper-casing.
			for (int i = 0; i < mac.length; i++) {
				if (i != 0) {
					sb.append("-");
				}
				// 字节转换为整数
				String s = Integer.toHexString(mac[i] & 0xff);
				// The mask turns the signed byte into 0..255. The expression 0 + s is
				// int-plus-String, so it prefixes a literal "0" to a one-digit value, e.g. 0x0A
				// gives "a", which becomes "0a".
				sb.append(s.length() == 1 ? 0 + s : s);
			}
			// 把字符串所有小写字母改为大写成为正规的mac地址并返回
			return sb.toString().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否是集群
	 *
	 * @return
	 */
	public static boolean isCluster() {
		// Delegates entirely to the platform singleton; nothing is cached here.
		StaticObj staticObj = StaticObj.getInstance();
		return staticObj.isCluster();
	}

	/**
	 * Returns the address the host name resolves to unless it is the IPv4 loopback. Only in that
	 * case does it fall back to the first IPv4 address found on any interface, and that list can
	 * itself start with the loopback.
	 */
	public static String getLocalAddressOld() {
		// 默认本地，单机非集群模式
		try {
			InetAddress ia = InetAddress.getLocalHost();
			String host = ia.getHostAddress();
			if(!"127.0.0.1".equals(host)) {
				return host;
			}
			// The helper never returns null, so the null test is only a guard. An empty array
			// means no IPv4 address was enumerated and the loopback is returned.
			String[] hosts = getAllLocalHostIP();
			if(hosts == null || hosts.length <= 0) {
				return host;
			}
			return hosts[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取IPV4
	 * @return
	 */
	private static String[] getAllLocalHostIP() {
		// Collects every IPv4 address on every interface, in enumeration order; IPv6 addresses are
		// recognised by the colon in their text form and skipped.
		List<String> res = new ArrayList<String>();
		try {
			Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
			InetAddress ip = null;
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
				Enumeration nii = ni.getInetAddresses();
				while (nii.hasMoreElements()) {
					ip = (InetAddress) nii.nextElement();
					if (ip.getHostAddress().indexOf(":") == -1) {
						res.add(ip.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			// On a SocketException the addresses gathered so far are still returned, possibly
			// none.
			e.printStackTrace();
		}
		return res.toArray(new String[0]);
	}
	
	public static String serverIp() {
		String localIp = "127.0.0.1";
		String netIp = null;
		
		try {
			Enumeration<NetworkInterface> netInterfaces =  NetworkInterface.getNetworkInterfaces();
			InetAddress ip = null;
			boolean finded = false;
			while (netInterfaces.hasMoreElements() && !finded) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> address = ni.getInetAddresses();
				while (address.hasMoreElements()) {
					ip = address.nextElement();
					if(!ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
						netIp = ip.getHostAddress();
						finded = true;
						break;
					}else if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress()	&& ip.getHostAddress().indexOf(":") == -1) {
						localIp = ip.getHostAddress();
					}
				}
			}
			if(finded && StringUtils.isNotBlank(netIp)) {
				return netIp;
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return localIp;
	}
	
	/**
	 * 获取公网IP
	 *
	 * @return
	 */
	public static String publicIp() {
		String ip = "http://pv.sohu.com/cityjson?ie=utf-8";
		String inputLine = "";
		String read = "";
		BufferedReader in = null;
		try {
			URL url = new URL(ip);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedReader((new InputStreamReader(urlConnection.getInputStream())));
			while ((read = in.readLine()) != null) {
				inputLine += read;
			}
			// The response is expected to wrap a JSON object in other text, so the slice runs from
			// the first "{" through the first "}". A nested object would be cut short, and a body
			// without braces makes substring throw, which returns null.
			int start = inputLine.indexOf("{");
			int end = inputLine.indexOf("}") + 1;
			String json = inputLine.substring(start, end);
			JSONObject param = JSON.parseObject(json);
			String cip = param.getString("cip");
			return cip;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 客户端IP
	 *
	 * @return
	 */
	public static String clientIp(HttpServletRequest request) {
		try {
			// X-Real-IP is read first but only consulted after X-Forwarded-For, so a usable
			// forwarded header always wins.
			String ip = request.getHeader("X-Real-IP");
			
			String xff = request.getHeader("X-Forwarded-For");
			if (StringUtils.isNotEmpty(xff) && !"unKnown".equalsIgnoreCase(xff)) {
				int index = xff.indexOf(",");
				if (index != -1) {
					return xff.substring(0, index);
				} else {
					return xff;
				}
			}

			xff = ip;
			if (StringUtils.isNotEmpty(xff) && !"unKnown".equalsIgnoreCase(xff)) {
				return xff;
			}
			// From here each proxy header is tried in turn only while the current value is blank
			// or "unknown" in any case. The socket's remote address is the final fallback.
			if (StringUtils.isBlank(xff) || "unknown".equalsIgnoreCase(xff)) {
				xff = request.getHeader("Proxy-Client-IP");
			}
			if (StringUtils.isBlank(xff) || "unknown".equalsIgnoreCase(xff)) {
				xff = request.getHeader("WL-Proxy-Client-IP");
			}
			if (StringUtils.isBlank(xff) || "unknown".equalsIgnoreCase(xff)) {
				xff = request.getHeader("HTTP_CLIENT_IP");
			}
			if (StringUtils.isBlank(xff) || "unknown".equalsIgnoreCase(xff)) {
				xff = request.getHeader("HTTP_X_FORWARDED_FOR");
			}
			if (StringUtils.isBlank(xff) || "unknown".equalsIgnoreCase(xff)) {
				xff = request.getRemoteAddr();
			}
			return xff;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 插件版本
	 *
	 * @return
	 */
	public static String ecodeVersion() {
		try {
			// Reads a small JSON file under the root path and returns its "no" field. A missing
			// file or any read or parse error gives null.
			String path = GCONST.getRootPath() + PathConst.ECODE_VERSION;
			File tmp = new File(path);
			if (!tmp.exists()) {
				return null;
			}
			String content = FileUtils.readFileToString(tmp);
			JSONObject jo = JSON.parseObject(content);
			String version = jo.getString("no");
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 插件版本数字
	 *
	 * @return
	 */
	public static int ecodeVersionNum(String version) {
		// Packs a dotted version into one int with two decimal digits per part, e.g. "1.2.3" gives
		// ((1*100)+2)*100+3 = 10203. A null, a non-numeric part or an empty part returns 0.
		int v = 0;
		try {
			int sum = 0;
			String[] vids = version.split("\\.");
			for (int i = 0; i < vids.length; i++) {
				int num = Integer.valueOf(vids[i]);
				sum = sum * 100 + num;
			}
			return sum;
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * oa version
	 *
	 * @return
	 */
	public static String ecologyVersion() {
		try {
			RecordSet rs = new RecordSet();
			// Only the first row of the license table is read; no row or any error gives null.
			rs.executeQuery("select cversion from license", new Object[0]);
			if (!rs.next()) {
				return null;
			}
			return rs.getString("cversion");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Map license(){
		// ecologyVersion and companyName are added only when a license row exists. The company
		// name is URL-encoded as UTF-8; if LicenseUtil returns null, requireNonNull throws and
		// that key is skipped while the version already put stays.
		Map<String, Object> map = new HashMap<>(2);
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select cversion,companyname,license from license", new Object[0]);
			if (rs.next()) {
				String cversion = rs.getString("cversion");
				rs.getString("companyname");
				rs.getString("license");
				map.put("ecologyVersion", cversion);
				map.put("companyName", URLEncoder.encode(Objects.requireNonNull(LicenseUtil.getCompanyName()), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These three entries are added outside the try, so they are present even when the query
		// or the encoding failed.
		map.put("cid", LicenseUtil.getCid());
		map.put("license", LicenseUtil.licenseList());
		map.put("currentLicense", LicenseUtil.getLicenseCode());
		return map;
	}

	/**
	 * 数据库本版
	 *
	 * @return
	 */
	public static String ecologyKb() {
		// Unlike ecologyVersion, this returns "" rather than null when there is no row or the
		// query fails.
		String kb = "";
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select cversion,companyname,license from license", new Object[0]);
			if (rs.next()) {
				String cversion = rs.getString("cversion");
				kb = cversion;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kb;
	}

	/**
	 * 附件保存
	 *
	 * @param name
	 * @param content
	 * @return
	 */
	public static int newAttachment(String name, String content) {
		try {
			// The literals here are two-character strings, a backslash followed by n or r, not
			// real line breaks; content consisting of only such an escape text is treated as empty
			// and nothing is saved.
			if (StringUtils.isBlank(content) || "\\n".equals(content) || "\\r".equals(content)
					|| "\\r\\n".equals(content)) {
				return 0;
			}
			// getBytes without a charset uses the platform default, so the stored bytes depend on
			// the JVM's default encoding.
			byte[] data = content.getBytes();
			ImageFileManager imageFileManager = new ImageFileManager();
			imageFileManager.setImagFileName(name);
			imageFileManager.setData(data);
			// Returns the id the file manager assigns to the new record, or 0 when input is
			// rejected or saving throws.
			return imageFileManager.saveImageFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 附件保存 二进制
	 *
	 * @param name
	 * @param data
	 * @return
	 */
	public static int newAttachment(String name, byte[] data) {
		try {
			// A blank name or null/empty data returns 0 before any storage call is made.
			if (StringUtils.isBlank(name) || data == null || data.length == 0) {
				return 0;
			}
			ImageFileManager imageFileManager = new ImageFileManager();
			imageFileManager.setImagFileName(name);
			imageFileManager.setData(data);
			int attachmendid = imageFileManager.saveImageFile();
			return attachmendid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 附件保存
	 *
	 * @param file
	 * @return
	 */
	public static int newAttachment(File file) {
		try {
			String name = file.getName();
			// getBytes never returns null; an unreadable or missing file yields an empty array,
			// which the check below turns into 0.
			byte[] data = getBytes(file);

			if (StringUtils.isBlank(name) || data == null || data.length == 0) {
				return 0;
			}

			ImageFileManager imageFileManager = new ImageFileManager();
			imageFileManager.setImagFileName(name);
			imageFileManager.setData(data);

			int attachmendid = imageFileManager.saveImageFile();

			return attachmendid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 文件转化为字节
	 *
	 * @param file
	 * @return
	 */
	public static byte[] getBytes(File file) {
		// Reads the whole file in 1024-byte chunks. On FileNotFoundException or IOException it
		// returns whatever was buffered so far, so the result can be partial or empty but is never
		// null.
		byte[] s = null;
		FileInputStream fis = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(file);
			byte[] b = new byte[1024];
			int i = 0;
			while ((i = fis.read(b)) != -1) {
				out.write(b, 0, i);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Converting after close is valid because closing a ByteArrayOutputStream has no effect on
		// its contents.
		s = out.toByteArray();
		return s;
	}

	// 数据库优先
	public static String dbFirst(int attachmentId) {
		// Database-first lookup: a row in cloudstore_sourcecode wins. When its encrypted column is
		// "y", the content is DES-decrypted and then URL-decoded as UTF-8; otherwise it is
		// returned raw.
		if (attachmentId <= 0) {
			return "";
		}
		InputStream is = null;
		try {
			RecordSet rs = new RecordSet();
			String sql = "select content,encrypted from cloudstore_sourcecode where id = ?";
			rs.executeQuery(sql, new Object[] { attachmentId });
			if (rs.next()) {
				if ("y".equals(rs.getString("encrypted"))) {
					String con = DESUtil.getInstance().decrypt(rs.getString("content"));
					return URLDecoder.decode(con, "UTF-8");
				} else {
					return rs.getString("content");
				}
			}
			is = ImageFileManager.getInputStreamById(attachmentId);
			// Reached only when the table has no row for the id; the file store's stream is read
			// with the default charset. Any error, including a decrypt failure, returns "".
			return inputStream2String(is);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 文件优先
	public static String fileFirst(int attachmentId) {
		// File-first lookup, the mirror of dbFirst. The table is consulted only when the file
		// store returns no stream for the id, and a missing row there gives "".
		if (attachmentId <= 0) {
			return "";
		}
		InputStream is = null;
		try {
			is = ImageFileManager.getInputStreamById(attachmentId);
			if (is == null) {
				RecordSet rs = new RecordSet();
				String sql = "select content,encrypted from cloudstore_sourcecode where id = ?";
				rs.executeQuery(sql, new Object[] { attachmentId });
				if (rs.next()) {
					if ("y".equals(rs.getString("encrypted"))) {
						String con = DESUtil.getInstance().decrypt(rs.getString("content"));
						return URLDecoder.decode(con, "UTF-8");
					} else {
						return rs.getString("content");
					}
				}
				return "";
			} else {
				return inputStream2String(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 从数据库读取附件内容
	 *
	 * @param attachmentId
	 * @return
	 */
	public static String getAttachContentFromDb(int attachmentId) {
		return dbFirst(attachmentId);
	}

	/**
	 * 从文件读取附件内容
	 *
	 * @param attachmentId
	 * @return
	 */
	public static String getAttachContentFromFile(int attachmentId) {
		return fileFirst(attachmentId);
	}

	/**
	 * 根据附件id获取附件内容
	 *
	 * @param attachmentId
	 * @return
	 */
	public static String getAttachContent(int attachmentId) {
		// The order of the two sources is a runtime switch in EcodeManager; non-positive ids
		// short-circuit to "" before either source is touched.
		if (attachmentId <= 0) {
			return "";
		}
		if (EcodeManager.readDbFirst()) {
			return getAttachContentFromDb(attachmentId);
		} else {
			return getAttachContentFromFile(attachmentId);
		}
	}

	/**
	 * 附件名字
	 *
	 * @param id
	 * @return
	 */
	public static String attachName(int id) {
		try {
			// Returns the stored file name, or null for a non-positive id, a missing row or a
			// query error.
			if (id <= 0) {
				return null;
			}
			RecordSet rs = new RecordSet();
			rs.executeQuery("select imagefilename from imagefile where imagefileid = ?", new Object[] { id });
			if (!rs.next()) {
				return null;
			}
			return rs.getString("imagefilename");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 附件源码
	 *
	 * @param id
	 * @return
	 */
	public static String attachCode(int id) {
		// Unlike dbFirst and fileFirst, this reads only the file store and never the source-code
		// table.
		if (id <= 0) {
			return "";
		}
		InputStream is = null;
		try {
			is = ImageFileManager.getInputStreamById(id);
			return inputStream2String(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 文件转化为字符串
	 *
	 * @param is
	 * @return
	 */
	public static String inputStream2String(InputStream is) {
		try {
			// Reads one byte at a time and decodes with the platform default charset. The passed
			// stream is always closed here, so callers' own close calls afterwards are redundant
			// but harmless.
			if (is == null) {
				return "";
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			return baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * 文件转化为字符串
	 *
	 * @param is
	 * @return
	 */
	public static String inputStream2String(InputStream is,String encode) {
		// Same as the one-argument form but decodes with the named charset. An unsupported charset
		// name throws inside the try, so the result is "".
		try {
			if (is == null) {
				return "";
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			byte[] result = baos.toByteArray();
			return new String(result,encode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 源码编码
	 *
	 * @param fileId
	 * @return
	 */
	public static String getEncode(int fileId, InputStream is) {
		// Sniffs a byte-order mark from the first three bytes and defaults to "gb2312". It
		// consumes those bytes, so the stream is positioned after them for any later reader.
		String code = "gb2312";
		try {
			byte[] head = new byte[3];
			is.read(head);
			// Java bytes are signed: -1 is 0xFF, -2 is 0xFE, -17/-69/-65 are 0xEF/0xBB/0xBF. FF FE
			// maps to "UTF-16", FE FF to "Unicode" and EF BB BF to "UTF-8". A stream shorter than
			// three bytes leaves zeros in head and keeps the default.
			if (head[0] == -1 && head[1] == -2) {
				code = "UTF-16";
			} else if (head[0] == -2 && head[1] == -1) {
				code = "Unicode";
			} else if (head[0] == -17 && head[1] == -69 && head[2] == -65) {
				code = "UTF-8";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 用户信息
	 *
	 * @param id
	 * @return
	 */
	public static Map userInfo(int id) {
		Map<String, Object> map = new HashMap<String, Object>(10);
		try {
			// userId is always present, even when both lookups fail.
			map.put("userId", String.valueOf(id));
			RecordSet rs = new RecordSet();
			String sql = "select hr.lastname,hr.sex,hr.birthday,hr.mobile,hr.email,de.departmentname,su.subcompanyname from HrmResource hr "
					+ "left join hrmdepartment de on hr.departmentid = de.id "
					+ "left join hrmsubcompany su on hr.subcompanyid1 = su.id "
					+ "where hr.id = ?";
			rs.executeQuery(sql, new Object[] { id });
			// An HrmResource row yields URL-encoded department and subcompany names. A null name
			// makes URLEncoder throw, which leaves the map with only what was added before.
			if (rs.next()) {
				rs.getString("lastname");
				rs.getString("mobile");
				rs.getString("email");
				String departmentName = rs.getString("departmentname");
				String subcompanyName = rs.getString("subcompanyname");
				map.put("department", URLEncoder.encode(departmentName, "UTF-8"));
				map.put("subcompany", URLEncoder.encode(subcompanyName, "UTF-8"));
			} else {
				// With no HrmResource row, the id is looked up in HrmResourceManager and only a
				// URL-encoded userName is added.
				sql = "select lastname from HrmResourceManager where id = ?";
				rs.executeQuery(sql, new Object[] { id });
				if (rs.next()) {
					String name = rs.getString("lastname");
					map.put("userName", URLEncoder.encode(name, "UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * RSA
	 *
	 * @param key
	 * @return
	 * @throws EcodeException
	 */
	public static String rsa(String key) throws EcodeException {
		// A blank encryption result is turned into an EcodeException with ENCRYPT_ERROR instead of
		// being returned.
		RSA rsa = new RSA();
		String result = rsa.encrypt(null,key);
		if(StringUtils.isBlank(result)){
			throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
		}
		return result;
	}

	/**
	 * Produces the 32-character lowercase hex MD5 of the string's default-charset bytes; a null
	 * argument throws a NullPointerException, which is not caught.
	 */
	public static String md5(String sourceStr) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Adding 256 maps a signed byte into 0..255, and the zero pad keeps two digits per
				// byte, e.g. -1 gives "ff" and 5 gives "05".
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the whole attachment from the file store; returns null for a non-positive id or any
	 * read error.
	 */
	public static byte[] getBytes(int id) {
		InputStream is = null;
		try {
			if (id <= 0) {
				return null;
			}
			is = ImageFileManager.getInputStreamById(id);
			byte[] data = IOUtils.toBytes(is);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @Title: 网络
	 */
	public static boolean networking() {
		// Resolves a fixed host name and then tests reachability with a 3000 ms timeout; a
		// resolution failure or an unreachable host both give false.
		int timeOut = 3000;
		try {
			String host = InetAddress.getByName("appstore-cn.example").getHostAddress();
			boolean status = InetAddress.getByName(host).isReachable(timeOut);
			return status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * cloudstore
	 * @return
	 */
	public static boolean accessCloudstore() {
		URL url = null;
		InputStream in = null;
		HttpURLConnection urlCon2g = null;
		try {
			// Succeeds only if a connection opens and a response body can be read within the
			// 2-second connect and read timeouts. HttpURLConnection throws for error status codes,
			// so those also give false.
			url = new URL(cloudStoreUrl());
			urlCon2g = (HttpURLConnection) url.openConnection();
			urlCon2g.setConnectTimeout(2000);
			urlCon2g.setReadTimeout(2000);
			in = urlCon2g.getInputStream();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(in != null){
					in.close();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 密码
	 *
	 * @param n
	 * @return
	 */
	public static String generatePassword(int n) {
		// The pool has 10 digits, 52 letters and 15 punctuation characters, and each position
		// draws uniformly from it.
		String str = "1234567890" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz"
				+ "!@#$%^&*-_+,.;=";
		int len = str.length();
		char[] p = str.toCharArray();
		StringBuilder newpass;

		int numbers, letters, spechars, total, i, intR;
		boolean bdone = false;

		// Non-positive n returns null. Otherwise a whole candidate is regenerated until it
		// contains at least one digit, one letter and one special character.
		if (n > 0) {
			do {
				newpass = new StringBuilder();
				numbers = 0;
				letters = 0;
				spechars = 0;
				total = 0;

				for (i = 0; i < n; i++) {
					intR = new SecureRandom().nextInt(len);

					newpass.append(p[intR]);

					if (('0' <= p[intR] && p[intR] <= '9')) {
						numbers++;
					} else if (('a' <= p[intR] && p[intR] <= 'z') || ('A' <= p[intR] && p[intR] <= 'Z')) {
						letters++;
					} else {
						spechars++;
						total++;
					}

				}

				// total always equals spechars, so the product is zero exactly when one of the
				// three character classes is missing. In that case bdone stays true and the loop
				// draws again.
				if (numbers * letters * spechars * total == 0) {
					bdone = true;
				} else {
					bdone = false;
				}

			} while (bdone);
		} else {
			return null;
		}

		return newpass.toString();
	}

	/**
	 * 打印
	 */
	public static void printTrack() {
		// Each frame is printed as "class.method() line", with frames joined by " <- " and a line
		// break, innermost call first.
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		StringBuilder sbf = new StringBuilder();
		for (StackTraceElement e : st) {
			if (sbf.length() > 0) {
				sbf.append(" <- ");
				sbf.append(System.getProperty("line.separator"));
			}
			sbf.append(MessageFormat.format("{0}.{1}() {2}", e.getClassName(), e.getMethodName(),
					e.getLineNumber()));
		}
		System.out.println(sbf.toString());
	}

	/**
	 * check string whether is blank
	 * 
	 * @return true empty string包括空白字符、换行符、tab(制表符)等，结果返回true；
	 */
	public static boolean isBlankCode(String str) {
		int strLen = 0;
		// Null and "" are blank. So are exact matches of the four literals, which contain a
		// backslash character rather than control characters. Otherwise the string is blank only
		// if every character is whitespace, e.g. " \t\n" gives true and " a " gives false.
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		if("\"use strict\"\\;".equals(str) || "\\n".equals(str) || "\\r".equals(str)
				|| "\\r\\n".equals(str)){
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * check string whether is not blank
	 * @return
	 * 结果返回false则为空白字符串，反之为不是空白字符串
	 */
	public static boolean isNotBlankCode(String str) {
		return !isBlankCode(str);
	}

	/**
	 * cloudstore appid
	 * 
	 * @param id
	 * @param demoType
	 * @return
	 */
	public static String getModuleAppId(int id, String demoType) {
		// A thin delegate; a new DAO is built on every call.
		EcodeModuleDao moduleDao = new EcodeModuleDao();
		return moduleDao.getAppId(id, demoType);
	}

	/**
	 * 在线返回处理
	 * 
	 * @param datas
	 * @return
	 */
	public static String parseParams(String datas) {
		JSONObject json = null;
		try {
			// Moves the remote "status" into "api_status" and forces "status" to true. A missing
			// status makes the Boolean unboxing throw, so it ends up in the fallback below just
			// like unparsable input.
			json = JSONObject.parseObject(datas);
			boolean status = json.getBoolean("status");
			json.put("api_status", status);
			json.put("status", true);
			return json.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fallback always reports status true with api_status false, code 100 and a fixed
		// message.
		json = new JSONObject();
		json.put("status", true);
		json.put("api_status", false);
		json.put("msg", "在线获取数据失败");
		json.put("code", 100);
		return json.toJSONString();
	}

	/**
	 * 验证会话id
	 *
	 * @param code
	 * @return
	 */
	public static boolean uuidFormat(String code) {
		try {
			// Accepts exactly 32 ASCII letters or digits; the length check makes the regex's
			// {0,32} effectively {32}. A null code throws inside the try and returns false.
			return code.length() == 32 && code.matches("^[a-zA-Z0-9]{0,32}$");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 合法文件类型
	 * @param name
	 * @return
	 */
	public static boolean legalFileType(String name) {
		final String prop = "weaverecode";
		final String key = "filetype";
		try {
			// The setting is a semicolon list of extensions without dots, e.g. "js;css" allows
			// names ending ".js" or ".css". Matching is case-sensitive, and a missing setting
			// throws and returns false.
			String types = new BaseBean().getPropValue(prop, key);
			String[] typeList = types.split(";");
			for (String s : typeList) {
				s = "." + s;
				if (name.endsWith(s)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * check user authority
	 *
	 * @param user
	 * @return
	 */
	public static boolean checkUser(User user) {
		if (user == null) {
			return false;
		}
		// The role-member list is queried on every call. An empty list means no such role members
		// exist, and then any admin passes.
		List<Integer> idList = EcodeUtil.ecodeSysList();
		if (user.isAdmin()) {
			if (idList.size() == 0) {
				return true;
			} else {
				// When role members exist, an admin still needs either the front-end or the
				// front-end admin right.
				CheckUserRight ck = new CheckUserRight();
				boolean hasRight = ck.checkUserRight("CodingOnline:Front-end", user)
						|| ck.checkUserRight("CodingOnlineAdmin:Front-end", user);
				return hasRight;
			}
		} else {
			// A non-admin passes with the front-end right or, when the list is non-empty, also by
			// being in the list.
			if (idList.size() == 0) {
				return HrmUserVarify.checkUserRight("CodingOnline:Front-end", user);
			} else {
				return idList.contains(user.getUID()) || HrmUserVarify.checkUserRight("CodingOnline:Front-end", user);
			}
		}
	}

	/**
	 * check report right
	 *
	 * @param user
	 * @return
	 */
	public static boolean checkReportRight(User user) {
		// Either the find or the manage report right is enough; a null user is refused.
		if (user == null) {
			return false;
		} else {
			return HrmUserVarify.checkUserRight("CloudStoreAppReport:find", user)
					|| HrmUserVarify.checkUserRight("CloudStoreAppReport:manage", user);
		}
	}

	/**
	 * ecode system user
	 *
	 * @return
	 */
	private static List<Integer> ecodeSysList() {
		// Returns ids of active-status (0 to 3) resources in any role granted the right id fixed
		// in the query; it can be empty. Query errors are not caught here.
		RecordSet rs = new RecordSet();
		List<Integer> idList = new ArrayList<Integer>(1);
		String sql = "select id,lastname,status from hrmresource where id in (select resourceid from hrmrolemembers where roleid in (select roleid  from systemrightroles where rightid = 2531)) and status in (0,1,2,3)";
		rs.executeQuery(sql, new Object[] {});
		while (rs.next()) {
			idList.add(rs.getInt("id"));
		}
		return idList;
	}

	/**
	 * 只针对分类管理是否有权限
	 * @param user
	 * @return
	 */
	public static boolean isAdmin(User user) {
		// Narrower than checkUser: an admin passes when no role members exist, otherwise only with
		// the admin right. A non-admin passes only by list membership, and the front-end right
		// alone is not enough.
		if (user == null) {
			return false;
		}
		List<Integer> idList = EcodeUtil.ecodeSysList();
		if (user.isAdmin()) {
			if (idList.size() == 0) {
				return true;
			} else {
				CheckUserRight ck = new CheckUserRight();
				boolean hasRight = ck.checkUserRight("CodingOnlineAdmin:Front-end", user);
				return hasRight;
			}
		} else {
			return idList.contains(user.getUID());
		}
	}
	
	/**
	 * ecode 官网
	 * @return
	 */
	public static String cloudStoreUrl() {
		// The configured URL wins when it is not blank; otherwise the built-in default is used.
		String url = new BaseBean().getPropValue("weaverecode", "cloudstoreurl");
		return StringUtils.isNotBlank(url) ? url : "https://appstore.example";
	}
	
	public static String cloudDemoUrl() {
		// The demo path is appended directly to cloudStoreUrl, so a configured value must begin
		// with whatever separator the base URL needs.
		String url = new BaseBean().getPropValue("weaverecode", "clouddemourl");
		if(StringUtils.isBlank(url)) {
			url = "/web#/ecode/detail?";
		}
		return cloudStoreUrl() + url;
	}
	
	
	/**
	 * Ids are stored with a comma before and after each one, so a substring test can match whole
	 * entries.
	 */
	static String deleteForbiddenList = ",7e22d9ffce3f4fcf90711c368d0e5606,eca181b66f894514a8cd1f53d267cae2,";
	static String opermitForbiddenList = ",eca181b66f894514a8cd1f53d267cae2,";
	public static String coverConfig = ",fbeeb6096b92417486314df9fe308263,";
	public static boolean deleteForbiden(String appId) {
		// uuidFormat forces exactly 32 letters or digits. Since commas are neither, any match must
		// be one full entry rather than a piece of one.
		return uuidFormat(appId) &&  deleteForbiddenList.contains(appId);
	}
	
	public static boolean opermitForbidden(String appId) {
		// A plain substring test on the comma-delimited list, without the format check used by
		// deleteForbiden.
		return opermitForbiddenList.contains(appId);
	}
	
	/**
	 * ecode 角色成员列表
	 * @return
	 */
	public static Map<String,Object> ecodeRoleList() {
		// Returns two id lists: "coding" for members of roles with the right id fixed in the query
		// below, and "ecodeSys" from ecodeSysList.
		Map<String, Object> res = new HashMap<String, Object>();
		List<Integer> codeingList = new ArrayList<Integer>();
		List<Integer> sysList = EcodeUtil.ecodeSysList();
		String sql = "select id,lastname,status from hrmresource where id in (select resourceid from hrmrolemembers where roleid in (select roleid  from systemrightroles where rightid = 2398)) and status in (0,1,2,3)";
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery(sql, new Object[]{});
		while (recordSet.next()) {
			codeingList.add(recordSet.getInt("id"));
		}
		res.put("coding",codeingList);
		res.put("ecodeSys",sysList);
		return res;
	}
	
	/**
	 *  用户是否有某一类型的理权限
	 * @param user
	 * @param demoType
	 * @return
	 */
	public static boolean checkPerMission(User user,String demoType) {
		boolean flag = false;
		// Each demo type maps to one platform right. The three form-mode types are always allowed,
		// and any other or null type gives false.
		if("workflowChart".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("FormManage:All", user);
		}else if("docViewTemplate".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("DocMouldEdit:Edit", user);
		}else if("portalTheme".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("SystemTemplate:Edit", user);
		}else if("dataCenterApp".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("edc:formEnCodeSetting", user);
		}else if("dataCenterForm".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("edc:excelSetting", user);
		}else if("mobileModeApi".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("MobileModeSet:All", user);
		}else if("mobileModeSkin".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("MobileModeSet:All", user);
		}else if("mobileModeFunction".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("MobileModeSet:All", user);
		}else if("mobileModeTemplate".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("MobileModeSet:All", user);
		}else if("portalElementLib".equals(demoType) || "portalElementStyleLib".equals(demoType)) {
			flag =  HrmUserVarify.checkUserRight("homepage:Maint", user);
		}else if("formMode".equals(demoType) || "formModeApp".equals(demoType) || "formModeScene".equals(demoType)) {
			flag =  true;
		}
		return flag;
	}
	
	/**
	 *  解密
	 * @param code
	 * @return
	 */
	public static String desCode(String code) {
		try {
			String content = null;
			// Peels nested encryption layers. Each level parses JSON, DES-decrypts its "content"
			// and URL-decodes the result, then recurses on the plaintext.
			JSONObject srcJson = JSON.parseObject(code);
			String src = srcJson.getString("content");
			content = DESUtil.getInstance().decrypt(src);
			// Recursion stops at the first level where parsing, decryption or decoding throws, and
			// that level's input is returned. So text wrapped twice comes back after two layers
			// are removed, and plain text comes back unchanged.
			content = URLDecoder.decode(content, "UTF-8");
			// 如果content是json格式，继续解析
			return desCode(content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}
	
	/**
	 * 图片信息
	 * @param attachId
	 * @return
	 */
	public static Map<String,Object> imageFile(int attachId) {
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			 // The map holds name, origSize and type for an existing file and stays empty when the
			 // id has no row or the query fails.
			 String sql = "select imagefileid,imagefilename,imagefiletype,fileSize from ImageFile where imagefileid = ? ";
			 RecordSet recordSet = new RecordSet();
			 recordSet.executeQuery(sql, new Object[] { attachId});
			 if(recordSet.next()) {
				String name = recordSet.getString("imagefilename");
				String type = recordSet.getString("imagefiletype");
				String size = recordSet.getString("fileSize");
				map.put("name",name);
				map.put("origSize",size);
				map.put("type",type);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return map;
	}
	
	/**
	 * get log4j properties
	 * @param name
	 * @return
	 */
	public static String getLog4jProp(String name) {
		Properties prop = new Properties();
		// Returns the named property from WEB-INF/log4jinit.properties. The result is null when
		// the key is absent and "" when the file cannot be read.
		String rootPath = GCONST.getRootPath() + "WEB-INF" + File.separatorChar + "log4jinit.properties";
		String cloudStore = "";
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(rootPath));
			prop.load(in);
			cloudStore = prop.getProperty(name);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cloudStore;
	}
	
	/**
	 * 未配置 cloudstore 日志时，追加其 log4j 配置
	 * @param cloudStore
	 */
	public static void checkLog4jProp(String cloudStore) {
		FileOutputStream oFile = null;
		OrderedProperties prop = new OrderedProperties();
		String rootPath = GCONST.getRootPath() + "WEB-INF" + File.separatorChar + "log4jinit.properties";
		try {
			// A blank argument, such as the null or "" getLog4jProp returns for a missing key or
			// unreadable file, triggers appending a full appender block. A non-blank value leaves
			// the file untouched.
			if(StringUtils.isBlank(cloudStore)) {
				// Opening in append mode keeps the existing configuration; the line breaks written
				// before the block keep it from joining the file's last line.
				oFile = new FileOutputStream(rootPath,true); 
				//true表示追加打开
				oFile.write("\r\n".getBytes());
				prop.setProperty("log4j.logger.cloudstore","INFO,ERROR,cloudstore");
				prop.setProperty("log4j.appender.cloudstore","org.apache.log4j.DailyRollingFileAppender");
				prop.setProperty("log4j.appender.cloudstore.DatePattern","'_'yyyyMMdd'.log'");
				prop.setProperty("log4j.appender.cloudstore.File","@cloudstore/cloudstore.log");
				prop.setProperty("log4j.appender.cloudstore.layout","org.apache.log4j.PatternLayout");
				prop.setProperty("log4j.appender.cloudstore.layout.ConversionPattern","%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [Thread:%t] %m%n");
				prop.setProperty("log4j.additivity.cloudstore","false");
				oFile.write("\r\n".getBytes());
				// store writes a comment header and a timestamp line before the properties and
				// escapes characters such as colons; reading the file back as properties undoes
				// the escaping.
				prop.store(oFile, "CloudStore log");
				oFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 合法的源码文件
	 * @return
	 */
	public static List<String> legalFiles() {
		List<String> legalFiles = new ArrayList<String>();
		try {
			BaseBean bs = new BaseBean();
			// Splits the semicolon list from the weaverecode settings. A blank or missing value
			// leaves an empty ArrayList.
			String value = bs.getPropValue("weaverecode", "legalfiles");
			if(StringUtils.isNotBlank(value)) {
				String[] values = value.split(";");
				// Arrays.asList returns a fixed-size list, so callers cannot add or remove entries
				// when the setting is present.
				legalFiles = Arrays.asList(values);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return legalFiles;
	}
	
	/**
	 * 图片文件
	 * @return
	 */
	public static List<String> imageList() {
		List<String> imageList = new ArrayList<String>();
		try {
			BaseBean bs = new BaseBean();
			// Same parsing as legalFiles, reading the imagelist key; a configured result is
			// fixed-size.
			String value = bs.getPropValue("weaverecode", "imagelist");
			if(StringUtils.isNotBlank(value)) {
				String[] values = value.split(";");
				imageList = Arrays.asList(values);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageList;
	}
	
	/**
	 * 图片文件后缀
	 * @return
	 */
	public static List<String> imageListExtension() {
		List<String> imageListExtension = new ArrayList<String>();
		try {
			BaseBean bs = new BaseBean();
			// Same parsing as legalFiles, reading the imageextension key; a blank value gives an
			// empty, modifiable list.
			String value = bs.getPropValue("weaverecode", "imageextension");
			if(StringUtils.isNotBlank(value)) {
				String[] values = value.split(";");
				imageListExtension = Arrays.asList(values);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageListExtension;
	}
}
