/*
 * Builds the data for nodes of a code-editing tree. typeTree lists the child folder types under a
 * parent type, plus the top-level code folders of that type. folderTree lists the code segments,
 * subfolders and resources inside one code folder. Both methods return a map of lists under fixed
 * keys and read every query through one reused RecordSet. Each item carries a permission string
 * from AuthorityManager. Each query stage prints and swallows its own exceptions, so a failing
 * stage leaves its list partly filled while later stages still run.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.FolderType;
import com.pritavel.dev.entry.AppAuthManager;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.util.CodeEditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * Holds no fields: every call creates its own DAOs and RecordSet, so calls share no state.
 */
public class EcodeTreeDao {

	/**
	 * A blank parentFolder is replaced by "root", so a null or empty argument lists the top-level
	 * types. The map always holds "typeList" and "childFolder"; in each list, only items the user
	 * may see are included.
	 */
	public Map<String, Object> typeTree(User user, String parentFolder) {
		Map<String, Object> map = new HashMap<String, Object>();
		if(StringUtils.isBlank(parentFolder)){
			parentFolder ="root";
		}
		CodeEditDao codeEditDao = new CodeEditDao();
		AuthorityManager authManager = new AuthorityManager();
		FolderTypeDao folderTypeDao = new FolderTypeDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		// The same RecordSet serves both queries in order, and the second executeQuery replaces
		// the first result set.
		RecordSet rs = new RecordSet();
		List<FolderType> types = new ArrayList<FolderType>();
		List<Folder> folders = new ArrayList<Folder>();

		try {
			List<FolderType> typelist = new ArrayList<FolderType>();
			String sql = "select * from cloudstore_foldertype where deleted = ? and parentid = ? order by shownum,createdate,createtime asc";
			rs.executeQuery(sql,0,parentFolder);
			while (rs.next()) {
				String id = rs.getString("id");
				String name = rs.getString("name");
				int shownum = rs.getInt("shownum");
				int flownum = rs.getInt("flownum");
				int creater = rs.getInt("creater");
				String status = rs.getString("status");
				String parentid = rs.getString("parentid");
				String createdate = rs.getString("createdate");
				String createtime = rs.getString("createtime");
				String modifydate = rs.getString("modifydate");
				String modifytime = rs.getString("modifytime");
				String allowrelease = rs.getString("allowrelease");
				String businesstype = rs.getString("businesstype");
				String cloudsharing = rs.getString("cloudsharing");
				String caseversion = rs.getString("caseversion");
				String businessid = rs.getString("businessid");
				String officialPlugin = rs.getString("officialplugin");
				FolderType folder = new FolderType();
				folder.setId(id);
				folder.setName(CodeEditUtil.flowName(name,flownum));
				folder.setParentId(parentid);
				folder.setShowNum(shownum);
				folder.setFlowNum(flownum);
				folder.setCreater(creater);
				folder.setCreaterName(codeEditDao.getUserName(creater));
				folder.setStatus(status);
				// Adding a char to a String concatenates it as text, giving date, space, time; a
				// null date or time column shows up as the text null in that spot.
				folder.setCreTime(createdate + ' ' + createtime);
				folder.setModTime(modifydate + ' ' + modifytime);
				folder.setAllowRelease(allowrelease);
				folder.setBusinessType(businesstype);
				folder.setCloudSharing(cloudsharing);
				folder.setCaseVersion(caseversion);
				folder.setBusinessId(businessid);
				folder.setOfficialPlugin(officialPlugin);
				// hasChildv2 drives two outputs. Any positive flag marks the type as having
				// children. Flag 1 forces businessType to "type" and flag 2 forces it to
				// "project"; another positive value such as 3 keeps the stored businesstype. A
				// zero or negative flag gives hasChild false and keeps the stored value.
				int childFlag = folderTypeDao.hasChildv2(id);
				if (childFlag > 0) {
					folder.setHasChild(true);
				} else {
					folder.setHasChild(false);
				}
				if (childFlag == 1) {
					folder.setBusinessType("type");
				} else if (childFlag == 2) {
					folder.setBusinessType("project");
				}
				typelist.add(folder);
			}
			// A type reaches the result only when hasRightByType returns a non-blank permission
			// for this user, and that string is stored on it; a null or blank result hides the
			// type.
			if (typelist.size() > 0) {
				for (FolderType fo : typelist) {
					String folderType = fo.getId();
					String permission = authManager.hasRightByType(folderType, user);
					if (StringUtils.isNotBlank(permission)) {
						fo.setCurrentPermission(permission);
						types.add(fo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			/**
			 * 文件夹根据路径类型过滤
			 */
			if(StringUtils.isBlank(parentFolder)){
				map.put("typeList", types);
				map.put("childFolder", folders);
				return map;
			}
			// The permission is computed once for the parent type and then given to every unlocked
			// folder below.
			String permission = authManager.hasRightByType(parentFolder, user);
			String sql = "select * from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype = ? order by shownum,createdate,createtime asc";
			// Only folders whose parentid is "root" and whose foldertype equals the requested type
			// are listed, so this returns the top-level code folders of that type. With the
			// defaulted "root" argument, it matches folders whose foldertype is "root".
			rs.executeQuery(sql, 0,"root",parentFolder);
			while (rs.next()) {
				Folder folder = new Folder();
				String id = rs.getString("id");
				String parentid = rs.getString("parentid");
				// The query only matches parentid "root", so every folder returned here reports an
				// empty parent id.
				if ("root".equals(parentid)) {
					parentid = "";
				}
				int creater = rs.getInt("creater");
				String name = rs.getString("name");
				int flownum = rs.getInt("flownum");
				name = CodeEditUtil.flowName(name, flownum);
				String shareMd = rs.getString("sharemd");
				String rootFolder = rs.getString("rootfolder");
				String lockFlag = rs.getString("islocked");
				String businessId = rs.getString("businessid");
				folder.setId(id);
				folder.setShareMd(shareMd);
				folder.setRootFolder(rootFolder);
				folder.setFolderType(rs.getString("foldertype"));
				folder.setName(name);
				folder.setType(rs.getInt("type"));
				folder.setViewAttr(rs.getInt("viewattr"));
				folder.setAttribute(rs.getString("attribute"));
				folder.setFlowNum(flownum);
				folder.setShownum(rs.getInt("shownum"));
				folder.setParentId(parentid);
				folder.setDescription(rs.getString("description"));
				folder.setUserid(creater);
				folder.setStatus(rs.getString("status"));
				folder.setCreTime(rs.getString("createdate") + ' ' + rs.getString("createtime"));
				folder.setModTime(rs.getString("modifydate") + ' ' + rs.getString("modifytime"));
				folder.setDebugMode(rs.getString("debugmode"));
				folder.setAllowRelease(rs.getString("allowrelease"));
				folder.setCloudSharing(rs.getString("cloudsharing"));
				folder.setCaseVersion(rs.getString("caseversion"));
				folder.setPreStateOrder(rs.getFloat("prestateorder"));
				folder.setBusinessId(businessId);
				String initialAppId = rs.getString("initialappid");
				// Falling back to the folder's own id lets the developList check below match
				// either the folder id or its initial app id.
				if(StringUtils.isBlank(initialAppId)){
					initialAppId = id;
				}
				folder.setInitialAppId(initialAppId);
				// A lock flag of "y" overrides the type permission with "readonly".
				if("y".equals(lockFlag)){
					folder.setCurrentPermission("readonly");
				}else{
					folder.setCurrentPermission(permission);
				}
				String grand = rs.getString("grand");
				String develop = rs.getString("develop");
				// hasChild is set true for these folders without querying for children.
				folder.setHasChild(true);
				folder.setGrand(grand);
				folder.setDevelopAuth("y".equalsIgnoreCase(develop));
				folders.add(folder);
			}
			AuthDao authDao = new AuthDao();
			// Every folder whose id or initialAppId appears in developList gets both developAuth
			// and appAuth. Otherwise, a folder with grand "y" takes appAuth from allowRelease, and
			// any other folder keeps its defaults. An empty list behaves like a list with no
			// match. Example: list ["A"], folder id "B" with initialAppId "A" gets both flags;
			// folder "C" with grand "n" is left unchanged.
			List<String> developList = authDao.developList();
			AppAuthManager appAuthManager = new AppAuthManager();
			for(Folder f:folders){
				boolean grand = "y".equals(f.getGrand());
				if(developList.size()>0){
					String id = f.getId();
					String initialAppId = f.getInitialAppId();
					if(developList.contains(id)||developList.contains(initialAppId)){
						f.setDevelopAuth(true);
						f.setAppAuth(true);
					}else{
						if(grand){
							f.setAppAuth(appAuthManager.allowRelease(f.getId()));
						}
					}
				}else{
					if(grand){
						f.setAppAuth(appAuthManager.allowRelease(f.getId()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("typeList", types);
		map.put("childFolder", folders);
		return map;
	}
	
	/**
	 * Returns "childFile", "childFolder" and "resources". All three are empty when parentFolder is
	 * blank, is "root", or names no cloudstore_codefolder row.
	 */
	public Map<String, Object> folderTree(User user, String parentFolder) {
		Map<String, Object> map = new HashMap<String, Object>(2);
		AuthorityManager authManager = new AuthorityManager();
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		CodeEditDao codeEditDao = new CodeEditDao();

		List<CodeSegment> files = new ArrayList<CodeSegment>();
		List<Folder> folders = new ArrayList<Folder>();
		List<EcodeResource> resources = new ArrayList<EcodeResource>();
		
		// permission stays null if the permission lookup throws, and every listed file and folder
		// then carries null.
		String permission = null;
		// rootFolder is read from segment rows while they are listed. If it is still blank after
		// the subfolder query, it is resolved through getRootFolder. It then decides the
		// restricted view at the end.
		String rootFolder = null;//云代码根目录
		
		int viewAttr = 0;
		int type = 0;
		int shownum = 0;
		int flownum = 0;
		int deleted = 0;
		int creater = 0;
		
		String lockFlag ="";
		String grand ="";
		
		String id = "";
		String name = "";
		String parentid = "";
		String status = "";
		String shareMd = "";
		String attribute = "";
		String debugMode = "";
		String sql = "";
		String folderType="";
		RecordSet rs = new RecordSet();

		try {
			if (StringUtils.isBlank(parentFolder) || "root".equals(parentFolder)) {
				map.put("childFile", files);
				map.put("childFolder", folders);
				map.put("resources", resources);
				return map;
			}
			Folder folder = new Folder();
			rs.executeQuery("select * from cloudstore_codefolder where id = ?", parentFolder);
			if (!rs.next()) {
				map.put("childFile", files);
				map.put("childFolder", folders);
				map.put("resources", resources);
				return map;
			}
			folder.setId(parentFolder);
			viewAttr = rs.getInt("viewattr");
			type = rs.getInt("type");
			flownum = rs.getInt("flownum");
			deleted = rs.getInt("deleted");
			creater = rs.getInt("creater");
			
			name = rs.getString("name");
			name = CodeEditUtil.flowName(name, flownum);
			
			parentid = rs.getString("parentid");
			folderType = rs.getString("foldertype");
			status = rs.getString("status");
			shareMd = rs.getString("sharemd");
			attribute = rs.getString("attribute");
			debugMode = rs.getString("debugmode");
			grand = rs.getString("grand");
			lockFlag = rs.getString("islocked");
			
			folder.setFlowNum(flownum);
			folder.setUserid(creater);
			folder.setDeleted(deleted);
			folder.setName(name);
			folder.setStatus(status);
			folder.setShareMd(shareMd);
			folder.setAttribute(attribute);
			folder.setType(type);
			folder.setViewAttr(viewAttr);
			folder.setParentId(parentid);
			folder.setFolderType(folderType);
			folder.setDebugMode(debugMode);
			folder.setGrand(grand);
			// Of the fields copied into this object, only the lock flag is read later: a locked
			// folder gives "readonly" to everything listed under it.
			folder.setLockFlag("y".equals(lockFlag));
			
			//文件夹仅判断权限,暂不判断角色
			try {
				if(folder.getLockFlag()){
					permission = "readonly";
				}else{
					// Rights are checked against the root folder of parentFolder, not the folder
					// itself. This nested try lets listing continue with a null permission if the
					// check fails.
					permission = authManager.hasRightByFolder(folderDao.getRootFolder(parentFolder), user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//查询子文件,id,name,viewattr,type,state,attribute
			sql = "select id,attribute,version,name,attachmentid,compiledid,"
					+ "fileextension,creater,flownum,shownum,createdate,"
					+ "createtime,modifydate,modifytime,type,viewattr,state,attribute,mergenum "
					+ "from cloudstore_codesegment"
					+ " where deleted = ? and folderid = ? order by shownum asc,createdate asc,createtime asc";
			// Only non-deleted segments directly inside parentFolder are read, ordered by shownum
			// and then by creation date and time.
			rs.executeQuery(sql, 0, parentFolder);
			while (rs.next()) {
				CodeSegment file = new CodeSegment();
				
				String name1 = rs.getString("name");
				int flownum1 = rs.getInt("flownum");
				name1 = CodeEditUtil.flowName(name1, flownum1);
				
				String id1 = rs.getString("id");
				String attribute1 = rs.getString("attribute");
				rootFolder = rs.getString("rootfolder");
				String state1 = rs.getString("state");
				file.setId(id1);
				file.setRootFolder(rootFolder);
				file.setName(name1);
				file.setViewAttr(rs.getInt("viewattr"));
				file.setType(rs.getInt("type"));
				file.setFlowNum(flownum1);
				file.setMergeNum(rs.getInt("mergenum"));
				file.setShowNum(rs.getInt("shownum"));
				file.setState(state1);
				file.setAttribute(attribute1);
				
				file.setFileExtension(rs.getString("fileextension"));
				file.setCurrentVersion(rs.getInt("version"));
				file.setFolderId(parentFolder);
				file.setCreater(rs.getInt("creater"));
				file.setAttachmentId(rs.getInt("attachmentid"));
				file.setCompiledId(rs.getInt("compiledid"));
				file.setCreTime(rs.getString("createdate") + ' ' + rs.getString("createtime"));
				file.setModTime(rs.getString("modifydate") + ' ' + rs.getString("modifytime"));

				// Files carry the permission of the folder they sit in, not a permission of their
				// own.
				file.setCurrentPermission(permission);
				files.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			//查询子文件夹
			sql = "select * from cloudstore_codefolder where deleted = ? and parentid = ? order by shownum asc,createdate,createtime asc";
			rs.executeQuery(sql, 0, parentFolder);
			while (rs.next()) {
				String attribute1 = rs.getString("attribute");
				Folder folder = new Folder();
				 // This loop overwrites the outer id and parentid variables; the later code reads
				 // neither of them before assigning it again.
				 id = rs.getString("id");
				 parentid = rs.getString("parentid");
				if ("root".equals(parentid)) {
					parentid = "";
				}
				String name1 = rs.getString("name");
				int flownum1 = rs.getInt("flownum");
				name1 = CodeEditUtil.flowName(name1, flownum1);
				
				String shareMd1 = rs.getString("sharemd");
				folder.setId(id);
				folder.setShareMd(shareMd1);
				folder.setRootFolder(rootFolder);
				// When the listed folder is itself the root folder, each child is marked as having
				// children without a query. Otherwise hasChild runs one query per subfolder.
				if(StringUtils.equals(rootFolder, parentFolder)){
					folder.setHasChild(true);
				}else{
					folder.setHasChild(folderDao.hasChild(id));
				}
				folder.setName(name1);
				folder.setType(rs.getInt("type"));
				folder.setViewAttr(rs.getInt("viewattr"));
				folder.setFlowNum(flownum1);
				folder.setShownum(rs.getInt("shownum"));
				folder.setParentId(parentid);
				folder.setAttribute(attribute1);
				folder.setDescription(rs.getString("description"));
				folder.setUserid(rs.getInt("creater"));
				folder.setStatus(rs.getString("status"));
				folder.setCreTime(rs.getString("createdate") + ' ' + rs.getString("createtime"));
				folder.setModTime(rs.getString("modifydate") + ' ' + rs.getString("modifytime"));
				folder.setDebugMode(rs.getString("debugmode"));
				folder.setAllowRelease(rs.getString("allowrelease"));
				folder.setCurrentPermission(permission);
				folder.setInitialAppId(rs.getString("initialappid"));
				folders.add(folder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			//查询附件
			sql = "select * from cloudstore_resource where parentid = ? and originid = ? order by extension,createdate asc,createtime asc";
			rs.executeQuery(sql, parentFolder,"y");
			while (rs.next()) {
				int attachId = rs.getInt("attachid");
				int fileSize = rs.getInt("filesize");
				flownum = rs.getInt("flownum");
				shownum = rs.getInt("shownum");
				int userId = rs.getInt("creater");
				String userName = codeEditDao.getUserName(userId);
				id = rs.getString("id");
				name = rs.getString("name");
				String extension = rs.getString("extension");
				String route = rs.getString("route");
				status = rs.getString("status");
				String createdate = rs.getString("createdate");
				String createtime = rs.getString("createtime");
				String modifydate = rs.getString("modifydate");
				String modifytime = rs.getString("modifytime");

				EcodeResource bean = new EcodeResource();
				bean.setAttachId(attachId);
				bean.setFileSize(fileSize);
				bean.setFlowNum(flownum);
				bean.setShowNum(shownum);
				bean.setUserId(userId);
				bean.setUserName(userName);
				bean.setId(id);
				bean.setName(name);
				bean.setExtension(extension);
				bean.setRoute(route);
				bean.setStatus(status);
				bean.setCreateDate(createdate);
				bean.setCreateTime(createtime);
				bean.setModifyDate(modifydate);
				bean.setModifyTime(modifytime);
				resources.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If rootFolder came from the segment rows, the files already hold it and only the folders
		// are updated. Otherwise it is looked up here, outside any try, and applied to both lists.
		if(StringUtils.isNotBlank(rootFolder)){
			for(Folder f : folders){
				f.setRootFolder(rootFolder);
			}
		}else{
			rootFolder = folderDao.getRootFolder(parentFolder);
			for(Folder f:folders){
				f.setRootFolder(rootFolder);
			}
			for(CodeSegment c:files){
				c.setRootFolder(rootFolder);
			}
		}
		//判断根目录是否是应用
		try {
			// A root folder with grand "y" and develop not "y" (case-insensitive) switches to a
			// restricted listing. If the root row is missing, or this block throws, the full lists
			// are returned instead.
			String sql2 = "select grand,develop from cloudstore_codefolder where id = ?";
			rs.executeQuery(sql2, rootFolder);
			if(rs.next()){
				String suffix = "";
				String grand2 = rs.getString("grand");
				String develop2 = rs.getString("develop");
				boolean grandFlag = "y".equalsIgnoreCase(grand2);
				boolean developFlag = "y".equalsIgnoreCase(develop2);
				if(grandFlag && !developFlag){
					//普通角色只能看到配置文件相关文件夹
					List<Folder> folders2 = new ArrayList<Folder>(1);
					// In the restricted view, only folders whose attribute is "config" or
					// "resource" are kept.
					for(Folder f:folders){
						//普通角色and配置和资源文件夹
						String attribute1 = f.getAttribute();
						if(!"config".equals(attribute1) && !"resource".equals(attribute1)){
							continue;
						}else{
							folders2.add(f);
						}
					}
					List<CodeSegment> files2 = new ArrayList<CodeSegment>(1);
					// Files with attribute "config" or "non-code" are always kept. Any other file
					// is kept when the listed folder is the root and its state is "pre-state", or
					// when its name ends with "md". Example: "notes.md" is kept at any depth;
					// "run.cmd" also passes the suffix test; "Main.java" is kept only at the root
					// with state "pre-state".
					for(CodeSegment cs:files){
						String attribute1 = cs.getAttribute();
						if(!"config".equals(attribute1)&&!"non-code".equals(attribute1)){
							//目标是应用根目录
							if(StringUtils.equals(parentFolder, rootFolder) && "pre-state".equals(cs.getState())){
								files2.add(cs);
							}else{
								//后缀为md文件
								suffix = cs.getName();
								if(suffix.endsWith("md")){
									files2.add(cs);
								}
							}
						}else{
							files2.add(cs);
						}
					}
					// The restricted result filters files and folders but returns resources
					// unfiltered.
					map.put("childFile", files2);
					map.put("childFolder", folders2);
					map.put("resources", resources);
					return map;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The unfiltered lists are returned when the root folder is not grand, or is grand with
		// develop "y", or could not be read.
		map.put("childFile", files);
		map.put("childFolder", folders);
		map.put("resources", resources);
		return map;
	}
}
