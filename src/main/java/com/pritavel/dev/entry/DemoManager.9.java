package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.bean.DownLoadInfo;
import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AppVersionDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;
import com.weaver.general.BaseBean;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import weaver.file.ImageFileManager;
import weaver.hrm.User;

public class DemoManager {

    /**
     * 将文件夹连同生成的ecode.json打包为附件,返回下载地址.
     */
    public String handleFile(String filePath, String appId, String demoType, String title) {
        //返回是一个地址
        String url = "";
        try {
            File srcFile = new File(filePath + File.separator + appId);
            if (!srcFile.exists()) {
                return url;
            }
            String uuid = EcodeUtil.uuid();
            String tmpPath = PathConst.EXPORT_TMPFILE + uuid + File.separator;
            File tmpFile = new File(tmpPath);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            FileUtils.copy(srcFile, tmpFile);

            TreeType tree = new TreeType();
            tree.setId(appId);
            tree.setDemoType(demoType);
            tree.setName(title);
            tree.setTreeType("folder");
            List<TreeType> typeList = new ArrayList<>();
            typeList.add(tree);
            String ecodeJson = tmpPath + appId + File.separator;
            File ecodeFile = new File(ecodeJson + "ecode.json");
            CompatibleService.writeEcode(ecodeFile, typeList);
            String zipPath = tmpPath + appId + ".zip";
            File zipFile = new File(zipPath);
            File origin = new File(tmpPath + appId);
            ZipUtil.zipFiles(zipFile, "", origin);
            FileUtils.forceDelete(origin);

            int attachment = EcodeUtil.newAttachment(zipFile);
            url = "/weaver/weaver.file.FileDownload?fileid=" + attachment;

        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * 自动更新ecode,前提是先要检控云商店服务.
     */
    public static void autoUpdate(User user) {
        try {
            boolean accessCloudstore = EcodeUtil.accessCloudstore();
            if (!accessCloudstore) {
                return;
            }
            String value = EcodeManager.getValue("system", "pluginUpdate");
            if (!StringUtils.isBlank(value)) {
                if ("y".equals(value)) {

                } else if ("n".equals(value)) {
                    return;
                }
            }

            String typeId = "eca181b66f894514a8cd1f53d267cae2";
            CodeFolderDao folderDao = new CodeFolderDao();

            List<Folder> folders = folderDao.getFolderByType(typeId);
            Map<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            if (folders.size() <= 0) {
                return;
            }
            for (Folder folder : folders) {
                String id = folder.getId();
                String caseversion = folder.getCaseVersion();
                jsonObject.put(id, caseversion);
            }
            if(jsonObject.isEmpty()){
                return;
            }
            params.put("plugin", jsonObject.toJSONString());

            String url = EcodeUtil.cloudStoreUrl() + "/v5/ecode/pluginUpdate";
            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            HttpManager httpManager = new HttpManager();
            DownLoadInfo loadInfo = httpManager.downFilePost(url, params, headers);
            if(loadInfo==null){
            	return;
            }
            String datas = loadInfo.getResult();
            if (!StringUtils.isNotBlank(datas)) {
                return;
            }
            JSONObject jo = JSON.parseObject(datas);
            boolean tag = jo.getBoolean("status");
            if (!tag) {
                return;
            }
            String sign = jo.getString("sign");
            String fileName = jo.getString("fileName");
            String fileData = jo.getString("datas");
            String nameMap = jo.getString("nameMap");

            JSONObject object = JSONObject.parseObject(nameMap);

            // 校验:
            EcodeKeyDao keyDao = new EcodeKeyDao();
            String publicKey = keyDao.getKey();
            RSA rsa = new RSA();
            boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
            //校验通过
            if (signFlag) {
                //解码
                Base64 base64 = new Base64();
                byte[] fileByte = base64.decode(fileData);
                //最终要的数据
                String rootPath = EcodeUtil.getRootPath();
                String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                File temp = new File(download);
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                String category = download + fileName;
                Path path = Paths.get(category);
                Files.write(path, fileByte);
                String unzipFile = ZipUtil.unzipNoZipfile(category, "");
                File[] files = new File(unzipFile).listFiles();
                for (File f : files) {
                    String fName = f.getName();
                    JSONObject info = JSONObject.parseObject(object.getString(fName));
                    String appid = info.getString("appId");
                    String version = info.getString("version");
                    //先备份插件
                    new BaseBean().writeLog("json====" + object.toJSONString());
                    new BaseBean().writeLog("====" + f.getPath());

                    AppVersionDao appVersionDao = new AppVersionDao();
                    AppVersion appVersion = new AppVersion();
                    appVersion.setAppId(appid);
                    appVersion.setRestoreId(0);
                    appVersion.setActionType("autoPreserve");
                    appVersionDao.backup(appVersion);

                    String uptmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
                    String tmppath = rootPath + PathConst.EXPORT_TMPFILE;
                    String root = ZipUtil.unzip(f.getPath(), uptmpPath);
                    String name = System.currentTimeMillis() + EcodeUtil.uuid();
                    String newPaht = tmppath + name + File.separator + appid;
                    File file = new File(newPaht);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // appId
                    File file1 = new File(root + File.separator + appid);
                    File[] filess = file1.listFiles();
                    for (File fs : filess) {
                        FileUtils.copy(fs, file);
                    }
                    //ecode.json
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
                    //强制替换文件夹id
                    tree.setId(appid);
                    //其余自动赋值
                    tree.setParentId(typeId);
                    JSONObject impParams = new JSONObject();
                    impParams.put("recordVersion", "n");
                    impParams.put("originFolderId", tree.getId());

                    JSONObject jos = new JSONObject();
                    jos.put("cover", "y");
                    jos.put("autoRelease", "n");
                    impParams.put(appid, jos);

                    service.importFolder(tree, tmppath + name, user.getUID(), impParams);
                    CodeFolderDao codeFolderDao = new CodeFolderDao();
                    codeFolderDao.updateCaseVersion(appid,version);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public String handleZip(int fileId, String path) {
        //返回是一个地址
        String filePath = null;
        InputStream is = null;
        FileOutputStream fos = null;
        CodeEditDao editDao = new CodeEditDao();
        try {
            String rootPath = EcodeUtil.getRootPath();
            String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
            File tmp = null;
            if (fileId > 0) {
                is = ImageFileManager.getInputStreamById(fileId);
                String imageFileName = editDao.imageFileName(fileId);
                if (is == null || StringUtils.isBlank(imageFileName)) {
                    throw new EcodeException(ExceptionEnum.IMAGEFILE_NOT_FOUND);
                }
                File upload = new File(tmpPath);
                if (!upload.exists()) {
                    upload.mkdirs();
                }
                tmp = new File(tmpPath, imageFileName);
                if (!tmp.exists() || !tmp.isFile()) {
                    FileUtils.touch(tmp);
                }
                fos = new FileOutputStream(tmp);
                byte b[] = new byte[1024];
                int length = -1;
                while ((length = is.read(b)) > 0) {
                    fos.write(b, 0, length);
                }
                fos.close();
            }
            // 说明zip文件从其它地方上传而来
            if (tmp == null && StringUtils.isNotBlank(path)) {
                tmp = new File(path);
            } else {
                String uuid = EcodeUtil.uuid();
                tmpPath = tmpPath + uuid;
                File tmpFolder = new File(tmpPath);
                if (!tmpFolder.exists()) {
                    tmpFolder.mkdirs();
                }
                FileUtils.copy(tmp, tmpFolder);

                File zipFile = new File(tmpPath + ".zip");
                ZipUtil.zipFiles(zipFile, "", tmpFolder);
                filePath = zipFile.getPath();
                new BaseBean().writeLog("====> 经过处理后的文件路径：" + filePath);

            }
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
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

}
