package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.EcodeKeyDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.LicenseUtil;
import com.pritavel.dev.util.ZipUtil;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class DemoManager {

	/**
	 * 应用列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String list(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String,Object> result = new HashMap<String, Object>(5);
		Map<String,Object> params = new HashMap<String,Object>(6);
		User user = HrmUserVarify.getUser(request, response);
		String demotype = request.getParameter("demotype");
		boolean flag = true;
		if(StringUtils.isNotBlank(demotype)){
			flag = EcodeUtil.checkPerMission(user, demotype);
		}
		String formEc = request.getParameter("formEc");
		if(StringUtils.isBlank(formEc) && !EcodeUtil.checkUser(user)){
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		String pageNum = request.getParameter("pageNum");
		String pageSize = request.getParameter("pageSize");
		String keyword = request.getParameter("keyword");
		String title = request.getParameter("title");
		String labelIds = request.getParameter("labelIds");
		String platform = request.getParameter("platform");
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
		String listType = request.getParameter("listType");
		String own = request.getParameter("own");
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
		
		params.put("title", title);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("keyword", keyword);
		params.put("labelIds", labelIds);
		params.put("starStatus", starStatus);
		params.put("platform", platform);
		params.put("demotype", demotype);
		params.put("listType", listType);
		
		String cid = LicenseUtil.getCid();
		if(StringUtils.isNotBlank(cid)){
			params.put("customerId", cid);
		}
		
		String curLicenseCode = LicenseUtil.getLicenseCode();
		if(StringUtils.isNotBlank(cid)){
			params.put("licenseCode", curLicenseCode);
		}
		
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
		
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("keyword", keyword);
		params.put("labelIds", labelIds);
		params.put("starStatus", starStatus);
		params.put("platform", platform);
		params.put("demotype", demotype);
		params.put("listType", listType);
		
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
		Map<String,Object> result = new HashMap<String, Object>(3);
		Map<String,String> params = new HashMap<String,String>(26);
		result.put("status", true);
		result.put("api_status", true);
		InputStream is = null;
		try {
			String applyProject = request.getParameter("applyProject");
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
			specifyVersion = StringUtils.isBlank(specifyVersion) ? "small" : specifyVersion;
			String releaseNotes = request.getParameter("releaseNotes");
			String caseType = request.getParameter("caseType");
			String isShare = request.getParameter("isShare");
			isShare = "y".equals(isShare) ? "n" : "y";
			if(StringUtils.isBlank(title) || StringUtils.isBlank(description) || StringUtils.isBlank(releaseNotes)){
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			String cs_token = request.getParameter("cs_token");
			EcodeKeyDao keyDao = new EcodeKeyDao();
			String publicKey = keyDao.getKey();
			Base64 base64 = new Base64();
			String account = null;
			String password = null;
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
			userName = StringUtils.isBlank(userName) ? "" : userName;
			phoneNumber = StringUtils.isBlank(phoneNumber) ? "" : phoneNumber;
			introduction = StringUtils.isBlank(introduction) ? "" : introduction;
			company = StringUtils.isBlank(company) ? "" : company;
			title = java.net.URLEncoder.encode(title,"UTF-8");
			userName = java.net.URLEncoder.encode(userName,"UTF-8");
			company = java.net.URLEncoder.encode(company,"UTF-8");
			introduction = java.net.URLEncoder.encode(introduction, "UTF-8");
			description = java.net.URLEncoder.encode(description, "UTF-8");
			boolean rootFolder = folderDao.checkRootFolder(folderId);
			if(!rootFolder){
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
			CompatibleService compatibleService = new CompatibleService();
			String urlName = compatibleService.exportZip(folderId, false, false, null, user);
			urlName += ".zip";
			String cate = rootPath + PathConst.EXPORT_TMPFILE + EcodeUtil.uuid();
			String codeZip = rootPath + PathConst.EXPORT_TMPFILE + urlName;
			String toCodeZip = cate + File.separator + urlName;
			File totalZip = new File(cate);
			if(!totalZip.exists()){
				totalZip.mkdirs();
			}
			FileUtils.copy(new File(codeZip), new File(toCodeZip));
			String imagePath = cate + File.separator + "image" + File.separator;
			Map<String,String> mdContent = this.indexMd(folderId);
			String readme = mdContent.get("indexMd");
			String logMd = mdContent.get("logMd");
			logMd = java.net.URLEncoder.encode(logMd,"UTF-8");
			CodeSegmentDao segmentDao = new CodeSegmentDao();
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
			boolean containImage = this.scanImage(folderId, imagePath, readme);
			List<String> imageOnlineList = CodeEditUtil.extractImage(readme);
			if(imageOnlineList.size() == 0 && !containImage){
				throw new EcodeException(ExceptionEnum.IMAGE_NOT_EXISTS);
			}
			String target = cate + ".zip";
			File file = new File(target);
			File[] files = new File[1];
			files[0] = new File(cate);
			ZipUtil.zipFiles(file, "", files);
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
			if(!containImage){
				params.put("imageOnline", imageOnlineList.get(0));
			}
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
			String res = httpManager.uploadFile(url, is, file.getName(), contentType, fileKey, params, headers);
			is.close();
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
}
