/*
 * Serves administrative HTTP endpoints under /ecode for a code-editing store. The endpoints
 * release and un-release files, reinitialise configuration folders and loader scripts, switch
 * system flags, inspect and back up source attachments, and report license data and server time.
 * Most handlers follow one pattern: they start a result map with status and api_status true,
 * resolve the current user, return early with hasRight false when the user check fails, then
 * delegate to DAO, service or manager classes. Caught exceptions turn api_status false while
 * status stays true. Each call builds its own collaborators and shares no state with other calls.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.SourceCodeDao;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.entry.LicenseManager;
import com.pritavel.dev.entry.LocalizeManager;
import com.pritavel.dev.entry.PluginManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.processor.SyncProcessor;
import com.pritavel.dev.processor.impl.ReleaseProcess;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.service.impl.SyncService;
import com.pritavel.dev.util.DESUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.LicenseUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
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

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.hrm.company.DepartmentComInfo;
import weaver.hrm.company.SubCompanyComInfo;
import weaver.hrm.resource.ResourceComInfo;

/**
 * Stateless JAX-RS resource with no fields, so concurrent requests only share what the called
 * DAOs, services and static managers hold.
 */
@Path("/ecode")
public class EcodeApi {
	
	/** 
	 * 集群环境下执行发布同步，并返回版本信息和当前用户信息
	 */
	@GET
	@Path("/sync")
	@Produces(MediaType.TEXT_PLAIN)
	public String sync(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		// status and api_status both start true; the catch block flips only api_status, so clients
		// detect a failed call through api_status rather than status.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		System.currentTimeMillis();
		
		try {
			// This handler applies no EcodeUtil.checkUser test; the user is needed for the profile
			// data built below.
			User user = HrmUserVarify.getUser(request , response);
			
			boolean flag = false;
			
			// Only when EcodeUtil reports a cluster is the release SyncProcessor run and a host
			// entry added; on a single server neither happens.
			if (EcodeUtil.isCluster()) {
				
				String host;
				
				SyncProcessor syncPro = new ReleaseProcess();
				syncPro.process();
				host = "";
				
				result.put("host", host);
				
			}
			
			result.put("flag", flag);
			// _data holds two groups: _cloudstore with the platform and ecode version strings, and
			// _user with the caller's profile fields.
			Map<String, Object> datas = new HashMap<String, Object>(3);
			Map<String, Object> cloudstore = new HashMap<String, Object>(1);
			cloudstore.put("_ecologyVersion", EcodeUtil.ecologyVersion());
			cloudstore.put("_ecodeVersion", EcodeUtil.ecodeVersion());
			datas.put("_cloudstore", cloudstore);
			
			Map<String, Object> userData = new HashMap<String, Object>(1);
			ResourceComInfo resourceComInfo=new ResourceComInfo();
			DepartmentComInfo departmentComInfo = new DepartmentComInfo();
			SubCompanyComInfo subCompanyComInfo = new SubCompanyComInfo();
			// If getUser returned null, this dereference throws, and the catch turns the response
			// into api_status false with the generic error.
			int userId = user.getUID();
			// The numeric id as a string is returned as both id and resourceId and keys every
			// ResourceComInfo lookup.
			String uid = String.valueOf(userId);
			userData.put("id", uid);
			userData.put("resourceId", uid);
			userData.put("loginId", resourceComInfo.getLoginID(uid));
			userData.put("firstName", resourceComInfo.getFirstname(uid));
			userData.put("lastName", resourceComInfo.getLastname(uid));
			userData.put("resourceName", resourceComInfo.getResourcename(uid));
			// The department and subcompany ids from the user's HR record key the department name
			// and mark lookups and the subcompany name lookup that follow.
			String departId = resourceComInfo.getDepartmentID(uid);
			String subComId = resourceComInfo.getSubCompanyID(uid);
			userData.put("departmentId", departId);
			userData.put("departmentName", departmentComInfo.getDepartmentname(departId));
			userData.put("departmentMark", departmentComInfo.getDepartmentmark(departId));
			userData.put("subCompanyId", subComId);
			userData.put("subCompanyName", subCompanyComInfo.getSubCompanyname(subComId));
			userData.put("secLevel", resourceComInfo.getSeclevel(uid));
			datas.put("_user", userData);
			result.put("_data", datas);
		} catch (Exception e) {
			// Only this handler also writes the exception to the platform log through BaseBean;
			// the others just print the stack trace.
			new BaseBean().writeLog(e);
			e.printStackTrace();
			// On failure status remains true, and api_status false plus ExceptionEnum.ERROR's code
			// and message mark the error.
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		
		return JSON.toJSONString(result);
	}
	
	/** 
	 * 删除所有已发布的文件，并重新初始化
	 */
	@GET
	@Path("/cancelRelease")
	@Produces(MediaType.TEXT_PLAIN)
	public String cancelRelease(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			// A refused user gets status and api_status both true with hasRight false, so clients
			// must read hasRight separately from api_status.
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			int uid = user.getUID();
			CodeFolderDao folderDao = new CodeFolderDao();
			CodeEditDao editDao = new CodeEditDao();
			// Released files are removed folder by folder for the caller's uid first.
			// CodingService.autoWriteInit and EcodeManager.updateSync then run in that order, so
			// both see the store after the deletions.
			List<String> idList = folderDao.releasedIds();
			for (String id : idList) {
				editDao.deleteReleaseFile(id, uid);
			}
			
			CodingService service = new CodingService();
			service.autoWriteInit();
			
			EcodeManager.updateSync();
			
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
	 * 该接口的功能为设置ecode中的数据
	 */
	@GET
	@Path("/datakey")
	@Produces(MediaType.TEXT_PLAIN)
	public String datakey(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			// The three raw parameters go straight to EcodeManager.setValue; a missing parameter
			// arrives as null and is passed on as null.
			String datatype = request.getParameter("datatype");
			String datakey = request.getParameter("datakey");
			String datavalue = request.getParameter("datavalue");
			EcodeManager.setValue(datatype, datakey, datavalue);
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
	 * 重新初始化配置文件目录
	 */
	public String reinitializeConfig(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			CodeFolderDao folderDao = new CodeFolderDao();
			
			// Soft-deletes every folder and segment whose attribute is config by setting deleted
			// to 1, then runs initAllConfFolder. The config/init value y is written last, only
			// when neither earlier step threw.
			RecordSet rs = new RecordSet();
			String sql1 = "update cloudstore_codefolder set deleted = 1 where attribute = 'config'";
			String sql2 = "update cloudstore_codesegment set deleted = 1 where attribute = 'config'";
			rs.executeUpdate(sql1);
			rs.executeUpdate(sql2);
			
			folderDao.initAllConfFolder();
			
			EcodeManager.setValue("config", "init", "y");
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
	 * 重新初始化configLoad.js和configLoad_default.js
	 */
	@GET
	@Path("/reinitializeConfigLoad")
	@Produces(MediaType.TEXT_PLAIN)
	public String reinitializeConfigLoad(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			CodeFolderDao folderDao = new CodeFolderDao();
			
			RecordSet rs = new RecordSet();
			// Marks deleted only the two loader script segments, whether stored with attribute
			// config or non-code, and leaves other config segments untouched. initAllConfLoad then
			// runs, and config/init is set to y.
			String sql2 = "update cloudstore_codesegment set deleted = 1 where " + 
					"(attribute = 'config' or attribute = 'non-code') and " + 
					"(name = 'configLoad.js' or name = 'configLoad_default.js')";
			rs.executeUpdate(sql2);
			
			folderDao.initAllConfLoad();
			
			EcodeManager.setValue("config", "init", "y");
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
	 * config为y时执行初始化，为n时屏蔽初始化并恢复
	 */
	@GET
	@Path("/autoWriteInit")
	@Produces(MediaType.TEXT_PLAIN)
	public String autoWriteInit(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			CodingService service = new CodingService();
			String config = request.getParameter("config");
			
			// Only the exact lowercase y clears shieldInit and runs the init, while n is matched
			// ignoring case and sets shieldInit to y before recoverInit. For example, config=Y or
			// a missing parameter changes nothing yet still reports success.
			if ("y".equals(config)) {
				EcodeManager.setValue("system", "shieldInit", "n");
				service.autoWriteInit();
			} else if ("n".equalsIgnoreCase(config)) {
				EcodeManager.setValue("system", "shieldInit", "y");
				service.recoverInit();
			}
			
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
	 * 初始化根目录，并返回耗时
	 */
	@GET
	@Path("/initRootFolder")
	@Produces(MediaType.TEXT_PLAIN)
	public String initRootFolder(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			// Wall-clock time around initRootFolder is returned as text under initTime; a start of
			// 1000 and an end of 1250 gives "250ms". When the call throws, the key is absent
			// because the put is skipped.
			long startTime = System.currentTimeMillis();
			
			new CodeSegmentDao().initRootFolder();
			
			long endTime = System.currentTimeMillis();
			result.put("initTime", (endTime - startTime) + "ms");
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
	 * 扫描升级包，并返回耗时
	 */
	@GET
	@Path("/scanUpgradePackage")
	@Produces(MediaType.TEXT_PLAIN)
	public String scanUpgradePackage(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			// scanUpgradePackage is timed the same way, and the figure is reported under the same
			// initTime key.
			long startTime = System.currentTimeMillis();
			
			new PluginManager().scanUpgradePackage();
			
			long endTime = System.currentTimeMillis();
			result.put("initTime", (endTime - startTime) + "ms");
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
	 * 自动合并配置文件
	 */
	@GET
	@Path("/autoMergeConfig")
	@Produces(MediaType.TEXT_PLAIN)
	public String autoMergeConfig(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			// Delegates entirely to CodingService.autoMergeConfig; nothing from the merge is added
			// to the response.
			CodingService service = new CodingService();
			service.autoMergeConfig();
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
	 * 传入appId时发布该应用，否则生成全部文件
	 */
	@GET
	@Path("/generate")
	@Produces(MediaType.TEXT_PLAIN)
	public String generate(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			// A non-blank appId takes the single-application release path with its own permission
			// checks. A blank or missing appId regenerates everything through SyncService, behind
			// only the checkUser gate.
			String appId = request.getParameter("appId");
			if (StringUtils.isNotBlank(appId)) {
				
				CodeEditDao codeEditDao = new CodeEditDao();
				CodeFolderDao folderDao = new CodeFolderDao();
				
				// The folder permission must be configuration, deletable or editable; any other
				// string, including null, returns hasRight false before any release work.
				String permission = new AuthorityManager().hasRightByFolder(appId, user);
				if (!"configuration".equals(permission) && !"deletable".equals(permission) && !"editable".equals(permission)) {
					result.put("hasRight", false);
					return JSON.toJSONString(result);
				}
				
				// When folderDao.allowRelease refuses, RELEASE_FORBIDDEN is thrown, but the catch
				// below reports ExceptionEnum.ERROR's code and message, so the response shows only
				// the generic error.
				if (!folderDao.allowRelease(appId)) {
					throw new EcodeException(ExceptionEnum.RELEASE_FORBIDDEN);
				}
				
				// The extra AuthDao check applies only when folderDao.isGrand is true for the app;
				// failing it throws AUTH_NOT_EXIST, which is likewise reported as the generic
				// error.
				if (folderDao.isGrand(appId)) {
					if (!new AuthDao().allowRelease(appId)) {
						throw new EcodeException(ExceptionEnum.AUTH_NOT_EXIST);
					}
				}
				
				// Null goes in as the second argument of releaseFolder, and the caller's uid as
				// the acting user.
				codeEditDao.releaseFolder(appId, null, user.getUID());
			} else {
				
				SyncService service = new SyncService();
				service.generate();
			}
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
	 * 查看指定附件的内容，加密的内容会被解密
	 */
	@GET
	@Path("/allAttachment")
	@Produces(MediaType.TEXT_PLAIN)
	public String allAttachment(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			// Util.getIntValue converts attachId; a missing or non-numeric value becomes that
			// helper's default int, which is then used as the row id.
			int id = Util.getIntValue(request.getParameter("attachId"));
			
			RecordSet rs = new RecordSet();
			String sql = "select content,encrypted from cloudstore_sourcecode where id = ?";
			rs.executeQuery(sql, id);
			// For a matching row, originContent is the stored text and resContent is the same
			// text, unless encrypted equals y ignoring case. In that case DESUtil decrypts the
			// text and the result is URL-decoded as UTF-8. With no match neither key is set, but
			// datas is still filled from EcodeManager.find.
			if (rs.next()) {
				
				String content = rs.getString("content");
				result.put("originContent", content);
				
				String encrypted = rs.getString("encrypted");
				if (StringUtils.equalsIgnoreCase("y", encrypted)) {
					content = DESUtil.getInstance().decrypt(content);
					content = URLDecoder.decode(content, "UTF-8");
					
				}
				
				result.put("resContent", content);
				
			}
			
			result.put("datas", EcodeManager.find(id));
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
	 * 删除id<=0的附件
	 */
	@GET
	@Path("/repaire0attach")
	@Produces(MediaType.TEXT_PLAIN)
	public String repaire0attach(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			RecordSet rs = new RecordSet();
			// Removes every cloudstore_sourcecode row with an id of zero or less in one statement;
			// list0attach returns the same rows.
			String sql = "delete from cloudstore_sourcecode where id <= 0";
			rs.executeUpdate(sql);
			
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
	 * id<=0的附件列表
	 */
	@GET
	@Path("/list0attach")
	@Produces(MediaType.TEXT_PLAIN)
	public String list0attach(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			RecordSet rs = new RecordSet();
			// Each row with an id of at most zero becomes a map of id, content (decrypted by the
			// same rule as allAttachment) and the raw encrypted flag.
			String sql = "select * from cloudstore_sourcecode where id <= 0";
			rs.executeQuery(sql);
			List list = new ArrayList();
			while (rs.next()) {
				
				Map<String, Object> map = new HashMap<String, Object>(3);
				int sourceId = rs.getInt("id");
				String content = rs.getString("content");
				// This put runs on each iteration, so the top-level originContent ends up holding
				// the last row's stored text, or is absent when no rows match.
				result.put("originContent", content);
				
				String encrypted = rs.getString("encrypted");
				if (StringUtils.equalsIgnoreCase("y", encrypted)) {
					content = DESUtil.getInstance().decrypt(content);
					content = URLDecoder.decode(content, "UTF-8");
					
				}
				
				map.put("content", content);
				map.put("id", sourceId);
				map.put("encrypted", encrypted);
				
				list.add(map);
			}
			
			result.put("datas", list);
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
	 * 备份所有附件
	 */
	@GET
	@Path("/backAllAttachment")
	@Produces(MediaType.TEXT_PLAIN)
	public String backAllAttachment(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			SourceCodeDao dao = new SourceCodeDao();
			// The string returned by backUpAllAttachNew is passed back unchanged as otherParams.
			String res = dao.backUpAllAttachNew();
			result.put("otherParams", res);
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
	 * 先删除所有附件，再重新备份所有附件
	 */
	@GET
	@Path("/backAllAttachmentv2")
	@Produces(MediaType.TEXT_PLAIN)
	public String backAllAttachmentv2(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			SourceCodeDao dao = new SourceCodeDao();
			// deleteAllAttach finishes before backUpAllAttachNew starts; if the backup throws, the
			// deletion has already happened and the response shows only the generic error.
			dao.deleteAllAttach();
			String res = dao.backUpAllAttachNew();
			result.put("otherParams", res);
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
	 * 打开或关闭debug模式，y表示开启，n表示关闭
	 */
	@POST
	@Path("/debug")
	@Produces(MediaType.TEXT_PLAIN)
	public String openDebug(@Context HttpServletRequest request,
							@Context HttpServletResponse response){

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);

		try {
			User user = HrmUserVarify.getUser(request , response);

			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}

			String debug = request.getParameter("debug");

			// Turning debug on with y in any case also regenerates all files through SyncService
			// right after the flag is stored. n only stores the flag, and any other value does
			// nothing. This endpoint is bound to POST.
			if ("y".equalsIgnoreCase(debug)) {
				EcodeManager.setValue("system", "debug", "y");
				SyncService syncService = new SyncService();
				syncService.generate();
			} else if ("n".equalsIgnoreCase(debug)) {
				EcodeManager.setValue("system", "debug", "n");
			}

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
	@Path("/listLicense")
	@Produces(MediaType.TEXT_PLAIN)
	public String listLicense(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {

			String ip = Util.null2String(request.getParameter("ip"));
			String licenseCode = Util.null2String(request.getParameter("licenseCode"));
			
			if (!ip.matches("^[0-9a-zA-Z\\.:]+$")) {
				ip = "";
			}
			if (!licenseCode.matches("^[a-zA-Z0-9]{0,32}$")) {
				licenseCode = "";
			}
			
			LicenseManager licenseManager = new LicenseManager();
			// getLicenseList receives null as its argument, and the returned list goes out under
			// license.
			List<Map<String, String>> list = licenseManager.getLicenseList(null);
			result.put("license", list);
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
	@Path("/getLicenseInfo")
	@Produces(MediaType.TEXT_PLAIN)
	public String getLicenseInfo(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			// Collects LicenseManager's current license map plus LicenseUtil's license list, cid,
			// company name and license code into one response.
			LicenseManager licenseManager = new LicenseManager();
			Map map = licenseManager.getLicense();
			result.put("license", map);
			result.put("licenseList", LicenseUtil.licenseList());
			result.put("cid", LicenseUtil.getCid());
			result.put("companyName", LicenseUtil.getCompanyName());
			result.put("licenseCode", LicenseUtil.getLicenseCode());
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
	 * 数据权限开关
	 */
	@GET
	@Path("/dataAuthority")
	public String hasCodingOnline(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		// Uses a net.sf.json JSONObject. api_status starts false here and is set true only on the
		// refusal path or after the update, so an exception leaves it false with no code or msg.
		JSONObject result = new JSONObject();
		result.put("status", true);
		result.put("api_status", false);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("api_status", true);
				result.put("harRight", false);
				return result.toString();
			}
			
			String value = request.getParameter("value");
			
			// Only y or n in any case is stored, and the value is saved as sent; for example, "Y"
			// is stored uppercase.
			if ("y".equalsIgnoreCase(value) || "n".equalsIgnoreCase(value)) {
				EcodeManager.setValue("system", "dataAuthority", value);
			}
			
			result.put("api_status", true);
			return result.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception was caught, so api_status is still false here.
		return result.toString();
		
	}
	
	/**
	 * 获取ecode角色列表
	 */
	@GET
	@Path("/ecodeSysList")
	@Produces(MediaType.TEXT_PLAIN)
	public String ecodeSysList(@Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			// Access depends on the platform right CodingOnline:Front-end rather than
			// EcodeUtil.checkUser; the role map from EcodeUtil.ecodeRoleList goes out under the
			// key date.
			if (!HrmUserVarify.checkUserRight("CodingOnline:Front-end", user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			Map<String, Object> map = EcodeUtil.ecodeRoleList();
			
			result.put("date", map);
			
		} catch (Exception e) {
			// On failure only api_status turns false; unlike most other handlers, no code or msg
			// is added.
			result.put("api_status", false);
			e.printStackTrace();
		}
		
		return JSON.toJSONString(result);
		
	}
	
	/**
	 * 开启或关闭自动升级，y表示开启，n表示关闭
	 */
	@GET
	@Path("/openUpgrade")
	@Produces(MediaType.TEXT_PLAIN)
	public String openUpgrade( @Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		try {
			User user = HrmUserVarify.getUser(request , response);
			
			if (!EcodeUtil.checkUser(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			
			String value = request.getParameter("upgrade");
			
			// Either y or n, matched ignoring case, sets autoUpgrade/init; any other value,
			// including none, leaves it unchanged and still reports success.
			if (StringUtils.equalsIgnoreCase("y", value)) {
				EcodeManager.setValue("autoUpgrade", "init", "y");
			} else if (StringUtils.equalsIgnoreCase("n", value)) {
				EcodeManager.setValue("autoUpgrade", "init", "n");
			}
		} catch (Exception e) {
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
			e.printStackTrace();
			
		}
		
		return JSON.toJSONString(result);
	}
	
	/**
	 * 本地化操作
	 */
	@GET
	@Path("/localize")
	@Produces(MediaType.TEXT_PLAIN)
	public String localize( @Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		
		// There is no try block here, so an exception from getUser, checkUser or localizePath
		// propagates to the JAX-RS runtime instead of producing the usual api_status false
		// response.
		User user = HrmUserVarify.getUser(request , response);
		
		if (!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		String appIds = request.getParameter("appIds");
		
		// The raw appIds parameter, possibly null, is passed to LocalizeManager.localizePath, and
		// its return value is sent back as localizePath.
		String localizePath = LocalizeManager.localizePath(appIds);
		
		result.put("localizePath", localizePath);
		
		return JSON.toJSONString(result);
	}
	
	/**
	 * 返回当前服务器的时间
	 */
	@GET
	@Path("/data")
	@Produces(MediaType.TEXT_PLAIN)
	public String data( @Context HttpServletRequest request, 
			@Context HttpServletResponse response) {
		
		// Has no user check and no error handling; the response carries only the two status fields
		// and DateUtil.getNowDate under now.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", true);
		result.put("api_status", true);
		result.put("now", DateUtil.getNowDate());
		
		return JSON.toJSONString(result);
	}
	
}
