/*
 * Thin entry points for moving scene page designs in and out. Import hands a stored file id to
 * SceneDesignUtil.doImp. Export asks SceneDesignUtil.doExp for an XML document and a display name,
 * then saveAsFile writes that document as a one-entry zip and returns its path. The zip is named
 * after the page id, while the display name goes back separately as fileName.
 */
package com.module.formmode.service;

import com.module.formmode.util.SceneDesignUtil;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.dom4j.Document;

import weaver.file.FileManage;
import weaver.file.FileUpload;
import weaver.general.BaseBean;
import weaver.hrm.User;
import weaver.system.SystemComInfo;

/**
 * 模块导入导出服务类
 */
public class SceneDesignService {

    /**
     * 导入文件
     * @param fieldid 文件id
     * @return 操作结果
     */
    public Map<String,Object> importSceneDesign(String fieldid, User user) {
        // doImp reads the id under the key "fileid" and gives it precedence over "path". Since no
        // path is passed, import here always comes from a stored file.
        Map<String,Object> parmMap = new HashMap<>();
        parmMap.put("fileid",fieldid);
        SceneDesignUtil util = new SceneDesignUtil();
        Map<String, Object> apidatas = util.doImp(parmMap, user);
        return apidatas;
    }

    /**
     * 导出文件
     * @param pageid 主键
     * @return Map<String,String> 文件名称和路径
     */
    public Map<String,String> exportSceneDesign(String pageid, User user) {
        Map<String,String> result = new HashMap<>();
        String filename = "";
        String filePath = "";
        try {
            Document document = null;
            Map<String, Object> apidatas = new HashMap<>();
            Map<String,Object> parmMap = new HashMap<>();
            parmMap.put("pageid",pageid);
            SceneDesignUtil util = new SceneDesignUtil();
            apidatas = util.doExp(parmMap, user);
            // When doExp's rights check fails, it returns without "document" or "filename". Both
            // values are then null, saveAsFile fails inside its own try and returns "", and
            // fileName comes back null.
            document = (Document)apidatas.get("document");
            filename = (String)apidatas.get("filename");

            filePath = this.saveAsFile(document,pageid);
            new BaseBean().writeLog("filePath:"+filePath+" filename:"+filename);
        } catch (Exception e) {
            new BaseBean().writeLog(e);
        }
        result.put("fileName",filename);
        result.put("filePath",filePath);

        return result;
    }

    /**
     * Writes the document as UTF-8 XML into a single entry named pageid.xml, inside pageid.zip in
     * the upload directory taken from the file system setting. Returns the zip path, or "" if any
     * step throws.
     */
    private String saveAsFile(Document document,String pageid) {
        SystemComInfo syscominfo = new SystemComInfo();
        String createdir=FileUpload.getCreateDir(syscominfo.getFilesystem());
        if (createdir !=null) FileManage.createDir(createdir) ;
        ZipOutputStream zipOutStream = null;
        String zipFilePath = createdir + pageid+".zip";
        try {
            //将Document转换成Byte后放入字节输入流
            byte[] xmlBytes = document.asXML().getBytes("utf-8");
            ByteArrayInputStream bis = new ByteArrayInputStream(xmlBytes);

            OutputStream outStream = new FileOutputStream(zipFilePath);
            zipOutStream = new ZipOutputStream(outStream);

            //ZIP格式文件编码设置
            zipOutStream.setEncoding("UTF-8");

            //读写字节流生成的ZIP文档
            zipOutStream.putNextEntry(new ZipEntry(pageid+".xml"));
            int readCount;
            byte[] buf = new byte[1024];
            // Copies the XML bytes into the entry in 1 KB chunks until the in-memory stream is
            // exhausted.
            while ((readCount = bis.read(buf)) != -1) {
                zipOutStream.write(buf, 0, readCount);
            }

            zipOutStream.flush();

            bis.close();
            zipOutStream.closeEntry();
        } catch (Exception e) {
            new BaseBean().writeLog(e);
            // An empty path tells exportSceneDesign's caller that no archive was produced.
            zipFilePath = "";
        } finally {
            if(zipOutStream!=null) {
                try {
                    zipOutStream.close();
                } catch (IOException e) {
                    new BaseBean().writeLog(e);
                }
            }
        }

        return zipFilePath;
    }

}
