package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Host.attachment;
import static standin.Host.one;
import static standin.Host.text;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.dao.SourceCodeDao;
import com.pritavel.dev.entry.EcodeManager;

import standin.Host;
import weaver.conn.RecordSet;
import weaver.general.GCONST;

/** Workspace jobs (browse, categories, folders and apps, code files, recycle bin) and the rules they rest on. */
public class WorkspaceTest {

	private static final String S = Long.toString(System.nanoTime() % 2176782336L, 36);
	private static final String ECODE = "/api/cloudstore/ecode/";
	private static final String TYPE = "/api/ecode/type/";

	@Test
	public void browseSetsUpTheWorkspaceOnceAndListsTheTree() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		EcodeManager.setValue("system", "init", "n"); // as on a fresh install, whatever ran before in this database
		JSONObject first = admin.getJson(ECODE + "fileListByFolder");
		assertTrue(first.getBooleanValue("api_status"));
		String sysId = one("select id from cloudstore_codefolder where parentid = 'root' and attribute = 'system'");
		assertTrue(first.getJSONArray("childFolder").toJSONString().contains(sysId));
		assertEquals("y", one("select datavalue from cloudstore_ecodeconfig where datatype = 'system' and datakey = 'init'"));
		assertEquals("y", one("select officialplugin from cloudstore_foldertype where id = 'eca181b66f894514a8cd1f53d267cae2'"));
		String root = GCONST.getRootPath();
		String init = read(new File(root, "cloudstore/dev/init.js"));
		assertTrue(init.startsWith(read(new File(root, "cloudstore/dev/ecodeSDK.js"))));
		assertTrue(init.contains(read(new File(root, "cloudstore/dev/weaJs.js"))));
		assertEquals(read(new File(root, "cloudstore/dev/ecode.js")) + "\n", read(new File(root, "spa/coms/ssoConfig/config.js")));
		assertEquals(read(new File(root, "cloudstore/dev/ecodeSDK.js")), text(attachment(Integer.parseInt(
				one("select attachmentid from cloudstore_codesegment where folderid = 'system' and name = 'ecodeSDK.js'")))));
		assertTrue(read(new File(root, "WEB-INF/log4jinit.properties")).contains("log4j.logger.cloudstore="));

		String before = counts();
		assertTrue(admin.getJson(ECODE + "fileListByFolder").getBooleanValue("api_status"));
		assertEquals(before, counts());
		assertEquals(init, read(new File(root, "cloudstore/dev/init.js")));

		JSONObject tree = admin.getJson(TYPE + "tree");
		assertEquals(sysId, tree.getJSONObject("system").getString("id"));
		assertTrue(tree.getJSONArray("typeList").toJSONString().contains("7e22d9ffce3f4fcf90711c368d0e5606"));
		assertTrue(admin.get(ECODE + "folderList").contains(sysId));
		assertTrue(admin.getJson(ECODE + "folderTree", "folderId", sysId).getJSONArray("folderTree").toJSONString().contains("config.js"));
		assertFalse(Host.login("guest", "guest123").getJson(ECODE + "fileListByFolder").getBooleanValue("hasRight"));
	}

	@Test
	public void categoriesAreAddedRenamedCopiedSwitchedDeletedAndRecovered() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String type = ok(admin.postJson(TYPE + "add", "name", "wsCat" + S)).getString("id");
		assertEquals("root", one("select parentid from cloudstore_foldertype where id = ? and deleted = 0", type));
		ok(admin.postJson(TYPE + "updateName", "id", type, "name", "wsCatR" + S));
		ok(admin.postJson(TYPE + "topping", "id", type));
		assertEquals(one("select min(shownum) from cloudstore_foldertype where deleted = 0"), one("select shownum from cloudstore_foldertype where id = ?", type));
		String child = ok(admin.postJson(TYPE + "add", "name", "wsSub" + S, "parentId", type)).getString("id");
		String app = admin.newApp(type, "wsCatApp" + S);

		assertEquals("201", admin.postJson("/api/ecode/demo/switchType2Project", "typeId", type, "enable", "y").getString("code"));
		ok(admin.postJson("/api/ecode/demo/switchType2Project", "typeId", child, "enable", "y"));
		assertEquals("project", one("select businesstype from cloudstore_foldertype where id = ?", child));

		ok(admin.postJson(TYPE + "copyType", "typeId", type, "targetId", ""));
		assertEquals("2", one("select count(*) from cloudstore_foldertype where name = ?", "wsCatR" + S));
		assertEquals("2", one("select count(*) from cloudstore_codefolder where name = ? and parentid = 'root'", "wsCatApp" + S));
		String target = ok(admin.postJson(TYPE + "add", "name", "wsCatT" + S)).getString("id");
		ok(admin.postJson(TYPE + "copyType", "typeId", child, "targetId", target));
		assertEquals("wsSub" + S, one("select name from cloudstore_foldertype where parentid = ?", target));

		ok(admin.postJson(TYPE + "logicalDelete", "id", type));
		assertEquals("1", one("select deleted from cloudstore_foldertype where id = ?", child));
		assertEquals("1", one("select deleted from cloudstore_codefolder where id = ?", app));
		ok(admin.postJson(TYPE + "logicalRecover", "id", type));
		assertEquals("0|0", one("select concat(deleted, '|', (select deleted from cloudstore_foldertype where id = ?)) from cloudstore_foldertype where id = ?", child, type));
		assertEquals("0", one("select deleted from cloudstore_codefolder where id = ?", app));
		ok(admin.postJson(TYPE + "physicalDelete", "id", type));
		assertEquals("", one("select id from cloudstore_foldertype where id = ?", type));
	}

	@Test
	public void foldersAndAppsAreAddedRenamedMovedCopiedAndDeleted() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String type = ok(admin.postJson(TYPE + "add", "name", "wsFolders" + S)).getString("id");
		String app1 = admin.newApp(type, "wsApp1" + S);
		String app2 = admin.newApp(type, "wsApp2" + S);
		assertEquals("2", one("select count(*) from cloudstore_codefolder where parentid = ? and attribute in ('config', 'resource')", app1));
		assertEquals("6", one("select count(*) from cloudstore_codesegment where folderid = (select id from cloudstore_codefolder where parentid = ? and attribute = 'config')", app1));

		String sub = ok(admin.postJson(ECODE + "addFolder", "name", "wsSub", "parentId", app1)).getString("folderId");
		admin.newFile(sub, "inSub", "js", "var s = 1;", "var s = 1;");
		ok(admin.postJson(ECODE + "updateFolderName", "folderId", sub, "name", "wsSubR"));
		ok(admin.postJson(ECODE + "updateParentFolder", "folderId", sub, "parentId", app2));
		assertEquals("wsSubR|" + app2, one("select concat(name, '|', parentid) from cloudstore_codefolder where id = ?", sub));
		ok(admin.postJson(ECODE + "topping", "folderId", app1));
		assertEquals(one("select min(shownum) from cloudstore_codefolder where parentid = 'root' and deleted = 0 and shownum != -999999"),
				one("select shownum from cloudstore_codefolder where id = ?", app1));

		ok(admin.postJson(TYPE + "copyFolder", "folderId", sub, "targetId", app1));
		String copy = one("select id from cloudstore_codefolder where parentid = ? and name = 'wsSubR'", app1);
		assertEquals("1", one("select count(*) from cloudstore_codesegment where folderid = ? and name = 'inSub.js'", copy));
		ok(admin.postJson(TYPE + "copyFolder", "folderId", copy, "targetId", sub, "cutting", "y"));
		assertEquals(sub, one("select parentid from cloudstore_codefolder where id = ?", copy));

		ok(admin.postJson(ECODE + "logicalDeleteFolder", "folderId", sub));
		assertEquals("1", one("select deleted from cloudstore_codesegment where folderid = ?", sub));
		ok(admin.postJson(ECODE + "logicalRecoverFolder", "folderId", sub));
		assertEquals("0", one("select deleted from cloudstore_codesegment where folderid = ?", sub));
		ok(admin.postJson(ECODE + "physicalDeleteFolder", "folderId", app1));
		assertEquals("0", one("select count(*) from cloudstore_codefolder where id = ? or parentid = ?", app1, app1));
	}

	@Test
	public void codeFilesKeepTheirContentThroughUpdateRenameMoveCopyAndDelete() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = admin.newApp(ok(admin.postJson(TYPE + "add", "name", "wsFiles" + S)).getString("id"), "wsFilesApp" + S);
		String sub = ok(admin.postJson(ECODE + "addFolder", "name", "wsLib", "parentId", app)).getString("folderId");
		JSONObject added = ok(admin.postJson(ECODE + "addFile", "folderId", app, "name", "main", "type", "js",
				"content", "const a = 1;", "compiledContent", "var a = 1;"));
		String id = added.getString("id");
		assertEquals("const a = 1;", text(attachment(added.getIntValue("attachmentId"))));
		assertEquals("var a = 1;", text(attachment(Integer.parseInt(one("select compiledid from cloudstore_codesegment where id = ?", id)))));
		admin.newFile(app, "style", "css", ".ws { color: red; }", ".ws { color: red; }");
		admin.newFile(app, "readme", "md", "# ws", "# ws");
		assertEquals("main.js,readme.md,style.css", one("select group_concat(name order by name) from cloudstore_codesegment where folderid = ?", app));
		assertEquals("const a = 1;", ok(admin.getJson(ECODE + "one", "id", id)).getJSONObject("data").getString("content"));

		int attach = ok(admin.postJson(ECODE + "updateFile", "id", id, "content", "const a = 2;", "compiledContent", "var a = 2;")).getIntValue("attachmentId");
		assertEquals("const a = 2;", text(attachment(attach)));
		assertEquals("const a = 2;", new SourceCodeDao().find(attach));
		JSONObject complete = ok(admin.getJson(ECODE + "complete", "id", id)).getJSONObject("data");
		assertEquals("const a = 2;", complete.getString("content"));
		assertEquals(2, complete.getIntValue("currentVersion"));

		ok(admin.postJson(ECODE + "updateName", "id", id, "name", "entry.js"));
		ok(admin.postJson(ECODE + "updateFolderOfFile", "id", id, "folderId", sub));
		assertEquals("entry.js|" + sub, one("select concat(name, '|', folderid) from cloudstore_codesegment where id = ?", id));
		ok(admin.postJson(TYPE + "copyFile", "id", id, "folderId", app));
		assertEquals(String.valueOf(attach), one("select attachmentid from cloudstore_codesegment where folderid = ? and name = 'entry.js'", app));

		ok(admin.postJson(ECODE + "logicalDeleteFile", "id", id));
		assertEquals("1", one("select deleted from cloudstore_codesegment where id = ?", id));
		ok(admin.postJson(ECODE + "logicalRecoverFile", "id", id));
		assertEquals("0", one("select deleted from cloudstore_codesegment where id = ?", id));
		ok(admin.postJson(ECODE + "physicalDeleteFile", "id", id));
		assertEquals("", one("select id from cloudstore_codesegment where id = ?", id));
	}

	@Test
	public void trashListsWhatIsDeletedAndClearTrashRemovesIt() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = admin.newApp(ok(admin.postJson(TYPE + "add", "name", "wsTrash" + S)).getString("id"), "wsTrashApp" + S);
		String file = admin.newFile(app, "gone", "js", "var g = 1;", "var g = 1;");
		String folder = ok(admin.postJson(ECODE + "addFolder", "name", "wsBin", "parentId", app)).getString("folderId");
		String inFolder = admin.newFile(folder, "inBin", "css", ".b {}", ".b {}");
		ok(admin.postJson(ECODE + "logicalDeleteFile", "id", file));
		ok(admin.postJson(ECODE + "logicalDeleteFolder", "folderId", folder));

		JSONObject trash = ok(admin.getJson(ECODE + "trashList"));
		assertTrue(trash.getJSONArray("files").toJSONString().contains(file));
		assertTrue(trash.getJSONArray("folders").toJSONString().contains(folder));
		assertTrue(trash.getJSONArray("folders").toJSONString().contains(inFolder));

		ok(admin.postJson(ECODE + "clearTrash"));
		assertEquals("0", one("select count(*) from cloudstore_codesegment where id in (?, ?)", file, inFolder));
		assertEquals("", one("select id from cloudstore_codefolder where id = ?", folder));
		assertFalse(admin.get(ECODE + "trashList").contains(file));
	}

	@Test
	public void lockedAppRefusesChanges() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = admin.newApp(ok(admin.postJson(TYPE + "add", "name", "wsLocked" + S)).getString("id"), "wsLockedApp" + S);
		String file = admin.newFile(app, "locked", "js", "var l = 1;", "var l = 1;");
		String sub = ok(admin.postJson(ECODE + "addFolder", "name", "wsLockedSub", "parentId", app)).getString("folderId");
		new RecordSet().executeUpdate("update cloudstore_codefolder set islocked = 'y' where id = ?", app);
		assertEquals("159", admin.postJson(ECODE + "physicalDeleteFile", "id", file).getString("code"));
		assertEquals("159", admin.postJson(ECODE + "updateFolderOfFile", "id", file, "folderId", sub).getString("code"));
		assertEquals("159", admin.postJson(ECODE + "updateParentFolder", "folderId", sub, "parentId", "").getString("code"));
		assertEquals("159", admin.postJson(ECODE + "updateFile", "id", file, "content", "var l = 2;").getString("code"));
		assertEquals("159", admin.postJson(ECODE + "updateName", "id", file, "name", "other.js").getString("code"));
		assertEquals("159", admin.postJson(ECODE + "updateFolderName", "folderId", app, "name", "other").getString("code"));
		assertEquals("159", admin.postJson(ECODE + "logicalDeleteFolder", "folderId", app).getString("code"));
		assertEquals("159", admin.postJson(ECODE + "physicalDeleteFolder", "folderId", app).getString("code"));
		assertEquals("locked.js|1|0|" + app, one("select concat(name, '|', version, '|', deleted, '|', folderid) from cloudstore_codesegment where id = ?", file));
		assertEquals(app, one("select parentid from cloudstore_codefolder where id = ?", sub));
		assertEquals("0", one("select deleted from cloudstore_codefolder where id = ?", app));
	}

	@Test
	public void defaultSystemFoldersOfficialCategoriesAndIllegalNamesAreRefused() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		admin.get(ECODE + "fileListByFolder");
		String app = admin.newApp(ok(admin.postJson(TYPE + "add", "name", "wsRefuse" + S)).getString("id"), "wsRefuseApp" + S);
		String config = one("select id from cloudstore_codefolder where parentid = ? and attribute = 'config'", app);
		String resources = one("select id from cloudstore_codefolder where parentid = ? and attribute = 'resource'", app);
		assertEquals("149", admin.postJson(ECODE + "addFile", "folderId", config, "name", "x", "type", "js", "content", "1").getString("code"));
		assertEquals("149", admin.postJson(ECODE + "logicalDeleteFolder", "folderId", resources).getString("code"));
		assertEquals("149", admin.postJson(ECODE + "physicalDeleteFolder", "folderId", config).getString("code"));
		assertEquals("149", admin.postJson(TYPE + "copyFolder", "folderId", config, "targetId", app).getString("code"));
		assertEquals("103", admin.postJson(ECODE + "addFolder", "name", "configMore", "parentId", app).getString("code"));
		String sys = one("select id from cloudstore_codefolder where parentid = 'root' and attribute = 'system'");
		assertEquals("154", admin.postJson(ECODE + "logicalDeleteFolder", "folderId", sys).getString("code"));
		assertEquals("0", one("select deleted from cloudstore_codefolder where id = ?", sys));
		assertEquals("141", admin.postJson(TYPE + "logicalDelete", "id", "7e22d9ffce3f4fcf90711c368d0e5606").getString("code"));
		assertEquals("149", admin.postJson(TYPE + "add", "name", "x", "parentId", "eca181b66f894514a8cd1f53d267cae2").getString("code"));

		assertEquals("108", admin.postJson(ECODE + "addFile", "folderId", app, "name", "page", "type", "html", "content", "x").getString("code"));
		assertEquals("104", admin.postJson(ECODE + "addFile", "folderId", app, "name", "compiled_x", "type", "js", "content", "x").getString("code"));
		String file = admin.newFile(app, "named", "js", "var n = 1;", "var n = 1;");
		assertEquals("108", admin.postJson(ECODE + "updateName", "id", file, "name", "named.css").getString("code"));
		assertEquals("named.js", one("select group_concat(name) from cloudstore_codesegment where folderid = ?", app));
		String twin = admin.newFile(app, "twin", "js", "var t = 1;", "var t = 1;");
		ok(admin.postJson(ECODE + "updateName", "id", twin, "name", "named"));
		assertEquals("named.js|1", one("select concat(name, '|', flownum) from cloudstore_codesegment where id = ?", twin));
		assertEquals("6", one("select count(*) from cloudstore_codesegment where folderid = ?", config));
	}

	@Test
	public void dataAuthorityGivesPlainUsersOnlyTheirCategoryLevel() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Host dev = Host.login("dev", "dev123");
		String type = ok(admin.postJson(TYPE + "add", "name", "wsPerm" + S)).getString("id");
		String app = admin.newApp(type, "wsPermApp" + S);
		String file = admin.newFile(app, "perm", "js", "var p = 1;", "var p = 1;");
		String sub = ok(admin.postJson(ECODE + "addFolder", "name", "wsPermSub", "parentId", app)).getString("folderId");
		String previous = EcodeManager.getValue("system", "dataAuthority");
		RecordSet rs = new RecordSet();
		try {
			EcodeManager.setValue("system", "dataAuthority", "y");
			assertFalse(dev.postJson(ECODE + "updateFile", "id", file, "content", "var p = 2;").getBooleanValue("hasRight"));
			assertNull(permissionOf(dev, type));
			rs.executeUpdate("insert into cloudstore_permission (typeid, objectid, objecttype, permission) values (?, '2', 'user', 'readonly')", type);
			assertEquals("readonly", permissionOf(dev, type));
			assertFalse(dev.postJson(ECODE + "updateFile", "id", file, "content", "var p = 2;").getBooleanValue("hasRight"));
			assertEquals(Boolean.FALSE, dev.postJson(ECODE + "physicalDeleteFile", "id", file).get("hasRight"));
			assertEquals(Boolean.FALSE, dev.postJson(ECODE + "release", "folderId", app).get("hasRight"));
			assertEquals(Boolean.FALSE, dev.getJson("/api/ecode/generate", "appId", app).get("hasRight"));
			rs.executeUpdate("update cloudstore_permission set permission = 'editable' where typeid = ?", type);
			ok(dev.postJson(ECODE + "updateFile", "id", file, "content", "var p = 2;"));
			assertFalse(dev.postJson(ECODE + "logicalDeleteFolder", "folderId", sub).getBooleanValue("hasRight"));
			rs.executeUpdate("update cloudstore_permission set permission = 'deletable' where typeid = ?", type);
			ok(dev.postJson(ECODE + "logicalDeleteFolder", "folderId", sub));
			assertEquals("1", one("select deleted from cloudstore_codefolder where id = ?", sub));
			ok(dev.postJson(ECODE + "physicalDeleteFolder", "folderId", sub));
			assertEquals(Boolean.FALSE, dev.postJson(ECODE + "clearTrash").get("hasRight"));
			assertEquals("2|0", one("select concat(version, '|', (select count(*) from cloudstore_codefolder where id = ?)) from cloudstore_codesegment where id = ?", sub, file));
		} finally {
			EcodeManager.setValue("system", "dataAuthority", previous);
			rs.executeUpdate("delete from cloudstore_permission where typeid = ?", type);
		}
	}

	@Test
	public void versionGrowsOnlyWhenContentOrNameChanges() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String app = admin.newApp(ok(admin.postJson(TYPE + "add", "name", "wsVersion" + S)).getString("id"), "wsVersionApp" + S);
		String file = admin.newFile(app, "ver", "js", "var v = 1;", "var v = 1;");
		int first = Integer.parseInt(one("select attachmentid from cloudstore_codesegment where id = ?", file));
		assertEquals(first, ok(admin.postJson(ECODE + "updateFile", "id", file, "content", "var v = 1;")).getIntValue("attachmentId"));
		assertEquals("1", one("select version from cloudstore_codesegment where id = ?", file));
		int second = ok(admin.postJson(ECODE + "updateFile", "id", file, "content", "var v = 2;")).getIntValue("attachmentId");
		assertNotEquals(first, second);
		ok(admin.postJson(ECODE + "updateFile", "id", file, "content", "var v = 3;"));
		assertEquals("3", one("select version from cloudstore_codesegment where id = ?", file));
		ok(admin.postJson(ECODE + "updateName", "id", file, "name", "ver2"));
		assertEquals("ver2.js|4", one("select concat(name, '|', version) from cloudstore_codesegment where id = ?", file));
		assertEquals("var v = 1;", text(attachment(first)));
	}

	private static JSONObject ok(JSONObject reply) {
		assertTrue(reply.toJSONString(), reply.getBooleanValue("api_status") && !reply.containsKey("hasRight"));
		return reply;
	}

	private static String read(File file) throws Exception {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	/** What the first-run set-up makes: the system folder and files, and the official categories. */
	private static String counts() {
		return one("select concat((select count(*) from cloudstore_codefolder where attribute = 'system'), '|',"
				+ " (select count(*) from cloudstore_codesegment where folderid = 'system' or attribute = 'system'), '|',"
				+ " (select count(*) from cloudstore_foldertype where officialplugin = 'y'))");
	}

	/** The level the browse tree shows the user for a top category, or null when the category is not shown. */
	private static String permissionOf(Host host, String typeId) throws Exception {
		for (Object o : ok(host.getJson(TYPE + "tree")).getJSONArray("typeList")) {
			JSONObject type = (JSONObject) o;
			if (typeId.equals(type.getString("id"))) {
				return type.getString("currentPermission");
			}
		}
		return null;
	}
}
