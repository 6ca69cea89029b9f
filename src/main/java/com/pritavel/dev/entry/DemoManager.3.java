package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.bean.DownLoadInfo;
import com.pritavel.dev.bean.AppAuth;
import com.pritavel.dev.bean.Authorized;
import com.pritavel.dev.bean.EcodeDemo;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.LicenseUtil;
import com.module.document.util.ImportHtmlViewMould;
import com.module.portal.theme.util.PortalTsUtils;
import com.module.workflow.form.util.ImportFormUtil;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * @description ECODE 案例管理
 */
public class DemoManager {

    /**
     * @param req  请求
     * @param resp 响应
     * @return JSON 字符串
     * @throws Exception 异常
     * @description 下载内置案例
     */
    public String download(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        Map<String, Object> result = new HashMap<>(5);
        Map<String, String> params = new HashMap<>(15);
        result.put("status", true);
        result.put("api_status", true);
        InputStream is = null;
        try {

            User user = HrmUserVarify.getUser(req, resp);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            PluginManager pluginManager = new PluginManager();
            HttpManager httpManager = new HttpManager();
            CodeFolderDao folderDao = new CodeFolderDao();
            FolderTypeDao typeDao = new FolderTypeDao();
            String rootPath = EcodeUtil.getRootPath();
            int userId = user.getUID();
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(userId));
            String license = params.get("license");
            // 演示应用id
            String id = req.getParameter("id");
            // 应用id，下载后的保存的应用id
            String folderId = req.getParameter("folderId");
            String autoRelease = req.getParameter("autoRelease");
            boolean autoReleaseFlag = "y".equals(autoRelease);
            String typeId = req.getParameter("typeId");
            String importType = req.getParameter("importType");
            importType = StringUtils.isBlank(importType) ? "all" : importType;
            String clone = req.getParameter("clone");
            boolean cloneFlag = "y".equals(clone);
            boolean mineFlag = "mine".equals(importType);
            String cid = LicenseUtil.getCid();
            if (StringUtils.isBlank(cid)) {
                result.put("code", ExceptionEnum.INVALID_CUSTOMER_ID.getCode());
                result.put("msg", ExceptionEnum.INVALID_CUSTOMER_ID.getMessage());
                return JSON.toJSONString(result);
            }
            params.put("cid", LicenseUtil.getCid());
            if (StringUtils.isBlank(folderId)) {
                result.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                result.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
                return JSON.toJSONString(result);
            }
            if (mineFlag || cloneFlag) {
                String cs_token = req.getParameter("cs_token");
                // 获取公钥
                EcodeKeyDao keyDao = new EcodeKeyDao();
                String publicKey = keyDao.getKey();
                Base64 base64 = new Base64();
                String account = null;
                String password = null;
                // 验证cs_token
                if (StringUtils.isBlank(cs_token)) {
                    account = req.getParameter("account");
                    password = req.getParameter("password");
                    if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
                        throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
                    }
                    // 加密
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
                } else {
                    // 加密
                    try {
                        byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                        cs_token = base64.encodeAsString(tokenByte);
                        params.put("cs_token", cs_token);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                }
            }

            if (StringUtils.isNotBlank(id)) {
                params.put("id", id);
            }
            params.put("importType", importType);
            params.put("appId", folderId);
            params.put("clone", clone);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(req));
            params.put("releaseCount", String.valueOf(folderDao.releaseCount()));
            Map<String, String> releaseMap = folderDao.releaseDatas();
            String releaseNames = releaseMap.get("releaseNames");
            if (StringUtils.isNotBlank(releaseNames)) {
                params.put("releaseNames", releaseNames);
            }

            String api = "/v5/ecode/importPost";
            String url = EcodeUtil.cloudStoreUrl() + api;

            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");

            DownLoadInfo loadInfo = httpManager.downFilePost(url, params, headers);
            if (loadInfo == null) {
                throw new EcodeException(ExceptionEnum.DEMO_DOWNLOAD_FAIL);
            }
            String datas = loadInfo.getResult();

            boolean versionUnder160 = EcodeUtil.ecodeVersionNum(EcodeUtil.ecodeVersion()) < 160;
            if (StringUtils.isNotBlank(datas)) {
                try {
                    // 解析返回结果,得到zip包文件
                    JSONObject jo = JSON.parseObject(datas);
                    boolean status = jo.getBoolean("status");
                    if (!status) {
                        return EcodeUtil.parseParams(datas);
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String demo = jo.getString("demo");
                    String labelList = jo.getString("labelList");
                    String authCode = jo.getString("authCode");

                    JSONObject demoJson = JSON.parseObject(demo);
                    String caseType = demoJson.getString("caseType");
                    String businessType = demoJson.getString("businessType");
                    String demoType = jo.getString("demoType");
                    String demoName = jo.getString("demoName");
                    int demoId = demoJson.getIntValue("id");
                    String initialAppId = demoJson.getString("folderId");
                    String title = demoJson.getString("title");
                    AuthDao authDao = new AuthDao();
                    boolean appFlag = "app".equalsIgnoreCase(caseType);
                    boolean insertAuthorized = false;
                    boolean updateAuthorized = false;
                    Authorized auth = null;
                    if (appFlag) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        boolean authError = false;
                        if (StringUtils.isBlank(authCode)) {
                            authError = true;
                        }
                        String uuid = EcodeUtil.uuid();
                        AppAuth appAuth = new AppAuth(authCode);
                        if (StringUtils.isBlank(appAuth.getAuthAppId())) {
                        }
                        String authCusId = appAuth.getAuthCusId();
                        String authCusName = appAuth.getAuthCusName();
                        String authAppId = appAuth.getAuthAppId();
                        String authAppName = appAuth.getAuthAppName();
                        String authType = appAuth.getAuthType();
                        String authLicense = appAuth.getAuthLicense();
                        String authOrderNumber = appAuth.getAuthOrderNumber();
                        String cloudAccount = appAuth.getCloudAccount();
                        String authDate = appAuth.getAuthDate();
                        String authTime = appAuth.getAuthTime();
                        if (!"accessiable".equals(authType) || !cloneFlag) {
                            if (!authLicense.contains(license)) {
                                authError = true;
                            }
                            if (!cid.equals(authCusId)) {
                                authError = true;
                            }
                            if (!folderId.equals(authAppId)) {
                                authError = true;
                            }
                            if ("temporary".equals(authType)) {
                                String date = DateUtil.getNowDate();
                                if (date.compareTo(authDate) > 0) {
                                    throw new EcodeException(ExceptionEnum.AUTH_EXPIRATION);
                                }
                            }
                            if (authError) {
                                throw new EcodeException(ExceptionEnum.AUTH_ERROR);
                            }

                            auth = authDao.findByAuthCode(authCode);
                            if (auth == null) {
                                auth = new Authorized();
                                auth.setAuthAppId(authAppId);
                                auth.setAuthCode(authCode);
                                auth.setAuthType(authType);
                                auth.setCloudAccount(cloudAccount);
                                insertAuthorized = true;
                            } else {
                                updateAuthorized = true;
                            }
                        }
                    }

                    boolean portalTheme = false;
                    String portalThemName = "门户主题";
                    try {
                        JSONArray array = JSONArray.parseArray(labelList);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            String typeName = js.getString("typeName");
                            if (typeName.contains(portalThemName)) {
                                portalTheme = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Object => EcodeDemo

                    EcodeDemo ecodeDemo = JSON.parseObject(demo, EcodeDemo.class);
                    String version = ecodeDemo.getVersion();
                    // 验证签名
                    // 获取公钥
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa = new RSA();
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if (!signFlag) {
                        throw new EcodeException(ExceptionEnum.SIGNATURE_CHECK_FAILED);
                    }
                    Base64 base64 = new Base64();
                    byte[] fileByte = base64.decode(fileData);
                    // 保存文件
                    String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                    File temp = new File(download);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    String category = resolveInside(download, fileName);
                    Path path = Paths.get(category);
                    Files.write(path, fileByte);
                    // 导入模板


                    JSONObject json = new JSONObject();

                    if (cloneFlag) {
                        json.put("actionType", "afterClone");
                    } else {
                        json.put("actionType", "importCloud");
                    }

                    String realAppId = null;
                    if ("portalTheme".equals(demoType)) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        String portalUuid = EcodeUtil.uuid();
                        realAppId = pluginManager.autoImport(new File(category), userId, typeId, false, cloneFlag, cloneFlag);

                        // 写入uuid
                        folderDao.replacePortalId(realAppId, portalUuid);

                        // 发布
                        CodeEditDao editDao = new CodeEditDao();
                        editDao.releaseFolder(realAppId, null, userId);

                        new PortalTsUtils().save("theme", demoName, portalUuid);
                        if (cloneFlag) {
                            folderDao.updateCloudSharing(realAppId, "applying");
                        }
                        result.put("folderId", realAppId);
                    } else if ("workflowChart".equals(demoType)) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        String uuid = EcodeUtil.uuid();
                        String s1 = download + uuid + File.separator;
                        File file = new File(s1);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String s2 = resolveInside(s1, fileName);
                        Path paths = Paths.get(s2);
                        Files.write(paths, fileByte);
                        String s = handleZip(0, s2);
                        Map<String, Object> param = new HashMap<>();
                        param.put("param_ip", EcodeUtil.serverIp());
                        ImportFormUtil importFormUtil = new ImportFormUtil(user, param);
                        Map<String, Object> map = importFormUtil.importForm(s);
                        boolean status1 = (Boolean) map.get("status");
                        if (!status1) {
                            result.put("api_status", false);
                            result.put("msg", map.get("errormsg"));
                        }
                        return JSON.toJSONString(result);
                    } else if ("docViewTemplate".equals(demoType)) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        String uuid = EcodeUtil.uuid();
                        String s1 = download + uuid + File.separator;
                        File file = new File(s1);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String s2 = resolveInside(s1, fileName);
                        Path paths = Paths.get(s2);
                        Files.write(paths, fileByte);
                        String s = handleZip(0, s2);
                        ImportHtmlViewMould importHtmlViewMould = new ImportHtmlViewMould();
                        Map<String, String> map = importHtmlViewMould.toImport(s, -1, "", user);
                        if (map.get("status").equals("0")) {
                            result.put("api_status", false);
                            result.put("msg", map.get("msg"));
                        }
                        return JSON.toJSONString(result);
                    } else if ("project".equals(businessType)) {
                        realAppId = pluginManager.importProject(new File(category), userId, typeId, cloneFlag);
                        typeDao.updateCaseVersion(realAppId, version);
                        if (cloneFlag) {
                            typeDao.updateCloudSharing(realAppId, "applying");
                        }
                        result.put("typeId", realAppId);
                        if (insertAuthorized && auth != null) {
                            List projectIds = typeDao.projectIds(realAppId);
                            auth.setRealAppId(CodeEditUtil.list2string(projectIds));
                            authDao.insertAuthorized(auth);
                        }
                        if (updateAuthorized && auth != null) {
                            authDao.addRealAppId(auth, realAppId);
                        }
                        return JSON.toJSONString(result);
                    } else {

                        realAppId = pluginManager.autoImport(new File(category), userId, typeId, autoReleaseFlag, cloneFlag, cloneFlag, json);
                        folderDao.updateCaseVersion(realAppId, version);
                        if (cloneFlag) {
                            folderDao.updateCloudSharing(realAppId, "applying");
                        }

                        result.put("folderId", realAppId);
                    }
                    if (insertAuthorized && auth != null) {
                        auth.setRealAppId(realAppId);
                        authDao.insertAuthorized(auth);
                    }
                    if (updateAuthorized && auth != null) {
                        authDao.addRealAppId(auth, realAppId);
                    }
                    folderDao.updateDemoData(demoId, initialAppId, realAppId);
                } catch (Exception e) {
                    throw e;
                }
            }
            return JSON.toJSONString(result);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param req  请求
     * @param resp 响应
     * @return JSON 字符串
     * @throws Exception 异常
     * @description 云商店应用复制 - 下载
     */
    @Deprecated
    public String cloneApp(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        Map<String, Object> result = new HashMap<>(5);
        Map<String, String> params = new HashMap<>(15);
        result.put("status", true);
        result.put("api_status", true);
        InputStream is = null;
        try {

            User user = HrmUserVarify.getUser(req, resp);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            PluginManager pluginManager = new PluginManager();
            HttpManager httpManager = new HttpManager();
            CodeFolderDao folderDao = new CodeFolderDao();
            String rootPath = EcodeUtil.getRootPath();
            int userId = user.getUID();

            // 演示应用id
            String id = req.getParameter("id");
            // 应用id，下载后的保存的应用id
            String folderId = req.getParameter("folderId");
            String autoRelease = req.getParameter("autoRelease");
            boolean autoReleaseFlag = "y".equals(autoRelease);
            String typeId = req.getParameter("typeId");
            String importType = req.getParameter("importType");
            importType = StringUtils.isBlank(importType) ? "all" : importType;
            String clone = req.getParameter("clone");
            boolean cloneFlag = true;
            boolean mineFlag = "mine".equals(importType);
            if (StringUtils.isBlank(id) || StringUtils.isBlank(folderId)) {
                result.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                result.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
                return JSON.toJSONString(result);
            }
            if (mineFlag || cloneFlag) {
                String cs_token = req.getParameter("cs_token");
                // 获取公钥
                EcodeKeyDao keyDao = new EcodeKeyDao();
                String publicKey = keyDao.getKey();
                Base64 base64 = new Base64();
                String account = null;
                String password = null;
                // 验证cs_token
                if (StringUtils.isBlank(cs_token)) {
                    account = req.getParameter("account");
                    password = req.getParameter("password");
                    if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
                        throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
                    }
                    // 加密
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
                } else {
                    // 加密
                    try {
                        byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                        cs_token = base64.encodeAsString(tokenByte);
                        params.put("cs_token", cs_token);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                }
            }

            params.put("id", id);
            params.put("importType", importType);
            params.put("clone", clone);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(req));
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(userId));

            String api = "/v5/ecode/import";
            String url = EcodeUtil.cloudStoreUrl() + api;

            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");

            DownLoadInfo loadInfo = httpManager.downloadFile(url, params, headers);
            if (loadInfo == null) {
                throw new EcodeException(ExceptionEnum.DEMO_DOWNLOAD_FAIL);
            }
            String datas = loadInfo.getResult();

            if (StringUtils.isNotBlank(datas)) {
                try {
                    // 解析返回结果,得到zip包文件
                    JSONObject jo = JSON.parseObject(datas);
                    boolean status = jo.getBoolean("status");
                    if (!status) {
                        return EcodeUtil.parseParams(datas);
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String demo = jo.getString("demo");
                    String labelList = jo.getString("labelList");

                    boolean portalTheme = false;
                    String portalThemName = "门户主题";
                    try {
                        JSONArray array = JSONArray.parseArray(labelList);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            String typeName = js.getString("typeName");
                            if (typeName.contains(portalThemName)) {
                                portalTheme = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Object => EcodeDemo
                    EcodeDemo ecodeDemo = JSON.parseObject(demo, EcodeDemo.class);
                    String version = ecodeDemo.getVersion();
                    // 验证签名
                    // 获取公钥
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa = new RSA();
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if (!signFlag) {
                        throw new EcodeException(ExceptionEnum.SIGNATURE_CHECK_FAILED);
                    }
                    Base64 base64 = new Base64();
                    byte[] fileByte = base64.decode(fileData);
                    // 保存文件
                    String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                    File temp = new File(download);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    String category = resolveInside(download, fileName);
                    Path path = Paths.get(category);
                    Files.write(path, fileByte);
                    // 导入模板

                    String appId = pluginManager.autoImport(new File(category), userId, typeId, autoReleaseFlag, cloneFlag, cloneFlag);
                    folderDao.updateCaseVersion(appId, version);

                    result.put("folderId", appId);
                } catch (Exception e) {
                    throw e;
                }
            }
            return JSON.toJSONString(result);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param base 目录
     * @param name 文件名
     * @return 目录下的文件路径
     * @throws EcodeException 文件不在目录下
     */
    private static String resolveInside(String base, String name) throws EcodeException {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path target = Paths.get(base + name).toAbsolutePath().normalize();
        if (!target.startsWith(basePath) || target.equals(basePath)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        return base + name;
    }
}
