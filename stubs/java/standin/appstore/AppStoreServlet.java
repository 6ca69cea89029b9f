/*
 * Stand-in for the remote cloud app store (EcodeUtil.cloudStoreUrl(), setting weaverecode.cloudstoreurl),
 * which cannot be had here. Served by the launcher under /appstore; only the paths ecode calls
 * (/v5/ecode/*, /v5/apply/*, /v5/ecode/statistics/* in StoreStatistics; /files/demoType.json, the module types it holds;
 * the root, which ecode probes). It keeps what ecode sends it in
 * the tables of stubs/sql/appstore.sql (accounts and tokens, submitted apps, projects and modules with their
 * images and md files, likes, stars, downloads, authorisation requests) and answers from them. Downloads are
 * base64 zips signed with the store's own key (StoreKey): a package is signed when the store receives it. It answers unpaid: it issues no authorisation code,
 * and a licensed app (case type app) is only handed out for a request a test itself marked paid.
 */
package standin.appstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import weaver.conn.RecordSet;

public class AppStoreServlet extends HttpServlet {

	/** The uploaded file of a multipart request, kept under this key in the parameter map. */
	static final String FILE = "\u0000file";

	/** Fields ecode URL-encodes before it posts a form or a multipart body. */
	private static final String[] ENCODED = {"title", "userName", "company", "introduction", "description", "readme",
			"releaseNotes", "logMd", "customLabel", "companyName", "department", "subcompany", "mdJson"};

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		Object out;
		try {
			Map<String, Object> p = params(req);
			if (path.startsWith("/v5/ecode/statistics/")) {
				out = StoreStatistics.answer(path.substring("/v5/ecode/statistics/".length()), p, req);
			} else if ("/v5/ecode/image".equals(path)) {
				image(p, resp);
				return;
			} else {
				out = answer(path, p, req);
			}
		} catch (Exception e) {
			new weaver.general.BaseBean().writeLog(e);
			out = fail(e.toString());
		}
		if (out == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(out instanceof String ? (String) out : JSON.toJSONString(out));
	}

	private JSONObject answer(String path, Map<String, Object> p, HttpServletRequest req) throws Exception {
		switch (path) {
			case "":
			case "/":
				return ok();
			case "/files/demoType.json":
				return new JSONObject(true).fluentPut("demoType",
						column("select distinct demotype as v from appstore_app where businesstype = 'module' and demotype <> '' order by 1"));
			case "/v5/ecode/pickey":
				return ok().fluentPut("publicKey", StoreKey.publicKey());
			case "/v5/ecode/bindToken":
				return bindToken(p);
			case "/v5/ecode/checkToken":
				return checkToken(p);
			case "/v5/ecode/accessList":
				return accessList(p, req);
			case "/v5/ecode/find":
				return find(p, req);
			case "/v5/ecode/findMdList":
				return findMdList(p);
			case "/v5/ecode/allTags":
				return ok().fluentPut("data", rows("select id, name, typename as typeName from appstore_tag order by id"));
			case "/v5/ecode/propertyList":
				return propertyList();
			case "/v5/ecode/thumbsupAdd":
				return mark(p, "thumbsup");
			case "/v5/ecode/star":
				return mark(p, "star");
			case "/v5/ecode/application":
				return submit(p, "app");
			case "/v5/ecode/applyProject":
				return submit(p, "project");
			case "/v5/ecode/moduleUpload":
				JSONObject up = submit(p, "module");
				return up.fluentPut("api_status", up.getBooleanValue("status")).fluentPut("status", true);
			case "/v5/ecode/importPost":
			case "/v5/ecode/import":
				return download(p);
			case "/v5/ecode/importNewDemo":
				return newVersion(p);
			case "/v5/ecode/moduleImport":
				return moduleImport(p);
			case "/v5/ecode/checkDemoVersion":
				return checkDemoVersion(p);
			case "/v5/apply/applyForApp":
				return applyForApp(p, req);
			case "/v5/apply/list":
				return applyList(p, req);
			default:
				return null;
		}
	}

	// ------------------------------------------------------------------ accounts and tokens

	private JSONObject bindToken(Map<String, Object> p) throws Exception {
		String account = StoreKey.decrypt(str(p, "account"));
		String password = StoreKey.decrypt(str(p, "password"));
		if (blank(account) || blank(password)) {
			return fail("账号或密码错误");
		}
		synchronized (AppStoreServlet.class) {
			Map<String, String> row = one("select id, password from appstore_account where account = ?", account);
			int id;
			if (row == null) {
				id = nextId("appstore_account");
				new RecordSet().executeUpdate("insert into appstore_account (id, account, password, createdate, createtime) values (?,?,?,?,?)",
						id, account, sha256(password), today(), now());
			} else if (!row.get("password").equals(sha256(password))) {
				return fail("账号或密码错误");
			} else {
				id = Integer.parseInt(row.get("id"));
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			new RecordSet().executeUpdate("insert into appstore_token (token, accountid, createdate, createtime) values (?,?,?,?)",
					token, id, today(), now());
			return ok().fluentPut("cs_token", token).fluentPut("m_id", String.valueOf(id));
		}
	}

	private JSONObject checkToken(Map<String, Object> p) {
		Map<String, String> account = one("select a.id, a.account from appstore_token t join appstore_account a on a.id = t.accountid where t.token = ?",
				nz(StoreKey.decrypt(str(p, "cs_token"))));
		if (account == null) {
			return fail("token无效");
		}
		return ok().fluentPut("m_id", account.get("id")).fluentPut("account", account.get("account"));
	}

	/** The account a call acts for: by cs_token (parameter or header), else by account and password; null if none. */
	static Map<String, String> accountOf(Map<String, Object> p, HttpServletRequest req) {
		String token = StoreKey.decrypt(str(p, "cs_token"));
		if (token == null && req != null) {
			token = StoreKey.decrypt(req.getHeader("cs_token"));
		}
		if (token != null) {
			return one("select a.id, a.account from appstore_token t join appstore_account a on a.id = t.accountid where t.token = ?", token);
		}
		String account = StoreKey.decrypt(str(p, "account"));
		String password = StoreKey.decrypt(str(p, "password"));
		if (account == null || password == null) {
			return null;
		}
		Map<String, String> row = one("select id, account, password from appstore_account where account = ?", account);
		return row != null && row.get("password").equals(sha256(password)) ? row : null;
	}

	// ------------------------------------------------------------------ catalogue

	private JSONObject accessList(Map<String, Object> p, HttpServletRequest req) {
		StringBuilder where = new StringBuilder(" where 1=1");
		List<Object> args = new ArrayList<Object>();
		Map<String, String> account = accountOf(p, req);
		if ("mine".equals(str(p, "listType"))) {
			if (account == null) {
				return fail("token无效");
			}
			where.append(" and a.accountid = ?");
			args.add(account.get("id"));
		} else {
			where.append(" and a.isshare = 'y'");
		}
		if (!blank(str(p, "demotype"))) {
			where.append(" and a.businesstype = 'module' and a.demotype = ?");
			args.add(str(p, "demotype"));
		} else {
			where.append(" and a.businesstype <> 'module'");
		}
		for (String key : new String[]{"keyword", "title"}) {
			if (!blank(str(p, key))) {
				where.append(" and a.title like ?");
				args.add("%" + str(p, key) + "%");
			}
		}
		if (!blank(str(p, "caseType"))) {
			where.append(" and a.casetype = ?");
			args.add(str(p, "caseType"));
		}
		if (!blank(str(p, "labelIds"))) {
			where.append(" and (1=0");
			for (String label : str(p, "labelIds").split(",")) {
				where.append(" or find_in_set(?, a.labelids) > 0");
				args.add(label.trim());
			}
			where.append(")");
		}
		if ("y".equals(str(p, "starStatus"))) {
			where.append(" and exists (select 1 from appstore_mark m where m.appid = a.id and m.kind = 'star' and m.account = ?)");
			args.add(account == null ? "" : account.get("account"));
		}
		String order = "download".equals(str(p, "orderType")) ? "downloads desc, a.id desc"
				: "thumbsup".equals(str(p, "orderType")) ? "thumbsup desc, a.id desc" : "a.id desc";
		int size = intOf(str(p, "pageSize"), 10);
		int page = Math.max(1, intOf(str(p, "pageNum"), 1));
		Map<String, String> count = one("select count(1) as n from appstore_app a" + where, args.toArray());
		List<Map<String, String>> list = rows("select a.id," + COUNTS + " from appstore_app a" + where + " order by " + order
				+ " limit " + size + " offset " + (page - 1) * size, args.toArray());
		JSONArray demoList = new JSONArray();
		for (Map<String, String> row : list) {
			demoList.add(demo(Integer.parseInt(row.get("id")), req, account == null ? null : account.get("account")));
		}
		return ok().fluentPut("demoList", demoList).fluentPut("count", Integer.parseInt(count.get("n")));
	}

	static final String COUNTS = " (select count(1) from appstore_download d where d.appid = a.id) as downloads,"
			+ " (select count(1) from appstore_mark m where m.appid = a.id and m.kind = 'thumbsup') as thumbsup,"
			+ " (select count(1) from appstore_mark m where m.appid = a.id and m.kind = 'star') as stars";

	/** An app as the catalogue shows it: what was submitted, its counts, labels and image addresses. */
	static JSONObject demo(int id, HttpServletRequest req, String account) {
		Map<String, String> a = one("select a.id, a.folderid, a.businesstype, a.demotype, a.title, a.introduction, a.description,"
				+ " a.casetype, a.version, a.status, a.isshare, a.labelids, a.username, a.companyname, a.department, a.rewards,"
				+ " a.views, a.imageonline, a.createdate, a.createtime, a.modifydate, a.modifytime, acc.account," + COUNTS
				+ " from appstore_app a left join appstore_account acc on acc.id = a.accountid where a.id = ?", id);
		JSONObject demo = new JSONObject(true);
		demo.put("id", id);
		demo.put("folderId", a.get("folderid"));
		demo.put("businessType", a.get("businesstype"));
		demo.put("demotype", a.get("demotype"));
		demo.put("title", a.get("title"));
		demo.put("introduction", a.get("introduction"));
		demo.put("description", a.get("description"));
		demo.put("caseType", a.get("casetype"));
		demo.put("version", a.get("version"));
		demo.put("status", a.get("status"));
		demo.put("isShare", a.get("isshare"));
		demo.put("account", a.get("account"));
		demo.put("userName", a.get("username"));
		demo.put("companyName", a.get("companyname"));
		demo.put("department", a.get("department"));
		demo.put("rewards", a.get("rewards"));
		demo.put("views", intOf(a.get("views"), 0));
		demo.put("downloads", intOf(a.get("downloads"), 0));
		demo.put("thumbsup", intOf(a.get("thumbsup"), 0));
		demo.put("stars", intOf(a.get("stars"), 0));
		demo.put("createTime", a.get("createdate") + " " + a.get("createtime"));
		demo.put("modifyTime", a.get("modifydate") + " " + a.get("modifytime"));
		if (account != null) {
			demo.put("starStatus", one("select 1 from appstore_mark where appid = ? and kind = 'star' and account = ?", id, account) != null ? "y" : "n");
		}
		demo.put("labelList", labels(a.get("labelids")));
		JSONArray images = new JSONArray();
		for (Map<String, String> image : rows("select id, name from appstore_image where appid = ? order by id", id)) {
			images.add(base(req) + "/v5/ecode/image?id=" + image.get("id"));
		}
		if (images.isEmpty() && !blank(a.get("imageonline"))) {
			images.add(a.get("imageonline"));
		}
		demo.put("images", images);
		return demo;
	}

	private static JSONArray labels(String ids) {
		JSONArray list = new JSONArray();
		for (String labelId : nz(ids).split(",")) {
			Map<String, String> tag = blank(labelId) ? null : one("select id, name, typename as typeName from appstore_tag where id = ?", labelId.trim());
			if (tag != null) {
				list.add(new JSONObject(new LinkedHashMap<String, Object>(tag)));
			}
		}
		return list;
	}

	/** The app by store id (numeric appId) or by the id it has on the submitting server (its latest submission). */
	private static Map<String, String> appByIdOrFolder(String appId) {
		Map<String, String> a = appId.matches("\\d{1,9}") ? one("select id from appstore_app where id = ?", appId) : null;
		return a != null ? a : one("select id from appstore_app where folderid = ? order by id desc", appId);
	}

	private JSONObject find(Map<String, Object> p, HttpServletRequest req) {
		Map<String, String> a = appByIdOrFolder(str(p, "appId"));
		if (a == null) {
			return fail("应用不存在");
		}
		int id = Integer.parseInt(a.get("id"));
		if (!"n".equals(str(p, "ifCount"))) {
			new RecordSet().executeUpdate("update appstore_app set views = views + 1 where id = ?", id);
		}
		Map<String, String> text = one("select readme, releasenotes, logmd from appstore_app where id = ?", id);
		JSONObject demo = demo(id, req, null);
		demo.put("readme", text.get("readme"));
		demo.put("releaseNotes", text.get("releasenotes"));
		demo.put("logMd", text.get("logmd"));
		JSONArray names = new JSONArray();
		for (Object md : mdList(id)) {
			names.add(((JSONObject) md).getString("name"));
		}
		demo.put("mdList", names);
		return ok().fluentPut("demo", demo);
	}

	private JSONObject findMdList(Map<String, Object> p) {
		Map<String, String> a = one("select id from appstore_app where id = ? and folderid = ?", intOf(str(p, "demoId"), 0), str(p, "appId"));
		if (a == null) {
			return fail("应用不存在");
		}
		if (!"n".equals(str(p, "ifCount"))) {
			new RecordSet().executeUpdate("update appstore_app set views = views + 1 where id = ?", a.get("id"));
		}
		return ok().fluentPut("mdList", mdList(Integer.parseInt(a.get("id"))));
	}

	/** The md files sent with an app: [{name, content}]. */
	private static JSONArray mdList(int id) {
		JSONArray list = new JSONArray();
		String md = nz(one("select mdcontent from appstore_app where id = ?", id).get("mdcontent"));
		Object parsed = blank(md) ? null : JSON.parse(md);
		if (parsed instanceof JSONObject) {
			for (Map.Entry<String, Object> e : ((JSONObject) parsed).entrySet()) {
				list.add(new JSONObject(true).fluentPut("name", e.getKey()).fluentPut("content", e.getValue()));
			}
		} else if (parsed instanceof JSONArray) {
			list.addAll((JSONArray) parsed);
		}
		return list;
	}

	private JSONObject propertyList() {
		JSONObject data = new JSONObject(true);
		data.put("businessType", column("select distinct businesstype as v from appstore_app order by 1"));
		data.put("demotype", column("select distinct demotype as v from appstore_app where demotype <> '' order by 1"));
		data.put("caseType", column("select distinct casetype as v from appstore_app where casetype <> '' order by 1"));
		data.put("labels", rows("select id, name, typename as typeName from appstore_tag order by id"));
		return ok().fluentPut("data", data);
	}

	/** A like (thumbsup, once per account) or a star (toggled) of the store account name sent. */
	private JSONObject mark(Map<String, Object> p, String kind) {
		String account = StoreKey.decrypt(str(p, "account"));
		int id = intOf(str(p, "id"), 0);
		if (blank(account)) {
			return fail("账号无效");
		}
		if (one("select id from appstore_app where id = ?", id) == null) {
			return fail("应用不存在");
		}
		boolean had = one("select 1 from appstore_mark where appid = ? and account = ? and kind = ?", id, account, kind) != null;
		JSONObject out = ok();
		if ("thumbsup".equals(kind)) {
			if (had) {
				out = fail("已点赞");
			} else {
				new RecordSet().executeUpdate("insert into appstore_mark (appid, account, kind) values (?,?,?)", id, account, kind);
			}
		} else if (had) {
			new RecordSet().executeUpdate("delete from appstore_mark where appid = ? and account = ? and kind = ?", id, account, kind);
		} else {
			new RecordSet().executeUpdate("insert into appstore_mark (appid, account, kind) values (?,?,?)", id, account, kind);
		}
		int n = Integer.parseInt(one("select count(1) as n from appstore_mark where appid = ? and kind = ?", id, kind).get("n"));
		out.put("thumbsup".equals(kind) ? "thumbsup" : "stars", n);
		if ("star".equals(kind)) {
			out.put("starStatus", had ? "n" : "y");
		}
		return out;
	}

	private void image(Map<String, Object> p, HttpServletResponse resp) throws IOException {
		Map<String, String> image = one("select name, data from appstore_image where id = ?", intOf(str(p, "id"), 0));
		if (image == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String type = getServletContext() == null ? null : getServletContext().getMimeType(image.get("name"));
		resp.setContentType(type == null ? "application/octet-stream" : type);
		resp.getOutputStream().write(Base64.getDecoder().decode(image.get("data")));
	}

	// ------------------------------------------------------------------ submitting

	/** An app (application), a project (applyProject) or a module (moduleUpload): the uploaded zip holds the code zip and image/*. */
	private JSONObject submit(Map<String, Object> p, String businessType) throws Exception {
		Map<String, String> account = accountOf(p, null);
		if (account == null) {
			return fail("token无效");
		}
		byte[] upload = (byte[]) p.get(FILE);
		String codeName = null;
		byte[] code = null;
		Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
		if (upload != null) {
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(upload), StandardCharsets.UTF_8);
			for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
				String name = e.getName().replace('\\', '/');
				String file = name.substring(name.lastIndexOf('/') + 1);
				if (e.isDirectory() || file.isEmpty()) {
					continue;
				}
				if (("/" + name).contains("/image/")) {
					images.put(file, IOUtils.toByteArray(zin));
				} else if (file.toLowerCase().endsWith(".zip") && code == null) {
					codeName = file;
					code = IOUtils.toByteArray(zin);
				}
			}
		}
		if (code == null) {
			return fail("上传的文件中没有应用包");
		}
		String folderId = "project".equals(businessType) ? str(p, "businessId") : str(p, "folderId");
		if (blank(folderId) || blank(str(p, "title"))) {
			return fail("参数错误");
		}
		String md = str(p, "mdContentList");
		if (!blank(md)) {
			JSONObject decoded = new JSONObject(true);
			for (Map.Entry<String, Object> e : JSON.parseObject(md).entrySet()) {
				decoded.put(decode(e.getKey()), decode(String.valueOf(e.getValue())));
			}
			md = decoded.toJSONString();
		} else {
			md = str(p, "mdJson");
		}
		String labelIds = str(p, "labelIds");
		String datas = Base64.getEncoder().encodeToString(code);
		synchronized (AppStoreServlet.class) {
			for (String label : str(p, "customLabel").split("[,，;；]")) {
				if (!blank(label)) {
					Map<String, String> tag = one("select id from appstore_tag where name = ?", label.trim());
					String tagId = tag != null ? tag.get("id") : String.valueOf(nextId("appstore_tag"));
					if (tag == null) {
						new RecordSet().executeUpdate("insert into appstore_tag (id, name, typename) values (?,?,?)", tagId, label.trim(), "custom");
					}
					labelIds = blank(labelIds) ? tagId : labelIds + "," + tagId;
				}
			}
			Map<String, String> old = one("select id, version, casetype from appstore_app where folderid = ? and accountid = ? and businesstype = ? order by id desc",
					folderId, account.get("id"), businessType);
			String version = old == null ? "1.0" : nextVersion(old.get("version"), str(p, "specifyVersion"));
			int id = old == null ? nextId("appstore_app") : Integer.parseInt(old.get("id"));
			RecordSet rs = new RecordSet();
			if (old == null) {
				rs.executeUpdate("insert into appstore_app (id, folderid, businesstype, accountid, createdate, createtime) values (?,?,?,?,?,?)",
						id, folderId, businessType, account.get("id"), today(), now());
			}
			rs.executeUpdate("update appstore_app set demotype = ?, title = ?, introduction = ?, description = ?, readme = ?, releasenotes = ?,"
							+ " logmd = ?, mdcontent = ?, labelids = ?, casetype = ?, version = ?, status = 'applying', isshare = ?, cid = ?,"
							+ " companyname = ?, userid = ?, username = ?, department = ?, subcompany = ?, serverip = ?, ecodeversion = ?,"
							+ " filename = ?, filedata = ?, sign = ?, imageonline = ?, modifydate = ?, modifytime = ? where id = ?",
					str(p, "demotype"), str(p, "title"), str(p, "introduction"), str(p, "description"), str(p, "readme"),
					str(p, "releaseNotes"), str(p, "logMd"), md, nz(labelIds), old == null ? str(p, "caseType") : old.get("casetype"), version,
					"n".equals(str(p, "isShare")) ? "n" : "y", str(p, "cid"), str(p, "companyName"), str(p, "userID", "userId"),
					str(p, "userName"), str(p, "department"), str(p, "subcompany"), str(p, "serverIp"), str(p, "ecodeVersion"),
					codeName, datas, StoreKey.sign(datas), str(p, "imageOnline"), today(), now(), id);
			rs.executeUpdate("delete from appstore_image where appid = ?", id);
			for (Map.Entry<String, byte[]> image : images.entrySet()) {
				rs.executeUpdate("insert into appstore_image (id, appid, name, data) values (?,?,?,?)", nextId("appstore_image"), id,
						image.getKey(), Base64.getEncoder().encodeToString(image.getValue()));
			}
			return ok().fluentPut("id", id).fluentPut("newVersion", version);
		}
	}

	/** 1.0 → 1.1 for a small change, → 2.0 for a big one (specifyVersion big). */
	private static String nextVersion(String version, String specify) {
		String[] parts = nz(version).split("\\.");
		int major = intOf(parts[0], 1);
		int minor = parts.length > 1 ? intOf(parts[1], 0) : 0;
		return "big".equals(specify) ? (major + 1) + ".0" : major + "." + (minor + 1);
	}

	// ------------------------------------------------------------------ downloading

	private JSONObject download(Map<String, Object> p) throws Exception {
		Map<String, String> a = !blank(str(p, "id")) ? one("select * from appstore_app where id = ?", intOf(str(p, "id"), 0))
				: one("select * from appstore_app where folderid = ? and businesstype <> 'module' order by id desc", str(p, "appId"));
		if (a == null) {
			return fail("应用不存在");
		}
		Map<String, String> account = null;
		if ("mine".equals(str(p, "importType")) || "y".equals(str(p, "clone"))) {
			account = accountOf(p, null);
			if (account == null) {
				return fail("token无效");
			}
			if ("mine".equals(str(p, "importType")) && !account.get("id").equals(a.get("accountid"))) {
				return fail("不是该账号的应用");
			}
		}
		if (unpaid(a, p)) {
			return fail("收费应用，尚未购买").fluentPut("code", 402);
		}
		recordDownload(a, p, account);
		return download(a, p);
	}

	/** The latest submission of the app whose id on the submitting server is appid (an upgrade). */
	private JSONObject newVersion(Map<String, Object> p) throws Exception {
		Map<String, String> a = one("select * from appstore_app where folderid = ? and businesstype <> 'module' order by id desc", str(p, "appid"));
		if (a == null) {
			return fail("应用不存在");
		}
		if (unpaid(a, p)) {
			return fail("收费应用，尚未购买").fluentPut("code", 402);
		}
		recordDownload(a, p, null);
		return download(a, p);
	}

	/** A licensed app (case type app) not paid for by the requesting customer (cid). */
	private static boolean unpaid(Map<String, String> a, Map<String, Object> p) {
		return "app".equals(a.get("casetype")) && one("select id from appstore_apply where appid = ? and cid = ? and status = 'paid'",
				a.get("id"), str(p, "cid")) == null;
	}

	/** The zip of an app with the signature made when the store received it: datas (base64), sign, fileName, demo,
	 *  labelList; no authorisation code. */
	private static JSONObject download(Map<String, String> a, Map<String, Object> p) throws Exception {
		JSONObject demo = new JSONObject(true);
		demo.put("id", Integer.parseInt(a.get("id")));
		demo.put("folderId", a.get("folderid"));
		demo.put("title", a.get("title"));
		demo.put("caseType", a.get("casetype"));
		demo.put("businessType", a.get("businesstype"));
		demo.put("version", a.get("version"));
		return ok().fluentPut("datas", a.get("filedata")).fluentPut("sign", a.get("sign")).fluentPut("fileName", safeName(a.get("filename")))
				.fluentPut("demo", demo).fluentPut("demoType", a.get("demotype")).fluentPut("demoName", a.get("title"))
				.fluentPut("labelList", labels(a.get("labelids")));
	}

	private static void recordDownload(Map<String, String> a, Map<String, Object> p, Map<String, String> account) {
		synchronized (AppStoreServlet.class) {
			new RecordSet().executeUpdate("insert into appstore_download (id, appid, cid, companyname, userid, accountid, createdate, createtime)"
							+ " values (?,?,?,?,?,?,?,?)", nextId("appstore_download"), a.get("id"), str(p, "cid"), str(p, "companyName"),
					str(p, "userId"), account == null ? 0 : Integer.parseInt(account.get("id")), today(), now());
		}
	}

	/** Modules by store id: one zip with a folder holding each module's zip (<folderId>.zip), signed; workflow forms' zips
	 *  lie at the top instead, where the workflow importer (FormImportServices.dataFielPath) looks for them. */
	private JSONObject moduleImport(Map<String, Object> p) throws Exception {
		String folder = "modules_" + System.currentTimeMillis();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8);
		JSONObject titles = new JSONObject(true);
		JSONArray appIdInfo = new JSONArray();
		JSONArray failed = new JSONArray();
		List<Map<String, String>> modules = new ArrayList<Map<String, String>>();
		for (String id : str(p, "ids").split(",")) {
			Map<String, String> a = blank(id) ? null : one("select * from appstore_app where id = ? and businesstype = 'module'", intOf(id.trim(), 0));
			if (a == null) {
				failed.add(intOf(id.trim(), 0));
			} else if (unpaid(a, p)) {
				return fail("收费应用，尚未购买").fluentPut("code", 402).fluentPut("api_status", false).fluentPut("status", true);
			} else {
				modules.add(a);
			}
		}
		for (Map<String, String> a : modules) {
			String name = safeName(a.get("folderid")) + ".zip";
			zip.putNextEntry(new ZipEntry(("workflowChart".equals(a.get("demotype")) ? "" : folder + "/") + name));
			zip.write(Base64.getDecoder().decode(a.get("filedata")));
			zip.closeEntry();
			titles.put(name, a.get("title"));
			appIdInfo.add(new JSONObject(true).fluentPut("id", Integer.parseInt(a.get("id"))).fluentPut("folderId", a.get("folderid"))
					.fluentPut("title", a.get("title")));
			recordDownload(a, p, null);
		}
		zip.close();
		if (appIdInfo.isEmpty()) {
			return fail("模块不存在").fluentPut("api_status", false).fluentPut("status", true);
		}
		String datas = Base64.getEncoder().encodeToString(bytes.toByteArray());
		return ok().fluentPut("api_status", true).fluentPut("datas", datas).fluentPut("sign", StoreKey.sign(datas))
				.fluentPut("fileName", folder + ".zip").fluentPut("titles", titles).fluentPut("appIdInfo", appIdInfo.toJSONString())
				.fluentPut("failedList", failed);
	}

	private JSONObject checkDemoVersion(Map<String, Object> p) {
		JSONObject data = new JSONObject(true);
		for (String uuid : str(p, "uuids").split(",")) {
			Map<String, String> a = blank(uuid) ? null : one("select id, title, version from appstore_app where folderid = ? order by id desc", uuid.trim());
			if (a != null) {
				data.put(uuid.trim(), new JSONObject(true).fluentPut("id", Integer.parseInt(a.get("id"))).fluentPut("title", a.get("title"))
						.fluentPut("version", a.get("version")));
			}
		}
		return ok().fluentPut("data", data);
	}

	// ------------------------------------------------------------------ authorisation requests

	private JSONObject applyForApp(Map<String, Object> p, HttpServletRequest req) {
		Map<String, String> account = accountOf(p, req);
		if (account == null) {
			return fail("token无效");
		}
		String type = str(p, "applyType");
		if (!"temporary".equals(type) && !"permanent".equals(type)) {
			return fail("参数错误");
		}
		Map<String, String> a = one("select id, title from appstore_app where folderid = ? and businesstype <> 'module' order by id desc", str(p, "appId"));
		if (a == null) {
			return fail("应用不存在");
		}
		int id;
		synchronized (AppStoreServlet.class) {
			id = nextId("appstore_apply");
			new RecordSet().executeUpdate("insert into appstore_apply (id, appid, folderid, applytype, cid, companyname, license, accountid, status,"
							+ " createdate, createtime) values (?,?,?,?,?,?,?,?,'applying',?,?)", id, a.get("id"), str(p, "appId"), type,
					str(p, "customerId", "cid"), str(p, "companyName"), str(p, "license"), account.get("id"), today(), now());
		}
		return ok().fluentPut("requestId", String.valueOf(id)).fluentPut("demoId", a.get("id")).fluentPut("authOrderNumber", orderNumber(id))
				.fluentPut("authAppName", a.get("title")).fluentPut("applicantId", account.get("id"))
				.fluentPut("cloudAccount", account.get("account")).fluentPut("applicantName", account.get("account"));
	}

	private static String orderNumber(int requestId) {
		return "AR" + String.format("%08d", requestId);
	}

	private JSONObject applyList(Map<String, Object> p, HttpServletRequest req) {
		Map<String, String> account = accountOf(p, req);
		if (account == null) {
			return fail("token无效");
		}
		String where = " from appstore_apply r join appstore_app a on a.id = r.appid where r.accountid = ? and r.cid = ?"
				+ " and a.title like ?" + (blank(str(p, "demoType")) ? "" : " and a.demotype = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(account.get("id"));
		args.add(str(p, "cid"));
		args.add("%" + decode(str(p, "keyword")) + "%");
		if (!blank(str(p, "demoType"))) {
			args.add(str(p, "demoType"));
		}
		int size = intOf(str(p, "pageSize"), 10);
		int page = Math.max(1, intOf(str(p, "pageNum"), 1));
		JSONArray list = new JSONArray();
		for (Map<String, String> r : rows("select r.id, r.appid, r.folderid, a.title, r.applytype, r.status, r.cid, r.createdate, r.createtime"
				+ where + " order by r.id desc limit " + size + " offset " + (page - 1) * size, args.toArray())) {
			JSONObject item = new JSONObject(true);
			item.put("requestId", r.get("id"));
			item.put("authOrderNumber", orderNumber(Integer.parseInt(r.get("id"))));
			item.put("demoId", r.get("appid"));
			item.put("appId", r.get("folderid"));
			item.put("appName", r.get("title"));
			item.put("applyType", r.get("applytype"));
			item.put("applyStatus", r.get("status"));
			item.put("customerId", r.get("cid"));
			item.put("applyTime", r.get("createdate") + " " + r.get("createtime"));
			list.add(item);
		}
		int count = Integer.parseInt(one("select count(1) as n" + where, args.toArray()).get("n"));
		return ok().fluentPut("applyList", list).fluentPut("count", count);
	}

	// ------------------------------------------------------------------ plumbing

	/** Parameters from the query, a form, a JSON body or a multipart body (the file under FILE); the fields ecode
	 *  encodes in forms decoded. */
	private static Map<String, Object> params(HttpServletRequest req) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		String type = req.getContentType() == null ? "" : req.getContentType().toLowerCase();
		if (type.startsWith("multipart/")) {
			for (String key : req.getParameterMap().keySet()) {
				p.put(key, req.getParameter(key));
			}
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			upload.setHeaderEncoding("UTF-8");
			for (FileItem item : upload.parseRequest(req)) {
				if (item.isFormField()) {
					p.put(item.getFieldName(), item.getString("UTF-8"));
				} else {
					p.put(FILE, item.get());
				}
			}
		} else if (type.startsWith("application/json")) {
			for (String key : req.getParameterMap().keySet()) {
				p.put(key, req.getParameter(key));
			}
			InputStream in = req.getInputStream();
			JSONObject body = JSON.parseObject(new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
			if (body != null) {
				for (Map.Entry<String, Object> e : body.entrySet()) {
					if (e.getValue() != null) {
						p.put(e.getKey(), String.valueOf(e.getValue()));
					}
				}
			}
		} else {
			for (String key : req.getParameterMap().keySet()) {
				p.put(key, req.getParameter(key));
			}
		}
		for (String key : type.startsWith("application/json") ? new String[0] : ENCODED) {
			if (p.get(key) instanceof String) {
				p.put(key, decode((String) p.get(key)));
			}
		}
		return p;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** The first non-blank of the named parameters, "" if none. */
	static String str(Map<String, Object> p, String... keys) {
		for (String key : keys) {
			Object v = p.get(key);
			if (v instanceof String && !blank((String) v) && !"null".equals(v)) {
				return ((String) v).trim();
			}
		}
		return "";
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static JSONObject ok() {
		return new JSONObject(true).fluentPut("status", true);
	}

	static JSONObject fail(String msg) {
		return new JSONObject(true).fluentPut("status", false).fluentPut("msg", msg);
	}

	static List<Map<String, String>> rows(String sql, Object... args) {
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, args);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] cols = rs.getColumnName();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < cols.length; i++) {
				row.put(cols[i], rs.getString(i + 1));
			}
			list.add(row);
		}
		return list;
	}

	static Map<String, String> one(String sql, Object... args) {
		List<Map<String, String>> list = rows(sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	static JSONArray column(String sql, Object... args) {
		JSONArray values = new JSONArray();
		for (Map<String, String> row : rows(sql, args)) {
			values.add(row.values().iterator().next());
		}
		return values;
	}

	/** Next id of a store table; callers hold the class lock. */
	static int nextId(String table) {
		return Integer.parseInt(one("select coalesce(max(id), 0) + 1 as n from " + table).get("n"));
	}

	private static String safeName(String name) {
		return nz(name).replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	static String sha256(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	static String base(HttpServletRequest req) {
		return req == null ? "" : req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath() + req.getServletPath();
	}
}
