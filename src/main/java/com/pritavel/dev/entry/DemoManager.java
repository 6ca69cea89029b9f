/*
 * Moves demo, module and case packages between the local code store and a remote cloud store whose
 * base URL comes from EcodeUtil.cloudStoreUrl(). Public methods read servlet parameters, check the
 * user, post a parameter map to one endpoint and return a JSON string: either the relayed reply or
 * a local status object. Outbound credentials are Base64-encoded, RSA-encrypted with the public
 * key held by EcodeKeyDao and Base64-encoded again. Inbound packages reach disk only after their
 * payload passes an RSA signature check against that same key. The class has no fields, so calls
 * share state only through the database and the export, upload and download temp directories.
 */
package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.module.datacenter.app.util.ExportAppUtil;
import com.module.datacenter.app.util.UploadAppUtil;
import com.module.datacenter.report.util.ExportSheetUtil;
import com.module.datacenter.report.util.UploadReportUtil;
import com.module.document.util.ExportHtmlViewMould;
import com.module.document.util.ImportHtmlViewMould;
import com.module.formmode.service.FormmodeImpExpService;
import com.module.formmode.service.SceneDesignService;
import com.module.mobilemode.util.ImpExpMobilemodeAPIUtil;
import com.module.mobilemode.util.ImpExpMobilemodeAppUtil;
import com.module.mobilemode.util.ImpExpMobilemodeFunctionUtil;
import com.module.mobilemode.util.ImpExpMobilemodeSkinUtil;
import com.module.mobilemode.util.ImpExpMobilemodeTemplateUtil;
import com.module.portal.element.util.PortalUtils;
import com.module.portal.theme.util.PortalTsUtils;
import com.module.workflow.form.util.ExportFormUtil;
import com.module.workflow.form.util.ImportFormUtil;
import com.pritavel.dev.api.bean.DownLoadInfo;
import com.pritavel.dev.bean.AppAuth;
import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.bean.AuthLog;
import com.pritavel.dev.bean.Authorized;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodeDemo;
import com.pritavel.dev.bean.EcodeModule;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AppVersionDao;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.dao.EcodeTokenDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.EncodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.LicenseUtil;
import com.pritavel.dev.util.ZipUtil;
import com.weaver.general.BaseBean;
import com.weaver.general.Util;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.system.SystemComInfo;

/**
 * @description ECODE 案例管理
 * Imports demo modules, uploads demo packages and checks demo versions
 * against the cloud store.
 */
public class DemoManager {

	/**
	 * 应用列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String list(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Both maps are local to the call. result is used only for the no-access reply and the
		// empty fallback, while params becomes the JSON body sent to the cloud store.
		Map<String,Object> result = new HashMap<String, Object>(5);
		Map<String,Object> params = new HashMap<String,Object>(6);
		User user = HrmUserVarify.getUser(request, response);
		String demotype = request.getParameter("demotype");
		boolean flag = true;
		if(StringUtils.isNotBlank(demotype)){
			flag = EcodeUtil.checkPerMission(user, demotype);
		}
		// A non-blank formEc parameter skips the EcodeUtil.checkUser test entirely. Without it, a
		// failed check returns a body holding only hasRight=false, with no status or api_status
		// keys, so callers must read hasRight first.
		String formEc = request.getParameter("formEc");
		if(StringUtils.isBlank(formEc) && !EcodeUtil.checkUser(user)){
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		// Paging and filter values are taken as raw strings with no number or range check here;
		// they are forwarded exactly as received.
		String pageNum = request.getParameter("pageNum");
		String pageSize = request.getParameter("pageSize");
		String keyword = request.getParameter("keyword");
		String title = request.getParameter("title");
		String labelIds = request.getParameter("labelIds");
		String platform = request.getParameter("platform");
		// The value all is turned into an empty string so it is never sent as a literal platform
		// filter. Any other value, including null, passes through unchanged.
		if("all".equals(platform)){
			platform = "";
		}
		String industry  = request.getParameter("industry");
		String funtions = request.getParameter("funtions");
		String orderType = request.getParameter("orderType");
		String starStatus = request.getParameter("starStatus");
		String caseType = request.getParameter("caseType");
		//token
		String cs_token = request.getParameter("cs_token");
		// listType decides whether credentials travel with the request. Only mine sends them;
		// every other value is sent as is, and a blank value is replaced by y.
		String listType = request.getParameter("listType");
		String own = request.getParameter("own");
		// For mine, credentials come from cs_token if present, otherwise from account and
		// password. Each value is turned into bytes, Base64-encoded, RSA-encrypted with the stored
		// public key and Base64-encoded again, so the body carries only ciphertext. A blank
		// account or password throws TOKEN_INVALID, and any failure in the encryption step is
		// rethrown as ENCRYPT_ERROR, replacing its original cause.
		if("mine".equals(listType)){
			EcodeKeyDao keyDao = new EcodeKeyDao();
			String publicKey = keyDao.getKey();
			Base64 base64 = new Base64();
			String account = null;
			String password = null;
			if(StringUtils.isBlank(cs_token)){
				account = request.getParameter("account");
				password = request.getParameter("password");
				if (StringUtils.isBlank(account)
						|| StringUtils.isBlank(password)) {
					throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
				}
				try{
					byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
					byte[] passwordByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
					account = base64.encodeAsString(accountByte);
					password = base64.encodeAsString(passwordByte);
					params.put("account", account);
					params.put("password", password);
				} catch (Exception e) {
					throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
				}
			} else {
				try{
					// A token supplied by the client takes precedence over account and password,
					// which are not read at all in this branch. The encrypted token replaces the
					// plain one under the cs_token key.
					byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
					cs_token = base64.encodeAsString(tokenByte);
					params.put("cs_token", cs_token);
				} catch (Exception e) {
					throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
				}
			}
		}else{
			listType = StringUtils.isBlank(listType) ? "y" : listType;
		}
		
		// These keys are put even when the request lacks them. JSON.toJSONString leaves null map
		// values out by default, so a missing parameter is simply absent from the body rather than
		// sent as null.
		params.put("title", title);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("keyword", keyword);
		params.put("labelIds", labelIds);
		params.put("starStatus", starStatus);
		params.put("platform", platform);
		params.put("demotype", demotype);
		params.put("listType", listType);
		
		// The customer id and license code come from the local license, not from the request. Both
		// are sent only when a customer id exists, so a server without one queries without them.
		String cid = LicenseUtil.getCid();
		if(StringUtils.isNotBlank(cid)){
			params.put("customerId", cid);
		}
		
		String curLicenseCode = LicenseUtil.getLicenseCode();
		if(StringUtils.isNotBlank(cid)){
			params.put("licenseCode", curLicenseCode);
		}
		
		// The remaining filters are optional and are added only when non-blank, which keeps empty
		// strings out of the body.
		if(StringUtils.isNotBlank(caseType)){
			params.put("caseType", caseType);
		}
		
		if(StringUtils.isNotBlank(industry)){
			params.put("industry", industry);
		}
		
		if(StringUtils.isNotBlank(funtions)){
			params.put("funtions", funtions);
		}
		if(StringUtils.isNotBlank(orderType)){
			params.put("orderType", orderType);
		}
		if(StringUtils.isNotBlank(own)){
			params.put("own", own);
		}
		// The body is posted as JSON over SSL to the accessList endpoint. shareList uses the same
		// endpoint and differs only in the parameters it sends.
		String api = "/v5/ecode/accessList";
		String url = EcodeUtil.cloudStoreUrl() + api;
		com.pritavel.dev.api.util.HttpManager httpManager = new com.pritavel.dev.api.util.HttpManager();
		String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
		// A non-blank reply is passed through EcodeUtil.parseParams and returned. A blank one
		// yields an empty page with count 0 and both status flags true, so the caller sees no
		// error.
		if(StringUtils.isNotBlank(datas)){
			return EcodeUtil.parseParams(datas);
		}
		result.put("status", true);
		result.put("api_status", true);
		result.put("demoList", new ArrayList<Object>(0));
		result.put("count", 0);
		return JSON.toJSONString(result);
	}
	
	/**
	 * 分享列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String shareList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String,Object> result = new HashMap<String, Object>(5);
		Map<String,Object> params = new HashMap<String,Object>(6);
		HrmUserVarify.getUser(request, response);
		String pageNum = request.getParameter("pageNum");
		String pageSize = request.getParameter("pageSize");
		String keyword = request.getParameter("keyword");
		String demotype = request.getParameter("demotype");
		String labelIds = request.getParameter("labelIds");
		String platform = request.getParameter("platform");
		if("all".equals(platform)){
			platform = "";
		}
		String starStatus = request.getParameter("starStatus");
		//token
		String cs_token = request.getParameter("cs_token");
		String listType = request.getParameter("listType");
		// Only a cs_token is accepted for the mine list here. Unlike list, there is no fallback to
		// account and password, so a blank token throws TOKEN_INVALID before the key is even read.
		if("mine".equals(listType)){
			if(StringUtils.isBlank(cs_token)){
				throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
			}
			try{
				EcodeKeyDao keyDao = new EcodeKeyDao();
				String publicKey = keyDao.getKey();
				Base64 base64 = new Base64();
				byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
				cs_token = base64.encodeAsString(tokenByte);
				params.put("cs_token", cs_token);
			} catch (Exception e) {
				throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
			}
		}else{
			listType = StringUtils.isBlank(listType) ? "y" : listType;
		}
		
		// Unlike list, no customer id, license code or extra filters are added. Null values drop
		// out of the JSON body in the same way.
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("keyword", keyword);
		params.put("labelIds", labelIds);
		params.put("starStatus", starStatus);
		params.put("platform", platform);
		params.put("demotype", demotype);
		params.put("listType", listType);
		
		// Shares the accessList endpoint with list, and the fallback reply has the same demoList
		// and count keys as the one in list.
		String api = "/v5/ecode/accessList";
		String url = EcodeUtil.cloudStoreUrl() + api;
		com.pritavel.dev.api.util.HttpManager httpManager = new com.pritavel.dev.api.util.HttpManager();
		String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
		if(StringUtils.isNotBlank(datas)){
			return EcodeUtil.parseParams(datas);
		}
		result.put("status", true);
		result.put("api_status", true);
		result.put("demoList", new ArrayList<Object>(0));
		result.put("count", 0);
		return JSON.toJSONString(result);
	}
	
	/**
	 * 申请接入
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String apply(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// result starts with both flags true but is returned only when the user check fails. Every
		// other outcome is either the relayed cloud reply or an exception.
		Map<String,Object> result = new HashMap<String, Object>(3);
		Map<String,String> params = new HashMap<String,String>(26);
		result.put("status", true);
		result.put("api_status", true);
		InputStream is = null;
		try {
			String applyProject = request.getParameter("applyProject");
	        // A project application is handed to applyProject before any other parameter is read
	        // or the user is checked here; applyProject runs its own checkUser.
	        if ("y".equals(applyProject)) {
	            return this.applyProject(request, response);
	        }

			User user = HrmUserVarify.getUser(request, response);
			if(!EcodeUtil.checkUser(user)){
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
			CodeFolderDao folderDao = new CodeFolderDao();
			String rootPath = EcodeUtil.getRootPath();
			int userId = user.getUID();
			String folderId = request.getParameter("folderId");
			String userName = request.getParameter("userName");
			String phoneNumber = request.getParameter("phoneNumber");
			String company = request.getParameter("company");
			String title = request.getParameter("title");
			String introduction = request.getParameter("introduction");
			String description = request.getParameter("description");
			String labelIds = request.getParameter("labelIds");
			String customLabel = request.getParameter("customLabel");
			String specifyVersion = request.getParameter("specifyVersion");
			// specifyVersion defaults to small when blank, so the field is always present in the
			// upload.
			specifyVersion = StringUtils.isBlank(specifyVersion) ? "small" : specifyVersion;
			String releaseNotes = request.getParameter("releaseNotes");
			String caseType = request.getParameter("caseType");
			String isShare = request.getParameter("isShare");
			isShare = "y".equals(isShare) ? "n" : "y";
			// title, description and releaseNotes are mandatory. Checking them before the
			// credential and export steps means a bad request fails before any temp file is
			// written.
			if(StringUtils.isBlank(title) || StringUtils.isBlank(description) || StringUtils.isBlank(releaseNotes)){
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			String cs_token = request.getParameter("cs_token");
			EcodeKeyDao keyDao = new EcodeKeyDao();
			String publicKey = keyDao.getKey();
			Base64 base64 = new Base64();
			String account = null;
			String password = null;
			// Credentials follow the same order as in list: cs_token if given, otherwise an
			// account and password pair. Each value is double Base64-wrapped around an RSA
			// ciphertext made with the stored public key.
			if(StringUtils.isBlank(cs_token)){
				account = request.getParameter("account");
				password = request.getParameter("password");
				if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
					throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
				}
				try{
					byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
					byte[] passwordByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
					account = base64.encodeAsString(accountByte);
					password = base64.encodeAsString(passwordByte);
					params.put("account", account);
					params.put("password", password);
				} catch (Exception e) {
					throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
				}
			} else {
				try{
					byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
					cs_token = base64.encodeAsString(tokenByte);
					params.put("cs_token", cs_token);
				} catch (Exception e) {
					throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
				}
			}
			// Blank optional fields become empty strings because URLEncoder.encode throws a
			// NullPointerException on null input.
			userName = StringUtils.isBlank(userName) ? "" : userName;
			phoneNumber = StringUtils.isBlank(phoneNumber) ? "" : phoneNumber;
			introduction = StringUtils.isBlank(introduction) ? "" : introduction;
			company = StringUtils.isBlank(company) ? "" : company;
			// Text fields are URL-encoded as UTF-8 before going into the form. For example, a
			// title of My Demo becomes My+Demo, and each non-ASCII character becomes a run of %XX
			// escapes, one per UTF-8 byte.
			title = java.net.URLEncoder.encode(title,"UTF-8");
			userName = java.net.URLEncoder.encode(userName,"UTF-8");
			company = java.net.URLEncoder.encode(company,"UTF-8");
			introduction = java.net.URLEncoder.encode(introduction, "UTF-8");
			description = java.net.URLEncoder.encode(description, "UTF-8");
			// Only a root code folder may be applied; any other folder id is rejected with
			// INVALID_PARAMS before anything is exported.
			boolean rootFolder = folderDao.checkRootFolder(folderId);
			if(!rootFolder){
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			CompatibleService compatibleService = new CompatibleService();
			// CompatibleService.exportZip writes the folder's package into the export temp
			// directory and returns its base name. Appending .zip gives the file that is then
			// copied into a fresh uuid-named staging directory.
			String urlName = compatibleService.exportZip(folderId, false, false, null, user);
			urlName += ".zip";
			// Paths used here, with export directory E, export name N and a new uuid U: the
			// package E/N.zip is copied to E/U/N.zip, images go to E/U/image/, and the whole E/U
			// directory is later zipped to E/U.zip for upload.
			String cate = rootPath + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
			String codeZip = rootPath + PathConst.EXPORT_TMPFILE + urlName;
			String toCodeZip = cate + File.separator + urlName;
			File totalZip = new File(cate);
			if(!totalZip.exists()){
				totalZip.mkdirs();
			}
			FileUtils.copy(new File(codeZip), new File(toCodeZip));
			String imagePath = cate + File.separator + "image" + File.separator;
			// indexMd reads this folder's index.md and log.md from the database. logMd is never
			// null because indexMd defaults it to an empty string, while readme stays null when
			// the folder has no index.md.
			Map<String,String> mdContent = this.indexMd(folderId);
			String readme = mdContent.get("indexMd");
			String logMd = mdContent.get("logMd");
			logMd = java.net.URLEncoder.encode(logMd,"UTF-8");
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			// Every markdown segment of the folder, index.md included, is added to mdContentList
			// with both its name and its content URL-encoded. A later segment with the same name
			// overwrites an earlier one in the map.
			List<CodeSegment> mdList = segmentDao.mdListWithContent(folderId);
			Map<String,Object> mdContentList = new HashMap<String, Object>();
			for(CodeSegment code : mdList){
				String name = code.getName();
				String content = code.getContent();
				String indexMd = "index.md";
				if(indexMd.equals(name)){
					
				}
				mdContentList.put(java.net.URLEncoder.encode(name,"UTF-8"), java.net.URLEncoder.encode(content, "UTF-8"));
			}
			// scanImage copies the folder's resources directory into the staging image directory
			// and reports whether any copied file has an image extension. At least one preview
			// must exist, either a local image or an image reference inside the readme; otherwise
			// IMAGE_NOT_EXISTS is thrown before anything is zipped.
			boolean containImage = this.scanImage(folderId, imagePath, readme);
			List<String> imageOnlineList = CodeEditUtil.extractImage(readme);
			if(imageOnlineList.size() == 0 && !containImage){
				throw new EcodeException(ExceptionEnum.IMAGE_NOT_EXISTS);
			}
			// The staging directory is zipped to a sibling file with the same name plus .zip, so
			// the archive is never written inside the directory it packs.
			String target = cate + ".zip";
			File file = new File(target);
			File[] files = new File[1];
			files[0] = new File(cate);
			ZipUtil.zipFiles(file, "", files);
			// userID is the local user id and folderId names the applied folder. Optional fields
			// below are added only when non-blank, so empty values never enter the form.
			params.put("userID", String.valueOf(userId));
			params.put("title", title);
			params.put("folderId", folderId);
			params.put("userName", userName);
			if(StringUtils.isNotBlank(phoneNumber)){
				params.put("phoneNumber", phoneNumber);
			}
			if(StringUtils.isNotBlank(caseType)){
				params.put("caseType", caseType);
			}
			if(StringUtils.isNotBlank(company)){
				params.put("company", company);
			}
			if(StringUtils.isNotBlank(introduction)){
				params.put("introduction", introduction);
			}
			params.put("description", description);
			params.put("ecodeVersion", EcodeUtil.ecodeVersion());
			params.put("serverIp", EcodeUtil.serverIp());
			params.put("clientIp", EcodeUtil.clientIp(request));
			params.put("readme", java.net.URLEncoder.encode(readme, "UTF-8"));
			params.put("releaseNotes", java.net.URLEncoder.encode(releaseNotes, "UTF-8"));
			params.put("isShare", isShare);
			if(!mdContentList.isEmpty()){
				params.put("mdContentList", JSON.toJSONString(mdContentList));
			}
			if(StringUtils.isNotBlank(logMd)){
				params.put("logMd", logMd);
			}
			params.put("specifyVersion", specifyVersion);
			if(StringUtils.isNotBlank(labelIds)){
				params.put("labelIds", labelIds);
			}
			if(StringUtils.isNotBlank(customLabel)){
				params.put("customLabel", java.net.URLEncoder.encode(customLabel, "UTF-8"));
			}
			// Reaching this point with containImage false means the readme had at least one image
			// reference, since otherwise IMAGE_NOT_EXISTS was thrown above. get(0) therefore
			// always finds an element, and only that first reference is sent.
			if(!containImage){
				params.put("imageOnline", imageOnlineList.get(0));
			}
			// License and user data are merged last, so any key they share with the entries above
			// replaces the earlier value.
			params.putAll(EcodeUtil.license());
			params.putAll(EcodeUtil.userInfo(userId));

			String api = "/v5/ecode/application";
			String url = EcodeUtil.cloudStoreUrl() + api;
			
			HttpManager httpManager = new HttpManager();
			String contentType = "multipart/form-data;charset=utf-8";
			String fileKey = "file";
			Map<String,String> headers = new HashMap<String,String>();
			headers.put("cloudstore", "ecode");
			headers.put("Accept", "application/json");
			is = new FileInputStream(file);
			// The zip is sent as a multipart file part named file, with the form map as extra
			// fields and the cloudstore header. The stream is closed right after the call and
			// again in finally, where closing an already closed stream has no effect.
			String res = httpManager.uploadFile(url, is, file.getName(), contentType, fileKey, params, headers);
			is.close();
			// When the reply's status is true, the folder is marked applying and the returned
			// newVersion, if present, is stored as its case version before the reply is relayed. A
			// reply that cannot be parsed is printed and falls through to a generic ERROR
			// exception, as does a blank reply.
			if(StringUtils.isNotBlank(res)){
				try{
					JSONObject json = JSON.parseObject(res);
					if(json.getBoolean("status")){
						folderDao.updateCloudSharing(folderId, "applying");
						String caseVersion = json.getString("newVersion");
						if(StringUtils.isNotBlank(caseVersion)){
							folderDao.updateCaseVersion(folderId, caseVersion);
						}
					}
					return EcodeUtil.parseParams(res);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			throw new EcodeException(ExceptionEnum.ERROR);
		} catch(Exception e){
			// Exceptions are rethrown unchanged; the catch exists so that finally can close the
			// upload stream on every path.
			throw e;
		} finally {
			try{
				if(is != null){
					is.close();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Applies a whole project, identified by typeId, to the cloud store instead of a single
     * folder. The project's readme comes from its doc folder. When there is none, a doc folder
     * with an empty index.md is created and the user is asked to fill it in instead of uploading.
     * Only cs_token credentials are accepted, and a missing title, description or release notes
     * gives INVALID_PARAMS.
     */
    public String applyProject(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> res = new HashMap(3);
        Map<String, String> params = new HashMap(26);
        res.put("status", true);
        res.put("api_status", true);
        InputStream is = null;
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                res.put("hasRight", false);
                return JSON.toJSONString(res);
            }
            CodeSegmentDao segmentDao = new CodeSegmentDao();
            String rootPath = EcodeUtil.getRootPath();
            int userId = user.getUID();
            String businessType = "project";
            String typeId = request.getParameter("typeId");
            String title = request.getParameter("title");
            String introduction = request.getParameter("introduction");
            String description = request.getParameter("description");
            String labelIds = request.getParameter("labelIds");
            String customLabel = request.getParameter("customLabel");
            String specifyVersion = request.getParameter("specifyVersion");
            specifyVersion = StringUtils.isBlank(specifyVersion) ? "small" : specifyVersion;
            String releaseNotes = request.getParameter("releaseNotes");
            String isShare = request.getParameter("isShare");
            // isShare is n only when the request says n; any other value, including a missing one,
            // becomes y.
            isShare = "n".equals(isShare) ? isShare : "y";
            String cs_token = request.getParameter("cs_token");
            // All work happens inside this condition. If any of the three required fields is
            // blank, the method skips to the INVALID_PARAMS throw at the end.
            if (!StringUtils.isBlank(title) && !StringUtils.isBlank(description) && !StringUtils.isBlank(releaseNotes)) {
                if (StringUtils.isBlank(cs_token)) {
                    throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
                }
                EcodeKeyDao keyDao = new EcodeKeyDao();
                String publicKey = keyDao.getKey();
                Base64 base64 = new Base64();
                try {
                    byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                    cs_token = base64.encodeAsString(tokenByte);
                    params.put("cs_token", cs_token);
                } catch (Exception e) {
                    throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                }
                introduction = StringUtils.isBlank(introduction) ? "" : introduction;
                title = URLEncoder.encode(title, "UTF-8");
                introduction = URLEncoder.encode(introduction, "UTF-8");
                description = URLEncoder.encode(description, "UTF-8");
                // The project's app ids are resolved first because both the export and the
                // markdown list are built from them. applyProject returns the package's ecode.json
                // text under ecodeJson and the root name of the exported zip under root.
                List<String> appIdList = new FolderTypeDao().projectIds(typeId);
                CompatibleService compatibleService = new CompatibleService();
                Map<String, Object> applyMap = compatibleService.applyProject(user, typeId, appIdList, null);
                String ecodeJson = (String) applyMap.get("ecodeJson");
                String urlName = (String) applyMap.get("root");
                urlName = urlName + ".zip";
                String cate = rootPath + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
                String codeZip = rootPath + PathConst.EXPORT_TMPFILE + urlName;
                String toCodeZip = cate + File.separator + urlName;
                File totalZip = new File(cate);
                if (!totalZip.exists()) {
                    totalZip.mkdirs();
                }
                FileUtils.copy(new File(codeZip), new File(toCodeZip));
                String imagePath = cate + File.separator + "image" + File.separator;
                // Markdown segments of every app in the project are serialized to JSON and
                // URL-encoded. The ecode.json text is URL-encoded the same way, so both travel as
                // plain form fields.
                List<CodeSegment> mdList = segmentDao.mdList(appIdList);
                String mdJson = JSON.toJSONString(mdList);
                params.put("mdJson", URLEncoder.encode(mdJson, EncodeUtil.CODE_UTF8));
                params.put("ecodeJson", URLEncoder.encode(ecodeJson, EncodeUtil.CODE_UTF8));
                String readme = "";
                CodeFolderDao folderDao = new CodeFolderDao();
                // The doc folder decides the branch. If it exists, its index.md and log.md supply
                // the readme and change log and the upload proceeds; if not, nothing is uploaded.
                Folder folder = folderDao.docFolder(typeId);
                if (folder != null) {
                    String folderId = folder.getId();
                    Map<String, String> mdContent = indexMd(folderId);
                    readme = mdContent.get("indexMd");
                    String logMd = mdContent.get("logMd");
                    logMd = URLEncoder.encode(logMd, "UTF-8");
                    List<CodeSegment> mdLists = segmentDao.mdListWithContent(folderId);
                    Map<String, Object> mdContentList = new HashMap();
                    for (CodeSegment code : mdLists) {
                        String name = code.getName();
                        String content = code.getContent();
                        String indexMd = "index.md";
                        if (indexMd.equals(name)) {
                        }
                        mdContentList.put(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(content, "UTF-8"));
                    }
                    boolean containImage = scanImage(folderId, imagePath, readme);
                    List<String> imageOnlineList = CodeEditUtil.extractImage(readme);
                    if (imageOnlineList.size() == 0 && !containImage) {
                        throw new EcodeException(ExceptionEnum.IMAGE_NOT_EXISTS);
                    }
                    String target = cate + ".zip";
                    File file = new File(target);
                    File[] files = new File[]{new File(cate)};
                    ZipUtil.zipFiles(file, "", files);
                    // businessId carries the project typeId and businessType the fixed value
                    // project. These replace the folderId field that apply sends for a single
                    // folder.
                    params.put("userID", String.valueOf(userId));
                    params.put("title", title);
                    params.put("businessId", typeId);
                    params.put("businessType", businessType);
                    params.put("description", description);
                    params.put("ecodeVersion", EcodeUtil.ecodeVersion());
                    params.put("serverIp", EcodeUtil.serverIp());
                    params.put("clientIp", EcodeUtil.clientIp(request));
                    params.put("releaseNotes", URLEncoder.encode(releaseNotes, "UTF-8"));
                    params.put("isShare", isShare);
                    params.put("specifyVersion", specifyVersion);
                    params.put("readme", URLEncoder.encode(readme, "UTF-8"));
                    if (StringUtils.isNotBlank(labelIds)) {
                        params.put("labelIds", labelIds);
                    }
                    if (StringUtils.isNotBlank(introduction)) {
                        params.put("introduction", introduction);
                    }
                    if (StringUtils.isNotBlank(customLabel)) {
                        params.put("customLabel", URLEncoder.encode(customLabel, "UTF-8"));
                    }
                    params.putAll(EcodeUtil.license());
                    params.putAll(EcodeUtil.userInfo(userId));
                    // Unlike apply, project uploads go to applyProject and include mdJson and
                    // ecodeJson. Reply handling is the same, except that the applying state and
                    // newVersion are stored on the project type rather than on a folder.
                    String api = "/v5/ecode/applyProject";
                    String url = EcodeUtil.cloudStoreUrl() + api;
                    HttpManager httpManager = new HttpManager();
                    String contentType = "multipart/form-data;charset=utf-8";
                    String fileKey = "file";
                    Map<String, String> headers = new HashMap();
                    headers.put("cloudstore", "ecode");
                    headers.put("Accept", "application/json");
                    is = new FileInputStream(file);
                    String result = httpManager.uploadFile(url, is, file.getName(), contentType, fileKey, params, headers);
                    is.close();
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject json = JSON.parseObject(result);
                            if (json.getBoolean("status")) {
                                new FolderTypeDao().updateCloudSharing(typeId, "applying");
                                String caseVersion = json.getString("newVersion");
                                if(StringUtils.isNotBlank(caseVersion)) {
                                	new FolderTypeDao().updateCaseVersion(typeId, caseVersion);
                                }
                            }
                            return EcodeUtil.parseParams(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    throw new EcodeException(ExceptionEnum.ERROR);
                } else {
                    // No doc folder yet: create it with an empty index file and ask the user to fill it in
                    Map<String, Object> param = new HashMap(5);
                    param.put("name", "doc");
                    param.put("parentId", "");
                    param.put("typeId", typeId);
                    param.put("userId", user.getUID());
                    param.put("clientIp", EcodeUtil.clientIp(request));
                    CodeEditDao codeEditDao = new CodeEditDao();
                    // A folder named doc is created under the project with an empty parentId,
                    // followed by an index markdown file with null content. The new file id gives
                    // the route shown to the user.
                    String folderId = codeEditDao.addFolder(param);

                    Map<String, Object> mdparams = new HashMap();
                    mdparams.put("folderId", folderId);
                    mdparams.put("userId", user.getUID());
                    mdparams.put("type", "md");
                    mdparams.put("name", "index");
                    mdparams.put("content", null);
                    mdparams.put("compiledContent", null);
                    mdparams.put("clientIp", EcodeUtil.clientIp(request));
                    String id = codeEditDao.addFile(mdparams);
                    String route = segmentDao.fileRoute(id);
                    // Slashes in the route are replaced with > so the message reads as a
                    // breadcrumb; for example, a/doc/index.md becomes a>doc>index.md. api_status
                    // false marks the reply as a soft failure without throwing.
                    route = route.replaceAll("/", ">");
                    res.put("msg", "请在路径：" + route + " 中将内容补充完整！");
                    res.put("api_status", false);
                    return JSON.toJSONString(res);
                }
            }
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a temporary or permanent authorization for an app on behalf of this server's
     * customer and records the pending request locally. On success the cloud reply is not relayed.
     * Instead, an AuthLog entry with status applying is inserted and the local status object is
     * returned.
     */
    public String applyForApp(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> res = new HashMap(3);
        Map<String, String> params = new HashMap(26);
         res.put("status", true);
        res.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            if (!EcodeUtil.checkUser(user)) {
                res.put("hasRight", false);
                return JSON.toJSONString(res);
            }
            user.getUID();
            String appId = request.getParameter("appId");
            // temporary 临时授权 permanent 永久授权
            String applyType = request.getParameter("applyType");
            String cs_token = request.getParameter("cs_token");
            // appId and cs_token must both be present, and applyType must be temporary or
            // permanent; every other combination ends in INVALID_PARAMS. A server without a
            // customer id gets INVALID_CUSTOMER_ID.
            if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(cs_token)) {
                if ("temporary".equals(applyType) || "permanent".equals(applyType)) {
                    String cid = LicenseUtil.getCid();
                    if (StringUtils.isBlank(cid)) {
                        throw new EcodeException(ExceptionEnum.INVALID_CUSTOMER_ID);
                    }
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    Base64 base64 = new Base64();
                    try {
                        byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                        cs_token = base64.encodeAsString(tokenByte);
                        params.put("cs_token", cs_token);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                    params.put("appId", appId);
                    params.put("customerId", cid);
                    params.put("applyType", applyType);
                    params.put("ecodeVersion", EcodeUtil.ecodeVersion());
                    params.put("serverIp", EcodeUtil.serverIp());
                    params.put("clientIp", EcodeUtil.clientIp(request));
                    // The license map is merged into params and then read back. companyName is
                    // URL-decoded for the log entry; a missing or malformed value only prints a
                    // stack trace and leaves cName null, since URLDecoder.decode throws on null.
                    params.putAll(EcodeUtil.license());
                    String cName = null;
                    try {
                        cName = URLDecoder.decode(params.get("companyName"), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String license = params.get("license");
                    String api = "/v5/apply/applyForApp";
                    String url = EcodeUtil.cloudStoreUrl() + api;
                    Map<String, String> headers = new HashMap();
                    // The encrypted token is sent twice, in the cs_token header and in the form
                    // field, through the static post helper.
                    headers.put("cs_token", cs_token);
                    headers.put("Accept", "application/json");
                    String result = HttpManager.post(url, headers, params);
                    if (StringUtils.isNotBlank(result)) {
                        try {
                            JSONObject json = JSON.parseObject(result);
                            // On success, most authorization details in the log come from the
                            // reply. The app id, customer id, company name, apply type and license
                            // are local values, and demoId is converted with Util.getIntValue.
                            if (json.getBoolean("status")) {
                                String requestId = json.getString("requestId");
                                String demoId = json.getString("demoId");
                                String orderNumber = json.getString("authOrderNumber");
                                String appName = json.getString("authAppName");
                                String applicantId = json.getString("applicantId");
                                String cloudAccount = json.getString("cloudAccount");
                                String applicantName = json.getString("applicantName");
                                String applicantDepart = json.getString("applicantDepart");
                                String applicantSub = json.getString("applicantSub");
                                AuthDao authDao = new AuthDao();
                                AuthLog log = new AuthLog();
                                log.setOrderNumber(orderNumber);
                                log.setDemoId(Util.getIntValue(demoId));
                                log.setAppId(appId);
                                log.setAppName(appName);
                                log.setCustomerId(cid);
                                log.setCustomerName(cName);
                                log.setApplicantId(applicantId);
                                log.setCloudAccount(cloudAccount);
                                log.setApplicantName(applicantName);
                                log.setApplicantDepart(applicantDepart);
                                log.setApplicantSub(applicantSub);
                                log.setApplyType(applyType);
                                log.setLicense(license);
                                log.setApplyStatus("applying");
                                log.setRequestId(requestId);
                                log.setOperateType("applyAuth");
                                authDao.insertAuthLog(log);
                                return JSON.toJSONString(res);
                            } else {
                                // A reply with status false is relayed through parseParams. A
                                // blank or unparseable reply falls through to the generic ERROR
                                // exception.
                                return EcodeUtil.parseParams(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    throw new EcodeException(ExceptionEnum.ERROR);
                } else {
                    throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
                }
            }
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Pages through this customer's authorization applications on the cloud store. A cs_token is
     * required, and a blank one reports INVALID_ACCOUNT_OR_PASSWORD instead of the TOKEN_INVALID
     * used by the other methods.
     */
    public String applyList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> res = new HashMap(5);
        User user = HrmUserVarify.getUser(request, response);
        if (!EcodeUtil.checkUser(user)) {
            res.put("hasRight", false);
            return JSON.toJSONString(res);
        }
        String pageNum = request.getParameter("pageNum");
        String pageSize = request.getParameter("pageSize");
        String keyword = request.getParameter("keyword");
        String demoType = request.getParameter("demoType");
        String cs_token = request.getParameter("cs_token");
        if (StringUtils.isBlank(cs_token)) {
            throw new EcodeException(ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD);
        }
        EcodeKeyDao keyDao = new EcodeKeyDao();
        String publicKey = keyDao.getKey();
        Base64 base64 = new Base64();
        try {
            byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
            cs_token = base64.encodeAsString(tokenByte);
        } catch (Exception e) {
            throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
        }
        // The customer id is checked only after the token has been encrypted, so a missing token
        // is reported before a missing customer id.
        String cid = LicenseUtil.getCid();
        if (StringUtils.isBlank(cid)) {
            throw new EcodeException(ExceptionEnum.INVALID_CUSTOMER_ID);
        }
        // As in applyForApp, the encrypted token travels in both a header and a form field, here
        // together with the cloudstore header.
        Map<String, String> headers = new HashMap();
        headers.put("cs_token", cs_token);
        headers.put("cloudstore", "ecode");
        headers.put("Accept", "application/json");
        Map<String, String> params = new HashMap(6);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // Only a non-blank keyword is URL-encoded; a blank or null one is put as is. demoType is
        // added only when present.
        if (StringUtils.isNotBlank(keyword)) {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        }
        params.put("keyword", keyword);
        params.put("cid", cid);
        params.put("license", LicenseUtil.getLicenseCode());
        params.put("cs_token", cs_token);
        if (StringUtils.isNotBlank(demoType)) {
            params.put("demoType", demoType);
        }
        String api = "/v5/apply/list";
        String url = EcodeUtil.cloudStoreUrl() + api;
        String datas = HttpManager.post(url, headers, params);
        // A blank reply is replaced by an empty applyList with count 0 and both flags true.
        if (StringUtils.isNotBlank(datas)) {
            return EcodeUtil.parseParams(datas);
        } else {
            res.put("status", true);
            res.put("api_status", true);
            res.put("applyList", new ArrayList(0));
            res.put("count", 0);
            return JSON.toJSONString(res);
        }
    }


    /**
     * @param req  请求
     * @param resp 响应
     * @return JSON 字符串
     * @throws Exception 异常
     * @description 下载内置案例
     */
    public String download(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // result is the success body. Soft failures add code and msg while leaving both status
        // flags true, so callers must check code as well as the flags.
        Map<String, Object> result = new HashMap<>(5);
        Map<String, String> params = new HashMap<>(15);
        result.put("status", true);
        result.put("api_status", true);
        InputStream is = null;
        try {

            User user = HrmUserVarify.getUser(req, resp);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            PluginManager pluginManager = new PluginManager();
            HttpManager httpManager = new HttpManager();
            CodeFolderDao folderDao = new CodeFolderDao();
            FolderTypeDao typeDao = new FolderTypeDao();
            String rootPath = EcodeUtil.getRootPath();
            int userId = user.getUID();
            // License and user data are merged first so the local license code can be read back
            // and compared with the license list inside an app's authorization code.
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(userId));
            String license = params.get("license");
            // 演示应用id
            String id = req.getParameter("id");
            // 应用id，下载后的保存的应用id
            String folderId = req.getParameter("folderId");
            // autoRelease and clone count only when exactly y, and importType defaults to all.
            // Apart from clone, mine is the only import type that requires credentials.
            String autoRelease = req.getParameter("autoRelease");
            boolean autoReleaseFlag = "y".equals(autoRelease);
            String typeId = req.getParameter("typeId");
            String importType = req.getParameter("importType");
            importType = StringUtils.isBlank(importType) ? "all" : importType;
            String clone = req.getParameter("clone");
            boolean cloneFlag = "y".equals(clone);
            boolean mineFlag = "mine".equals(importType);
            // Without a customer id or a target folderId, the method returns early with a code and
            // message instead of throwing, before any credentials are encrypted.
            String cid = LicenseUtil.getCid();
            if (StringUtils.isBlank(cid)) {
                result.put("code", ExceptionEnum.INVALID_CUSTOMER_ID.getCode());
                result.put("msg", ExceptionEnum.INVALID_CUSTOMER_ID.getMessage());
                return JSON.toJSONString(result);
            }
            params.put("cid", LicenseUtil.getCid());
            if (StringUtils.isBlank(folderId)) {
                result.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                result.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
                return JSON.toJSONString(result);
            }
            // Credentials are needed only for a mine import or a clone; a plain import sends none.
            // Encryption follows the usual order: cs_token first, otherwise account and password.
            if (mineFlag || cloneFlag) {
                String cs_token = req.getParameter("cs_token");
                // 获取公钥
                EcodeKeyDao keyDao = new EcodeKeyDao();
                String publicKey = keyDao.getKey();
                Base64 base64 = new Base64();
                String account = null;
                String password = null;
                // 验证cs_token
                if (StringUtils.isBlank(cs_token)) {
                    account = req.getParameter("account");
                    password = req.getParameter("password");
                    if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
                        throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
                    }
                    // 加密
                    try {
                        byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
                        byte[] passwordByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
                        account = base64.encodeAsString(accountByte);
                        password = base64.encodeAsString(passwordByte);
                        params.put("account", account);
                        params.put("password", password);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                } else {
                    // 加密
                    try {
                        byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                        cs_token = base64.encodeAsString(tokenByte);
                        params.put("cs_token", cs_token);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                }
            }

            if (StringUtils.isNotBlank(id)) {
                params.put("id", id);
            }
            params.put("importType", importType);
            params.put("appId", folderId);
            params.put("clone", clone);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(req));
            // The number and names of locally released apps go along with the request; names are
            // added only when the DAO returns some.
            params.put("releaseCount", String.valueOf(folderDao.releaseCount()));
            Map<String, String> releaseMap = folderDao.releaseDatas();
            String releaseNames = releaseMap.get("releaseNames");
            if (StringUtils.isNotBlank(releaseNames)) {
                params.put("releaseNames", releaseNames);
            }

            String api = "/v5/ecode/importPost";
            String url = EcodeUtil.cloudStoreUrl() + api;

            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");

            // A null DownLoadInfo is reported as DEMO_DOWNLOAD_FAIL. A blank result string skips
            // the whole import and returns the bare success body.
            DownLoadInfo loadInfo = httpManager.downFilePost(url, params, headers);
            if (loadInfo == null) {
                throw new EcodeException(ExceptionEnum.DEMO_DOWNLOAD_FAIL);
            }
            String datas = loadInfo.getResult();

            // When the number from EcodeUtil.ecodeVersionNum is below 160, app cases, portal
            // themes, workflow charts and document view templates are refused with
            // LOW_ECODE_VERSION. For example, 159 is refused and 160 passes; other demo types
            // import on any version.
            boolean versionUnder160 = EcodeUtil.ecodeVersionNum(EcodeUtil.ecodeVersion()) < 160;
            if (StringUtils.isNotBlank(datas)) {
                try {
                    // 解析返回结果,得到zip包文件
                    JSONObject jo = JSON.parseObject(datas);
                    // A reply with status false is relayed unchanged through parseParams.
                    boolean status = jo.getBoolean("status");
                    if (!status) {
                        return EcodeUtil.parseParams(datas);
                    }
                    // The reply carries the signature, the file name and the Base64 file data,
                    // plus a nested demo object whose caseType, businessType, id and folderId
                    // drive the import. demoType and demoName sit at the top level.
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String demo = jo.getString("demo");
                    String labelList = jo.getString("labelList");
                    String authCode = jo.getString("authCode");

                    JSONObject demoJson = JSON.parseObject(demo);
                    String caseType = demoJson.getString("caseType");
                    String businessType = demoJson.getString("businessType");
                    String demoType = jo.getString("demoType");
                    String demoName = jo.getString("demoName");
                    int demoId = demoJson.getIntValue("id");
                    String initialAppId = demoJson.getString("folderId");
                    String title = demoJson.getString("title");
                    AuthDao authDao = new AuthDao();
                    boolean appFlag = "app".equalsIgnoreCase(caseType);
                    boolean insertAuthorized = false;
                    boolean updateAuthorized = false;
                    Authorized auth = null;
                    // App cases need a valid authorization code. AppAuth parses authCode into
                    // customer, app, type, license, order and date fields, and a blank authCode
                    // already marks the check as failed.
                    if (appFlag) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        boolean authError = false;
                        if (StringUtils.isBlank(authCode)) {
                            authError = true;
                        }
                        String uuid = EcodeUtil.uuid();
                        AppAuth appAuth = new AppAuth(authCode);
                        if (StringUtils.isBlank(appAuth.getAuthAppId())) {
                        }
                        String authCusId = appAuth.getAuthCusId();
                        String authCusName = appAuth.getAuthCusName();
                        String authAppId = appAuth.getAuthAppId();
                        String authAppName = appAuth.getAuthAppName();
                        String authType = appAuth.getAuthType();
                        String authLicense = appAuth.getAuthLicense();
                        String authOrderNumber = appAuth.getAuthOrderNumber();
                        String cloudAccount = appAuth.getCloudAccount();
                        String authDate = appAuth.getAuthDate();
                        String authTime = appAuth.getAuthTime();
                        // The binding checks are skipped only when the grant type is accessiable
                        // and the request is a clone. In every other case the local license must
                        // appear inside authLicense, and the customer id and target folderId must
                        // equal the granted ones. For example, a temporary grant used for a clone
                        // is still checked.
                        if (!"accessiable".equals(authType) || !cloneFlag) {
                            if (!authLicense.contains(license)) {
                                authError = true;
                            }
                            if (!cid.equals(authCusId)) {
                                authError = true;
                            }
                            if (!folderId.equals(authAppId)) {
                                authError = true;
                            }
                            // A temporary grant expires once today's date string sorts after
                            // authDate. compareTo compares characters, so it orders dates
                            // correctly only when both strings share one fixed-width format.
                            // Expiry is tested before authError, so an expired grant reports
                            // AUTH_EXPIRATION even if other fields also mismatch.
                            if ("temporary".equals(authType)) {
                                String date = DateUtil.getNowDate();
                                if (date.compareTo(authDate) > 0) {
                                    throw new EcodeException(ExceptionEnum.AUTH_EXPIRATION);
                                }
                            }
                            if (authError) {
                                throw new EcodeException(ExceptionEnum.AUTH_ERROR);
                            }

                            // Whether the grant is new is decided here, but the database write
                            // waits until the import has produced a real app id. insertAuthorized
                            // later stores a new record, while updateAuthorized appends the id to
                            // an existing one.
                            auth = authDao.findByAuthCode(authCode);
                            if (auth == null) {
                                auth = new Authorized();
                                auth.setAuthAppId(authAppId);
                                auth.setAuthCode(authCode);
                                auth.setAuthType(authType);
                                auth.setCloudAccount(cloudAccount);
                                insertAuthorized = true;
                            } else {
                                updateAuthorized = true;
                            }
                        }
                    }

                    // Each label's typeName is checked against the fixed portal-theme label. Any
                    // parse failure is printed and ignored, so label data never stops the import.
                    boolean portalTheme = false;
                    String portalThemName = "门户主题";
                    try {
                        JSONArray array = JSONArray.parseArray(labelList);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            String typeName = js.getString("typeName");
                            if (typeName.contains(portalThemName)) {
                                portalTheme = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Object => EcodeDemo

                    EcodeDemo ecodeDemo = JSON.parseObject(demo, EcodeDemo.class);
                    // The version from the demo object is later stored as the imported app's case
                    // version.
                    String version = ecodeDemo.getVersion();
                    // 验证签名
                    // 获取公钥
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa = new RSA();
                    // The signature is checked over the Base64 text exactly as received, with the
                    // signature itself Base64-decoded. Only after it passes is the payload decoded
                    // and written, so a package that fails the check never reaches disk.
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if (!signFlag) {
                        throw new EcodeException(ExceptionEnum.SIGNATURE_CHECK_FAILED);
                    }
                    Base64 base64 = new Base64();
                    byte[] fileByte = base64.decode(fileData);
                    // 保存文件
                    String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                    // mkdir creates only the last directory, so the parent of the download temp
                    // directory must already exist.
                    File temp = new File(download);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    // resolveInside rejects a file name that would leave the download directory,
                    // such as one containing ../, before Files.write creates or truncates the
                    // target file.
                    String category = resolveInside(download, fileName);
                    Path path = Paths.get(category);
                    Files.write(path, fileByte);
                    // 导入模板


                    JSONObject json = new JSONObject();

                    // actionType tells the generic import whether it is finishing a clone or a
                    // cloud import; only the last branch below passes this object on.
                    if (cloneFlag) {
                        json.put("actionType", "afterClone");
                    } else {
                        json.put("actionType", "importCloud");
                    }

                    String realAppId = null;
                    // Portal themes are imported without auto release, given a fresh uuid as
                    // portal id, released, and registered as a theme named demoName. The same uuid
                    // is written into the folder and used for the theme registration.
                    if ("portalTheme".equals(demoType)) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        String portalUuid = EcodeUtil.uuid();
                        realAppId = pluginManager.autoImport(new File(category), userId, typeId, false, cloneFlag, cloneFlag);

                        // 写入uuid
                        folderDao.replacePortalId(realAppId, portalUuid);

                        // 发布
                        CodeEditDao editDao = new CodeEditDao();
                        editDao.releaseFolder(realAppId, null, userId);

                        new PortalTsUtils().save("theme", demoName, portalUuid);
                        if (cloneFlag) {
                            folderDao.updateCloudSharing(realAppId, "applying");
                        }
                        result.put("folderId", realAppId);
                    } else if ("workflowChart".equals(demoType)) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        String uuid = EcodeUtil.uuid();
                        String s1 = download + uuid + File.separator;
                        File file = new File(s1);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String s2 = resolveInside(s1, fileName);
                        Path paths = Paths.get(s2);
                        Files.write(paths, fileByte);
                        // handleZip with file id 0 skips the attachment lookup and uses the given
                        // path. It returns the path of a new zip that contains the file.
                        String s = handleZip(0, s2);
                        Map<String, Object> param = new HashMap<>();
                        param.put("param_ip", EcodeUtil.serverIp());
                        ImportFormUtil importFormUtil = new ImportFormUtil(user, param);
                        Map<String, Object> map = importFormUtil.importForm(s);
                        // The form importer's status decides the outcome. On failure its errormsg
                        // is copied to msg and api_status turns false, while status stays true.
                        boolean status1 = (Boolean) map.get("status");
                        if (!status1) {
                            result.put("api_status", false);
                            result.put("msg", map.get("errormsg"));
                        }
                        return JSON.toJSONString(result);
                    } else if ("docViewTemplate".equals(demoType)) {
                        if (versionUnder160) {
                            throw new EcodeException(ExceptionEnum.LOW_ECODE_VERSION);
                        }
                        String uuid = EcodeUtil.uuid();
                        String s1 = download + uuid + File.separator;
                        File file = new File(s1);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String s2 = resolveInside(s1, fileName);
                        Path paths = Paths.get(s2);
                        Files.write(paths, fileByte);
                        String s = handleZip(0, s2);
                        ImportHtmlViewMould importHtmlViewMould = new ImportHtmlViewMould();
                        Map<String, String> map = importHtmlViewMould.toImport(s, -1, "", user);
                        // The view importer reports failure as the string 0 in status. Its message
                        // is copied to msg and api_status turns false.
                        if (map.get("status").equals("0")) {
                            result.put("api_status", false);
                            result.put("msg", map.get("msg"));
                        }
                        return JSON.toJSONString(result);
                    } else if ("project".equals(businessType)) {
                        realAppId = pluginManager.importProject(new File(category), userId, typeId, cloneFlag);
                        typeDao.updateCaseVersion(realAppId, version);
                        if (cloneFlag) {
                            typeDao.updateCloudSharing(realAppId, "applying");
                        }
                        result.put("typeId", realAppId);
                        if (insertAuthorized && auth != null) {
                            List projectIds = typeDao.projectIds(realAppId);
                            auth.setRealAppId(CodeEditUtil.list2string(projectIds));
                            authDao.insertAuthorized(auth);
                        }
                        if (updateAuthorized && auth != null) {
                            authDao.addRealAppId(auth, realAppId);
                        }
                        return JSON.toJSONString(result);
                    } else {

                        // Any other demo type goes through the generic import with the actionType
                        // object. The folder's case version is set, and for a clone its sharing
                        // state becomes applying.
                        realAppId = pluginManager.autoImport(new File(category), userId, typeId, autoReleaseFlag, cloneFlag, cloneFlag, json);
                        folderDao.updateCaseVersion(realAppId, version);
                        if (cloneFlag) {
                            folderDao.updateCloudSharing(realAppId, "applying");
                        }

                        result.put("folderId", realAppId);
                    }
                    // Reached only by the portal theme and generic branches, where realAppId is a
                    // folder id. The authorization is stored here because the real id exists only
                    // after import.
                    if (insertAuthorized && auth != null) {
                        auth.setRealAppId(realAppId);
                        authDao.insertAuthorized(auth);
                    }
                    if (updateAuthorized && auth != null) {
                        authDao.addRealAppId(auth, realAppId);
                    }
                    // Records the cloud demo id and its original folder id against the local
                    // folder produced by the import.
                    folderDao.updateDemoData(demoId, initialAppId, realAppId);
                } catch (Exception e) {
                    throw e;
                }
            }
            // With a blank reply string nothing was imported, and the bare success body is
            // returned without a folderId.
            return JSON.toJSONString(result);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param req  请求
     * @param resp 响应
     * @return JSON 字符串
     * @throws Exception 异常
     * @description 云商店应用复制 - 下载
     */
    @Deprecated
    public String cloneApp(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // cloneFlag below is fixed to true, so credentials are always required, while the raw
        // clone parameter is still forwarded as given.
        Map<String, Object> result = new HashMap<>(5);
        Map<String, String> params = new HashMap<>(15);
        result.put("status", true);
        result.put("api_status", true);
        InputStream is = null;
        try {

            User user = HrmUserVarify.getUser(req, resp);
            if (!EcodeUtil.checkUser(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }
            PluginManager pluginManager = new PluginManager();
            HttpManager httpManager = new HttpManager();
            CodeFolderDao folderDao = new CodeFolderDao();
            String rootPath = EcodeUtil.getRootPath();
            int userId = user.getUID();

            // 演示应用id
            String id = req.getParameter("id");
            // 应用id，下载后的保存的应用id
            String folderId = req.getParameter("folderId");
            String autoRelease = req.getParameter("autoRelease");
            boolean autoReleaseFlag = "y".equals(autoRelease);
            String typeId = req.getParameter("typeId");
            String importType = req.getParameter("importType");
            importType = StringUtils.isBlank(importType) ? "all" : importType;
            String clone = req.getParameter("clone");
            boolean cloneFlag = true;
            boolean mineFlag = "mine".equals(importType);
            // Unlike download, both the demo id and the target folderId are mandatory here, and no
            // customer id check is made.
            if (StringUtils.isBlank(id) || StringUtils.isBlank(folderId)) {
                result.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                result.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
                return JSON.toJSONString(result);
            }
            if (mineFlag || cloneFlag) {
                String cs_token = req.getParameter("cs_token");
                // 获取公钥
                EcodeKeyDao keyDao = new EcodeKeyDao();
                String publicKey = keyDao.getKey();
                Base64 base64 = new Base64();
                String account = null;
                String password = null;
                // 验证cs_token
                if (StringUtils.isBlank(cs_token)) {
                    account = req.getParameter("account");
                    password = req.getParameter("password");
                    if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
                        throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
                    }
                    // 加密
                    try {
                        byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
                        byte[] passwordByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
                        account = base64.encodeAsString(accountByte);
                        password = base64.encodeAsString(passwordByte);
                        params.put("account", account);
                        params.put("password", password);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                } else {
                    // 加密
                    try {
                        byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                        cs_token = base64.encodeAsString(tokenByte);
                        params.put("cs_token", cs_token);
                    } catch (Exception e) {
                        throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                    }
                }
            }

            params.put("id", id);
            params.put("importType", importType);
            params.put("clone", clone);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(req));
            // License and user data are merged after the request fields, so they replace any entry
            // with the same key.
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(userId));

            String api = "/v5/ecode/import";
            String url = EcodeUtil.cloudStoreUrl() + api;

            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");

            // This flow calls the import endpoint through downloadFile instead of importPost
            // through downFilePost. A null result is DEMO_DOWNLOAD_FAIL.
            DownLoadInfo loadInfo = httpManager.downloadFile(url, params, headers);
            if (loadInfo == null) {
                throw new EcodeException(ExceptionEnum.DEMO_DOWNLOAD_FAIL);
            }
            String datas = loadInfo.getResult();

            if (StringUtils.isNotBlank(datas)) {
                try {
                    // 解析返回结果,得到zip包文件
                    JSONObject jo = JSON.parseObject(datas);
                    boolean status = jo.getBoolean("status");
                    if (!status) {
                        return EcodeUtil.parseParams(datas);
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String demo = jo.getString("demo");
                    String labelList = jo.getString("labelList");

                    boolean portalTheme = false;
                    String portalThemName = "门户主题";
                    try {
                        JSONArray array = JSONArray.parseArray(labelList);
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject js = array.getJSONObject(i);
                            String typeName = js.getString("typeName");
                            if (typeName.contains(portalThemName)) {
                                portalTheme = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Object => EcodeDemo
                    EcodeDemo ecodeDemo = JSON.parseObject(demo, EcodeDemo.class);
                    String version = ecodeDemo.getVersion();
                    // 验证签名
                    // 获取公钥
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa = new RSA();
                    // Same signature rule as in download: nothing is decoded or written until the
                    // Base64 payload verifies against the stored public key.
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if (!signFlag) {
                        throw new EcodeException(ExceptionEnum.SIGNATURE_CHECK_FAILED);
                    }
                    Base64 base64 = new Base64();
                    byte[] fileByte = base64.decode(fileData);
                    // 保存文件
                    String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                    File temp = new File(download);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    String category = resolveInside(download, fileName);
                    Path path = Paths.get(category);
                    Files.write(path, fileByte);
                    // 导入模板

                    String appId = pluginManager.autoImport(new File(category), userId, typeId, autoReleaseFlag, cloneFlag, cloneFlag);
                    folderDao.updateCaseVersion(appId, version);

                    result.put("folderId", appId);
                } catch (Exception e) {
                    throw e;
                }
            }
            return JSON.toJSONString(result);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param base 目录
     * @param name 文件名
     * @return 目录下的文件路径
     * @throws EcodeException 文件不在目录下
     */
    private static String resolveInside(String base, String name) throws EcodeException {
        // Resolves name inside base or throws INVALID_PARAMS. Both paths are made absolute and
        // normalized so .. segments collapse before the comparison, which works on whole path
        // elements. With base /t/dl/, the name ../x becomes /t/x and is rejected; an empty name
        // resolves to base itself and is rejected too. The returned string is the raw
        // concatenation, not the normalized path.
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        // base is joined by plain concatenation, so it must end with a separator. Base /t/dl with
        // name a.zip gives /t/dla.zip, whose second element dla.zip does not match dl, so it is
        // rejected.
        Path target = Paths.get(base + name).toAbsolutePath().normalize();
        if (!target.startsWith(basePath) || target.equals(basePath)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        return base + name;
    }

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
        // Exchanges an account and password for a cloud store token. The result holds the new
        // cs_token on success, or api_status false with the server's message.
        Map<String, Object> result = new HashMap<>(5);
        result.put("status", true);
        result.put("api_status", true);
        HrmUserVarify.getUser(request, response);
        String account = request.getParameter("account");
        String password = request.getParameter("password");
        // The client may send both values RSA-encrypted. decryptList tries to decrypt them, and
        // the decrypted values are used only when its message is 0; otherwise the raw parameters
        // go to the token server unchanged.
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
        // getTokenFromServer returns the reply text. A status of true yields the token; anything
        // else copies the server's msg and sets api_status false while status stays true.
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
        // The token is passed to EcodeTokenDao.checkToken and its reply is returned as is, without
        // being wrapped in a status object.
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
        // Loads the listed image files into a JSON array, one object per row holding the file id,
        // stored name and raw bytes. ids goes to DBUtil.transListIn, whose first returned element
        // is spliced into the IN clause while params receives the values. Any failure is printed
        // and the entries collected so far are returned.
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
        // Writes each listed image file to path plus its stored name through FileUtils.touch, so
        // path must end with a separator. A failure on any row is printed and stops the remaining
        // rows.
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
        // Returns false without copying anything when indexMd is blank, so a folder without readme
        // text never counts as having a local image.
        boolean flag = false;
        if (StringUtils.isBlank(indexMd)) {
            return flag;
        }
        new CodeFolderDao();

        try {
            // 资源目录
            String resPath = EcodeUtil.getRootPath() + PathConst.DEFAULT_CATEGORY + appId
                + File.separator + "resources" + File.separator;
            // The resources directory is built from rootPath, DEFAULT_CATEGORY, the app id and
            // resources. When it does not exist, nothing is copied and false is returned.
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
        // Fetches the folder's index.md and log.md contents from non-deleted md segments. If
        // several rows share a name, the last one read wins. A missing index.md leaves indexMd
        // null, while a missing or blank log.md becomes an empty string; for example, a folder
        // holding only log.md yields indexMd null and logMd with that file's text.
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
        // jsonObject is the fallback reply: status true, api_status false, plus code and msg on a
        // soft failure. Success returns the cloud store's own reply instead, with a url added.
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
            // demotype, title and the appId parameter are all required; StringUtils.isBlank treats
            // absent and empty values alike.
            if (StringUtils.isBlank(demotype) || StringUtils.isBlank(title) || StringUtils.isBlank(
                folderId)) {
                jsonObject.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                jsonObject.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                return jsonObject.toJSONString();
            }
            // Permission is checked per demo type through EcodeUtil.checkPerMission before any
            // file is touched.
            boolean flag = EcodeUtil.checkPerMission(user, demotype);
            if (!flag) {
                jsonObject.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                jsonObject.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return jsonObject.toJSONString();
            }

            // path is a fresh uuid staging directory under the export temp directory, without a
            // trailing separator. Its contents are zipped to path.zip for the upload.
            String path =
                EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
            // 获取根路径
            String rootPath = EcodeUtil.getRootPath();
            //获取需要上传的文件夹
            String fPath = "";
            //额外参数
            Map<String, String> params = new HashMap<>();
            // There are two ways to fill the staging directory. Non-portal module types copy an
            // exported folder from filePath, while portalTheme and portalElementLib export a code
            // folder through CompatibleService.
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
                // The source folder is filePath joined with the folder id. After normalizing, it
                // must lie strictly inside the root path or the configured file system directory.
                // When no file system directory is configured, fsBase equals the root path, so
                // only the root path counts; the bases themselves are refused.
                File srcFile = new File(
                    filePath + File.separator + folderId);
                Path srcBase = Paths.get(rootPath).toAbsolutePath().normalize();
                String fileSystem = Util.null2String(new SystemComInfo().getFilesystem()).trim();
                Path fsBase = fileSystem.isEmpty() ? srcBase : Paths.get(fileSystem).toAbsolutePath().normalize();
                Path srcReal = srcFile.toPath().toAbsolutePath().normalize();
                if (!(srcReal.startsWith(srcBase) || srcReal.startsWith(fsBase)) || srcReal.equals(srcBase) || srcReal.equals(fsBase)) {
                    jsonObject.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                    jsonObject.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                    return jsonObject.toJSONString();
                }
                // A folder that passes the path check but does not exist gives NOT_EXIST_FOLDER.
                if (!srcFile.exists()) {
                    jsonObject.put("msg", ExceptionEnum.NOT_EXIST_FOLDER.getMessage());
                    jsonObject.put("code", ExceptionEnum.NOT_EXIST_FOLDER.getCode());
                    return jsonObject.toJSONString();
                }

                // The source folder is copied into the staging directory under its own name. Then
                // an image subdirectory, if there is one, is copied to the staging directory as
                // well.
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
                // The copied folder is zipped to folderId.zip inside the staging directory, and
                // the unzipped copy is deleted before the outer zip is made.
                File zipFile = new File(zipPath);
                File orgin = new File(targetPath + folderId);
                ZipUtil.zipFiles(zipFile, "", orgin);
                FileUtils.forceDelete(orgin);

                fPath = targetPath + srcFile.getName();
            } else if (demotype.equals("portalTheme") ||
                "portalElementLib".equals(demotype)) {
                CodeFolderDao folderDao = new CodeFolderDao();
                // Portal packages must come from a root code folder. The optional uuid parameter
                // is forwarded to CompatibleService.exportZip along with the folder id.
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
                // For portal themes only, the exported zip is unpacked next to itself, its
                // ecode.json is rewritten, and the folder is zipped back over the original file.
                // The rewrite requires exactly one top-level node of treeType folder; that node
                // gets demotype set and becomes the whole list written back.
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
                    // getEcode is tried first and getEcodeObject second. A null from both gives
                    // INVALID_PARAMS.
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
                // The possibly rewritten zip is copied into staging, an image directory is
                // created, and scanImage fills it from the folder's resources.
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
                // As in apply, an upload needs either a local image or an image reference in the
                // readme. Here the failure is a soft reply with IMAGE_NOT_EXISTS.
                if (imageOnlineList.size() == 0 && !containImage) {
                    jsonObject.put("msg", ExceptionEnum.IMAGE_NOT_EXISTS.getMessage());
                    jsonObject.put("code", ExceptionEnum.IMAGE_NOT_EXISTS.getCode());
                    return jsonObject.toJSONString();
                }
                // The readme and change log are URL-encoded and sent only when non-blank.
                // imageOnline carries the first readme image when no local image was found, and
                // the check above guarantees one exists.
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
            // Credentials use the usual order, cs_token first, then account and password. Here
            // missing or unencryptable credentials produce soft replies instead of exceptions.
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
            // Only title is URL-encoded; demotype and folderId are sent as received. The client
            // IP, license and user data complete the form.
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
            // The staging zip is posted to the moduleUpload endpoint as the file part. A blank
            // reply gives UPLOAD_FAILED.
            String res = httpManager
                .uploadFile(url, is, upZipFile.getName(), contentType, fileKey, params, headers);
            is.close();
            if (StringUtils.isBlank(res)) {
                jsonObject.put("msg", ExceptionEnum.UPLOAD_FAILED.getMessage());
                jsonObject.put("code", ExceptionEnum.UPLOAD_FAILED.getCode());
                return jsonObject.toJSONString();
            }
            // When the cloud reply has api_status true, portal folders are marked applying. Other
            // module types update their module record and are passed to
            // CompatibleService.moduleToFolder with the user and title.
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
            // The cloud store demo URL is added to the relayed reply. Any exception is printed and
            // the fallback reply is returned, still with api_status false.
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


    /**
     * 模块导入
     */
    public String moduleImport(HttpServletRequest request, HttpServletResponse response) {
        // Downloads modules by id. Portal types are imported directly; other types are saved and
        // returned as attachment ids or a file path. Replies start with api_status false and
        // status true.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("api_status", false);
        jsonObject.put("status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);
            int userId = user.getUID();
            PluginManager pluginManager = new PluginManager();
            String rootPath = EcodeUtil.getRootPath();
            HttpManager httpManager = new HttpManager();
            CodeFolderDao folderDao = new CodeFolderDao();
            // demo id
            String ids = Util.null2String(request.getParameter("ids"));
            // demo 类型
            String demotype = Util.null2String(request.getParameter("demotype"));
            // 类型id
            String typeId = request.getParameter("typeId");
            // 自动上架，目前未使用
            String autoRelease = request.getParameter("autoRelease");
            String clone = request.getParameter("clone");
            // clone counts only when exactly y, and it is passed to the portal import as both
            // clone flags.
            boolean cloneFlag = "y".equals(clone) ? true : false;
            boolean releaseFlag = true;
            boolean portalThemeLib = "portalTheme".equalsIgnoreCase(demotype);
            boolean workflowChart = "workflowChart".equalsIgnoreCase(demotype);

            // ids and demotype are required, and demotype also drives the permission check. Both
            // failures are soft replies.
            if(StringUtils.isBlank(ids) || StringUtils.isBlank(demotype)){
                jsonObject.put("msg", ExceptionEnum.INVALID_PARAMS.message);
                jsonObject.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
                return jsonObject.toJSONString();
            }

            boolean flag = EcodeUtil.checkPerMission(user,demotype);
            if (!flag) {
                jsonObject.put("api_status", false);
                jsonObject.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                jsonObject.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return jsonObject.toJSONString();
            }

            // The customer id is sent even when blank, unlike download, which refuses to run
            // without one.
            String cid = LicenseUtil.getCid();
            params.put("cid", cid);
            params.put("ids", ids);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.put("clientIp", EcodeUtil.clientIp(request));
            int releaseCount = folderDao.releaseCount();
            params.put("releaseCount", String.valueOf(releaseCount));
            Map<String, String> releaseMap = folderDao.releaseDatas();
            String releaseNames = releaseMap.get("releaseNames");
            if(StringUtils.isNotBlank(releaseNames)){
                params.put("releaseNames", "");
            }
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(userId));

            String api = "/v5/ecode/moduleImport";
            String url = EcodeUtil.cloudStoreUrl() + api;
            Map<String, String> headers = new HashMap();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            // A null DownLoadInfo is DEMO_DOWNLOAD_FAIL. A blank result string skips every branch
            // and returns the fallback reply with api_status false and no message.
            DownLoadInfo loadInfo = httpManager.downloadFile(url, params, headers);
            if (null == loadInfo) {
                jsonObject.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
                jsonObject.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
                return jsonObject.toJSONString();
            } else {
                String datas = loadInfo.getResult();
                if (StringUtils.isNotBlank(datas)) {
                    JSONObject jo = JSON.parseObject(datas);
                    // A reply with api_status false is returned with status forced to true, so its
                    // own error fields reach the caller.
                    boolean tag = jo.getBoolean("api_status");
                    if(!tag){
                        jo.put("status", true);
                        return jo.toJSONString();
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String titles = jo.getString("titles");
                    String appIdInfo = jo.getString("appIdInfo");
                    // failedList holds the modules the cloud left out, and its size feeds the
                    // summary message. titles maps package file names to display names for portal
                    // imports.
                    List<Integer> failedList = (List<Integer>)jo.get("failedList");
                    JSONObject titleMap = new JSONObject();
                    if(StringUtils.isNotBlank(titles)) {
                        titleMap = JSONArray.parseObject(titles);
                    }
                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa =  new RSA();
                    // Nothing is decoded or written unless the payload's signature verifies. A
                    // failure is a soft SIGNATURE_CHECK_FAILED reply.
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if(!signFlag){
                        jsonObject.put("msg", ExceptionEnum.SIGNATURE_CHECK_FAILED.getMessage());
                        jsonObject.put("code", ExceptionEnum.SIGNATURE_CHECK_FAILED.getCode());
                        return jsonObject.toJSONString();
                    }
                    Base64 base64 = new Base64();
                    byte[] fileByte = base64.decode(fileData);
                    String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                    File temp = new File(download);
                    if(!temp.exists()){
                        temp.mkdirs();
                    }
                    if("portalElementLib".equals(demotype) || "portalTheme".equals(demotype)){
                        String category = download + fileName;
                        Path path = Paths.get(category);
                        Files.write(path, fileByte);
                        ZipUtil.unzipFile(new File(category), download);
                        // The archive is unpacked into the download directory. Each entry of the
                        // folder named after the file name's text before its first dot is then
                        // imported; for example, lib.v2.zip gives the folder lib.
                        File importFolder = new File(download + fileName.split("[.]")[0]);
                        File[] fileArr = importFolder.listFiles();
                        for (File tempFile: fileArr) {
                            String portalUuid = EcodeUtil.uuid();
                            //先导入文件
                            String appId = pluginManager.autoImport(tempFile, userId, typeId, false, cloneFlag, cloneFlag);
                            String ebaseId = "Custom_" + System.currentTimeMillis();
                            String name = (String) titleMap.get(tempFile.getName());
                            EcodeModuleDao moduleDao = new EcodeModuleDao();
                            if ("portalElementLib".equals(demotype)) {
                                PortalUtils.saveElement(name, ebaseId);
                                folderDao.replacePortalId(appId, ebaseId);
                                moduleDao.handleModule(ebaseId, appId, demotype);
                            }else if ("portalTheme".equals(demotype)){
                                PortalTsUtils portalTsUtils = new PortalTsUtils();
                                portalTsUtils.save("theme", name, portalUuid);
                                folderDao.replacePortalId(appId, portalUuid);
                                moduleDao.handleModule(portalUuid, appId, demotype);
                            }
                            CodeEditDao editDao = new CodeEditDao();
                            editDao.releaseFolder(appId, null, userId);
                        }
                        jsonObject.put("api_status", true);
                        jsonObject.put("msg", null);
                        jsonObject.put("code", 0);
                        return jsonObject.toJSONString();
                    }else {
                        File ffolder = new File(download);
                        if(!ffolder.exists()){
                            ffolder.mkdirs();
                        }
                        String category = download + fileName;
                        Path path = Paths.get(category);
                        Files.write(path, fileByte);
                        File file = new File(category);
                        BaseBean baseBean = new BaseBean();
                        baseBean.writeLog("文件位置 : "+category);
                        // Form-mode packages hold zips inside a zip. The outer file is unpacked
                        // into the export temp directory, each inner zip is unpacked in turn, and
                        // every file in its datas directory is stored as an attachment. A
                        // non-positive attachment id aborts with DEMO_DOWNLOAD_FAIL.
                        if("formMode".equals(demotype) || "formModeApp".equals(demotype) || "formModeScene".equals(demotype)){
                            String fileId = "";
                            int attachmentId = 0;
                            String unzipPath = ZipUtil.unzip(file.getPath(), EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE);
                            File unzipFile = new File(unzipPath);
                            File[] files = unzipFile.listFiles();
                            for (File f : files) { // 循环一级zip文件
                                String unzip = ZipUtil.unzip(f.getPath(), EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE);
                                String cubeFilePath  = unzip + File.separator + "datas" + File.separator;
                                File cubeFile = new File(cubeFilePath);
                                File[] files1 = cubeFile.listFiles();
                                for (File cube : files1) { //循环二级zip文件
                                    attachmentId = EcodeUtil.newAttachment(cube);
                                    if(attachmentId <= 0){
                                        jsonObject.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
                                        jsonObject.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
                                        return jsonObject.toJSONString();
                                    }else {
                                        // Ids accumulate with a trailing comma; for example,
                                        // attachments 12 and 13 give 12,13 followed by a comma,
                                        // which is the list formModeScene returns.
                                        fileId += String.valueOf(attachmentId)+",";
                                    }
                                    category = cube.getPath();
                                }
                            }
                            // Scenes return every attachment id. The other form-mode types return
                            // only the last one, with its name, type and original size from
                            // EcodeUtil.imageFile.
                            if("formModeScene".equals(demotype)){
                                jsonObject.put("fileId", fileId);
                            }else {
                                jsonObject.put("fileId", attachmentId);
                                Map<String, Object> map = EcodeUtil.imageFile(attachmentId);
                                jsonObject.put("name", map.get("name"));
                                jsonObject.put("type", map.get("type"));
                                jsonObject.put("origSize", map.get("origSize"));
                            }

                        }else {
                            // Other module types are not unpacked here. The written file's path is
                            // returned together with an empty fileId.
                            jsonObject.put("fileId", "");
                            jsonObject.put("path", category);
                        }

                        // The summary counts selected ids by splitting on commas. For example, ids
                        // 1,2,3 with one failed entry report three selected and one not imported.
                        if(failedList.size() > 0){
                            String[] split = ids.split(",");
                            jsonObject.put("msg", "共选择"+ split.length+"个应用，其中"+failedList.size()+"个不适配当前版本未导入");
                        }
                        jsonObject.put("api_status", true);
                        jsonObject.put("code", 0);
                        jsonObject.put("appIdInfo", appIdInfo);
                        return jsonObject.toJSONString();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from parsing to unzipping, is printed and reported as
            // DEMO_DOWNLOAD_FAIL.
            e.printStackTrace();
            jsonObject.put("msg", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getMessage());
            jsonObject.put("code", ExceptionEnum.DEMO_DOWNLOAD_FAIL.getCode());
        }
        return jsonObject.toJSONString();
    }


    /**
     * Uploads a module folder from filePath to the moduleUpload endpoint for callers that already
     * hold the parameters and user. It follows the staging steps of the non-portal path in
     * moduleUpload. Missing fields, a missing folder and a blank reply give soft replies.
     * Encryption errors and other exceptions are printed and return the fallback with api_status
     * false, and a non-blank reply is relayed through parseParams.
     */
    public String dataUpload(String title, String appId, String filePath, String demotype,
                                  String cs_token, String account, String password, User user) {
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);
        InputStream is = null;
        try {
            if(StringUtils.isBlank(demotype)|| StringUtils.isBlank(filePath)
                    || StringUtils.isBlank(appId)
                    || StringUtils.isBlank(title)) {
                result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                return result.toJSONString();
            }
            String rootPath = EcodeUtil.getRootPath();
            String path = rootPath + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
            String targetPath = path + File.separator;
            File file = new File(targetPath);
            if(!file.exists()){
                file.mkdirs();
            }
            // The folder to send is filePath joined with appId. It is copied into a uuid staging
            // directory, an image subdirectory is also copied there, and the folder is zipped to
            // appId.zip before the copy is deleted.
            File srcFile = new File(filePath+File.separator+appId);
            if(!srcFile.exists()){
                result.put("msg", ExceptionEnum.NOT_EXIST_FOLDER.getMessage());
                result.put("code", ExceptionEnum.NOT_EXIST_FOLDER.getCode());
                return result.toJSONString();
            }

            FileUtils.copy(srcFile, file);
            File temp = new File(targetPath+srcFile.getName());
            File[] files = temp.listFiles();
            for (File f: files) {
                String fName = f.getName();
                if(fName.equals("image") && f.isDirectory()){
                    FileUtils.copy(f, new File(path));
                }
            }
            String zipPath = path + File.separator + appId+".zip";
            File zipFile = new File(zipPath);
            File orgin = new File(targetPath+appId);
            ZipUtil.zipFiles(zipFile, "", orgin);
            FileUtils.forceDelete(orgin);
            Map<String, String> params = new HashMap<String, String>();
            // The whole staging directory is then zipped to a sibling .zip file, which becomes the
            // uploaded file.
            String upZipPath = path+".zip";
            File upZipFile = new File(upZipPath);
            ZipUtil.zipFiles(upZipFile, "", new File(path));
            EcodeKeyDao keyDao = new EcodeKeyDao();
            String publicKey = keyDao.getKey();
            Base64 base64= new Base64();
            // Credentials use cs_token first, otherwise account and password, each Base64-wrapped
            // around an RSA ciphertext. Unlike moduleUpload, no client IP is sent.
            if(StringUtils.isBlank(cs_token)) {
                if(StringUtils.isBlank(account) || StringUtils.isBlank(password)){
                    result.put("msg", ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD.getMessage());
                    result.put("code", ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD.getCode());
                    return result.toJSONString();
                }
                // 使用rsa加密加密账号密码
                try {
                    byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
                    byte[] passwordByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
                    account = base64.encodeAsString(accountByte);
                    password = base64.encodeAsString(passwordByte);
                    params.put("account", account);
                    params.put("password", password);
                } catch (Exception e) {
                    throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                }
            }else {
                try {
                    byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(cs_token.getBytes()), publicKey);
                    cs_token = base64.encodeAsString(tokenByte);
                    params.put("cs_token", cs_token);
                }catch (Exception e){
                    throw new EcodeException(ExceptionEnum.ENCRYPT_ERROR);
                }
            }

            params.put("title", URLEncoder.encode(title, "UTF-8"));
            params.put("demotype", demotype);
            params.put("folderId", appId);
            params.put("ecodeVersion", EcodeUtil.ecodeVersion());
            params.put("serverIp", EcodeUtil.serverIp());
            params.putAll(EcodeUtil.license());
            params.putAll(EcodeUtil.userInfo(user.getUID()));

            String api = "/v5/ecode/moduleUpload";
            String url = EcodeUtil.cloudStoreUrl() + api;
            HttpManager httpManager = new HttpManager();
            String contentType = "multipart/form-data;charset=utf-8";
            String fileKey = "file";
            Map<String, String> headers = new HashMap();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            is = new FileInputStream(upZipPath);
            String res = httpManager.uploadFile(url, is,upZipFile.getName(), contentType, fileKey, params,headers);
            is.close();
            if(StringUtils.isBlank(res)){
                result.put("msg", ExceptionEnum.UPLOAD_FAILED.getMessage());
                result.put("code", ExceptionEnum.UPLOAD_FAILED.getCode());
                return result.toJSONString();
            }

            return EcodeUtil.parseParams(res);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(is != null){
                    is.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result.toJSONString();
    }

    /**
     * Looks up cloud versions for the demos under typeId. initialappids supplies the original
     * cloud ids for the type; when typeId or that result is blank, an empty map is returned
     * without a network call.
     */
    public Map<String, Object> checkDemoVersion(String typeId){
        Map<String, Object> map = new HashMap<>();
        CodeFolderDao codeFolderDao = new CodeFolderDao();
        if(StringUtils.isNotBlank(typeId)){
            String uuidStr = codeFolderDao.initialappids(typeId);
            if(StringUtils.isNotBlank(uuidStr)){
                map = getVersionByUuid(uuidStr, typeId);
            }
        }
        return map;
    }

    /**
     * Posts the uuid string as JSON to the checkDemoVersion endpoint and maps the reply onto local
     * folders through handleRes. A blank uuid string, a blank reply or status false gives an empty
     * map, and any exception is printed and also gives an empty map.
     */
    public Map<String, Object> getVersionByUuid(String uuidStr, String typeId){
        Map<String, Object> map = new HashMap<>();
        try {
            if(!StringUtils.isNotBlank(uuidStr)){
                return map;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("uuids",uuidStr);
            String api = "/v5/ecode/checkDemoVersion";
            String url = EcodeUtil.cloudStoreUrl() + api;
            com.pritavel.dev.api.util.HttpManager httpManager = new com.pritavel.dev.api.util.HttpManager();
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            if(!StringUtils.isNotBlank(datas)){
                return map;
            }
            JSONObject res = JSONObject.parseObject(datas);
            // The cast unboxes status, so a reply without it throws and ends in the empty map
            // through the catch.
            boolean status = (boolean) res.get("status");
            if(!status){
                return map;
            }
            JSONObject versionMap = new JSONObject();
            versionMap = (JSONObject)res.get("data");
            map = handleRes(versionMap, typeId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Maps local folder ids to cloud versions. Each demo folder under typeId is looked up by its
     * initial app id in res; for example, res holding key u1 with version 1.2 and a folder f9
     * whose initial app id is u1 gives f9 mapped to 1.2. Folders without a match are left out, and
     * an exception leaves the map as filled so far.
     */
    public Map<String, Object> handleRes(JSONObject res, String typeId){
        Map<String, Object> map = new HashMap<>();
        try {
            CodeFolderDao  codeFolderDao = new CodeFolderDao();
            String[] typeIdArray = typeId.split(",");
            List<Folder> lists = new ArrayList<Folder>();
            List<Folder> list = codeFolderDao.getDemoFolder(typeId);
            if(list.size() > 0){
                lists.addAll(list);
            }
            if(lists.size()>0){
                for (int i = 0; i < lists.size(); i++) {
                    Folder f = lists.get(i);
                    String uuid = f.getInitialAppId();
                    if(res.containsKey(uuid)){
                        JSONObject info = res.getJSONObject(uuid);
                        map.put(f.getId(), info.get("version"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Checks the cloud version for a single folder, using the folder's own id as the uuid. An
     * unknown folder returns null rather than an empty map, so callers must handle both. A missing
     * entry or a failed request returns an empty map.
     */
    public Map<String, Object> checkVersionSubmit(String folderId){
        Map<String, Object> map = new HashMap<>();
        try{
            CodeFolderDao codeFolderDao = new CodeFolderDao();
            Folder folder = codeFolderDao.getFolderById(folderId);
            if(folder == null){
                return null;
            }
            HashMap<String, String> params = new HashMap<>();
            String appId = folder.getId();
            params.put("uuids", appId);
            String api = "/v5/ecode/checkDemoVersion";
            String url = EcodeUtil.cloudStoreUrl() + api;
            com.pritavel.dev.api.util.HttpManager httpManager = new com.pritavel.dev.api.util.HttpManager();
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            if(!StringUtils.isNotBlank(datas)){
                return map;
            }
            JSONObject res = JSONObject.parseObject(datas);
            boolean status = (boolean) res.get("status");
            if(!status){
                return map;
            }
            JSONObject versionMap = res.getJSONObject("data");
            if(!versionMap.containsKey(appId)){
                return map;
            }
            JSONObject info = versionMap.getJSONObject(appId);
            map.put(folder.getId(), info.get("version"));
            return map;
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    // Exports the requested demo type and returns the result as a JSON string.
    public String exportZip(HttpServletRequest request, HttpServletResponse response) {
        // Exports one local module of the given demoType to a file and reports where it landed.
        // api_status starts false and turns true only in a successful branch, which also sets
        // filePath and appid. An unknown demoType matches no branch and returns that default with
        // no message.
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);
        try {
            User user = HrmUserVarify.getUser(request, response);
            String demoType = request.getParameter("demoType");
            if (StringUtils.isBlank(demoType)) {
                result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                return result.toJSONString();
            }
            boolean flag = EcodeUtil.checkPerMission(user, demoType);
            if (!flag) {
                result.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                result.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return result.toJSONString();
            }
            if ("docViewTemplate".equals(demoType)) {
                String title = request.getParameter("title");
                String moduleId = request.getParameter("moduleId");
                ExportHtmlViewMould exportHtmlViewMould = new ExportHtmlViewMould();
                // moduleId must be numeric. Integer.valueOf throws on null or other text, and the
                // catch below then returns the default reply.
                Map<String, String> res = exportHtmlViewMould.toExport(Integer.valueOf(moduleId), false, title);
                if (res != null) {
                    result.put("api_status", true);
                    result.put("filePath", res.get("folderPath"));
                    result.put("appid", res.get("appid"));
                } else {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                }
            } else if ("workflowChart".equals(demoType)) {
                // Workflow chart export passes isbill, formid and title to ExportFormUtil. A null
                // result gives NOT_EXIST_CODE.
                String isBill = request.getParameter("isbill");
                String formId = request.getParameter("formid");
                String title = request.getParameter("title");
                Map<String, Object> params = new HashMap<>();
                params.put("isbill", isBill);
                params.put("formid", formId);
                params.put("title", title);
                ExportFormUtil exportFormUtil = new ExportFormUtil(user, params);
                Map<String, Object> map = exportFormUtil.exportForm();
                if (map != null) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("filePath"));
                    result.put("appid", map.get("appId"));
                } else {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                }
            } else if ("dataCenterApp".equals(demoType)) {
                // Data-center apps and forms both read the appId parameter, passing it as appids
                // to the app exporter and as keys to the sheet exporter.
                String appIds = request.getParameter("appId");
                Map<String, Object> params = new HashMap<>();
                params.put("appids", appIds);
                ExportAppUtil exportAppUtil = new ExportAppUtil(params, user);
                Map<String, Object> map = exportAppUtil.exportApp();
                if (map != null) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("filePath"));
                    result.put("appid", map.get("appId"));
                } else {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                }
            } else if ("dataCenterForm".equals(demoType)) {
                String appIds = request.getParameter("appId");
                Map<String, Object> params = new HashMap<>();
                params.put("keys", appIds);
                ExportSheetUtil sheetUtil = new ExportSheetUtil(params, user);
                Map<String, Object> map = sheetUtil.startExportSheet();
                if (map != null) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("filePath"));
                    result.put("appid", map.get("appId"));
                } else {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                }
            } else if ("portalElementStyleLib".equals(demoType)) {
                // A null result from getElementStyle leaves the default reply without a code or
                // message, unlike the other branches.
                String appIds = request.getParameter("moduleId");
                Map<String, Object> map = PortalUtils.getElementStyle(appIds);
                if (map != null) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("filePath"));
                    result.put("appid", map.get("appId"));
                }
            } else if ("mobileModeSkin".equals(demoType)) {
                String title = request.getParameter("title");
                String appIds = request.getParameter("appId");
                Map<String, Object> map = ImpExpMobilemodeSkinUtil.getSkinExportPath(appIds, title);
                String msg = (String) map.get("msg");
                // The mobile-mode exporters signal success with a blank msg and return the file
                // location in path and the id in uuid. These are reported as filePath and appid.
                if (StringUtils.isBlank(msg)) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("path"));
                    result.put("appid", map.get("uuid"));
                } else {
                    result.put("msg", msg);
                }
            } else if ("mobileModeTemplate".equals(demoType)) {
                String title = request.getParameter("title");
                String appIds = request.getParameter("appId");
                Map<String, Object> map = ImpExpMobilemodeTemplateUtil.getTemplateExportPath(appIds, title);
                String msg = (String) map.get("msg");
                if (StringUtils.isBlank(msg)) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("path"));
                    result.put("appid", map.get("uuid"));
                } else {
                    result.put("msg", msg);
                }
            } else if ("mobileModeFunction".equals(demoType)) {
                request.getParameter("title");
                String appIds = request.getParameter("appId");
                Map<String, Object> map = ImpExpMobilemodeFunctionUtil.getFunctionExportPath(appIds, user.getLanguage());
                String msg = (String) map.get("msg");
                if (StringUtils.isBlank(msg)) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("path"));
                    result.put("appid", map.get("uuid"));
                } else {
                    result.put("msg", msg);
                }
            } else if ("mobileModeApi".equals(demoType)) {
                String title = request.getParameter("title");
                String appIds = request.getParameter("appId");
                Map<String, Object> map = ImpExpMobilemodeAPIUtil.getAPIExportPath(appIds, title, user.getLanguage());
                String msg = (String) map.get("msg");
                if (StringUtils.isBlank(msg)) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("path"));
                    result.put("appid", map.get("uuid"));
                } else {
                    result.put("msg", msg);
                }
            } else if ("mobileModeApp".equals(demoType)) {
                String appId = request.getParameter("appId");
                String title = request.getParameter("title");
                // mobileModeApp needs a numeric appId for Integer.valueOf; anything else ends in
                // the catch with the default reply.
                Map<String, Object> map = ImpExpMobilemodeAppUtil.getAppExportPath(Integer.valueOf(appId), title);
                String msg = (String) map.get("msg");
                if (StringUtils.isBlank(msg)) {
                    result.put("api_status", true);
                    result.put("filePath", map.get("path"));
                    result.put("appid", map.get("uuid"));
                } else {
                    result.put("msg", msg);
                }
            } else if ("formModeApp".equals(demoType)) {
                String id = request.getParameter("appId");
                String moduleId = request.getParameter("moduleId");
                String cubeFilePath = "";
                if (StringUtils.isBlank(id)) {
                    result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                    result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                    return result.toJSONString();
                }
                // The form-mode exporter supplies the file path and name. The file is copied into
                // the export temp directory under the module's app id and a datas subdirectory,
                // and filePath reports the fixed tmpFile directory under cloudstore and system.
                FormmodeImpExpService formmodeImpExpService = new FormmodeImpExpService();
                Map<String, String> map = formmodeImpExpService.getExpFilePath(id);
                cubeFilePath = map.get("filePath");
                String fileName = map.get("fileName");
                if (StringUtils.isBlank(cubeFilePath)) {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                    return result.toJSONString();
                }
                File cubeFile = new File(cubeFilePath);
                if (!cubeFile.exists()) {
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    return JSON.toJSONString(result);
                }
                EcodeModuleDao moduleDao = new EcodeModuleDao();
                String appId = moduleDao.getAppId(moduleId, "formModeApp");
                String path = EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE + appId + File.separator + "datas";
                File tmpFile = new File(path);
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
                File toFile = new File(path + File.separator + fileName);
                FileUtils.copy(cubeFile, toFile);
                result.put("appid", appId);
                result.put("filePath", EcodeUtil.getRootPath() + "cloudstore" 
                        + File.separator + "system" + File.separator + "tmpFile");
                result.put("api_status", true);
            } else if ("formMode".equals(demoType)) {
                String id = request.getParameter("appId");
                String moduleId = request.getParameter("moduleId");
                String cubeFilePath = "";
                if (StringUtils.isBlank(id)) {
                    result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                    result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                    return result.toJSONString();
                }
                FormmodeImpExpService formmodeImpExpService = new FormmodeImpExpService();
                Map<String, String> map = formmodeImpExpService.getExpFilePath(id);
                cubeFilePath = map.get("filePath");
                String fileName = map.get("fileName");
                if (StringUtils.isBlank(cubeFilePath)) {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                    return result.toJSONString();
                }
                File cubeFile = new File(cubeFilePath);
                if (!cubeFile.exists()) {
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    return JSON.toJSONString(result);
                }
                EcodeModuleDao moduleDao = new EcodeModuleDao();
                String appId = moduleDao.getAppId(moduleId, "formMode");
                String path = EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE + appId + File.separator + "datas";
                File tmpFile = new File(path);
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
                File toFile = new File(path + File.separator + fileName);
                // Unlike formModeApp, an existing target file is deleted before the copy.
                if (toFile.exists()) {
                    FileUtils.forceDelete(toFile);
                }
                FileUtils.copy(cubeFile, toFile);
                result.put("appid", appId);
                result.put("filePath", EcodeUtil.getRootPath() + "cloudstore" 
                        + File.separator + "system" + File.separator + "tmpFile");
                result.put("api_status", true);
            } else if ("formModeScene".equals(demoType)) {
                String id = request.getParameter("appId");
                String cubeFilePath = "";
                if (StringUtils.isBlank(id)) {
                    result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                    result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                    return result.toJSONString();
                }
                SceneDesignService sceneDesignService = new SceneDesignService();
                Map<String, String> map = sceneDesignService.exportSceneDesign(id, user);
                cubeFilePath = map.get("filePath");
                if (StringUtils.isBlank(cubeFilePath)) {
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                    return result.toJSONString();
                }
                File cubeFile = new File(cubeFilePath);
                new BaseBean().writeLog("文件路径 ：" + cubeFilePath);
                if (!cubeFile.exists()) {
                    result.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
                    result.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
                    return JSON.toJSONString(result);
                }
                EcodeModuleDao moduleDao = new EcodeModuleDao();
                // Scenes use the scene id itself, not moduleId, to look up the app id, and keep
                // the exported file's own name.
                String appId = moduleDao.getAppId(id, "formModeScene");
                String path = EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE + appId + File.separator + "datas";
                File tmpFile = new File(path);
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
                File toFile = new File(path + File.separator + cubeFile.getName());
                FileUtils.copy(cubeFile, toFile);
                result.put("appid", appId);
                result.put("filePath", EcodeUtil.getRootPath() + "cloudstore" + File.separator + "system" + File.separator + "tmpFile");
                result.put("api_status", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toJSONString();
    }

    /**
     * Imports a module file at path, or for some types an attachment given by fileid, and links
     * each created item to a code folder through EcodeModuleDao.importToFolder. api_status starts
     * true and is cleared on a reported failure or an exception. A blank demoType is a soft reply
     * with api_status false; a missing permission adds code and msg but leaves api_status true.
     */
    public String importZip(HttpServletRequest request, HttpServletResponse response) {
        JSONObject result = new JSONObject();
        result.put("status", true);

        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            //导入demo类型
            String demoType = request.getParameter("demoType");
            if (StringUtils.isBlank(demoType)) {
                result.put("api_status", false);
                result.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
                result.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
                return result.toJSONString();
            }
            boolean flag = EcodeUtil.checkPerMission(user, demoType);
            if (!flag) {
                result.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                result.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return result.toJSONString();
            }
            String path = request.getParameter("path");
            if ("docViewTemplate".equals(demoType)) {
                request.getParameter("fileid");
                ImportHtmlViewMould importHtmlViewMould = new ImportHtmlViewMould();
                // The HTML view importer reports failure as status 0, as in download.
                Map<String, String> map = importHtmlViewMould.toImport(path, -1, "", user);
                if (map.get("status").equals("0")) {
                    result.put("api_status", false);
                    result.put("msg", map.get("msg"));
                }
                return JSON.toJSONString(result);
            } else if ("workflowChart".equals(demoType)) {
                request.getParameter("fileid");
                Map<String, Object> param = new HashMap();
                param.put("param_ip", EcodeUtil.serverIp());
                ImportFormUtil importFormUtil = new ImportFormUtil(user, param);
                Map<String, Object> map = importFormUtil.importForm(path);
                boolean status = (Boolean) map.get("status");
                if (status == false) {
                    result.put("api_status", false);
                    result.put("msg", map.get("errormsg"));
                }
                return JSON.toJSONString(result);
            } else if ("dataCenterApp".equals(demoType)) {
                request.getParameter("fileid");
                UploadAppUtil uploadAppUtil = new UploadAppUtil("", path, user);
                Map<String, Object> map = uploadAppUtil.uploadAppData();
                // Data-center imports return parallel id and name lists. Pair i is linked only
                // when both values are non-blank, so the two lists are expected to have the same
                // length.
                if (map.containsKey("errormsg")) {
                    result.put("api_status", false);
                    result.put("msg", map.get("errormsg"));
                } else {
                    List<String> idList = (List) map.get("id");
                    List<String> nameList = (List) map.get("name");
                    if (idList.size() > 0 && nameList.size() > 0) {
                        for (int i = 0; i < idList.size(); i++) {
                            String id = idList.get(i);
                            String name = nameList.get(i);
                            if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                }
                return JSON.toJSONString(result);
            } else if ("dataCenterForm".equals(demoType)) {
                request.getParameter("fileid");
                UploadReportUtil reportUtil = new UploadReportUtil("", path, user);
                Map<String, Object> map = reportUtil.startUpload();
                String status = (String) map.get("status");
                // This importer reports status as the string true; any other value, including
                // null, is treated as failure.
                if ("true".equals(status) == false) {
                    result.put("api_status", false);
                    result.put("msg", map.get("errormsg"));
                } else if ("true".equals(status)) {
                    List<String> idList = (List) map.get("id");
                    List<String> nameList = (List) map.get("name");
                    if (idList.size() > 0 && nameList.size() > 0) {
                        for (int i = 0; i < idList.size(); i++) {
                            String id = idList.get(i);
                            String name = nameList.get(i);
                            if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                }
            } else if ("portalElementStyleLib".equals(demoType)) {
                String attachmentId = request.getParameter("fileid");
                // Element styles come from an attachment, so fileid must be numeric. A successful
                // import yields one id and name to link.
                Map<String, Object> map = PortalUtils.saveElementStyle(Integer.valueOf(attachmentId), user);
                boolean status = (Boolean) map.get("status");
                if (!status) {
                    result.put("api_status", false);
                    result.put("msg", "元素样式导入失败");
                } else {
                    String id = (String) map.get("id");
                    String name = (String) map.get("name");
                    new BaseBean().writeLog("导入元素样式 ：" + id + "  " + name);
                    if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                        EcodeModuleDao moduleDao = new EcodeModuleDao();
                        moduleDao.importToFolder(id, name, demoType, user);
                    }
                }
            } else if ("mobileModeSkin".equals(demoType)) {
                request.getParameter("fileid");
                Map<String, Object> map = ImpExpMobilemodeSkinUtil.importSkin(path);
                Integer status = (Integer) map.get("status");
                // Mobile-mode skin and template imports use status 1 for success and list the
                // created items in datas. Each item is linked when its id and name are non-blank.
                if (status != 1) {
                    result.put("api_status", false);
                    result.put("msg", map.get("msg"));
                } else {
                    ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                    for (Map<String, Object> m : list) {
                        String id = (String) m.get("id");
                        String name = (String) m.get("name");
                        if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                            EcodeModuleDao moduleDao = new EcodeModuleDao();
                            moduleDao.importToFolder(id, name, demoType, user);
                        }
                    }
                }
            } else if ("mobileModeTemplate".equals(demoType)) {
                request.getParameter("fileid");
                Map<String, Object> map = ImpExpMobilemodeTemplateUtil.importTemplate(path, -1);
                Integer status = (Integer) map.get("status");
                if (status != 1) {
                    result.put("api_status", false);
                    result.put("msg", map.get("msg"));
                } else {
                    ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                    for (Map<String, Object> m : list) {
                        String id = (String) m.get("id");
                        String name = (String) m.get("name");
                        if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                            EcodeModuleDao moduleDao = new EcodeModuleDao();
                            moduleDao.importToFolder(id, name, demoType, user);
                        }
                    }
                }
            } else if ("mobileModeFunction".equals(demoType)) {
                request.getParameter("fileid");
                String cover = request.getParameter("cover");
                Map<String, Object> map = new HashMap<>();
                Integer status = (Integer) map.get("status");
                // With cover=y, the function import overwrites existing items and links every
                // entry whose own status is 1. Without cover, an entry with status 2 makes the
                // method return at once with repeat=y, and entries linked before it stay linked.
                if ("y".equalsIgnoreCase(cover)) {
                    map = ImpExpMobilemodeFunctionUtil.overwriteFunction(path);
                    status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            String id = (String) m.get("id");
                            String name = (String) m.get("name");
                            Integer sta = (Integer) m.get("status");
                            if (sta == 1 && StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                } else {
                    map = ImpExpMobilemodeFunctionUtil.importFunction(path);
                    status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            Integer state = (Integer) m.get("status");
                            if (state == 1) {
                                String id = (String) m.get("id");
                                String name = (String) m.get("name");
                                if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                    EcodeModuleDao moduleDao = new EcodeModuleDao();
                                    moduleDao.importToFolder(id, name, demoType, user);
                                }
                            } else if (state == 2) {
                                result.put("repeat", "y");
                                return result.toJSONString();
                            }
                        }
                    }
                }
            } else if ("mobileModeApi".equals(demoType)) {
                request.getParameter("fileid");
                String cover = request.getParameter("cover");
                Map<String, Object> map = new HashMap<>();
                // API imports follow the same cover rule as functions and pass the user to both
                // the overwrite and the import call.
                if ("y".equalsIgnoreCase(cover)) {
                    map = ImpExpMobilemodeAPIUtil.overwriteAPI(path, user);
                    Integer status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            String id = (String) m.get("id");
                            String name = (String) m.get("name");
                            Integer sta = (Integer) m.get("status");
                            if (sta == 1 && StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                EcodeModuleDao moduleDao = new EcodeModuleDao();
                                moduleDao.importToFolder(id, name, demoType, user);
                            }
                        }
                    }
                } else {
                    map = ImpExpMobilemodeAPIUtil.importAPI(path, user);
                    Integer status = (Integer) map.get("status");
                    if (status != 1) {
                        result.put("api_status", false);
                        result.put("msg", map.get("msg"));
                    } else {
                        ArrayList<Map<String, Object>> list = (ArrayList) map.get("datas");
                        for (Map<String, Object> m : list) {
                            Integer state = (Integer) m.get("status");
                            if (state == 1) {
                                String id = (String) m.get("id");
                                String name = (String) m.get("name");
                                if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(name)) {
                                    EcodeModuleDao moduleDao = new EcodeModuleDao();
                                    moduleDao.importToFolder(id, name, demoType, user);
                                }
                            } else if (state == 2) {
                                result.put("repeat", "y");
                                return result.toJSONString();
                            }
                        }
                    }
                }
            } else if ("formMode".equals(demoType)) {
                request.getParameter("fileid");
            } else if ("formModeApp".equals(demoType)) {
                request.getParameter("fileid");
            } else if ("formModeScene".equals(demoType)) {
                String attachmentId = request.getParameter("fileid");
                // Scene imports take a comma-separated list of attachment ids and import each one.
                // An error message overwrites any earlier one, and once cleared, api_status does
                // not return to true.
                String[] ids = attachmentId.split(",");
                for (String id : ids) {
                    SceneDesignService service = new SceneDesignService();
                    Map<String, Object> map = service.importSceneDesign(id, user);
                    if (map.containsKey("error")) {
                        String msg = (String) map.get("error");
                        result.put("api_status", false);
                        result.put("msg", msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("api_status", false);
        }
        return result.toJSONString();
    }

    /**
     * 官方demo更新
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String updateDemo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Replaces a local copy of an official demo with the cloud store's newest package. The
        // folder is backed up first, and the package is imported over it with cover on and auto
        // release off. Its case version is then updated and its sharing state and grand flag
        // written back. api_status turns true only after all of this.
        Map<String, String> params = new HashMap<>(15);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("api_status", false);
        try {
            User user = HrmUserVarify.getUser(request, response);
            boolean flag = EcodeUtil.checkUser(user);
            if (!flag) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String appid = request.getParameter("appid");
            if (StringUtils.isBlank(appid)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
            }
            CodeFolderDao codeFolderDao = new CodeFolderDao();
            Folder folder = new Folder();
            folder = codeFolderDao.getFolder(appid);
            // The cloud store knows the demo by its initial app id; a folder without one is looked
            // up by its own id.
            String uuid = folder.getInitialAppId();
            if (StringUtils.isBlank(uuid)) {
                uuid = folder.getId();
            }

            String rootPath = EcodeUtil.getRootPath();

            params.put("appid", uuid);
            HttpManager httpManager = new HttpManager();
            String api = "/v5/ecode/importNewDemo";
            String url = EcodeUtil.cloudStoreUrl() + api;
            Map<String, String> headers = new HashMap<>();
            headers.put("cloudstore", "ecode");
            headers.put("Accept", "application/json");
            // The new package is requested from the importNewDemo endpoint. A null download info
            // throws DEMO_DOWNLOAD_FAIL, which the outer catch only prints.
            DownLoadInfo loadInfo = httpManager.downFilePost(url, params, headers);
            if (loadInfo == null) {
                throw new EcodeException(ExceptionEnum.DEMO_DOWNLOAD_FAIL);
            }
            String datas = loadInfo.getResult();
            if (StringUtils.isNotBlank(datas)) {
                try {
                    JSONObject jo = JSON.parseObject(datas);
                    boolean tag = jo.getBoolean("status");
                    if (!tag) {
                        return EcodeUtil.parseParams(datas);
                    }
                    String sign = jo.getString("sign");
                    String fileName = jo.getString("fileName");
                    String fileData = jo.getString("datas");
                    String demo = jo.getString("demo");
                    EcodeDemo ecodeDemo = JSON.parseObject(demo, EcodeDemo.class);
                    String version = ecodeDemo.getVersion();

                    EcodeKeyDao keyDao = new EcodeKeyDao();
                    String publicKey = keyDao.getKey();
                    RSA rsa = new RSA();

                    // A failed signature check skips the whole update silently, leaving api_status
                    // false and the folder untouched.
                    boolean signFlag = rsa.checkSign(fileData, new Base64().decode(sign), publicKey);
                    if (signFlag) {
                        Base64 base64 = new Base64();
                        byte[] fileByte = base64.decode(fileData);
                        String download = rootPath + PathConst.DOWNLOAD_TMPFILE;
                        File temp = new File(download);
                        if (!temp.exists()) {
                            temp.mkdir();
                        }
                        String category = download + fileName;
                        Path path = Paths.get(category);
                        Files.write(path, fileByte);
                        File tmp = new File(category);

                        //备份当前应用dev
                        AppVersionDao appVersionDao = new AppVersionDao();
                        // An autoPreserve version of the current app, with restore id 0, is saved
                        // before anything is overwritten.
                        AppVersion appVersion = new AppVersion();
                        appVersion.setAppId(appid);
                        appVersion.setRestoreId(0);
                        appVersion.setActionType("autoPreserve");
                        appVersionDao.backup(appVersion);

                        String uptmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
                        String tmppath = rootPath + PathConst.EXPORT_TMPFILE;
                        //解压
                        String root = ZipUtil.unzip(tmp.getPath(), uptmpPath);
                        // The package is unpacked into the upload temp directory. The files under
                        // its uuid folder are copied to a directory named after the local app id,
                        // inside a unique directory built from the current time and a uuid.
                        String name = System.currentTimeMillis() + EcodeUtil.uuid();

                        String newPaht = tmppath + name + File.separator + appid;
                        File file = new File(newPaht);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File file1 = new File(root + File.separator + uuid);
                        File[] files = file1.listFiles();
                        for (File f : files) {
                            FileUtils.copy(f, file);
                        }
                        File ecodeFile = new File(root + File.separator + "ecode.json");
                        // ecode.json is required. Its first node is re-pointed at the local app:
                        // the id becomes appid, the parent the folder's type and the initial app
                        // id the cloud uuid, and grand folders are forced to case type app.
                        if (!ecodeFile.exists()) {
                            throw new EcodeException(ExceptionEnum.ILLEGAL_ZIP);
                        }
                        List<TreeType> originTypeList = null;
                        if (ecodeFile.exists()) {
                            originTypeList = CompatibleService.getEcode(ecodeFile);
                        }
                        CompatibleService service = new CompatibleService();
                        TreeType tree = originTypeList.get(0);
                        tree.setId(appid);
                        tree.setParentId(folder.getFolderType());
                        // Import parameters turn off version recording, keep the folder id, and
                        // set cover y and autoRelease n for this app id.
                        JSONObject impParams = new JSONObject();
                        impParams.put("recordVersion", "n");
                        impParams.put("originFolderId", tree.getId());
                        if ("y".equalsIgnoreCase(folder.getGrand())) {
                            tree.setCaseType("app");
                        }
                        tree.setInitialAppId(uuid);
                        JSONObject jos = new JSONObject();
                        jos.put("cover", "y");
                        jos.put("autoRelease", "n");
                        impParams.put(appid, jos);
                        service.importFolder(tree, tmppath + name, user.getUID(), impParams);
                        //更新版本号
                        codeFolderDao.updateCaseVersion(appid, version);
                        //跨空间分享
                        codeFolderDao.updateCloudSharing(appid, folder.getCloudSharing());
                        // The grand flag, like the sharing state just above, is written back from
                        // the folder read before the import.
                        codeFolderDao.updateGrand(appid, folder.getGrand());
                        result.put("api_status", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toJSONString();
    }

    /**
     * 资源库回调关联应用
     *
     * @param request
     * @param response
     * @return
     */
    public String saveAssociatedId(HttpServletRequest request, HttpServletResponse response) throws EcodeException {
        // Links a resource library entry to an app: id and appId become one EcodeModule passed to
        // batchInsert for the demo type. Permission is checked first, so a blank demoType reaches
        // checkPerMission before the INVALID_PARAMS test. The id is converted with
        // Util.getIntValue.
        Map<String, Object> result = new HashMap<>(3);
        result.put("status", true);
        result.put("api_status", true);
        try {
            int id = Util.getIntValue(request.getParameter("id"));
            String appId = request.getParameter("appId");
            String demoType = request.getParameter("demoType");
            User user = HrmUserVarify.getUser(request, response);
            boolean flag = EcodeUtil.checkPerMission(user, demoType);
            if (!flag) {
                result.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
                result.put("code", ExceptionEnum.NO_PERMISSION.getCode());
                return JSON.toJSONString(result);
            }
            if (StringUtils.isBlank(appId) || StringUtils.isBlank(demoType)) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            EcodeModule module = new EcodeModule();
            module.setRefId(id);
            module.setAppId(appId);
            List<EcodeModule> list = new ArrayList<>(1);
            list.add(module);
            EcodeModuleDao moduleDao = new EcodeModuleDao();
            moduleDao.batchInsert(list, demoType);
        } catch (Exception e) {
            throw e;
        }
        return JSON.toJSONString(result);
    }

	/**
	 * Exports a module of the given demoType as a downloadable attachment and returns its URL.
	 * Portal types are packaged here; the other types export through their own utility and are
	 * packaged by handleFile. Failures set api_status false with code and msg, and any exception
	 * becomes a generic ERROR.
	 */
	public String doExport(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("status", true);// 服务值 true 正常 false 异常
		resultMap.put("api_status", true);// 接口 false 异常
		try {
			User user = HrmUserVarify.getUser(request, response);
			String demoType = request.getParameter("demoType");
			// 若传递的demoType为空, 则返回参数缺失
			if (org.apache.commons.lang.StringUtils.isBlank(demoType)) {
				resultMap.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
				resultMap.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
				return JSON.toJSONString(resultMap);
			}
			// 权限判断
			boolean flag = EcodeUtil.checkPerMission(user, demoType);
			if (!flag) {
				resultMap.put("api_status", false);
				resultMap.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
				resultMap.put("code", ExceptionEnum.NO_PERMISSION.getCode());
				return JSON.toJSONString(resultMap);
			}
			String filePath = "";
			String appId = "";
			// path is a uuid staging directory used by the portal branch. The form-mode branches
			// reuse the variable for their datas directory.
			String path=EcodeUtil.getRootPath()+PathConst.EXPORT_TMPFILE+EcodeUtil.uuid();
			String rootPath=EcodeUtil.getRootPath();
			//页面模板与门户元素库代码同步
			if("portalTheme".equals(demoType)||"portalElementLib".equals(demoType)) {
				// Both portal types get the treatment that moduleUpload gives only to themes. The
				// exported zip is unpacked in place, ecode.json is rewritten so its single folder
				// node carries demoType, and the folder is zipped back over the original.
				String folderId = Util.null2String(request.getParameter("appId"));
				
				CodeFolderDao folderDao=new CodeFolderDao();
				boolean rootFolder=folderDao.checkRootFolder(folderId);
				if(!rootFolder) {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
					resultMap.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
					return JSON.toJSONString(resultMap);
				}
				String uuid = Util.null2String(request.getParameter("uuid"));

				CompatibleService compatibleService = new CompatibleService();
				String urlName = compatibleService.exportZip(folderId, false, false, uuid,null);

				String cate = path;
				String codeZip = rootPath + PathConst.EXPORT_TMPFILE + urlName + ".zip";
				String toCodeZip = cate + File.separator + urlName + ".zip";

				File origin = new File(codeZip);
				if("portalTheme".equals(demoType)) {
				}

				origin = new File(codeZip);
				String tagetPath = origin.getParent();
				String zipPath = ZipUtil.unzipNoZipfile(origin.getPath(), tagetPath);
				if (!zipPath.endsWith(File.separator)) {
					zipPath += File.separator;
				}
				//入口文件ecode.json

				File ecodeFile = new File(zipPath + "ecode.json");

				if (ecodeFile == null || !ecodeFile.exists()) {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					return JSON.toJSONString(resultMap);
				}

				// getEcode is tried first and getEcodeObject second. A null from both, or a list
				// that is not exactly one folder node, gives INVALID_PARAMS.
				List<TreeType> typeList = CompatibleService.getEcode(ecodeFile);
				if (typeList == null) {
					typeList = CompatibleService.getEcodeObject(ecodeFile);
				}
				if (typeList == null) {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
					resultMap.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
					return JSON.toJSONString(resultMap);
				}

				TreeType root = null;
				//取第一级的元素
				if (typeList.size() == 1) {
					root = typeList.get(0);
					if(!("folder".equals(root.getTreeType()))){
						root = null;
					}
				}

				if(root == null){
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
					resultMap.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
					return JSON.toJSONString(resultMap);
				}

				root.setDemoType(demoType);

				typeList = new ArrayList<>(1);
				typeList.add(root);

				//写入demoType 类型
				CompatibleService.writeEcode(ecodeFile, typeList);

				//zip 压缩回去
				File[] files = {new File(zipPath)};//源
				ZipUtil.zipFiles(origin, "", files);

				File totalZip = new File(cate);
				if (!totalZip.exists()) {
					totalZip.mkdirs();
				}
				//数据zip移动的文件夹
				FileUtils.copy(new File(codeZip), new File(toCodeZip));


				String imagePath = path + File.separator + "image";
				//创建图片目录
				File imageFolder = new File(imagePath);
				if (!imageFolder.exists()) {
					imageFolder.mkdirs();
				}
				// Images from the folder's resources are copied into staging, but unlike uploads
				// no image is required and scanImage's result is ignored.
				Map<String, String> mdContent = indexMd(folderId);
				String readme = mdContent.get("indexMd");
				String logMd = mdContent.get("logMd");

				scanImage(folderId, imagePath + File.separator, readme);

				String upZipPath = path + ".zip";
				File upZipFile = new File(upZipPath);

				ZipUtil.zipFiles(upZipFile, "", new File(path));
				//添加到附件表
				int attachment = EcodeUtil.newAttachment(upZipFile);

				// The staging directory is zipped and stored as an attachment through
				// EcodeUtil.newAttachment, and the download URL is built from the new attachment
				// id.
				String url = "/weaver/weaver.file.FileDownload?fileid=" + attachment;

				resultMap.put("url", url);
			}else if ("docViewTemplate".equals(demoType)) {
				String title=request.getParameter("title");
				String  moduleId=request.getParameter("moduleId");
				ExportHtmlViewMould exportHtmlViewMould=new ExportHtmlViewMould();
				Map<String, String> res = exportHtmlViewMould.toExport(Integer.valueOf(moduleId), false,title);
				if(res!=null) {
					filePath=res.get("folderPath");
					appId=res.get("appid");
					// handleFile packages filePath joined with appId, adds an ecode.json naming
					// the demo type and title, and returns a download URL, or an empty string if
					// the source folder is missing.
					String url = handleFile(filePath, appId, demoType ,title);
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
				}
			}else if ("workflowChart".equalsIgnoreCase(demoType)){
				//流程导出
				String isBill = request.getParameter("isbill");
				String formId = request.getParameter("formid");
				String title=request.getParameter("title");
				Map<String,Object> params=new HashMap<>();
				params.put("isbill",isBill);
				params.put("formid",formId);
				params.put("title",title);
				ExportFormUtil exportFormUtil = new ExportFormUtil(user, params);
				Map<String, Object> map = exportFormUtil.exportForm();
				if(map!=null) {
					filePath=(String) map.get("filePath");
					appId=(String) map.get("appId");
					String url = handleFile(filePath, appId, demoType ,title);
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
				}
			}else if("dataCenterApp".equals(demoType)) {
				String appIds=request.getParameter("appId");
				Map<String,Object> params=new HashMap<>();
				params.put("appids",appIds);
				ExportAppUtil exportAppUtil=new ExportAppUtil(params,user);
				Map<String, Object> map = exportAppUtil.exportApp();
				if(map!=null) {
					filePath=(String) map.get("filePath");
					appId=(String) map.get("appId");
					// Data-center exports pass an empty title, so the ecode.json node written by
					// handleFile has an empty name.
					String url = handleFile(filePath, appId, demoType ,"");
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
				}
			}else if("dataCenterForm".equals(demoType)) {
				String appIds=request.getParameter("appId");
				Map<String,Object> params= new HashMap<String,Object>();
				params.put("keys",appIds);
				ExportSheetUtil sheetUtil = new ExportSheetUtil(params, user);
				Map<String , Object> map = sheetUtil.startExportSheet();
				if(map != null) {
					filePath = (String) map.get("filePath");
					appId = (String) map.get("appId");
					String url = handleFile(filePath, appId, demoType ,"");
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
				}
	
			
			}else if("portalElementStyleLib".equals(demoType)) {
				String appIds=request.getParameter("moduleId");
				Map<String,Object > map = PortalUtils.getElementStyle(appIds);
						
				if (map != null) {
					filePath = (String) map.get("filePath");
					appId = (String) map.get("appId");
					String url = handleFile(filePath, appId, demoType ,"");
					resultMap.put("url", url);
				} else {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
				}
			}else if ("mobileModeSkin".equals(demoType)) {
				String title=request.getParameter("title");
				String appIds=request.getParameter("appId");
				Map<String,Object > map = ImpExpMobilemodeSkinUtil.getSkinExportPath(appIds,title);
						
				String msg = (String) map.get("msg");
				if(StringUtils.isBlank(msg)) {
					filePath=(String) map.get("path");
					appId=(String) map.get("uuid");
					String url = handleFile(filePath, appId, demoType ,title);
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("msg", msg);
				}
			}else if("mobileModeTemplate".equals(demoType)) {
				String title=request.getParameter("title");
				String appIds=request.getParameter("appId");
				Map<String,Object > map = ImpExpMobilemodeTemplateUtil.getTemplateExportPath(appIds, title);
				String msg = (String) map.get("msg");
				if(StringUtils.isBlank(msg)) {
					filePath=(String) map.get("path");
					appId=(String) map.get("uuid");
					String url = handleFile(filePath, appId, demoType ,title);
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("msg", msg);
				}
			}else if("mobileModeFunction".equals(demoType)) {
				String title=request.getParameter("title");
				String appIds=request.getParameter("appId");
				Map<String,Object > map = ImpExpMobilemodeFunctionUtil.getFunctionExportPath(appIds, user.getLanguage());
						
				String msg = (String) map.get("msg");
				if(StringUtils.isBlank(msg)) {
					filePath=(String) map.get("path");
					appId=(String) map.get("uuid");
					String url = handleFile(filePath, appId, demoType ,title);
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("msg", msg);
				}
			}else if("mobileModeApi".equals(demoType)) {
				String title=request.getParameter("title");
				String appIds=request.getParameter("appId");
				Map<String,Object > map = ImpExpMobilemodeAPIUtil.getAPIExportPath(appIds, title, user.getLanguage());
						
				String msg = (String) map.get("msg");
				if(StringUtils.isBlank(msg)) {
					filePath=(String) map.get("path");
					appId=(String) map.get("uuid");
					String url = handleFile(filePath, appId, demoType ,title);
					resultMap.put("url", url);
				}else {
					resultMap.put("api_status", false);
					resultMap.put("msg", msg);
				}
			}else if("formModeApp".equals(demoType)) {//表单建模应用
				String id=request.getParameter("appId");//应用id
				String moduleId=request.getParameter("moduleId");//模块id
				String cubeFilePath="";
				if(StringUtils.isBlank(id)) {
					//应用id 不能为空
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
					resultMap.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
					return JSON.toJSONString(resultMap);
				}
				FormmodeImpExpService formmodeImpExpService = new FormmodeImpExpService();
				Map<String, String> map = formmodeImpExpService.getExpFilePath(id);
				cubeFilePath=map.get("filePath");
				String fileName = map.get("fileName");
				if(StringUtils.isBlank(cubeFilePath)) {
					//导出文件路径不能为空
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					return JSON.toJSONString(resultMap);
				}
				File cubeFile = new File(cubeFilePath);
				if (!cubeFile.exists()) {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					return JSON.toJSONString(resultMap);
				}	
				//资源目录；
				EcodeModuleDao moduleDao=new EcodeModuleDao();
				appId= moduleDao.getAppId(moduleId,"formModeApp");
				// The form-mode file is copied into the export temp directory under appId and
				// datas. handleFile, given the export temp directory and appId, then packages
				// exactly that app directory, with no title.
				path = EcodeUtil.getRootPath()+ PathConst.EXPORT_TMPFILE+appId+File.separator+"datas";
				File tmpFile = new File(path);
				if(!tmpFile.exists()) {
					tmpFile.mkdirs();
				}
				File toFile=new File(path+File.separator+fileName);
				FileUtils.copy(cubeFile, toFile);
				String url = handleFile(EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE,appId, demoType ,null);
				resultMap.put("url", url);
			}else if("formMode".equals(demoType)) {//表单建模表单
				String id=request.getParameter("appId");//表单id
				String moduleId=request.getParameter("moduleId");//模块id
				String cubeFilePath="";
				if(StringUtils.isBlank(id)) {
					//表单id 不能为空
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
					resultMap.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
					return JSON.toJSONString(resultMap);
				}
				FormmodeImpExpService formmodeImpExpService = new FormmodeImpExpService();
				Map<String, String> map = formmodeImpExpService.getExpFilePath(id);
				cubeFilePath=map.get("filePath");
				String fileName = map.get("fileName");
				if(StringUtils.isBlank(cubeFilePath)) {
					//导出文件路径不能为空
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					return JSON.toJSONString(resultMap);
				}
				File cubeFile = new File(cubeFilePath);
				if (!cubeFile.exists()) {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					return JSON.toJSONString(resultMap);
				}	
				
				//资源目录；
				EcodeModuleDao moduleDao=new EcodeModuleDao();
				appId= moduleDao.getAppId(moduleId,"formMode");
				path = EcodeUtil.getRootPath()+ PathConst.EXPORT_TMPFILE+appId+File.separator+"datas";
				File tmpFile = new File(path);
				if(!tmpFile.exists()) {
					tmpFile.mkdirs();
				}
				File toFile=new File(path+File.separator+fileName);
				if(toFile.exists()) {
					// An existing target file is deleted first, as in the formMode branch of
					// exportZip.
					FileUtils.forceDelete(toFile);
				}
				FileUtils.copy(cubeFile, toFile);
				String url = handleFile(EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE,appId, demoType ,null);
				resultMap.put("url", url);
			}else if("formModeScene".equals(demoType)) {
				String id=request.getParameter("appId");//场景id
				String cubeFilePath="";
				if(StringUtils.isBlank(id)) {
					//场景id 不能为空
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.ILLEGAL_PARAMS.getCode());
					resultMap.put("msg", ExceptionEnum.ILLEGAL_PARAMS.getMessage());
					return JSON.toJSONString(resultMap);
				}
				SceneDesignService sceneDesignService = new SceneDesignService();
				Map<String, String> map = sceneDesignService.exportSceneDesign(id,user);
				cubeFilePath=map.get("filePath");
				if(StringUtils.isBlank(cubeFilePath)) {
					//导出文件路径不能为空
					resultMap.put("api_status", false);
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					return JSON.toJSONString(resultMap);
				}
				File cubeFile = new File(cubeFilePath);
				new BaseBean().writeLog("文件路径 ："+cubeFilePath);
				if (!cubeFile.exists()) {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					return JSON.toJSONString(resultMap);
				}	
				//资源目录；	
				EcodeModuleDao moduleDao=new EcodeModuleDao();
				// Scenes look up the app id by scene id and keep the exported file's own name.
				appId= moduleDao.getAppId(id,"formModeScene");
				path=EcodeUtil.getRootPath()+PathConst.EXPORT_TMPFILE+appId+File.separator+"datas";
				File tmpFile = new File(path);
				if(!tmpFile.exists()) {
					tmpFile.mkdirs();
				}
				File toFile=new File(path+File.separator+cubeFile.getName());
				FileUtils.copy(cubeFile, toFile);
				String url = handleFile(EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE,appId, demoType ,null);
				resultMap.put("url", url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("api_status", false);
			resultMap.put("msg", ExceptionEnum.ERROR.getMessage());
			resultMap.put("code", ExceptionEnum.ERROR.getCode());
		}

		return JSON.toJSONString(resultMap);
	}

	/**
	 * Imports an attachment given by fileId; only workflow charts are imported, through
	 * ImportFormUtil on the zip made by handleZip. The permission check runs before the fileId
	 * test, a blank fileId or missing zip gives a soft failure, and other demo types return with
	 * api_status still true.
	 */
	public String doImport(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("status", true);// 服务值 true 正常 false 异常
		resultMap.put("api_status", true);// 接口 false 异常
		try {
			User user = HrmUserVarify.getUser(request, response);
			String fileId=request.getParameter("fileId");
			String demoType=request.getParameter("demoType");
			if (!EcodeUtil.checkPerMission(user, demoType)) {
				resultMap.put("api_status", false);
				resultMap.put("msg", ExceptionEnum.NO_PERMISSION.getMessage());
				resultMap.put("code", ExceptionEnum.NO_PERMISSION.getCode());
				return JSON.toJSONString(resultMap);
			}
			if (StringUtils.isNotBlank(fileId)) {
				// handleZip copies the attachment into the upload temp directory and wraps it in a
				// new zip. A blank or missing result is NOT_EXIST_CODE, and a non-numeric fileId
				// makes Integer.valueOf throw, which is printed before the default reply is
				// returned.
				String s = handleZip(Integer.valueOf(fileId), null);
				File file=new File(s);
				if(StringUtils.isNotBlank(s)&&file.exists()) {
					if("workflowChart".equals(demoType)) {
						Map<String,Object> param=new HashMap<>();
						param.put("param_ip",EcodeUtil.serverIp());
						ImportFormUtil importFormUtil = new ImportFormUtil(user, param);
						Map<String,Object> map=importFormUtil.importForm(s);
						boolean status = (Boolean) map.get("status");
						if(!status) {
							resultMap.put("api_status", false);
							resultMap.put("msg", map.get("errormsg"));
						}
						return JSON.toJSONString(resultMap);
					}
				}else {
					resultMap.put("api_status", false);
					resultMap.put("msg", ExceptionEnum.NOT_EXIST_CODE.getMessage());
					resultMap.put("code", ExceptionEnum.NOT_EXIST_CODE.getCode());
					return JSON.toJSONString(resultMap);
				}
				
			}else {
				resultMap.put("api_status", false);
				resultMap.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
				resultMap.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
				return JSON.toJSONString(resultMap);
			}
		} catch (
				Exception e) {
			e.printStackTrace();
		}
		return JSON.toJSONString(resultMap);
	}

    /**
     * 将文件夹连同生成的ecode.json打包为附件,返回下载地址.
     */
    public String handleFile(String filePath, String appId, String demoType, String title) {
        //返回是一个地址
        String url = "";
        // Packages filePath joined with appId as a zip attachment and returns its download URL.
        // The folder is copied to a uuid temp directory, and an ecode.json with one folder node
        // holding appId, demoType and title is written into the copy. The copy is then zipped to
        // appId.zip and deleted. A missing source or any failure returns an empty string.
        try {
            File srcFile = new File(filePath + File.separator + appId);
            if (!srcFile.exists()) {
                return url;
            }
            String uuid = EcodeUtil.uuid();
            String tmpPath = EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE + uuid + File.separator;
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
            // The copied folder is expected at the temp directory joined with appId, so ecode.json
            // lands inside it and becomes part of the zip.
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
        // Updates the plugin folders under a fixed type id from the cloud store. Nothing happens
        // when the store is unreachable or the system setting pluginUpdate is n; a blank value, y
        // or any other value lets the update run.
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

            // Each folder's id and case version are sent as one JSON object under plugin; with no
            // folders, nothing is sent.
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
            // A null download info, a blank reply, status false or a failed signature each end the
            // update quietly.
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
            // nameMap maps each unpacked entry's file name to an object holding the target app id
            // and the version to record.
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
                // The downloaded archive is unpacked and each top-level entry is treated as one
                // plugin package. The package is backed up as autoPreserve and unpacked into the
                // upload temp directory, and the files under its app id folder are copied into a
                // unique export directory.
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
                    // A package without ecode.json throws ILLEGAL_ZIP, which leaves the loop
                    // through the outer catch. Plugins handled before it stay updated, and later
                    // ones are skipped.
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
                    // After the first node is forced to the app id under the fixed type, it is
                    // imported with cover on and auto release off. The version from nameMap is
                    // then stored as the folder's case version.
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

    /**
     * Turns an attachment or a file path into the path of a fresh zip that wraps that file. With
     * fileId above 0, the attachment stream is copied to the upload temp directory under its
     * stored file name; otherwise path is used if non-blank. The file is then copied into a new
     * uuid directory, which is zipped to a sibling uuid.zip whose path is returned. With neither
     * input, or on any failure, the result is null.
     */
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
                // A missing stream or a blank stored file name throws IMAGEFILE_NOT_FOUND, which
                // the catch turns into a null result.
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
                // The copy loop reads 1024-byte blocks until read reports no more bytes. fos is
                // closed here and again in finally, where the second close has no effect.
                while ((length = is.read(b)) > 0) {
                    fos.write(b, 0, length);
                }
                fos.close();
            }
            // 说明zip文件从其它地方上传而来
            if (tmp == null && StringUtils.isNotBlank(path)) {
                tmp = new File(path);
            }
            if (tmp != null) {
                // A new uuid directory U is made under the upload temp directory, the file is
                // copied into it and the directory is zipped; for example, a.zip ends up as
                // U/a.zip inside U.zip.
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
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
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
