/*
 * Records, lists, restores and compares saved versions of an app's code. Each version is a row in
 * cloudstore_appversion that points to an exported zip, both as an attachment id and as a file in
 * the backup folder. add and backup export the app only when CodeFolderDao reports it modified.
 * They register the zip as an attachment, move it from the temporary export folder to the backup
 * folder, and call insert, which numbers the row one past the app's newest version and clears the
 * modified flag. revert imports a stored version's attachment and then backs up the result, and
 * compare hands two versions' attachment ids to AppService.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.entry.PagingManager;
import com.pritavel.dev.entry.TreeType;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.AppService;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * Stateless: each method builds its own RecordSet and service objects, so one instance can be
 * reused across calls.
 */
public class AppVersionDao {

    /**
     * 新增版本
     *
     * @param appVersion
     * @throws Exception
     */
    public void add(AppVersion appVersion) throws Exception {

        String appId = appVersion.getAppId();
        if (StringUtils.isBlank(appId)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }

        CodeFolderDao folderDao = new CodeFolderDao();
        // When the folder is not flagged as modified, the method returns without exporting or
        // writing a row, so callers get no signal that nothing was saved.
        boolean isReallyModified = folderDao.hasModified(appId);
        if (!isReallyModified) {
            return;
        }

        String rootPath = EcodeUtil.getRootPath();

        CompatibleService compatibleService = new CompatibleService();
        // The returned name has no extension; appending ".zip" gives the file that the export left
        // in the temporary export folder under the root path.
        String urlName = compatibleService.exportZip(appId, true, false, null, null);

        if (StringUtils.isBlank(urlName)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }

        String zipName = urlName + ".zip";

        String url = rootPath + PathConst.EXPORT_TMPFILE + zipName;
        File from = new File(url);
        // The attachment is created from the temporary file before it is moved, and its id is what
        // revert and compare later use to read this version's contents.
        int backId = EcodeUtil.newAttachment(from);


        appVersion.setFileId(backId);

        // A failed copy or delete is only printed, and the row is still inserted with the
        // attachment id set but with whatever filePath the caller supplied, possibly null.
        try {
            String targetPath = rootPath + PathConst.ECODE_BACKUP + zipName;
            FileUtils.copy(from, new File(targetPath));
            FileUtils.forceDelete(from);
            appVersion.setFilePath(targetPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        insert(appVersion);
    }

    /**
     * Builds a bare version carrying only the app id and an action type, and lets backup do the
     * export and insert.
     */
    public void backupAutoPreserve(String appId) throws Exception {
        AppVersion appVersion = new AppVersion();
        appVersion.setAppId(appId);
        appVersion.setActionType("autoPreserve");
        backup(appVersion);
    }

    /**
     * Stores the same "autoPreserve" action type as backupAutoPreserve, so rows made here cannot
     * be told apart from it by action type.
     */
    public void backupAfterImport(String appId) throws Exception {
        AppVersion appVersion = new AppVersion();
        appVersion.setAppId(appId);
        appVersion.setActionType("autoPreserve");
        backup(appVersion);
    }

    /**
     * 上传覆盖之前备份(当前服务器上的版本)
     *
     * @param appId
     * @throws Exception
     */
    public void backupBeforeUpload(String appId) throws Exception {
        AppVersion appVersion = new AppVersion();
        appVersion.setAppId(appId);
        appVersion.setActionType("autoPreserve");
        backup(appVersion);
    }

    /**
     * 上传覆盖之后备份
     *
     * @param appId
     * @throws Exception
     */
    public void backupAfterUpload(String appId) throws Exception {
        AppVersion appVersion = new AppVersion();
        appVersion.setAppId(appId);
        appVersion.setActionType("autoPreserve");
        backup(appVersion);
    }

    /**
     * Same flow as add but uses export instead of exportZip, and copy or delete failures
     * propagate, so no row is inserted in that case. Any other fields already set on appVersion,
     * such as userId or restoreId, are carried into the row.
     */
    public void backup(AppVersion appVersion) throws Exception {
        String appId = appVersion.getAppId();
        if (StringUtils.isBlank(appId)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }

        CodeFolderDao folderDao = new CodeFolderDao();
        boolean isReallyModified = folderDao.hasModified(appId);
        if (!isReallyModified) {
            return;
        }

        String rootPath = EcodeUtil.getRootPath();

        CompatibleService compatibleService = new CompatibleService();
        String urlName = compatibleService.export(appId, false);

        if (StringUtils.isBlank(urlName)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }

        String zipName = urlName + ".zip";

        String url = rootPath + PathConst.EXPORT_TMPFILE + zipName;
        File from = new File(url);
        int backId = EcodeUtil.newAttachment(from);


        appVersion.setFileId(backId);

        String targetPath = rootPath + PathConst.ECODE_BACKUP + zipName;
        FileUtils.copy(from, new File(targetPath));
        FileUtils.forceDelete(from);
        appVersion.setFilePath(targetPath);
        insert(appVersion);
    }


    /**
     * The version number is derived from the stored rows rather than from appVersion, and date and
     * time are taken from the clock at insert time.
     */
    public void insert(AppVersion appVersion) throws EcodeException {

        int id = 0;

        String appId = appVersion.getAppId();
        String actionType = appVersion.getActionType();
        String userId = appVersion.getUserId();
        int version = 1;
        int oldVersion = 0;
        int fileId = appVersion.getFileId();
        int restoreId = appVersion.getRestoreId();
        String filePath = appVersion.getFilePath();
        String content = appVersion.getContent();
        String clientIp = appVersion.getClientIp();
        String serverIp = appVersion.getServerIp();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        String status = appVersion.getStatus();


        // The newest row by id supplies the current version. For example, if the latest row has
        // version 4, the new row gets oldversion 4 and version 5. With no rows, version stays 1
        // and oldversion stays 0.
        String select = "select id,version from cloudstore_appversion where appid = ? order by id desc";
        String sql = "insert into cloudstore_appversion (appid,actiontype,userid,version,oldversion,fileid,filepath,content,clientip,serverip,modifydate,modifytime,status,restoreid) values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";

        RecordSet rs = new RecordSet();

        rs.executeQuery(select, appId);
        if (rs.next()) {
            oldVersion = rs.getInt("version");
            version = oldVersion + 1;
        }

        // restoreId stays 0 unless revert supplied it, which links a restore row to the version it
        // came from.
        rs.executeUpdate(sql, appId, actionType, userId, version, oldVersion, fileId, filePath, content, clientIp, serverIp, date, time, status, restoreId);

        // 标记清除
        CodeFolderDao folderDao = new CodeFolderDao();
        // Clearing the flag after the insert makes the next add or backup a no-op until the code
        // folder is flagged modified again.
        folderDao.closeModifiedStatus(appId);
    }

    public List<AppVersion> list(String appId) {

        // A blank app id yields an empty, non-null list.
        List<AppVersion> list = new ArrayList<AppVersion>(1);

        if (StringUtils.isBlank(appId)) {
            return list;
        }


        // The user id is joined against two user tables, and rows are newest first, matching the
        // order insert uses to find the current version.
        String select = "select app.*,hrm.lastname,hrmr.lastname as mlastname from cloudstore_appversion app left join hrmresource hrm on app.userid = hrm.id left join hrmresourcemanager hrmr on app.userid = hrmr.id where app.appid = ? order by app.id desc";
        RecordSet rs = new RecordSet();

        rs.executeQuery(select, appId);
        while (rs.next()) {
            AppVersion appVersion = new AppVersion();
            appVersion.setId(rs.getInt("id"));

            appVersion.setActionType(rs.getString("actiontype"));
            appVersion.setUserId(rs.getString("userid"));
            appVersion.setContent(rs.getString("content"));
            appVersion.setClientIp(rs.getString("clientip"));
            appVersion.setServerIp(rs.getString("serverip"));
            appVersion.setModifyDate(rs.getString("modifydate"));
            appVersion.setModifyTime(rs.getString("modifytime"));
            appVersion.setVersion(rs.getInt("version"));
            appVersion.setOldVersion(rs.getInt("oldversion"));
            appVersion.setStatus(rs.getString("status"));

            String hrmName = rs.getString("lastname");
            String manName = rs.getString("mlastname");

            // The display name prefers the hrmresource name and falls back to the manager-table
            // name, which is null when neither join matches.
            if (StringUtils.isNotBlank(hrmName)) {
                appVersion.setUserName(hrmName);
            } else {
                appVersion.setUserName(manName);
            }
            appVersion.setManName(manName);

            list.add(appVersion);
        }

        return list;
    }

    /**
     * Paging and filtering are left entirely to PagingManager; the returned map's layout is
     * defined there.
     */
    public Map list(AppVersion appVersion, int page, int size) throws Exception {
        PagingManager pagingManager = new PagingManager();
        return pagingManager.appVersionList(appVersion, page, size);
    }


    /**
     * 还原Ecode
     *
     * @param appVersion
     * @throws Exception
     */
    public void revert(AppVersion appVersion) throws Exception {
        // restoreId holds the id of the version row to restore; it also ends up on the backup row
        // written afterwards.
        int id = appVersion.getRestoreId();
        if (id <= 0) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        appVersion.setActionType("restore");
        String userId = appVersion.getUserId();
        String appId = appVersion.getAppId();


        String select = "select * from cloudstore_appversion where id = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(select, id);
        String filePath = null;
        int fileId = 0;

        if (rs.next()) {
            String aid = rs.getString("appid");
            // The requested row must belong to the app named by the caller, so a version of one
            // app cannot be imported over another.
            if (!StringUtils.equals(aid, appId)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_FILE);
            }

            filePath = rs.getString("filepath");
            fileId = rs.getInt("fileid");

            // A row without an attachment cannot be restored, because the import reads the zip by
            // attachment id.
            if (fileId <= 0) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_FILE);
            }

            //调用恢复
            CompatibleService compatibleService = new CompatibleService();
            JSONObject json = new JSONObject();
            json.put("recordVersion", "n");
            // The user id string is parsed with Util.getIntValue, and the options are passed as a
            // JSON string with recordVersion set to "n".
            compatibleService.importDemo(fileId, Util.getIntValue(userId), json.toJSONString());
        } else {
            throw new EcodeException(ExceptionEnum.APP_VERSION_NOT_EXISTS);
        }
        // After the import, the current state is saved as a new version with action type
        // "restore", provided the code folder is flagged modified.
        backup(appVersion);
    }

    /**
     * 比较版本(otherId不大于0时和上一版本比较)
     *
     * @param id
     * @param otherId
     * @throws Exception
     */
    public TreeType compare(int id, int otherId) throws Exception {
        if (id <= 0) {
            throw new EcodeException(ExceptionEnum.APP_VERSION_NOT_EXISTS);
        }
        AppService appService = new AppService();
        int fileId = 0;
        int oldFileId = 0;
        String appId = null;

        RecordSet rs = new RecordSet();

        String sql = "select * from cloudstore_appversion where id = ?";

        // With no second id, the version is compared with its predecessor, found by the version
        // number stored in its oldversion column.
        if(otherId <= 0){
            rs.executeQuery(sql, id);
            if(rs.next()){
                appId = rs.getString("appid");

                boolean isGrand = new CodeFolderDao().isGrand(appId);
                // For an app that CodeFolderDao.isGrand reports true for, no comparison is made
                // and null is returned.
                if(isGrand){
                    return null;
                }
                fileId = rs.getInt("fileid");
                int version = rs.getInt("version");
                int oldVersion = rs.getInt("oldversion");
                sql = "select * from cloudstore_appversion where appid = ? and version = ?";
                // For a first version, oldversion is 0, so usually no row matches and oldFileId
                // stays 0 when AppService.compare is called.
                rs.executeQuery(sql,appId,oldVersion);
                if(rs.next()){
                    oldFileId = rs.getInt("fileid");
                }

                return appService.compare(appId,fileId,oldFileId,null);

            }
            throw new EcodeException(ExceptionEnum.APP_VERSION_NOT_EXISTS);
        }else {
            // Both rows come from one query; each is matched by id, so the order they arrive in
            // does not matter.
            sql = "select * from cloudstore_appversion where id = ? or id = ?";
            rs.executeQuery(sql, id, otherId);

            String aid1 = null;
            String aid2 = null;
            while (rs.next()) {
                int cid = rs.getInt("id");
                int cfid = rs.getInt("fileid");
                appId = rs.getString("appid");

                if (id == cid) {
                    fileId = cfid;
                    aid1 = appId;
                } else if (otherId == cid) {
                    oldFileId = cfid;
                    aid2 = appId;
                }
            }

            // When both ids are equal only one row exists, so the version's tree is read on its
            // own instead of being compared with itself.
            if (id == otherId) {
                return appService.readTree(fileId, appId, "constant");
            }

            // If either id has no row, its app id stays null and the mismatch check fails unless
            // both ids are missing.
            if (!StringUtils.equals(aid1, aid2)) {
                throw new EcodeException(ExceptionEnum.APP_NOT_MATCH);
            }

            // The file of id is passed as the newer side and the file of otherId as the older
            // side.
            return appService.compare(appId, fileId, oldFileId, null);
        }

    }

}
