/*
 * Exposes four JAX-RS endpoints under /ecode/version that list, manually save, revert and compare
 * an app's version records, each delegating to a freshly created AppVersionDao. Every handler
 * follows the same path: resolve the logged-in user, stop with a body holding only hasRight=false
 * if EcodeUtil rejects that user, validate request parameters, call the DAO, and return the result
 * map as JSON text via fastjson. Failures are caught and turned into api_status=false plus code
 * and msg from an ExceptionEnum, while status is reported true on every path except the
 * rejected-user one.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.dao.AppVersionDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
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

import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * 版本记录相关接口
 *
 */
@Path("/ecode/version")
public class EcodeVersionApi {

	/**
	 * 版本记录列表
	 */
	@GET
	@Path("/list")
	@Produces(MediaType.TEXT_PLAIN)
	public String list(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			// An unknown or unauthorized user gets a body with hasRight=false alone, without
			// status or api_status, so clients must check hasRight before the other flags.
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String paging = request.getParameter("paging");
			// 应用id
			String appId = request.getParameter("appId");
			// A missing or whitespace-only appId is raised as INVALID_PARAMS and reported by the
			// first catch as api_status=false with that enum's code and msg.
			if (StringUtils.isBlank(appId)) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			AppVersion appVersion = new AppVersion();
			appVersion.setAppId(appId);
			AppVersionDao appVersionDao = new AppVersionDao();
			// When CodeFolderDao.isGrand is true for this app, no version query runs at all and
			// the client receives an empty datas list with both flags true.
			boolean isGrand = new CodeFolderDao().isGrand(appId);
			if (isGrand) {
				// 返回空列表
				result.put("datas", new ArrayList<>(1));
				result.put("api_status", true);
				result.put("status", true);
				return JSON.toJSONString(result);
			} else {
				// paging=y in any letter case selects the paged query, and any other value or none
				// returns the whole list for appId; for example paging=Y&pageNum=2 with no
				// pageSize asks the DAO for page 2 with size 10.
				if ("y".equalsIgnoreCase(paging)) {
					int page = Util.getIntValue(request.getParameter("pageNum"), 1);
					int size = Util.getIntValue(request.getParameter("pageSize"), 10);
					// The paged DAO call returns its own map whose entries are merged into the
					// response unchanged; this branch adds no datas or api_status key of its own.
					result.putAll(appVersionDao.list(appVersion, page, size));
				} else {
					// 查询版本列表
					result.put("datas", appVersionDao.list(appId));
					result.put("api_status", true);
				}
			}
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
		// Reached after both success and caught failures, so status stays true even when
		// api_status is false.
		result.put("status", true);
		return JSON.toJSONString(result);
	}

	/**
	 * 手动保存版本
	 */
	@POST
	@Path("/add")
	@Produces(MediaType.TEXT_PLAIN)
	public String add(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// 应用id
			String appId = request.getParameter("appId");
			if (StringUtils.isBlank(appId)) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			// 生成版本
			AppVersionDao appVersionDao = new AppVersionDao();
			AppVersion appVersion = new AppVersion();
			appVersion.setUserId(String.valueOf(user.getUID()));
			appVersion.setAppId(appId);
			appVersion.setClientIp(EcodeUtil.clientIp(request));
			appVersion.setServerIp(EcodeUtil.serverIp());
			appVersion.setActionType("manualPreserve");
			appVersionDao.add(appVersion);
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

	/**
	 * 版本还原
	 */
	@POST
	@Path("/revert")
	@Produces(MediaType.TEXT_PLAIN)
	public String revert(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// 保存记录id
			int id = Util.getIntValue(request.getParameter("id"), 0);
			// 应用id
			String appId = request.getParameter("appId");
			// Both a positive record id and appId are required; a non-numeric value such as id=abc
			// falls back to the default 0 and is rejected here.
			if (id <= 0 || StringUtils.isBlank(appId)) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			// 版本还原
			AppVersionDao appVersionDao = new AppVersionDao();
			AppVersion appVersion = new AppVersion();
			// restoreId names the saved record to restore, and the acting user's UID is passed
			// along with it.
			appVersion.setRestoreId(id);
			appVersion.setAppId(appId);
			appVersion.setUserId(String.valueOf(user.getUID()));
			appVersionDao.revert(appVersion);
			// Unlike list and add, status is set inside each branch rather than once after the try
			// block.
			result.put("status", true);
			result.put("api_status", true);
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
	 * 版本比较
	 */
	@GET
	@Path("/compare")
	@Produces(MediaType.TEXT_PLAIN)
	public String compare(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// 保存记录id
			int id = Util.getIntValue(request.getParameter("id"), 0);
			// 用于比较的另一个保存记录id
			int otherId = Util.getIntValue(request.getParameter("otherId"), 0);
			// Only id is checked; otherId may be absent and then reaches the DAO as 0, so id=5
			// alone calls compare(5, 0).
			if (id <= 0) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			// 版本比较
			AppVersionDao appVersionDao = new AppVersionDao();
			// Whatever the DAO's comparison returns is placed under the result key as-is.
			result.put("result", appVersionDao.compare(id, otherId));
			result.put("status", true);
			result.put("api_status", true);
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
