package com.api.cloudstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Host.one;
import static standin.Host.png;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.util.DESUtil;
import com.pritavel.dev.util.DateUtil;

import standin.Host;
import weaver.conn.RecordSet;
import weaver.general.GCONST;

/**
 * Release jobs: pre-state files and init.js, release and unpublish, regenerate, debug and cluster sync,
 * resources, shared docs, app config, system configuration, switches. Apps are made through the workspace API
 * in a category of this class's own; global switches are restored in finally blocks.
 */
public class ReleaseTest {

	/**
	 * One signed-in administrator session is shared by every test in this class.
	 */
	private static Host admin;
	private static String typeId;
	private static int count;

	@BeforeClass
	public static void signIn() throws Exception {
		admin = Host.login("sysadmin", "admin123");
		// The category name carries System.nanoTime() so each run gets a fresh category, and apps
		// made here never mix with apps from earlier runs.
		typeId = admin.postJson("/api/ecode/type/add", "name", "reltest" + System.nanoTime()).getString("id");
	}

	private static String app() throws Exception {
		// The counter makes app names distinct within a run: relapp1, relapp2 and so on.
		return admin.newApp(typeId, "relapp" + (++count));
	}

	private static File disk(String path) {
		return new File(GCONST.getRootPath() + path);
	}

	/**
	 * A missing file reads as "", so a check for "" passes whether a file was removed or emptied.
	 */
	private static String read(String path) throws Exception {
		File f = disk(path);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static String initJs() throws Exception {
		return read("cloudstore/dev/init.js");
	}

	private static String indexJs(String appId) throws Exception {
		return read("cloudstore/release/" + appId + "/index.js");
	}

	private static void release(String appId) throws Exception {
		assertTrue(admin.postJson("/api/cloudstore/ecode/release", "folderId", appId).getBooleanValue("api_status"));
	}

	private static String setting(String type, String key) {
		return one("select datavalue from cloudstore_ecodeconfig where datatype = ? and datakey = ?", type, key);
	}

	/** Puts a system value back as it was before the test (a value that was not there is removed). */
	private static void restore(String type, String key, String value) {
		// setting() also gives "" when no row exists, so an empty saved value deletes the row; a
		// row that held an empty value is removed too.
		if (value.isEmpty()) {
			new RecordSet().executeUpdate("delete from cloudstore_ecodeconfig where datatype = ? and datakey = ?", type, key);
		} else {
			new RecordSet().executeUpdate("update cloudstore_ecodeconfig set datavalue = ? where datatype = ? and datakey = ?", value, type, key);
		}
	}

	@Test
	public void preStateFilesGoIntoInitJsInTheirAppOrder() throws Exception {
		String a = app(), b = app();
		// ${appId} in compiled content is replaced by the app id once the file lands in init.js or
		// index.js.
		String preA = admin.newFile(a, "pa", "js", "x", "window.PA='${appId}';");
		String preB = admin.newFile(b, "pb", "js", "x", "window.PB=1;");
		release(a);
		release(b);
		// Marking a file pre-state moves its code out of the app's index.js and into the shared
		// init.js.
		assertTrue(admin.postJson("/api/cloudstore/ecode/markFile", "id", preA, "type", "pre-state").getBooleanValue("api_status"));
		admin.postJson("/api/cloudstore/ecode/markFile", "id", preB, "type", "pre-state");
		assertEquals("pre-state", one("select state from cloudstore_codesegment where id = ?", preA));
		assertTrue(initJs().contains("window.PA='" + a + "';"));
		assertFalse(indexJs(a).contains("window.PA"));

		// The lower preStateOrder comes first in init.js: B at -3 precedes A at -2, and after A
		// moves to -4 it precedes B at -3.
		admin.postJson("/api/ecode/type/setPreStateOrder", "appId", a, "preStateOrder", "-2");
		admin.postJson("/api/ecode/type/setPreStateOrder", "appId", b, "preStateOrder", "-3");
		assertTrue(initJs().indexOf("window.PB") < initJs().indexOf("window.PA"));
		admin.postJson("/api/ecode/type/setPreStateOrder", "appId", a, "preStateOrder", "-4");
		assertTrue(initJs().indexOf("window.PA") < initJs().indexOf("window.PB"));

		// Saved before the switch is touched so the finally block can put the row back, or remove
		// it if it was absent.
		String shield = setting("system", "shieldInit");
		try {
			// With autoWriteInit off, init.js keeps ecodeSDK but loses the pre-state code. A
			// shielded app's code is still written.
			admin.getJson("/api/ecode/autoWriteInit", "config", "n");
			assertFalse(initJs().contains("window.PA"));
			assertTrue(initJs().contains("ecodeSDK"));
			admin.postJson("/api/ecode/type/shieldInit", "appId", b);
			assertTrue(initJs().contains("window.PB") && !initJs().contains("window.PA"));
		} finally {
			// The switch is turned back on before the row is restored. The check after this block
			// expects both pre-state files back in init.js.
			admin.getJson("/api/ecode/autoWriteInit", "config", "y");
			restore("system", "shieldInit", shield);
		}
		assertTrue(initJs().contains("window.PA") && initJs().contains("window.PB"));

		// Clearing the mark sends the code back into the app's index.js.
		admin.postJson("/api/cloudstore/ecode/markFile", "id", preA, "type", "");
		assertFalse(initJs().contains("window.PA"));
		assertTrue(indexJs(a).contains("window.PA='" + a + "';"));
		String config = one("select id from cloudstore_codesegment where rootfolder = ? and name = 'config.js'", a);
		// An app's config.js cannot be marked; the reply carries code 149.
		assertEquals("149", admin.postJson("/api/cloudstore/ecode/markFile", "id", config, "type", "").getString("code"));
	}

	@Test
	public void releaseWritesIndexFilesAndResources() throws Exception {
		String a = app();
		admin.newFile(a, "main", "js", "let a", "var MAIN='${appId}';var IMG='${appRes}/x.png';");
		admin.newFile(a, "style", "css", ".a{}", ".a{background:url(${appRes}/x.png)}");
		admin.upload("/api/ecode/resource/uploadImg", "file", "x.png", png(), "appId", a);
		// The resource is deleted first, so the later isFile check proves that release writes
		// resources again.
		File res = disk("cloudstore/release/" + a + "/resources/x.png");
		assertTrue(res.delete());

		release(a);
		// An unsigned Host fetches the file, so released index.js is served without a login.
		String js = new Host().get("/cloudstore/release/" + a + "/index.js");
		assertTrue(js.startsWith("(function() {\n") && js.endsWith("})();"));
		// ${appRes} becomes /cloudstore/release/<appId>/resources in both JS and CSS.
		assertTrue(js.contains("var MAIN='" + a + "';var IMG='/cloudstore/release/" + a + "/resources/x.png';"));
		assertEquals(".a{background:url(/cloudstore/release/" + a + "/resources/x.png)}\n", read("cloudstore/release/" + a + "/index.css"));
		assertTrue(res.isFile());
		assertEquals("released", one("select status from cloudstore_codefolder where id = ?", a));
		JSONObject list = admin.getJson("/api/cloudstore/ecode/releaseList", "typeId", typeId, "pageSize", "100");
		assertTrue(list.getJSONArray("datas").toJSONString().contains(a));

		// generate with an appId rewrites that app's index.js when the file is gone.
		assertTrue(disk("cloudstore/release/" + a + "/index.js").delete());
		assertTrue(admin.getJson("/api/ecode/generate", "appId", a).getBooleanValue("api_status"));
		assertTrue(indexJs(a).contains("var MAIN='" + a + "'"));
	}

	@Test
	public void releaseRefusesForbiddenAndUnlicensedApps() throws Exception {
		String a = app();
		admin.newFile(a, "main", "js", "x", "var REFUSED=1;");
		// A plain user is answered with hasRight false, not with an error code.
		assertEquals(Boolean.FALSE, Host.login("guest", "guest123").postJson("/api/cloudstore/ecode/release", "folderId", a).get("hasRight"));

		// The category switch is copied onto the app row. The finally block sets "y" again, which
		// holds because this class made the category.
		admin.postJson("/api/ecode/type/allowRelease", "typeId", typeId, "allowRelease", "n");
		try {
			assertEquals("n", one("select allowrelease from cloudstore_codefolder where id = ?", a));
			assertEquals("150", admin.postJson("/api/cloudstore/ecode/release", "folderId", a).getString("code"));
			assertFalse(admin.getJson("/api/ecode/generate", "appId", a).getBooleanValue("api_status"));
		} finally {
			admin.postJson("/api/ecode/type/allowRelease", "typeId", typeId, "allowRelease", "y");
		}

		// a licensed app with a well-formed code of another customer: no code that AuthDao.checkCode passes exists
		JSONObject auth = new JSONObject();
		auth.put("authAppId", a);
		auth.put("authCusId", "another-customer");
		auth.put("authLicense", one("select license from license"));
		auth.put("authDate", "2999-12-31");
		auth.put("authTime", "23:59:59");
		new RecordSet().executeUpdate("update cloudstore_codefolder set grand = 'y' where id = ?", a);
		// realappid is stored wrapped in commas, e.g. ",<appId>,". The auth code is the JSON
		// encrypted with DESUtil.
		new RecordSet().executeUpdate("insert into cloudstore_authorized (authappid,realappid,authtype,authcode,effective) values (?,?,'release',?,'y')",
				a, "," + a + ",", DESUtil.getInstance().encrypt(auth.toJSONString()));
		assertEquals("192", admin.postJson("/api/cloudstore/ecode/release", "folderId", a).getString("code"));
		assertFalse(admin.getJson("/api/ecode/generate", "appId", a).getBooleanValue("api_status"));
		assertEquals("", indexJs(a));
		// The status filter gives "" for any status other than released.
		assertEquals("", one("select status from cloudstore_codefolder where id = ? and status = 'released'", a));
	}

	@Test
	public void releaseOrderIsConfigLoadThenExportsThenImportsWithPreStateLeftOut() throws Exception {
		String a = app();
		// Ordering follows the imp/exp calls in the source. Compiled content is only a marker, so
		// each file's place can be found in index.js.
		admin.newFile(a, "user", "js", "const M = ecodeSDK.imp(RelMod);", "/*USER*/");
		admin.newFile(a, "both", "js", "ecodeSDK.imp(RelMod); ecodeSDK.exp(RelMid);", "/*BOTH*/");
		admin.newFile(a, "tail", "js", "ecodeSDK.imp(RelMid);", "/*TAIL*/");
		admin.newFile(a, "plain", "js", "1", "/*PLAIN*/");
		admin.newFile(a, "mod", "js", "ecodeSDK.exp(RelMod);", "/*MOD*/");
		String pre = admin.newFile(a, "pre", "js", "x", "/*PRE*/");
		admin.postJson("/api/cloudstore/ecode/markFile", "id", pre, "type", "pre-state");
		// configLoad.js lives in a child folder of the app, not in the app folder itself.
		String load = one("select id from cloudstore_codesegment where folderid in (select id from cloudstore_codefolder where parentid = ?) and name = 'configLoad.js'", a);
		admin.getJson("/api/ecode/initRootFolder");
		admin.postJson("/api/cloudstore/ecode/updateFile", "id", load, "content", "load", "compiledContent", "/*LOAD*/");
		release(a);
		String js = indexJs(a);
		int[] at = {js.indexOf("/*LOAD*/"), js.indexOf("/*MOD*/"), js.indexOf("/*PLAIN*/"), js.indexOf("/*BOTH*/"), js.indexOf("/*TAIL*/"), js.indexOf("/*USER*/")};
		// Order: configLoad, then the exporter, then the plain file, then BOTH, then the importers
		// of RelMid and RelMod. TAIL and USER are not ordered against each other. index.js is the
		// failure message.
		assertTrue(js, at[0] >= 0 && at[0] < at[1] && at[1] < at[2] && at[2] < at[3] && at[3] < at[4] && at[3] < at[5]);
		assertFalse(js.contains("/*PRE*/"));
		assertTrue(initJs().contains("/*PRE*/"));
	}

	@Test
	public void unpublishEmptiesIndexFilesAndInitJs() throws Exception {
		String a = app(), b = app();
		String pre = admin.newFile(a, "pre", "js", "x", "window.UNPUB=1;");
		admin.newFile(a, "main", "js", "x", "var A=1;");
		admin.newFile(b, "main", "js", "x", "var B=1;");
		admin.postJson("/api/cloudstore/ecode/markFile", "id", pre, "type", "pre-state");
		release(a);
		release(b);
		assertTrue(initJs().contains("window.UNPUB"));

		// Unpublishing one app also drops its pre-state code from init.js.
		assertTrue(admin.postJson("/api/cloudstore/ecode/deleteReleaseFile", "folderIds", a).getBooleanValue("api_status"));
		assertEquals("", indexJs(a));
		assertEquals("", read("cloudstore/release/" + a + "/index.css"));
		assertEquals("", one("select status from cloudstore_codefolder where id = ?", a));
		assertFalse(initJs().contains("window.UNPUB"));

		// Called without ids, cancelRelease unpublishes every app, including b.
		assertTrue(admin.getJson("/api/ecode/cancelRelease").getBooleanValue("api_status"));
		assertEquals("", indexJs(b));
		assertEquals("", one("select status from cloudstore_codefolder where id = ?", b));
	}

	@Test
	public void regenerateDebugAndClusterSync() throws Exception {
		String a = app(), b = app();
		String pre = admin.newFile(a, "pre", "js", "x", "console.log('pre');window.DBGPRE=1;");
		admin.newFile(a, "main", "js", "x", "console.log('main');var DBG=1;");
		admin.newFile(b, "main", "js", "x", "var NOTREL=1;");
		admin.postJson("/api/cloudstore/ecode/markFile", "id", pre, "type", "pre-state");
		release(a);
		release(b);
		// With the status cleared, a full generate leaves b's index.js empty or missing while a's
		// is rewritten.
		new RecordSet().executeUpdate("update cloudstore_codefolder set status = '' where id = ?", b);
		assertTrue(disk("cloudstore/release/" + a + "/index.js").delete());
		assertTrue(admin.getJson("/api/ecode/generate").getBooleanValue("api_status"));
		assertTrue(indexJs(a).contains("var DBG=1;"));
		assertEquals("", indexJs(b));

		String debug = setting("system", "debug");
		try {
			// The global debug switch strips console.log calls from index.js and init.js. Other
			// code stays.
			admin.postJson("/api/ecode/debug", "debug", "y");
			assertFalse(indexJs(a).contains("console.log"));
			assertTrue(indexJs(a).contains("var DBG=1;"));
			assertFalse(initJs().contains("console.log('pre')"));
			// openDebug on one app keeps its console.log calls, in index.js and in its pre-state
			// code.
			admin.postJson("/api/ecode/type/openDebug", "folderIds", a, "debugMode", "y");
			assertEquals("y", one("select debugmode from cloudstore_codefolder where id = ?", a));
			assertTrue(indexJs(a).contains("console.log('main');"));
			String c = app();
			String preC = admin.newFile(c, "pre", "js", "x", "console.log('prec');window.PREC=1;");
			release(c);
			admin.postJson("/api/cloudstore/ecode/markFile", "id", preC, "type", "pre-state");
			// Each order call rewrites init.js; the first test relies on the same. This shows a
			// keeps its logging and c, without per-app debug, loses it.
			admin.postJson("/api/ecode/type/setPreStateOrder", "appId", a, "preStateOrder", "-10");
			admin.postJson("/api/ecode/type/setPreStateOrder", "appId", c, "preStateOrder", "-9");
			assertTrue(initJs().contains("console.log('pre')"));
			assertTrue(initJs().contains("window.PREC=1;") && !initJs().contains("console.log('prec')"));
		} finally {
			// Per-app debug is switched off before the global switch, then the saved row is
			// restored.
			admin.postJson("/api/ecode/type/openDebug", "folderIds", a, "debugMode", "n");
			admin.postJson("/api/ecode/debug", "debug", "n");
			restore("system", "debug", debug);
		}

		File weaver = disk("WEB-INF/prop/weaver.properties");
		// The bytes and the timestamp are kept so the finally block can write the file back
		// exactly.
		byte[] props = Files.readAllBytes(weaver.toPath());
		long stamp = weaver.lastModified();
		try {
			Files.write(weaver.toPath(), (new String(props, StandardCharsets.UTF_8) + "\ninitial_hosts=localhost:1,localhost:2\n").getBytes(StandardCharsets.UTF_8));
			// The time moves 2000 ms forward so the edit is seen as a change, even on coarse file
			// clocks.
			weaver.setLastModified(stamp + 2000);
			release(a);
			assertTrue(disk("cloudstore/release/" + a + "/index.js").delete());
			// With cluster hosts listed, sync still regenerates the local index.js.
			assertTrue(admin.getJson("/api/ecode/sync").getBooleanValue("api_status"));
			assertTrue(indexJs(a).contains("var DBG=1;"));
		} finally {
			Files.write(weaver.toPath(), props);
			// 4000 ms, not the old stamp: the restored file must also read as newer than the
			// edited one.
			weaver.setLastModified(stamp + 4000);
		}
	}

	@Test
	public void resourcesUploadDownloadRemove() throws Exception {
		String a = app();
		// Images go straight into the app's resources folder and are served from the release path.
		JSONObject img = JSONObject.parseObject(admin.upload("/api/ecode/resource/uploadImg", "file", "pic.png", png(), "appId", a));
		assertEquals("/cloudstore/release/" + a + "/resources/pic.png", img.getString("url"));
		assertArrayEquals(png(), Files.readAllBytes(disk("cloudstore/release/" + a + "/resources/pic.png").toPath()));

		byte[] doc = "# resource doc\n".getBytes(StandardCharsets.UTF_8);
		// Other files are stored as attachments and downloaded through FileDownload by attachment
		// id.
		JSONObject up = JSONObject.parseObject(admin.upload("/api/ecode/resource/upload", "file", "doc.md", doc, "appId", a));
		assertEquals(1, up.getIntValue("success"));
		String id = one("select id from cloudstore_resource where attachid = ?", up.getIntValue("attachId"));
		String url = admin.getJson("/api/ecode/resource/download", "id", id).getString("url");
		assertEquals("/weaver/weaver.file.FileDownload?fileid=" + up.getIntValue("attachId"), url);
		assertEquals(new String(doc, StandardCharsets.UTF_8), admin.get(url));
		// The tree of the resource's parent folder lists the upload with its name and byte size.
		JSONObject listed = admin.getJson("/api/ecode/type/tree", "folderId", one("select parentid from cloudstore_resource where id = ?", id))
				.getJSONArray("resources").getJSONObject(0);
		assertEquals("doc.md|" + doc.length, listed.getString("name") + "|" + listed.getIntValue("fileSize"));

		assertTrue(admin.postJson("/api/ecode/resource/remove", "resourceId", id).getBooleanValue("api_status"));
		assertFalse(disk("cloudstore/release/" + a + "/resources/doc.md").exists());
		assertEquals("", one("select id from cloudstore_resource where id = ?", id));
	}

	@Test
	public void sharedDocsAreReadOnlyWhenShared() throws Exception {
		String a = app();
		String md = admin.newFile(a, "guide", "md", "# Shared guide", "");
		Host anonymous = new Host();
		// Before sharing, an anonymous host gets code 157.
		assertEquals("157", anonymous.getJson("/api/ecode/resource/mdList", "folderId", a).getString("code"));
		// shareMd takes the app id; afterwards its markdown files can be listed and read without a
		// login.
		assertTrue(admin.postJson("/api/ecode/resource/shareMd", "id", a, "shareMd", "y").getBooleanValue("api_status"));
		assertTrue(anonymous.getJson("/api/ecode/resource/mdList", "folderId", a).getJSONArray("mdList").toJSONString().contains(md));
		assertEquals("# Shared guide", anonymous.getJson("/api/ecode/resource/markdown", "id", md).getString("content"));
	}

	@Test
	public void appConfigIsReadAndWrittenIntoInitJs() throws Exception {
		String a = app();
		// Released first, so a config.js update is written into init.js.
		release(a);
		String json = one("select id from cloudstore_codesegment where rootfolder = ? and name = 'config.json'", a);
		assertTrue(admin.postJson("/api/ecode/app/config/update", "id", json, "content", "{\"k\":\"rel\"}").getBooleanValue("api_status"));
		assertEquals("{\"k\":\"rel\"}", admin.getJson("/api/ecode/app/config/get", "appId", json).getJSONObject("config").getString("configJson"));
		String config = one("select id from cloudstore_codesegment where rootfolder = ? and name = 'config.js'", a);
		// Updating config.js writes it into init.js with ${appId} replaced.
		admin.postJson("/api/ecode/app/config/update", "id", config, "content", "window.RELCFG='${appId}';");
		assertTrue(initJs().contains("window.RELCFG='" + a + "';"));
	}

	@Test
	public void systemConfigurationFiles() throws Exception {
		String a = app();
		String folder = one("select id from cloudstore_codefolder where parentid = ? and name = 'config'", a);
		String old = one("select id from cloudstore_codesegment where folderid = ? and name = 'configLoad.js' and deleted = 0", folder);
		// The old configLoad.js is kept with deleted = 1 and a new live row is made in the same
		// folder.
		assertTrue(admin.getJson("/api/ecode/reinitializeConfigLoad").getBooleanValue("api_status"));
		assertEquals("1", one("select deleted from cloudstore_codesegment where id = ?", old));
		String fresh = one("select id from cloudstore_codesegment where folderid = ? and name = 'configLoad.js' and deleted = 0", folder);
		assertFalse(fresh.isEmpty());
		assertTrue(admin.getJson("/api/ecode/initRootFolder").containsKey("initTime"));
		assertEquals(a, one("select rootfolder from cloudstore_codesegment where id = ?", fresh));

		assertTrue(admin.getJson("/api/ecode/autoMergeConfig").getBooleanValue("api_status"));
		// With merging on, ssoConfig/config.js is ecode.js plus a trailing newline.
		assertEquals(read("cloudstore/dev/ecode.js") + "\n", read("spa/coms/ssoConfig/config.js"));
		admin.getJson("/api/cloudstore/ecode/initConfig", "config", "n");
		String system = new CodingService().getConfigContent();
		// With config off, the file holds only the system content, or "" when there is none.
		assertEquals(system == null ? "" : system, read("spa/coms/ssoConfig/config.js"));
		admin.getJson("/api/cloudstore/ecode/initConfig", "config", "y");
		assertEquals(read("cloudstore/dev/ecode.js") + "\n", read("spa/coms/ssoConfig/config.js"));

		// A per-run key, so a row left by an earlier run cannot satisfy the check.
		String key = "k" + System.nanoTime();
		admin.getJson("/api/ecode/datakey", "datatype", "reltest", "datakey", key, "datavalue", "v1");
		assertEquals("v1", one("select datavalue from cloudstore_ecodeconfig where datatype = 'reltest' and datakey = ?", key));
	}

	@Test
	public void switchesAndInfo() throws Exception {
		JSONObject info = admin.getJson("/api/cloudstore/ecode/sysInfo");
		assertTrue(info.getBooleanValue("isAdmin"));
		// Both rows are saved before switching and restored in the finally block.
		String upgrade = setting("autoUpgrade", "init"), authority = setting("system", "dataAuthority");
		try {
			admin.getJson("/api/ecode/openUpgrade", "upgrade", "y");
			assertEquals("y", admin.getJson("/api/cloudstore/ecode/getSwitch").getString("data"));
			admin.getJson("/api/ecode/openUpgrade", "upgrade", "n");
			assertEquals("n", admin.getJson("/api/cloudstore/ecode/getSwitch").getString("data"));
			admin.get("/api/ecode/dataAuthority", "value", "y");
			assertEquals("y", admin.getJson("/api/cloudstore/ecode/sysInfo").getString("dataAuthority"));
		} finally {
			restore("autoUpgrade", "init", upgrade);
			restore("system", "dataAuthority", authority);
		}
		assertTrue(admin.getJson("/api/ecode/ecodeSysList").getJSONObject("date").containsKey("coding"));
		assertEquals(Boolean.FALSE, Host.login("guest", "guest123").getJson("/api/ecode/ecodeSysList").get("hasRight"));
		assertEquals(DateUtil.getNowDate(), new Host().getJson("/api/ecode/data").getString("now"));
	}
}
