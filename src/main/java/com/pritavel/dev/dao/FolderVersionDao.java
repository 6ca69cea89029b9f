package com.pritavel.dev.dao;

import com.pritavel.dev.bean.OperateLog;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * Writes operation-log rows to cloudstore_folderversion, each stamped with the next version number
 * for its folder, and undoes them by log id or by version range.
 */
public class FolderVersionDao {

	/**
	 * 记录操作日志
	 * @param folderId folderId与dataKey均不能为空
	 * @param dataKey
	 * @param objectType 
	 * @param operateType
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public String record(String folderId,String dataKey,String objectType,String operateType
				,String originName,String newName,String originContent,String newContent,int userid) throws Exception {
		// UUID with the hyphens stripped gives a 32-character id. The caller keeps it to recover
		// this entry later.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		recordWithId(uuid,folderId,dataKey,objectType,operateType,originName,newName,originContent,newContent,userid);
		return uuid;
	}
	
	/**
	 * 记录操作日志
	 * @param id id
	 * @param folderId folderId与dataKey均不能为空
	 * @param dataKey
	 * @param objectType 
	 * @param operateType
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordWithId(String id,String folderId,String dataKey,String objectType,String operateType
					,String originName,String newName,String originContent,String newContent,int userid) throws Exception {
		// Every exception in this body is printed and then swallowed, including the blank folderId
		// or dataKey check. Callers never see a failure and cannot tell that no row was written.
		try {
			if(StringUtils.isBlank(folderId) || StringUtils.isBlank(dataKey)){
				throw new Exception("invalid params");
			}
			
			// A blank id gets a fresh UUID, so recordForImport may be called without one.
			if(StringUtils.isBlank(id)){
				id = UUID.randomUUID().toString().replaceAll("-", "");
			}
			
			CodeEditDao editDao = new CodeEditDao();
			CodeFolderDao folderDao = new CodeFolderDao();
			String date = DateUtil.getNowDate();
			String time = DateUtil.getNowTime();
			
			// Runs before the version is read. If it throws, no version row is inserted and the
			// folder version is not updated.
			folderDao.checkRootFolder(folderId);
			
			RecordSet rs = new RecordSet();
			String insertSql = "insert into cloudstore_folderversion (id,parentid,userid,folderid,datakey,objecttype,operatetype"
					+ ",originname,newname,origincontent,newcontent,version,lastversion,restored,status,modifydate,modifytime) values (?,?,?,?,?,?"
					+ ",?,?,?,?,?,?,?,?,?,?,?)";
			
			// Version is per folder: new row version = current max + 1, lastversion = that max.
			// For example, max 4 gives version 5 and lastversion 4. If no row comes back or the
			// value is negative, both stay 0.
			int version = 0;
			int lastVersion = 0;
			String selectSql = "select max(version) as currentVersion from cloudstore_folderversion where folderid = ?";
			rs.executeQuery(selectSql, folderId);
			if(rs.next()){
				int currentVersion = rs.getInt("currentVersion");
				if(currentVersion >= 0){
					lastVersion = currentVersion;
					version = currentVersion + 1;
				}
			}
			
			// Values follow the insertSql column order. parentid is null for folder-level rows,
			// restored starts at 0 and status at null.
			rs.executeUpdate(insertSql, id,null,userid,folderId,dataKey,objectType,operateType,originName,newName
								,originContent,newContent,version,lastVersion,0,null,date,time);
			
			//set current folder version
			String sql = "update cloudstore_codefolder set version=?,modifydate=?,modifytime=? where id=? ";
			// Keeps cloudstore_codefolder.version equal to the version just written for this
			// folder.
			rs.executeUpdate(sql, version,DateUtil.getNowDate(),DateUtil.getNowTime(),folderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 使用parentid来记录版本
	 * @param parentId
	 * @param dataKey
	 * @param objectType 
	 * @param operateType
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public String recordForSub(String parentId,String dataKey,String objectType,String operateType
							,String originName,String newName,String originContent,String newContent,int userid) throws Exception {
		// Child rows are tied to a parent log id instead of a folder. Their versions are counted
		// per parentid, and the folder's own version is not changed. Returns the new id, or null
		// on any failure.
		try {
			String id = UUID.randomUUID().toString().replaceAll("-", "");
			
			String date = DateUtil.getNowDate();
			String time = DateUtil.getNowTime();
			RecordSet rs = new RecordSet();
			String insertSql = "insert into cloudstore_folderversion (id,parentid,userid,folderid,datakey,objecttype,operatetype"
					+ ",originname,newname,origincontent,newcontent,version,lastversion,restored,status,modifydate,modifytime) values (?,?,?,?,?,?"
					+ ",?,?,?,?,?,?,?,?,?,?,?)";
			
			int version = 0;
			int lastVersion = 0;
			String selectSql = "select max(version) as currentVersion from cloudstore_folderversion where parentid = ?";
			rs.executeQuery(selectSql, parentId);
			if(rs.next()){
				int currentVersion = rs.getInt("currentVersion");
				if(currentVersion >= 0){
					lastVersion = currentVersion;
					version = currentVersion + 1;
				}
			}
			
			// folderid is null, so these rows never match the folderid = ? queries, including the
			// version range selects in recoverVersion.
			rs.executeUpdate(insertSql, id,parentId,userid,null,dataKey,objectType,operateType,originName,newName
								,originContent,newContent,version,lastVersion,0,null,date,time);
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 记录新增操作
	 * @param folderId
	 * @param dataKey
	 * @param objectType 
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForInsert(String folderId,String dataKey,String objectType,String originName,String newName
													,String originContent,String newContent,int userid) throws Exception {
		// The operateType strings must match the cases switched on in recover, or the entry cannot
		// be undone.
		String operateType = "insert";
		record(folderId,dataKey,objectType,operateType,originName,newName,originContent,newContent,userid);
	}
	
	/**
	 * 记录新增文件
	 * @param folderId
	 * @param dataKey
	 * @param newName
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForInsertFile(String folderId,String dataKey,String newName,String newContent,int userid) throws Exception {
		// recoverForInsert treats only the exact value "file" as a file. Any other objectType is
		// undone as a folder.
		String objectType = "file";
		recordForInsert(folderId,dataKey,objectType,null,newName,null,newContent,userid);		
	}
	
	/**
	 * 记录新增文件夹
	 * @param folderId
	 * @param dataKey
	 * @param newName
	 * @param userid
	 * @throws Exception
	 */
	public void recordForInsertFolder(String folderId,String dataKey,String newName,int userid) throws Exception {
		String objectType = "folder";
		recordForInsert(folderId,dataKey,objectType,null,newName,null,null,userid);
	}
	
	/**
	 * 记录更新操作
	 * @param folderId
	 * @param dataKey
	 * @param objectType
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForUpdate(String folderId,String dataKey,String objectType,String originName
												,String newName,String originContent,String newContent,int userid) throws Exception {
		String operateType = "update";
		record(folderId,dataKey,objectType,operateType,originName,newName,originContent,newContent,userid);
	}
	
	/**
	 * 记录文件更新操作
	 * @param folderId
	 * @param dataKey
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForUpdateFile(String folderId,String dataKey,String originName,String newName
										,String originContent,String newContent,int userid) throws Exception {
		String objectType = "file";
		recordForUpdate(folderId,dataKey,objectType,originName,newName,originContent,newContent,userid);
	}
	
	/**
	 * 记录文件夹更新操作
	 * @param folderId
	 * @param dataKey
	 * @param originName
	 * @param newName
	 * @param userid
	 * @throws Exception
	 */
	public void recordForUpdateFolder(String folderId,String dataKey,String originName,String newName,int userid) throws Exception {
		String objectType = "folder";
		recordForUpdate(folderId,dataKey,objectType,originName,newName,null,null,userid);
	}
	
	/**
	 *  记录删除操作
	 * @param folderId
	 * @param dataKey
	 * @param objectType
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForDelete(String folderId,String dataKey,String objectType,String originName
											,String newName,String originContent,String newContent,int userid) throws Exception {
		String operateType = "delete";
		record(folderId,dataKey,objectType,operateType,originName,newName,originContent,newContent,userid);
	}
	
	/**
	 * 记录文件删除操作
	 * @param folderId
	 * @param dataKey
	 * @param originName
	 * @param originContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForDeleteFile(String folderId,String dataKey,String originName,String originContent,int userid) throws Exception {
		String opjectType = "file";
		recordForDelete(folderId,dataKey,opjectType,originName,null,originContent,null,userid);
	}
	
	/**
	 * 记录文件夹删除操作
	 * @param folderId
	 * @param dataKey
	 * @param originName
	 * @param userid
	 * @throws Exception
	 */
	public void recordForDeleteFolder(String folderId,String dataKey,String originName,int userid) throws Exception {
		String opjectType = "folder";
		recordForDelete(folderId,dataKey,opjectType,originName,null,null,null,userid);		
	}
	
	/**
	 * 记录已发布文件删除操作
	 * @param folderId
	 * @param dataKey
	 * @param originName
	 * @param userid
	 * @throws Exception
	 */
	public void recordForDeleteReleasedFile(String folderId,String dataKey,String originName,int userid) throws Exception {
		// recoverForDelete acts only on file and folder, so a releasedFile deletion is left as is
		// when recovered.
		String opjectType = "releasedFile";
		recordForDelete(folderId,dataKey,opjectType,originName,null,null,null,userid);
	}
	
	/**
	 * 记录文件发布操作
	 * @param folderId
	 * @param dataKey
	 * @param objectType
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForRelease(String folderId,String dataKey,String objectType,String originContent
									,String newContent,int userid) throws Exception {
		String operateType = "release";
		record(folderId,dataKey,objectType,operateType,null,null,originContent,newContent,userid);
	}
	
	/**
	 * 记录文件夹发布操作
	 * @param folderId
	 * @param dataKey
	 * @param userid
	 * @throws Exception
	 */
	public void recordForReleaseFolder(String folderId,String dataKey,int userid) throws Exception {
		String operateType = "release";
		String objectType = "folder";
		record(folderId,dataKey,objectType,operateType,null,null,null,null,userid);
	}
	
	/**
	 * 记录导出操作
	 * @param folderId
	 * @param dataKey
	 * @param userid
	 * @throws Exception
	 */
	public void recordForExport(String folderId,String dataKey,int userid) throws Exception {
		String operateType = "export";
		String objectType = "releasedFile";
		record(folderId,dataKey,objectType,operateType,null,null,null,null,userid);
	}
	
	/**
	 * 记录导入操作
	 * @param id
	 * @param folderId
	 * @param dataKey
	 * @param userid
	 * @throws Exception
	 */
	public void recordForImport(String id,String folderId,String dataKey,int userid) throws Exception {
		// recoverForImport finds child rows by parentid equal to this log's id. Children written
		// with recordForSub must use this same id as their parentId.
		String operateType = "import";
		String objectType = "releasedFile";
		recordWithId(id,folderId,dataKey,objectType,operateType,null,null,null,null,userid);
	}
	
	/**
	 * 记录恢复操作
	 * @param folderId
	 * @param dataKey
	 * @param objectType
	 * @param originName
	 * @param newName
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForRecover(String folderId,String dataKey,String objectType,String originName
												,String newName,String originContent,String newContent,int userid) throws Exception {
		String operateType = "recover";
		record(folderId,dataKey,objectType,operateType,originName,newName,originContent,newContent,userid);
	}
	
	/**
	 * 记录文件恢复操作
	 * @param folderId
	 * @param dataKey
	 * @param userid
	 * @throws Exception
	 */
	public void recordForRecoverFile(String folderId,String dataKey,int userid) throws Exception{
		String objectType = "file";
		recordForRecover(folderId,dataKey,objectType,null,null,null,null,userid);
	}
	
	/**
	 * 记录文件夹恢复操作
	 * @param folderId
	 * @param dataKey
	 * @param userid
	 * @throws Exception
	 */
	public void recordForRecoverFolder(String folderId,String dataKey,int userid) throws Exception{
		String objectType = "folder";
		recordForRecover(folderId,dataKey,objectType,null,null,null,null,userid);		
	}
	
	/**
	 * 记录还原版本操作
	 * @param folderId
	 * @param originContent
	 * @param newContent
	 * @param userid
	 * @throws Exception
	 */
	public void recordForRevert(String folderId,String originContent,String newContent,int userid) throws Exception {
		String operateType = "revert";
		// originContent and newContent carry version numbers as text. recoverForRevert parses them
		// back into from and to.
		record(folderId,null,null,operateType,null,null,originContent,newContent,userid);
	}
	
	/**
	 * 根据版本号的范围恢复
	 * @param folderId
	 * @param from
	 * @param to
	 * @param userid
	 * @throws Exception
	 */
	public void recoverVersion(String folderId,int from,int to,int userid) throws Exception {
		// Requires from >= to, both non-negative. Rows with to < version <= from are undone,
		// newest first. For example, from 7, to 4 undoes 7, 6, 5 and keeps 4. from == to undoes
		// nothing.
		if(from < 0 || to < 0 || from < to){
			throw new Exception("Invalid version");
		}
		
		RecordSet rs = new RecordSet();
		// Descending order undoes later operations before the earlier ones they were built on.
		String selectSql = "select id from cloudstore_folderversion where folderid = ? and version <= ? and version > ? order by version desc";
		rs.executeQuery(selectSql, folderId,from,to);
		while(rs.next()){
			String id = rs.getString("id");
			recover(id,userid);
		}
	}
	
	/**
	 * 根据版本号的范围恢复
	 * @param folderId
	 * @param to
	 * @param userid
	 * @throws Exception
	 */
	public void recoverVersion(String folderId,int to,int userid) throws Exception {
		RecordSet rs = new RecordSet();
		// from is the folder's latest version, so every entry after version to is undone.
		String selectSql = "select max(version) as version from cloudstore_folderversion where folderid = ? ";
		rs.executeQuery(selectSql, folderId);		
		if(rs.next()){
			int from = rs.getInt("version");
			recoverVersion(folderId,from,to,userid);			
		}
	}
	
	/**
	 * 通过版本id恢复代码
	 * @param id
	 * @param userid
	 * @throws Exception 
	 */
	public void recover(String id,int userid) throws Exception {
		if(StringUtils.isBlank(id)){
			throw new Exception("invalid params");
		}
		OperateLog log = get(id);
		
		// An unknown id is a no-op.
		if(log == null){
			return;
		}
		
		String operateType = getOperateType(id);
		
		// Types with no case here, such as recover, are ignored.
		switch(operateType){
			case "insert" : recoverForInsert(id,userid); break;
			case "update" : recoverForUpdate(id,userid); break;
			case "delete" : recoverForDelete(id,userid); break;
			case "release" : recoverForRelease(id,userid); break;
			case "export" : recoverForExport(id,userid); break;
			case "import" : recoverForImport(id,userid); break;
			case "revert" : recoverForRevert(id,userid); break;
		}
	}
	
	/**
	 * 恢复新增操作
	 * @param id
	 * @param userid
	 * @throws Exception
	 */
	public void recoverForInsert(String id,int userid) throws Exception {
		// An insert is undone by logically deleting the item it created.
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		
		OperateLog log = get(id);
		String dataKey = log.getDataKey();
		String objectType = log.getObjectType();
		
		// Case-sensitive here, while recoverForUpdate and recoverForDelete ignore case.
		if("file".equals(objectType)){
			segmentDao.logicalDelete(dataKey);
		}else {
			folderDao.logicalDelete(dataKey);
		}
	}
	
	/**
	 * 恢复更新操作
	 * @param id 版本id
	 * @param userid
	 * @throws Exception
	 */
	public void recoverForUpdate(String id,int userid) throws Exception {
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		
		OperateLog log = get(id);
		CodeEditDao editDao = new CodeEditDao();
		
		String dataKey = log.getDataKey();
		String folderId = log.getFolderId();
		String objectType = log.getObjectType();
		String originName = log.getOriginName();
		String newName = log.getNewName();
		
		// With the name unchanged, the entry is a content edit and the content is restored. With
		// the name changed, only the old name is restored.
		if("file".equalsIgnoreCase(objectType)){
			//判断名字是否相同，来采用不同的恢复方式
			if(StringUtils.equals(originName, newName)){
				// origincontent is read as an integer attachment id, and the stored text is
				// fetched from that attachment.
				String originContent = EcodeUtil.getAttachContent(Util.getIntValue(log.getOriginContent()));
				String newContent = log.getNewContent();
				segmentDao.recoverFile(dataKey, originContent, originContent, userid);
			}else {
				segmentDao.recoverName(dataKey, originName, userid);
			}
		}else if("folder".equalsIgnoreCase(objectType)){
			// For folders only the name is restored. Other object types are left unchanged.
			folderDao.recoverName(dataKey, originName, userid); 
		}
	}
	
	/**
	 * 恢复删除操作
	 * @param id
	 * @param userid
	 * @throws Exception
	 */
	public void recoverForDelete(String id,int userid) throws Exception {
		OperateLog log = get(id);
		CodeEditDao editDao = new CodeEditDao();
		
		String dataKey = log.getDataKey();
		String objectType = log.getObjectType();
		
		// Object types other than file and folder are not touched.
		if("file".equalsIgnoreCase(objectType)){
			editDao.logicalOperationFile(dataKey, 0);
		}else if("folder".equalsIgnoreCase(objectType)){
			editDao.logicalOperationFolder(dataKey, 0);
		}
	}
	
	/**
	 * 恢复发布操作
	 * @param id
	 * @param userid
	 */
	public void recoverForRelease(String id,int userid) {
		
	}
	
	/**
	 * 恢复导出操作
	 * @param id
	 * @param userid
	 */
	public void recoverForExport(String id,int userid) {
		
	}
	
	/**
	 * 恢复导入操作
	 * @param id
	 * @param userid
	 * @throws Exception
	 */
	public void recoverForImport(String id,int userid) throws Exception {
		OperateLog log = get(id);
		CodeEditDao editDao = new CodeEditDao();
		
		String dataKey = log.getDataKey();
		String folderId = log.getFolderId();
		
		// A dataKey of "y" marks an import that wrote child rows. Those children are undone newest
		// first, and only insert and update children are acted on. Any other import is undone by
		// logically deleting its whole folder.
		if("y".equalsIgnoreCase(dataKey)){
			RecordSet rs = new RecordSet();
			String selectSql = "select id,datakey,operatetype from cloudstore_folderversion where parentid = ? order by version desc";
			rs.executeQuery(selectSql, id);
			while(rs.next()){
				String tmp = rs.getString("id");
				dataKey = rs.getString("datakey");
				String operateType = rs.getString("operatetype");
				if("insert".equalsIgnoreCase(operateType)){
					recoverForInsert(tmp, userid);
				}else if("update".equalsIgnoreCase(operateType)){
					recoverForUpdate(tmp, userid);
				}
			}
		}else {
			editDao.logicalDeleteFolder(folderId, userid);
		}
	}
	
	/**
	 * 恢复还原操作
	 * @param id
	 * @param userid
	 * @throws Exception
	 */
	public void recoverForRevert(String id,int userid) throws Exception {
		OperateLog log = get(id);
		String dataKey = log.getDataKey();
		String folderId = log.getFolderId();
		// recoverVersion throws when these values give from < to or a negative number.
		int from = Util.getIntValue(log.getOriginContent());
		int to = Util.getIntValue(log.getNewContent());
		
		recoverVersion(folderId,from,to, userid);
		
	}
	
	/**
	 * 删除发布记录
	 * @param id
	 * @throws Exception
	 */
	public void deleteReleaseLog(String id) throws Exception {
		if(StringUtils.isBlank(id)){
			throw new Exception("invalid params");
		}
		
		RecordSet rs = new RecordSet();
		// The id is matched against folderid, so every release log of that folder is marked
		// deleted = 1. No row is removed.
		String sql = "update cloudstore_releaselog set deleted = ? where folderid = ?";
		rs.executeUpdate(sql, 1,id);
	}
	
	/**
	 * 根据id获取操作日志的实体
	 * @param id
	 * @return
	 */
	public OperateLog get(String id) {
		// Returns null when no row has this id. modTime is modifydate and modifytime joined by one
		// space.
		CodeEditDao editDao = new CodeEditDao();
		OperateLog log = new OperateLog();
		
		RecordSet rs = new RecordSet();
		String sql = "select * from cloudstore_folderversion where id = ?";
		rs.executeQuery(sql, id);
		
		if(rs.next()){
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
			String modTime = rs.getString("modifydate") + " " + rs.getString("modifytime");
			
			log.setId(id);
			log.setUserid(userid);
			log.setFolderId(folderId);
			log.setDataKey(dataKey);
			log.setObjectType(objectType);
			log.setOperateType(operateType);
			log.setOriginName(originName);
			log.setNewName(newname);
			log.setOriginContent(originContent);
			log.setNewContent(newContent);
			log.setVersion(version);
			log.setLastVersion(lastVersion);
			log.setRestored(restored);
			log.setStatus(status);
			log.setModTime(modTime);
			log.setUseridSpan(editDao.getUserName(userid));
		}else {
			return null;
		}
		return log;
	}
	
	/**
	 * 获取操作类型
	 * @param id
	 * @return
	 */
	public String getOperateType(String id) {
		// Returns null when no row has this id.
		RecordSet rs = new RecordSet();
		String sql = "select operatetype from cloudstore_folderversion where id = ?";
		rs.executeQuery(sql, id);
		
		if(rs.next()){
			return rs.getString("operatetype");
		}else {
			return null;
		}
	}
}
