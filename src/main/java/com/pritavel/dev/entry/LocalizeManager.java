package com.pritavel.dev.entry;

import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * 本地化：把应用的发布产物（cloudstore/release/<appId>/）打包，供本地使用
 */
public class LocalizeManager {

    private static final String PREFIX = "localize-";

    /**
     * 打包指定应用（逗号分隔的应用id，只处理已发布的应用）的发布目录
     *
     * @return 压缩包的访问路径 /cloudstore/system/tmpFile/xxx.zip，没有可打包的应用时返回空串
     */
    public static String localizePath(String appIds) {
        if (StringUtils.isBlank(appIds)) {
            return "";
        }
        File tmpFile = null;
        try {
            String ids = CodeEditUtil.regulateIds(appIds);
            // A blank result after regulating the ids means nothing usable was given.
            if (StringUtils.isBlank(ids)) {
                return "";
            }
            CodeFolderDao folderDao = new CodeFolderDao();
            List<String> releasedIds = folderDao.releasedIds();
            String rootPath = EcodeUtil.getRootPath();

            List<String> appList = new ArrayList<String>();
            for (String id : ids.split(",")) {
                id = id.trim();
                // Blank ids, repeated ids and ids that are not released are skipped. A release
                // directory must also exist on disk before the app is packed.
                if (StringUtils.isBlank(id) || appList.contains(id) || !releasedIds.contains(id)) {
                    continue;
                }
                File source = new File(rootPath + PathConst.DEFAULT_CATEGORY + id);
                if (source.exists() && source.isDirectory()) {
                    appList.add(id);
                }
            }
            if (appList.isEmpty()) {
                return "";
            }

            // A random directory name keeps concurrent calls apart. The same name is used for the
            // zip file in the returned path.
            String root = PREFIX + UUID.randomUUID().toString().replaceAll("-", "");
            String exportPath = rootPath + PathConst.EXPORT_TMPFILE + root;
            tmpFile = new File(exportPath);
            // 保持 web 根目录下的相对路径：cloudstore/release/<appId>/
            File releaseDir = new File(exportPath + File.separator + PathConst.DEFAULT_CATEGORY);
            releaseDir.mkdirs();
            for (String id : appList) {
                FileUtils.copy(new File(rootPath + PathConst.DEFAULT_CATEGORY + id), releaseDir);
            }

            CodeEditDao editDao = new CodeEditDao();
            // The returned path assumes zipTmpFile writes root + ".zip" where
            // /cloudstore/system/tmpFile/ resolves.
            editDao.zipTmpFile(exportPath, root);
            return "/cloudstore/system/tmpFile/" + root + ".zip";
        } catch (Exception e) {
            new BaseBean().writeLog("ecode localize error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The staging directory is deleted on every path, including after a successful zip, so
            // the archive has to be complete and lie outside it.
            if (tmpFile != null) {
                try {
                    FileUtils.forceDelete(tmpFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Errors end here with the same empty string as "nothing to pack", so callers cannot tell
        // the two apart.
        return "";
    }
}
