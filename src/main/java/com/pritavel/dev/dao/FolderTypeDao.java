/*
 * Manages a tree of categories stored in cloudstore_foldertype. Each row points to its parent
 * through parentid, and top-level rows use "root". Rows carry a deleted flag for soft deletes, a
 * shownum that sets display order, and a flownum that is combined with the stored name through
 * CodeEditUtil.flowName to form the name that must be unique among siblings. Code folders in
 * cloudstore_codefolder belong to a category through their foldertype column. Subtree operations
 * first collect ids by recursing over parentid and then bind them as one IN list. Delete and
 * recover run inside a RecordSetTrans and cascade to code folders through CodeEditDao.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.FolderType;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.hrm.User;

public class FolderTypeDao {
	
	/**
	 * 获取当前用户有权限的子分类列表
	 * @param typeId
	 * @param user
	 * @return
	 */
	public List<FolderType> typeList(String typeId,User user){
		// A blank id means the top level, which is stored as the literal parentid "root".
		if(StringUtils.isBlank(typeId)){
			typeId = "root";
		}
		CodeEditDao editDao = new CodeEditDao();
		List<FolderType> datas = new ArrayList<FolderType>();
		RecordSet rs = new RecordSet();
		String sql = "select * from cloudstore_foldertype where deleted = ? and parentid = ? order by shownum,createdate,createtime asc";
		// Rows come back ordered by shownum, so the rows moved to the top by topping, which have
		// the lowest shownum, are listed first.
		rs.executeQuery(sql,0,typeId);
		while(rs.next()){
			String id = rs.getString("id");
			String name = rs.getString("name");
			int showNum = rs.getInt("shownum");
			int flowNum = rs.getInt("flownum");
			int creater = rs.getInt("creater");
			String status = rs.getString("status");
			String parentId = rs.getString("parentid");
			String createDate = rs.getString("createdate");
			String createTime = rs.getString("createtime");
			String modifyDate = rs.getString("modifydate");
			String modifyTime = rs.getString("modifytime");
			String allowRelease = rs.getString("allowrelease");
			String businessType = rs.getString("businesstype");
			String cloudSharing = rs.getString("cloudsharing");
			String caseVersion = rs.getString("caseversion");
			String businessId = rs.getString("businessid");
			String officialPlugin = rs.getString("officialplugin");
			
			FolderType type = new FolderType();
			type.setId(id);
			// The stored name is shown in its flowName form, which is the same form that flowNum
			// and nameList compare against.
			type.setName(CodeEditUtil.flowName(name, flowNum));
			type.setParentId(parentId);
			type.setShowNum(showNum);
			type.setFlowNum(flowNum);
			type.setCreater(creater);
			type.setCreaterName(editDao.getUserName(creater));
			type.setStatus(status);
			type.setCreTime(createDate+" "+createTime);
			type.setModTime(modifyDate+" "+modifyTime);
			type.setAllowRelease(allowRelease);
			type.setBusinessType(businessType);
			type.setCloudSharing(cloudSharing);
			type.setCaseVersion(caseVersion);
			type.setBusinessId(businessId);
			type.setOfficialPlugin(officialPlugin);
			// When a row has a non-deleted child category, hasChildv2 returns 1 and the item is
			// reported as "type". When it has only non-deleted code folders, it returns 2 and the
			// item is reported as "project". When it has neither, it returns 0 and the stored
			// businesstype is kept. This value overrides the column for display only and is not
			// written back.
			int hasChildv2 = hasChildv2(id);
			if(hasChildv2 > 0){
				type.setHasChild(true);
			}else{
				type.setHasChild(false);
			}
			if(hasChildv2 == 1){
				type.setBusinessType("type");
			}else if(hasChildv2 == 2){
				type.setBusinessType("project");
			}
			datas.add(type);
		}
		// Permission filtering runs after the whole list is built. Items for which hasRightByType
		// gives a blank string are dropped, and the remaining items carry that string as their
		// current permission.
		AuthorityManager manager = new AuthorityManager();
		List<FolderType> list = new ArrayList<FolderType>();
		if(datas.size() > 0){
			for(FolderType fo : datas){
				String id = fo.getId();
				String authority = manager.hasRightByType(id, user);
				if(StringUtils.isNotBlank(authority)){
					fo.setCurrentPermission(authority);
					list.add(fo);
				}
			}
		}
		return list;
	}
	
	/**
	 * Creates a category under the given parent with a new 32-character hex id and a null status.
	 * The caller's object is updated with that id and with the display name, and the id is
	 * returned.
	 */
	public String insert(FolderType type,String clientIp) throws Exception{
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		String name = type.getName();
		if(StringUtils.isBlank(name)||!CodeEditUtil.regulatedName(name)){
			throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
		}
		String parentId = type.getParentId();
		// shownum is one above the largest shownum among all non-deleted rows in the table, not
		// only the siblings. For example, with a current maximum of 7 the new row gets 8, which
		// places it last.
		int showNum = maxShowNum()+1;
		// If the name already exists among the siblings, flowNum picks the first free suffix
		// number, so a duplicate name is stored as is with a higher flownum.
		int flowNum = flowNum(parentId, name);
		int creater = type.getCreater();
		int deleted = 0;
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSet rs = new RecordSet();
		String sql = "insert into cloudstore_foldertype (id,name,shownum,flownum,creater,deleted,status,createdate,createtime,modifydate,modifytime,parentid) values (?,?,?,?,?, ?,?,?,?,?, ?,?)";
		rs.executeUpdate(sql,id,name,showNum,flowNum,creater,
				deleted,null,date,time,date,time,parentId);
		type.setId(id);
		type.setName(CodeEditUtil.flowName(name, flowNum));		
		return id;
	}
	
	/**
	 * Returns null and does nothing when the id is blank. When a row with that id already exists,
	 * even a deleted one, the row is renamed and undeleted instead of being inserted, and null is
	 * returned. Only a real insert returns the id.
	 */
	public String insertType(FolderType type) throws Exception{
		String id = type.getId();
		if(StringUtils.isBlank(id)){
			return null;
		}
		boolean exist = typeExist(id);
		if(exist){
			updateName(id, type.getName());
			updateStatus(id);
			return null;
		}
		String name = type.getName();
		if(StringUtils.isBlank(name)||!CodeEditUtil.regulatedName(name)){
			throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
		}
		String parentId = type.getParentId();
		// A blank or "root" parent counts as existing. Any other parent must be a row in the
		// table, whether deleted or not.
		if(!parentIdExist(parentId)){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		//业务id
		String businessId = type.getBusinessId();
		String businessType = type.getBusinessType();
		String officialPlugin = type.getOfficialPlugin();
		
		// The shownum on the passed object is ignored here and recomputed from maxShowNum, so
		// callers such as copyType cannot choose the stored order.
		int showNum = maxShowNum()+1;
		int flowNum = flowNum(parentId, name);
		int creater = type.getCreater();
		int deleted = 0;
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSet rs = new RecordSet();
		String sql = "insert into cloudstore_foldertype "
				+ "(id,name,shownum,flownum,creater,deleted,status,createdate,"
				+ "createtime,modifydate,modifytime,"
				+ "parentid,businessid,businesstype,officialplugin) "
				+ "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";
		rs.executeUpdate(sql,id,name,showNum,flowNum,creater,
				deleted,null,date,time,date,time,parentId,
				businessId,businessType,officialPlugin);
		return id;
	}
	/**
	 * update
	 * @param id
	 * @param name
	 */
	public void updateTypeName(String id,String name,int userId,String clientIp) throws Exception {
		// Validation order matters for callers: an unknown id or a blank name gives
		// INVALID_PARAMS, the one fixed id below gives OPERATING_NOT_PERMIT, and a name that fails
		// regulatedName gives ILLEGAL_NAME.
		boolean typeExist = typeExist(id);
		if(!typeExist){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		if(StringUtils.isBlank(name)){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		if("f7dc85d3db774409b45d82b4f91668c6".equals(id)){
			throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
		}
		boolean regulateName = CodeEditUtil.regulatedName(name);
		if(!regulateName){
			throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
		}
		// getName returns the flowName form, so the new name is compared with the displayed name,
		// and a request that repeats the current display name writes nothing.
		String originName = getName(id);
		if(StringUtils.equals(name, originName)){
			return;
		}
		String parentId = getParentId(id);
		// flownum is recomputed among the current parent's non-deleted children, so a clashing new
		// name gets a free suffix number instead of an error.
		int flowNum = flowNum(parentId, name);
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set name = ?,flownum = ?,modifydate = ?,modifytime = ? where id = ?";
		rs.executeUpdate(sql,name,flowNum,date,time,id);
	}
	
	
	/**
	 * Same rename as updateTypeName, used by insertType. It does not check that the id exists, and
	 * for the fixed id it returns silently instead of throwing.
	 */
	public void updateName(String id,String name) throws Exception {
		if("f7dc85d3db774409b45d82b4f91668c6".equals(id)){
			return;
		}
		if(StringUtils.isBlank(name)){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		boolean regulateName = CodeEditUtil.regulatedName(name);
		if(!regulateName){
			throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
		}
		String originName = getName(id);
		if(StringUtils.equals(name, originName)){
			return;
		}
		String parentId = getParentId(id);
		int flowNum = flowNum(parentId, name);
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set name = ?,flownum = ?,modifydate = ?,modifytime = ? where id = ?";
		rs.executeUpdate(sql,name,flowNum,date,time,id);
	}
	
	/**
	 * Only clears the deleted flag. The modify date and time are left unchanged.
	 */
	public void updateStatus(String id){
		if(StringUtils.isBlank(id)){
			return;
		}
		
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set deleted = 0 where id = ?";
		rs.executeUpdate(sql,id);
	}
	
	/**
	 * Soft-deletes a category together with its non-deleted descendant categories and the code
	 * folders they contain. The whole operation is refused if any top-level code folder in that
	 * subtree is locked.
	 */
	public void logicalDelete(String id,int userId,String clientIp) throws Exception{
		
		boolean typeExist = typeExist(id);
		if(!typeExist){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		if(!canDelete(id)){
			throw new EcodeException(ExceptionEnum.UNDELETABLE);
		}
		
		CodeEditDao editDao = new CodeEditDao();
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSetTrans rs = new RecordSetTrans();
		rs.setAutoCommit(false);
		try {
			boolean containsLockedFolder = false;
			
			// getTypeIdString follows only non-deleted children, so descendants that were already
			// deleted keep their own deleted flag and dates.
			String subTypeIdList = getTypeIdString(id);
			List<String> params = new ArrayList<String>();
			// objects[0] is placed into the SQL as the IN-list text, and params carries the
			// matching bound ids. The same pair is reused by every statement below.
			Object[] objects = DBUtil.transListIn(subTypeIdList, params);
			String selectSql = "select islocked from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype in ("+objects[0]+")";
			// Only code folders at the top level (parentid "root") are checked for the lock flag
			// "y". A single locked folder is enough to throw CONTAINS_LOCKED_FOLDER, which is
			// caught below, rolled back and rethrown.
			rs.executeQuery(selectSql,0,"root",params);
			while(rs.next()){
				String islocked = rs.getString("islocked");
				if("y".equals(islocked)){
					//存在锁
					containsLockedFolder = true;
				}
			}
			if(containsLockedFolder){
				throw new EcodeException(ExceptionEnum.CONTAINS_LOCKED_FOLDER);
			}
			
			// This query has no parentid filter, so code folders at every depth that belong to the
			// collected categories are deleted one by one through CodeEditDao.
			selectSql = "select id from cloudstore_codefolder where deleted = ? and foldertype in ("+objects[0]+")";
			rs.executeQuery(selectSql,0,params);
			while(rs.next()){
				String tmp = rs.getString("id");
				editDao.logicalDeleteFolder(tmp, userId);
			}
			String sql = "update cloudstore_foldertype set deleted = ?,modifydate = ?,modifytime = ? where id in ("+objects[0]+")";
			rs.executeUpdate(sql,1,date,time,params);
			rs.commit();
		} catch (Exception e) {
			rs.rollback();
			throw e;
		}
	}
	
	/**
	 * 物理删除分类及其所有子分类
	 * @param id
	 * @param userid
	 * @throws Exception
	 */
	public void physicalDelete(String id,int userid) throws Exception {
		// Only rows whose status is "undeletable" are refused. An unknown id passes this check.
		if(!canDelete(id)){
			throw new Exception("undeletable id : "+id);
		}
		RecordSetTrans rs = new RecordSetTrans();
		try {
			rs.setAutoCommit(false);
			StringBuilder allIds = new StringBuilder();
			// allSubTypeIds does not filter on the deleted flag, so rows that are already
			// soft-deleted in the subtree are removed too.
			allSubTypeIds(id, allIds);
			String subTypeIdList = allIds.toString();
			List<String> params = new ArrayList<String>();
			Object[] objects = DBUtil.transListIn(subTypeIdList, params);
			// The category rows are deleted first. The next query still finds their code folders,
			// because it reads codefolder.foldertype and not the deleted rows.
			String sql = "delete from cloudstore_foldertype where id in ("+objects[0]+")";
			rs.executeUpdate(sql,params);
			CodeEditDao editDao = new CodeEditDao();
			String selectSql = "select id from cloudstore_codefolder where foldertype in ("+objects[0]+")";
			rs.executeQuery(selectSql,params);
			while(rs.next()){
				String tmp = rs.getString("id");
				editDao.logicalDeleteFolder(tmp, userid);
			}
			rs.commit();
		} catch (Exception e) {
			rs.rollback();
			throw e;
		}
	}
	
	
	/**
	 * Restores the whole subtree, including rows that were soft-deleted on their own earlier, and
	 * recovers every code folder that belongs to those categories through CodeEditDao.
	 */
	public void logicalRecover(String id,int userid) throws Exception {
		boolean typeExist = typeExist(id);
		if(!typeExist){
			throw new Exception("Invalid id");
		}
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSetTrans rs = new RecordSetTrans();
		try {
			rs.setAutoCommit(false);
			StringBuilder allIds = new StringBuilder();
			allSubTypeIds(id, allIds);
			String subTypeIdList = allIds.toString();
			List<String> params = new ArrayList<String>();
			Object[] objects = DBUtil.transListIn(subTypeIdList, params);
			String sql = "update cloudstore_foldertype set deleted = ?,modifydate = ?,modifytime = ? where id in ("+objects[0]+")";
			rs.executeUpdate(sql,0,date,time,params);
			CodeEditDao editDao = new CodeEditDao();
			String selectSql = "select id from cloudstore_codefolder where foldertype in ("+objects[0]+")";
			rs.executeQuery(selectSql,params);
			while(rs.next()){
				String tmp = rs.getString("id");
				editDao.logicalRecoverFolder(tmp, userid);
			}
			rs.commit();
		} catch (Exception e) {
			rs.rollback();
			throw e;
		}
	}
	
	/**
	 * Appends typeId and then each child's subtree depth first, each id trimmed and followed by a
	 * comma, with no deleted filter. For A with children B and C, where B has child D, the result
	 * is "A,B,D,C,". A blank id ends the recursion.
	 */
	private void allSubTypeIds(String typeId, StringBuilder sb){
		if(StringUtils.isBlank(typeId)){
			return;
		}
		sb.append(typeId.trim()).append(",");
		List<String> tmpList = new ArrayList<String>();
		RecordSet rs = new RecordSet();
		rs.executeQuery("select id from cloudstore_foldertype where parentid = ?", typeId);
		while(rs.next()){
			tmpList.add(rs.getString("id"));
		}
		for(String s : tmpList){
			allSubTypeIds(s, sb);
		}
	}
	
	public void topping(String id) throws Exception {
		
		boolean typeExist = typeExist(id);
		if(!typeExist){
			throw new Exception("Invalid id");
		}
		
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		// The new shownum is one below the smallest shownum among non-deleted rows, so the item
		// sorts first in typeList. For example, with a minimum of 3 it gets 2.
		int showNum = minShowNum()-1;
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set shownum = ?,modifydate = ?,modifytime = ? where id = ?";
		rs.executeUpdate(sql,showNum,date,time,id);
		
		
	}
	
	/**
	 * Compares the raw stored name, not the flowName form, across all non-deleted categories
	 * regardless of parent.
	 */
	public boolean nameExist(String name){
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_foldertype where deleted = ? and  name = ?";
		rs.executeQuery(sql,0,name);
		if(rs.next()){
			return true;
		}
		return false;
	}
	/**
	 * Deleted rows count as existing. Callers such as insertType depend on this to revive a
	 * deleted id.
	 */
	public boolean typeExist(String id){
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_foldertype where id = ?";
		rs.executeQuery(sql,id);
		if(rs.next()){
			return true;
		}
		return false;
	}
	
	public int maxShowNum(){
		RecordSet rs = new RecordSet();
		String sql = "select max(shownum) as num from cloudstore_foldertype where deleted = ?";
		rs.executeQuery(sql, 0);
		if(rs.next()){
			return rs.getInt("num");
		}
		return 0;
	}
	public int minShowNum(){
		RecordSet rs = new RecordSet();
		String sql = "select min(shownum) as num from cloudstore_foldertype where deleted = ?";
		rs.executeQuery(sql, 0);
		if(rs.next()){
			return rs.getInt("num");
		}
		return 0;
	}
	
	public boolean hasChild(String id){
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_foldertype where deleted = ? and parentid = ?";
		rs.executeQuery(sql,0,id);
		if(rs.next()){
			return true;
		}
		sql = "select id from cloudstore_codefolder where deleted = ? and foldertype = ?";
		rs.executeQuery(sql,0,id);
		if(rs.next()){
			return true;
		}
		return false;
	}
	/**
	 * Same checks as hasChild, but it tells the two cases apart. It returns 1 when child
	 * categories exist, even if code folders also exist. It returns 2 when only code folders
	 * reference the id, and 0 when there are neither or when an exception is printed and
	 * swallowed.
	 */
	public int hasChildv2(String id){
		try {
			RecordSet rs = new RecordSet();
			String sql = "select id from cloudstore_foldertype where deleted = ? and parentid = ?";
			rs.executeQuery(sql,0,id);
			if(rs.next()){
				return 1;
			}
			sql = "select id from cloudstore_codefolder where deleted = ? and foldertype = ?";
			rs.executeQuery(sql,0,id);
			if(rs.next()){
				return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the display name built by flowName from the stored name and flownum, or null when no
	 * row has this id.
	 */
	public String getName(String id){
		RecordSet rs = new RecordSet();
		String sql = "select name,flownum from cloudstore_foldertype where id = ?";
		rs.executeQuery(sql,id);
		if(rs.next()){
			int flownum = rs.getInt("flownum");
			String name = rs.getString("name");
			return CodeEditUtil.flowName(name, flownum);
		}
		return null;
	}
	
	/**
	 * Runs its query on the RecordSet the caller passes in instead of creating one, so getParType
	 * can reuse a single RecordSet for its whole walk.
	 */
	public String getParentId(String id,RecordSet rs){
		String sql = "select parentid from cloudstore_foldertype where id = ?";
		rs.executeQuery(sql,id);
		if(rs.next()){
			return rs.getString("parentid");
		}
		return null;
	}
	
	public String getParentId(String id){
		RecordSet rs = new RecordSet();
		String sql = "select parentid from cloudstore_foldertype where id = ?";
		rs.executeQuery(sql,id);
		if(rs.next()){
			return rs.getString("parentid");
		}
		return null;
	}
	
	/**
	 * Only the display name, the creater and the parentid are filled in. The id is not set, and
	 * null is returned for a blank or unknown id.
	 */
	public FolderType get(String id){
		if(StringUtils.isNotBlank(id)){
			RecordSet rs = new RecordSet();
			String sql = "select name,flownum,parentid,creater from cloudstore_foldertype where id = ?";
			rs.executeQuery(sql,id);
			if(rs.next()){
				FolderType type = new FolderType();
				int flownum = rs.getInt("flownum");
				int creater = rs.getInt("creater");
				String name = rs.getString("name");
				name = CodeEditUtil.flowName(name, flownum);
				String parentId = rs.getString("parentid");
				type.setName(name);
				type.setCreater(creater);
				type.setParentId(parentId);
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Tries suffix numbers 0, 1, 2 and so on until flowName(name, i) is not among the siblings'
	 * display names, then returns that number. For example, if flowName(name,0) and
	 * flowName(name,1) are taken, the loop ends with i at 3 after trying 2 and returns 2. Any
	 * exception gives 0.
	 */
	public int flowNum(String parentId,String name){
		try {
			List<String> nameList = nameList(parentId);
			int i = 0;
			String tmp = "";
			do {
				tmp = CodeEditUtil.flowName(name, i);
				i++;
			}while(nameList.contains(tmp));
			return i-1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Returns the display names of the non-deleted children of a parent. A blank parent is treated
	 * as "root", the same way typeList treats it.
	 */
	public List<String> nameList(String parentId){
		if(StringUtils.isBlank(parentId)){
			parentId = "root";
		}
		List<String> nameList = new ArrayList<String>();
		RecordSet rs = new RecordSet();
		String sql = "select name,flownum from cloudstore_foldertype where deleted = ? and parentid = ?";
		rs.executeQuery(sql,0,parentId);
		while(rs.next()){
			String tmp = rs.getString("name");
			int flowNum = rs.getInt("flownum");
			nameList.add(CodeEditUtil.flowName(tmp, flowNum));
		}
		return nameList;
	}
	
	/**
	 * Returns false only when the row exists and its status is exactly "undeletable". A missing
	 * row or any other status returns true.
	 */
	public boolean canDelete(String id){
		RecordSet rs = new RecordSet();
		String sql = "select status from cloudstore_foldertype where id = ? ";
		rs.executeQuery(sql, id);
		if(rs.next()){           
			if("undeletable".equals(rs.getString("status"))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns only top-level (parentid "root"), non-deleted code folders that belong directly to
	 * this category. Those in its subcategories are not included.
	 */
	public List<String> folderList(String id){
		List<String> folderList = new ArrayList<String>();
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype = ? ";
		rs.executeQuery(sql,0,"root",id);
		while(rs.next()){
			String tmp = rs.getString("id");
			folderList.add(tmp);
		}
		return folderList;
	}
	
	
	public boolean parentIdExist(String parentId){
		if(StringUtils.isBlank(parentId)||"root".equals(parentId)){
			return true;
		}
		return typeExist(parentId);
	}
	
	/**
	 * Returns the subtree ids as a comma-separated string with a trailing comma, leaving out blank
	 * entries. This is the input format that DBUtil.transListIn is given throughout this class.
	 */
	public String getTypeIdString(String typeId){
		List<String> idList = getTypeIdList(typeId);
		StringBuilder sb = new StringBuilder();
		for(String s:idList){
			if(StringUtils.isNotBlank( s = s.trim() )){
				sb.append(s).append(",");
			}
		}
		return sb.toString();
	}
	
	public List<String> getTypeIdList(String typeId){
		List<String> idList = new ArrayList<>();
		idList = getSubType(typeId, idList);
		return idList;
	}
	
	
	/**
	 * Pre-order walk that adds typeId itself without checking its deleted flag, then recurses only
	 * into non-deleted children. The same list is filled in place and also returned.
	 */
	public List<String> getSubType(String typeId, List<String> idList){
		if(StringUtils.isBlank(typeId)){
			return idList;
		}
		idList.add(typeId);
		List<String> tmpList = subTypeIdList(typeId);
		for(int i=0;i<tmpList.size();i++){
			getSubType(tmpList.get(i), idList);
		}
		return idList;
	}
	
	public List<String> subTypeIdList(String pid){
		List<String> tmpList = new ArrayList<>();
		if(StringUtils.isBlank(pid)){
			return tmpList;
		}
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_foldertype where deleted = ? and parentid = ?";
		rs.executeQuery(sql,0,pid);
		while(rs.next()){
			String id = rs.getString("id");
			tmpList.add(id);
		}
		return tmpList;
	}
	
	
	public String getFolderType(String folderId){
		RecordSet rs = new RecordSet();
		String sql = "select foldertype from cloudstore_codefolder where id = ?";
		rs.executeQuery(sql,folderId);
		while(rs.next()){
			return rs.getString("foldertype");
		}
		return null;
	}
	
	// 找到其上游所有父级的id
	public List<String> getParIdList(String typeId, RecordSet rs){
		List<String> idList = new ArrayList<String>();
		idList = getParType(typeId, idList, rs);
		return idList;
	}
	
	/**
	 * Walks upward, adding each id, until the id is blank or "root" in any case. For C whose
	 * parent is B, whose parent is A, whose parent is "root", the result is [C, B, A]. An unknown
	 * id ends the walk because its parent lookup gives null.
	 */
	public List<String> getParType(String typeId, List list, RecordSet rs){
		if(StringUtils.isBlank(typeId)){
			return list;
		}
		if("root".equalsIgnoreCase(typeId)){
			return list;
		}
		list.add(typeId);
		String parentId = getParentId(typeId, rs);
		return getParType(parentId, list, rs);
	}
	
	/**
	 * With cutting "y" the method returns at once and copies nothing. Otherwise it copies the
	 * category and its whole subtree under targetId, or under the original parent when targetId is
	 * blank. The top copy gets a new id, and the creater is set to the given user.
	 */
	public void copyType(String typeId,String targetId,String cutting,int userid) throws EcodeException, Exception{
		if(StringUtils.isBlank(typeId)){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		boolean typeExist = typeExist(typeId);
		if(!typeExist){
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		if("y".equals(cutting)){
			return;
		}
		cutting = "n";
		RecordSet rs = new RecordSet();
		String rootId = UUID.randomUUID().toString().replaceAll("-", "");
		String selectRootSql = "select * from cloudstore_foldertype where id = ?";
		rs.executeQuery(selectRootSql, typeId);
		if(rs.next()){
			String name = rs.getString("name");
			String parentId = rs.getString("parentid");
			String status = rs.getString("status");
			int showNum = rs.getInt("shownum")+1;
			FolderType type = new FolderType();
			type.setId(rootId);
			type.setName(name);
			type.setParentId(StringUtils.isBlank(targetId) ? parentId : targetId);
			type.setStatus(status);
			type.setShowNum(showNum);
			type.setCreater(userid);
			// insertType validates the name and the target parent, may give the copy a new flownum
			// if the name already exists there, and does not copy businessid, businesstype or
			// officialplugin.
			insertType(type);
			//插入子项 递归
			copyTree(typeId, rootId, userid);
		}
		
	}
	
	/**
	 * Depth first, each non-deleted child category is copied under newId and recursed into before
	 * the next child is read. After that, the top-level code folders of the source category are
	 * copied into the new category through CodeSegmentDao.
	 */
	public void copyTree(String typeId,String newId,int userId) throws Exception{
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		String selectType = "select * from cloudstore_foldertype where deleted = ? and parentid = ? ";
		String selectFolder = "select id from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype = ?  ";
		RecordSet rs = new RecordSet();
		rs.executeQuery(selectType, 0,typeId);
		while(rs.next()){
			String nextId = UUID.randomUUID().toString().replaceAll("-", "");
			String fromId = rs.getString("id");
			String name = rs.getString("name");
			rs.getString("parentid");
			String status = rs.getString("status");
			int showNum = rs.getInt("shownum")+1;
			FolderType type = new FolderType();
			type.setId(nextId);
			type.setName(name);
			type.setParentId(newId);
			type.setStatus(status);
			type.setShowNum(showNum);
			type.setCreater(userId);
			insertType(type);
			copyTree(fromId,nextId,userId);
		}
		rs.executeQuery(selectFolder, 0,"root",typeId);
		while(rs.next()){
			String fid = rs.getString("id");
			segmentDao.copyFolder2Type(fid, newId, "n", userId);
		}
	}
	
	/**
	 * Only "y" or "n" is applied. Any other value does nothing. The flag is set on every category
	 * in the non-deleted subtree and on their top-level non-deleted code folders. Errors are
	 * printed and swallowed.
	 */
	public void allowRelease(String typeId,String allowRelease){
		try {
			if("y".equals(allowRelease)||"n".equals(allowRelease)){
				String ids = getTypeIdString(typeId);
				List<String> params = new ArrayList<String>();
				Object[] objects = DBUtil.transListIn(ids, params);
				String typeSql = "update cloudstore_foldertype set allowrelease = ? where id in ("+objects[0]+")";
				String folderSql = "update cloudstore_codefolder set allowrelease = ? where deleted = ? and parentid = ? and foldertype in ("+objects[0]+")";
				RecordSet rs = new RecordSet();
				rs.executeUpdate(typeSql,allowRelease,params);
				rs.executeUpdate(folderSql,allowRelease,0,"root",params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the top-level non-deleted code folders of every category in the non-deleted
	 * subtree, using the same id collection as logicalDelete.
	 */
	public List<String> allSubFolder(String typeId){
		List<String> list = new ArrayList<String>();
		List<String> params = new ArrayList<String>();
		String ids = getTypeIdString(typeId);
		Object[] objects = DBUtil.transListIn(ids, params);
		String sql = "select id from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype in ("+objects[0]+")";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, 0,"root",params);
		while(rs.next()){
			String id = rs.getString("id");
			list.add(id);
		}
		return list;
	}
	
	/**
	 * 
	 * @param typeId
	 * @return  获取 typeId 下所有层级子节点的id列表(不含 typeId 本身)
	 */
	public List<String> getIdList(String typeId){
		List<String> idList = new ArrayList<String>();
		if(StringUtils.isBlank(typeId )){
			return idList;
		}
		RecordSet rs = new RecordSet();
		// The recursive query walks cloudstore_codefolder by parentid, not the category table.
		// Only the starting row must be non-deleted. Descendants are included whatever their
		// deleted flag, and the starting id is removed afterwards.
		String sql = "WITH Tree AS ( "
				+ "SELECT id,parentid FROM cloudstore_codefolder P WHERE P.id = ? and P.deleted = ? "
				+ "UNION ALL "
				+ "SELECT C.id,C.parentid FROM cloudstore_codefolder C INNER JOIN Tree T ON C.parentid = T.id )"
				+ " SELECT * FROM Tree";
		rs.executeQuery(sql, typeId,0);
		while(rs.next()){
			String id = rs.getString("id");
			if(!StringUtils.equals(typeId, id)){
				idList.add(id);
			}				
		}
		return idList;
	}
	
	/**
	 * 查找顶层分类
	 * @param typeId
	 * @return
	 */
	public String getRootType(String typeId){
		if(StringUtils.isBlank(typeId)){
			return null;
		}
		// Recurses upward until a row whose parent is "root" and returns that row's id. For C
		// whose parent is B, whose parent is A, whose parent is "root", it returns A. An unknown
		// id gives a null parent, which ends the recursion with null.
		String parentId = getParentId(typeId);
		if("root".equals(parentId)){
			return typeId;
		}
		return getRootType(parentId);
	}
	
	/**
	 * Uses the raw stored name, not the flowName form. An unknown id gives an empty map with no id
	 * key.
	 */
	public Map<String,Object> getTypeMap(String typeId){
		Map<String,Object> datas = new HashMap<String, Object>();
		RecordSet rs = new RecordSet();
		String sql = "select name from cloudstore_foldertype where id = ?";
		rs.executeQuery(sql, typeId);
		if(rs.next()){
			String name = rs.getString("name");
			datas.put("name", name);
			datas.put("id", typeId);
		}
		return datas;
	}
	
	/**
	 * 获取导出的需要的{folderId}最高层的ecode节点,以及路径
	 * @param folderIds
	 * @return
	 */
	public JSONObject getEcodeJson(String folderIds) throws Exception{
		CodeFolderDao folderDao = new CodeFolderDao();
		new CodeEditDao();
		JSONObject datas = new JSONObject();
		try {
			JSONArray list = new JSONArray();
			// Ids are taken from a comma-separated string. Only ids that folderDao reports as both
			// existing and top-level get an entry.
			String[] ids = folderIds.split(",");
			if(ids == null || ids.length == 0){
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}

			for(String id : ids ){
				if(folderDao.checkFolderExist(id) && folderDao.checkRootFolder(id)){
					String folderType = getFolderType(id);
					String folderName = folderDao.getName(id);
					getName(folderType);
					JSONObject folder = new JSONObject();
					folder.put("folderId", id);
					folder.put("folderName", folderName);
					folder.put("typeId", folderType);
					folder.put("typeName", getName(folderType));
					JSONArray array = new JSONArray();
					String parentType = "";
					String temp = folderType;
					// Builds typeList from the nearest parent upward, with "root" as the last
					// entry. For type T whose parent is P, whose parent is "root", the list is [P,
					// root]. Each entry's parentId holds the same value as its typeId. The walk
					// also stops on a blank parent or on a row that names itself as its parent.
					do{
						parentType = getParentId(temp);
						if(StringUtils.isBlank(parentType) || StringUtils.equals(parentType, temp)){
							break;
						}
						JSONObject tmp = new JSONObject();
						tmp.put("typeId", parentType);
						tmp.put("typeName",getName(parentType));
						tmp.put("parentId",parentType);
						array.add(tmp);
						temp = parentType;
					}while(!"root".equals(parentType));
					folder.put("typeList", array);
					list.add(folder);
				}
			}
			datas.put("datas", list);
			datas.put("ecologyVersion", EcodeUtil.ecologyVersion());
			datas.put("ecodeVersion", EcodeUtil.ecodeVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	
	/**
	 * type switch project
	 */
	
	public boolean switchTypeAttribute(String typeId,String businessType){
		if(StringUtils.isBlank(typeId)){
			return false;
		}
		if(!("type".equals(businessType)||"project".equals(businessType))){
			return false;
		}
		
		String sql = "";
		
		
		return true;
	}
	
	
	/**
	 *	check if type is project
	 */
	
	public boolean checkIfProject(String typeId) throws EcodeException{
		if(StringUtils.isNotBlank(typeId)){
			String sql = "select id,businesstype from cloudstore_foldertype where id = ? ";
			RecordSet rs = new RecordSet();
			rs.executeQuery(sql, typeId);
			if(rs.next()){
				String businessType = rs.getString("businesstype");
				return "project".equals(businessType)?true:false;
			}
		}
		return false;
	}
	
	/**
	 * 资源库项目 与 单纯分类 的相互转换
	 * @param typeId
	 * @param enable
	 * @return
	 * @throws EcodeException
	 */
	public boolean switchType2Project(String typeId,String enable) throws EcodeException{
		if(StringUtils.isBlank(typeId)){
			return false;
		}
		// Only "n" maps to "type". Any other value, including null, maps to "project".
		if("n".equals(enable)){
			enable = "type";
		}else{
			enable = "project";
		}
		
		//当前节点下存在未删除的子分类时不允许转换
		String sql = "select id from cloudstore_foldertype where parentid = ? and deleted = 0 ";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, typeId);
		if(rs.next()){
			throw new EcodeException(ExceptionEnum.SWITCH_PROJECT_FORBIDDEN);
		}
		
		
		sql = "update cloudstore_foldertype set businesstype = ? where id = ?";
		boolean flag = rs.executeUpdate(sql, enable,typeId);
		return flag;
	}
	
	/**
	 * 把当前的项目的businesstype转为type
	 * @param typeId
	 * @return
	 */
	public boolean switchType2type(String typeId) throws EcodeException{
		if(StringUtils.isBlank(typeId)){
			return false;
		}
		
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set businesstype = ? where id = ?";
		boolean flag = rs.executeUpdate(sql,"type",typeId);
		return flag;
	}
	
	/**
	 * Lists the distinct ids of non-deleted, top-level code folders that belong directly to this
	 * category.
	 */
	public List<String> projectIds(String typeId){
		List<String> appIds = new ArrayList<String>();
		String projectIdsSql = "select distinct id from cloudstore_codefolder where deleted = 0 and parentid = ? and foldertype = ?";
		RecordSet rs = new RecordSet();
		rs.executeQuery(projectIdsSql,"root",typeId);
		while(rs.next()){
			String id = rs.getString("id");
			appIds.add(id);
		}
		return appIds;
	}
	
	
	/**
	 * Writes the value as given, without validation and without updating the modify date or time.
	 */
	public void updateCloudSharing(String typeId,String value){
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set cloudsharing = ? where id = ?";
		rs.executeUpdate(sql, value,typeId);
	}
	
	public void updateCaseVersion(String typeId,String version){
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_foldertype set caseversion = ? where id = ?";
		rs.executeUpdate(sql, version,typeId);
	}
	
	
	/**
	 * True only when the column is exactly "y". An unknown id, any other value, or an exception
	 * gives false.
	 */
	public boolean isOfficialPlugin(String typeId){
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select officialplugin from cloudstore_foldertype where id = ?", typeId);
			if(rs.next()){
				if("y".equals(rs.getString("officialplugin"))){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
