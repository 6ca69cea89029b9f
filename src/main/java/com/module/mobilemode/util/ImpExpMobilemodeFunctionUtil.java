/*
 * Imports and exports custom mobile script functions as cloudstore zip packages. Import unzips the
 * upload into a temporary folder and walks its first entry for nested zips. Each valid zip has its
 * business folder extracted under FOLDER_PATH, and the first .js file found is converted and
 * registered through FunctionHandler. The cover flag, chosen by the public entry points, decides
 * whether an existing function is overwritten. Export turns one function back into JS and writes
 * it as datas/function.js in a cloudstore folder named for its module app id.
 */
package com.module.mobilemode.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.module.mobilemode.handler.FunctionHandler;
import com.weaver.formmodel.mobile.scriptlib.Function;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImpExpMobilemodeFunctionUtil {
	/**
	 * This is resolved once at class load and used as the extraction target for each business
	 * folder.
	 */
	private static final String FOLDER_PATH = MobileCommonUtil.getFilePath("/mobilemode/function");

	/**
	 * Works like the app import. The overall status is 1 after the walk, and each function's own
	 * result is collected in datas.
	 */
	private static Map<String, Object> importFunction(String filepath, boolean cover) {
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

			File[] tempDirs = tempDir.listFiles();

			if (tempDirs.length > 0) {
				FileHelper.eachFile(tempDirs[0], "", "zip", new FileHandler() {

					@Override
					public void handle(File file) {
						if (ZipUtils.checkZip(file.getAbsolutePath())) {
							File bizFolder = MobilemodeCloudstoreUtil.getBizFilesFromCloudstoreZip(file, FOLDER_PATH);
							Map<String, Object> data = importSingleFunction(bizFolder, cover);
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
	 * Only the first collected .js file is imported. If there is none, a localized error is thrown
	 * and reported as status 0. The bizFolder is always deleted afterwards.
	 */
	private static Map<String, Object> importSingleFunction(File bizFolder, boolean cover) {
		Map<String, Object> result = new HashMap<String, Object>();
		final List<File> jsFileList = new ArrayList<File>();

		try {
			FileHelper.eachFile(bizFolder, "", ".js", new FileHandler() {
				@Override
				public void handle(File file) {
					jsFileList.add(file);
				}
			}, true);

			int languageid = MobileCommonUtil.getLanguageForPC();

			if (jsFileList.isEmpty()) {
				throw new RuntimeException(
						MobileCommonUtil.getHtmlLabelName(390519, languageid, "未在压缩包中找到js文件"));
			} else {
				File jsFile = jsFileList.get(0);
				String funCode = FileHelper.loadFile(jsFile.getAbsolutePath(), "UTF-8");

				FunctionHandler functionHandler = FunctionHandler.getInstance();
				Function fun = functionHandler.convertJS2Fun(funCode);

				// With res equal to success the status is 1, and with repeat it is 2. Any other
				// value leaves status unset, while id and name are still returned.
				String res = functionHandler.addCustomFunction(fun, languageid, cover);

				if ("success".equals(res)) {
					result.put("status", 1);
				} else if ("repeat".equals(res)) {
					result.put("status", 2);
				}

				result.put("id", fun.getId());
				result.put("name", fun.getSign());
			}
		} catch (Exception e) {
			e.printStackTrace();

			result.put("status", 0);
			result.put("msg", e.getMessage());
		} finally {
			// Removal is best effort, and errors from it are ignored.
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
	 * Imports without overwriting existing functions (cover false).
	 */
	public static Map<String, Object> importFunction(String filepath) {
		return importFunction(filepath, false);
	}

	/**
	 * Imports and overwrites existing functions (cover true).
	 */
	public static Map<String, Object> overwriteFunction(String filepath) {
		return importFunction(filepath, true);
	}

	/**
	 * An empty id is rejected with a localized message before any folder is created. On success it
	 * returns the export root as path and the module app id as uuid. On failure the export folder
	 * is removed.
	 */
	public static Map<String, Object> getFunctionExportPath(String id, int langid) {
		Map<String, Object> result = new HashMap<String, Object>();
		File exportFolder = null;

		try {
			if ("".equals(id)) {
				throw new RuntimeException(
						MobileCommonUtil.getHtmlLabelName(390521, MobileCommonUtil.getLanguageForPC(), "id不能为空"));
			}

			EcodeModuleDao moduleDao = new EcodeModuleDao();
			String appId = moduleDao.getAppId(id, "mobileModeFunction");
			exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId);
			File datasFolder = new File(exportFolder, "datas");

			FunctionHandler functionHandler = FunctionHandler.getInstance();
			Function func = functionHandler.getFunById(id, langid);
			String funcJSContent = functionHandler.convertFun2JS(func);

			// Only this single file is written into the datas folder.
			FileHelper.writeFile(datasFolder, "function.js", funcJSContent);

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
		}

		return result;
	}
}
