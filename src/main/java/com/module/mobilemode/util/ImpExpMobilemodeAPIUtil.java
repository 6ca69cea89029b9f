/*
 * Imports and exports gateway API definitions as zip packages. importAPI extracts an outer zip,
 * turns each inner zip into a folder and passes it to importSingleAPI. That method reads api.json
 * through APIHandler, saves the group and then the API, and copies an INTERNAL API's server file
 * into place. getAPIExportPath writes toJSON output and that server file into a new export folder.
 * Result maps use status 1 for success and 0 for an error with "msg"; a single import also uses 2
 * when the id exists and cover is false.
 */
package com.module.mobilemode.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.module.mobilemode.handler.APIHandler;
import com.weaver.formmodel.gateway.bean.Api;
import com.weaver.formmodel.gateway.bean.ApiGroup;
import com.weaver.formmodel.gateway.constant.ApiCreateWay;
import com.weaver.formmodel.gateway.constant.ApiType;
import com.weaver.formmodel.gateway.service.ApiGroupManager;
import com.weaver.formmodel.gateway.service.ApiManager;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.sysinterface.model.VarFace;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.formmodel.util.StringHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import weaver.hrm.User;

public class ImpExpMobilemodeAPIUtil {
    /**
     * Always deletes bizFolder afterwards, whether the import succeeds or not. It goes ahead when
     * the id is new or cover is true; otherwise it saves nothing and reports the stored id and
     * name. Any exception, including one thrown inside a callback, becomes status 0, so one bad
     * package does not stop importAPI's loop.
     */
    private static Map<String, Object> importSingleAPI(File bizFolder, User user, boolean cover) {
        Map<String, Object> result = new HashMap<>();
        APIHandler apiHandler = APIHandler.getInstance();
        try {
            // testImport reads api.json for the id check, and unzipWithImport reads it a second
            // time here, so the Api that gets saved is a freshly parsed object.
            if (apiHandler.testImport(bizFolder) || cover) {
                VarFace<String> idVar = new VarFace<>();
                APIHandler.getInstance().unzipWithImport(bizFolder, (Map<String, Object> map) -> {
                    Api api = (Api) map.get("api");
                    // The server path is split on both slash and backslash, and the import is
                    // refused before anything is saved when any segment is exactly "..". For
                    // example, "a/../b.jsp" splits into a, .., b.jsp and throws, while
                    // "a..b/c.jsp" passes.
                    if (api.getType() == ApiType.INTERNAL && api.getServerPath() != null && Arrays.asList(api.getServerPath().split("[/\\\\]")).contains("..")) {
                        throw new RuntimeException("invalid server path: " + api.getServerPath());
                    }
                    /**
                     * 填充元数据信息
                     */
                    api = api.fillMetaInfo(user);
                    // The objects returned by fillMetaInfo are the ones saved below, not the
                    // parsed originals.
                    ApiGroup apiGroup = api.getGroup().fillMetaInfo(user);
                    //	保存分组
                    ApiGroupManager.getInstance().saveOrUpdate(apiGroup);
                    //	保存接口
                    String id = ApiManager.getInstance().saveOrUpdate(api, ApiCreateWay.IMPORT);
                    // The id returned by saveOrUpdate becomes the "id" of the status-1 result.
                    idVar.set(id);
                    //	这里需要需要将接口文件拷贝到服务器路径
                    ApiType type = api.getType();
                    // The file named by serverPath is resolved against the extracted folder and
                    // copied to the same serverPath resolved on the server, after its parent
                    // folders are created.
                    if (type == ApiType.INTERNAL) {
                        String serverPath = api.getServerPath();
                        File tmpFolder = (File) map.get("tmpFolder");
                        String tmpFilePath = MobileCommonUtil.getFilePath(tmpFolder.getAbsolutePath(), serverPath);
                        File tmpFile = new File(tmpFilePath);
                        // If the package has no such file, the callback returns early. The API
                        // stays saved and the result reports status 1, but it has no "name".
                        if (!tmpFile.exists() || !tmpFile.isFile()) {
                            return;
                        }
                        String serverFilePath = MobileCommonUtil.getFilePath(serverPath);
                        FileHelper.createNecessaryDir(serverFilePath);
                        FileHelper.copyFile(tmpFile.getAbsolutePath(), serverFilePath);
                    }
                    result.put("name", api.getName());
                });
                result.put("status", 1);
                result.put("id", idVar.get());
            } else {
                //	不能导入
                apiHandler.unzipWithImport(bizFolder, map -> {
                    Api api = (Api) map.get("api");
                    result.put("status", 2);
                    result.put("id", api.getId());
                    result.put("name", api.getName());
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", 0);
            result.put("msg", e.getMessage());
        } finally {
            if (bizFolder != null) {
                try {
                    FileHelper.recursiveRemoveDir(bizFolder);
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Each call extracts into a new folder under CLOUDSTORE_IMPORT_PATH, named by the current time
     * in milliseconds plus one, and deletes it in finally. Only the first entry of that folder's
     * listing is walked for zip files. Each file that ZipUtils.checkZip accepts is imported on its
     * own, and its result map, failures included, is added to "datas".
     */
    private static Map<String, Object> importAPI(String filepath, User user, boolean cover) {
        Map<String, Object> result = new HashMap<>();
        final ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        File tempDir = null;
        try {
            tempDir = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH, String.valueOf(System.currentTimeMillis() + 1));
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
                            File bizFolder = MobilemodeCloudstoreUtil.getBizFilesFromCloudstoreZip(file, MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH);
                            Map<String, Object> data = importSingleAPI(bizFolder, user, cover);
                            datas.add(data);
                        }
                    }
                }, false);
            }
            // Status 1 means only that extraction and the walk finished; the outcome of each API
            // is in its own entry of "datas".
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
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Leaves any API whose id already exists untouched and reports it with status 2.
     */
    public static Map<String, Object> importAPI(String filepath, User user) {
        return importAPI(filepath, user, false);
    }

    /**
     * Replaces any API whose id already exists.
     */
    public static Map<String, Object> overwriteAPI(String filepath, User user) {
        return importAPI(filepath, user, true);
    }

    /**
     * Reports where the export folder is, not a zip: "path" is CLOUDSTORE_EXPORT_PATH and "uuid"
     * is the app id that names the folder. The id must pass MobileCommonUtil.isUUID. A non-empty
     * apiName is set on the loaded Api before it is serialized.
     */
    public static Map<String, Object> getAPIExportPath(String id, String apiName, int langid) {
        Map<String, Object> result = new HashMap<>();
        File exportFolder = null;
        try {
            if (!MobileCommonUtil.isUUID(id)) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390521, MobileCommonUtil.getLanguageForPC(), "id不能为空"));
            }
            EcodeModuleDao moduleDao = new EcodeModuleDao();
            String appId = moduleDao.getAppId(id, "mobileModeApi");
            exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId);
            File datasFolder = new File(exportFolder, "datas");
            ApiManager apiManager = ApiManager.getInstance();
            Api api = apiManager.getApiById(id);
            if(StringHelper.isNotEmpty(apiName)){
                api.setName(apiName);
            }
            String json = APIHandler.getInstance().toJSON(api, langid).toString();
            FileHelper.writeFile(datasFolder, "api.json", json);
            //	这里需要需要将接口文件拷贝过去
            ApiType type = api.getType();
            // The server file is copied into datas under the same relative serverPath that
            // importSingleAPI resolves against its extracted folder. A missing file is skipped
            // without error.
            if (type == ApiType.INTERNAL) {
                String serverPath = api.getServerPath();
                String serverFilePath = MobileCommonUtil.getFilePath(serverPath);
                File serverFile = new File(serverFilePath);
                if (serverFile.exists() && serverFile.isFile()) {
                    String targetFilePath = MobileCommonUtil.getFilePath(datasFolder.getAbsolutePath(), serverPath);
                    FileHelper.createNecessaryDir(targetFilePath);
                    FileHelper.copyFile(serverFile.getAbsolutePath(), targetFilePath);
                }
            }
            result.put("status", 1);
            result.put("path", MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH);
            result.put("uuid", appId);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", 0);
            result.put("msg", e.getMessage());
            // Only a failed export removes the folder; after a successful one it stays in place
            // under the returned uuid.
            if (exportFolder != null) {
                try {
                    FileHelper.recursiveRemoveDir(exportFolder);
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }
}
