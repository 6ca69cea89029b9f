/*
 * Exposes JAX-RS endpoints under /ecode/resource for stored resources and markdown. A user can get
 * a download link for a resource, delete resources, upload files or images into a folder of an
 * app, and switch markdown sharing on a folder; shared markdown lists and content can also be
 * read. Every handler fills a HashMap and returns it serialized by fastjson as a string, so
 * failures are reported inside the body through api_status false with a code and msg, not as an
 * HTTP error. Download, remove, upload, uploadImg and shareMd first resolve the current user and
 * return early with hasRight false when EcodeUtil.checkUser rejects it. mdList and markdown skip
 * that check and instead require the folder's markdown sharing to be open. Handlers share no
 * state; each creates its own DAO or ResourceManager per call.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.ResourceDao;
import com.pritavel.dev.entry.ResourceManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;

@Path("/ecode/resource")
public class EcodeResourceApi {

    @GET
    @Path("/download")
    @Produces(MediaType.TEXT_PLAIN)
    public String download(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>(5);
        // status stays true on every path, including errors; callers must read api_status to tell
        // success from failure.
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                // The early return still carries status and api_status true, so hasRight false is
                // the only sign of the rejected user.
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            // A missing or whitespace-only id is rejected before any lookup and reported with the
            // INVALID_PARAMS code.
            if (StringUtils.isBlank(id)) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            ResourceDao dao = new ResourceDao();
            // If get returns null for an unknown id, getAttachId raises NullPointerException,
            // which the generic catch reports as ERROR.
            EcodeResource res = dao.get(id);
            int attachId = res.getAttachId();
            // Only a link is returned, not the file bytes; for attachId 42 the url is
            // /weaver/weaver.file.FileDownload?fileid=42.
            String download = "/weaver/weaver.file.FileDownload?fileid=" + attachId;
            result.put("url", download);
        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/remove")
    @Produces(MediaType.TEXT_PLAIN)
    public String remove(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            // The raw resourceId value is handed to delete as received, after the path-validity
            // check.
            String resourceIds = request.getParameter("resourceId");

            // A value failing isValidPath stops the call with ILLEGAL_PARAMS before the DAO is
            // touched.
            if (!SecurityMethodUtil.isValidPath(resourceIds)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            }

            ResourceDao resourceDao = new ResourceDao();
            resourceDao.delete(resourceIds);
        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/upload")
    @Produces(MediaType.MULTIPART_FORM_DATA)
    public String upload(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // Unlike the other handlers, status and api_status are not preset, so a successful upload
        // returns only the keys added below.
        Map<String, Object> result = new HashMap<>();
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            String appId = request.getParameter("appId");

            // Both folderId and appId must pass isValidPath, since each is handed to the upload
            // manager.
            if (!SecurityMethodUtil.isValidPath(folderId) || !SecurityMethodUtil.isValidPath(appId)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            }

            int userId = user.getUID();
            ResourceManager resourceManager = new ResourceManager();
            // The stored file must exist as a regular file; a null, missing or directory result
            // becomes UPLOAD_FAILED.
            File file = resourceManager.uploadFile(request, folderId, appId);
            if (file == null || !file.exists() || !file.isFile()) {
                throw new EcodeException(ExceptionEnum.UPLOAD_FAILED);
            }

            //判断是否是图片
            String name = file.getName();
            // The extension decides the storage path: a leading dot is prepended before checking
            // it against EcodeUtil.imageList.
            String extension = CodeEditUtil.getFileExtension(name);
            // attachId stays 0 on the image branch, because image data comes back as a map that is
            // merged into the result instead.
            int attachId = 0;
            if (EcodeUtil.imageList().contains("." + extension)) {
                // The image branch merges whatever keys uploadImg returns into the response.
                result.putAll(resourceManager.uploadImg(file, folderId, appId, userId));
            } else {
                attachId = resourceManager.upload(file, folderId, appId, userId);
            }
            // Written after the putAll above, so an attachId key from the image map is replaced by
            // the local value, which is 0 on that branch.
            result.put("attachId", attachId);
            result.put("success", 1);
            result.put("msg", "上传成功");

        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            // Only the generic failure branch sets success 0; an EcodeException leaves success
            // absent from the response.
            result.put("success", 0);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", "上传失败");
        }
        return JSONObject.toJSONString(result);
    }


    @POST
    @Path("/uploadImg")
    @Produces(MediaType.MULTIPART_FORM_DATA)
    public String uploadImg(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        try {
            // The encoding must be set before any parameter is read, or it has no effect on how
            // folderId and appId are decoded.
            request.setCharacterEncoding("UTF-8");
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            int userId = user.getUID();
            String folderId = request.getParameter("folderId");
            String appId = request.getParameter("appId");

            if (!SecurityMethodUtil.isValidPath(folderId) || !SecurityMethodUtil.isValidPath(appId)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            }

            ResourceManager resourceManager = new ResourceManager();
            // The same upload and file check as in upload, but there is no extension test here:
            // every file goes through uploadImg.
            File file = resourceManager.uploadFile(request, folderId, appId);
            if (file == null || !file.exists() || !file.isFile()) {
                throw new EcodeException(ExceptionEnum.UPLOAD_FAILED);
            }
            // The response is the image manager's map plus success and msg; no attachId key is
            // added by this handler.
            result.putAll(resourceManager.uploadImg(file, folderId, appId, userId));
            result.put("success", 1);
            result.put("msg", "上传成功");

        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("success", 0);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", "上传失败");
        }
        return JSONObject.toJSONString(result);
    }


    @POST
    @Path("/shareMd")
    @Produces(MediaType.TEXT_PLAIN)
    public String shareMd(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            // Both parameters go to changeShareMd as received, null if absent; no format or path
            // check is applied here.
            String id = request.getParameter("id");
            String shareMd = request.getParameter("shareMd");
            CodeFolderDao folderDao = new CodeFolderDao();
            folderDao.changeShareMd(id, shareMd);

        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/mdList")
    @Produces(MediaType.TEXT_PLAIN)
    public String mdList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            // No user check is made; access rests only on the folder's markdown sharing being
            // open.
            String folderId = request.getParameter("folderId");

            CodeSegmentDao segmentDao = new CodeSegmentDao();
            CodeFolderDao folderDao = new CodeFolderDao();

            // Sharing is checked before any segment is read, so a closed folder yields
            // SHARING_CLOSED and no mdList key.
            boolean openShare = folderDao.hasOpenShareMd(folderId);
            if(!openShare){
                throw new EcodeException(ExceptionEnum.SHARING_CLOSED);
            }

            // The raw List from the DAO is returned as mdList and serialized as a JSON array.
            List mdList = segmentDao.mdList(folderId);
            result.put("mdList", mdList);

        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @GET
    @Path("/markdown")
    @Produces(MediaType.TEXT_PLAIN)
    public String markdown(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            String id = request.getParameter("id");
            CodeFolderDao folderDao = new CodeFolderDao();
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            // Sharing is decided by the segment's root folder, not by the folder directly holding
            // it, so one flag on the root covers every segment beneath it.
            boolean openShare = folderDao.hasOpenShareMd(segmentDao.getRootFolder(id));
            if(!openShare){
                throw new EcodeException(ExceptionEnum.SHARING_CLOSED);
            }
            // Content is read only after the sharing check passes; the id is echoed back beside it
            // in the response.
            String content = segmentDao.mdContent(id);
            result.put("id", id);
            result.put("content", content);

        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", true);
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


}
