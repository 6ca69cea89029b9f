/*
 * Moves mobile apps in and out of the system as cloudstore zip packages. Import unzips an uploaded
 * archive into a temporary folder under the import path and looks for nested zips inside its first
 * top-level entry. Each valid zip has its business folder extracted, re-zipped and imported as an
 * app, and static pages are built for the new app. Export writes the app's export zip into a datas
 * folder, unzips it there and can rename the app in its base-info XML. Temporary zips and folders
 * are removed in finally blocks, and failures are reported as status 0 with the exception message.
 */
package com.module.mobilemode.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.weaver.formmodel.mobile.appio.exports.services.MobileAppDataService;
import com.weaver.formmodel.mobile.appio.imports.services.MobileAppDataManager;
import com.weaver.formmodel.mobile.ui.manager.StaticPageManager;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.formmodel.util.StringHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.hrm.User;

public class ImpExpMobilemodeAppUtil {
	/**
	 * Sets the value attribute of the first field named appname in mobileappbaseinfo.xml under
	 * path, then writes the file back in place. Nothing changes if path is not an existing
	 * directory or the document has no root element.
	 */
	private static void renameApp(String appName, String path) throws Exception {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		File dataFolder = new File(path);

		if (dataFolder.exists() && dataFolder.isDirectory()) {
			File xmlFile = new File(dataFolder, "mobileappbaseinfo.xml");
			Document document = docBuilder.parse(xmlFile);
			// 取得全部根XML结点
			NodeList nodeList = document.getElementsByTagName("root");
			if (nodeList.getLength() > 0) {
				Element rootEle = (Element) nodeList.item(0);
				Element elementEle = (Element) rootEle.getElementsByTagName("element").item(0);
				Element appInfoEle = (Element) elementEle.getElementsByTagName("mobileappbaseinfo").item(0);
				NodeList fields = appInfoEle.getElementsByTagName("field");
				for (int i = 0; i < fields.getLength(); i++) {
					Element field = (Element) fields.item(i);
					if ("appname".equals(field.getAttribute("fieldname"))) {
						field.setAttribute("value", appName);
						// Only the first matching appname field is changed.
						break;
					}
				}

				Source source = new DOMSource(document);
				// The same file is overwritten; UTF-8 is set on both the writer and the ENCODING
				// property so the XML declaration matches the bytes written.
				Writer writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
				Result result = new StreamResult(writer);
				Transformer xformer = TransformerFactory.newInstance().newTransformer();
				xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				xformer.setOutputProperty(OutputKeys.INDENT, "yes");
				xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				xformer.transform(source, result);
				// Flushing and closing makes sure the rewritten XML is on disk before the caller
				// goes on.
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * Returns status 1 with the new app id, or status 0 with a message. The zip and bizFolder are
	 * always deleted, so the caller must not reuse the folder.
	 */
	private static Map<String, Object> importSingleApp(File bizFolder, User user, int subCompanyId) {
		Map<String, Object> result = new HashMap<String, Object>();
		String zipPath = "";

		try {
			// A UUID file name keeps this temporary zip apart from those of other imports.
			zipPath = MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH + File.separatorChar + MobileCommonUtil.getUUID()
					+ ".zip";

			// The extracted folder is zipped again because importMobileApp takes a zip path.
			FileHelper.zipDir(bizFolder.getAbsolutePath(), zipPath);

			MobileAppDataManager mobileAppDataManager = new MobileAppDataManager();
			mobileAppDataManager.importMobileApp(zipPath, subCompanyId, user);

			int appid = mobileAppDataManager.getAppid();

			// An appid of -1 means the import produced no app, and it is reported as an error.
			if (appid == -1) {
				result.put("status", 0);
				result.put("msg", "Unknown Error");
			} else {
				StaticPageManager staticPageManager = new StaticPageManager();
				staticPageManager.generatePageWithApp(appid);

				result.put("status", 1);
				result.put("id", appid);
			}
		} catch (Exception e) {
			e.printStackTrace();

			result.put("status", 0);
			result.put("msg", e.getMessage());
		} finally {
			// If building the path threw, zipPath is still empty and the exists/isFile check skips
			// the delete.
			File tempZip = new File(zipPath);

			if (tempZip.exists() && tempZip.isFile()) {
				tempZip.delete();
			}

			if (bizFolder != null) {
				try {
					FileHelper.recursiveRemoveDir(bizFolder);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	/**
	 * The top-level status is 1 once the archive has been walked, even if single apps failed. Each
	 * app's own result map is added to datas in the order the files are visited.
	 */
	public static Map<String, Object> importApp(String filepath, User user, int subCompanyId) {
		Map<String, Object> result = new HashMap<String, Object>();
		final ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

		File tempDir = null;

		try {
			tempDir = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH,
					String.valueOf(System.currentTimeMillis() + 1));

			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}

			FileHelper.unZip(filepath, tempDir.getAbsolutePath());

			// Only tempDirs[0] is searched, so the archive is expected to unpack to one top-level
			// folder.
			File[] tempDirs = tempDir.listFiles();

			if (tempDirs.length > 0) {
				FileHelper.eachFile(tempDirs[0], "", "zip", new FileHandler() {

					@Override
					public void handle(File file) {
						// Files that checkZip rejects are skipped and add no entry to datas.
						if (ZipUtils.checkZip(file.getAbsolutePath())) {
							File bizFolder = MobilemodeCloudstoreUtil
									.getBizFilesFromCloudstoreZip(file, MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH);
							Map<String, Object> data = importSingleApp(bizFolder, user, subCompanyId);
							datas.add(data);
						}
					}
				}, false);
			}

			result.put("status", 1);
			result.put("datas", datas);
		} catch (Exception e) {
			e.printStackTrace();

			result.put("status", 0);
			result.put("msg", e.getMessage());
		} finally {
			// Deleting the unpacked archive is best effort, and any error here is ignored.
			if (tempDir != null) {
				try {
					FileHelper.recursiveRemoveDir(tempDir);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	/**
	 * Looks up the module app id for the numeric id with type mobileModeApp and exports into a
	 * cloudstore folder named for it. On success it returns the export root as path and that id as
	 * uuid. On failure the whole export folder is removed.
	 */
	public static Map<String, Object> getAppExportPath(int id, String appName) {
		Map<String, Object> result = new HashMap<String, Object>();
		File exportFolder = null;
		String tempZipPath = "";

		try {
			EcodeModuleDao moduleDao = new EcodeModuleDao();
			String appId = moduleDao.getAppId(id, "mobileModeApp");

			exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId);
			File datasFolder = new File(exportFolder, "datas");

			if (StringHelper.isNotEmpty(appName)) {
			}

			MobileAppDataService mobileAppDataService = new MobileAppDataService();

			tempZipPath = datasFolder.getAbsolutePath() + File.separatorChar + appId + ".zip";

			mobileAppDataService.exportApp(id, new FileOutputStream(tempZipPath));
			// The export zip is unpacked into datas itself, so renameApp finds
			// mobileappbaseinfo.xml at the top of that folder.
			FileHelper.unZip(tempZipPath, datasFolder.getAbsolutePath());
			if (StringHelper.isNotEmpty(appName)) {
				renameApp(appName, datasFolder.getAbsolutePath());
			}

			result.put("status", 1);
			result.put("path", MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH);
			result.put("uuid", appId);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", 0);
			result.put("msg", e.getMessage());

			if (exportFolder != null) {
				try {
					FileHelper.recursiveRemoveDir(exportFolder);
				} catch (Exception e2) {
				}
			}
		} finally {
			// Only the intermediate zip is deleted here, and the unpacked datas stay in place for
			// the caller. An empty tempZipPath does not exist, so nothing is deleted.
			File tempZip = new File(tempZipPath);
			if (tempZip.exists()) {
				tempZip.delete();
			}
		}

		return result;
	}
}
