package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.task.EcodeDevelopTask;

import standin.Host;
import weaver.conn.RecordSet;

/** Administration jobs: data permissions, app versions, operation-log revert, attachment backup, localize, the develop-rights task. */
public class AdminTest {

	private static String unique(String name) {
		return name + UUID.randomUUID().toString().substring(0, 8);
	}

	private static String newType(Host admin) throws Exception {
		return admin.postJson("/api/ecode/type/add", "name", unique("admType")).getString("id");
	}

	private static String newApp(Host admin, String typeId) throws Exception {
		return admin.postJson("/api/cloudstore/ecode/addFolder", "name", unique("admApp"), "typeId", typeId).getString("folderId");
	}

	private static String newFile(Host admin, String appId, String name, String type, String content) throws Exception {
		return admin.postJson("/api/cloudstore/ecode/addFile", "folderId", appId, "name", name, "type", type,
				"content", content, "compiledContent", content).getString("id");
	}

	private static String db(String sql, Object... params) {
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, params);
		return rs.next() ? rs.getString(1) : null;
	}

	private static void grant(Host admin, String typeId, String level) throws Exception {
		assertTrue(admin.postJson("/api/ecode/permission/add", "typeId", typeId, "objectId", "2", "objectType", "user",
				"permission", level).getBooleanValue("api_status"));
	}

	@Test
	public void permissionsAreListedAddedUpdatedAndDeleted() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String type = newType(admin);
		grant(admin, type, "readonly");
		JSONObject list = admin.getJson("/api/ecode/permission/list", "typeId", type);
		JSONObject row = list.getJSONArray("datas").getJSONObject(0);
		assertEquals(1, list.getIntValue("count"));
		assertEquals("readonly", row.getString("permission"));
		assertEquals("Developer", row.getString("objectName"));
		String id = row.getString("id");

		// only an ecode administrator may change a grant; a level outside the list is not granted
		Host dev = Host.login("dev", "dev123");
		dev.postJson("/api/ecode/permission/update", "id", id, "permission", "deletable");
		assertEquals("readonly", db("select permission from cloudstore_permission where id = ?", id));
		admin.postJson("/api/ecode/permission/update", "id", id, "permission", "editable");
		assertEquals("editable", db("select permission from cloudstore_permission where id = ?", id));
		admin.postJson("/api/ecode/permission/add", "typeId", type, "objectId", "2", "objectType", "user", "permission", "owner");
		assertEquals("1", db("select count(1) from cloudstore_permission where typeid = ?", type));

		assertTrue(admin.getJson("/api/ecode/permission/roleList").getJSONArray("datas").toJSONString().contains("ecode developers"));
		admin.postJson("/api/ecode/permission/delete", "ids", id);
		assertEquals("0", db("select count(1) from cloudstore_permission where typeid = ?", type));
	}

	@Test
	public void eachPermissionLevelAllowsOnlyItsActions() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Host dev = Host.login("dev", "dev123");
		String[] levels = {"readonly", "editable", "deletable"};
		Map<String, String> apps = new HashMap<String, String>();
		for (String level : levels) {
			String type = newType(admin);
			grant(admin, type, level);
			apps.put(level, newApp(admin, type));
		}
		String hidden = newApp(admin, newType(admin));
		String before = EcodeManager.getValue("system", "dataAuthority");
		EcodeManager.setValue("system", "dataAuthority", "y");
		try {
			JSONArray seen = dev.getJson("/api/ecode/permission/folderlist", "pageSize", "1000").getJSONArray("datas");
			Map<String, String> seenLevels = new HashMap<String, String>();
			for (int i = 0; i < seen.size(); i++) {
				seenLevels.put(seen.getJSONObject(i).getString("id"), seen.getJSONObject(i).getString("permission"));
			}
			assertFalse(seenLevels.containsKey(hidden));
			for (String level : levels) {
				String app = apps.get(level);
				assertEquals(level, seenLevels.get(app));
				dev.postJson("/api/cloudstore/ecode/updateFolderName", "folderId", app, "name", "renamed" + level);
				assertEquals(!"readonly".equals(level), ("renamed" + level).equals(db("select name from cloudstore_codefolder where id = ?", app)));
				dev.postJson("/api/cloudstore/ecode/logicalDeleteFolder", "folderId", app);
				assertEquals("deletable".equals(level) ? "1" : "0", db("select deleted from cloudstore_codefolder where id = ?", app));
			}
		} finally {
			EcodeManager.setValue("system", "dataAuthority", before);
		}
	}

	@Test
	public void versionsAreTakenOnChangeComparedAndReverted() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = newApp(admin, newType(admin));
		String main = newFile(admin, app, "main", "js", "console.log('v1');");
		admin.postJson("/api/ecode/version/add", "appId", app);
		admin.postJson("/api/ecode/version/add", "appId", app);
		assertEquals("1", db("select count(1) from cloudstore_appversion where appid = ?", app));

		admin.postJson("/api/cloudstore/ecode/updateFile", "id", main, "content", "console.log('v2');", "compiledContent", "console.log('v2');");
		newFile(admin, app, "extra", "css", ".extra{}");
		assertTrue(admin.postJson("/api/ecode/version/add", "appId", app).getBooleanValue("api_status"));
		JSONArray versions = admin.getJson("/api/ecode/version/list", "appId", app).getJSONArray("datas");
		assertEquals(2, versions.size());
		String second = versions.getJSONObject(0).getString("id");
		String first = versions.getJSONObject(1).getString("id");

		Map<String, String> diff = new HashMap<String, String>();
		statuses(admin.getJson("/api/ecode/version/compare", "id", second, "otherId", first).getJSONObject("result"), diff);
		assertEquals("modified", diff.get("main.js"));
		assertEquals("additional", diff.get("extra.css"));

		assertTrue(admin.postJson("/api/ecode/version/revert", "appId", app, "id", first).getBooleanValue("api_status"));
		assertEquals("1", db("select count(1) from cloudstore_codesegment where folderid = ? and deleted = 0", app));
		String restored = db("select id from cloudstore_codesegment where folderid = ? and deleted = 0 and name = 'main.js'", app);
		assertEquals("console.log('v1');", admin.getJson("/api/cloudstore/ecode/one", "id", restored).getJSONObject("data").getString("content"));
	}

	private static void statuses(JSONObject tree, Map<String, String> into) {
		into.put(tree.getString("name"), tree.getString("status"));
		JSONArray children = tree.getJSONArray("children");
		for (int i = 0; children != null && i < children.size(); i++) {
			statuses(children.getJSONObject(i), into);
		}
	}

	@Test
	public void operationLogIsRevertedBackToTheChosenEntry() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = newApp(admin, newType(admin));
		String a = newFile(admin, app, "a", "js", "var a;");
		admin.postJson("/api/cloudstore/ecode/updateFile", "id", a, "content", "var a=2;", "compiledContent", "var a=2;");
		admin.postJson("/api/cloudstore/ecode/updateName", "id", a, "name", "b.js");
		String c = newFile(admin, app, "c", "js", "var c;");
		JSONObject log = admin.getJson("/api/cloudstore/ecode/operateList", "folderId", app);
		assertEquals(5, log.getIntValue("count"));
		assertEquals("insert", log.getJSONArray("datas").getJSONObject(0).getString("operateType"));

		assertTrue(admin.postJson("/api/cloudstore/ecode/revert", "folderId", app, "toVersion", "1").getBooleanValue("api_status"));
		assertEquals("a.js", db("select name from cloudstore_codesegment where id = ?", a));
		assertEquals("var a;", admin.getJson("/api/cloudstore/ecode/one", "id", a).getJSONObject("data").getString("content"));
		assertEquals("1", db("select deleted from cloudstore_codesegment where id = ?", c));
	}

	@Test
	public void attachmentsAreBackedUpListedAndRepaired() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = newApp(admin, newType(admin));
		String content = "var backup = '" + unique("b") + "';";
		String file = newFile(admin, app, "kept", "js", content);
		int attachId = Integer.parseInt(db("select attachmentid from cloudstore_codesegment where id = ?", file));
		new RecordSet().executeUpdate("delete from cloudstore_sourcecode where id = ?", attachId);

		JSONObject back = admin.getJson("/api/ecode/backAllAttachment");
		assertTrue(JSONObject.parseObject(back.getString("otherParams")).getIntValue("size") > 0);
		JSONObject shown = admin.getJson("/api/ecode/allAttachment", "attachId", String.valueOf(attachId));
		assertEquals(content, shown.getString("resContent"));
		assertFalse(content.equals(shown.getString("originContent")));
		// v2 first copies the backup with SQL Server's "select * into", which MySQL refuses: nothing is deleted
		assertTrue(admin.getJson("/api/ecode/backAllAttachmentv2").getBooleanValue("api_status"));
		assertEquals(content, admin.getJson("/api/ecode/allAttachment", "attachId", String.valueOf(attachId)).getString("datas"));

		new RecordSet().executeUpdate("insert into cloudstore_sourcecode (id,content,encrypted) values (?,?,?)", 0, "broken", "n");
		JSONArray zero = admin.getJson("/api/ecode/list0attach").getJSONArray("datas");
		for (int i = 0; i < zero.size(); i++) {
			if ("broken".equals(zero.getJSONObject(i).getString("content"))) {
				assertEquals(0, zero.getJSONObject(i).getIntValue("id"));
			}
		}
		assertTrue(zero.toJSONString().contains("broken"));
		admin.getJson("/api/ecode/repaire0attach");
		assertEquals("0", db("select count(1) from cloudstore_sourcecode where id <= 0"));
	}

	@Test
	public void localizeZipsTheReleasedAppsOnly() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String type = newType(admin);
		String[] apps = {newApp(admin, type), newApp(admin, type), newApp(admin, type)};
		for (int i = 0; i < apps.length; i++) {
			newFile(admin, apps[i], "index" + i, "js", "var app" + i + ";");
			if (i < 2) {
				assertTrue(admin.postJson("/api/cloudstore/ecode/release", "folderId", apps[i]).getBooleanValue("api_status"));
			}
		}
		String path = admin.getJson("/api/ecode/localize", "appIds", apps[0] + "," + apps[1] + "," + apps[2]).getString("localizePath");
		Set<String> entries = new HashSet<String>();
		try (InputStream in = new URL(Host.url(path)).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				entries.add(e.getName().substring(e.getName().indexOf('/') + 1));
			}
		}
		assertTrue(entries.contains("cloudstore/release/" + apps[0] + "/index.js"));
		assertTrue(entries.contains("cloudstore/release/" + apps[1] + "/index.js"));
		assertFalse(entries.toString().contains(apps[2]));
	}

	@Test
	public void developTaskWithdrawsRightsWhoseCodeIsBlankOrRefused() throws Exception {
		Host.launcher();
		String[] apps = {unique("devBlank"), unique("devRefused"), unique("devTemp")};
		String[][] auths = {{"develop", ""}, {"develop", "NOTACODE"}, {"temporary", ""}};
		RecordSet rs = new RecordSet();
		for (int i = 0; i < apps.length; i++) {
			rs.executeUpdate("insert into cloudstore_codefolder (id,name,parentid,deleted,develop,foldertype) values (?,?,?,?,?,?)", apps[i], apps[i], "root", 0, "y",
					"f7dc85d3db774409b45d82b4f91668c6"); // an app as the code makes it: in a category (the default one)
			rs.executeUpdate("insert into cloudstore_authorized (authappid,realappid,authtype,authcode,effective) values (?,?,?,?,?)",
					apps[i], "," + apps[i] + ",", auths[i][0], auths[i][1], "y");
		}
		new EcodeDevelopTask().run();
		for (int i = 0; i < apps.length; i++) {
			String expected = i < 2 ? "n" : "y";
			assertEquals(expected, db("select develop from cloudstore_codefolder where id = ?", apps[i]));
			assertEquals(expected, db("select effective from cloudstore_authorized where authappid = ?", apps[i]));
		}
	}
}
