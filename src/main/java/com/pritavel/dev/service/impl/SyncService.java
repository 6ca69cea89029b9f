/*
 * Brings the folder directories under the root path plus DEFAULT_CATEGORY into line with the ids
 * that CodeFolderDao reports as released. generate releases each of those ids again, then calls
 * CodingService.autoWriteInit, and finally overwrites index.js and index.css with empty text in
 * every directory whose name is not a released id. deleteFile deletes such directories instead of
 * emptying them. releaseAll delegates to ReleaseAllProcess. In both directory passes a failure on
 * one entry is printed and the loop moves on.
 */
package com.pritavel.dev.service.impl;

import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.processor.ReleaseProcessor;
import com.pritavel.dev.processor.impl.ReleaseAllProcess;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.List;

public class SyncService {

    public void generate() {
        CodeFolderDao codeFolderDao = new CodeFolderDao();
        List<String> idList = codeFolderDao.releasedIds();
        for (String id : idList) {
            try {
                // Each id is released separately, so one failing folder does not stop the rest
                // from being released.
                codeFolderDao.release(id, null, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CodingService codingService = new CodingService();
        codingService.autoWriteInit();

        String path = EcodeUtil.getRootPath();
        path = path + PathConst.DEFAULT_CATEGORY;

        File file = new File(path);
        File[] files = file.listFiles();
        // File.listFiles returns null when the path is missing or is not a directory; generate
        // then ends after the releases and autoWriteInit.
        if (files == null) {
            return;
        }
        for (File f : files) {
            try {
                String uid = f.getName();
                // A directory counts as released when its name equals one of the released ids.
                if (!idList.contains(uid)) {
                    File tmp = CodeEditUtil.createFile(f.getPath(), "index.js");
                    // Both index files are overwritten with empty content.
                    FileUtils.writeStringToFile(tmp, "", false);
                    tmp = CodeEditUtil.createFile(f.getPath(), "index.css");
                    FileUtils.writeStringToFile(tmp, "", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void releaseTotal() {
    }

    public void releaseAll() {
        ReleaseProcessor processor = new ReleaseAllProcess();
        processor.releaseAll();
    }

    public void deleteFile() {
        try {
            String path = EcodeUtil.getRootPath();
            path = path + PathConst.DEFAULT_CATEGORY;

            File file = new File(path);
            CodeFolderDao codeFolderDao = new CodeFolderDao();
            List<String> idList = codeFolderDao.releasedIds();

            // If the directory is missing, files is null, and the exception raised in the loop is
            // caught and printed by the outer handler.
            File[] files = file.listFiles();
            for (File f : files) {
                try {
                    String uid = f.getName();
                    if (!idList.contains(uid)) {
                        // Every entry whose name is not a released id is deleted; a failure on one
                        // entry is printed and the remaining entries are still processed.
                        FileUtils.forceDelete(f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
