package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Host.one;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.weldelin.service.project.impl.ProjectServiceImpl;
import com.weldelin.service.user.impl.UserServiceImpl;
import com.weldelin.util.cloudstore.GitProjectUtils;

import standin.Host;
import weaver.conn.RecordSet;

/**
 * Cloud store jobs against the app-store replacement, and the GitLab services against the
 * GitLab replacement. One store account, one submitted app A (with an image and two md files) and one submitted
 * module (the seed document template) are made once and shared; each test makes what else it needs under unique names.
 */
public class CloudStoreTest {

	private static Host admin;
	private static String account, token, typeId, appA, label;
	private static JSONObject applied;
	private static int storeA;
	private static String module;

	/**
	 * The first call builds the shared fixtures. A non-null admin marks them as built for every
	 * later test.
	 */
	private static synchronized void store() throws Exception {
		if (admin != null) {
			return;
		}
		Host.launcher();
		admin = Host.login("sysadmin", "admin123");
		// nanoTime keeps the store account unique per run.
		account = "cs" + System.nanoTime();
		weaver.rsa.security.RSA browser = new weaver.rsa.security.RSA();
		token = admin.postJson("/api/ecode/demo/bindToken", "account", browser.encrypt(null, account),
				"password", browser.encrypt(null, "pw-" + account)).getString("cs_token");
		typeId = admin.postJson("/api/ecode/type/add", "name", "cstype" + System.nanoTime()).getString("id");
		appA = newApp(typeId, "csApp" + System.nanoTime());
		label = "cslabel" + System.nanoTime();
		applied = admin.postJson("/api/ecode/demo/apply", "folderId", appA, "title", "Store " + appA, "description", "an app",
				"releaseNotes", "first", "customLabel", label, "cs_token", token);
		storeA = applied.getIntValue("id");
		JSONObject export = admin.postJson("/api/ecode/demo/exportToCloud", "demoType", "docViewTemplate", "moduleId", "990001", "title", "csModule");
		admin.post("/api/ecode/demo/moduleUpload", "demotype", "docViewTemplate", "appId", export.getString("appid"), "title", "csModule",
				"filePath", export.getString("filePath"), "cs_token", token);
		// The module's store id is found through its folder, taking the highest id.
		module = one("select max(id) from appstore_app where folderid = ? and businesstype = 'module'", export.getString("appid"));
	}

	/** A root app with index.md (naming an image), guide.md, main.js and an image in its release resources. */
	private static String newApp(String type, String name) throws Exception {
		String id = admin.newApp(type, name);
		// index.md links shot.png, which is written into the release resources below so the
		// submission finds the image.
		admin.newFile(id, "index", "md", "# " + name + "\n![shot](shot.png)", "");
		admin.newFile(id, "guide", "md", "guide of " + name, "");
		admin.newFile(id, "main", "js", "var a = 1;", "var a = 1;");
		File image = new File(EcodeUtil.getRootPath() + "cloudstore/release/" + id + "/resources/shot.png");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), ("image of " + name).getBytes(StandardCharsets.UTF_8));
		return id;
	}

	private static int submit(String name) throws Exception {
		String id = newApp(typeId, name);
		return admin.postJson("/api/ecode/demo/apply", "folderId", id, "title", name, "description", "d", "releaseNotes", "r",
				"cs_token", token).getIntValue("id");
	}

	private static JSONObject statistics(String name, String... params) throws Exception {
		return admin.getJson("/api/ecode/statistics/" + name, params);
	}

	@Test
	public void bindTokenGivesATokenTheStoreKnows() throws Exception {
		store();
		JSONObject check = admin.getJson("/api/ecode/demo/checkToken", "cs_token", token);
		assertTrue(check.getBooleanValue("api_status"));
		assertEquals(one("select id from appstore_account where account = ?", account), check.getString("m_id"));
		assertEquals(check.getString("m_id"), one("select accountid from appstore_token where token = ?", token));
	}

	@Test
	public void applySendsTheAppWithItsImagesAndMdFilesAndAProject() throws Exception {
		store();
		assertTrue(applied.getBooleanValue("api_status"));
		assertEquals("1.0", applied.getString("newVersion"));
		// concat checks business type, version and folder in one comparison.
		assertEquals("app|1.0|" + appA, one("select concat(businesstype, '|', version, '|', folderid) from appstore_app where id = ?", storeA));
		assertTrue(one("select mdcontent from appstore_app where id = ?", storeA).contains("guide of "));
		assertEquals("1", one("select count(1) from appstore_image where appid = ?", storeA));
		assertEquals("applying|1.0", one("select concat(cloudsharing, '|', caseversion) from cloudstore_codefolder where id = ?", appA));

		// a project: the apps of a category, with its doc folder
		String project = admin.postJson("/api/ecode/type/add", "name", "csproj" + System.nanoTime()).getString("id");
		newApp(project, "csPart" + System.nanoTime());
		String doc = newApp(project, "doc");
		// The attribute 'doc' marks this app as the project's doc folder.
		new RecordSet().executeUpdate("update cloudstore_codefolder set attribute = 'doc' where id = ?", doc);
		JSONObject reply = admin.postJson("/api/ecode/demo/apply", "applyProject", "y", "typeId", project, "title", "Project",
				"description", "d", "releaseNotes", "r", "cs_token", token);
		assertTrue(reply.toJSONString(), reply.getBooleanValue("api_status"));
		assertEquals("project", one("select businesstype from appstore_app where id = ? and folderid = ?", reply.getIntValue("id"), project));
		assertEquals("applying", one("select cloudsharing from cloudstore_foldertype where id = ?", project));

		// no image among the resources: the store shows the one index.md links to
		String online = admin.newApp(typeId, "csOnline" + System.nanoTime());
		admin.newFile(online, "index", "md", "# online\n![shot](http://images.example/shot.png)", "");
		int id = admin.postJson("/api/ecode/demo/apply", "folderId", online, "title", "csOnline", "description", "d", "releaseNotes", "r",
				"cs_token", token).getIntValue("id");
		// With no image among the resources, the image list holds the URL taken from index.md.
		assertEquals("[\"http://images.example/shot.png\"]", admin.getJson("/api/ecode/demo/find", "appId", "" + id).getJSONObject("demo").getString("images"));
	}

	@Test
	public void authorisationRequestIsListedWithNoCode() throws Exception {
		store();
		assertTrue(admin.postJson("/api/ecode/demo/applyForApp", "appId", appA, "applyType", "temporary", "cs_token", token)
				.getBooleanValue("api_status"));
		JSONArray list = admin.getJson("/api/ecode/demo/applyList", "cs_token", token).getJSONArray("applyList");
		JSONObject request = null;
		for (int i = 0; i < list.size(); i++) {
			if (appA.equals(list.getJSONObject(i).getString("appId"))) {
				request = list.getJSONObject(i);
			}
		}
		assertEquals("applying", request.getString("applyStatus"));
		// A request that is still applying carries no authorisation code.
		assertNull(request.get("authCode"));
		assertEquals("temporary|LOCAL-0001", one("select concat(applytype, '|', cid) from appstore_apply where id = ?", request.getString("requestId")));
	}

	@Test
	public void catalogueAnswersFromWhatWasSubmitted() throws Exception {
		store();
		JSONArray demos = admin.getJson("/api/ecode/demo/list", "keyword", "Store " + appA).getJSONArray("demoList");
		assertEquals(1, demos.size());
		String image = demos.getJSONObject(0).getJSONArray("images").getString(0);
		assertTrue(image.startsWith("http://localhost:" + Host.launcher().getPort() + "/appstore/"));
		// The image URL points at the store replacement, and its content is the file that newApp
		// wrote.
		assertEquals("image of " + one("select name from cloudstore_codefolder where id = ?", appA), admin.get(image.substring(image.indexOf("/appstore/"))));

		assertEquals(1, admin.postJson("/api/ecode/demo/thumbsupAdd", "id", "" + storeA, "account", account).getIntValue("thumbsup"));
		// A second thumbs-up from the same account is refused.
		assertFalse(admin.postJson("/api/ecode/demo/thumbsupAdd", "id", "" + storeA, "account", account).getBooleanValue("api_status"));
		assertEquals("y", admin.postJson("/api/ecode/demo/star", "id", "" + storeA, "account", account).getString("starStatus"));
		JSONObject demo = admin.getJson("/api/ecode/demo/find", "appId", "" + storeA).getJSONObject("demo");
		assertEquals(1, demo.getIntValue("thumbsup"));
		assertEquals(1, demo.getIntValue("stars"));
		assertTrue(demo.getJSONArray("mdList").contains("guide.md"));
		JSONArray md = admin.getJson("/api/ecode/demo/findMdList", "appId", appA, "demoId", "" + storeA).getJSONArray("mdList");
		assertTrue(md.toJSONString().contains("guide of "));
		assertTrue(admin.get("/api/ecode/demo/labelList").contains(label));
		assertTrue(admin.getJson("/api/ecode/demo/propertyList").getJSONObject("data").getJSONArray("businessType").contains("app"));
		assertEquals(0, admin.getJson("/api/ecode/demo/shareList", "demotype", "portalTheme", "keyword", "Store " + appA).getIntValue("count"));
		assertTrue(admin.getJson("/api/ecode/demo/moduleList").getJSONArray("demoType").contains("docViewTemplate"));
		assertEquals("y", admin.getJson("/api/cloudstore/ecode/sysInfo").getString("mainSwitch"));
		File settings = new File(EcodeUtil.getRootPath() + "WEB-INF/prop/weaverecode.properties");
		byte[] props = Files.readAllBytes(settings.toPath());
		long stamp = settings.lastModified();
		try {
			// An unreachable store url turns mainSwitch to "n". Moving the file's timestamp
			// forward makes the settings get read again.
			Files.write(settings.toPath(), (new String(props, StandardCharsets.UTF_8) + "\ncloudstoreurl=http://localhost:1/appstore\n").getBytes(StandardCharsets.UTF_8));
			settings.setLastModified(stamp + 2000);
			assertEquals("n", admin.getJson("/api/ecode/demo/moduleList").getString("mainSwitch"));
		} finally {
			// The original settings are written back with a still later timestamp so they are read
			// again.
			Files.write(settings.toPath(), props);
			settings.setLastModified(stamp + 4000);
		}
	}

	@Test
	public void importInstallsTheStoredAppAgain() throws Exception {
		store();
		String name = "csGone" + System.nanoTime();
		String gone = newApp(typeId, name);
		int id = admin.postJson("/api/ecode/demo/apply", "folderId", gone, "title", name, "description", "d", "releaseNotes", "r",
				"cs_token", token).getIntValue("id");
		admin.post("/api/cloudstore/ecode/logicalDeleteFolder", "folderId", gone);
		admin.post("/api/cloudstore/ecode/physicalDeleteFolder", "folderId", gone);
		// After both deletes no row is left, and one() returns "".
		assertEquals("", one("select id from cloudstore_codefolder where id = ?", gone));

		JSONObject reply = admin.postJson("/api/ecode/demo/import", "id", "" + id, "folderId", gone, "typeId", typeId);
		String installed = reply.getString("folderId");
		assertTrue(reply.toJSONString(), reply.getBooleanValue("api_status"));
		// The imported app keeps the name and records the original folder as initialappid and the
		// store id as demoid.
		assertEquals(name + "|" + gone + "|" + id + "|1.0", one("select concat(name, '|', initialappid, '|', demoid, '|', caseversion)"
				+ " from cloudstore_codefolder where id = ? and deleted = 0", installed));
		assertEquals("3", one("select count(1) from cloudstore_codesegment where folderid = ? and name in ('index.md','guide.md','main.js')", installed));
		// Each import is counted as one download in the store.
		assertEquals("1", one("select count(1) from appstore_download where appid = ?", id));

		// cloneApp (deprecated) keeps the app's own id
		reply = admin.postJson("/api/ecode/demo/cloneApp", "id", "" + id, "folderId", gone, "typeId", typeId, "cs_token", token);
		assertEquals(gone, reply.getString("folderId"));
		assertEquals("0", one("select deleted from cloudstore_codefolder where id = ?", gone));
	}

	@Test
	public void renewAndCheckVersionAnswerFromTheStore() throws Exception {
		store();
		String installed = admin.postJson("/api/ecode/demo/import", "id", "" + storeA, "folderId", appA, "typeId", typeId).getString("folderId");
		String main = one("select id from cloudstore_codesegment where folderid = ? and name = 'main.js'", installed);
		admin.post("/api/cloudstore/ecode/logicalDeleteFile", "id", main);
		// Lowering the version and deleting main.js lets the renew show both being restored.
		new RecordSet().executeUpdate("update cloudstore_codefolder set caseversion = '0.9' where id = ?", installed);
		assertTrue(admin.postJson("/api/ecode/demo/renewDemo", "appid", installed).getBooleanValue("api_status"));
		assertEquals("1.0", one("select caseversion from cloudstore_codefolder where id = ?", installed));
		assertEquals("1", one("select count(1) from cloudstore_codesegment where folderid = ? and name = 'main.js' and deleted = 0", installed));

		String before = EcodeManager.getValue("system", "access4cs");
		try {
			EcodeManager.setValue("system", "access4cs", "y");
			JSONObject check = admin.getJson("/api/ecode/demo/checkVersion", "typeId", typeId);
			assertEquals("1.0", check.getJSONObject("data").getString(installed));
			// project_status stays false until a GitLab project named after the type exists.
			assertFalse(check.getBooleanValue("project_status"));
			Map<String, Object> project = new HashMap<String, Object>();
			project.put("name", typeId);
			assertTrue(GitProjectUtils.addGitProject(project).get("status").equals(true));
			assertTrue(admin.getJson("/api/ecode/demo/checkVersion", "typeId", typeId).getBooleanValue("project_status"));
		} finally {
			// The setting is restored in finally so other tests see its earlier value.
			EcodeManager.setValue("system", "access4cs", before);
		}
	}

	@Test
	public void statisticsArePassedThroughAndSetCaseTypeApproves() throws Exception {
		store();
		int id = submit("csStat" + System.nanoTime());
		// The trailing comma stops id 12 from matching id 123.
		assertTrue(statistics("approvalList", "pageSize", "1000").getJSONArray("data").toJSONString().contains("\"id\":" + id + ","));
		assertTrue(admin.postJson("/api/ecode/statistics/setCaseType", "id", "" + id, "caseType", "demo").getBooleanValue("status"));
		// Setting the case type to demo approves the app, so it leaves the approval list.
		assertFalse(statistics("approvalList", "pageSize", "1000").getJSONArray("data").toJSONString().contains("\"id\":" + id + ","));
		assertEquals("demo|approved", one("select concat(casetype, '|', status) from appstore_app where id = ?", id));
	}

	@Test
	public void gitLabProjectsAndUsersAreAddedAndFound() throws Exception {
		store();
		String app = "csgit" + System.nanoTime();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", app);
		assertEquals(201, new ProjectServiceImpl().addProject(params, null).get("code"));
		params = new HashMap<String, Object>();
		params.put("appId", app);
		assertEquals(app, ((JSONObject) new ProjectServiceImpl().getProject(params, null).get("data")).getString("name"));

		params = new HashMap<String, Object>();
		params.put("cs_token", token);
		params.put("username", app);
		params.put("email", app + "@example.com");
		params.put("password", "pw-" + app);
		assertEquals(201, new UserServiceImpl().addUser(params, null).get("code"));
		assertEquals(app, one("select username from cloudstore_gituser where m_id = ?", one("select id from appstore_account where account = ?", account)));
		params = new HashMap<String, Object>();
		params.put("cs_token", token);
		assertEquals(app, ((JSONObject) new UserServiceImpl().getUser(params, null).get("data")).getString("username"));
		// with the account's token: the project by its path in GitLab
		params.put("appId", app);
		// With the account's token, the project is looked up by its path under root.
		params.put("id", "root/" + app);
		assertEquals(200, new ProjectServiceImpl().getProject(params, null).get("code"));
	}

	@Test
	public void storeRulesHold() throws Exception {
		store();
		// a token the store never issued
		assertFalse(admin.getJson("/api/ecode/demo/checkToken", "cs_token", "0123456789abcdef0123456789abcdef").getBooleanValue("api_status"));

		// a payload changed after the store signed it is refused, and nothing is installed
		String name = "csSigned" + System.nanoTime();
		int id = submit(name);
		String folder = one("select folderid from appstore_app where id = ?", id);
		String data = one("select filedata from appstore_app where id = ?", id);
		// The stored payload is altered at both ends, so the store's signature no longer matches
		// it.
		new RecordSet().executeUpdate("update appstore_app set filedata = ? where id = ?", "UEsDBA" + data.substring(6, data.length() - 4) + "AAAA", id);
		JSONObject reply = admin.postJson("/api/ecode/demo/import", "id", "" + id, "folderId", folder, "typeId", typeId);
		assertEquals(ExceptionEnum.SIGNATURE_CHECK_FAILED.getCode(), reply.getString("code"));
		assertEquals("0", one("select count(1) from cloudstore_codefolder where demoid = ?", id));
		// The payload is restored so the licence checks below start from a valid app.
		new RecordSet().executeUpdate("update appstore_app set filedata = ? where id = ?", data, id);

		// a licensed app: unpaid, the store refuses it on every route, also after its author submits it again; marked
		// paid by this test, the store still issues no authorisation code, so ecode refuses it: never installed, never released
		assertTrue(admin.postJson("/api/ecode/statistics/setCaseType", "id", "" + id, "caseType", "app").getBooleanValue("status"));
		admin.post("/api/ecode/demo/apply", "folderId", folder, "title", name, "description", "d", "releaseNotes", "again", "cs_token", token);
		reply = admin.postJson("/api/ecode/demo/import", "id", "" + id, "folderId", folder, "typeId", typeId);
		assertFalse(reply.getBooleanValue("api_status"));
		assertEquals(402, reply.getIntValue("code"));
		assertEquals(402, admin.postJson("/api/ecode/demo/renewDemo", "appid", folder).getIntValue("code"));
		// The refused renew leaves the version that the second submission gave.
		assertEquals("1.1", one("select caseversion from cloudstore_codefolder where id = ?", folder));
		admin.post("/api/ecode/statistics/setCaseType", "id", module, "caseType", "app");
		reply = admin.postJson("/api/ecode/demo/moduleImport", "ids", module, "demotype", "docViewTemplate");
		assertEquals(402, reply.getIntValue("code"));
		// A refused module import returns no path.
		assertNull(reply.get("path"));
		admin.post("/api/ecode/demo/applyForApp", "appId", folder, "applyType", "permanent", "cs_token", token);
		// The request is marked paid directly in the store's table.
		new RecordSet().executeUpdate("update appstore_apply set status = 'paid' where folderid = ?", folder);
		reply = admin.postJson("/api/ecode/demo/import", "id", "" + id, "folderId", folder, "typeId", typeId);
		assertFalse(reply.getBooleanValue("api_status"));
		assertNull(reply.get("folderId"));
		// Neither an installed copy nor an authorisation row exists after the refusal.
		assertEquals("0", one("select count(1) from cloudstore_codefolder where demoid = ? or (grand = 'y' and name = ?)", id, name));
		assertEquals("0", one("select count(1) from cloudstore_authorized where authappid = ?", folder));
	}
}
