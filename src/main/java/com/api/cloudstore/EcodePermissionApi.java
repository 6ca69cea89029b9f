/*
 * Exposes JAX-RS endpoints under /ecode/permission that list, add, update and delete permission
 * records. Each record links an object and a permission value to either a folder or a folder type.
 * Every handler resolves the caller with HrmUserVarify and answers hasRight false when
 * EcodeUtil.checkUser rejects that user. The three list endpoints page through PagingManager and
 * merge its returned map into the response. add, update and delete also require EcodeUtil.isAdmin
 * and write through PermissionDao. Errors never become HTTP failures: api_status turns false, and
 * code and msg come from the EcodeException's enum or from ExceptionEnum.ERROR, with status left
 * true.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.HrmRole;
import com.pritavel.dev.bean.Permission;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.PermissionDao;
import com.pritavel.dev.entry.PagingManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;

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

import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

@Path("/ecode/permission")
public class EcodePermissionApi {

  /**
   * Pages permission records filtered by folderId and typeId, then copies every entry of
   * PagingManager.permissionList's map into the response. Because putAll replaces same-named keys,
   * a status or api_status key in that map would override the seeded values.
   */
  @GET
  @Path("/list")
  @Produces(MediaType.TEXT_PLAIN)
  public String list(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);
    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }

      String folderId = request.getParameter("folderId");
      String typeId = request.getParameter("typeId");

      // No default is passed to Util.getIntValue here, unlike roleList and folderlist, which pass
      // 1 and 10 for pageNum and pageSize.
      int num = Util.getIntValue(request.getParameter("pageNum"));
      int size = Util.getIntValue(request.getParameter("pageSize"));

      Permission permission = new Permission();
      permission.setFolderId(folderId);
      permission.setTypeId(typeId);

      PagingManager permissionManager = new PagingManager();
      Map map = permissionManager.permissionList(permission, num, size);

      result.putAll(map);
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
  @Path("/roleList")
  @Produces(MediaType.TEXT_PLAIN)
  public String roleList(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);
    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }

      // roleId defaults to -1, and the roleId > 0 test below leaves the role id unset for that
      // default. For example, roleId=0 or roleId=-3 is ignored, while roleId=12 is set; rolesMark
      // is always set as read, even when null.
      int num = Util.getIntValue(request.getParameter("pageNum"), 1);
      int size = Util.getIntValue(request.getParameter("pageSize"), 10);

      int roleId = Util.getIntValue(request.getParameter("roleId"), -1);
      String rolesMark = request.getParameter("rolesMark");

      HrmRole role = new HrmRole();
      role.setRolesMark(rolesMark);
      if (roleId > 0) {
        role.setRoleId(roleId);
      }

      PagingManager manager = new PagingManager();
      Map map = manager.roleList(role, num, size);

      result.putAll(map);

    } catch (Exception e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }
    return JSON.toJSONString(result);
  }

  /**
   * Pages folders for the caller. Admins are routed to PagingManager.releaseList, and other users
   * to releaseListAuthorized, which also receives the User.
   */
  @GET
  @Path("/folderlist")
  @Produces(MediaType.TEXT_PLAIN)
  public String folderlist(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);

    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }
      int num = Util.getIntValue(request.getParameter("pageNum"), 1);
      int size = Util.getIntValue(request.getParameter("pageSize"), 10);

      String folderName = request.getParameter("folderName");
      String typeId = request.getParameter("typeId");
      String folderId = request.getParameter("folderId");

      Folder folder = new Folder();
      folder.setId(folderId);
      folder.setName(folderName);
      // parentId root and attribute system are fixed filter values that the request cannot change.
      // folderId, folderName and the session user's UID fill the other fields.
      folder.setParentId("root");
      folder.setAttribute("system");
      folder.setUserid(user.getUID());

      FolderTypeDao typeDao = new FolderTypeDao();
      // FolderTypeDao expands typeId into a list of type ids. A null or empty list leaves typeIds
      // unset on the Folder, so only a non-empty list is passed to the paging query.
      List<String> subIdList = typeDao.getTypeIdList(typeId);
      if(subIdList!=null && subIdList.size()>0){
        folder.setTypeIds(subIdList);
      }

      PagingManager manager = new PagingManager();

      Map map = null;
      if (EcodeUtil.isAdmin(user)) {
        map = manager.releaseList(folder, num, size);
      }else{
        map = manager.releaseListAuthorized(folder, user,num, size);
      }

      result.putAll(map);
    } catch (Exception e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }
    return JSON.toJSONString(result);
  }

  /**
   * Creates one permission record, for admins only, from five request parameters.
   */
  @POST
  @Path("/add")
  @Produces(MediaType.TEXT_PLAIN)
  public String add(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {
    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);
    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }

      // A non-admin caller gets the seeded result back with api_status true and no hasRight key,
      // and nothing is written.
      if (!EcodeUtil.isAdmin(user)) {
        return JSON.toJSONString(result);
      }

      String folderId = request.getParameter("folderId");
      String typeId = request.getParameter("typeId");
      String objectId = request.getParameter("objectId");
      String objectType = request.getParameter("objectType");
      String permission = request.getParameter("permission");

      // exactly one of folderId and typeId must be given
      if(StringUtils.isBlank(folderId)&&StringUtils.isBlank(typeId)){
        throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
      }
      // For example, folderId=5 with typeId=2 fails here, while folderId=5 with typeId blank
      // passes, and the blank typeId is still set on the Permission as read.
      if(StringUtils.isNotBlank(folderId)&&StringUtils.isNotBlank(typeId)){
        throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
      }

      // objectId, objectType and permission are not validated here; they reach PermissionDao.add
      // exactly as read.
      Permission per = new Permission();
      per.setFolderId(folderId);
      per.setTypeId(typeId);
      per.setObjectId(objectId);
      per.setObjectType(objectType);
      per.setPermission(permission);

      PermissionDao dao = new PermissionDao();
      dao.add(per);

    }catch (EcodeException e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", e.getExceptionEnum().getCode());
      result.put("msg", e.getExceptionEnum().getMessage());
    }  catch (Exception e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }
    return JSON.toJSONString(result);
  }

  /**
   * Changes the permission value and objectId of an existing record, for admins only, using the
   * same silent non-admin return as add.
   */
  @POST
  @Path("/update")
  @Produces(MediaType.TEXT_PLAIN)
  public String update(@Context HttpServletRequest request, @Context HttpServletResponse response) {

    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);
    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }
      if (!EcodeUtil.isAdmin(user)) {
        return JSON.toJSONString(result);
      }
      int id = Util.getIntValue(request.getParameter("id"));
      String permission = request.getParameter("permission");
      String objectId = request.getParameter("objectId");

      // id must be positive, and at least one of permission and objectId must be non-blank. For
      // example, id=7 with permission blank and objectId=3 passes, while id=7 with both blank, or
      // id=0, raises INVALID_PARAMS.
      if (id <= 0) {
        throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
      }
      if (StringUtils.isBlank(permission) && StringUtils.isBlank(objectId)) {
        throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
      }

      // Both fields are set even when one of them is blank or null; PermissionDao.update decides
      // what a blank field means.
      Permission per = new Permission();
      per.setId(id);
      per.setPermission(permission);
      per.setObjectId(objectId);

      PermissionDao dao = new PermissionDao();
      dao.update(per);

    }catch (EcodeException e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", e.getExceptionEnum().getCode());
      result.put("msg", e.getExceptionEnum().getMessage());
    }  catch (Exception e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }
    return JSON.toJSONString(result);
  }

  /**
   * Passes the ids parameter to PermissionDao.delete as a single raw string with no parsing or
   * checks here. Only the generic catch exists, so any exception from the DAO, including an
   * EcodeException, is reported with the ERROR code.
   */
  @POST
  @Path("/delete")
  @Produces(MediaType.TEXT_PLAIN)
  public String delete(@Context HttpServletRequest request, @Context HttpServletResponse response)  {

    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);
    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }
      if (!EcodeUtil.isAdmin(user)) {
        return JSON.toJSONString(result);
      }
      String ids = request.getParameter("ids");
      PermissionDao dao = new PermissionDao();
      dao.delete(ids);

    }  catch (Exception e) {
      e.printStackTrace();
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }
    return JSON.toJSONString(result);
  }

}
