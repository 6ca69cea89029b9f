package com.pritavel.dev.entry;

import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.ResourceDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import weaver.file.FileUpload;
import weaver.general.Util;

/**
 * 应用资源文件（图片等）的上传：
 * 文件写入 cloudstore/release/<appId>/resources/ 下对应的目录，同时保存为附件并记录到 cloudstore_resource
 */
public class ResourceManager {

    /** 上传表单中文件的字段名 */
    private static final String[] FILE_FIELDS = {"file", "editormd-image-file", "upload", "upfile"};

    /** 最近一次 uploadFile 写入的文件及其附件id，upload/uploadImg 复用该附件 */
    private File uploadedFile;

    private int uploadedAttachId;

    /** uploadFile 从表单中得到的资源文件夹和应用（multipart 请求里 request.getParameter 取不到） */
    private String uploadedFolderId;

    private String uploadedAppId;

    /**
     * 接收上传的文件，写入应用资源目录
     *
     * @param folderId 资源文件夹id，为空时使用应用的 resources 文件夹
     * @param appId    应用id，为空时由 folderId 得到
     * @return 写入的文件，没有上传文件时返回 null
     */
    public File uploadFile(HttpServletRequest request, String folderId, String appId) throws Exception {
        FileUpload fileUpload = new FileUpload(request);
        if (StringUtils.isBlank(folderId)) {
            folderId = Util.null2String(fileUpload.getParameter("folderId"));
        }
        if (StringUtils.isBlank(appId)) {
            appId = Util.null2String(fileUpload.getParameter("appId"));
        }

        String attachId = "";
        // The first field name that yields an attachment id wins; later fields are not read.
        for (String field : FILE_FIELDS) {
            attachId = fileUpload.uploadFiles(field);
            if (StringUtils.isNotBlank(attachId)) {
                break;
            }
        }
        // An empty or non-numeric id becomes 0, and null is returned without writing any file.
        int aid = Util.getIntValue(attachId, 0);
        if (aid <= 0) {
            return null;
        }
        String name = fileUpload.getFileName();

        CodeFolderDao folderDao = new CodeFolderDao();
        // appId is resolved from folderId first, and only then the default resources folder from
        // appId. When both are blank, resourceFolder throws NOT_EXIST_FOLDER.
        if (StringUtils.isBlank(appId)) {
            appId = folderDao.getRootFolder(folderId);
        }
        if (StringUtils.isBlank(folderId)) {
            folderId = resourceFolder(folderDao, appId);
        }

        // appId is concatenated into the disk path, so values containing "..", "/" or "\" are
        // rejected. The rejection is reported as NOT_EXIST_FOLDER.
        if (appId != null && (appId.contains("..") || appId.contains("/") || appId.contains("\\"))) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
        }
        // Only the last path segment of the uploaded name is kept, after backslashes become
        // slashes; for example "C:\img\a.png" becomes "a.png".
        File file = new File(resourcePath(folderId, appId) + new File(name.replace('\\', '/')).getName());
        FileUtils.touch(aid, file);
        // This state belongs to the instance. upload and uploadImg reuse the attachment only when
        // called on the same instance after uploadFile, so one instance serves one request.
        uploadedFile = file;
        uploadedAttachId = aid;
        uploadedFolderId = folderId;
        uploadedAppId = appId;
        return file;
    }

    /**
     * 保存资源文件记录
     *
     * @return 附件id
     */
    public int upload(File file, String folderId, String appId, int userId) throws Exception {
        EcodeResource resource = save(file, folderId, appId, userId);
        return resource.getAttachId();
    }

    /**
     * 保存图片资源记录，返回图片信息（附件id、访问地址等）
     */
    public Map<String, Object> uploadImg(File file, String folderId, String appId, int userId) throws Exception {
        EcodeResource resource = save(file, folderId, appId, userId);
        int attachId = resource.getAttachId();

        Map<String, Object> result = new HashMap<String, Object>();
        result.putAll(EcodeUtil.imageFile(attachId));
        result.put("attachId", attachId);
        result.put("name", resource.getName());
        result.put("url", StringUtils.defaultString(resource.getRoute()).replace('\\', '/'));
        return result;
    }

    private EcodeResource save(File file, String folderId, String appId, int userId) throws Exception {
        if (file == null || !file.isFile()) {
            throw new EcodeException(ExceptionEnum.UPLOAD_FAILED);
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        // Only when both are blank are the values from the last uploadFile used. If one is given,
        // the other is resolved from it.
        if (StringUtils.isBlank(folderId) && StringUtils.isBlank(appId)) {
            folderId = uploadedFolderId;
            appId = uploadedAppId;
        }
        if (StringUtils.isBlank(appId)) {
            appId = folderDao.getRootFolder(folderId);
        }
        if (StringUtils.isBlank(folderId)) {
            folderId = resourceFolder(folderDao, appId);
        }

        int attachId;
        // File.equals compares abstract paths. Only the file written by uploadFile reuses its
        // attachment; any other file gets a new attachment.
        if (uploadedFile != null && uploadedAttachId > 0 && file.equals(uploadedFile)) {
            attachId = uploadedAttachId;
        } else {
            attachId = EcodeUtil.newAttachment(file);
        }
        if (attachId <= 0) {
            throw new EcodeException(ExceptionEnum.UPLOAD_FAILED);
        }

        String name = file.getName();
        String category = file.getPath();
        EcodeResource resource = new EcodeResource();
        resource.setName(name);
        resource.setParentId(folderId);
        resource.setAttachId(attachId);
        resource.setFileSize(file.length());
        resource.setCategory(category);
        resource.setRoute(CodeEditUtil.route(category, name));
        resource.setUserId(userId);
        resource.setOriginId("y");
        ResourceDao resourceDao = new ResourceDao();
        resource.setId(resourceDao.add(resource));

        // The app is marked modified only after the resource record has been added.
        folderDao.openModifiedStatus(appId);
        return resource;
    }

    /**
     * 应用的 resources 文件夹，没有时创建
     */
    private String resourceFolder(CodeFolderDao folderDao, String appId) throws EcodeException {
        if (StringUtils.isBlank(appId) || !folderDao.checkFolderExist(appId)) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
        }
        String resId = folderDao.resId(appId);
        // A missing resources folder is created once and read back; a second blank result throws.
        if (StringUtils.isBlank(resId)) {
            folderDao.addResourceFolder(appId);
            resId = folderDao.resId(appId);
        }
        if (StringUtils.isBlank(resId)) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
        }
        return resId;
    }

    /**
     * 资源文件夹在磁盘上的目录：cloudstore/release/<appId>/resources/<子目录>/
     */
    private String resourcePath(String folderId, String appId) {
        // The file name is appended to this path directly in uploadFile, so the path must end with
        // a separator.
        String path = EcodeUtil.getRootPath() + PathConst.DEFAULT_CATEGORY + appId + File.separator
                + "resources" + File.separator + new ResourceDao().filePath(folderId);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
