package com.api.cloudstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Host.attachment;
import static standin.Host.png;
import static standin.Host.unzip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.service.impl.ExceptionEnum;

import standin.Host;
import weaver.conn.RecordSet;
import weaver.general.GCONST;

/** Export, import and upgrade packages: apps as zips, through the API as the browser calls it. */
public class ZipTest {

	private static final String UPLOAD = "/weaver/weaver.file.FileUpload";

	/** A category with two apps, each with index.js, style.css, readme.md and the image resource logo.png;
	 *  app a also has sub/util.js, a pre-state file, and is released. */
	private static class Apps {
		String type, a, b, tag;
	}

	private static Apps makeApps(Host admin) throws Exception {
		Apps apps = new Apps();
		// Base 36 of the nanosecond clock keeps names unique across runs on one database, since
		// later queries look apps up by name; 1,000,000 gives "lfls".
		apps.tag = Long.toString(System.nanoTime(), 36);
		apps.type = admin.postJson("/api/ecode/type/add", "name", "ZipCat" + apps.tag, "parentId", "root").getString("id");
		apps.a = app(admin, apps.type, "ZipA" + apps.tag);
		apps.b = app(admin, apps.type, "ZipB" + apps.tag);
		String sub = admin.postJson("/api/cloudstore/ecode/addFolder", "name", "sub", "parentId", apps.a).getString("folderId");
		addFile(admin, sub, "util", "js");
		String pre = addFile(admin, apps.a, "early", "js");
		// Marking early.js as pre-state is what makes export name its compiled twin
		// compiled_prestate_early.js.
		assertTrue(admin.postJson("/api/cloudstore/ecode/markFile", "id", pre, "type", "pre-state").getBooleanValue("api_status"));
		// Release runs after every file and resource exists, so the released folder holds them
		// all.
		assertTrue(admin.postJson("/api/cloudstore/ecode/release", "folderId", apps.a).getBooleanValue("api_status"));
		return apps;
	}

	private static String app(Host admin, String type, String name) throws Exception {
		String id = admin.newApp(type, name);
		addFile(admin, id, "index", "js");
		addFile(admin, id, "style", "css");
		addFile(admin, id, "readme", "md");
		JSONObject res = JSON.parseObject(admin.upload("/api/ecode/resource/upload?appId=" + id, "file", "logo.png", png()));
		assertEquals(1, res.getIntValue("success"));
		return id;
	}

	private static String addFile(Host admin, String folderId, String name, String type) throws Exception {
		// Each content names the file and its folder id, so any mix-up between apps or between
		// source and compiled text fails an equality check.
		return admin.newFile(folderId, name, type, "src " + name + " of " + folderId, "compiled " + name + " of " + folderId);
	}

	private static String text(Map<String, byte[]> zip, String name) {
		byte[] b = zip.get(name);
		// A missing entry gives null, so the equality checks fail cleanly instead of throwing.
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** Uploads the zip as the browser does, as an attachment, and gives its id for the import endpoints. */
	private static String upload(Host admin, String name, byte[] zip) throws Exception {
		return JSON.parseObject(admin.upload(UPLOAD, "file", name, zip)).getJSONObject("data").getString("fileid");
	}

	/** Source content of the live file name in folder, or null. */
	private static String content(String folderId, String name, boolean compiled) throws Exception {
		RecordSet rs = new RecordSet();
		rs.executeQuery("select attachmentid, compiledid from cloudstore_codesegment where folderid = ? and name = ? and deleted = 0", folderId, name);
		// Only the first live row is read; with no live row the result is null rather than an
		// error.
		return rs.next() ? Host.text(attachment(rs.getInt(compiled ? "compiledid" : "attachmentid"))) : null;
	}

	private static String folderValue(String id, String column) {
		RecordSet rs = new RecordSet();
		rs.executeQuery("select " + column + " from cloudstore_codefolder where id = ? and deleted = 0", id);
		return rs.next() ? rs.getString(column) : null;
	}

	private static File release(String appId, String name) {
		return new File(GCONST.getRootPath() + "cloudstore/release/" + appId + "/" + name);
	}

	@Test
	public void exportZipsTheAppsIntoADownloadableAttachment() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Apps apps = makeApps(admin);
		JSONObject r = admin.postJson("/api/ecode/type/export", "folderIds", apps.a + "," + apps.b);
		assertTrue(r.toJSONString(), r.getBooleanValue("api_status"));
		Map<String, byte[]> zip = unzip(admin.download(r.getString("url")));
		assertEquals(200, admin.status);
		assertEquals("src index of " + apps.a, text(zip, apps.a + "/index.js"));
		assertEquals("compiled index of " + apps.a, text(zip, apps.a + "/compiled_index.js"));
		assertEquals("compiled early of " + apps.a, text(zip, apps.a + "/compiled_prestate_early.js"));
		assertTrue(text(zip, apps.a + "/sub/util.js").startsWith("src util of "));
		assertEquals("src readme of " + apps.b, text(zip, apps.b + "/readme.md"));
		// Resources are exported under the literal entry name "${resources/${logo.png", not under
		// a resources folder, and must come back byte for byte.
		assertArrayEquals(png(), zip.get(apps.b + "/${resources/${logo.png"));
		for (String name : zip.keySet()) {
			// No config folder is ever exported.
			assertFalse(name, name.contains("/config/"));
		}
		JSONObject type = JSON.parseObject(text(zip, "ecode.json")).getJSONArray("datas").getJSONObject(0);
		assertEquals(apps.type, type.getString("id"));
		JSONArray children = type.getJSONArray("children");
		// The manifest lists children in the order the ids were passed to export.
		assertEquals(apps.a, children.getJSONObject(0).getString("id"));
		assertEquals(apps.b, children.getJSONObject(1).getString("id"));

		JSONObject all = admin.getJson("/api/ecode/type/allExport");
		assertTrue(all.toJSONString(), all.getBooleanValue("api_status"));
		assertEquals("src style of " + apps.b, text(unzip(admin.download(all.getString("url"))), apps.b + "/style.css"));

		// the old form: the released folder and a source tree, served from the web root
		JSONObject old = admin.postJson("/api/cloudstore/ecode/export", "folderIds", apps.a);
		// The old export is served as a temporary file from the web root.
		assertTrue(old.getString("url").startsWith("/cloudstore/system/tmpFile/eCoding-"));
		Map<String, byte[]> oldZip = unzip(admin.download(old.getString("url")));
		assertEquals("src index of " + apps.a, text(oldZip, apps.a + "/tree/ZipA" + apps.tag + "/index.js"));
	}

	@Test
	public void importBringsBackDeletedAppsAsTheyWereExported() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Apps apps = makeApps(admin);
		byte[] exported = admin.download(admin.postJson("/api/ecode/type/export", "folderIds", apps.a + "," + apps.b).getString("url"));
		// Physical delete removes both the folder rows and the released resources, so import has
		// to recreate both.
		assertTrue(admin.postJson("/api/ecode/type/physicalDelete", "id", apps.type).getBooleanValue("api_status"));
		assertNull(folderValue(apps.a, "id"));
		assertFalse(release(apps.a, "resources/logo.png").exists());

		String fileId = upload(admin, "apps" + apps.tag + ".zip", exported);
		JSONObject check = admin.postJson("/api/ecode/type/importCheck", "fileId", fileId);
		JSONObject type = check.getJSONArray("typeList").getJSONObject(0);
		assertEquals(apps.type, type.getString("id"));
		assertFalse(type.getBooleanValue("exist"));
		assertEquals(2, type.getJSONArray("children").size());

		// impOp is keyed by app id; only a asks for auto-release, which the status checks below
		// tell apart.
		String impOp = "{\"" + apps.a + "\":{\"cover\":\"y\",\"autoRelease\":\"y\"},\"" + apps.b + "\":{\"cover\":\"y\"}}";
		assertTrue(admin.postJson("/api/ecode/type/importDemo", "fileId", fileId, "impOp", impOp).getBooleanValue("api_status"));

		// same ids, category, names, contents, compiled twins (pre-state kept) and resources
		assertEquals(apps.type, folderValue(apps.a, "foldertype"));
		assertEquals("ZipB" + apps.tag, folderValue(apps.b, "name"));
		assertEquals("compiled index of " + apps.b, content(apps.b, "index.js", true));
		RecordSet rs = new RecordSet();
		rs.executeQuery("select state from cloudstore_codesegment where folderid = ? and name = 'early.js' and deleted = 0", apps.a);
		assertTrue(rs.next());
		assertEquals("pre-state", rs.getString("state"));
		assertArrayEquals(png(), FileUtils.readFileToByteArray(release(apps.a, "resources/logo.png")));
		// auto-release for a, none for b
		assertEquals("released", folderValue(apps.a, "status"));
		// Release bundles the compiled text of sub/util.js into the released index.js, so the
		// released file holds both apps' compiled content, not only its own.
		assertTrue(FileUtils.readFileToString(release(apps.a, "index.js"), "UTF-8").contains("compiled util of "));
		// An app that was never released has an empty status, not null.
		assertEquals("", folderValue(apps.b, "status"));

		// exported again, the apps give the same files as the first time
		Map<String, byte[]> before = unzip(exported);
		Map<String, byte[]> after = unzip(admin.download(admin.postJson("/api/ecode/type/export", "folderIds", apps.a + "," + apps.b).getString("url")));
		// The manifest is dropped before comparing; only the app entries must match, byte for
		// byte, between the first export and the export after import.
		before.remove("ecode.json");
		after.remove("ecode.json");
		assertEquals(before.keySet(), after.keySet());
		for (String name : before.keySet()) {
			assertArrayEquals(name, before.get(name), after.get(name));
		}
	}

	@Test
	public void coverBacksUpTheOldAppFirstAndTheLockedFlagSurvives() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Apps apps = makeApps(admin);
		JSONObject r = admin.postJson("/api/ecode/type/export", "folderIds", apps.a, "islocked", "y");
		String fileId = upload(admin, "locked" + apps.tag + ".zip", admin.download(r.getString("url")));
		RecordSet rs = new RecordSet();
		// No deleted filter is needed here: before any import there is only one index.js row.
		rs.executeQuery("select id from cloudstore_codesegment where folderid = ? and name = 'index.js'", apps.a);
		rs.next();
		// The edit comes after the export, so the backup taken by cover holds "edited" while the
		// zip holds the first content.
		assertTrue(admin.postJson("/api/cloudstore/ecode/updateFile", "id", rs.getString("id"), "content", "edited",
				"compiledContent", "edited").getBooleanValue("api_status"));

		String impOp = "{\"" + apps.a + "\":{\"cover\":\"y\"}}";
		assertTrue(admin.postJson("/api/ecode/type/importDemo", "fileId", fileId, "impOp", impOp).getBooleanValue("api_status"));
		// the app as it was before the cover is kept as a version
		rs.executeQuery("select fileid from cloudstore_appversion where appid = ? and actiontype = 'autoPreserve'", apps.a);
		assertTrue(rs.next());
		Map<String, byte[]> backup = unzip(attachment(rs.getInt("fileid")));
		assertEquals("edited", text(backup, apps.a + "/index.js"));
		// the app now holds the zip's content, is locked, and stays released
		assertEquals("src index of " + apps.a, content(apps.a, "index.js", false));
		assertEquals("y", folderValue(apps.a, "islocked"));
		assertEquals("released", folderValue(apps.a, "status"));
		JSONObject rename = admin.postJson("/api/cloudstore/ecode/updateFolderName", "folderId", apps.a, "name", "renamed" + apps.tag);
		// The locked flag came from the zip, so renaming is now refused with LOCKED_FOLDER.
		assertEquals(ExceptionEnum.LOCKED_FOLDER.getCode(), rename.getString("code"));

		// without cover the zip becomes a second app of the same name
		impOp = "{\"" + apps.a + "\":{\"cover\":\"n\"}}";
		assertTrue(admin.postJson("/api/ecode/type/allImport", "fileId", fileId, "impOp", impOp).getBooleanValue("api_status"));
		// Without cover the copy gets a new id; excluding a's id finds it among apps of the same
		// name at root.
		rs.executeQuery("select id from cloudstore_codefolder where name = ? and parentid = 'root' and deleted = 0 and id <> ?", "ZipA" + apps.tag, apps.a);
		assertTrue(rs.next());
		assertEquals("src readme of " + apps.a, content(rs.getString("id"), "readme.md", false));
	}

	@Test
	public void oldFormsImportTheSourceTreeOverTheApp() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Apps apps = makeApps(admin);
		String url = admin.postJson("/api/cloudstore/ecode/export", "folderIds", apps.b).getString("url");
		// The upload keeps the file name the old export gave it.
		String fileId = upload(admin, url.substring(url.lastIndexOf('/') + 1), admin.download(url));
		RecordSet rs = new RecordSet();
		rs.executeQuery("select id from cloudstore_codesegment where folderid = ? and name = 'style.css'", apps.b);
		rs.next();
		admin.postJson("/api/cloudstore/ecode/updateFile", "id", rs.getString("id"), "content", "edited", "compiledContent", "edited");

		JSONObject check = admin.postJson("/api/cloudstore/ecode/importCheck", "fileId", fileId);
		JSONObject folder = check.getJSONArray("folders").getJSONObject(0);
		assertEquals(apps.b, folder.getString("id"));
		assertEquals("ZipB" + apps.tag, folder.getString("name"));
		assertTrue(folder.getBooleanValue("exist"));
		// The old import takes a plain "y" per app id, not an object of options.
		JSONObject r = admin.postJson("/api/cloudstore/ecode/importDemo", "fileId", fileId, "impOp", "{\"" + apps.b + "\":\"y\"}");
		assertTrue(r.toJSONString(), r.getBooleanValue("api_status"));
		assertEquals("src style of " + apps.b, content(apps.b, "style.css", false));
	}

	@Test
	public void upgradePackageIsInstalledByTheScanOnce() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		Apps apps = makeApps(admin);
		JSONObject r = admin.postJson("/api/ecode/type/upgradePackage", "params", "{\"" + apps.b + "\":{\"autoRelease\":\"y\"}}");
		assertTrue(r.toJSONString(), r.getBooleanValue("api_status"));
		// The package holds one inner zip per app under ecology/cloudstore/autorelease, named by
		// app id.
		byte[] appZip = unzip(admin.download(r.getString("attachId"))).get("ecology/cloudstore/autorelease/" + apps.b + ".zip");
		assertNotNull(appZip);
		Map<String, byte[]> inner = unzip(appZip);
		// The inner config.json carries the params exactly as they were sent.
		assertEquals("{\"" + apps.b + "\":{\"autoRelease\":\"y\"}}", text(inner, "config.json"));
		assertEquals("src index of " + apps.b, text(inner, apps.b + "/index.js"));

		JSONObject all = admin.postJson("/api/ecode/type/caseUpgradePackage", "typeId", apps.type, "autoRelease", "n");
		Map<String, byte[]> allZip = unzip(admin.download(all.getString("attachId")));
		assertTrue(allZip.containsKey("ecology/cloudstore/autorelease/" + apps.a + ".zip"));
		assertTrue(allZip.containsKey("ecology/cloudstore/autorelease/" + apps.b + ".zip"));

		// The app is deleted first so that only the scan can bring it back under its old id and
		// category.
		assertTrue(admin.postJson("/api/cloudstore/ecode/physicalDeleteFolder", "folderId", apps.b).getBooleanValue("api_status"));
		assertNull(folderValue(apps.b, "id"));
		File dropped = new File(GCONST.getRootPath() + "cloudstore/autorelease/" + apps.b + ".zip");
		try {
			FileUtils.writeByteArrayToFile(dropped, appZip);
			assertTrue(admin.getJson("/api/ecode/scanUpgradePackage").getBooleanValue("api_status"));
			assertEquals(apps.type, folderValue(apps.b, "foldertype"));
			assertEquals("src index of " + apps.b, content(apps.b, "index.js", false));
			assertEquals("released", folderValue(apps.b, "status"));
			assertTrue(FileUtils.readFileToString(release(apps.b, "index.js"), "UTF-8").contains("compiled index of " + apps.b));

			// the same file again installs nothing: an edit made since is kept
			RecordSet rs = new RecordSet();
			rs.executeQuery("select id from cloudstore_codesegment where folderid = ? and name = 'index.js' and deleted = 0", apps.b);
			rs.next();
			admin.postJson("/api/cloudstore/ecode/updateFile", "id", rs.getString("id"), "content", "edited", "compiledContent", "edited");
			// A second scan of the same dropped file must install nothing, so the edit is still
			// there.
			assertTrue(admin.getJson("/api/ecode/scanUpgradePackage").getBooleanValue("api_status"));
			assertEquals("edited", content(apps.b, "index.js", false));
		} finally {
			// The dropped file is removed even on failure, so later scans elsewhere do not
			// reinstall this app.
			FileUtils.deleteQuietly(dropped);
		}
	}

	@Test
	public void refusalsOfLicensedAppsBadZipsAndUsersWithoutRights() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String tag = Long.toString(System.nanoTime(), 36);
		String type = admin.postJson("/api/ecode/type/add", "name", "ZipLic" + tag, "parentId", "root").getString("id");
		String app = app(admin, type, "ZipLic" + tag);
		// Setting grand to 'y' directly in the table must make export refuse the app with
		// APP_EXPORT_FORBIDDEN.
		new RecordSet().executeUpdate("update cloudstore_codefolder set grand = 'y' where id = ?", app);
		JSONObject r = admin.postJson("/api/ecode/type/export", "folderIds", app);
		assertFalse(r.getBooleanValue("api_status"));
		assertEquals(ExceptionEnum.APP_EXPORT_FORBIDDEN.getCode(), r.getString("code"));
		r = admin.postJson("/api/ecode/type/upgradePackage", "params", "{\"" + app + "\":{\"autoRelease\":\"y\"}}");
		assertFalse(r.getBooleanValue("api_status"));

		ByteArrayOutputStream bad = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bad)) {
			// A zip with no ecode.json manifest must be refused with ILLEGAL_ZIP.
			out.putNextEntry(new ZipEntry("nojson" + tag + "/readme.md"));
			out.write("no manifest".getBytes(StandardCharsets.UTF_8));
		}
		r = admin.postJson("/api/ecode/type/importCheck", "fileId", upload(admin, "nojson" + tag + ".zip", bad.toByteArray()));
		assertFalse(r.getBooleanValue("api_status"));
		assertEquals(ExceptionEnum.ILLEGAL_ZIP.getCode(), r.getString("code"));

		Host guest = Host.login("guest", "guest123");
		// Comparing with Boolean.FALSE makes a missing hasRight key fail too, not only a true one.
		assertEquals(Boolean.FALSE, guest.postJson("/api/ecode/type/export", "folderIds", app).getBoolean("hasRight"));
		assertEquals(Boolean.FALSE, guest.getJson("/api/ecode/scanUpgradePackage").getBoolean("hasRight"));
	}
}
