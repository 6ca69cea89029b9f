/*
 * Holds the status codes and import and export roots shared with ImpExpMobilemodeTemplateUtil,
 * plus two folder helpers. One copies the datas folder out of a template package zip into a new
 * folder; the other prepares an empty per-app export folder with a datas subfolder.
 */
package com.module.mobilemode.util;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.util.FileHelper;

import java.io.File;

public class MobilemodeCloudstoreUtil {
    /**
     * Status values placed in result maps by the import and export methods.
     */
    public static final int ERROR = 0;
    public static final int SUCCESS = 1;
    public static final int REPEAT = 2;
    public static final String CLOUDSTORE_EXPORT_PATH = MobileCommonUtil.getFilePath("/mobilemode/cloudstore/export/mobilemode");
    public static final String CLOUDSTORE_IMPORT_PATH = MobileCommonUtil.getFilePath("/mobilemode/cloudstore/import/mobilemode");

    /***
     * 从zip文件中获取有效文件内容
     * @param zipFile
     * @return
     */
    public static File getBizFilesFromCloudstoreZip(File zipFile, String folderpath) {
        File tempDir = null;
        try {
            // Extracts the zip into a time-named temporary folder, copies datas from its first
            // entry into a second folder named from a later time reading plus two, and returns
            // that copy. Any exception or an empty extraction returns null, and the temporary
            // folder is removed in every case.
            tempDir = new File(folderpath, String.valueOf(System.currentTimeMillis() + 1)); //获取临时文件夹
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            FileHelper.unZip(zipFile.getPath(), tempDir.getPath()); //将zipFile解压并将内容放于临时文件夹
            File[] tempDirs = tempDir.listFiles();
            if (tempDirs.length > 0) {
                File tempBizFolder = new File(tempDirs[0], "datas"); //获取临时文件夹下的datas文件夹
                File bizFolder = new File(folderpath, String.valueOf(System.currentTimeMillis() + 2)); //创建一个新的文件夹
                FileHelper.copyDir(tempBizFolder.getAbsolutePath(), bizFolder.getAbsolutePath()); //将datas文件的内容复制到新创建的文件夹
                return bizFolder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempDir != null) {
                try {
                    FileHelper.recursiveRemoveDir(tempDir); //递归删除tempDir及其子目录
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /***
     * 创建一个导出到云商店的zip文件夹
     * @param uuid
     */
    public static File createCloudstoreZipFolder(String uuid) {
        String zipFolderPath = CLOUDSTORE_EXPORT_PATH + File.separatorChar + uuid;
        File zipFolder = new File(zipFolderPath);
        // An existing folder is deleted and recreated so files from an earlier export do not
        // remain; a failed delete is only printed.
        if (!zipFolder.exists()) {
            zipFolder.mkdirs();
        }
        else {
            try {
                FileHelper.recursiveRemoveDir(zipFolder); //递归删除zipFolder下的所有文件
                zipFolder.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File zipDatasFolder = new File(zipFolder, "datas"); //创建datas文件夹
        if (!zipDatasFolder.exists()) {
            zipDatasFolder.mkdirs();
        }
        return zipFolder;
    }
}
