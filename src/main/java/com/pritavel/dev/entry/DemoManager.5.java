package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.bean.DownLoadInfo;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.LicenseUtil;
import com.pritavel.dev.util.ZipUtil;
import com.module.portal.element.util.PortalUtils;
import com.module.portal.theme.util.PortalTsUtils;
import com.weaver.general.BaseBean;
import com.weaver.general.Util;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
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

/**
 * Imports demo modules, uploads demo packages and checks demo versions
 * against the cloud store.
 */
public class DemoManager {

    /**
     * 模块导入
     */
    public String moduleImport(HttpServletRequest request, HttpServletResponse response) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("api_status", false);
        jsonObject.put("status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            int userId = user.getUID();
            PluginManager pluginManager = new PluginManager();
            String rootPath = EcodeUtil.getRootPath();
            HttpManager httpManager = new HttpManager();
            CodeFolderDao folderDao = new CodeFolderDao();
            // demo id
            String ids = Util.null2String(request.getParameter("ids"));
            // demo 类型
            String demotype = Util.null2String(request.getParameter("demotype"));
            // 类型id
            String typeId = request.getParameter("typeId");
            // 自动上架，目前未使用
            String autoRelease = request.getParameter("autoRelease");
            String clone = request.getParameter("clone");
            boolean cloneFlag = "y".equals(clone) ? true : false;
            boolean releaseFlag = true;
            boolean portalThemeLib = "portalTheme".equalsIgnoreCase(demotype);
            boolean workflowChart = "workflowChart".equalsIgnoreCase(demotype);

            if(StringUtils.isBlank(ids) || StringUtils.isBlank(demotype)){
                jsonObject.put("msg", ExceptionEnum.INVALID_PARAMS.message);
                jsonObject.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                return jsonObject.toJSONString();
            }

            boolean flag = EcodeUtil.checkPerMission(user,demotype);
            if (!flag) {
                jsonObject.put("api_status", false);
                jsonObject.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                jsonObject.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return jsonObject.toJSONString();
            }

            String cid = LicenseUtil.getCid();
            params.put("cid", cid);
            params.put("ids", ids);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(request));
            int releaseCount = folderDao.releaseCount();
            params.put("releaseCount", String.valueOf(releaseCount));
            Map<String, String> releaseMap = folderDao.releaseDatas();
            String releaseNames = releaseMap.get("releaseNames");
            if(StringUtils.isNotBlank(releaseNames)){
                params.put("releaseNames", "");
            }
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(userId));

            String api = "/v5/ecode/moduleImport";
            String url = EcodeUtil.cloudStoreUrl() + api;
            Map<String, String> headers = new HashMap();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            DownLoadInfo loadInfo = httpManager.downloadFile(url, params, headers);
            if (null == loadInfo) {
                jsonObject.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
                jsonObject.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
                return jsonObject.toJSONString();
            } else {
                String datas = loadInfo.getResult();
                if (StringUtils.isNotBlank(datas)) {
                    JSONObject jo = JSON.parseObject(datas);
                    boolean tag = jo.getBoolean("api_status");
                    if(!tag){
                        jo.put("status", true);
                        return jo.toJSONString();
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String titles = jo.getString("titles");
                    String appIdInfo = jo.getString("appIdInfo");
                    List<Integer> failedList = (List<Integer>)jo.get("failedList");
                    JSONObject titleMap = new JSONObject();
                    if(StringUtils.isNotBlank(titles)) {
                        titleMap = JSONArray.parseObject(titles);
                    }
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa =  new RSA();
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if(!signFlag){
                        jsonObject.put("msg", ExceptionEnum.SIGNATURE_CHECK_FAILED.getMessage());
                        jsonObject.put("code", ExceptionEnum.SIGNATURE_CHECK_FAILED.getCode());
                        return jsonObject.toJSONString();
                    }
                    Base64 base64 = new Base64();
                    byte[] fileByte = base64.decode(fileData);
                    String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                    File temp = new File(download);
                    if(!temp.exists()){
                        temp.mkdirs();
                    }
                    if("portalElementLib".equals(demotype) || "portalTheme".equals(demotype)){
                        String category = download + fileName;
                        Path path = Paths.get(category);
                        Files.write(path, fileByte);
                        ZipUtil.unzipFile(new File(category), download);
                        File importFolder = new File(download + fileName.split("[.]")[0]);
                        File[] fileArr = importFolder.listFiles();
                        for (File tempFile: fileArr) {
                            String portalUuid = EcodeUtil.uuid();
                            //先导入文件
                            String appId = pluginManager.autoImport(tempFile, userId, typeId, false, cloneFlag, cloneFlag);
                            String ebaseId = "Custom_" + System.currentTimeMillis();
                            String name = (String) titleMap.get(tempFile.getName());
                            EcodeModuleDao moduleDao = new EcodeModuleDao();
                            if ("portalElementLib".equals(demotype)) {
                                PortalUtils.saveElement(name, ebaseId);
                                folderDao.replacePortalId(appId, ebaseId);
                                moduleDao.handleModule(ebaseId, appId, demotype);
                            }else if ("portalTheme".equals(demotype)){
                                PortalTsUtils portalTsUtils = new PortalTsUtils();
                                portalTsUtils.save("theme", name, portalUuid);
                                folderDao.replacePortalId(appId, portalUuid);
                                moduleDao.handleModule(portalUuid, appId, demotype);
                            }
                            CodeEditDao editDao = new CodeEditDao();
                            editDao.releaseFolder(appId, null, userId);
                        }
                        jsonObject.put("api_status", true);
                        jsonObject.put("msg", null);
                        jsonObject.put("code", 0);
                        return jsonObject.toJSONString();
                    }else {
                        File ffolder = new File(download);
                        if(!ffolder.exists()){
                            ffolder.mkdirs();
                        }
                        String category = download + fileName;
                        Path path = Paths.get(category);
                        Files.write(path, fileByte);
                        File file = new File(category);
                        BaseBean baseBean = new BaseBean();
                        baseBean.writeLog("文件位置 : "+category);
                        if("formMode".equals(demotype) || "formModeApp".equals(demotype) || "formModeScene".equals(demotype)){
                            String fileId = "";
                            int attachmentId = 0;
                            String unzipPath = ZipUtil.unzip(file.getPath(), EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE);
                            File unzipFile = new File(unzipPath);
                            File[] files = unzipFile.listFiles();
                            for (File f : files) { // 循环一级zip文件
                                String unzip = ZipUtil.unzip(f.getPath(), EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE);
                                String cubeFilePath  = unzip + File.separator + "datas" + File.separator;
                                File cubeFile = new File(cubeFilePath);
                                File[] files1 = cubeFile.listFiles();
                                for (File cube : files1) { //循环二级zip文件
                                    attachmentId = EcodeUtil.newAttachment(cube);
                                    if(attachmentId <= 0){
                                        jsonObject.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
                                        jsonObject.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
                                        return jsonObject.toJSONString();
                                    }else {
                                        fileId += String.valueOf(attachmentId)+",";
                                    }
                                    category = cube.getPath();
                                }
                            }
                            if("formModeScene".equals(demotype)){
                                jsonObject.put("fileId", category);
                            }else {
                                jsonObject.put("fileId", attachmentId);
                                Map<String, Object> map = EcodeUtil.imageFile(attachmentId);
                                jsonObject.put("name", map.get("name"));
                                jsonObject.put("type", map.get("type"));
                                jsonObject.put("origSize", map.get("origSize"));
                            }

                        }else {
                            jsonObject.put("fileId", "");
                            jsonObject.put("path", category);
                        }

                        if(failedList.size() > 0){
                            String[] split = ids.split(",");
                            jsonObject.put("msg", "共选择"+ split.length+"个应用，其中"+failedList.size()+"个不适配当前版本未导入");
                        }
                        jsonObject.put("api_status", true);
                        jsonObject.put("code", 0);
                        jsonObject.put("appIdInfo", appIdInfo);
                        return jsonObject.toJSONString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
            jsonObject.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
        }
        return jsonObject.toJSONString();
    }


    public String dataUpload(String title, String appId, String filePath, String demotype,
                                  String cs_token, String account, String password, User user) {
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);
        InputStream is = null;
        try {
            if(StringUtils.isBlank(demotype)|| StringUtils.isBlank(filePath)
                    || StringUtils.isBlank(appId)
                    || StringUtils.isBlank(title)) {
                result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                return result.toJSONString();
            }
            String rootPath = EcodeUtil.getRootPath();
            String path = rootPath + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
            String targetPath = path + File.separator;
            File file = new File(targetPath);
            if(!file.exists()){
                file.mkdirs();
            }
            File srcFile = new File(filePath+File.separator+appId);
            if(!srcFile.exists()){
                result.put("msg", ExceptionEnum.NOT_EXIST_FOLDER.getMessage());
                result.put("code", ExceptionEnum.NOT_EXIST_FOLDER.getCode());
                return result.toJSONString();
            }

            FileUtils.copy(srcFile, file);
            File temp = new File(targetPath+srcFile.getName());
            File[] files = temp.listFiles();
            for (File f: files) {
                String fName = f.getName();
                if(fName.equals("image") && f.isDirectory()){
                    FileUtils.copy(f, new File(path));
                }
            }
            String zipPath = path + File.separator + appId+".zip";
            File zipFile = new File(zipPath);
            File orgin = new File(targetPath+appId);
            ZipUtil.zipFiles(zipFile, "", orgin);
            FileUtils.forceDelete(orgin);
            Map<String, String> params = new HashMap<String, String>();
            String upZipPath = path+".zip";
            File upZipFile = new File(upZipPath);
            ZipUtil.zipFiles(upZipFile, "", new File(path));
            EcodeKeyDao keyDao = new EcodeKeyDao();
            String publicKey = keyDao.getKey();
            Base64 base64= new Base64();
            if(StringUtils.isBlank(cs_token)) {
                if(StringUtils.isBlank(account) || StringUtils.isBlank(password)){
                    result.put("msg", ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD.getMessage());
                    result.put("code", ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD.getCode());
                    return result.toJSONString();
                }
                // 使用rsa加密加密账号密码
                try {
                    byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
                    byte[] passwordByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
                    account = base64.encodeAsString(accountByte);
                    password = base64.encodeAsString(passwordByte);
                    params.put("account", account);
                    params.put("password", password);
                } catch (Exception e) {
                    throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                }
            }else {
                try {
                    byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                    cs_token = base64.encodeAsString(tokenByte);
                    params.put("cs_token", cs_token);
                }catch (Exception e){
                    throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                }
            }

            params.put("title", URLEncoder.encode(title, "UTF-8"));
            params.put("demotype", demotype);
            params.put("folderId", appId);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(user.getUID()));

            String api = "/v5/ecode/moduleUpload";
            String url = EcodeUtil.cloudStoreUrl() + api;
            HttpManager httpManager = new HttpManager();
            String contentType = "multipart/form-data;charset=utf-8";
            String fileKey = "file";
            Map<String, String> headers = new HashMap();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            is = new FileInputStream(upZipPath);
            String res = httpManager.uploadFile(url, is,upZipFile.getName(), contentType, fileKey, params,headers);
            is.close();
            if(StringUtils.isBlank(res)){
                result.put("msg", ExceptionEnum.UPLOAD_FAILED.getMessage());
                result.put("code", ExceptionEnum.UPLOAD_FAILED.getCode());
                return result.toJSONString();
            }

            return EcodeUtil.parseParams(res);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(is != null){
                    is.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result.toJSONString();
    }

    public Map<String, Object> checkDemoVersion(String typeId){
        Map<String, Object> map = new HashMap<>();
        CodeFolderDao codeFolderDao = new CodeFolderDao();
        if(StringUtils.isNotBlank(typeId)){
            String uuidStr = codeFolderDao.initialappids(typeId);
            if(StringUtils.isNotBlank(uuidStr)){
                map = getVersionByUuid(uuidStr, typeId);
            }
        }
        return map;
    }

    public Map<String, Object> getVersionByUuid(String uuidStr, String typeId){
        Map<String, Object> map = new HashMap<>();
        try {
            if(!StringUtils.isNotBlank(uuidStr)){
                return map;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("uuids",uuidStr);
            String api = "/v5/ecode/checkDemoVersion";
            String url = EcodeUtil.cloudStoreUrl() + api;
            com.pritavel.dev.api.util.HttpManager httpManager = new com.pritavel.dev.api.util.HttpManager();
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            if(!StringUtils.isNotBlank(datas)){
                return map;
            }
            JSONObject res = JSONObject.parseObject(datas);
            boolean status = (boolean) res.get("status");
            if(!status){
                return map;
            }
            JSONObject versionMap = new JSONObject();
            versionMap = (JSONObject)res.get("data");
            map = handleRes(versionMap, typeId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    public Map<String, Object> handleRes(JSONObject res, String typeId){
        Map<String, Object> map = new HashMap<>();
        try {
            CodeFolderDao  codeFolderDao = new CodeFolderDao();
            String[] typeIdArray = typeId.split(",");
            List<Folder> lists = new ArrayList<Folder>();
            List<Folder> list = codeFolderDao.getDemoFolder(typeId);
            if(list.size() > 0){
                lists.addAll(list);
            }
            if(lists.size()>0){
                for (int i = 0; i < lists.size(); i++) {
                    Folder f = lists.get(i);
                    String uuid = f.getInitialAppId();
                    if(res.containsKey(uuid)){
                        JSONObject info = res.getJSONObject(uuid);
                        map.put(f.getId(), info.get("version"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    public Map<String, Object> checkVersionSubmit(String folderId){
        Map<String, Object> map = new HashMap<>();
        try{
            CodeFolderDao codeFolderDao = new CodeFolderDao();
            Folder folder = codeFolderDao.getFolderById(folderId);
            if(folder == null){
                return null;
            }
            HashMap<String, String> params = new HashMap<>();
            String appId = folder.getId();
            params.put("uuids", appId);
            String api = "/v5/ecode/checkDemoVersion";
            String url = EcodeUtil.cloudStoreUrl() + api;
            com.pritavel.dev.api.util.HttpManager httpManager = new com.pritavel.dev.api.util.HttpManager();
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            if(!StringUtils.isNotBlank(datas)){
                return map;
            }
            JSONObject res = JSONObject.parseObject(datas);
            boolean status = (boolean) res.get("status");
            if(!status){
                return map;
            }
            JSONObject versionMap = res.getJSONObject("data");
            if(!versionMap.containsKey(appId)){
                return map;
            }
            JSONObject info = versionMap.getJSONObject(appId);
            map.put(folder.getId(), info.get("version"));
            return map;
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
