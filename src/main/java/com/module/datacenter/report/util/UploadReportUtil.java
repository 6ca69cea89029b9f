/*
 * Imports reports from an uploaded zip archive. startUpload unzips the archive at fieldPath into
 * its own directory, expands zips nested one folder deep, then takes the first entry of each
 * folder whose path ends in "datas". Each such entry ending in .json is read as UTF-8 JSON and,
 * when its operateType is uploadReport, handed to ReportSheetImpExpUtil.uploadReport. The same
 * datasetidMap, appids list and logid are passed to every one of these calls. The result gives a
 * status plus the ids and names read from appids.
 */
package com.module.datacenter.report.util;

import com.alibaba.fastjson.JSONObject;
import com.engine.core.exception.ECException;
import com.engine.edc.util.EDCUtil;
import com.weaver.system.ZipUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.file.FileUpload;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.LabelUtil;
import weaver.hrm.User;
import weaver.system.SystemComInfo;
import weaver.systeminfo.SystemEnv;
import weaver.wechat.util.Utils;

public class UploadReportUtil {

    /**
     * Not assigned anywhere in this class, so every uploadReport call receives null.
     */
    private String logid = null;
    /**
     * Passed to uploadReport for each report; startUpload reads its entries as id@name.
     */
    private List<String> appids = new ArrayList<>();
    private String fieldPath;
    private User user;
    private LabelUtil labelUtil;
    /**
     * Counts report files handled without an exception; zero after the loop makes the upload fail.
     */
    private int successCount = 0;
    private String appGroups;
    private Map<String,String> datasetidMap = new HashMap();
    private String zipUrl;

    public UploadReportUtil(String appGroups,String fieldPath, User user) {
        this.appGroups = appGroups;
        this.fieldPath = fieldPath;
        this.user = user;
        this.labelUtil = new LabelUtil();
    }

    public Map<String, Object> startUpload() {

        Map<String, Object> resMap = new HashMap<>();
        String parentPath = null;
        InputStream is = null;
        try {
            File zipFile = new File(fieldPath);
            parentPath = zipFile.getParent();
            List<String> dataFielPath = dataFielPath(zipFile);
                for (String file : dataFielPath){
                    if(file.endsWith(".json")){
                        is = new BufferedInputStream(new FileInputStream(file));
                        int len = 0;
                        byte b[] = new byte[2048];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The whole file is buffered in 2048-byte chunks before decoding, so no
                        // UTF-8 character is split across reads.
                        while ((len = is.read(b)) != -1) {
                            bos.write(b, 0, len);
                        }
                        String appdataStr = new String(bos.toByteArray(), "UTF-8");

                        if(EDCUtil.isNotEmpty(appdataStr)){
                            handleAppDataStr(appdataStr);
                        }
                    }

                }



            // Throwing routes an upload that imported no report into the catch below, so it is
            // reported as failed.
            if(successCount==0){
                throw new ECException(SystemEnv.getHtmlLabelName(512293,user.getLanguage()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            resMap.put("status","false");
        }
        // putIfAbsent keeps a "false" set by the catch; only a run without an exception ends with
        // "true".
        resMap.putIfAbsent("status","true");
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for(String idname:appids){
            // "12@Sales" gives id "12" and name "Sales", so the two lists stay index-aligned.
            String appInfo[] = idname.split("@");
            ids.add(appInfo[0]);
            names.add(appInfo[1]);
        }

        resMap.put("id",ids);
        resMap.put("name",names);
        return resMap;
    }
    private void handleAppDataStr(String appData){
        // A parse failure is thrown outside the try below and reaches startUpload's catch, ending
        // the whole upload; a failure inside handleReportJson only skips this file.
        JSONObject jo = JSONObject.parseObject(appData);
        String version = jo.getString("operateType");

        try {
            // The type is compared ignoring case; JSON of any other type is ignored and not
            // counted.
            if("uploadReport".equalsIgnoreCase(version)){
                handleReportJson(jo);
                successCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleReportJson(JSONObject repertJo){

        new ReportSheetImpExpUtil(appGroups).uploadReport(repertJo,user,false,datasetidMap,appids,logid);
    }

    /**
     * 获取数据文件路径
     *
     * @param zipFile
     * @return
     * @throws Exception
     */
    private List<String> dataFielPath(File zipFile) throws Exception {
        List<String> allDataPath = new ArrayList<>();
        // A null or missing file, or one that is not a zip, yields an empty list.
        if(zipFile!=null&&zipFile.exists()){
            File parentFile = zipFile.getParentFile();
            String unZipPath = parentFile.getAbsolutePath();

            new BaseBean().writeLog("1、unZipPath  ===" + unZipPath);
            if (ZipUtils.checkZip(zipFile.getAbsolutePath())) {
                // Extracts beside the archive and then deletes it, so the listing below sees the
                // extracted entries.
                ZipUtils.unZip(zipFile.getAbsolutePath(), unZipPath);
                zipFile.delete();
                File file1 = new File(unZipPath);
                File[] file1SubFiles = file1.listFiles();
                // First pass: each non-zip entry is treated as a folder; zips inside it are
                // extracted into the top directory, then its children and the folder itself are
                // deleted. The array was listed before these extractions, so newly extracted
                // entries remain for the second pass.
                for (File f : file1SubFiles) {
                    if (!ZipUtils.checkZip(f.getAbsolutePath())) {
                        new BaseBean().writeLog("2、f  ===" + f.getAbsolutePath());
                        File[] file2SubFiles = f.listFiles();
                        new BaseBean().writeLog("3、file2SubFiles  ===" + file2SubFiles);
                        for (File f2 : file2SubFiles) {
                            if (ZipUtils.checkZip(f2.getAbsolutePath())) {
                                ZipUtils.unZip(f2.getAbsolutePath(), unZipPath);
                            }
                            f2.delete();
                        }

                        f.delete();
                    }
                }

                File file2 = new File(unZipPath);
                File[] file2SubFiles = file2.listFiles();

                // Second pass: each remaining non-zip entry is searched, and empty results are
                // dropped.
                for (File f : file2SubFiles) {

                    if (!ZipUtils.checkZip(f.getAbsolutePath())) {
                        String dataPath = findDataPath(f);
                        if(EDCUtil.isNotEmpty(dataPath)){
                            allDataPath.add(dataPath);
                        }
                    }
                }
            }
            return allDataPath;
        }

        return allDataPath;
    }

    /**
     * Depth-first search for a folder whose absolute path ends with "datas", returning its first
     * listed entry; returns "" for a plain file or when no such folder exists. Which entry is
     * first follows File.listFiles, whose order is not specified.
     */
    private String findDataPath(File file){

        if (file.exists()
                && file.isDirectory()) {   //处理文件夹

            String fileName = file.getAbsolutePath();
            File[] listFiles = file.listFiles();
            if (fileName.endsWith("datas")) {
                return listFiles[0].getAbsolutePath();
            }
            for (File f : listFiles) {
                String path = findDataPath(f);
                if(EDCUtil.isNotEmpty(path)){
                    return path;
                }
            }
        }
        return "";
    }

    /**
     * 云存储zip文件转本地文件
     *
     * @param fileId
     * @return
     * @throws FileNotFoundException
     */
    public File createCloudStoreZipFile(String fileId) throws FileNotFoundException {
        // The id is parsed with 0 as fallback. Returns null when no stream is found or the copy
        // fails; otherwise the content lands in a new zip under the cloudStoreZipFile folder,
        // named with a six-character random code.
        InputStream inputStream = ImageFileManager.getInputStreamById(Utils.getIntValue(fileId, 0));

        if (inputStream == null) {
            return null;
        }

        SystemComInfo syscominfo = new SystemComInfo();
        String floderPath = FileUpload.getCreateDir(syscominfo.getFilesystem()) +  "cloudStoreZipFile" + File.separatorChar + "cloudStoreZipFile"+ EDCUtil.genRandomCode(6) + ".zip";

        File file = null;
        OutputStream os = null;
        try {
            file = new File(floderPath);
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
                file.createNewFile();
            }

            os = new FileOutputStream(floderPath);
            int n = 0;
            byte[] b = new byte[2048];
            while ((n = inputStream.read(b)) != -1) {
                os.write(b, 0, n);
            }
            os.flush();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path; errors while closing are ignored.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes a file, or a folder after recursively deleting its contents; a null listing means
     * the path is not a listable folder, so it is deleted directly.
     */
    private void deleteDir(String dirPath) {

        File file = new File(dirPath);

        if (file.isFile()) {
            file.delete();
        } else {

            File[] files = file.listFiles();
            if (files == null) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i].getAbsolutePath());
                }
                file.delete();
            }
        }
    }

}
