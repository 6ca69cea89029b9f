/*
 * Exports one form or bill to an XML file. It reads formid, isbill and title from the request
 * parameters, looks up a label id for the title, has FormExportServices build the XML, and writes
 * it under the file system's workflow directory. Result keys are added only when the file was
 * written.
 */
package com.module.workflow.form.util;

import com.pritavel.dev.util.EcodeUtil;
import com.google.common.base.Strings;
import com.module.workflow.form.service.FormExportServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import weaver.file.FileManage;
import weaver.file.FileUpload;
import weaver.general.LabelUtil;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.system.SystemComInfo;

/**
 * 导出表单
 */
public class ExportFormUtil {
    private User user;
    private Map<String, Object> params;

    private ExportFormUtil() {
    }

    public ExportFormUtil(User user, Map<String, Object> params) {
        this.user = user;
        this.params = params;
    }

    public Map<String, Object> exportForm() {
        Map<String, Object> resultData = new HashMap<>();//返回参数
        // A missing or non-numeric formid becomes 0.
        int formid = Util.getIntValue(Util.null2String(params.get("formid")), 0);
        int isbill = Util.getIntValue(Util.null2String(params.get("isbill")));
        String formName = Util.null2String(params.get("title"));
        // The label id for the title is passed to the export, which can use it as the exported
        // form name.
        int namelabelid = new LabelUtil().getLabelId4Workflow(formName);
        String filename = formName + ".xml";

        //生成XML文件
        String demoType = "workflowChart";
        // The app id names the subfolder the file is written into.
        String appId = EcodeUtil.getModuleAppId(formid, demoType);
        FormExportServices formexport = new FormExportServices(namelabelid);
        String xmlstr = formexport.exportFormReturnXmlStr(formid, isbill);
        String filePath = createXmlFile(xmlstr, filename, appId);

        // On a failed write the map stays empty, so callers can treat an empty result as failure.
        if (!Strings.isNullOrEmpty(filePath)) {
            resultData.put("demotype", demoType);
            resultData.put("title", formName);
            resultData.put("appId", appId);
            resultData.put("filePath", filePath);
        }

        return resultData;
    }

    /**
     * Writes the XML into <filesystem>/workflow/<appId>/datas/<title>.xml and returns the workflow
     * folder rather than the file path; returns "" on any failure.
     */
    private String createXmlFile(String xml, String filename, String appId) {
        try {
            SystemComInfo syscominfo = new SystemComInfo();
            String floderPath = FileUpload.getCreateDir(syscominfo.getFilesystem()) + "workflow";
            //文件写入 workflow/{appId}/datas 目录，返回 workflow 目录
            String filePath = floderPath + File.separatorChar + appId + File.separatorChar + "datas" + File.separatorChar;
            if (filePath != null) {
                FileManage.createDir(filePath);
            }
            File dir = new File(filePath);
            filePath += filename;
            // The title becomes part of the file name, so a title such as ../x would leave the
            // datas folder; such paths are refused and nothing is written.
            if (!isInsideDir(dir, new File(filePath))) {
                return "";
            }
            // The file is written in GBK encoding.
            Writer fw = new OutputStreamWriter(new FileOutputStream(filePath), "GBK");
            fw.write(xml);
            fw.close();
            return floderPath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean isInsideDir(File dir, File file) throws java.io.IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as datasX from passing the prefix test
        // against datas.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
