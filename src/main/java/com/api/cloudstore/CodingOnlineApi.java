package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.util.HttpManager;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.OperateLog;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.FolderVersionDao;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.entry.PagingManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.EcodeService;
import com.pritavel.dev.service.impl.ExceptionEnum;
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

import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;

@Path("/cloudstore/ecode")
public class CodingOnlineApi {

    @GET
    @Path("/one")
    @Produces(MediaType.TEXT_PLAIN)
    public String getOne(@Context HttpServletRequest request,
                              @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            CodeSegmentDao segmentDao= new CodeSegmentDao();
            CodeSegment code = segmentDao.get(id);
            result.put("data", code);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/complete")
    @Produces(MediaType.TEXT_PLAIN)
    public String getOneWithAllVersion(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeSegment codeSegment = codeEditDao.selectCompleteSegmentById(id);
            result.put("data", codeSegment);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/addFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String addFile(@Context HttpServletRequest request,
                          @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status",true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            String name = request.getParameter("name");
            String type = request.getParameter("type");
            String content = request.getParameter("content");
            String compiledContent = request.getParameter("compiledContent");
            String clientIp = EcodeUtil.clientIp(request);
            if(!SecurityMethodUtil.isValidPath(folderId) || !SecurityMethodUtil.isValidPath(name)
                    ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            if(!SecurityMethodUtil.isValidPath(type) ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            Map<String,Object> params = new HashMap<>();
            params.put("folderId",folderId);
            params.put("userId",user.getUID());
            params.put("type",type);
            params.put("name",name);
            params.put("content",content);
            params.put("compiledContent",compiledContent);
            params.put("clientIp",clientIp);
            CodeEditDao codeEditDao = new CodeEditDao();
            String id = codeEditDao.addFile(params);
            int attachmentId = codeEditDao.getAttachmentId(id);
            result.put("attachmentId",attachmentId);
            result.put("id",id);
        }catch (EcodeException es){
        	es.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",es.getExceptionEnum().getCode());
            result.put("msg",es.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/logicalDeleteFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String logicalDeleteFile(@Context HttpServletRequest request,
                                    @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            if(!SecurityMethodUtil.isValidPath(id)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            if(EcodeManager.dataAuthorityAlive()){
                String permission = new AuthorityManager().hasRightByFolder(new CodeSegmentDao().getRootFolder(id), user);
                if(!"configuration".equals(permission) && !"deletable".equals(permission)){
                    result.put("hasRight",false);
                    return JSON.toJSONString(result);
                }
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            codeEditDao.logicalDeleteFile(id,user.getUID(),EcodeUtil.clientIp(request));
            EcodeManager.updateSync();
        }catch (EcodeException e1){
            e1.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/logicalRecoverFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String logicalRecoverFile(@Context HttpServletRequest request,
                          @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            if(!SecurityMethodUtil.isValidPath(id)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            String permission = new AuthorityManager().hasRightByFolder(new CodeSegmentDao().getRootFolder(id), user);
            if(!"configuration".equals(permission) && !"deletable".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            codeEditDao.logicalRecoverFile(id,user.getUID());
            EcodeManager.updateSync();
        }catch (EcodeException e1){
            e1.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/physicalDeleteFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String physicalDeleteFile(@Context HttpServletRequest request,
                                    @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            if(!SecurityMethodUtil.isValidPath(id)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            CodeFolderDao folderDao = new CodeFolderDao();
            String rootFolder = segmentDao.getRootFolder(id);
            if(folderDao.islocked(rootFolder)){
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            if(EcodeManager.dataAuthorityAlive()){
                String permission = new AuthorityManager().hasRightByFolder(rootFolder, user);
                if(!"configuration".equals(permission) && !"deletable".equals(permission)){
                    result.put("hasRight",false);
                    return JSON.toJSONString(result);
                }
            }
            codeEditDao.physicalDeleteFile(id);
            EcodeManager.updateSync();
        }catch (EcodeException e1){
        	e1.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/updateName")
    @Produces(MediaType.TEXT_PLAIN)
    public String updateFileName(@Context HttpServletRequest request,
                                 @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            String name = request.getParameter("name");
            if(!SecurityMethodUtil.isValidPath(id) || !SecurityMethodUtil.isValidPath(name))
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            AuthorityManager authorityManager = new AuthorityManager();
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            CodeFolderDao folderDao = new CodeFolderDao();
            String rootFolder = segmentDao.getRootFolder(id);
            if(folderDao.islocked(rootFolder)){
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            String permission = authorityManager.hasRightByFolder(rootFolder, user);
            if(StringUtils.isBlank(permission) || "readonly".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            Map<String,Object> params = new HashMap<>(5);
            params.put("id",id);
            params.put("name",name);
            params.put("userId",user.getUID());
            params.put("clientIp",EcodeUtil.clientIp(request));
            int attachmentId = codeEditDao.updateName(params);
            result.put("attachmentId",attachmentId);
            result.put("status",true);
            result.put("api_status",true);
        }catch (EcodeException e){
			e.printStackTrace();
			result.put("status",true);
			result.put("api_status", false);
			result.put("code",e.getExceptionEnum().getCode());
			result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/updateFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String updateFile(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", false);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            String content = request.getParameter("content");
            String compiledContent = request.getParameter("compiledContent");
            if (!SecurityMethodUtil.isValidPath(id)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            AuthorityManager authorityManager = new AuthorityManager();
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            CodeFolderDao folderDao = new CodeFolderDao();
            CodeSegment code = segmentDao.get(id);
            if (code == null) {
                throw new EcodeException(ExceptionEnum.NOT_EXIST_CODE);
            }
            String appId = code.getRootFolder();
            if (folderDao.islocked(appId)) {
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            String permission = authorityManager.hasRightByFolder(appId, user);
            if (StringUtils.isBlank(permission) || "readonly".equals(permission)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            Map<String, Object> params = new HashMap<String, Object>(5);
            params.put("id", id);
            params.put("appId", appId);
            params.put("content", content);
            params.put("compiledContent", compiledContent);
            params.put("userId", user.getUID());
            params.put("clientIp", EcodeUtil.clientIp(request));
            int attachmentId = codeEditDao.updateFile(params, code);
            result.put("attachmentId", attachmentId);
            EcodeManager.updateSync();
            folderDao.openModifiedStatus(appId);
            result.put("api_status", true);
        } catch (EcodeException e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", e.getExceptionEnum().getCode());
            result.put("msg", e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
        }
        result.put("status", true);
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/updateFolderOfFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String updateFolderOfFile(@Context HttpServletRequest request,
                                     @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String id = request.getParameter("id");
            String folderId = request.getParameter("folderId");
            if(!SecurityMethodUtil.isValidPath(id) || !SecurityMethodUtil.isValidPath(folderId))
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            CodeFolderDao folderDao = new CodeFolderDao();
            String rootFolder = segmentDao.getRootFolder(id);
            if(folderDao.islocked(rootFolder)){
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            String permission = new AuthorityManager().hasRightByFolder(rootFolder, user);
            if(StringUtils.isBlank(permission) || "readonly".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            codeEditDao.updateFolderOfFile(id,folderId);
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/folderList")
    @Produces(MediaType.TEXT_PLAIN)
    public String folderList(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            String orderBy = request.getParameter("orderBy");
            List<Folder> folderList = codeEditDao.folderList(null);
            result.put("folderList", folderList);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/folderTree")
    @Produces(MediaType.TEXT_PLAIN)
    public String folderTree(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            String folderId = request.getParameter("folderId");
            String orderBy = request.getParameter("orderBy");
            if(!SecurityMethodUtil.isValidPath(folderId)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            List<Folder> folderList = codeEditDao.fTree(folderId);
            result.put("folderTree", folderList);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/fileListByFolder")
    @Produces(MediaType.TEXT_PLAIN)
    public String folderData(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodingService service = new CodingService();
            CodeEditDao codeEditDao = new CodeEditDao();
            service.init();
            String folderId = request.getParameter("folderId");
            String orderBy = request.getParameter("orderBy");
            if(!SecurityMethodUtil.isValidPath(folderId)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            List<Folder> folders = codeEditDao.folderOfFolder(folderId);
            List<CodeSegment> files  = codeEditDao.fileOfFolder(folderId);
            result.put("childFolder",folders);
            result.put("childFile",files);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/addFolder")
    @Produces(MediaType.TEXT_PLAIN)
    public String addFolder(@Context HttpServletRequest request,
                            @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status",true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String name = request.getParameter("name");
            String parentId = request.getParameter("parentId");
            String typeId = request.getParameter("typeId");
            if(StringUtils.isBlank(name)){
                result.put("status",true);
                result.put("api_status", false);
                result.put("msg","invalid name");
                return JSON.toJSONString(result);
            }
            if(!SecurityMethodUtil.isValidPath(name) || !SecurityMethodUtil.isValidPath(parentId)
                    ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            if(!SecurityMethodUtil.isValidPath(typeId)) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            if(EcodeManager.dataAuthorityAlive() && StringUtils.isNotBlank(typeId)){
                AuthorityManager authorityManager = new AuthorityManager();
                String permission = authorityManager.hasRightByType(typeId, user);
                if(StringUtils.isBlank(permission) || "readonly".equals(permission)){
                    result.put("hasRight",false);
                    return JSON.toJSONString(result);
                }
            }
            Map<String,Object> params = new HashMap<>(5);
            params.put("name",name);
            params.put("parentId",parentId);
            params.put("typeId",typeId);
            params.put("userId",user.getUID());
            params.put("clientIp",EcodeUtil.clientIp(request));
            CodeEditDao codeEditDao = new CodeEditDao();
            String folderId = codeEditDao.addFolder(params);
            result.put("folderId",folderId);
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/updateFolderName")
    @Produces(MediaType.TEXT_PLAIN)
    public String updateFolderName(@Context HttpServletRequest request,
                                   @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            String name = request.getParameter("name");
            if(!SecurityMethodUtil.isValidPath(folderId) || !SecurityMethodUtil.isValidPath(name)
                    ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeFolderDao folderDao = new CodeFolderDao();
            AuthorityManager authorityManager = new AuthorityManager();
            String rootFolder = folderDao.getRootFolder(folderId);
            if(folderDao.islocked(rootFolder)){
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            String permission = authorityManager.hasRightByFolder(rootFolder, user);
            if( !"configuration".equals(permission) &&
                    !"deletable".equals(permission) &&
                    !"editable".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            folderDao.updateFolderName(folderId,name,user.getUID(),EcodeUtil.clientIp(request));
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/updateParentFolder")
    @Produces(MediaType.TEXT_PLAIN)
    public String updateParentFolder(@Context HttpServletRequest request,
                                     @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            String parentId = request.getParameter("parentId");
            if(!SecurityMethodUtil.isValidPath(folderId) || !SecurityMethodUtil.isValidPath(parentId)
                    ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeFolderDao folderDao = new CodeFolderDao();
            String rootFolder = folderDao.getRootFolder(folderId);
            if(folderDao.islocked(rootFolder)){
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            String permission = new AuthorityManager().hasRightByFolder(rootFolder, user);
            if( !"configuration".equals(permission) &&
                    !"deletable".equals(permission) &&
                    !"editable".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            codeEditDao.updateParentFolder(folderId,parentId);
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/logicalDeleteFolder")
    @Produces(MediaType.TEXT_PLAIN)
    public String logicalDeleteFolder(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            int userId = user.getUID();
            String clientIp = EcodeUtil.clientIp(request);
            String folderId = request.getParameter("folderId");
            if(StringUtils.isBlank(folderId)){
                result.put("status",true);
                result.put("api_status", false);
                result.put("msg","invalid id");
                return JSON.toJSONString(result);
            }
            if(!SecurityMethodUtil.isValidPath(folderId) ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeFolderDao folderDao = new CodeFolderDao();
            boolean isDefaultFolder = folderDao.isDefaultFolder(folderId);
            if(isDefaultFolder) throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
            CodeEditDao codeEditDao = new CodeEditDao();
            AuthorityManager authorityManager = new AuthorityManager();
            String rootFolder = folderDao.getRootFolder(folderId);
            if(folderDao.islocked(rootFolder)){
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            if(EcodeManager.dataAuthorityAlive()){
                String permission = authorityManager.hasRightByFolder(rootFolder, user);
                if(!"configuration".equals(permission) && !"deletable".equals(permission)){
                    result.put("hasRight",false);
                    return JSON.toJSONString(result);
                }
                codeEditDao.logicalDeleteFolder(folderId, userId, clientIp);
                EcodeManager.updateSync();
            }else {
                codeEditDao.logicalDeleteFolder(folderId, userId, clientIp);
                EcodeManager.updateSync();
            }
            folderDao.openModifiedStatus(rootFolder);
        }catch (EcodeException e){
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/logicalRecoverFolder")
    @Produces(MediaType.TEXT_PLAIN)
    public String logicalRecoverFolder(@Context HttpServletRequest request,
                                    @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            if(StringUtils.isBlank(folderId)){
                result.put("status",true);
                result.put("api_status", false);
                result.put("msg","invalid id");
                return JSON.toJSONString(result);
            }
            if(!SecurityMethodUtil.isValidPath(folderId) ) throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            String permission = new AuthorityManager().hasRightByFolder(new CodeFolderDao().getRootFolder(folderId), user);
            if(!"configuration".equals(permission) && !"deletable".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            codeEditDao.logicalRecoverFolder(folderId, user.getUID());
            EcodeManager.updateSync();
        }catch (EcodeException e1){
            e1.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/physicalDeleteFolder")
    @Produces(MediaType.TEXT_PLAIN)
    public String physicalDeleteFolder(@Context HttpServletRequest request,
                                       @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            if (StringUtils.isBlank(folderId)) {
                result.put("status", true);
                result.put("api_status", false);
                result.put("msg", "invalid id");
                return JSON.toJSONString(result);
            }
            if (!SecurityMethodUtil.isValidPath(folderId)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeFolderDao folderDao = new CodeFolderDao();
            boolean isDefaultFolder = folderDao.isDefaultFolder(folderId);
            if (isDefaultFolder) throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
            AuthorityManager authorityManager = new AuthorityManager();
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            String rootFolder = folderDao.getRootFolder(folderId);
            if (folderDao.islocked(rootFolder)) {
                throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
            }
            if (!EcodeManager.dataAuthorityAlive()) {
                codeEditDao.physicalDeleteFolder(folderId);
                EcodeManager.updateSync();
            } else {
                String permission = authorityManager.hasRightByFolder(rootFolder, user);
                if (!"deletable".equals(permission) && !"configuration".equals(permission)) {
                    result.put("hasRight", false);
                    return JSON.toJSONString(result);
                }
                codeEditDao.physicalDeleteFolder(folderId);
                EcodeManager.updateSync();
            }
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
    @Path("/trashList")
    @Produces(MediaType.TEXT_PLAIN)
    public String trashList(@Context HttpServletRequest request,
                            @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            List<CodeSegment> fileList = codeEditDao.getAllDeletedFile();
            List<Folder> folders = codeEditDao.trashList(fileList);
            result.put("files", fileList);
            result.put("folders", folders);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/clearTrash")
    @Produces(MediaType.TEXT_PLAIN)
    public String clearTrash(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            if(EcodeManager.dataAuthorityAlive() && !EcodeUtil.isAdmin(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            CodeEditDao codeEditDao = new CodeEditDao();
            codeEditDao.clearTrash();
        }catch (EcodeException e1){
        	e1.printStackTrace();
        	result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/releaseCheck")
    @Produces(MediaType.TEXT_PLAIN)
    public String releaseCheck(@Context HttpServletRequest request,
                               @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String path = request.getParameter("path");
            String folderId = request.getParameter("folderId");
            if(!SecurityMethodUtil.isValidPath(path) || !SecurityMethodUtil.isValidPath(folderId))
                throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeEditDao codeEditDao = new CodeEditDao();
            String res = codeEditDao.releaseCheck(path);
            if(StringUtils.isBlank(res)){
                result.put("check",false);
            }else{
                result.put("check",true);
            }
            result.put("file",res);
        }catch (EcodeException e1){
            e1.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/release")
    @Produces(MediaType.TEXT_PLAIN)
    public String release(@Context HttpServletRequest request,
                          @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String path = request.getParameter("path");
            String folderId = request.getParameter("folderId");
            if(!SecurityMethodUtil.isValidPath(path) || !SecurityMethodUtil.isValidPath(folderId))
                throw  new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeEditDao codeEditDao = new CodeEditDao();
            CodeFolderDao folderDao = new CodeFolderDao();
            String permission = new AuthorityManager().hasRightByFolder(folderId, user);
            if(!"configuration".equals(permission) && !"deletable".equals(permission) && !"editable".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            if(!folderDao.allowRelease(folderId)) throw new EcodeException(ExceptionEnum.RELEASE_FORBIDDEN);
            if(folderDao.isGrand(folderId)){
                AuthDao authDao = new AuthDao();
                if(!authDao.allowRelease(folderId)) throw  new EcodeException(ExceptionEnum.AUTH_NOT_EXIST);
            }
            codeEditDao.releaseFolder(folderId,path,user.getUID() );
            EcodeManager.updateSync();
        }catch (EcodeException e){
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/releaseList")
    @Produces(MediaType.TEXT_PLAIN)
    public String releaseList(@Context HttpServletRequest request,
                              @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            request.setCharacterEncoding("UTF-8");
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            int pageNum = Util.getIntValue(request.getParameter("pageNum"),1);
            int pageSize = Util.getIntValue(request.getParameter("pageSize"),10);
            String status = request.getParameter("status");
            String folderName = request.getParameter("folderName");
            String typeId = request.getParameter("typeId");
            String folderId = request.getParameter("folderId");
            String checkPermission = request.getParameter("checkPermission");
            Folder folder= new Folder();
            folder.setId(folderId);
            folder.setName(folderName);
            folder.setParentId("root");
            folder.setAttribute("system");
            if(StringUtils.isBlank(status)) {
            	 status = "released";
            }else {
            	status = "";
            }
            if("y".equals(checkPermission)) {
            }
            folder.setStatus(status);
            FolderTypeDao typeDao = new FolderTypeDao();
            List<String> subIdList = typeDao.getTypeIdList(typeId);
            if(subIdList !=null && subIdList.size() > 0){
                folder.setTypeIds(subIdList);
            }
            PagingManager manager = new PagingManager();
            Map map = null;
            if(EcodeUtil.isAdmin(user)){
                map = manager.releaseList(folder,pageNum,pageSize);
            }else{
                map = manager.releaseList(folder,pageNum,pageSize);
            }
            result.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/deleteReleaseFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String deleteReleaseFile(@Context HttpServletRequest request,
                                    @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderIds = request.getParameter("folderIds");
            if(!SecurityMethodUtil.isValidPath(folderIds)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            int userId = user.getUID();
            CodeEditDao dao = new CodeEditDao();
            dao.deleteReleaseFile(folderIds,userId);
            CodingService service = new CodingService();
            service.autoWriteInit();
            EcodeManager.updateSync();
        }catch (EcodeException es){
        	es.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",es.getExceptionEnum().getCode());
            result.put("msg",es.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/export")
    @Produces(MediaType.TEXT_PLAIN)
    @Deprecated
    public String export(@Context HttpServletRequest request,
                         @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderIds = request.getParameter("folderIds");
            if(!SecurityMethodUtil.isValidPath(folderIds)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            int userid = user.getUID();
            CodeEditDao dao = new CodeEditDao();
            String urlName = dao.export(folderIds,userid);
            if(!StringUtils.isNotBlank(urlName)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            String zipName = urlName+".zip";
            String url = "/cloudstore/system/tmpFile/"+zipName;
            result.put("url",url);
        }catch (EcodeException es){
        	es.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",es.getExceptionEnum().getCode());
            result.put("msg",es.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/importCheck")
    @Produces(MediaType.TEXT_PLAIN)
    @Deprecated
    public String importCheck(@Context HttpServletRequest request,
                              @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String rootPath = EcodeUtil.getRootPath();
            String uploadPath = rootPath+PathConst.UPLOAD_TMPFILE;
            File tmp = new File(uploadPath);
            if(!tmp.exists()) tmp.mkdirs();
            EcodeService ecodeService = new EcodeService();
            int fileId = Util.getIntValue(request.getParameter("fileId"),0);
            List<Folder> folders = ecodeService.importCheck(fileId);
            result.put("folders",folders);
            result.put("status",true);
            result.put("api_status",true);
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/importDemo")
    @Produces(MediaType.TEXT_PLAIN)
    @Deprecated
    public String importDemo(@Context HttpServletRequest request,
                             @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String rootPath = EcodeUtil.getRootPath();
            String uploadPath = rootPath+PathConst.UPLOAD_TMPFILE;
            File tmp = new File(uploadPath);
            if(!tmp.exists()) tmp.mkdirs();
            CodeEditDao dao = new CodeEditDao();
            int fileId = Util.getIntValue(request.getParameter("fileId"));
            String impOp = request.getParameter("impOp");
            if(!SecurityMethodUtil.isValidPath(impOp)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            dao.importDemo(fileId,user.getUID(),impOp);
            EcodeManager.updateSync();
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/sysInfo")
    @Produces(MediaType.TEXT_PLAIN)
    public String sysInfo(@Context HttpServletRequest request,
                          @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            result.put("dataAuthority",EcodeManager.getValue("system","dataAuthority"));
            result.put("readDbFirst",EcodeManager.getValue("system","readdbfirst"));
            result.put("isAdmin",EcodeUtil.isAdmin(user));
            result.put("shieldInit",EcodeManager.getValue("system","shieldInit"));
            result.put("debug",EcodeManager.debug());
            Map<String,Object> params = new HashMap<>(5);
            params.put("cloudstore","ecode");
            String url = StringUtils.defaultIfBlank(new BaseBean().getPropValue("weaverecode", "supporturl"), "https://support.example/v5/support/ecCoding");
            boolean cloudAccess = EcodeUtil.accessCloudstore();
            if(!cloudAccess) {
            	result.put("mainSwitch","n");
            	return JSON.toJSONString(result);
            }
            HttpManager httpManager = new HttpManager();
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            if(StringUtils.isBlank(datas)){
                result.put("mainSwitch","n");
                return JSON.toJSONString(result);
            }
            try {
                JSONObject json = JSON.parseObject(datas);
                result.putAll(json);
                result.put("api_status",true);
                result.put("status",true);
                return JSON.toJSONString(result);
            }catch (Exception e){
            	e.printStackTrace();
            }
        } catch (Exception e) {
        	e.printStackTrace();
            result.put("isAdmin",false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/operateList")
    @Produces(MediaType.TEXT_PLAIN)
    @Deprecated
    public String operateList(@Context HttpServletRequest request,
                              @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            int pageNum = Util.getIntValue(request.getParameter("pageNum"),1);
            int pageSize = Util.getIntValue(request.getParameter("pageSize"),10);
            String operateType = request.getParameter("operateType");
            String objectType = request.getParameter("objectType");
            String folderId = request.getParameter("folderId");
            OperateLog log = new OperateLog();
            log.setOperateType(operateType);
            log.setObjectType(objectType);
            log.setFolderId(folderId);
            PagingManager manager = new PagingManager();
            Map map = manager.logList(log,pageNum,pageSize);
            result.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @POST
    @Path("/revert")
    @Produces(MediaType.TEXT_PLAIN)
    @Deprecated
    public String recover(@Context HttpServletRequest request,
                          @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            int userId = user.getUID();
            int fromVersion = Util.getIntValue(request.getParameter("fromVersion"));
            int toVersion = Util.getIntValue(request.getParameter("toVersion"));
            if(!SecurityMethodUtil.isValidPath(folderId)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            FolderVersionDao folderDao = new FolderVersionDao();
            if(fromVersion <= 0){
                folderDao.recoverVersion(folderId,toVersion,userId);
            }else{
                folderDao.recoverVersion(folderId,fromVersion,toVersion,userId);
            }
            folderDao.recordForRevert(folderId,fromVersion+"",toVersion+"",userId);
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @POST
    @Path("/markFile")
    @Produces(MediaType.TEXT_PLAIN)
    public String markFile(@Context HttpServletRequest request,
                           @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            int userId = user.getUID();
            String id = request.getParameter("id");
            String type = request.getParameter("type");
            if(!SecurityMethodUtil.isValidPath(id) || !SecurityMethodUtil.isValidPath(type))
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            boolean isDefaultFile = segmentDao.isDefaultFile(id);
            if(isDefaultFile) throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
            CodeEditDao editDao = new CodeEditDao();
            editDao.markFile(id,type,userId,EcodeUtil.clientIp(request));
            EcodeManager.updateSync();
        }catch (EcodeException e){
        	e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e.getExceptionEnum().getCode());
            result.put("msg",e.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }


    @POST
    @Path("/topping")
    @Produces(MediaType.TEXT_PLAIN)
    public String toppingFolder(@Context HttpServletRequest request,
                                @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status",true);
        try {
            User user=HrmUserVarify.getUser(request,response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String folderId = request.getParameter("folderId");
            if(!SecurityMethodUtil.isValidPath(folderId)) throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            CodeFolderDao folderDao = new CodeFolderDao();
            String permission = new AuthorityManager().hasRightByFolder(folderDao.getRootFolder(folderId), user);
            if(!"configuration".equals(permission) && !"deletable".equals(permission) && !"editable".equals(permission)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            folderDao.topping(folderId);
        }catch (EcodeException e1){
            e1.printStackTrace();
            result.put("status",true);
            result.put("api_status",false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        } catch (Exception e2){
            e2.printStackTrace();
            result.put("status",true);
            result.put("api_status",false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/initConfig")
    @Produces(MediaType.TEXT_PLAIN)
    @Deprecated
    public String initConfig(@Context HttpServletRequest request,
                         @Context HttpServletResponse response){
        Map<String,Object> result = new HashMap<>();
        result.put("status",true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if(!EcodeUtil.checkUser(user)){
                result.put("hasRight",false);
                return JSON.toJSONString(result);
            }
            String config = request.getParameter("config");
            CodingService service = new CodingService();
            if("y".equals(config)){
                service.autoMergeConfig();
            }else if("n".equals(config)){
                service.autoRecoverConfig();
            }
            EcodeManager.updateSync();
        }catch (EcodeException e1){
            e1.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",e1.getExceptionEnum().getCode());
            result.put("msg",e1.getExceptionEnum().getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            result.put("status",true);
            result.put("api_status", false);
            result.put("code",ExceptionEnum.ERROR.getCode());
            result.put("msg",ExceptionEnum.ERROR.getMessage());
        }
        return JSON.toJSONString(result);
    }

    @GET
    @Path("/getSwitch")
    @Produces(MediaType.TEXT_PLAIN)
    public String getSwitch(@Context HttpServletRequest request,
                            @Context HttpServletResponse response){
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            String value = EcodeManager.getValue("autoUpgrade", "init");
            if(StringUtils.isBlank(value)) value = "n";
            result.put("data",value);
        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

}
