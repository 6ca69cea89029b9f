/*
 * Exposes JAX-RS endpoints under /ecode/app that issue app authorization keys, record
 * authorizations and read or update app configuration. Each handler resolves the caller with
 * HrmUserVarify and answers hasRight false when EcodeUtil.checkUser rejects that user. Otherwise
 * it delegates to AppAuthManager, AuthDao, CodeSegmentDao or CodeFolderDao. Every handler builds a
 * fresh HashMap seeded with status and api_status true and returns it as JSON text through
 * fastjson. Failures never become HTTP errors: api_status turns false, and code and msg come from
 * the EcodeException's enum or from ExceptionEnum.ERROR. No state is shared between calls, since
 * each handler creates its own DAO or manager.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.entry.AppAuthManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;

import java.util.HashMap;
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

@Path("/ecode/app")
public class EcodeAppApi {

  /**
   * Returns AppAuthManager.authKey() under the authKey key. There is only one catch, so any
   * exception, domain or not, is reported with the generic ERROR code.
   */
  @GET
  @Path("/authKey")
  @Produces(MediaType.TEXT_PLAIN)
  public String authKey(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {

    Map<String, Object> result = new HashMap<>();
    // status is never set to false in these handlers, so api_status is the flag a caller must read
    // to tell success from error.
    result.put("status", true);
    result.put("api_status", true);

    try {
      User user = HrmUserVarify.getUser(request, response);
      // A rejected user gets an immediate reply with status and api_status still true and hasRight
      // false, so callers must check hasRight separately from api_status.
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }
      AppAuthManager appAuthManager = new AppAuthManager();

      result.put("authKey", appAuthManager.authKey());

    } catch (Exception e) {
      e.printStackTrace();
      // status is rewritten as true here, so only api_status, code and msg signal the failure.
      result.put("status", true);
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }

    return JSON.toJSONString(result);
  }

  /**
   * Passes the authCode parameter and the caller's UID to AuthDao.authorized with the scope string
   * submitApp; the result map carries no data beyond the status flags.
   */
  @GET
  @Path("/authorized")
  @Produces(MediaType.TEXT_PLAIN)
  public String authorized(@Context HttpServletRequest request,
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

      // authCode is passed on as read with no blank check, so a missing parameter reaches the DAO
      // as null.
      String authCode = request.getParameter("authCode");
      int userid = user.getUID();

      AuthDao dao = new AuthDao();
      dao.authorized(authCode, "submitApp", userid);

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
  // 临时授权
  @GET
  @Path("/tmpAuth")
  @Produces(MediaType.TEXT_PLAIN)
  public String tmpAuth(@Context HttpServletRequest request,
      @Context HttpServletResponse response) {

    // Same flow as authorized, except the scope passed to AuthDao.authorized is submitDevelop
    // instead of submitApp.
    Map<String, Object> result = new HashMap<>();
    result.put("status", true);
    result.put("api_status", true);

    try {
      User user = HrmUserVarify.getUser(request, response);
      if (!EcodeUtil.checkUser(user)) {
        result.put("hasRight", false);
        return JSON.toJSONString(result);
      }

      String authCode = request.getParameter("authCode");
      int userid = user.getUID();

      AuthDao dao = new AuthDao();
      dao.authorized(authCode, "submitDevelop", userid);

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

  /**
   * Generates a key through AppAuthManager.generateAppKey and returns it under authKey, the same
   * response key that the authKey endpoint uses.
   */
  @GET
  @Path("/generateAppKey")
  @Produces(MediaType.TEXT_PLAIN)
  public String generateAppKey(@Context HttpServletRequest request,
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
      String appId = request.getParameter("appId");
      String initialAppId = request.getParameter("initialAppId");

      // A non-blank initialAppId overrides appId. For example, appId=A with initialAppId=B
      // generates the key for B, while appId=A with initialAppId empty or only spaces keeps A.
      if (StringUtils.isNotBlank(initialAppId)) {
        appId = initialAppId;
      }

      AppAuthManager appAuthManager = new AppAuthManager();

      result.put("authKey", appAuthManager.generateAppKey(appId));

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
   * Returns AuthDao.appList() under datas and reads no request parameters.
   */
  @GET
  @Path("/authList")
  @Produces(MediaType.TEXT_PLAIN)
  public String authList(@Context HttpServletRequest request,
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

      AuthDao dao = new AuthDao();

      result.put("datas", dao.appList());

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
   * Looks up the configuration map for the appId parameter through CodeSegmentDao.configJson and
   * returns it under config; appId may be null if the parameter is absent.
   */
  @GET
  @Path("/config/get")
  @Produces(MediaType.TEXT_PLAIN)
  public String configGet(@Context HttpServletRequest request,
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
      String appId = request.getParameter("appId");

      CodeSegmentDao codeSegmentDao = new CodeSegmentDao();
      Map map = codeSegmentDao.configJson(appId);

      result.put("config", map);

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
   * Writes new configuration content for the record with the given id, then calls
   * CodingService.autoWriteInit.
   */
  @POST
  @Path("/config/update")
  @Produces(MediaType.TEXT_PLAIN)
  public String configUpdate(@Context HttpServletRequest request,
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
      String id = request.getParameter("id");
      String content = request.getParameter("content");

      CodeFolderDao dao = new CodeFolderDao();
      // The DAO reports success as a boolean. A false result is turned into an EcodeException so
      // it goes through the same catch as other domain errors, and autoWriteInit is skipped.
      boolean flag = dao.configUpdate(id, content);

      if (!flag) {
        throw new EcodeException(ExceptionEnum.ERROR);
      }
      CodingService codingService = new CodingService();
      // autoWriteInit runs only after a successful update. If it throws, the update has already
      // been applied, yet the response reports api_status false.
      codingService.autoWriteInit();

    } catch (EcodeException e) {
      e.printStackTrace();
      // Unlike the other handlers, these catches leave status alone; it keeps the true value set
      // at the start.
      result.put("api_status", false);
      result.put("code", e.getExceptionEnum().getCode());
      result.put("msg", e.getExceptionEnum().getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      result.put("api_status", false);
      result.put("code", ExceptionEnum.ERROR.getCode());
      result.put("msg", ExceptionEnum.ERROR.getMessage());
    }
    return JSON.toJSONString(result);
  }

}
