/*
 * Keeps code-folder access grants in cloudstore_permission and answers access questions against
 * them. add and batchInsert check a Permission bean before inserting rows, while update and delete
 * change existing rows by id. hasRight combines the user's own grants with grants to the user's
 * department chain (from getParDepList) and roles (from getRoleListByUser), and returns the
 * strongest permission found. roleList lists the roles holding the right PermissionConst.ROLEID,
 * and permissionSetting reports whether a folder has any grant at all.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.Permission;
import com.pritavel.dev.constant.PermissionConst;
import com.pritavel.dev.util.CodeEditUtil;
import com.engine.common.service.HrmCommonService;
import com.engine.common.service.impl.HrmCommonServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.hrm.User;
import weaver.hrm.company.DepartmentComInfo;

public class PermissionDao {

	public void add(Permission per){
		String folderId = per.getFolderId();
		String typeId = per.getTypeId();
		String objectId = per.getObjectId();
		String objectType = per.getObjectType();
		String permission = per.getPermission();
		String status = per.getStatus();
		
		// Invalid input is dropped silently with no exception: blank objectId or permission, an
		// objectType other than role or user, or a permission outside PERMISSION_LIST. folderId,
		// typeId and status are stored unchecked.
		if(StringUtils.isBlank(objectId) || StringUtils.isBlank(permission)){
			return ;
		}
		
		//校验合法性
		if(!"role".equals(objectType) && !"user".equals(objectType)){
			return ;
		}
		
		if(!PermissionConst.PERMISSION_LIST.contains(permission)){
			return;
		}
		
		RecordSet rs = new RecordSet();
		String insertSql = "insert into cloudstore_permission (folderid,typeid,objectid,objecttype"
							+ ",permission,status) values (?,?,?,?,?,?)";
		rs.executeUpdate(insertSql, folderId,typeId,objectId,objectType,permission,status);
	}
	
	public void batchInsert(Permission per){
		try {
			String folderId = per.getFolderId();
			String typeId = per.getTypeId();
			String objectId = per.getObjectId();
			String objectType = per.getObjectType();
			String permission = per.getPermission();
			String status = per.getStatus();
			
			if(StringUtils.isBlank(objectId) || StringUtils.isBlank(permission)){
				return ;
			}
			
			if(!PermissionConst.PERMISSION_LIST.contains(permission)){
				return;
			}
			
			// Only role grants are accepted here. objectId is a comma-separated list that becomes
			// one row per entry, so "3,7" inserts two rows sharing folder, type, permission and
			// status.
			if(!"role".equals(objectType)){
				return;
			}
			
			List<List> params = new ArrayList<>();
			String[] ids = objectId.split(",");
			for(String s : ids){
				List list = new ArrayList<>();
				list.add(folderId);
				list.add(typeId);
				list.add(s);
				list.add(objectType);
				list.add(permission);
				list.add(status);
				params.add(list);
			}
			
			String insertSql = "insert into cloudstore_permission (folderid,typeid,objectid,objecttype"
					+ ",permission,status) values (?,?,?,?,?,?)";
			RecordSet rs = new RecordSet();
			rs.executeBatchSql(insertSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void update(Permission per){
		try {
			int id = per.getId();
			String permission = per.getPermission();
			String objectId = per.getObjectId(); 
			
			String sql = null;
			RecordSet rs = new RecordSet();
			
			// Non-positive ids are ignored. The columns written depend on which of permission and
			// objectId are non-blank, and when both are blank nothing is updated.
			if(id <= 0){
				return;
			}
			if(StringUtils.isNotBlank(permission) && StringUtils.isNotBlank(objectId)){
				sql = "update cloudstore_permission set permission = ?,objectid = ? where id = ?";
				rs.executeUpdate(sql, permission,objectId,id);
			}else if(StringUtils.isNotBlank(permission)){
				sql = "update cloudstore_permission set permission = ? where id = ?";
				rs.executeUpdate(sql, permission,id);
			}else if(StringUtils.isNotBlank(objectId)){
				sql = "update cloudstore_permission set objectid = ? where id = ?";
				rs.executeUpdate(sql, objectId,id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete(String ids){
		try {
			List<String> params = new ArrayList<>();
			Object[] objects = DBUtil.transListIn(ids, params);
			// objects[0] is spliced into the IN clause, and params is passed as the bind values
			// for it.
			String sql = "delete from cloudstore_permission where id in ("+objects[0]+")";
			RecordSet rs = new RecordSet();
			rs.executeUpdate(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List roleList(){
		List result = new ArrayList<>();
		// Grouping gives one entry per role even when it has several systemrightroles rows. Roles
		// are ordered by their newest row id, descending. rolesmark may be null because of the
		// left join.
		String sql = "select sr.roleid,hr.rolesmark from systemrightroles "
				+ "sr left join hrmroles hr on sr.roleid = hr.id where sr.rightid = ? group by sr.roleid,hr.rolesmark order by max(sr.id) desc";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, PermissionConst.ROLEID);
		while(rs.next()){
			int roleId = rs.getInt("roleid");
			String rolesmark = rs.getString("rolesmark");
			
			Map<String,Object> map = new HashMap<>(5);
			map.put("roleId", roleId);
			map.put("rolesmark", rolesmark);
			
			result.add(map);
		}
		return result;
	}
	
	/**
	 * 判断用户是否有该代码的权限
	 * @param uuid 代码id
	 * @param user 当前用户
	 * @return
	 */
	public String hasRight(String uuid,User user){
		// Stays null when no grant matches or when any step throws.
		String result = null;
		try {
			int uid = user.getUID();
			int level = 0;
			
			
			//获取部门、角色条目，并组装成inSql
			String depIds = getParDepList(user);
			List depParams = new ArrayList(10);
			Object[] deps = DBUtil.transListIn(depIds, depParams);
			
			List roleList = getRoleListByUser(user);
			List roleParams = new ArrayList(10);
			String roles = CodeEditUtil.list2string(roleList);
			Object[] rols = DBUtil.transListIn(roles, roleParams);
			
			// Levels are readonly 1, editable 2, deletable 3, configuration 10, and anything else
			// 0. A grant applies when either folderid or typeid equals uuid.
			String sql = "select id,permission,(case when permission = 'readonly' then 1"
					+ " when permission = 'editable' then 2 when permission = 'deletable' then 3"
					+ " when permission = 'configuration' then 10 else 0 end) as permissionlevel "
					+ " from cloudstore_permission"
					+ " where (folderid = ? or typeid = ?) and ((objecttype = 'user' and objectid = ?) or "
					+ "(objecttype = 'department' and objectid in ( " + deps[0] + " )) or "
					+ "(objecttype = 'role' and objectid in(" + rols[0] + ")) )";
			RecordSet rs = new RecordSet();
			// Bind order must follow the placeholders: uuid twice, then uid, then the department
			// values, then the role values.
			rs.executeQuery(sql, uuid,uuid,uid,depParams,roleParams);
			while(rs.next()){
				String permission = rs.getString("permission");
				int permissionLevel = rs.getInt("permissionlevel");
				// Only a strictly higher level replaces the result, so level-0 rows never count
				// and ties keep the first row read. For example, rows readonly and deletable yield
				// deletable.
				if(permissionLevel > level){
					level = permissionLevel;
					result = permission;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 根据uid获取该用户的角色id列表
	 * @param user
	 * @return
	 */
	public List getRoleListByUser(User user) {
		List list = new ArrayList<>();
		try {
			int userId = user.getUID();
			HrmCommonService hcs = new HrmCommonServiceImpl();
			List<Object> ls = hcs.getRoleInfo(userId);
			// A null role list from the service yields an empty list. Each entry contributes its
			// roleid value.
			for(int i = 0;ls != null && i < ls.size();i++){
				Map<String, Object> obj = (Map<String, Object>) ls.get(i);
				list.add(obj.get("roleid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据用户id获取包含其本部门的所有父部门id的字符串
	 * @param user
	 * @return
	 */
	public String getParDepList(User user){
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select departmentid from hrmresource where id = ?", user.getUID());
			// Returns null when the user has no hrmresource row. Otherwise the own department is
			// appended after its superiors, so superiors "1,4" and own "9" give "1,4,9".
			if(!rs.next()){
				return null;
			}
			String depId = rs.getString("departmentid");
			String depIds = new DepartmentComInfo().getAllSupDepartment(depId);
			depIds = depIds + "," + depId;
			return depIds;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 判断当前文件夹是否已经授权
	 * @param folderId
	 * @return
	 */
	public boolean permissionSetting(String folderId){
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select id from cloudstore_permission where folderid = ?", folderId);
			// True as soon as one grant row exists for the folder. False when there is none or the
			// query throws.
			if(rs.next()){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取当前用户有权限的代码文件夹uuid列表，当前返回空列表
	 * @param user 当前用户
	 * @return
	 */
	public List<String> authorizedList(User user){
		int uid = user.getUID();
		
		List<String> list = new ArrayList<>();
		
		
		String sql = "select folderid,typeid from cloudstore_permission where ";
		return list;
	}
}
