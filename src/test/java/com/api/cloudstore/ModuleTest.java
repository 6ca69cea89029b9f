package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static standin.Host.one;
import static standin.Host.text;
import static standin.Host.unzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.module.mobilemode.handler.FunctionHandler;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;

import standin.Host;
import weaver.conn.RecordSet;
import weaver.general.GCONST;

/**
 * Module data jobs (export and import of host-module objects, sharing them through the app store, linking them
 * to apps) and one export→import round trip per module family, on the seed objects of stubs/sql/modules-seed.sql and
 * stubs/webroot (ids in the 990000 range). Tests that delete a seed's rows put them back through the import.
 */
public class ModuleTest {

	private static final String S = Long.toString(System.nanoTime() % 2176782336L, 36);
	private static final String DEMO = "/api/ecode/demo/";

	@Test
	public void exportWritesTheObjectToTheModuleFolderOrToAZipAttachment() throws Exception {
		Host admin = admin();
		JSONObject reply = ok(admin.postJson(DEMO + "exportToCloud", "demoType", "workflowChart", "isbill", "1", "formid", "-990001",
				"title", "种子报销单"));
		assertEquals(reply.getString("appid"), one("select appid from cloudstore_wfbill_ref where refid = -990001"));
		String xml = new String(Files.readAllBytes(new File(reply.getString("filePath"), reply.getString("appid") + "/datas/种子报销单.xml").toPath()), "GBK");
		assertTrue(xml.contains("<column colname=\"fieldname\" value=\"amount\" />"));
		assertTrue(xml.contains("value=\"种子报销单\"")); // the label text survives the GBK file

		reply = ok(admin.postJson(DEMO + "doExport", "demoType", "docViewTemplate", "moduleId", "990001", "title", "tpl" + S));
		String appId = one("select appid from cloudstore_docmou_ref where refid = 990001");
		Map<String, byte[]> zip = unzip(attachment(reply.getString("url")));
		assertEquals("tpl" + S, text(zip.get("datas/mouldViewName.txt")));
		assertEquals(one("select mouldtext from docmould where id = 990001"), text(zip.get("datas/mouldView.txt")));
		JSONObject tree = JSON.parseObject(text(zip.get("ecode.json"))).getJSONArray("datas").getJSONObject(0);
		assertEquals("docViewTemplate", tree.getString("demoType"));
		assertEquals(appId, tree.getString("id"));
		assertFalse(new File("cloudstore/system/tmpFile").exists()); // its temporary copy is made in the web root, not in the working folder

		Host guest = Host.login("guest", "guest123");
		assertEquals(ExceptionEnum.NO_PERMISSION.getCode(), guest.postJson(DEMO + "exportToCloud", "demoType", "workflowChart",
				"isbill", "1", "formid", "-990001", "title", "x").getString("code"));
		assertFalse(guest.postJson(DEMO + "doExport", "demoType", "mobileModeSkin", "appId", "seedskin990001").getBooleanValue("api_status"));
		assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), admin.postJson(DEMO + "exportToCloud").getString("code"));
		// form-mode types pass the ecode check for everyone; the scene's own engine right then refuses the guest
		assertEquals(ExceptionEnum.NOT_EXIST_CODE.getCode(), guest.postJson(DEMO + "exportToCloud", "demoType", "formModeScene",
				"appId", "seedscene990001").getString("code"));
	}

	@Test
	public void importReadsAZipBackIntoTheHostTables() throws Exception {
		Host admin = admin();
		JSONObject reply = ok(admin.postJson(DEMO + "doExport", "demoType", "workflowChart", "isbill", "1", "formid", "-990001", "title", "种子报销单"));
		int before = Integer.parseInt(one("select min(id) from workflow_bill"));
		ok(admin.postJson(DEMO + "doImport", "demoType", "workflowChart", "fileId", fileId(reply.getString("url"))));
		String bill = one("select min(id) from workflow_bill");
		assertTrue(Integer.parseInt(bill) < before);
		assertEquals("amount,kind,reason", one("select group_concat(fieldname order by fieldname) from workflow_billfield where billid = ?", bill));
		assertEquals(ExceptionEnum.INVALID_PARAMS.getCode(), admin.postJson(DEMO + "doImport", "demoType", "workflowChart").getString("code"));

		assertEquals(ExceptionEnum.ILLEGAL_PARAMS.getCode(), admin.postJson(DEMO + "importFromCloud", "path", "x.zip").getString("code"));
		assertEquals(ExceptionEnum.NO_PERMISSION.getCode(), Host.login("guest", "guest123").postJson(DEMO + "importFromCloud",
				"demoType", "docViewTemplate", "path", "x.zip").getString("code"));
		assertEquals(ExceptionEnum.NO_PERMISSION.getCode(), Host.login("guest", "guest123").postJson(DEMO + "doImport",
				"demoType", "workflowChart", "fileId", fileId(reply.getString("url"))).getString("code"));
		// a document template zip that is not a zip is refused with its message
		JSONObject bad = admin.postJson(DEMO + "importFromCloud", "demoType", "docViewTemplate", "path", write("notes.txt", "x".getBytes()));
		assertFalse(bad.getBooleanValue("api_status"));
		assertEquals("不是压缩包文件!", bad.getString("msg"));
		// a bundle of template zips, one of which holds no template, is a failure even though the other was imported
		Map<String, byte[]> bundle = new LinkedHashMap<>();
		bundle.put("b/tpl.zip", attachment(ok(admin.postJson(DEMO + "doExport", "demoType", "docViewTemplate", "moduleId", "990001", "title", "tpl" + S)).getString("url")));
		bundle.put("a/empty.zip", zip(Collections.singletonMap("readme.txt", "x".getBytes())));
		JSONObject mixed = admin.postJson(DEMO + "importFromCloud", "demoType", "docViewTemplate", "path", write("bundle.zip", zip(bundle)));
		assertFalse(mixed.getBooleanValue("api_status"));
		assertEquals("成功:1,失败:1", mixed.getString("msg"));
	}

	@Test
	public void sharedModuleGoesToTheStoreAndComesBack() throws Exception {
		Host admin = admin();
		weaver.rsa.security.RSA browser = new weaver.rsa.security.RSA();
		String account = "mod" + System.nanoTime();
		String token = admin.postJson(DEMO + "bindToken", "account", browser.encrypt(null, account), "password",
				browser.encrypt(null, "pw-" + account)).getString("cs_token");
		JSONObject export = ok(admin.postJson(DEMO + "exportToCloud", "demoType", "docViewTemplate", "moduleId", "990001", "title", "shared" + S));
		String appId = export.getString("appid");
		assertEquals(ExceptionEnum.NO_PERMISSION.getCode(), Host.login("guest", "guest123").postJson(DEMO + "moduleUpload",
				"demotype", "docViewTemplate", "appId", appId, "title", "t", "filePath", export.getString("filePath"), "cs_token", token).getString("code"));
		ok(admin.postJson(DEMO + "moduleUpload", "demotype", "docViewTemplate", "appId", appId, "title", "shared" + S,
				"filePath", export.getString("filePath"), "cs_token", token));
		assertEquals("y", one("select upload from cloudstore_docmou_ref where appid = ?", appId));
		assertEquals("1", one("select count(1) from cloudstore_codefolder where id = ? and parentid = 'root'", appId));
		assertEquals(appId, admin.getJson(DEMO + "getLayouUuid", "id", "990001", "demotype", "docViewTemplate").getJSONObject("data").getString("990001"));

		String storeId = one("select max(id) from appstore_app where folderid = ? and businesstype = 'module'", appId);
		JSONObject fetched = ok(admin.postJson(DEMO + "moduleImport", "ids", storeId, "demotype", "docViewTemplate"));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "docViewTemplate", "path", fetched.getString("path")));
		String mould = one("select max(id) from docmould where mouldname = ?", "shared" + S);
		assertEquals(one("select mouldtext from docmould where id = 990001"), one("select mouldtext from docmould where id = ?", mould));
		String folder = one("select appid from cloudstore_docmou_ref where refid = ?", mould);
		assertEquals("shared" + S, one("select name from cloudstore_codefolder where id = ? and parentid = 'root'", folder));
		assertFalse(admin.postJson(DEMO + "moduleImport", "ids", "0", "demotype", "docViewTemplate").getBooleanValue("api_status"));

		// form-mode scene: the zips inside the fetched module become attachments, whose ids the scene import takes
		export = ok(admin.postJson(DEMO + "exportToCloud", "demoType", "formModeScene", "appId", "seedscene990001"));
		ok(admin.postJson(DEMO + "moduleUpload", "demotype", "formModeScene", "appId", export.getString("appid"), "title", "scene" + S,
				"filePath", export.getString("filePath"), "cs_token", token));
		storeId = one("select max(id) from appstore_app where folderid = ? and businesstype = 'module'", export.getString("appid"));
		String fileIds = ok(admin.postJson(DEMO + "moduleImport", "ids", storeId, "demotype", "formModeScene")).getString("fileId");
		int graphs = Integer.parseInt(one("select count(1) from mode_scene_graph"));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "formModeScene", "fileid", fileIds));
		assertEquals(graphs + 1, Integer.parseInt(one("select count(1) from mode_scene_graph")));

		// workflow form: the store serves its zip at the top of the download, where the workflow importer looks
		export = ok(admin.postJson(DEMO + "exportToCloud", "demoType", "workflowChart", "isbill", "1", "formid", "-990001", "title", "种子报销单"));
		ok(admin.postJson(DEMO + "moduleUpload", "demotype", "workflowChart", "appId", export.getString("appid"), "title", "form" + S,
				"filePath", export.getString("filePath"), "cs_token", token));
		storeId = one("select max(id) from appstore_app where folderid = ? and businesstype = 'module'", export.getString("appid"));
		String path = ok(admin.postJson(DEMO + "moduleImport", "ids", storeId, "demotype", "workflowChart")).getString("path");
		String before = one("select min(id) from workflow_bill");
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "workflowChart", "path", path));
		String bill = one("select min(id) from workflow_bill");
		assertNotEquals(before, bill);
		assertEquals("amount,kind,reason", one("select group_concat(fieldname order by fieldname) from workflow_billfield where billid = ?", bill));
		// the store's own import of a workflow module unzips the downloaded zip before the form import reads it
		ok(admin.postJson(DEMO + "import", "id", storeId, "folderId", "wfImport" + S));
		assertNotEquals(bill, one("select min(id) from workflow_bill"));
	}

	@Test
	public void linksOfModulesToAppsAreSavedAndReadBack() throws Exception {
		Host admin = admin();
		ok(admin.postJson(DEMO + "saveAssociatedId", "id", "990001", "appId", "link" + S, "demoType", "dataCenterApp"));
		assertEquals("990001", one("select refid from cloudstore_dataapp_ref where appid = ?", "link" + S));
		// only shared (uploaded) links are read back
		assertEquals("{}", admin.getJson(DEMO + "getLayouUuid", "id", "990001", "demotype", "dataCenterApp").getString("data"));
		ok(admin.postJson(DEMO + "saveAssociatedId", "id", "990001", "appId", "skin" + S, "demoType", "mobileModeSkin"));
		assertEquals("0", one("select count(1) from cloudstore_mobileskin_ref where appid = ?", "skin" + S)); // not a type it saves
		assertEquals(ExceptionEnum.INVALID_PARAMS.getCode(), admin.postJson(DEMO + "saveAssociatedId", "id", "1", "demoType", "dataCenterApp").getString("code"));
		assertEquals("seedlayout990001", admin.getJson(DEMO + "getLayouUuid", "id", "990001,nosuch", "demotype", "portalTheme")
				.getJSONObject("data").getString("990001"));

		String type = admin.postJson("/api/ecode/type/add", "name", "modType" + S).getString("id");
		String shared = admin.postJson("/api/cloudstore/ecode/addFolder", "name", "modShared" + S, "typeId", type).getString("folderId");
		String other = admin.postJson("/api/cloudstore/ecode/addFolder", "name", "modOther" + S, "typeId", type).getString("folderId");
		new RecordSet().executeUpdate("update cloudstore_codefolder set cloudsharing = 'applying' where id = ?", shared);
		assertEquals(shared + ",", admin.postJson(DEMO + "themeStatus", "demotype", "portalTheme", "folderIds", shared + "," + other).getString("data"));

		Host guest = Host.login("guest", "guest123");
		assertEquals("", guest.postJson(DEMO + "themeStatus", "demotype", "portalTheme", "folderIds", shared).getString("data"));
		assertEquals("{}", guest.getJson(DEMO + "getLayouUuid", "id", "990001", "demotype", "portalTheme").getString("data"));
		assertEquals(ExceptionEnum.NO_PERMISSION.getCode(), guest.postJson(DEMO + "saveAssociatedId", "id", "1", "appId", "g" + S,
				"demoType", "workflowChart").getString("code"));
	}

	// ------------------------------------------------------------------ round trips, one per module family

	@Test
	public void documentTemplateRoundTrip() throws Exception {
		Host admin = admin();
		// the zip as doExport gives it (not wrapped as the store serves modules): imported without an app
		JSONObject export = ok(admin.postJson(DEMO + "doExport", "demoType", "docViewTemplate", "moduleId", "990001", "title", "plain" + S));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "docViewTemplate", "path", write("doc.zip", attachment(export.getString("url")))));
		String plain = one("select max(id) from docmould where mouldname = ?", "plain" + S);
		assertEquals(one("select mouldtext from docmould where id = 990001"), one("select mouldtext from docmould where id = ?", plain));
		assertEquals("0", one("select count(1) from cloudstore_docmou_ref where refid = ?", plain));
	}

	@Test
	public void portalElementStyleRoundTrip() throws Exception {
		Host admin = admin();
		JSONObject export = ok(admin.postJson(DEMO + "doExport", "demoType", "portalElementStyleLib", "moduleId", "seedstyle_990001"));
		String name = "modules_" + S;
		int fileId = EcodeUtil.newAttachment(name + ".zip", storeZip(name, attachment(export.getString("url"))));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "portalElementStyleLib", "fileid", "" + fileId));

		String style = one("select max(styleid) from hpmenustyle where styleid like 'seedstyle\\_%' and styleid <> 'seedstyle_990001'");
		String title = one("select menustylename from hpmenustyle where styleid = ?", style);
		assertTrue(title.matches("种子元素样式\\d+"));
		String xml = FileUtils.readFileToString(new File(GCONST.getRootPath() + "page/elementstyle/" + style + ".xml"), "UTF-8");
		assertTrue(xml.contains("<title>" + title + "</title>"));
		assertTrue(xml.contains("background:#2a6ebb;color:#fff;height:36px;"));
		assertEquals(title, one("select name from cloudstore_codefolder where id = (select appid from cloudstore_elestylelib_ref where elename = ?)", style));
		assertFalse(new File(GCONST.getRootPath() + "page/elementstyle/" + name).exists()); // its unpacked copy is removed
	}

	@Test
	public void dataCentreAppAndReportRoundTrip() throws Exception {
		Host admin = admin();
		String app = one("select id from edc_app where uuid = 'seedapp990001'");
		String bill = one("select id from workflow_bill where uuid = 'seedbill990002'");
		String appRow = "select concat(a.name, '|', a.fillintype, '|', g.groupname, '|', p.name, '|', v.name, '|', n.name, '|', pg.json, '|', s.name)"
				+ " from edc_app a join edc_app_group g on g.id = a.groupid join edc_path p on p.id = a.pathid join edc_pathversions v on v.pathid = p.id"
				+ " join edc_node_v n on n.pathid = p.id join edc_page pg on pg.appid = a.id join edc_pagesheet s on s.pageid = pg.id where a.uuid = 'seedapp990001'";
		String before = one(appRow);
		JSONObject export = ok(admin.postJson(DEMO + "doExport", "demoType", "dataCenterApp", "appId", app));
		String path = write("app.zip", attachment(export.getString("url")));
		RecordSet rs = new RecordSet();
		for (String table : new String[]{"edc_app", "edc_app_group", "edc_path", "edc_pathversions", "edc_node_v", "edc_page", "edc_pagesheet"}) {
			rs.executeUpdate("delete from " + table + " where uuid like 'seed%990001'");
		}
		rs.executeUpdate("delete from workflow_billfield where billid = ?", bill);
		rs.executeSql("drop table if exists " + one("select tablename from workflow_bill where id = ?", bill));
		rs.executeUpdate("delete from workflow_bill where id = ?", bill);
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "dataCenterApp", "path", path));
		assertEquals(before, one(appRow));
		String newBill = one("select id from workflow_bill where uuid = 'seedbill990002'");
		assertEquals(newBill, one("select formid from edc_pagesheet where uuid = 'seedsheet990001'"));
		assertEquals("种子填报表", one("select labelname from htmllabelinfo where languageid = 7 and indexid = (select namelabel from workflow_bill where id = ?)", newBill));
		assertEquals("region:varchar(100)", one("select concat(fieldname, ':', fielddbtype) from workflow_billfield where billid = ?", newBill));
		assertEquals("1", one("select count(1) from information_schema.columns where table_schema = database() and table_name = ? and column_name = 'region'",
				"edc_uf_table" + newBill.substring(1)));

		export = ok(admin.postJson(DEMO + "doExport", "demoType", "dataCenterForm", "appId", "seedreport990001"));
		int reports = Integer.parseInt(one("select count(1) from edc_reportsheet"));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "dataCenterForm", "path", write("report.zip", attachment(export.getString("url")))));
		String report = one("select uuid from edc_reportsheet where name like '种子报表\\_%' order by createtime desc, name desc limit 1");
		assertEquals(reports + 1, Integer.parseInt(one("select count(1) from edc_reportsheet")));
		assertEquals(one("select options from edc_reportsheetchart where sheetid = 'seedreport990001'"), one("select options from edc_reportsheetchart where sheetid = ?", report));
		assertEquals("t0.region", one("select fieldname from edc_reportsheetfield where reportSheetId = ?", report));
		assertEquals("edc_uf_table990002", one("select t.tablename from edc_reportdstable t join edc_reportsheetds s on s.datasetid = t.datasetid where s.sheetid = ?", report));
	}

	@Test
	public void mobileModeRoundTrips() throws Exception {
		Host admin = admin();
		String root = GCONST.getRootPath() + "mobilemode/";
		// skin and template: imported beside the seed under a new id, with the title given at export as their name
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeSkin", "path", exported(admin, "mobileModeSkin", "seedskin990001", "skin" + S)));
		String skin = one("select refid from cloudstore_mobileskin_ref where appid = (select id from cloudstore_codefolder where name = ? and parentid = 'root')", "skin" + S);
		assertNotEquals("seedskin990001", skin);
		assertTrue(FileUtils.readFileToString(new File(root + "skin/" + skin + "/_.xml"), "UTF-8").contains("<name>skin" + S + "</name>"));
		assertEquals(FileUtils.readFileToString(new File(root + "skin/seedskin990001/skin.css"), "UTF-8"),
				FileUtils.readFileToString(new File(root + "skin/" + skin + "/skin.css"), "UTF-8"));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeTemplate", "path",
				exported(admin, "mobileModeTemplate", "5eed0000000000000000000000990001", "tmpl" + S)));
		String tmpl = one("select refid from cloudstore_mobiletemp_ref where appid = (select id from cloudstore_codefolder where name = ? and parentid = 'root')", "tmpl" + S);
		String tmplXml = FileUtils.readFileToString(new File(root + "templet/" + tmpl + "/_.xml"), "UTF-8");
		assertTrue(tmplXml.contains("<id>" + tmpl + "</id>") && tmplXml.contains("<name>tmpl" + S + "</name>") && tmplXml.contains("<style>.seed-list{padding:8px}</style>"));
		assertTrue(new File(root + "templet/" + tmpl + "/resource/preview.svg").isFile());

		// function: refused as a repeat while it exists; back in the custom function files after it was removed
		String function = exported(admin, "mobileModeFunction", "seedFn990001", null);
		assertEquals("y", admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeFunction", "path", function).getString("repeat"));
		String js = root + "mobile/dist/js/api/mobilemode.api.custom_wev8.js";
		String code = FileUtils.readFileToString(new File(js), "UTF-8");
		FunctionHandler.getInstance().removeCustomFunction("seedFn990001");
		assertFalse(FileUtils.readFileToString(new File(js), "UTF-8").contains("seedFn990001"));
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeFunction", "path", function));
		assertEquals(code.replaceAll("\\s", ""), FileUtils.readFileToString(new File(js), "UTF-8").replaceAll("\\s", ""));
		assertEquals("Mobile_NS.seedFn990001(name);", FunctionHandler.getInstance().getFunById("seedFn990001", 7).getSign());

		// API: a repeat unless covered; after its row and server file are gone, both come back
		String api = "5eed0000000000000000000000990002";
		String content = one("select content from mobilemode_api where id = ?", api);
		String file = exported(admin, "mobileModeApi", api, "种子接口");
		assertEquals("y", admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeApi", "path", file).getString("repeat"));
		new RecordSet().executeUpdate("delete from mobilemode_api where id = ?", api);
		new File(root + "apiserver/seedapi990002.jsp").delete();
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeApi", "path", file));
		JSONObject stored = JSON.parseObject(one("select content from mobilemode_api where id = ?", api));
		JSONObject seed = JSON.parseObject(content);
		for (String part : new String[]{"frontParameter", "serverParameter", "systemParameter", "errorCode", "resultDefine"}) {
			assertEquals(seed.getJSONArray(part), stored.getJSONArray(part));
		}
		assertEquals(seed.getJSONObject("basic").getJSONObject("server"), stored.getJSONObject("basic").getJSONObject("server"));
		assertEquals("IMPORT", one("select createway from mobilemode_api where id = ?", api));
		assertTrue(new File(root + "apiserver/seedapi990002.jsp").isFile());
		ok(admin.postJson(DEMO + "importFromCloud", "demoType", "mobileModeApi", "path", file, "cover", "y"));
	}

	@Test
	public void formModeExportCopiesTheHostsOwnFile() throws Exception {
		Host admin = admin();
		// a form-mode app or form: the host's own export file named in mode_impexp_log is copied for the store
		RecordSet rs = new RecordSet();
		File own = new File(GCONST.getRootPath() + "filesystem/formmode/mode" + S + ".zip");
		FileUtils.writeStringToFile(own, "form-mode package " + S, "UTF-8");
		rs.executeUpdate("insert into mode_impexp_log (filename, filepath) values (?, ?)", own.getName(), own.getPath());
		String log = one("select max(id) from mode_impexp_log where filename = ?", own.getName());
		JSONObject export = ok(admin.postJson(DEMO + "exportToCloud", "demoType", "formMode", "appId", log, "moduleId", "m" + S));
		assertEquals(export.getString("appid"), one("select appid from cloudstore_formmode_ref where refid = ?", "m" + S));
		assertEquals("form-mode package " + S, FileUtils.readFileToString(new File(export.getString("filePath"), export.getString("appid") + "/datas/" + own.getName()), "UTF-8"));
		assertEquals(ExceptionEnum.NOT_EXIST_CODE.getCode(), admin.postJson(DEMO + "exportToCloud", "demoType", "formModeApp", "appId", "-1", "moduleId", "x").getString("code"));
	}

	// ------------------------------------------------------------------ helpers

	private static Host admin() throws Exception {
		Host.launcher();
		return Host.login("sysadmin", "admin123");
	}

	private static JSONObject ok(JSONObject reply) {
		assertTrue(reply.toJSONString(), reply.getBooleanValue("api_status"));
		return reply;
	}

	private static String fileId(String url) {
		return url.substring(url.indexOf("fileid=") + 7);
	}

	private static byte[] attachment(String url) throws Exception {
		return Host.attachment(Integer.parseInt(fileId(url)));
	}

	/** Writes bytes to a file in a folder of its own (some imports delete the folder of the zip they read). */
	private static String write(String name, byte[] bytes) throws Exception {
		File file = new File(Files.createTempDirectory("mod").toFile(), name);
		FileUtils.writeByteArrayToFile(file, bytes);
		return file.getPath();
	}

	private static byte[] zip(Map<String, byte[]> entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			out.putNextEntry(new ZipEntry(e.getKey()));
			out.write(e.getValue());
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}

	private static byte[] storeZip(byte[] module) throws Exception {
		return storeZip("modules_" + S, module);
	}

	/** The module zip (as doExport gives it) wrapped the way the app store serves modules: folder/&lt;appId&gt;.zip. */
	private static byte[] storeZip(String folder, byte[] module) throws Exception {
		Map<String, byte[]> outer = new LinkedHashMap<String, byte[]>();
		outer.put(folder + "/" + new ZipInputStream(new ByteArrayInputStream(module)).getNextEntry().getName().split("/")[0] + ".zip", module);
		return zip(outer);
	}

	/** doExport of a mobile-mode object, wrapped as the store serves it; the path of that zip. */
	private static String exported(Host admin, String type, String id, String title) throws Exception {
		JSONObject export = title == null ? ok(admin.postJson(DEMO + "doExport", "demoType", type, "appId", id))
				: ok(admin.postJson(DEMO + "doExport", "demoType", type, "appId", id, "title", title));
		return write("modules.zip", storeZip(attachment(export.getString("url"))));
	}
}
