package com.pritavel.dev.processor.impl;

import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.processor.ReleaseProcessor;
import com.pritavel.dev.service.impl.CodingService;

import java.util.List;

import weaver.general.BaseBean;

/**
 * 重新发布所有已发布的应用
 */
public class ReleaseAllProcess implements ReleaseProcessor {

    @Override
    public void releaseAll() {
        long start = System.currentTimeMillis();
        CodeFolderDao folderDao = new CodeFolderDao();
        AuthDao authDao = new AuthDao();
        List<String> idList = folderDao.releasedIds();
        int count = 0;
        for (String id : idList) {
            try {
                // 与手动发布一致：禁止发布或授权无效的应用不发布
                if (!folderDao.allowRelease(id)) {
                    continue;
                }
                if (folderDao.isGrand(id) && !authDao.allowRelease(id)) {
                    continue;
                }
                folderDao.release(id, null, 1);
                count++;
            } catch (Exception e) {
                new BaseBean().writeLog("ecode重新发布失败 appId = " + id);
                e.printStackTrace();
            }
        }
        // Runs once after the loop, even when the list is empty or every release failed.
        // updateSync lets other cluster nodes regenerate (see ReleaseProcess).
        CodingService service = new CodingService();
        service.autoWriteInit();
        EcodeManager.updateSync();
        // Logs released/total, e.g. 8/10 means two were skipped or failed.
        new BaseBean().writeLog("ecode重新发布应用 " + count + "/" + idList.size() + " 耗时：" + (System.currentTimeMillis() - start) + "ms");
    }
}
