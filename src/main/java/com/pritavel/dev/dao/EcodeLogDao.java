/*
 * Records code-change operations and rolls them back. log writes one cloudstore_ecodelog row and
 * bumps a folder version in a single transaction, numbering the new version one past the highest
 * found in cloudstore_folderversion. Rollback starts from a cloudstore_folderversion record id:
 * recover reads that record's operate type and passes it to a per-type handler, which undoes the
 * change through CodeSegmentDao, CodeFolderDao or CodeEditDao. recoverVersion walks a version
 * range newest first and calls recover on each record, and a revert record calls back into
 * recoverVersion.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.EcodeLog;
import com.pritavel.dev.bean.OperateLog;
import com.pritavel.dev.util.DateUtil;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.general.Util;

public class EcodeLogDao {
    /**
     * 写入日志
     *
     * @param log
     */
    public void log(EcodeLog log) {
        // A null log fails before any database work. A blank appId is checked further down, still
        // before the transaction does any work.
        if (log == null) {
            throw new NullPointerException("ecode log error | invalid params");
        }
        int userId = log.getUserId();
        String objectType = log.getObjectType();
        String firstOperateType = log.getFirstOperateType();
        String secondOperateType = log.getSecondOperateType();
        String clientIp = log.getClientIp();
        String serverIp = log.getServerIp();
        String appId = log.getAppId();
        String dataKey = log.getDataKey();
        String originContent = log.getOriginContent();
        String newContent = log.getNewContent();
        String status = log.getStatus();
        String restored = log.getRestored();
        // Date and time are read once, so the log row and the folder update below carry the same
        // timestamp.
        String modifyDate = DateUtil.getNowDate();
        String modifyTime = DateUtil.getNowTime();
        if (StringUtils.isBlank(appId)) {
            throw new NullPointerException("ecode log error | invalid appId");
        }
        RecordSetTrans rs = new RecordSetTrans();
        // Auto-commit is off so the log insert and the folder version update commit together or
        // roll back together.
        rs.setAutoCommit(false);
        String insertSql = "insert into cloudstore_ecodelog (objecttype,firstoperatetype,secondoperatetype,userid,clientip,serverip,appid,datakey,origincontent,newcontent,version,oldversion,status,modifydate,modifytime,restored) " +
                "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?)";
        String selectSql = "select max(version) as currentVersion from cloudstore_folderversion where appid = ?";
        try {
            // Both stay 0 when the query returns no row or a negative maximum. Example: a current
            // maximum of 7 gives oldVersion 7 and version 8.
            int version = 0;
            int oldVersion = 0;
            rs.executeQuery(selectSql, appId);
            if (rs.next()) {
                int currentVersion = rs.getInt("currentVersion");
                if (currentVersion >= 0) {
                    oldVersion = currentVersion;
                    version = currentVersion + 1;
                }
            }
            rs.executeUpdate(insertSql, objectType, firstOperateType, secondOperateType, userId, clientIp, serverIp, appId, dataKey, originContent, newContent, version, oldVersion, status, modifyDate, modifyTime, restored);
            //更新版本
            String sql = "update cloudstore_codefolder set version=?,modifydate=?,modifytime=? where id=? ";
            // The folder row whose id equals appId takes the new version number, which keeps it in
            // step with the log row just inserted.
            rs.executeUpdate(sql, version, modifyDate, modifyTime, appId);
            rs.commit();
        } catch (Exception e) {
            // A failure in the query, the insert or the update undoes both writes. The exception
            // is printed and not rethrown, so callers see a normal return.
            rs.rollback();
            e.printStackTrace();
        }
    }
    /**
     * 按版本序号回滚
     *
     * @param folderId 项目id
     * @param from     源版本
     * @param to       目标版本序号，-1是没有回退版本，0 是 v.0
     * @param userid   执行人id
     */
    public void recoverVersion(String folderId, int from, int to, int userid) throws Exception {
        // Rejects a negative target or a target above the source. Example: from 5 and to 2 select
        // versions 5, 4 and 3, newest first, so changes are undone in the reverse of the order
        // they were applied. When from equals to, nothing is selected.
        if(to<0||from<to)throw new Exception("Invalid version");
        RecordSet rs = new RecordSet();
        String selectSql = "select id from cloudstore_folderversion where folderid = ? and version <= ? and version > ? order by version desc";
        rs.executeQuery(selectSql, folderId, from, to);
        while (rs.next()) {
            String id = rs.getString("id");
            // Each record is recovered by its own id, and recover dispatches on that record's
            // operate type.
            recover(id, userid);
        }
    }

    /**
     * Rolls back from the folder's highest recorded version down to to. It reads max(version) and
     * passes it to the four-argument overload, which applies the range checks.
     */
    public void recoverVersion(String folderId,int to,int userid) throws Exception{
        RecordSet rs = new RecordSet();
        //查询最大版本号
        String selectSql = "select max(version) as version from cloudstore_folderversion where folderid = ? ";
        rs.executeQuery(selectSql, folderId);
        if (rs.next()) {
            int from = rs.getInt("version");//最大
            recoverVersion(folderId,from,to,userid);
        }
    }
    /**
     * 回滚某个历史记录，通过历史记录id
     *
     * @param id     历史信息id
     * @param userid 执行人id
     */
    public void recover(String id, int userid) throws Exception {
        if (StringUtils.isBlank(id)) {
            throw new Exception("invalid params");
        }
        // A record id with no row is ignored silently rather than raising.
        OperateLog log = get(id);
        if (log == null) {
            return;
        }
        String operateType = getOperateType(id);
        // Matching is case-sensitive. Operate types other than these seven match no case and leave
        // the data unchanged. The release and export handlers are empty.
        switch (operateType) {
            case "insert": {
                recoverForInsert(id, userid);
                break;
            }
            case "update": {
                recoverForUpdate(id, userid);
                break;
            }
            case "delete": {
                recoverForDelete(id, userid);
                break;
            }
            case "release": {
                recoverForRelease(id, userid);
                break;
            }
            case "export": {
                recoverForExport(id, userid);
                break;
            }
            case "import": {
                recoverForImport(id, userid);
                break;
            }
            case "revert": {
                recoverForRevert(id, userid);
                break;
            }
        }
    }

    /**
     * 返回插入日志的回滚信息
     *
     * @param id
     * @param userid
     */
    public void recoverForInsert(String id, int userid) throws Exception {
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        OperateLog log = get(id);
        String dataKey = log.getDataKey();
        String objectType = log.getObjectType();
        // An insert is undone by logically deleting the created object. A file goes through the
        // segment DAO, and every other object type is handled as a folder.
        if ("file".equals(objectType)) {
            segmentDao.logicalDelete(dataKey);
        } else {
            folderDao.logicalDelete(dataKey);
        }
    }

    /**
     * 返回更新日志的回滚信息
     *
     * @param id
     * @param userid
     */

    public void recoverForUpdate(String id, int userid) throws Exception {
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        OperateLog log = get(id);
        CodeEditDao codeEditDao = new CodeEditDao();
        String dataKey = log.getDataKey();
        String folderId = log.getFolderId();
        String objectType = log.getObjectType();
        String originName = log.getOriginName();
        String newName = log.getNewName();
        // When a file's origin and new names match, it was an edit and its content is restored.
        // When the names differ, it was a rename and only the old name is restored. For folders,
        // only renames are restored.
        if ("file".equalsIgnoreCase(objectType)) {
            if (StringUtils.equals(originName, newName)) {//非重命名
                String originContent = log.getOriginContent();
                String newContent = log.getNewContent();
                segmentDao.recoverFile(dataKey, originContent, originContent,userid);
            } else {//重命名
                segmentDao.recoverName(dataKey, originName,userid);
            }
        } else if ("folder".equalsIgnoreCase(objectType)) {//重命名
            folderDao.recoverName(dataKey, originName,userid);
        }
    }

    /**
     * 返回删除日志的回滚信息
     *
     * @param id
     * @param userid
     */
    public void recoverForDelete(String id, int userid) throws Exception {
        OperateLog log = get(id);
        CodeEditDao codeEditDao = new CodeEditDao();
        String dataKey = log.getDataKey();
        String objectType = log.getObjectType();
        if ("file".equalsIgnoreCase(objectType)){
            // A delete is undone by calling the file or folder logical operation with flag 0.
            // Object types other than file or folder are left alone.
            codeEditDao.logicalOperationFile(dataKey,0);
        }else if ("folder".equalsIgnoreCase(objectType)){
            codeEditDao.logicalOperationFolder(dataKey,0);
        }
    }

    /**
     * 返回发布日志的回滚信息
     * 发布过程不能回滚，即不能恢复发布状态
     *
     * @param id
     * @param userid
     */
    public void recoverForRelease(String id, int userid) {

    }

    /**
     * 返回导出日志的回滚信息
     * 外部导出操作，不能回滚，只能撤销导出操作
     *
     * @param id
     * @param userid
     */
    public void recoverForExport(String id, int userid) {

    }

    /**
     * 返回导入日志的回滚信息
     * 系统外导入，不能回滚外部导入，只能根据id逻辑删除项目
     *
     * @param id
     * @param userid
     */
    public void recoverForImport(String id, int userid) throws Exception {
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        OperateLog log = get(id);
        CodeEditDao codeEditDao = new CodeEditDao();
        String dataKey = log.getDataKey();
        String folderId = log.getFolderId();
        // When the data key is "y" (any case), the child records whose parentid equals this
        // record's id are undone newest version first, and only their insert and update records
        // are handled. Otherwise the whole folder named by folderId is logically deleted for
        // userid.
        if ("y".equalsIgnoreCase(dataKey)) {//是项目
            RecordSet rs = new RecordSet();
            String selectSql = "select id,datakey,operatetype from cloudstore_folderversion where parentid = ? order by version desc";
            rs.executeQuery(selectSql, id);
            while (rs.next()) {
                String tmp = rs.getString("id");
                dataKey = rs.getString("datakey");
                String operateType = rs.getString("operatetype");
                if ("insert".equalsIgnoreCase(operateType)) {
                    recoverForInsert(tmp, userid);//回滚
                } else if ("update".equalsIgnoreCase(operateType)) {
                    recoverForUpdate(tmp, userid);
                }
            }
        } else {
            codeEditDao.logicalDeleteFolder(folderId, userid);
        }
    }

    /**
     * 返回回退日志的回滚信息
     *
     * @param id
     * @param userid
     */
    public void recoverForRevert(String id, int userid) throws Exception {
        OperateLog log = get(id);
        String dataKey = log.getDataKey();
        String folderId = log.getFolderId();
        // The source version is read from origin content and the target from new content. Undoing
        // the revert replays recoverVersion over that range of the same folder, so a pair that
        // fails the range check raises "Invalid version".
        int from = Util.getIntValue(log.getOriginContent());
        int to = Util.getIntValue(log.getNewContent());
        recoverVersion(folderId,from,to,userid);
    }

    public void deleteReleaseLog(String id) throws Exception {
        if (StringUtils.isBlank(id)) {
            throw new Exception("invalid params");
        }
        RecordSet rs = new RecordSet();
        // Marks every release log of the folder as deleted rather than removing rows. The id
        // passed in is matched against folderid.
        String sql = "update cloudstore_releaselog set deleted = ? where folderid = ?";
        rs.executeUpdate(sql, 1, id);
    }

    /**
     * 获取指定记录，通过主键id
     *
     * @param id 主键id
     */
    public OperateLog get(String id) {
        // Returns a filled OperateLog only when a row exists and null otherwise; recover treats
        // null as nothing to undo.
        CodeEditDao codeEditDao = new CodeEditDao();
        OperateLog log = new OperateLog();
        RecordSet rs = new RecordSet();
        String sql = "select * from cloudstore_folderversion where id = ?";
        rs.executeQuery(sql, id);
        if (rs.next()) {
            int userid = rs.getInt("userid");
            String folderId = rs.getString("folderid");
            String dataKey = rs.getString("datakey");
            String objectType = rs.getString("objecttype");
            String operateType = rs.getString("operatetype");
            String originName = rs.getString("originname");
            String newname = rs.getString("newname");
            String originContent = rs.getString("origincontent");
            String newContent = rs.getString("newcontent");
            int version = rs.getInt("version");
            int lastVersion = rs.getInt("lastversion");
            String restored = rs.getString("restored");
            String status = rs.getString("status");
            // The date and time columns are joined with one space into a single display value.
            String modTime = rs.getString("modifydate") + " " + rs.getString("modifytime");

            log.setId(id);//版本id
            log.setUserid(userid);//操作人id
            log.setFolderId(folderId);//项目id
            log.setDataKey(dataKey);
            log.setObjectType(objectType);//操作对象类型，文件夹、文件
            log.setOperateType(operateType);//操作类型
            log.setOriginName(originName);
            log.setNewName(newname);
            log.setOriginContent(originContent);
            log.setNewContent(newContent);
            log.setVersion(version);//本版本，对应folder codefolder version
            log.setLastVersion(lastVersion);//最后版本
            log.setRestored(restored);//对当前版本是否有过恢复操作y已恢复，n未恢复
            log.setStatus(status);//操作完成状态
            log.setModTime(modTime);//操作时间
            // The user's display name is looked up through CodeEditDao on each call.
            log.setUseridSpan(codeEditDao.getUserName(userid));
            return log;
        }
        return null;
    }

    /**
     * 获取指定记录的类型，通过主键id
     *
     * @param id 主键id
     */
    public String getOperateType(String id) {
        // Reads only the operate type column and returns null when no row matches.
        RecordSet rs = new RecordSet();
        String sql = "select operatetype from cloudstore_folderversion where id = ?";
        rs.executeQuery(sql, id);
        if (rs.next()) {
            return rs.getString("operatetype");
        }
        return null;
    }
}
