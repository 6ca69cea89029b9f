package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.module.datacenter.app.util.ExportAppUtil;
import com.module.datacenter.report.util.ExportSheetUtil;
import com.module.document.util.ExportHtmlViewMould;
import com.module.formmode.service.FormmodeImpExpService;
import com.module.formmode.service.SceneDesignService;
import com.module.mobilemode.util.ImpExpMobilemodeAPIUtil;
import com.module.mobilemode.util.ImpExpMobilemodeAppUtil;
import com.module.mobilemode.util.ImpExpMobilemodeFunctionUtil;
import com.module.mobilemode.util.ImpExpMobilemodeSkinUtil;
import com.module.mobilemode.util.ImpExpMobilemodeTemplateUtil;
import com.module.portal.element.util.PortalUtils;
import com.module.workflow.form.util.ExportFormUtil;
import com.weaver.general.BaseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class DemoManager {

    // Exports the requested demo type and returns the result as a JSON string.
    public String exportZip(HttpServletRequest request, HttpServletResponse response) {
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
}
