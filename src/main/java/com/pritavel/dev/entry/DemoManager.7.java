package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.bean.DownLoadInfo;
import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.bean.EcodeDemo;
import com.pritavel.dev.bean.EcodeModule;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AppVersionDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;
import com.module.datacenter.app.util.UploadAppUtil;
import com.module.datacenter.report.util.UploadReportUtil;
import com.module.document.util.ImportHtmlViewMould;
import com.module.formmode.service.SceneDesignService;
import com.module.mobilemode.util.ImpExpMobilemodeAPIUtil;
import com.module.mobilemode.util.ImpExpMobilemodeFunctionUtil;
import com.module.mobilemode.util.ImpExpMobilemodeSkinUtil;
import com.module.mobilemode.util.ImpExpMobilemodeTemplateUtil;
import com.module.portal.element.util.PortalUtils;
import com.module.workflow.form.util.ImportFormUtil;
import com.weaver.general.BaseBean;
import com.weaver.general.Util;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class DemoManager {

    public String importZip(HttpServletRequest request, HttpServletResponse response) {
        JSONObject result = new JSONObject();
        result.put("status", true);

        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            //导入demo类型
            String demoType = request.getParameter("demoType");
            if (StringUtils.isBlank(demoType)) {
                result.put("api_status", false);
                result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                return result.toJSONString();
            }
            boolean flag = EcodeUtil.checkPerMission(user, demoType);
            if (!flag) {
                result.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                result.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return result.toJSONString();
            }
            String path = request.getParameter("path");
            if ("docViewTemplate".equals(demoType)) {
                request.getParameter("fileid");
                ImportHtmlViewMould importHtmlViewMould = new ImportHtmlViewMould();
                Map<String, String> map = importHtmlViewMould.toImport(path, -1, "", user);
                if (map.get("status").equals("0")) {
                    result.put("api_status", false);
                    result.put("msg", map.get("msg"));
                }
                return JSON.toJSONString(result);
            } else if ("workflowChart".equals(demoType)) {
                request.getParameter("fileid");
                Map<String, Object> param = new HashMap();
                param.put("param_ip", EcodeUtil.serverIp());
                ImportFormUtil importFormUtil = new ImportFormUtil(user, param);
                Map<String, Object> map = importFormUtil.importForm(path);
                boolean status = (Boolean) map.get("status");
                if (status == false) {
                    result.put("api_status", false);
                    result.put("msg", map.get("errormsg"));
                }
                return JSON.toJSONString(result);
            } else if ("dataCenterApp".equals(demoType)) {
                request.getParameter("fileid");
                UploadAppUtil uploadAppUtil = new UploadAppUtil("", path, user);
                Map<String, Object> map = uploadAppUtil.uploadAppData();
                if (map.containsKey("errormsg")) {
                    result.put("api_status", false);
                    result.put("msg", map.get("errormsg"));
                } else {
                    List<String> idList = (List) map.get("id");
                    List<String> nameList = (List) map.get("name");
                    if (idList.size() > 0 && nameList.size() > 0) {
                        for (int i = 0; i < idList.size(); i++) {
                            String id = idList.get(i);
                            String name = nameList.get(i);
                            if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                }
                return JSON.toJSONString(result);
            } else if ("dataCenterForm".equals(demoType)) {
                request.getParameter("fileid");
                UploadReportUtil reportUtil = new UploadReportUtil("", path, user);
                Map<String, Object> map = reportUtil.startUpload();
                String status = (String) map.get("status");
                if ("true".equals(status) == false) {
                    result.put("api_status", false);
                    result.put("msg", map.get("errormsg"));
                } else if ("true".equals(status)) {
                    List<String> idList = (List) map.get("id");
                    List<String> nameList = (List) map.get("name");
                    if (idList.size() > 0 && nameList.size() > 0) {
                        for (int i = 0; i < idList.size(); i++) {
                            String id = idList.get(i);
                            String name = nameList.get(i);
                            if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                }
            } else if ("portalElementStyleLib".equals(demoType)) {
                String attachmentId = request.getParameter("fileid");
                Map<String, Object> map = PortalUtils.saveElementStyle(Integer.valueOf(attachmentId), user);
                boolean status = (Boolean) map.get("status");
                if (!status) {
                    result.put("api_status", false);
                    result.put("msg", "元素样式导入失败");
                } else {
                    String id = (String) map.get("id");
                    String name = (String) map.get("name");
                    new BaseBean().writeLog("导入元素样式 ：" + id + "  " + name);
                    if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                        EcodeModuleDao moduleDao = new EcodeModuleDao();
                        moduleDao.importToFolder(id, name, demoType, user);
                    }
                }
            } else if ("mobileModeSkin".equals(demoType)) {
                request.getParameter("fileid");
                Map<String, Object> map = ImpExpMobilemodeSkinUtil.importSkin(path, -1);
                Integer status = (Integer) map.get("status");
                if (status != 1) {
                    result.put("api_status", false);
                    result.put("msg", map.get("msg"));
                } else {
                    ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                    for (Map<String, Object> m : list) {
                        String id = (String) m.get("id");
                        String name = (String) m.get("name");
                        if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                            EcodeModuleDao moduleDao = new EcodeModuleDao();
                            moduleDao.importToFolder(id, name, demoType, user);
                        }
                    }
                }
            } else if ("mobileModeTemplate".equals(demoType)) {
                request.getParameter("fileid");
                Map<String, Object> map = ImpExpMobilemodeTemplateUtil.importTemplate(path, -1);
                Integer status = (Integer) map.get("status");
                if (status != 1) {
                    result.put("api_status", false);
                    result.put("msg", map.get("msg"));
                } else {
                    ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                    for (Map<String, Object> m : list) {
                        String id = (String) m.get("id");
                        String name = (String) m.get("name");
                        if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                            EcodeModuleDao moduleDao = new EcodeModuleDao();
                            moduleDao.importToFolder(id, name, demoType, user);
                        }
                    }
                }
            } else if ("mobileModeFunction".equals(demoType)) {
                request.getParameter("fileid");
                String cover = request.getParameter("cover");
                Map<String, Object> map = new HashMap<>();
                Integer status = (Integer) map.get("status");
                if ("y".equalsIgnoreCase(cover)) {
                    map = ImpExpMobilemodeFunctionUtil.overwriteFunction(path);
                    status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            String id = (String) m.get("id");
                            String name = (String) m.get("name");
                            Integer sta = (Integer) m.get("status");
                            if (sta == 1 && StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                } else {
                    map = ImpExpMobilemodeFunctionUtil.importFunction(path);
                    status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            Integer state = (Integer) m.get("status");
                            if (state == 1) {
                                String id = (String) m.get("id");
                                String name = (String) m.get("name");
                                if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                    EcodeModuleDao moduleDao = new EcodeModuleDao();
                                    moduleDao.importToFolder(id, name, demoType, user);
                                }
                            } else if (state == 2) {
                                result.put("repeat", "y");
                                return result.toJSONString();
                            }
                        }
                    }
                }
            } else if ("mobileModeApi".equals(demoType)) {
                request.getParameter("fileid");
                String cover = request.getParameter("cover");
                Map<String, Object> map = new HashMap<>();
                if ("y".equalsIgnoreCase(cover)) {
                    map = ImpExpMobilemodeAPIUtil.overwriteAPI(path, user);
                    Integer status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            String id = (String) m.get("id");
                            String name = (String) m.get("name");
                            Integer sta = (Integer) m.get("status");
                            if (sta == 1 && StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                } else {
                    map = ImpExpMobilemodeAPIUtil.importAPI(path, user);
                    Integer status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            Integer state = (Integer) m.get("status");
                            if (state == 1) {
                                String id = (String) m.get("id");
                                String name = (String) m.get("name");
                                if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                    EcodeModuleDao moduleDao = new EcodeModuleDao();
                                    moduleDao.importToFolder(id, name, demoType, user);
                                }
                            } else if (state == 2) {
                                result.put("repeat", "y");
                                return result.toJSONString();
                            }
                        }
                    }
                }
            } else if ("formMode".equals(demoType)) {
                request.getParameter("fileid");
            } else if ("formModeApp".equals(demoType)) {
                request.getParameter("fileid");
            } else if ("formModeScene".equals(demoType)) {
                String attachmentId = request.getParameter("fileid");
                String[] ids = attachmentId.split(",");
                for (String id : ids) {
                    SceneDesignService service = new SceneDesignService();
                    Map<String, Object> map = service.importSceneDesign(id, user);
                    if (map.containsKey("error")) {
                        String msg = (String) map.get("error");
                        result.put("api_status", false);
                        result.put("msg", msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
        }
        return result.toJSONString();
    }

    /**
     * 官方demo更新
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String updateDemo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, String> params = new HashMap<>(15);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);
        try {
            User user = HrmUserVarify.getUser(request, response);
            boolean flag = EcodeUtil.checkUser(user);
            if (!flag) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String appid = request.getParameter("appid");
            if (StringUtils.isBlank(appid)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            }
            CodeFolderDao codeFolderDao = new CodeFolderDao();
            Folder folder = new Folder();
            folder = codeFolderDao.getFolder(appid);
            String uuid = folder.getInitialAppId();
            if (StringUtils.isBlank(uuid)) {
                uuid = folder.getId();
            }

            String rootPath = EcodeUtil.getRootPath();

            params.put("appid", uuid);
            HttpManager httpManager = new HttpManager();
            String api = "/v5/ecode/importNewDemo";
            String url = EcodeUtil.cloudStoreUrl() + api;
            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            DownLoadInfo loadInfo = httpManager.downFilePost(url, params, headers);
            if (loadInfo == null) {
                throw new EcodeException(ExceptionEnum.DEMO_DOWNLOAD_FAIL);
            }
            String datas = loadInfo.getResult();
            if (StringUtils.isNotBlank(datas)) {
                try {
                    JSONObject jo = JSON.parseObject(datas);
                    boolean tag = jo.getBoolean("status");
                    if (!tag) {
                        return EcodeUtil.parseParams(datas);
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String demo = jo.getString("demo");
                    EcodeDemo ecodeDemo = JSON.parseObject(demo, EcodeDemo.class);
                    String version = ecodeDemo.getVersion();

                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa = new RSA();

                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if (signFlag) {
                        Base64 base64 = new Base64();
                        byte[] fileByte = base64.decode(fileData);
                        String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                        File temp = new File(download);
                        if (!temp.exists()) {
                            temp.mkdir();
                        }
                        String category = download + fileName;
                        Path path = Paths.get(category);
                        Files.write(path, fileByte);
                        File tmp = new File(category);

                        //备份当前应用dev
                        AppVersionDao appVersionDao = new AppVersionDao();
                        AppVersion appVersion = new AppVersion();
                        appVersion.setAppId(appid);
                        appVersion.setRestoreId(0);
                        appVersion.setActionType("autoPreserve");
                        appVersionDao.backup(appVersion);

                        String uptmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
                        String tmppath = rootPath + PathConst.EXPORT_TMPFILE;
                        //解压
                        String root = ZipUtil.unzip(tmp.getPath(), uptmpPath);
                        String name = System.currentTimeMillis() + EcodeUtil.uuid();

                        String newPaht = tmppath + name + File.separator + appid;
                        File file = new File(newPaht);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File file1 = new File(root + File.separator + uuid);
                        File[] files = file1.listFiles();
                        for (File f : files) {
                            FileUtils.copy(f, file);
                        }
                        File ecodeFile = new File(root + File.separator + "ecode.json");
                        if (!ecodeFile.exists()) {
                            throw new EcodeException(ExceptionEnum.ILLEGAL_ZIP);
                        }
                        List<TreeType> originTypeList = null;
                        if (ecodeFile.exists()) {
                            originTypeList = CompatibleService.getEcode(ecodeFile);
                        }
                        CompatibleService service = new CompatibleService();
                        TreeType tree = originTypeList.get(0);
                        tree.setId(appid);
                        tree.setParentId(folder.getFolderType());
                        JSONObject impParams = new JSONObject();
                        impParams.put("recordVersion", "n");
                        impParams.put("originFolderId", tree.getId());
                        if ("y".equalsIgnoreCase(folder.getGrand())) {
                            tree.setCaseType("app");
                        }
                        tree.setInitialAppId(uuid);
                        JSONObject jos = new JSONObject();
                        jos.put("cover", "y");
                        jos.put("autoRelease", "n");
                        impParams.put(appid, jos);
                        service.importFolder(tree, tmppath + name, user.getUID(), impParams);
                        //更新版本号
                        codeFolderDao.updateCaseVersion(appid, version);
                        //跨空间分享
                        codeFolderDao.updateCloudSharing(appid, folder.getCloudSharing());
                        codeFolderDao.updateGrand(appid, folder.getGrand());
                        result.put("api_status", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toJSONString();
    }

    /**
     * 资源库回调关联应用
     *
     * @param request
     * @param response
     * @return
     */
    public String saveAssociatedId(HttpServletRequest request, HttpServletResponse response) throws EcodeException {
        Map<String, Object> result = new HashMap<>(3);
        result.put("status", true);
        result.put("api_status", true);
        try {
            int id = Util.getIntValue(request.getParameter("id"));
            String appId = request.getParameter("appId");
            String demoType = request.getParameter("demoType");
            User user = HrmUserVarify.getUser(request, response);
            boolean flag = EcodeUtil.checkPerMission(user, demoType);
            if (!flag) {
                result.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                result.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return JSON.toJSONString(result);
            }
            if (StringUtils.isBlank(appId) || StringUtils.isBlank(demoType)) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            EcodeModule module = new EcodeModule();
            module.setRefId(id);
            module.setAppId(appId);
            List<EcodeModule> list = new ArrayList<>(1);
            list.add(module);
            EcodeModuleDao moduleDao = new EcodeModuleDao();
            moduleDao.batchInsert(list, demoType);
        } catch (Exception e) {
            throw e;
        }
        return JSON.toJSONString(result);
    }
}
