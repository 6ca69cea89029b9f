package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.AuthLog;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.EncodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.LicenseUtil;
import com.pritavel.dev.util.ZipUtil;
import com.weaver.general.Util;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
    
    public String applyProject(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> res = new HashMap(3);
        Map<String, String> params = new HashMap(26);
        res.put("status", true);
        res.put("api_status", true);
        InputStream is = null;
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                res.put("hasRight", false);
                return JSON.toJSONString(res);
            }
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            String rootPath = EcodeUtil.getRootPath();
            int userId = user.getUID();
            String businessType = "project";
            String typeId = request.getParameter("typeId");
            String title = request.getParameter("title");
            String introduction = request.getParameter("introduction");
            String description = request.getParameter("description");
            String labelIds = request.getParameter("labelIds");
            String customLabel = request.getParameter("customLabel");
            String specifyVersion = request.getParameter("specifyVersion");
            specifyVersion = StringUtils.isBlank(specifyVersion) ? "small" : specifyVersion;
            String releaseNotes = request.getParameter("releaseNotes");
            String isShare = request.getParameter("isShare");
            isShare = "n".equals(isShare) ? isShare : "y";
            String cs_token = request.getParameter("cs_token");
            if (!StringUtils.isBlank(title) && !StringUtils.isBlank(description) && !StringUtils.isBlank(releaseNotes)) {
                if (StringUtils.isBlank(cs_token)) {
                    throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
                }
                EcodeKeyDao keyDao = new EcodeKeyDao();
                String publicKey = keyDao.getKey();
                Base64 base64 = new Base64();
                try {
                    byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                    cs_token = base64.encodeAsString(tokenByte);
                    params.put("cs_token", cs_token);
                } catch (Exception e) {
                    throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                }
                introduction = StringUtils.isBlank(introduction) ? "" : introduction;
                title = URLEncoder.encode(title, "UTF-8");
                introduction = URLEncoder.encode(introduction, "UTF-8");
                description = URLEncoder.encode(description, "UTF-8");
                List<String> appIdList = new FolderTypeDao().projectIds(typeId);
                CompatibleService compatibleService = new CompatibleService();
                Map<String, Object> applyMap = compatibleService.applyProject(user, typeId, appIdList, null);
                String ecodeJson = (String) applyMap.get("ecodeJson");
                String urlName = (String) applyMap.get("root");
                urlName = urlName + ".zip";
                String cate = rootPath + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
                String codeZip = rootPath + PathConst.EXPORT_TMPFILE + urlName;
                String toCodeZip = cate + File.separator + urlName;
                File totalZip = new File(cate);
                if (!totalZip.exists()) {
                    totalZip.mkdirs();
                }
                FileUtils.copy(new File(codeZip), new File(toCodeZip));
                String imagePath = cate + File.separator + "image" + File.separator;
                List<CodeSegment> mdList = segmentDao.mdList(appIdList);
                String mdJson = JSON.toJSONString(mdList);
                params.put("mdJson", URLEncoder.encode(mdJson, EncodeUtil.CODE_UTF8));
                params.put("ecodeJson", URLEncoder.encode(ecodeJson, EncodeUtil.CODE_UTF8));
                String readme = "";
                CodeFolderDao folderDao = new CodeFolderDao();
                Folder folder = folderDao.docFolder(typeId);
                if (folder != null) {
                    String folderId = folder.getId();
                    Map<String, String> mdContent = indexMd(folderId);
                    readme = mdContent.get("indexMd");
                    String logMd = mdContent.get("logMd");
                    logMd = URLEncoder.encode(logMd, "UTF-8");
                    List<CodeSegment> mdLists = segmentDao.mdListWithContent(folderId);
                    Map<String, Object> mdContentList = new HashMap();
                    for (CodeSegment code : mdLists) {
                        String name = code.getName();
                        String content = code.getContent();
                        String indexMd = "index.md";
                        if (indexMd.equals(name)) {
                        }
                        mdContentList.put(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(content, "UTF-8"));
                    }
                    boolean containImage = scanImage(folderId, imagePath, readme);
                    List<String> imageOnlineList = CodeEditUtil.extractImage(readme);
                    if (imageOnlineList.size() == 0 && !containImage) {
                        throw new EcodeException(ExceptionEnum.IMAGE_NOT_EXISTS);
                    }
                    String target = cate + ".zip";
                    File file = new File(target);
                    File[] files = new File[]{new File(cate)};
                    ZipUtil.zipFiles(file, "", files);
                    params.put("userID", String.valueOf(userId));
                    params.put("title", title);
                    params.put("businessId", typeId);
                    params.put("businessType", businessType);
                    params.put("description", description);
                    params.put("ecodeVersion", EcodeUtil.ecodeVersion());
                    params.put("serverIp", EcodeUtil.serverIp());
                    params.put("clientIp", EcodeUtil.clientIp(request));
                    params.put("releaseNotes", URLEncoder.encode(releaseNotes, "UTF-8"));
                    params.put("isShare", isShare);
                    params.put("specifyVersion", specifyVersion);
                    params.put("readme", URLEncoder.encode(readme, "UTF-8"));
                    if (StringUtils.isNotBlank(labelIds)) {
                        params.put("labelIds", labelIds);
                    }
                    if (StringUtils.isNotBlank(introduction)) {
                        params.put("introduction", introduction);
                    }
                    if (StringUtils.isNotBlank(customLabel)) {
                        params.put("customLabel", URLEncoder.encode(customLabel, "UTF-8"));
                    }
                    params.putAll(EcodeUtil.license());
                    params.putAll(EcodeUtil.userInfo(userId));
                    String api = "/v5/ecode/applyProject";
                    String url = EcodeUtil.cloudStoreUrl() + api;
                    HttpManager httpManager = new HttpManager();
                    String contentType = "multipart/form-data;charset=utf-8";
                    String fileKey = "file";
                    Map<String, String> headers = new HashMap();
                    headers.put("cloudstore", "ecode");
                    headers.put("Accept", "application/json");
                    is = new FileInputStream(file);
                    String result = httpManager.uploadFile(url, is, file.getName(), contentType, fileKey, params, headers);
                    is.close();
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject json = JSON.parseObject(result);
                            if (json.getBoolean("status")) {
                                new FolderTypeDao().updateCloudSharing(typeId, "applying");
                                String caseVersion = json.getString("newVersion");
                                if(StringUtils.isNotBlank(caseVersion)) {
                                	new FolderTypeDao().updateCaseVersion(typeId, caseVersion);
                                }
                            }
                            return EcodeUtil.parseParams(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    throw new EcodeException(ExceptionEnum.ERROR);
                } else {
                    // No doc folder yet: create it with an empty index file and ask the user to fill it in
                    Map<String, Object> param = new HashMap(5);
                    param.put("name", "doc");
                    param.put("parentId", "");
                    param.put("typeId", typeId);
                    param.put("userId", user.getUID());
                    param.put("clientIp", EcodeUtil.clientIp(request));
                    CodeEditDao codeEditDao = new CodeEditDao();
                    String folderId = codeEditDao.addFolder(param);

                    Map<String, Object> mdparams = new HashMap();
                    mdparams.put("folderId", folderId);
                    mdparams.put("userId", user.getUID());
                    mdparams.put("type", "md");
                    mdparams.put("name", "index");
                    mdparams.put("content", null);
                    mdparams.put("compiledContent", null);
                    mdparams.put("clientIp", EcodeUtil.clientIp(request));
                    String id = codeEditDao.addFile(mdparams);
                    String route = segmentDao.fileRoute(id);
                    route = route.replaceAll("/", ">");
                    res.put("msg", "请在路径：" + route + " 中将内容补充完整！");
                    res.put("api_status", false);
                    return JSON.toJSONString(res);
                }
            }
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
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

    public String applyForApp(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> res = new HashMap(3);
        Map<String, String> params = new HashMap(26);
         res.put("status", true);
        res.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                res.put("hasRight", false);
                return JSON.toJSONString(res);
            }
            user.getUID();
            String appId = request.getParameter("appId");
            // temporary 临时授权 permanent 永久授权
            String applyType = request.getParameter("applyType");
            String cs_token = request.getParameter("cs_token");
            if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(cs_token)) {
                if ("temporary".equals(applyType) || "permanent".equals(applyType)) {
                    String cid = LicenseUtil.getCid();
                    if (StringUtils.isBlank(cid)) {
                        throw new EcodeException(ExceptionEnum.INVALID_CUSTOMER_ID);
                    }
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    Base64 base64 = new Base64();
                    try {
                        byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                        cs_token = base64.encodeAsString(tokenByte);
                        params.put("cs_token", cs_token);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                    params.put("appId", appId);
                    params.put("customerId", cid);
                    params.put("applyType", applyType);
                    params.put("ecodeVersion", EcodeUtil.ecodeVersion());
                    params.put("serverIp", EcodeUtil.serverIp());
                    params.put("clientIp", EcodeUtil.clientIp(request));
                    params.putAll(EcodeUtil.license());
                    String cName = null;
                    try {
                        cName = URLDecoder.decode(params.get("companyName"), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String license = params.get("license");
                    String api = "/v5/apply/applyForApp";
                    String url = EcodeUtil.cloudStoreUrl() + api;
                    Map<String, String> headers = new HashMap();
                    headers.put("cs_token", cs_token);
                    headers.put("Accept", "application/json");
                    String result = HttpManager.post(url, headers, params);
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject json = JSON.parseObject(result);
                            if (json.getBoolean("status")) {
                                String requestId = json.getString("requestId");
                                String demoId = json.getString("demoId");
                                String orderNumber = json.getString("authOrderNumber");
                                String appName = json.getString("authAppName");
                                String applicantId = json.getString("applicantId");
                                String cloudAccount = json.getString("cloudAccount");
                                String applicantName = json.getString("applicantName");
                                String applicantDepart = json.getString("applicantDepart");
                                String applicantSub = json.getString("applicantSub");
                                AuthDao authDao = new AuthDao();
                                AuthLog log = new AuthLog();
                                log.setOrderNumber(orderNumber);
                                log.setDemoId(Util.getIntValue(demoId));
                                log.setAppId(appId);
                                log.setAppName(appName);
                                log.setCustomerId(cid);
                                log.setCustomerName(cName);
                                log.setApplicantId(applicantId);
                                log.setCloudAccount(cloudAccount);
                                log.setApplicantName(applicantName);
                                log.setApplicantDepart(applicantDepart);
                                log.setApplicantSub(applicantSub);
                                log.setApplyType(applyType);
                                log.setLicense(license);
                                log.setApplyStatus("applying");
                                log.setRequestId(requestId);
                                log.setOperateType("applyAuth");
                                authDao.insertAuthLog(log);
                                return JSON.toJSONString(res);
                            } else {
                                return EcodeUtil.parseParams(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    throw new EcodeException(ExceptionEnum.ERROR);
                } else {
                    throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
                }
            }
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        } catch (Exception e) {
            throw e;
        }
    }

    public String applyList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> res = new HashMap(5);
        User user = HrmUserVarify.getUser(request, response);
        if (!EcodeUtil.checkUser(user)) {
            res.put("hasRight", false);
            return JSON.toJSONString(res);
        }
        String pageNum = request.getParameter("pageNum");
        String pageSize = request.getParameter("pageSize");
        String keyword = request.getParameter("keyword");
        String demoType = request.getParameter("demoType");
        String cs_token = request.getParameter("cs_token");
        if (StringUtils.isBlank(cs_token)) {
            throw new EcodeException(ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD);
        }
        EcodeKeyDao keyDao = new EcodeKeyDao();
        String publicKey = keyDao.getKey();
        Base64 base64 = new Base64();
        try {
            byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
            cs_token = base64.encodeAsString(tokenByte);
        } catch (Exception e) {
            throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
        }
        String cid = LicenseUtil.getCid();
        if (StringUtils.isBlank(cid)) {
            throw new EcodeException(ExceptionEnum.INVALID_CUSTOMER_ID);
        }
        Map<String, String> headers = new HashMap();
        headers.put("cs_token", cs_token);
        headers.put("cloudstore", "ecode");
        headers.put("Accept", "application/json");
        Map<String, String> params = new HashMap(6);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        if (StringUtils.isNotBlank(keyword)) {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        }
        params.put("keyword", keyword);
        params.put("cid", cid);
        params.put("license", LicenseUtil.getLicenseCode());
        params.put("cs_token", cs_token);
        if (StringUtils.isNotBlank(demoType)) {
            params.put("demoType", demoType);
        }
        String api = "/v5/apply/list";
        String url = EcodeUtil.cloudStoreUrl() + api;
        String datas = HttpManager.post(url, headers, params);
        if (StringUtils.isNotBlank(datas)) {
            return EcodeUtil.parseParams(datas);
        } else {
            res.put("status", true);
            res.put("api_status", true);
            res.put("applyList", new ArrayList(0));
            res.put("count", 0);
            return JSON.toJSONString(res);
        }
    }

}
