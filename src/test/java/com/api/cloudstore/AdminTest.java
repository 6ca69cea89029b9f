package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Host.one;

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
		assertEquals("readonly", one("select permission from cloudstore_permission where id = ?", id));
		dev.postJson("/api/ecode/permission/add", "typeId", type, "objectId", "2", "objectType", "user", "permission", "deletable");
		dev.postJson("/api/ecode/permission/delete", "ids", id);
		assertEquals("readonly", one("select group_concat(permission) from cloudstore_permission where typeid = ?", type));
		admin.postJson("/api/ecode/permission/update", "id", id, "permission", "editable");
		assertEquals("editable", one("select permission from cloudstore_permission where id = ?", id));
		admin.postJson("/api/ecode/permission/add", "typeId", type, "objectId", "2", "objectType", "user", "permission", "owner");
		assertEquals("1", one("select count(1) from cloudstore_permission where typeid = ?", type));

		assertTrue(admin.getJson("/api/ecode/permission/roleList").getJSONArray("datas").toJSONString().contains("ecode developers"));
		// once somebody holds the ecode administration right, the system administrator needs it too
		RecordSet rs = new RecordSet();
		rs.executeUpdate("insert into hrmrolemembers (roleid, resourceid, rolelevel) values (2, 2, '2')");
		try {
			dev.postJson("/api/ecode/permission/update", "id", id, "permission", "deletable");
			admin.postJson("/api/ecode/permission/update", "id", id, "permission", "readonly");
			assertEquals("deletable", one("select permission from cloudstore_permission where id = ?", id));
		} finally {
			rs.executeUpdate("delete from hrmrolemembers where roleid = 2");
		}
		admin.postJson("/api/ecode/permission/delete", "ids", id);
		assertEquals("0", one("select count(1) from cloudstore_permission where typeid = ?", type));
	}

	@Test
	public void versionsAreTakenOnChangeComparedAndReverted() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = admin.newApp(newType(admin), unique("admApp"));
		String main = admin.newFile(app, "main", "js", "console.log('v1');", "console.log('v1');");
		admin.postJson("/api/ecode/version/add", "appId", app);
		admin.postJson("/api/ecode/version/add", "appId", app);
		assertEquals("1", one("select count(1) from cloudstore_appversion where appid = ?", app));

		admin.postJson("/api/cloudstore/ecode/updateFile", "id", main, "content", "console.log('v2');", "compiledContent", "console.log('v2');");
		admin.newFile(app, "extra", "css", ".extra{}", ".extra{}");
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
		assertEquals("1", one("select count(1) from cloudstore_codesegment where folderid = ? and deleted = 0", app));
		String restored = one("select id from cloudstore_codesegment where folderid = ? and deleted = 0 and name = 'main.js'", app);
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
		String app = admin.newApp(newType(admin), unique("admApp"));
		String a = admin.newFile(app, "a", "js", "var a;", "var a;");
		admin.postJson("/api/cloudstore/ecode/updateFile", "id", a, "content", "var a=2;", "compiledContent", "var a=2;");
		admin.postJson("/api/cloudstore/ecode/updateName", "id", a, "name", "b.js");
		String c = admin.newFile(app, "c", "js", "var c;", "var c;");
		JSONObject log = admin.getJson("/api/cloudstore/ecode/operateList", "folderId", app);
		assertEquals(5, log.getIntValue("count"));
		assertEquals("insert", log.getJSONArray("datas").getJSONObject(0).getString("operateType"));

		assertTrue(admin.postJson("/api/cloudstore/ecode/revert", "folderId", app, "toVersion", "1").getBooleanValue("api_status"));
		assertEquals("a.js", one("select name from cloudstore_codesegment where id = ?", a));
		assertEquals("var a;", admin.getJson("/api/cloudstore/ecode/one", "id", a).getJSONObject("data").getString("content"));
		assertEquals("1", one("select deleted from cloudstore_codesegment where id = ?", c));
	}

	@Test
	public void attachmentsAreBackedUpListedAndRepaired() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = admin.newApp(newType(admin), unique("admApp"));
		String content = "var backup = '" + unique("b") + "';";
		String file = admin.newFile(app, "kept", "js", content, content);
		int attachId = Integer.parseInt(one("select attachmentid from cloudstore_codesegment where id = ?", file));
		new RecordSet().executeUpdate("delete from cloudstore_sourcecode where id = ?", attachId);

		JSONObject back = admin.getJson("/api/ecode/backAllAttachment");
		assertTrue(JSONObject.parseObject(back.getString("otherParams")).getIntValue("size") > 0);
		JSONObject shown = admin.getJson("/api/ecode/allAttachment", "attachId", String.valueOf(attachId));
		assertEquals(content, shown.getString("resContent"));
		assertFalse(content.equals(shown.getString("originContent")));
		// v2 copies the backup into cloudstore_codebak, clears it and backs everything up again, also when run twice
		assertTrue(admin.getJson("/api/ecode/backAllAttachmentv2").getBooleanValue("api_status"));
		assertTrue(admin.getJson("/api/ecode/backAllAttachmentv2").getBooleanValue("api_status"));
		assertEquals("2", one("select count(*) from cloudstore_codebak where id = ?", attachId));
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
		assertEquals("0", one("select count(1) from cloudstore_sourcecode where id <= 0"));
	}

	@Test
	public void localizeZipsTheReleasedAppsOnly() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String type = newType(admin);
		String[] apps = {admin.newApp(type, unique("admApp")), admin.newApp(type, unique("admApp")), admin.newApp(type, unique("admApp"))};
		for (int i = 0; i < apps.length; i++) {
			admin.newFile(apps[i], "index" + i, "js", "var app" + i + ";", "var app" + i + ";");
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
			assertEquals(expected, one("select develop from cloudstore_codefolder where id = ?", apps[i]));
			assertEquals(expected, one("select effective from cloudstore_authorized where authappid = ?", apps[i]));
		}
	}
}
