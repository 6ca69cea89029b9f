/*
 * Serves a set of JAX-RS endpoints that each return a JSON string as plain text, for listing,
 * applying for, importing, exporting and checking versions of demos and shared modules. Each
 * handler follows one of three patterns. It either hands the whole request to DemoManager and
 * turns any exception into an error object, or it forwards selected parameters to the cloud store
 * by posting JSON to EcodeUtil.cloudStoreUrl() plus a fixed path, or it queries a local DAO
 * directly. Replies use the keys status, api_status, code, msg and, for rejected users, hasRight.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.util.HttpManager;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.entry.DemoManager;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.weldelin.util.cloudstore.GitProjectUtils;
import com.weldelin.util.gitlab.GitlabUtils;
import com.module.portal.theme.util.PortalTsUtils;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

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

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * Declares no fields, and every handler builds its own DemoManager, HttpManager or DAO per call,
 * so requests share no state through this class.
 */
@Path("/ecode/demo")
public class EcodeDemoApi {

	/**
	 * <p>
	 * description: 查询 demo
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/find")
	@Produces(MediaType.TEXT_PLAIN)
	public String find(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// Keys are added only on the branch taken, so a rejected user receives an object holding
		// just hasRight=false, with no status or api_status.
		Map<String, Object> result = new HashMap<>();
		try {
			// The user is resolved before any parameter is read, so a user rejected by
			// EcodeUtil.checkUser never triggers the remote call.
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}

			String appId = request.getParameter("appId");
			String ifCount = request.getParameter("ifCount");
			// Only the exact lowercase "n" survives; null, "N", "no" or any other value becomes
			// "y". For example, ifCount=N is sent as "y".
			ifCount = "n".equals(ifCount) ? ifCount : "y";

			Map<String, Object> params = new HashMap<>(1);
			params.put("appId", appId);
			params.put("ifCount", ifCount);
			// The caller's address, as worked out by EcodeUtil.clientIp from the request, travels
			// with the query.
			params.put("clientIp", EcodeUtil.clientIp(request));

			String api = "/v5/ecode/find";
			// The full URL is the configured cloud-store base with the endpoint path appended by
			// plain string concatenation.
			String url = EcodeUtil.cloudStoreUrl() + api;
			HttpManager httpManager = new HttpManager();
			// The parameter map is serialized to a JSON body and posted over SSL, and the reply
			// body comes back as text.
			String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
			// A non-blank reply is passed through EcodeUtil.parseParams and returned as is, so the
			// envelope built here is discarded on that path.
			if (StringUtils.isNotBlank(datas)) {
				return EcodeUtil.parseParams(datas);
			}
			// A blank or null reply is not treated as a failure: the caller gets success flags
			// with an empty demo string.
			result.put("status", true);
			result.put("api_status", true);
			result.put("demo", "");
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 查询 模块 里面包含的demo
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/findMdList")
	@Produces(MediaType.TEXT_PLAIN)
	public String findMdList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}

			// Both demoId and appId are required. Because this method catches only Exception, the
			// INVALID_PARAMS thrown below reaches the caller as the generic ERROR code, not as
			// INVALID_PARAMS.
			String demoId = request.getParameter("demoId");
			String appId = request.getParameter("appId");
			if (StringUtils.isBlank(demoId) || StringUtils.isBlank(appId)) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			// ifCount is normalised as in find: anything but the exact "n" becomes "y".
			String ifCount = request.getParameter("ifCount");
			ifCount = "n".equals(ifCount) ? ifCount : "y";

			Map<String, Object> params = new HashMap<>(1);

			params.put("appId", appId);
			params.put("demoId", demoId);
			params.put("ifCount", ifCount);
			params.put("clientIp", EcodeUtil.clientIp(request));

			String api = "/v5/ecode/findMdList";
			String url = EcodeUtil.cloudStoreUrl() + api;
			HttpManager httpManager = new HttpManager();
			String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
			if (StringUtils.isNotBlank(datas)) {
				return EcodeUtil.parseParams(datas);
			}
			result.put("status", true);
			result.put("api_status", true);
			// An empty list is placed here instead of the empty string find uses, so a client
			// reading mdList gets [] when the reply is blank.
			result.put("mdList", new ArrayList<>(0));
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 查询自己的demo 列表
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/list")
	@Produces(MediaType.TEXT_PLAIN)
	public String list(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// DemoManager.list produces the whole reply string, which is returned unchanged. This map
		// is only filled in when that call throws.
		Map<String, Object> result = new HashMap<>(5);
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.list(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}
	/**
	 * <p>description: 共享模块查询列表</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/shareList")
	@Produces(MediaType.TEXT_PLAIN)
	public String shareList(@Context HttpServletRequest request, @Context HttpServletResponse response){
		// DemoManager.shareList's string is returned unchanged.
		Map<String, Object> result = new HashMap<>(5);
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.shareList(request, response);

		}  catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			return JSON.toJSONString(result);
		}
	}

	/**
	 * <p>
	 * description: 申请验证
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/apply")
	@Produces(MediaType.TEXT_PLAIN)
	public String apply(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// DemoManager.apply builds the reply. Its EcodeException enum, or the generic ERROR for
		// anything else, decides code and msg on failure.
		Map<String, Object> result = new HashMap<>();
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.apply(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>description: 共享到应用中心特用申请验证</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/applyForApp")
	@Produces(MediaType.TEXT_PLAIN)
	public String applyForApp(@Context HttpServletRequest request, @Context HttpServletResponse response){
		// Follows the same delegation and two-level error mapping as apply, but calls
		// DemoManager.applyForApp.
		Map<String, Object> result = new HashMap<>();
		try{
			DemoManager demoManager = new DemoManager();
			return demoManager.applyForApp(request, response);
		} catch (EcodeException exception){
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception){
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}

		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 申请列表
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/applyList")
	@Produces(MediaType.TEXT_PLAIN)
	public String applyList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// DemoManager.applyList provides the reply. The error mapping matches apply.
		Map<String, Object> result = new HashMap<>();
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.applyList(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 权限日志
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/authLog")
	@Produces(MediaType.TEXT_PLAIN)
	public String authLog(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// Success flags are preset before the try, so a rejected user here gets status and
		// api_status true together with hasRight=false.
		Map<String, Object> result = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// No request parameters are read. The list is whatever AuthDao.logList returns, stored
			// under "list".
			result.put("list", new AuthDao().logList());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 下载代码
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/import")
	@Produces(MediaType.TEXT_PLAIN)
	public String download(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// The /import path is bound to this download method, which delegates to
		// DemoManager.download.
		Map<String, Object> result = new HashMap<>();
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.download(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 克隆应用
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/cloneApp")
	@Produces(MediaType.TEXT_PLAIN)
	public String cloneApp(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// Cloning is done entirely by DemoManager.cloneApp. This method only maps its exceptions
		// to codes.
		Map<String, Object> result = new HashMap<>();
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.cloneApp(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 绑定 code 码
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/bindToken")
	@Produces(MediaType.TEXT_PLAIN)
	public String bindToken(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// DemoManager.bindToken does the binding and returns the reply. EcodeException enums pass
		// through as code and msg.
		Map<String, Object> result = new HashMap<>();
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.bindToken(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 校验 code 码是否绑定
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/checkToken")
	@Produces(MediaType.TEXT_PLAIN)
	public String checkToken(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// DemoManager.checkToken returns the reply, and failures are mapped as in bindToken.
		Map<String, Object> result = new HashMap<>();
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.checkToken(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 转发权限，类似提交开发
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/tmpAuth")
	@Produces(MediaType.TEXT_PLAIN)
	public String tmpAuth(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// Success is preset, so the only way to report failure is an exception thrown from the
		// user lookup or from AuthDao.authorized.
		Map<String, Object> result = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// authCode is passed on unchecked. Whether a blank or null value is accepted is left
			// to AuthDao.
			String authCode = request.getParameter("authCode");
			int userId = user.getUID();
			// The DAO is given the fixed action name "submitDevelop" and the numeric user id.
			// Nothing it returns is read, so the reply signals success unless it throws, and an
			// EcodeException from it surfaces its own code.
			new AuthDao().authorized(authCode, "submitDevelop", userId);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 点赞
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/thumbsupAdd")
	@Produces(MediaType.TEXT_PLAIN)
	public String thumbsupAdd(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}

			// id is forwarded as given, while account is required and is encrypted before it
			// leaves this server.
			String id = request.getParameter("id");
			String account = request.getParameter("account");
			request.getParameter("password");
			// A blank account throws INVALID_ACCOUNT_OR_PASSWORD. That is caught by the
			// EcodeException handler, so this specific code reaches the client.
			if (StringUtils.isBlank(account)) {
				throw new EcodeException(ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD);
			}
			// 获取公钥
			EcodeKeyDao keyDao = new EcodeKeyDao();
			// The RSA public key is read from EcodeKeyDao on every request rather than cached.
			String publicKey = keyDao.getKey();
			// 创建 base64 编码、解码器
			Base64 base64 = new Base64();
			// 使用公钥加密
			byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
			// The ciphertext bytes are Base64-encoded into a string so they can travel inside the
			// JSON body.
			account = base64.encodeAsString(accountByte);
			// Only id and the encrypted account are sent. A null id is dropped from the JSON,
			// because fastjson omits null map values by default.
			Map<String, Object> params = new HashMap<>(5);
			params.put("id", id);
			params.put("account", account);
			String api = "/v5/ecode/thumbsupAdd";
			String url = EcodeUtil.cloudStoreUrl() + api;
			HttpManager httpManager = new HttpManager();
			String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
			// A non-blank reply is handed to EcodeUtil.parseParams and returned directly.
			if (StringUtils.isNotBlank(datas)) {
				return EcodeUtil.parseParams(datas);
			}
			// Unlike find, a blank reply counts as a failure here. The thrown ERROR is caught by
			// the EcodeException handler and yields ERROR's code and message.
			throw new EcodeException(ExceptionEnum.ERROR);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>description: 收藏应用</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/star")
	@Produces(MediaType.TEXT_PLAIN)
	public String stars(@Context HttpServletRequest request, @Context HttpServletResponse response){
		Map<String, Object> result = new HashMap<>();
		try{
			User user = HrmUserVarify.getUser(request, response);
			if(!EcodeUtil.checkUser(user)){
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			String id = request.getParameter("id");
			// As in thumbsupAdd, a blank account yields INVALID_ACCOUNT_OR_PASSWORD through the
			// EcodeException handler.
			String account = request.getParameter("account");
			if (StringUtils.isBlank(account)){
				throw new EcodeException(ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD);
			}
			// 获取公钥
			EcodeKeyDao keyDao = new EcodeKeyDao();
			String publicKey = keyDao.getKey();
			// 创建 base64 编码、解码器
			Base64 base64 = new Base64();
			// 使用公钥加密
			byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
			account = base64.encodeAsString(accountByte);
			Map<String, Object> params = new HashMap<>(5);
			params.put("id", id);
			params.put("account", account);
			String api = "/v5/ecode/star";
			String url = EcodeUtil.cloudStoreUrl() + api;
			HttpManager httpManager = new HttpManager();
			String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
			if (StringUtils.isNotBlank(datas)) {
				return EcodeUtil.parseParams(datas);
			}
			// A blank reply raises a plain Exception, which lands in the generic handler. The
			// client sees the same ERROR code that thumbsupAdd produces by a different route.
			throw new Exception();
		} catch (EcodeException exception){
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception){
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>
	 * description: 获取标签列表
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/labelList")
	@Produces(MediaType.TEXT_PLAIN)
	public String labelList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}

			Map<String, Object> params = new HashMap<>(1);
			// Only a fixed filter value is sent, and nothing from the request goes into the body.
			params.put("cloudstore", "ecode");

			String api = "/v5/ecode/allTags";
			String url = EcodeUtil.cloudStoreUrl() + api;
			HttpManager httpManager = new HttpManager();
			String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
			if (StringUtils.isNotBlank(datas)) {
				return EcodeUtil.parseParams(datas);
			}
			// A blank reply yields success flags with an empty data string rather than an error.
			result.put("status", true);
			result.put("api_status", true);
			result.put("data", "");
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}

		return JSON.toJSONString(result);
	}

	/**
	 * <p>description: 上传共享应用</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/moduleUpload")
	@Produces(MediaType.TEXT_PLAIN)
	public String moduleUpload(@Context HttpServletRequest request, @Context HttpServletResponse response){
		// The fallback is prepared before the call. On any exception it is returned with
		// api_status=false and without code or msg.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("status", true);
		jsonObject.put("api_status", false);
		try {
			DemoManager demoManager= new DemoManager();
			// DemoManager.moduleUpload's string is returned unchanged on success.
			return demoManager.moduleUpload(request, response);
		} catch (Exception exception){
			exception.printStackTrace();
			return jsonObject.toJSONString();
		}
	}

	/**
	 * <p>description: 导入共享模块</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/moduleImport")
	@Produces(MediaType.TEXT_PLAIN)
	public String moduleImport(@Context HttpServletRequest request, @Context HttpServletResponse response){
		// The fallback matches moduleUpload: on failure the client receives only status and
		// api_status, with no error code.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("status", true);
		jsonObject.put("api_status", false);
		try {
			DemoManager demoManager= new DemoManager();
			return demoManager.moduleImport(request, response);
		} catch (Exception exception){
			exception.printStackTrace();
			return jsonObject.toJSONString();
		}
	}

	/**
	 * <p>description: 获取属性列表</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/propertyList")
	@Produces(MediaType.TEXT_PLAIN)
	public String propertyList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status", false);
		try {
			// The user lookup runs, but its return value is not kept and no hasRight branch
			// follows.
			HrmUserVarify.getUser(request, response);

			String api = "/v5/ecode/propertyList";
			String url = EcodeUtil.cloudStoreUrl() + api;
			// This call uses a GET with query parameters through getDataSSL instead of a JSON
			// POST. The key is spelled "cloudStore" here, while labelList sends "cloudstore".
			Map<String, String> params = new HashMap<>();
			params.put("cloudStore", "ecode");

			HttpManager httpManager = new HttpManager();
			String datas = httpManager.getDataSSL(url, params);
			if (StringUtils.isNotBlank(datas)) {
				// data defaults to "" and is replaced only when the remote object's status is
				// true.
				result.put("data", "");
				JSONObject object = JSONObject.parseObject(datas);
				if (object.getBoolean("status")) {
					result.put("data", object.get("data"));
				}
				// The flags mark success whenever a non-blank reply parses, even if the remote
				// status was false. For example, a reply of {"status":false,"data":[1]} gives
				// api_status=true and data "".
				result.put("status", true);
				result.put("api_status", true);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result.toJSONString();
	}

	/**
	 * <p>
	 * description: 升级到 标准模板
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/renewDemo")
	@Produces(MediaType.TEXT_PLAIN)
	public String renewDemo(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status", false);
		try {
			// 获取类实例
			DemoManager demoManager = new DemoManager();
			// DemoManager.updateDemo builds the reply. The preset keys matter only if it throws.
			return demoManager.updateDemo(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return result.toJSONString();
	}

	/**
	 * <p>
	 * description: 检测 版本升级的接口
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/checkVersion")
	@Produces(MediaType.TEXT_PLAIN)
	public String checkVersion(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		JSONObject result = new JSONObject();
		// Created outside the branches and given at most one "name" entry, since each branch below
		// returns right after using it.
		Map<String, Object> params = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			// 获取參數
			String folderId = request.getParameter("folderId");
			String typeId = request.getParameter("typeId");
			// 判断是否开放使用
			String value = EcodeManager.getValue("system", "access4cs");
			if (StringUtils.isBlank(value) || "n".equalsIgnoreCase(value)) {
				result.put("data", "");
				return result.toJSONString();
			}
			// typeId is checked first. When both typeId and folderId are present, only typeId is
			// used and folderId is ignored.
			if (StringUtils.isNotBlank(typeId)) {
				// 获取类实例
				DemoManager demoManager = new DemoManager();
				// 检查 demo 的版本号信息
				Map<String, Object> map = demoManager.checkDemoVersion(typeId);
				// The map returned by DemoManager.checkDemoVersion goes under data unchanged.
				result.put("data", map);

				// 校验 git 项目是否是需要的项目
				params.put("name", typeId);
				// The Git project is looked up by name=typeId. checkMapStatus turns the result
				// into project_status, and the raw code and msg are copied next to it.
				Map<String, Object> projectMap = GitProjectUtils.getGitProject(params);
				result.put("project_status", GitlabUtils.checkMapStatus(projectMap));
				result.put("project_status_code", projectMap.get("code"));
				result.put("project_status_message", projectMap.get("msg"));
				return result.toJSONString();
			}
			// This folder branch mirrors the type branch, but uses DemoManager.checkVersionSubmit
			// and looks up the Git project under the folder id.
			if (StringUtils.isNotBlank(folderId)) {
				// 获取类实例
				DemoManager demoManager = new DemoManager();
				// 检查 插件的版本号信息
				Map<String, Object> map = demoManager.checkVersionSubmit(folderId);
				result.put("data", map);

				// 校验 git 项目是否是需要的项目
				params.put("name", folderId);
				Map<String, Object> projectMap = GitProjectUtils.getGitProject(params);
				result.put("project_status", GitlabUtils.checkMapStatus(projectMap));
				result.put("project_status_code", projectMap.get("code"));
				result.put("project_status_message", projectMap.get("msg"));
				return result.toJSONString();
			}
		} catch (Exception exception) {
			// project_status=false is added on failure, so the client sees the Git check as failed
			// even when the error came before it.
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			result.put("project_status", false);
		}
		// When neither typeId nor folderId is given, the reply carries only the success flags and
		// no data key.
		return result.toJSONString();
	}

	/**
	 * <p>
	 * description: 导出到云端
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/exportToCloud")
	@Produces(MediaType.TEXT_PLAIN)
	public String moduleExport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// The /exportToCloud path maps to this method. DemoManager.exportZip's string is returned
		// on success.
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status", false);
		try {
			DemoManager demoManager = new DemoManager();
			return demoManager.exportZip(request, response);
		} catch (Exception exception) {
			// Any failure, including an EcodeException, gets the generic ERROR code, because only
			// Exception is caught.
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			return result.toJSONString();
		}
	}

	/**
	 * <p>
	 * description: 从云端导入
	 * </p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/importFromCloud")
	@Produces(MediaType.TEXT_PLAIN)
	public String importFromCloud(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status", false);
		try {
			// DemoManager.importZip builds the reply. Failures are mapped to the generic ERROR
			// code, as in moduleExport.
			DemoManager demoManager = new DemoManager();
			return demoManager.importZip(request, response);
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			return result.toJSONString();
		}
	}

	/**
	 * <p>description: 获取布局的 uuid</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/getLayouUuid")
	@Produces(MediaType.TEXT_PLAIN)
	public String getLayouUuid(@Context HttpServletRequest request, @Context HttpServletResponse response){
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status",true);
		try {
			// The user is passed to EcodeUtil.checkPerMission together with the requested
			// demotype.
			User user = HrmUserVarify.getUser(request, response);
			String id = request.getParameter("id");
			String demoType = request.getParameter("demotype");
			Map<Integer, Object> res = new HashMap<>();
			// Both a blank demotype and a failed permission check return success flags with an
			// empty data map. A client cannot tell either case apart from a lookup that found
			// nothing.
			if (StringUtils.isBlank(demoType)) {
				result.put("data", res);
				return result.toJSONString();
			}
			boolean flag = EcodeUtil.checkPerMission(user, demoType);
			if (!flag) {
				result.put("data", res);
				return result.toJSONString();
			}
			// portalTheme is resolved through PortalTsUtils, and every other type through
			// EcodeModuleDao with the type passed along. id goes to both unvalidated.
			if("portalTheme".equals(demoType)){
				res = new PortalTsUtils().getUuid(id);
			} else{
				// 获取到类实例
				EcodeModuleDao moduleDao = new EcodeModuleDao();
				res = moduleDao.getUuid(id, demoType);
			}
			result.put("data", res);
			// This api_status assignment repeats the value preset at the top, so the success reply
			// is the same with or without it.
			result.put("api_status", true);
		}catch (Exception exception){
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return result.toJSONString();
	}

	/**
	 * <p>description: 模板状态</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/themeStatus")
	@Produces(MediaType.TEXT_PLAIN)
	public String themeStatus(@Context HttpServletRequest request, @Context HttpServletResponse response){
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status",true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			String demoType = request.getParameter("demotype");
			// s keeps the empty string unless folderIds is present and permission is granted, so
			// data defaults to "".
			String s = "";
			if (StringUtils.isBlank(demoType)) {
				result.put("data", s);
				return result.toJSONString();
			}
			boolean flag = EcodeUtil.checkPerMission(user, demoType);
			if (!flag) {
				result.put("data", s);
				return result.toJSONString();
			}
			// folderIds is passed as one string to CodeFolderDao.folderStatus, which decides how
			// it is split.
			String folderIds = request.getParameter("folderIds");
			if (StringUtils.isNotBlank(folderIds)) {
				// 获取到类实例
				CodeFolderDao folderDao = new CodeFolderDao();
				// 获取文件夹状态
				s = folderDao.folderStatus(folderIds);
			}
			result.put("data", s);
		}catch (Exception exception) {
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return result.toJSONString();
	}

	/**
	 * <p>description: 保存相关id</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/saveAssociatedId")
	@Produces(MediaType.TEXT_PLAIN)
	public String saveAssociatedId(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status", false);
		try {
			DemoManager demoManager = new DemoManager();
			// DemoManager.saveAssociatedId returns the reply. Its EcodeException enum, or the
			// generic ERROR, fills code and msg on failure.
			return demoManager.saveAssociatedId(request, response);
		} catch (EcodeException exception) {
			exception.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return result.toJSONString();
	}

	/**
	 * <p>description: 模块列表</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@GET
	@Path("/moduleList")
	@Produces(MediaType.TEXT_PLAIN)
	public String moduleList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			HrmUserVarify.getUser(request, response);
			// Built here, but the GET below sends no parameters.
			Map<String, Object> params = new HashMap<>(5);
			params.put("cloudstore", "ecode");

			// 远端
			String url = EcodeUtil.cloudStoreUrl() + "/files/demoType.json";

			// When cloud-store access is disabled, the reply has success flags plus
			// mainSwitch="n", and no remote request is made.
			boolean cloudAccess = EcodeUtil.accessCloudstore();
			if (!cloudAccess) {
				result.put("mainSwitch", "n");
				return JSON.toJSONString(result);
			}

			// The fully qualified name picks the entry package's HttpManager. Java cannot import
			// two classes with the same simple name, so this one cannot share the import used by
			// the other handlers.
			String datas = com.pritavel.dev.entry.HttpManager.get(url);
			// A blank reply returns just the preset success flags.
			if (StringUtils.isBlank(datas)) {
				return JSON.toJSONString(result);
			}

			try {
				JSONObject json = JSON.parseObject(datas);
				// Every top-level key of the remote JSON is copied in, so remote status or
				// api_status values could overwrite the presets. The two puts after it reset both
				// to true.
				result.putAll(json);
				result.put("api_status", true);
				result.put("status", true);
				return JSON.toJSONString(result);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		} catch (Exception exception) {
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			exception.printStackTrace();
		}
		return JSON.toJSONString(result);
	}

	/**
	 * <p>description: 切换类型到项目</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/switchType2Project")
	@Produces(MediaType.TEXT_PLAIN)
	public String switchType2Project(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			User user = HrmUserVarify.getUser(request, response);
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			// enable and typeId are passed raw to FolderTypeDao, which decides how a null or
			// unexpected value is treated.
			String enable = request.getParameter("enable");
			String typeId = request.getParameter("typeId");
			// 获取到类实例
			FolderTypeDao typeDao = new FolderTypeDao();
			boolean res = typeDao.switchType2Project(typeId, enable);
			// A false result is turned into SWITCH_TYPE_PROJECT_ERROR, which the EcodeException
			// handler below reports with its own code.
			if(!res){
				throw new EcodeException(ExceptionEnum.SWITCH_TYPE_PROJECT_ERROR);
			}
		} catch (EcodeException exception) {
			result.put("api_status", false);
			result.put("code", exception.getExceptionEnum().getCode());
			result.put("msg", exception.getExceptionEnum().getMessage());
			exception.printStackTrace();
		} catch (Exception exception){
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			exception.printStackTrace();
		}
		return JSON.toJSONString(result);
	}
	
	/**
	 * <p>description: 导出</p>
	 *
	 * @param request
	 * @param response
	 * @return java.lang.String
	 */
	@POST
	@Path("/doExport")
	@Produces(MediaType.TEXT_PLAIN)
	public String doExport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			DemoManager demoManager = new DemoManager();
			// DemoManager.doExport's string is returned unchanged. The preset success flags are
			// used only if it throws.
			String export = demoManager.doExport(request, response);
			return export;
		} catch (Exception exception) {
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			exception.printStackTrace();
			return JSON.toJSONString(result);
		}
	}

	/**
	* <p>description: 导入</p>
	*
	* @param request
	* @param response
	* @return java.lang.String
	*/
	@POST
	@Path("/doImport")
	@Produces(MediaType.TEXT_PLAIN)
	public String doImport(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		Map<String, Object> result = new HashMap<>();
		result.put("status", true);
		result.put("api_status", true);
		try {
			DemoManager demoManager = new DemoManager();
			// DemoManager.doImport produces the reply. The local variable name export is reused
			// from doExport.
			String export = demoManager.doImport(request, response);
			return export;
		} catch (Exception exception) {
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			exception.printStackTrace();
			return JSON.toJSONString(result);
		}
	}
}
