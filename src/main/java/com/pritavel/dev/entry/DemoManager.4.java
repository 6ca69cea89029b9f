package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.dao.EcodeTokenDao;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;
import com.weaver.general.Util;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class DemoManager {

    /**
     * 绑定token
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String bindToken(HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        Map<String, Object> result = new HashMap<>(5);
        result.put("status", true);
        result.put("api_status", true);
        HrmUserVarify.getUser(request, response);
        String account = request.getParameter("account");
        String password = request.getParameter("password");
        List<String> encryptedList = new ArrayList<>(2);
        encryptedList.add(account);
        encryptedList.add(password);
        weaver.rsa.security.RSA rsa = new weaver.rsa.security.RSA();
        List<String> decryptedList = rsa.decryptList(request, encryptedList, true);
        if (rsa.getMessage().equals("0")) {
            account = decryptedList.get(0);
            password = decryptedList.get(1);
        }
        EcodeTokenDao tokenDao = new EcodeTokenDao();
        String datas = tokenDao.getTokenFromServer(account, password);
        JSONObject json = JSON.parseObject(datas);
        String token = "";
        if (json.getBoolean("status")) {
            token = json.getString("cs_token");
            result.put("cs_token", token);
        } else {
            result.put("api_status", false);
            result.put("msg", json.getString("msg"));
        }
        return JSONObject.toJSONString(result);
    }

    /**
     * 校验token
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String checkToken(HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        String token = request.getParameter("cs_token");
        EcodeTokenDao tokenDao = new EcodeTokenDao();
        return tokenDao.checkToken(token);
    }

    /**
     * demo文件 转 bytes 字节流
     *
     * @param ids
     * @return
     */
    private JSONArray attach2Byte(String ids) {
        JSONArray array = new JSONArray();
        try {
            List<String> params = new ArrayList<>(10);
            Object[] objects = DBUtil.transListIn(ids, params);
            String sql = "select imagefileid,imagefilename from imagefile where imagefileid in ("
                + objects[0] + ")";
            RecordSet rs = new RecordSet();
            rs.executeQuery(sql, new Object[] {params});
            while (rs.next()) {
                int imageFileId = rs.getInt("imagefileid");
                String imageName = rs.getString("imagefilename");
                byte[] imageData = EcodeUtil.getBytes(imageFileId);
                JSONObject tmp = new JSONObject();
                tmp.put("imageFileId", imageFileId);
                tmp.put("imageName", imageName);
                tmp.put("imageData", imageData);
                array.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * demo 文件转文件
     *
     * @param ids
     * @param path
     */
    private void attach2file(String ids, String path) {
        try {
            List<String> params = new ArrayList<>(10);
            Object[] objects = DBUtil.transListIn(ids, params);
            String sql = "select imagefileid,imagefilename from imagefile where imagefileid in ("
                + objects[0] + ")";
            RecordSet rs = new RecordSet();
            rs.executeQuery(sql, new Object[] {params});
            while (rs.next()) {
                int imageFileId = rs.getInt("imagefileid");
                String imageName = rs.getString("imagefilename");
                // 生成图片
                String category = path + imageName;
                FileUtils.touch(imageFileId, new File(category));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描图片
     *
     * @param appId
     * @param path
     * @param indexMd
     */
    private boolean scanImage(String appId, String path, String indexMd) {
        boolean flag = false;
        if (StringUtils.isBlank(indexMd)) {
            return flag;
        }
        new CodeFolderDao();

        try {
            // 资源目录
            String resPath = EcodeUtil.getRootPath() + PathConst.DEFAULT_CATEGORY + appId
                + File.separator + "resources" + File.separator;
            File resFile = new File(resPath);
            if (resFile.exists()) {
                File[] resFiles = resFile.listFiles();
                // 遍历预览图
                for (File f : resFiles) {
                    try {

                        FileUtils.copy(f, new File(path + f.getName()));
                        // 判断是否包含图片
                        if (EcodeUtil.imageListExtension()
                            .contains(CodeEditUtil.getFileExtension(f.getName()))) {
                            flag = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取首页md文档
     *
     * @param appId
     * @return
     */
    private Map<String, String> indexMd(String appId) {
        Map<String, String> md = new HashMap<>(2);
        String index = "index.md";
        String log = "log.md";
        String sql =
            "select name,attachmentid from cloudstore_codesegment where deleted = 0 and folderid = ? and fileextension = ? and (name = ? or name = ?)";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, new Object[] {appId, "md", index, log});
        String indexMd = null;
        String logMd = null;
        while (rs.next()) {
            int aid = rs.getInt("attachmentid");
            String name = rs.getString("name");
            if (index.equals(name)) {
                indexMd = EcodeUtil.getAttachContent(aid);
            } else if (log.equals(name)) {
                logMd = EcodeUtil.getAttachContent(aid);
            }
        }
        logMd = StringUtils.isBlank(logMd) ? "" : logMd;

        md.put("indexMd", indexMd);
        md.put("logMd", logMd);
        return md;
    }

    /**
     * 模块上传
     *
     * @param request
     * @param response
     * @return
     */
    public String moduleUpload(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", true);
        jsonObject.put("api_status", false);
        InputStream is = null;
        try {
            // 获取用户
            User user = HrmUserVarify.getUser(request, response);
            String demotype = Util.null2String(request.getParameter("demotype"));
            String folderId = Util.null2String(request.getParameter("appId"));
            String title = Util.null2String(request.getParameter("title"));
            String cs_token = Util.null2String(request.getParameter("cs_token"));
            String account = null;
            String password = null;
            if (StringUtils.isBlank(demotype) || StringUtils.isBlank(title) || StringUtils.isBlank(
                folderId)) {
                jsonObject.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                jsonObject.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                return jsonObject.toJSONString();
            }
            boolean flag = EcodeUtil.checkPerMission(user, demotype);
            if (!flag) {
                jsonObject.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                jsonObject.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return jsonObject.toJSONString();
            }

            String path =
                EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
            // 获取根路径
            String rootPath = EcodeUtil.getRootPath();
            //获取需要上传的文件夹
            String fPath = "";
            //额外参数
            Map<String, String> params = new HashMap<>();
            if (!demotype.equals("portalTheme") && !"portalElementLib".equals(demotype)) {

                String filePath = Util.null2String(request.getParameter("filePath"));
                if (StringUtils.isBlank(filePath)) {
                    jsonObject.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                    jsonObject.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                    return jsonObject.toJSONString();
                }

                String targetPath = path + File.separator;
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File srcFile = new File(
                    filePath + File.separator + folderId);
                if (!srcFile.exists()) {
                    jsonObject.put("msg", ExceptionEnum.NOT_EXIST_FOLDER.getMessage());
                    jsonObject.put("code", ExceptionEnum.NOT_EXIST_FOLDER.getCode());
                    return jsonObject.toJSONString();
                }

                FileUtils.copy(srcFile, file);
                // 将image文件夹复制到上传目录
                File temp = new File(targetPath + srcFile.getName());
                File[] files = temp.listFiles();
                for (File f : files) {
                    String fName = f.getName();
                    if (fName.equals("image") && f.isDirectory()) {
                        FileUtils.copy(f, new File(path));
                    }
                }
                // 压缩上传文件;
                String zipPath = path + File.separator + folderId
                    + ".zip";
                File zipFile = new File(zipPath);
                File orgin = new File(targetPath + folderId);
                ZipUtil.zipFiles(zipFile, "", orgin);
                FileUtils.forceDelete(orgin);

                fPath = targetPath + srcFile.getName();
            } else if (demotype.equals("portalTheme") ||
                "portalElementLib".equals(demotype)) {
                CodeFolderDao folderDao = new CodeFolderDao();
                boolean rootFolder = folderDao.checkRootFolder(folderId);
                if (!rootFolder) {
                    jsonObject.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                    jsonObject.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                    return jsonObject.toJSONString();
                }
                //根据appId导出压缩包
                String uuid = Util.null2String(request.getParameter("uuid"));
                CompatibleService compatibleService = new CompatibleService();
                String urlName = compatibleService.exportZip(folderId, false, false, uuid, null);
                urlName = urlName + ".zip";
                String cate = path;
                String codeZip = rootPath + PathConst.EXPORT_TMPFILE + urlName;
                String toCodeZip = cate + File.separator + urlName;
                new File(codeZip);
                if ("portalTheme".equals(demotype)) {
                    File origin = new File(codeZip);
                    String tagetPath = origin.getParent();
                    String zipPath = ZipUtil.unzipNoZipfile(origin.getPath(), tagetPath);
                    if (!zipPath.endsWith(File.separator)) {
                        zipPath += File.separator;
                    }
                    File ecodeFile = new File(zipPath + "ecode.json");
                    if (ecodeFile == null || !ecodeFile.exists()) {
                        jsonObject.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                        jsonObject.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                        return JSONObject.toJSONString(jsonObject);
                    }
                    List<TreeType> typeList;
                    typeList = CompatibleService.getEcode(ecodeFile);
                    if (typeList == null) {
                        typeList = CompatibleService.getEcodeObject(ecodeFile);
                    }
                    if (typeList == null) {
                        jsonObject.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
                        jsonObject.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                        return JSONObject.toJSONString(jsonObject);
                    } else {
                        TreeType root = null;
                        if (typeList.size() == 1) {
                            root = typeList.get(0);
                            if (!"folder".equals(root.getTreeType())
                            ) {
                                root = null;
                            }
                        }
                        if (root == null) {
                            jsonObject.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
                            jsonObject.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                            return JSONObject.toJSONString(jsonObject);
                        }
                        root.setDemoType(demotype);

                        typeList = new ArrayList<>(1);
                        typeList.add(root);
                        CompatibleService.writeEcode(ecodeFile, typeList);
                        //生成压缩包
                        File[] files = new File[]{new File(zipPath)};
                        ZipUtil.zipFiles(origin, "", files);
                    }
                }

                File totalZip = new File(cate);
                if (!totalZip.exists()) {
                    totalZip.mkdirs();
                }
                FileUtils.copy(new File(codeZip), new File(toCodeZip));
                String imagePath =
                    path + File.separator + "image";
                File imageFolder = new File(imagePath);
                if (!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }
                Map<String, String> mdContent =
                    indexMd(folderId);
                String readme = mdContent.get("indexMd");
                String logMd = mdContent.get("logMd");
                boolean containImage =
                    scanImage(folderId,
                        imagePath + File.separator, readme);
                List<String> imageOnlineList = CodeEditUtil.extractImage(readme);
                if (imageOnlineList.size() == 0 && !containImage) {
                    jsonObject.put("msg", ExceptionEnum.IMAGE_NOT_EXISTS.getMessage());
                    jsonObject.put("code", ExceptionEnum.IMAGE_NOT_EXISTS.getCode());
                    return jsonObject.toJSONString();
                }
                readme = URLEncoder.encode(readme, "UTF-8");
                logMd = URLEncoder.encode(logMd, "UTF-8");
                // 传参
                if (StringUtils.isNotBlank(readme)) {
                    params.put("readme", readme);
                }
                if (StringUtils.isNotBlank(logMd)) {
                    params.put("logMd", logMd);
                }
                if (!containImage) {
                    params.put("imageOnline", imageOnlineList.get(0));
                }
            }
            // 压缩上传文件;
            String upZipPath = path + ".zip";
            File upZipFile = new File(upZipPath);
            ZipUtil.zipFiles(upZipFile, "", new File(path));

            /**
             * token 校验
             */
            // 获取公钥
            EcodeKeyDao keyDao = new EcodeKeyDao();
            String publicKey = keyDao.getKey();
            Base64 base64 = new Base64();
            if (StringUtils.isBlank(cs_token)) {
                // 加密 账号 密码
                account = request.getParameter("account");
                password = request.getParameter("password");
                if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
                    jsonObject.put("msg", ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD.getMessage());
                    jsonObject.put("code", ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD.getCode());
                    return jsonObject.toJSONString();
                }
                try {
                    byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()),
                        publicKey);
                    byte[] passwordByte = RSA.encryptByPublicKey(
                        base64.encode(password.getBytes()), publicKey);
                    account = base64.encodeAsString(accountByte);
                    password = base64.encodeAsString(passwordByte);

                    // 账号密码传参
                    params.put("account", account);
                    params.put("password", password);
                } catch (Exception e) {
                    jsonObject.put("msg", ExceptionEnum.ENCRYPT_ERROR.getMessage());
                    jsonObject.put("code", ExceptionEnum.ENCRYPT_ERROR.getCode());
                    return jsonObject.toJSONString();
                }

            } else {
                try {
                    byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()),
                        publicKey);
                    cs_token = base64.encodeAsString(tokenByte);
                    params.put("cs_token", cs_token);
                } catch (Exception e) {
                    jsonObject.put("msg", ExceptionEnum.ENCRYPT_ERROR.getMessage());
                    jsonObject.put("code", ExceptionEnum.ENCRYPT_ERROR.getCode());
                    return jsonObject.toJSONString();
                }
            }
            params.put("title", URLEncoder.encode(title, "UTF-8"));
            params.put("demotype", demotype);
            params.put("folderId", folderId);
            // 增加所需参数
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(request));
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(user.getUID()));

            String api = "/v5/ecode/moduleUpload";
            String url = EcodeUtil.cloudStoreUrl() + api;
            HttpManager httpManager = new HttpManager();
            /**
             * 上传文件 所需参数 map<String key,String value> key:
             * fileName value:上传的文件路径 contentType 传输通道
             * multipart/form-data;charset=utf-8 fileKey 对应 fileName headers
             * 请求头
             */
            String contentType = "multipart/form-data;charset=utf-8";
            String fileKey = "file";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            is = new FileInputStream(upZipPath);
            String res = httpManager
                .uploadFile(url, is, upZipFile.getName(), contentType, fileKey, params, headers);
            is.close();
            if (StringUtils.isBlank(res)) {
                jsonObject.put("msg", ExceptionEnum.UPLOAD_FAILED.getMessage());
                jsonObject.put("code", ExceptionEnum.UPLOAD_FAILED.getCode());
                return jsonObject.toJSONString();
            }
            JSONObject object = JSONObject.parseObject(res);
            //updateRecord
            if (object.getBoolean("api_status")) {
                // 将这个状态修改为审核中
                if (demotype.equals("portalTheme") || "portalElementLib".equals(demotype)) {
                    CodeFolderDao folderDao = new CodeFolderDao();
                    folderDao.updateCloudSharing(folderId, "applying");
                } else {
                    EcodeModuleDao moduleDao = new EcodeModuleDao();
                    moduleDao.updateRecord(folderId, demotype);
                    CompatibleService service = new CompatibleService();
                    service.moduleToFolder(demotype,user,folderId,title);

                }

            }
            object.put("url", EcodeUtil.cloudDemoUrl());
            return object.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toJSONString();
    }

}
