package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;
import com.module.datacenter.app.util.ExportAppUtil;
import com.module.datacenter.report.util.ExportSheetUtil;
import com.module.document.util.ExportHtmlViewMould;
import com.module.formmode.service.FormmodeImpExpService;
import com.module.formmode.service.SceneDesignService;
import com.module.mobilemode.util.ImpExpMobilemodeAPIUtil;
import com.module.mobilemode.util.ImpExpMobilemodeFunctionUtil;
import com.module.mobilemode.util.ImpExpMobilemodeSkinUtil;
import com.module.mobilemode.util.ImpExpMobilemodeTemplateUtil;
import com.module.portal.element.util.PortalUtils;
import com.module.workflow.form.util.ExportFormUtil;
import com.module.workflow.form.util.ImportFormUtil;
import com.weaver.general.BaseBean;
import com.weaver.general.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class DemoManager{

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
			String path=EcodeUtil.getRootPath()+PathConst.EXPORT_TMPFILE+EcodeUtil.uuid();
			String rootPath=EcodeUtil.getRootPath();
			//页面模板与门户元素库代码同步
			if("portalTheme".equals(demoType)||"portalElementLib".equals(demoType)) {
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
				Map<String, String> mdContent = indexMd(folderId);
				String readme = mdContent.get("indexMd");
				String logMd = mdContent.get("logMd");

				scanImage(folderId, imagePath + File.separator, readme);

				String upZipPath = path + ".zip";
				File upZipFile = new File(upZipPath);

				ZipUtil.zipFiles(upZipFile, "", new File(path));
				//添加到附件表
				int attachment = EcodeUtil.newAttachment(upZipFile);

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

	public String doImport(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("status", true);// 服务值 true 正常 false 异常
		resultMap.put("api_status", true);// 接口 false 异常
		try {
			User user = HrmUserVarify.getUser(request, response);
			String fileId=request.getParameter("fileId");
			String demoType=request.getParameter("demoType");
			if (StringUtils.isNotBlank(fileId)) {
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
}
