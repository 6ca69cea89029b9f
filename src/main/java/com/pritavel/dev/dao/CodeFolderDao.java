/*
 * Manages the folder tree stored in cloudstore_codefolder, and also reads code segments, resources
 * and version rows that hang off those folders. Folders link to each other through parentid, and
 * the literal "root" marks top-level projects. Deletion is soft: a deleted flag is set instead of
 * removing the row, so most reads filter on deleted = 0. Creating a top-level project through add
 * also creates a resources folder and a config folder seeded with config file rows. The release
 * methods assemble a project's compiled js and css segments into one bundle each. No method keeps
 * instance state: each query builds its own RecordSet, except where the caller passes a RecordSet
 * or the method runs its own RecordSetTrans.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.SourceCode;
import com.pritavel.dev.constant.CodeNumConst;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.general.BaseBean;
import weaver.hrm.User;

/**
 * Has no fields, so several methods simply create a fresh CodeFolderDao and call it; any instance
 * behaves the same as this one.
 */
public class CodeFolderDao {

	/**
	 * 重命名，更新名称和流水号
	 *
	 * @param folderId
	 * @param folderName
	 * @param userId
	 * @param clientIp
	 * @throws Exception
	 */
	public void updateFolderName(String folderId, String folderName, int userId, String clientIp) throws Exception {
		// Blank names are rejected before any database access, so the checks below never see an
		// empty name.
		if (StringUtils.isBlank(folderName)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		// 检查名称是否有特殊字符
		if (!CodeEditUtil.regulatedName(folderName)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
		}
		// A second instance is used for the lookups; this is equivalent to calling the methods on
		// this instance, because the class holds no state.
		CodeFolderDao folderDao = new CodeFolderDao();
		RecordSet recordSet = new RecordSet();
		// The existence check ignores soft-deleted rows, so renaming a deleted folder fails with
		// NOT_EXIST_FOLDER even though its row is still present.
		boolean folderExist = folderDao.checkFolder(folderId);
		String parentId = folderDao.getParentId(folderId);
		// 检查文件夹是否存在
		if (!folderExist) {
			throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
		}
		// 系统配置文件夹和资源目录禁止重命名
		boolean isDefaultFolder = isDefaultFolder(folderId);
		if (isDefaultFolder) {
			throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
		}
		// getName returns the name already combined with its flow number through flowName. The
		// early return therefore fires only when folderName matches that displayed form, and then
		// the row and its modify time stay untouched.
		String originName = folderDao.getName(folderId);
		String typeId = folderDao.getFolderType(folderId);
		if (StringUtils.equals(originName, folderName)) {
			return;
		}
		// The flow number is recalculated among the siblings, and also filtered by folder type for
		// top-level projects. A clashing name therefore gets the next free number instead of being
		// rejected.
		int flownum = folderDao.folderFlowNum(parentId, typeId, folderName);
		String updateSql = "update cloudstore_codefolder set name=?,flownum=?,modifydate=?,modifytime=? where id=?";
		// Name, flow number and modify stamp are written in one statement, so the displayed name
		// and its timestamp change together.
		recordSet.executeUpdate(updateSql, folderName, flownum, DateUtil.getNowDate(), DateUtil.getNowTime(), folderId);
	}

	/**
	 * 文件夹的逻辑删除
	 */
	public void logicalDelete(String ids) throws Exception {
		RecordSet rs = new RecordSet();
		List<String> params = new ArrayList<>();
		// transListIn splits the comma-separated ids into params and returns the SQL fragment for
		// the IN clause in objects[0]. The blank check follows the call because it inspects the
		// params list the call produces.
		Object[] objects = DBUtil.transListIn(ids, params);
		if (StringUtils.isBlank(ids) || params.size() <= 0) {
			throw new Exception("invalid params");
		}
		// Only the flag changes. Child folders and segments keep their own deleted values, and
		// reads that go through the parent simply stop reaching them.
		String sql = "update cloudstore_codefolder set deleted = ? where id in (" + objects[0] + ")";
		rs.executeUpdate(sql, 1, params);
	}

	/**
	 * 文件夹的恢复
	 */
	public void logicalRecover(String ids) throws Exception {
		// Mirrors logicalDelete with the same IN-clause handling, setting deleted back to 0. The
		// flow number is not recalculated here.
		RecordSet rs = new RecordSet();
		List<String> params = new ArrayList<>();
		Object[] objects = DBUtil.transListIn(ids, params);
		if (StringUtils.isBlank(ids) || params.size() <= 0) {
			throw new Exception("invalid params");
		}
		String sql = "update cloudstore_codefolder set deleted = ? where id in (" + objects[0] + ")";
		rs.executeUpdate(sql, 0, params);
	}

	/**
	 * Returns true only when the row exists and its attribute is exactly system. Deleted rows
	 * still count; a missing row gives false.
	 */
	public boolean checkSystemFolder(String id) {
		RecordSet rs = new RecordSet();
		String sql = "select attribute from cloudstore_codefolder where id = ?";
		rs.executeQuery(sql, id);
		if (rs.next()) {
			String attribute = rs.getString("attribute");
			if ("system".equals(attribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only that the id exists, whether or not it is soft-deleted. Compare checkFolderExist,
	 * which counts live rows only.
	 */
	public boolean checkFolderId(String id) {
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where id = ?";
		rs.executeQuery(sql, id);
		if (rs.next()) {
			return true;
		}
		return false;
	}

	/**
	 * Only live rows (deleted = 0) count. changeShareMd relies on this before it updates.
	 */
	public boolean checkFolderExist(String id) {
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where deleted = ? and id = ?";
		rs.executeQuery(sql, 0, id);
		if (rs.next()) {
			return true;
		}
		return false;
	}

	/**
	 * Moves a folder to the top of its siblings by giving it a shownum one below the current
	 * minimum. For example, siblings at 0 and 3 give a minimum of 0, so this folder gets -1. The
	 * minimum must be read before the update so that the folder's own old value is part of it.
	 */
	public void topping(String folderId) throws Exception {
		int shownum = minShownum(folderId) - 1;
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_codefolder set shownum = ? where id = ? ";
		rs.executeUpdate(sql, shownum, folderId);
	}

	/**
	 * Takes a folder id and looks at that folder's siblings, not its children. A blank or unknown
	 * parent falls back to "root", the top-level projects. Rows whose shownum equals
	 * CodeNumConst.MIN are left out of the maximum.
	 */
	public int maxShownum(String folderId) {
		String parent = getParentId(folderId);
		if (StringUtils.isBlank(parent)) {
			parent = "root";
		}
		RecordSet rs = new RecordSet();
		String sql = "select max(shownum) as shownum from cloudstore_codefolder where deleted = ? and parentid = ? and shownum != ?";
		rs.executeQuery(sql, 0, parent, CodeNumConst.MIN);
		if (rs.next()) {
			return rs.getInt("shownum");
		}
		return 0;
	}

	/**
	 * Same sibling scope and CodeNumConst.MIN exclusion as maxShownum, but returns the minimum.
	 * topping, addResourceFolder and addConfFolder subtract one from it to place an entry first.
	 */
	public int minShownum(String folderId) {
		String parent = getParentId(folderId);
		if (StringUtils.isBlank(parent)) {
			parent = "root";
		}
		RecordSet rs = new RecordSet();
		String sql = "select min(shownum) as shownum from cloudstore_codefolder where deleted = ? and parentid = ? and shownum != ?";
		rs.executeQuery(sql, 0, parent, CodeNumConst.MIN);
		if (rs.next()) {
			return rs.getInt("shownum");
		}
		return 0;
	}

	/**
	 * Same flow as updateFolderName, but without the special-character and default-folder checks,
	 * and it throws plain Exceptions instead of EcodeException codes.
	 */
	public void recoverName(String folderId, String folderName, int userid) throws Exception {
		if (StringUtils.isBlank(folderName)) {
			throw new Exception("invalid folder name");
		}
		RecordSet recordSet = new RecordSet();
		boolean folderExist = checkFolder(folderId);
		String parentId = getParentId(folderId);
		// 检查文件夹是否存在
		if (!folderExist) {
			throw new Exception("The origin folder has been deleted");
		}
		String originName = getName(folderId);
		String typeId = getFolderType(folderId);
		if (StringUtils.equals(originName, folderName)) {
			return;
		}
		int flownum = folderFlowNum(parentId, typeId, folderName);
		String updateSql = "update cloudstore_codefolder set name=?,flownum=?,modifydate=?,modifytime=? where id=?";
		recordSet.executeUpdate(updateSql, folderName, flownum, DateUtil.getNowDate(), DateUtil.getNowTime(), folderId);
	}

	/**
	 * 系统配置文件夹
	 *
	 * @return
	 */
	public Folder systemFolder() {
		// If no folder matches, the empty Folder is returned instead of null, so callers get blank
		// fields, not a null check.
		Folder folder = new Folder();
		CodeFolderDao folderDao = new CodeFolderDao();
		RecordSet recordSet = new RecordSet();
		String sql = "select * from cloudstore_codefolder where type = ? and deleted = ? and parentid = ? order by shownum,createdate,createtime asc";
		// Picks the first live type-1 top-level folder, ordered by shownum and then creation time.
		// Only that first row is read.
		recordSet.executeQuery(sql, 1, 0, "root");
		if (recordSet.next()) {
			String id = recordSet.getString("id");
			String parentId = recordSet.getString("parentid");
			// Top-level folders report an empty parentId instead of the "root" marker.
			// folderOfType and getFolderByType apply the same convention.
			if ("root".equals(parentId)) {
				parentId = "";
			}
			String name = recordSet.getString("name");
			int flowNum = recordSet.getInt("flownum");
			name = CodeEditUtil.flowName(name, flowNum);
			folder.setId(id);
			folder.setRootFolder(recordSet.getString("rootfolder"));
			folder.setHasChild(folderDao.hasChild(id));
			folder.setName(name);
			folder.setType(recordSet.getInt("type"));
			folder.setViewAttr(recordSet.getInt("viewattr"));
			folder.setAttribute(recordSet.getString("attribute"));
			folder.setFlowNum(flowNum);
			folder.setShownum(recordSet.getInt("shownum"));
			folder.setParentId(parentId);
			folder.setDescription(recordSet.getString("description"));
			folder.setUserid(recordSet.getInt("creater"));
			folder.setStatus(recordSet.getString("status"));
			folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
			folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
		}
		return folder;
	}

	/**
	 * A blank type gives an empty list, not null.
	 */
	public List<Folder> folderOfType(String typeId, User user) {
		List<Folder> datas = new ArrayList<>();
		if (StringUtils.isBlank(typeId)) {
			return datas;
		}
		AuthorityManager manager = new AuthorityManager();
		FolderTypeDao typeDao = new FolderTypeDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		// The type-level permission is looked up once and reused for every project in the loop, so
		// each project gets the same value unless it is locked.
		String typePermission = manager.hasRightByType(typeId, user);
		RecordSet recordSet = new RecordSet();
		String sql = "";
		String sysId = getSysConfig();
		// When a system config folder exists, it is excluded from the listing. Without it the
		// query has no id filter.
		if (StringUtils.isNotBlank(sysId)) {
			sql = "select * from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype = ? and id != ? order by shownum,createdate,createtime asc";
			recordSet.executeQuery(sql, 0, "root", typeId, sysId);
		} else {
			sql = "select * from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype = ? order by shownum,createdate,createtime asc";
			recordSet.executeQuery(sql, 0, "root", typeId);
		}
		while (recordSet.next()) {
			Folder folder = new Folder();
			String id = recordSet.getString("id");
			String parentId = recordSet.getString("parentid");
			if ("root".equals(parentId)) {
				parentId = "";
			}
			int creater = recordSet.getInt("creater");
			String name = recordSet.getString("name");
			int flowNum = recordSet.getInt("flownum");
			name = CodeEditUtil.flowName(name, flowNum);
			String shareMd = recordSet.getString("sharemd");
			String rootFolder = recordSet.getString("rootfolder");
			String isLocked = recordSet.getString("islocked");
			folder.setId(id);
			folder.setShareMd(shareMd);
			folder.setRootFolder(rootFolder);
			folder.setFolderType(recordSet.getString("foldertype"));
			folder.setName(name);
			folder.setType(recordSet.getInt("type"));
			folder.setViewAttr(recordSet.getInt("viewattr"));
			folder.setAttribute(recordSet.getString("attribute"));
			folder.setFlowNum(flowNum);
			folder.setShownum(recordSet.getInt("shownum"));
			folder.setParentId(parentId);
			folder.setDescription(recordSet.getString("description"));
			folder.setUserid(creater);
			folder.setStatus(recordSet.getString("status"));
			folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
			folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
			folder.setDebugMode(recordSet.getString("debugmode"));
			folder.setAllowRelease(recordSet.getString("allowrelease"));
			folder.setCloudSharing(recordSet.getString("cloudsharing"));
			folder.setCaseVersion(recordSet.getString("caseversion"));
			folder.setPreStateOrder(recordSet.getFloat("prestateorder"));
			// 当前用户权限
			if ("y".equals(isLocked)) {
				folder.setCurrentPermission("readonly");
			} else {
				folder.setCurrentPermission(typePermission);
			}
			String grand = recordSet.getString("grand");
			// Projects flagged grand are reported as having no children without running hasChild's
			// three queries.
			if ("y".equals(grand)) {
				folder.setHasChild(Boolean.FALSE);
			} else {
				folder.setHasChild(folderDao.hasChild(id));
			}
			datas.add(folder);
		}
		return datas;
	}

	/**
	 * 获取创建者
	 *
	 * @param id
	 * @return
	 */
	public int getCreater(String id) {
		// -1 means no row with this id; deleted rows still return their creator.
		RecordSet rs = new RecordSet();
		rs.executeQuery("select creater from cloudstore_codefolder where id=?", id);
		if (rs.next()) {
			return rs.getInt("creater");
		}
		return -1;
	}

	/**
	 * Returns the display name from flowName, not the raw column. Returns null when the id has no
	 * row.
	 */
	public String getName(String id) {
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery("select name,flownum from cloudstore_codefolder where id=?", id);
		if (recordSet.next()) {
			String name = recordSet.getString("name");
			int flowNum = recordSet.getInt("flownum");
			return CodeEditUtil.flowName(name, flowNum);
		}
		return null;
	}

	/**
	 * Null means no row. Deleted rows still return their type.
	 */
	public String getFolderType(String id) {
		RecordSet rs = new RecordSet();
		rs.executeQuery("select foldertype from cloudstore_codefolder where id = ?", id);
		if (rs.next()) {
			return rs.getString("foldertype");
		}
		return null;
	}

	/**
	 * 获取系统配置文件夹id
	 *
	 * @return
	 */
	public String getSysConfig() {
		// The system config folder is identified by four conditions together: attribute system,
		// type 1, a fixed name, and a top-level parent. Null when absent, in which case
		// folderOfType skips its exclusion.
		RecordSet rs = new RecordSet();
		rs.executeQuery("select id from cloudstore_codefolder where attribute = ? and type = ? and name = ? and parentid = ?", "system", 1, "系统配置", "root");
		if (rs.next()) {
			return rs.getString("id");
		}
		return null;
	}

	/**
	 * 使用传入的 RecordSet 查询父文件夹ID
	 *
	 * @param folderId
	 * @param rs
	 * @return
	 */
	public String getParentId(String folderId, RecordSet rs) {
		// Runs the query on the caller's RecordSet, so any result set it held is replaced.
		// getParFolder uses this to walk up the tree on one RecordSet.
		if (StringUtils.isBlank(folderId)) {
			return null;
		}
		rs.executeQuery("select parentid from cloudstore_codefolder where id = ?", folderId);
		if (rs.next()) {
			return rs.getString("parentid");
		}
		return null;
	}

	/**
	 * Blank input returns null without a query. Top-level folders return the literal "root".
	 */
	public String getParentId(String folderId) {
		if (StringUtils.isBlank(folderId)) {
			return null;
		}
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery("select parentid from cloudstore_codefolder where id = ?", folderId);
		if (recordSet.next()) {
			return recordSet.getString("parentid");
		}
		return null;
	}

	/**
	 * 用来找文件夹所在的根项目
	 *
	 * @param folderId
	 * @return
	 */
	public String getRootFolder(String folderId) {
		// Walks up parent links recursively until a folder whose parent is "root". For example,
		// with c→b→a→root, a call on c recurses to b and then to a, and returns a. A folder that
		// is its own parent returns null, and a missing row ends at the blank check with null.
		if (StringUtils.isBlank(folderId)) {
			return null;
		}
		String parentId = getParentId(folderId);
		if ("root".equalsIgnoreCase(parentId)) {
			return folderId;
		}
		if (StringUtils.equals(parentId, folderId)) {
			return null;
		}
		return getRootFolder(parentId);
	}

	/**
	 * Takes a code segment id, not a folder id, and reads the rootfolder stored on that segment
	 * row instead of walking the tree.
	 */
	public String getRootFolderV2(String fileId) {
		if (StringUtils.isBlank(fileId)) {
			return null;
		}
		RecordSet rs = new RecordSet();
		rs.executeQuery("select rootfolder from cloudstore_codesegment where id = ?", fileId);
		if (rs.next()) {
			return rs.getString("rootfolder");
		}
		return null;
	}

	/**
	 * 自动发布 检查文件是否存在预加载, 已发布->优化 ->发布
	 *
	 * @param folderId 可以是根目录
	 * @return
	 */
	public boolean autoRelease(String folderId) {
		// Any exception in the chain is printed and turned into false. A caller cannot tell a
		// failure from a project that was never released.
		try {
			CodingService service = new CodingService();
			CodeEditDao editDao = new CodeEditDao();
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			// A sub-folder id is first resolved to its top-level project, because release state
			// and generated files are kept per project.
			String rootFolder = getRootFolder(folderId);
			boolean hasReleased = editDao.hasReleased(rootFolder);

			// 未发布的项目不自动发布
			if (!hasReleased) {
				return false;
			}

			// If any file in the project is still in pre-state, CodingService.autoWriteInit runs
			// before the release.
			boolean containsPre = segmentDao.containsPreStateFile(rootFolder);

			// 存在预状态文件时先优化
			if (containsPre) {
				service.autoWriteInit();
			}

			// 发布并生成 js 和 css 文件
			editDao.releaseFolder(rootFolder, null, 1);
			EcodeFileDao fileDao = new EcodeFileDao();
			fileDao.generateFile(rootFolder, "js", 1);
			fileDao.generateFile(rootFolder, "css", 1);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns the folder itself followed by all of its live descendants.
	 */
	public List<String> getSubIdList(String folderId) {
		List<String> idList = new ArrayList<>();
		idList = getSubFolder(folderId, idList);
		return idList;
	}

	/**
	 * 取出文件夹下面的所有子文件夹(递归)
	 *
	 * @param folderId
	 * @param idList
	 * @return
	 */
	public List<String> getSubFolder(String folderId, List<String> idList) {
		// Depth-first, parent before children. For a with children b and c, and b with child d,
		// the list becomes [a, b, d, c]. Soft-deleted folders and everything under them are
		// skipped, because getSubIds only returns live children.
		if (StringUtils.isBlank(folderId)) {
			return idList;
		}
		idList.add(folderId);
		List<String> tmpList = new ArrayList<>();
		// The children are copied into a local list before recursing, because each recursive call
		// appends to idList.
		tmpList.addAll(getSubIds(folderId));
		for (int i = 0; i < tmpList.size(); i++) {
			getSubFolder(tmpList.get(i), idList);
		}
		return idList;
	}

	/**
	 * Only direct, live children are returned, in whatever order the database gives.
	 */
	public List<String> getSubIds(String folderId) {
		List<String> tmpList = new ArrayList<>();
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where deleted = ? and parentid = ?";
		rs.executeQuery(sql, 0, folderId);
		while (rs.next()) {
			String id = rs.getString("id");
			tmpList.add(id);
		}
		return tmpList;
	}

	/**
	 * 取出文件夹及其上面的所有文件夹ID
	 *
	 * @param folderId
	 * @return
	 */
	public List<String> getParIdList(String folderId, RecordSet rs) {
		// Returns the folder first and then its ancestors, excluding the "root" marker, all read
		// through the one RecordSet passed in.
		List<String> idList = new ArrayList<>();
		idList = getParFolder(folderId, idList, rs);
		return idList;
	}

	/**
	 * 取出文件夹上面的所有文件夹(递归)
	 *
	 * @param folderId 初始目录ID
	 * @param list
	 * @return
	 */
	public List<String> getParFolder(String folderId, List list, RecordSet rs) {
		// Stops on blank or on "root" (compared ignoring case). For c→b→a→root the result is [c,
		// b, a]. A missing row gives a null parent, which ends the walk.
		if (StringUtils.isBlank(folderId)) {
			return list;
		}
		if ("root".equalsIgnoreCase(folderId)) {
			return list;
		}
		list.add(folderId);
		String parentId = getParentId(folderId, rs);
		return getParFolder(parentId, list, rs);
	}

	/**
	 * 取出之上的资源文件夹ID
	 *
	 * @param folderId
	 * @return
	 */
	public List<String> getParResIdList(String folderId) {
		// Collects folders from folderId upward for as long as each next parent is a resource
		// folder. For x→r1→r2→app, where r1 and r2 are resource folders, the result is [x, r1].
		// The topmost resource folder, r2, is never added, and a folder whose parent is not a
		// resource folder gives an empty list.
		List<String> idList = new ArrayList<>();
		// 参数检查
		if (StringUtils.isBlank(folderId)) {
			return idList;
		}
		String pid = getParentId(folderId);
		String tmp = folderId;
		// 从第一个父文件夹开始，父文件夹不是资源文件夹时终止，记录途经的文件夹ID
		while (isResFolder(pid)) {
			idList.add(tmp);
			tmp = pid;
			pid = getParentId(pid);
		}
		return idList;
	}

	/**
	 * 系统自动创建资源文件夹
	 *
	 * @param folderId
	 */
	public void addResourceFolder(String folderId) {
		// Returns early when a live resources folder already exists, so repeated calls create no
		// duplicate.
		boolean hasResFolder = hasResFolder(folderId);
		if (hasResFolder) {
			return;
		}
		// A dashless random UUID is used as the key, the same form as add and addConfFolder.
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		String name = "resources";
		String parentId = folderId;
		int flownum = 0;
		int deleted = 0;
		// Placed one shownum below the lowest child of the project so that it lists first. The
		// name "resources" and attribute resource are exactly what hasResFolder and resId search
		// for.
		int shownum = minShownum(folderId) - 1;
		int viewAttr = 1;
		String attribute = "resource";
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		try {
			RecordSet rs = new RecordSet();
			String insertSql = "insert into cloudstore_codefolder (id,name,parentid,flownum,viewattr,deleted,shownum,attribute,createdate,createtime,modifydate,modifytime) values (?,?,?,?,?, ?,?,?,?,?, ?,?)";
			// Insert failures are printed and swallowed, so add carries on without a resources
			// folder.
			rs.executeUpdate(insertSql, id, name, parentId, flownum, viewAttr, deleted, shownum, attribute, date, time, date, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addConfLoad(String appId, int confSrc, int confCom, int defSrc, int defCom) {
		try {
			if (StringUtils.isBlank(appId)) {
				return;
			}

			RecordSet rs = new RecordSet();
			rs.executeQuery("select id from cloudstore_codefolder where parentid = ? and attribute = ?", appId, "config");
			if (rs.next()) {
				rs.getString("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates with zero for all loader and json attachment slots, so those rows are created with
	 * no content attachments.
	 */
	public void addConfFolder(String appId, int confSrc, int confCom, int defSrc, int defCom) {
		addConfFolder(appId, confSrc, confCom, defSrc, defCom, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Creates a project's config folder with six file rows: config.js, config_default.js,
	 * configLoad.js, configLoad_default.js, config.json and config_default.json. The int arguments
	 * are stored on those rows in pairs, first source and then compiled. Nothing happens if a live
	 * config folder already exists, which is why generateConfParams soft-deletes the old one
	 * before calling this.
	 */
	public void addConfFolder(String appId, int confSrc, int confCom, int defSrc, int defCom, int confLoadSrc, int confLoadCom, int confLoadDefSrc, int confLoadDefCom, int cinfJsonSrc, int confJsonCom, int defJsonSrc, int defJsonCom) {
		boolean hasConfFolder = hasConfFolder(appId);
		if (hasConfFolder) {
			return;
		}
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		String fuuid = UUID.randomUUID().toString().replaceAll("-", "");
		String name = "config";
		String parentId = appId;
		int flownum = 0;
		int deleted = 0;
		// Like the resources folder, the config folder takes a shownum below the current lowest
		// sibling so that it sorts at the top.
		int shownum = minShownum(appId) - 1;
		int viewAttr = 1;
		String attribute = "config";
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		try {
			RecordSet rs = new RecordSet();
			String insertFolderSql = insertFolderSql();
			String insertSegmentSql = segmentDao.insertSegmentSql();
			// Bumps the flow number of any live sibling named config with the config attribute
			// before the new folder is inserted under the same name.
			String updateSql = "update cloudstore_codefolder set flownum = flownum + 1 where name = ? and deleted = ? and attribute = ? and parentid = ? ";
			rs.executeUpdate(updateSql, name, 0, attribute, appId);
			// The folder row is written before the batch so that every file row's parent key
			// points at an existing folder.
			rs.executeUpdate(insertFolderSql, fuuid, name, parentId, flownum, viewAttr, deleted, shownum, attribute, date, time, date, time);
			String cId = EcodeUtil.uuid();
			String dId = EcodeUtil.uuid();
			String cName = "config.js";
			String dName = "config_default.js";
			int type = 1;
			int creater = 1;
			String nonCode = "non-code";
			// Each inner list is one row for CodeSegmentDao.insertSegmentSql: 25 values in the
			// order that statement expects. The 2nd value is the new folder id, the 4th the file
			// name, the 8th and 9th the two attachment ids passed in, and the 16th the attribute.
			List<List> list = new ArrayList<>(4);
			List<Object> configJs = new ArrayList<>(25);
			configJs.add(cId);
			configJs.add(fuuid);
			configJs.add(0);
			configJs.add(cName);
			configJs.add("js");
			configJs.add("");
			configJs.add(creater);
			configJs.add(confSrc);
			configJs.add(confCom);
			configJs.add(0);
			configJs.add(0);
			configJs.add("");
			configJs.add(type);
			configJs.add(2);
			// Only the config.js and config_default.js rows get pre-state here. releaseCode skips
			// pre-state rows, and getInitByAppId reads only pre-state rows.
			configJs.add("pre-state");
			// config.js alone carries the config attribute; its companions use non-code.
			// getInitByAppId prefers the config row and falls back to a non-code row.
			configJs.add(attribute);
			configJs.add(0);
			configJs.add(0);
			configJs.add("");
			configJs.add("");
			configJs.add(appId);
			configJs.add(date);
			configJs.add(time);
			configJs.add(date);
			configJs.add(time);
			list.add(configJs);

			List<Object> configDefault = new ArrayList<>(25);
			configDefault.add(dId);
			configDefault.add(fuuid);
			configDefault.add(0);
			configDefault.add(dName);
			configDefault.add("js");
			configDefault.add("");
			configDefault.add(creater);
			configDefault.add(defSrc);
			configDefault.add(defCom);
			configDefault.add(0);
			configDefault.add(0);
			configDefault.add("");
			configDefault.add(type);
			configDefault.add(2);
			configDefault.add("pre-state");
			configDefault.add(nonCode);
			configDefault.add(0);
			configDefault.add(0);
			configDefault.add("");
			configDefault.add("");
			configDefault.add(appId);
			configDefault.add(date);
			configDefault.add(time);
			configDefault.add(date);
			configDefault.add(time);
			list.add(configDefault);

			List<Object> configLoadJs = new ArrayList<>(25);
			configLoadJs.add(EcodeUtil.uuid());
			configLoadJs.add(fuuid);
			configLoadJs.add(0);
			configLoadJs.add("configLoad.js");
			configLoadJs.add("js");
			configLoadJs.add("");
			configLoadJs.add(creater);
			configLoadJs.add(confLoadSrc);
			configLoadJs.add(confLoadCom);
			configLoadJs.add(0);
			configLoadJs.add(0);
			configLoadJs.add("");
			configLoadJs.add(1);
			configLoadJs.add(2);
			configLoadJs.add("");
			configLoadJs.add(attribute);
			configLoadJs.add(0);
			configLoadJs.add(0);
			configLoadJs.add("");
			configLoadJs.add("");
			// Unlike the js and json rows, the configLoad rows leave both the state slot and the
			// 21st slot (appId in the other rows) empty.
			configLoadJs.add("");
			configLoadJs.add(date);
			configLoadJs.add(time);
			configLoadJs.add(date);
			configLoadJs.add(time);
			list.add(configLoadJs);

			List<Object> configLoadDefault = new ArrayList<>(25);
			configLoadDefault.add(EcodeUtil.uuid());
			configLoadDefault.add(fuuid);
			configLoadDefault.add(0);
			configLoadDefault.add("configLoad_default.js");
			configLoadDefault.add("js");
			configLoadDefault.add("");
			configLoadDefault.add(creater);
			configLoadDefault.add(confLoadDefSrc);
			configLoadDefault.add(confLoadDefCom);
			configLoadDefault.add(0);
			configLoadDefault.add(0);
			configLoadDefault.add("");
			configLoadDefault.add(1);
			configLoadDefault.add(2);
			configLoadDefault.add("");
			configLoadDefault.add(nonCode);
			configLoadDefault.add(0);
			configLoadDefault.add(0);
			configLoadDefault.add("");
			configLoadDefault.add("");
			configLoadDefault.add("");
			configLoadDefault.add(date);
			configLoadDefault.add(time);
			configLoadDefault.add(date);
			configLoadDefault.add(time);
			list.add(configLoadDefault);

			List<Object> configJson = new ArrayList<>(25);
			configJson.add(EcodeUtil.uuid());
			configJson.add(fuuid);
			configJson.add(0);
			configJson.add("config.json");
			configJson.add("json");
			configJson.add("");
			configJson.add(creater);
			configJson.add(cinfJsonSrc);
			configJson.add(confJsonCom);
			configJson.add(0);
			configJson.add(0);
			configJson.add("");
			configJson.add(1);
			configJson.add(2);
			configJson.add("");
			configJson.add(nonCode);
			configJson.add(0);
			configJson.add(0);
			configJson.add("");
			configJson.add("");
			// The json rows go back to storing appId in the 21st slot, as the config.js rows do.
			configJson.add(appId);
			configJson.add(date);
			configJson.add(time);
			configJson.add(date);
			configJson.add(time);
			list.add(configJson);

			List<Object> configJsonDefault = new ArrayList<>(25);
			configJsonDefault.add(EcodeUtil.uuid());
			configJsonDefault.add(fuuid);
			configJsonDefault.add(0);
			configJsonDefault.add("config_default.json");
			configJsonDefault.add("json");
			configJsonDefault.add("");
			configJsonDefault.add(creater);
			configJsonDefault.add(defJsonSrc);
			configJsonDefault.add(defJsonCom);
			configJsonDefault.add(0);
			configJsonDefault.add(0);
			configJsonDefault.add("");
			configJsonDefault.add(1);
			configJsonDefault.add(2);
			configJsonDefault.add("");
			configJsonDefault.add(nonCode);
			configJsonDefault.add(0);
			configJsonDefault.add(0);
			configJsonDefault.add("");
			configJsonDefault.add("");
			configJsonDefault.add(appId);
			configJsonDefault.add(date);
			configJsonDefault.add(time);
			configJsonDefault.add(date);
			configJsonDefault.add(time);
			list.add(configJsonDefault);
			// All six rows go in one batch call. Any exception from here or from the folder insert
			// is printed and swallowed, so the caller is not told whether the rows exist.
			rs.executeBatchSql(insertSegmentSql, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addConfFolder(String appId) {
		// Creates the config folder with every attachment slot set to 0.
		addConfFolder(appId, 0, 0, 0, 0);
	}

	// 初始化所有系统配置文件夹
	public void initAllConfFolder() {
		// Backfills a config folder, with config.js and config_default.js, under every live
		// top-level project that lacks one. It runs in one transaction, so either every missing
		// folder is added or none is.
		List<String> list = new ArrayList<>();
		CodeFolderDao folderDao = new CodeFolderDao();
		RecordSetTrans rs = new RecordSetTrans();
		// Auto-commit is switched off so that both batch inserts below commit or roll back
		// together.
		rs.setAutoCommit(false);
		try {
			String select = "select id from cloudstore_codefolder where parentid = ? and deleted = ? and id != ?";
			String confSql = "select id from cloudstore_codefolder where name = ? and attribute = ? and parentid = ? and deleted = ?";
			String sysId = folderDao.getSysConfig();
			// The system config folder is left out. The ids are gathered into a list before the
			// loop because the same RecordSetTrans is reused for the per-project query, which
			// replaces its result set.
			rs.executeQuery(select, "root", 0, sysId);
			while (rs.next()) {
				String id = rs.getString("id");
				list.add(id);
			}
			int flownum = 0;
			int deleted = 0;
			int shownum = 0;
			int viewAttr = 1;
			String attribute = "config";
			String name = "config";
			String date = DateUtil.getNowDate();
			String time = DateUtil.getNowTime();
			List<List<Object>> folderParams = new ArrayList<>(list.size());
			List<List<Object>> segmentParams = new ArrayList<>(list.size() * 2);
			for (String id : list) {
				// Projects that already have a live config folder are skipped, so rerunning this
				// adds nothing for them.
				rs.executeQuery(confSql, name, attribute, id, 0);
				if (rs.next()) {
					continue;
				}
				String configFolderId = UUID.randomUUID().toString().replaceAll("-", "");
				String parentId = id;
				// The twelve values follow insertFolderSql's column order: id, name, parentid,
				// flownum, viewattr, deleted, shownum, attribute, then create and modify date and
				// time.
				List<Object> param = new ArrayList<>(20);
				param.add(configFolderId);
				param.add(name);
				param.add(parentId);
				param.add(flownum);
				param.add(viewAttr);
				param.add(deleted);
				param.add(shownum);
				param.add(attribute);
				param.add(date);
				param.add(time);
				param.add(date);
				param.add(time);
				folderParams.add(param);
				String cId = EcodeUtil.uuid();
				String dId = EcodeUtil.uuid();
				String cName = "config.js";
				String dName = "config_default.js";
				int type = 1;
				int creater = 1;
				String nonCode = "non-code";
				// Same 25-value layout as in addConfFolder, but both attachment slots are 0, so
				// the files start with no content.
				List<Object> configJs = new ArrayList<>(25);
				configJs.add(cId);
				configJs.add(configFolderId);
				configJs.add(0);
				configJs.add(cName);
				configJs.add("js");
				configJs.add("");
				configJs.add(creater);
				configJs.add(0);
				configJs.add(0);
				configJs.add(0);
				configJs.add(0);
				configJs.add("");
				configJs.add(type);
				configJs.add(2);
				configJs.add("pre-state");
				configJs.add(attribute);
				configJs.add(0);
				configJs.add(0);
				configJs.add("");
				configJs.add("");
				configJs.add(parentId);
				configJs.add(date);
				configJs.add(time);
				configJs.add(date);
				configJs.add(time);
				segmentParams.add(configJs);

				List<Object> configDefault = new ArrayList<>(25);
				configDefault.add(dId);
				configDefault.add(configFolderId);
				configDefault.add(0);
				configDefault.add(dName);
				configDefault.add("js");
				configDefault.add("");
				configDefault.add(creater);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add("");
				configDefault.add(type);
				configDefault.add(2);
				configDefault.add("pre-state");
				configDefault.add(nonCode);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add("");
				configDefault.add("");
				configDefault.add(parentId);
				configDefault.add(date);
				configDefault.add(time);
				configDefault.add(date);
				configDefault.add(time);
				segmentParams.add(configDefault);
			}
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			String insertFolderSql = insertFolderSql();
			String insertSegmentSql = segmentDao.insertSegmentSql();
			// Folders are batched before segments so the file rows' parent folders exist when they
			// are written.
			rs.executeBatchSql(insertFolderSql, folderParams);
			rs.executeBatchSql(insertSegmentSql, segmentParams);
			rs.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure both batches are rolled back, leaving no partial config folders.
			rs.rollback();
		}
	}

	/**
	 * Adds configLoad.js and configLoad_default.js rows to every live config folder in one
	 * transaction. It does not check whether those files already exist.
	 */
	public void initAllConfLoad() {
		List<String> list = new ArrayList<>();
		CodeFolderDao folderDao = new CodeFolderDao();
		RecordSetTrans rs = new RecordSetTrans();
		rs.setAutoCommit(false);
		try {
			String select = "select id from cloudstore_codefolder where deleted = ? and attribute = ?";
			// The folder ids are collected first because the same RecordSetTrans later runs the
			// batch insert.
			rs.executeQuery(select, 0, "config");
			while (rs.next()) {
				String id = rs.getString("id");
				list.add(id);
			}
			String attribute = "config";
			String date = DateUtil.getNowDate();
			String time = DateUtil.getNowTime();
			List<List<Object>> segmentParams = new ArrayList<>(list.size() * 2);
			for (String id : list) {
				String cId = EcodeUtil.uuid();
				String dId = EcodeUtil.uuid();
				String cName = "configLoad.js";
				String dName = "configLoad_default.js";
				int type = 1;
				int creater = 1;
				String nonCode = "non-code";
				List<Object> configJs = new ArrayList<>(25);
				configJs.add(cId);
				// The 2nd value is the config folder itself here, not a new folder, so the files
				// appear inside existing config folders.
				configJs.add(id);
				configJs.add(0);
				configJs.add(cName);
				configJs.add("js");
				configJs.add("");
				configJs.add(creater);
				configJs.add(0);
				configJs.add(0);
				configJs.add(0);
				configJs.add(0);
				configJs.add("");
				configJs.add(type);
				configJs.add(2);
				// State and the 21st slot stay empty for configLoad rows, matching the configLoad
				// rows in addConfFolder.
				configJs.add("");
				configJs.add(attribute);
				configJs.add(0);
				configJs.add(0);
				configJs.add("");
				configJs.add("");
				configJs.add("");
				configJs.add(date);
				configJs.add(time);
				configJs.add(date);
				configJs.add(time);
				segmentParams.add(configJs);

				List<Object> configDefault = new ArrayList<>(25);
				configDefault.add(dId);
				configDefault.add(id);
				configDefault.add(0);
				configDefault.add(dName);
				configDefault.add("js");
				configDefault.add("");
				configDefault.add(creater);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add("");
				configDefault.add(type);
				configDefault.add(2);
				configDefault.add("");
				configDefault.add(nonCode);
				configDefault.add(0);
				configDefault.add(0);
				configDefault.add("");
				configDefault.add("");
				configDefault.add("");
				configDefault.add(date);
				configDefault.add(time);
				configDefault.add(date);
				configDefault.add(time);
				segmentParams.add(configDefault);
			}

			CodeSegmentDao segmentDao = new CodeSegmentDao();
			String insertSegmentSql = segmentDao.insertSegmentSql();
			rs.executeBatchSql(insertSegmentSql, segmentParams);
			// The commit comes only after the whole batch; an exception rolls everything back.
			rs.commit();
		} catch (Exception e) {
			e.printStackTrace();
			rs.rollback();
		}
	}

	/**
	 * 项目生成时创建文件夹
	 *
	 * @param appId
	 */
	public void generalConfiguration(String appId) {
		// 资源文件夹，配置文件夹
		addResourceFolder(appId);
		// The resources folder comes first and then the config folder. Both return early when
		// theirs already exists, so a second call creates nothing new.
		addConfFolder(appId);
	}

	/**
	 * 检查项目是否已有资源文件夹
	 *
	 * @param folderId 项目ID
	 * @return
	 */
	public boolean hasResFolder(String folderId) {
		// Both the fixed name resources and the resource attribute must match, and the folder must
		// be live and directly under this folder.
		String name = "resources";
		String attribute = "resource";
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where name = ? and attribute = ? and parentid = ? and deleted = ?";
		rs.executeQuery(sql, name, attribute, folderId, 0);
		if (rs.next()) {
			return true;
		}
		return false;
	}

	/**
	 * 检查项目是否已有配置文件夹
	 *
	 * @param appId
	 * @return
	 */
	public boolean hasConfFolder(String appId) {
		// addConfFolder treats a true result as already done; generateConfParams soft-deletes the
		// folder first so that this returns false.
		String name = "config";
		String attribute = "config";
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where name = ? and attribute = ? and parentid = ? and deleted = ?";
		rs.executeQuery(sql, name, attribute, appId, 0);
		if (rs.next()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断一个文件夹是否是资源文件夹
	 *
	 * @param folderId
	 * @return
	 */
	public boolean isResFolder(String folderId) {
		// True only for an existing row whose attribute is resource; deleted rows still count. add
		// uses this so that folders created inside a resource folder inherit the attribute.
		RecordSet rs = new RecordSet();
		String sql = "select attribute from cloudstore_codefolder where id = ?";
		rs.executeQuery(sql, folderId);
		if (rs.next()) {
			String attribute = rs.getString("attribute");
			if ("resource".equals(attribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same lookup as isResFolder, but matches the config attribute.
	 */
	public boolean isConfFolder(String folderId) {
		RecordSet rs = new RecordSet();
		String sql = "select attribute from cloudstore_codefolder where id = ?";
		rs.executeQuery(sql, folderId);
		if (rs.next()) {
			String attribute = rs.getString("attribute");
			if ("config".equals(attribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是资源或配置文件夹
	 *
	 * @param folderId
	 * @return
	 */
	public boolean isDefaultFolder(String folderId) {
		// Combines isResFolder and isConfFolder in one query. updateFolderName uses it to refuse
		// renames.
		RecordSet rs = new RecordSet();
		String sql = "select attribute from cloudstore_codefolder where id = ?";
		rs.executeQuery(sql, folderId);
		if (rs.next()) {
			String attribute = rs.getString("attribute");
			if ("resource".equals(attribute) || "config".equals(attribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取资源文件夹ID
	 *
	 * @param appId
	 * @return
	 */
	public String resId(String appId) {
		//找到项目id下的资源id
		RecordSet rs = new RecordSet();
		// All four conditions must match: parent, resource attribute, live, and the fixed name
		// "resources". A renamed or deleted resources folder therefore yields null.
		String sql = "select id from cloudstore_codefolder where parentid = ? and attribute = ? and deleted = ? and name = ?";
		rs.executeQuery(sql, appId, "resource", 0, "resources");
		if (rs.next()) {
			return rs.getString("id");
		}
		return null;
	}

	public String add(Folder folder) throws Exception {
		// Callers may supply an id; a blank one gets a new dashless UUID, and the id actually used
		// is returned.
		String folderId = folder.getId();
		if (StringUtils.isBlank(folderId)) {
			folderId = UUID.randomUUID().toString().replaceAll("-", "");
		}
		String name = folder.getName();
		String parentId = folder.getParentId();
		String typeId = folder.getFolderType();
		String attribute = folder.getAttribute();
		int userId = folder.getUserid();
		int shownum = 0;
		int deleted = 0;
		int userFolder = folder.getType();
		int viewAttr = folder.getViewAttr();
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		FolderVersionDao recordDao = new FolderVersionDao();
		FolderTypeDao typeDao = new FolderTypeDao();
		RecordSet recordSet = new RecordSet();

		if (StringUtils.isNotBlank(parentId)) {
			// A given parent must exist and be live; otherwise the call fails with INVALID_PARAMS
			// before anything is written.
			boolean folderExist = checkFolder(parentId);
			// 检查父文件夹ID是否有效
			if (!folderExist) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
		} else {
			// 添加根文件夹
			parentId = "root";
			// A new top-level project goes one past the highest shownum among existing projects,
			// so it lists last. Unless some row has id root, getParentId("root") returns null and
			// maxShownum falls back to the root siblings. Child folders keep shownum 0.
			shownum = maxShownum(parentId) + 1;
		}
		// 检查名称是否含有特殊字符
		if (!CodeEditUtil.regulatedName(name)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
		}
		// 检查类型
		if ("root".equals(parentId)) {
			if (StringUtils.isBlank(typeId)) {
				// Top-level projects without a type get a fixed default type id. A supplied type
				// must exist. Child folders skip this check and keep whatever typeId they were
				// given.
				typeId = "f7dc85d3db774409b45d82b4f91668c6";
			} else {
				if (!typeDao.typeExist(typeId)) {
					throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
				}
			}
		}
		// 检查是否有同名文件夹并计算流水号
		int flowNum = folderFlowNum(parentId, typeId, name);
		boolean systemFolder = checkSystemFolder(parentId);
		// Attribute inheritance: under a system folder the new folder becomes system, and under a
		// resource folder it becomes resource. The resource check runs second, so it wins if both
		// match.
		if (systemFolder) {
			attribute = "system";
		}
		boolean isResFolder = isResFolder(parentId);
		if (isResFolder) {
			attribute = "resource";
		}
		String insertSql = "insert into cloudstore_codefolder (id,name,parentid,description,creater,flownum,deleted,status,type,viewattr,shownum,attribute,createdate,createtime,modifydate,modifytime,foldertype) values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";
		// description and status are inserted as null.
		recordSet.executeUpdate(insertSql, folderId, name, parentId, null, userId, flowNum, deleted, null, userFolder, viewAttr, shownum, attribute, date, time, date, time, typeId);
		if ("root".equals(parentId)) {
			// Only top-level projects get the default resources and config folders, after their
			// own row exists so that the child rows can reference it.
			generalConfiguration(folderId);
		}
		String rootFolder = getRootFolder(folderId);
		// The version record is keyed by the project root found by walking up from the new folder.
		// For a project that is the folder itself.
		recordDao.recordForInsertFolder(rootFolder, folderId, name, userId);
		return folderId;
	}

	/**
	 * 获取父文件夹下所有文件夹的名称（含流水号）
	 *
	 * @param parentId
	 * @param typeId
	 * @return
	 */
	public List<String> folderNameList(String parentId, String typeId) {
		// Returns display names (name combined with flownum) of live folders under a parent.
		// folderFlowNum checks candidate names against this list.
		RecordSet rs = new RecordSet();
		List<String> result = new ArrayList<>();
		String sql = "select name,flownum from cloudstore_codefolder where deleted = ? and parentid = ? ";
		// For top-level parents the names are also filtered by foldertype, so projects of
		// different types do not count as duplicates of each other.
		if ("root".endsWith(parentId)) {
			sql = "select name,flownum from cloudstore_codefolder where deleted = ? and parentid = ? and foldertype = ? ";
			rs.executeQuery(sql, 0, parentId, typeId);
		} else {
			rs.executeQuery(sql, 0, parentId);
		}
		while (rs.next()) {
			String name = rs.getString("name");
			int flowNum = rs.getInt("flownum");
			result.add(CodeEditUtil.flowName(name, flowNum));
		}
		return result;
	}

	/**
	 * Tries flow numbers 0, 1, 2 and so on until flowName(name, i) is not among the siblings'
	 * display names, and returns that number. For example, if flowName(name, 0) and flowName(name,
	 * 1) are both taken, the loop stops with i = 3 after testing 2 and returns 2.
	 */
	public int folderFlowNum(String parentId, String typeId, String name) {
		try {
			List<String> nameList = folderNameList(parentId, typeId);
			int i = 0;
			String tmp = "";
			do {
				tmp = CodeEditUtil.flowName(name, i);
				++i;
			} while (nameList.contains(tmp));
			return (i - 1);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 判断文件夹是否存在
	 *
	 * @param folderId
	 * @return
	 */
	public boolean checkFolder(String folderId) {
		// Blank ids give false without a query. Only live rows count; add and updateFolderName
		// rely on this.
		if (StringUtils.isBlank(folderId)) {
			return false;
		}
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery("select id from cloudstore_codefolder where deleted = ? and id=?", 0, folderId);
		if (recordSet.next()) {
			return true;
		}
		return false;
	}

	/**
	 * 检查目录是否是项目目录
	 *
	 * @param folderId
	 * @return
	 */
	public boolean checkRootFolder(String folderId) {
		// A folder counts as a project when its parent is "root". The deleted flag is not checked.
		if (StringUtils.isBlank(folderId)) {
			return false;
		}
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery("select id from cloudstore_codefolder where id = ? and parentid = ?", folderId, "root");
		if (recordSet.next()) {
			return true;
		}
		return false;
	}

	/**
	 * 更改分享状态
	 *
	 * @param id
	 * @param shareMd
	 * @throws Exception
	 */
	public void changeShareMd(String id, String shareMd) throws Exception {
		// Any value other than exactly "y", including null, is stored as "n".
		if (!"y".equals(shareMd)) {
			shareMd = "n";
		}
		boolean exist = checkFolderExist(id);
		if (!exist) {
			throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
		}
		String sql = "update cloudstore_codefolder set sharemd = ? where id = ?";
		RecordSet rs = new RecordSet();
		rs.executeUpdate(sql, shareMd, id);
	}

	/**
	 * 分享状态检查
	 *
	 * @param id
	 * @return
	 */
	public boolean hasOpenShareMd(String id) {
		// Requires a live row with sharemd "y". Blank ids give false.
		if (StringUtils.isNotBlank(id)) {
			String sql = "select name from cloudstore_codefolder where deleted = ? and id = ? and sharemd = ?";
			RecordSet rs = new RecordSet();
			rs.executeQuery(sql, 0, id, "y");
			if (rs.next()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取文件夹
	 *
	 * @param id
	 * @return
	 */
	public Folder getFolder(String id) {
		// Returns null for a blank id or a missing row; deleted rows are still returned, with
		// their deleted flag set. shownum, times, description and rootfolder are not filled.
		Folder folder = new Folder();
		if (StringUtils.isBlank(id)) {
			return null;
		}
		RecordSet rs = new RecordSet();
		rs.executeQuery("select * from cloudstore_codefolder where id = ?", id);
		if (rs.next()) {
			folder.setId(id);
			int viewAttr = rs.getInt("viewattr");
			int type = rs.getInt("type");
			int flowNum = rs.getInt("flownum");
			int deleted = rs.getInt("deleted");
			int creater = rs.getInt("creater");
			String name = rs.getString("name");
			name = CodeEditUtil.flowName(name, flowNum);
			String parentId = rs.getString("parentid");
			String folderType = rs.getString("foldertype");
			String status = rs.getString("status");
			String shareMd = rs.getString("sharemd");
			String attribute = rs.getString("attribute");
			String debugMode = rs.getString("debugmode");
			String grand = rs.getString("grand");
			String islocked = rs.getString("islocked");
			String initialappid = rs.getString("initialappid");
			String cloudSharing = rs.getString("cloudsharing");
			String caseVersion = rs.getString("caseversion");
			folder.setInitialAppId(initialappid);
			folder.setFlowNum(flowNum);
			folder.setUserid(creater);
			folder.setDeleted(deleted);
			folder.setName(name);
			folder.setStatus(status);
			folder.setShareMd(shareMd);
			folder.setAttribute(attribute);
			folder.setType(type);
			folder.setViewAttr(viewAttr);
			folder.setParentId(parentId);
			folder.setFolderType(folderType);
			folder.setDebugMode(debugMode);
			folder.setGrand(grand);
			folder.setCloudSharing(cloudSharing);
			folder.setCaseVersion(caseVersion);
			// The islocked column is turned into a boolean: only "y" locks the folder.
			folder.setLockFlag("y".equals(islocked));
			return folder;
		}
		return null;
	}

	/**
	 * Returns every live folder with status released, at any depth.
	 */
	public List<String> releasedIds() {
		List<String> idList = new ArrayList<>();
		RecordSet rs = new RecordSet();
		String sql = "select id from cloudstore_codefolder where deleted = 0 and status = ?";
		rs.executeQuery(sql, "released");
		while (rs.next()) {
			String id = rs.getString("id");
			idList.add(id);
		}
		return idList;
	}

	/**
	 * 获取三天内有修改的已发布项目ID
	 *
	 * @return
	 */
	public Set<String> releasedIdsInOneDay() {
		// Returns each released, live project that has a live code segment modified on or after
		// the date from DateUtil.threeDayBeforeDate. The modify time is not compared. The set
		// drops duplicates, and blank root ids are skipped.
		Set<String> ids = new HashSet<>(1);
		String date = DateUtil.threeDayBeforeDate();
		String time = DateUtil.oneHourBeforeTime();
		RecordSet rs = new RecordSet();
		// Joins segments to their project through the rootfolder column on the segment, so files
		// deep in a project still point at their top folder.
		String selectSql = "select cc.rootfolder from cloudstore_codesegment cc left join cloudstore_codefolder cf on cc.rootfolder = cf.id where cc.deleted = 0 and cf.deleted = 0 and cf.status = ? and cc.modifydate >= ? group by rootfolder";
		rs.executeQuery(selectSql, "released", date);
		while (rs.next()) {
			String id = rs.getString("rootfolder");
			new BaseBean().writeLog("ecode releasedIdsInOneDay id = "+id);
			if (StringUtils.isNotBlank(id)) {
				ids.add(id);
			}
		}
		new BaseBean().writeLog("ecode releasedIdsInOneDay end ");
		return ids;
	}

	/**
	 * 取消发布
	 *
	 * @param ids
	 */
	public void cancelRelease(String ids) {
		// Clears status only on rows that are currently released; other statuses are left as they
		// are. Errors are printed and swallowed.
		try {
			List<String> list = new ArrayList<>();
			Object[] objects = DBUtil.transListIn(ids, list);
			RecordSet rs = new RecordSet();
			// The status is set to an empty string, not null, which releaseCount and releasedIds
			// both treat as unreleased.
			String updateStatus = "update cloudstore_codefolder set status = '' where status = ? and id in (" + objects[0] + ") ";
			rs.executeUpdate(updateStatus, "released", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开调试
	 *
	 * @param ids
	 */
	public void openDebug(String ids, int userId) {
		// Sets debugmode to "y" for every listed id and then re-releases each one that is already
		// released. releaseCode keeps console statements only when debugmode is "y", so the
		// re-release makes the published js reflect the flag.
		List<String> list = new ArrayList<>();
		Object[] objects = DBUtil.transListIn(ids, list);
		RecordSet rs = new RecordSet();
		String updateStatus = "update cloudstore_codefolder set debugmode = ? where id in (" + objects[0] + ") ";
		rs.executeUpdate(updateStatus, "y", list);
		try {
			CodeEditDao editDao = new CodeEditDao();
			for (String id : list) {
				if (editDao.hasReleased(id.trim())) {
					try {
						// Each release failure is caught on its own, so one failing project does
						// not stop the others.
						editDao.releaseFolder(id, null, userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭 debug 模式
	 *
	 * @param ids
	 */
	public void closeDebug(String ids, int userId) {
		// Counterpart of openDebug: stores "n" and re-releases released projects, so releaseCode
		// filters console statements again whenever EcodeManager.debug() is on.
		List<String> list = new ArrayList<>();
		Object[] objects = DBUtil.transListIn(ids, list);
		RecordSet rs = new RecordSet();
		String updateStatus = "update cloudstore_codefolder set debugmode = ? where id in (" + objects[0] + ") ";
		rs.executeUpdate(updateStatus, "n", list);
		try {
			CodeEditDao editDao = new CodeEditDao();
			for (String id : list) {
				if (editDao.hasReleased(id.trim())) {
					try {
						editDao.releaseFolder(id, null, userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查调试模式
	 *
	 * @param id
	 * @return
	 */
	public boolean debugMode(String id) {
		// False for a missing row, for any value other than "y", and for any exception.
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select debugmode from cloudstore_codefolder where id = ?", id);
			if (rs.next()) {
				String debugMode = rs.getString("debugmode");
				if ("y".equals(debugMode)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检查发布选项
	 *
	 * @param id
	 * @return
	 */
	public boolean allowRelease(String id) {
		// Defaults to true: only an explicit "n" blocks release. A missing row or an error also
		// gives true.
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select allowrelease from cloudstore_codefolder where id = ?", id);
			if (rs.next()) {
				String allowRelease = rs.getString("allowrelease");
				if ("n".equals(allowRelease)) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 更新发布选项
	 *
	 * @param ids
	 * @param allowRelease
	 */
	public void allowRelease(String ids, String allowRelease) {
		// Only "y" or "n" are written. Any other value, or blank ids, does nothing, and errors are
		// swallowed.
		try {
			if (StringUtils.isBlank(ids)) {
				return;
			}
			if ("y".equals(allowRelease) || "n".equals(allowRelease)) {
				List<String> params = new ArrayList<>();
				Object[] objects = DBUtil.transListIn(ids, params);
				String sql = "update cloudstore_codefolder set allowrelease = ? where id in (" + objects[0] + ")";
				RecordSet rs = new RecordSet();
				rs.executeUpdate(sql, allowRelease, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param folderIds
	 * @param path
	 * @throws Exception
	 */
	public void release(String folderIds, String path, int userId) throws Exception {
		// For each listed project: build the bundles, release them, then write any resource files
		// that are missing on disk. Blank entries in the list are skipped.
		ResourceDao resourceDao = new ResourceDao();
		CodeEditDao editDao = new CodeEditDao();
		List<String> list = CodeEditUtil.string2List(folderIds);
		// 生成每个项目的js和css并发布，缺失的资源文件写入磁盘
		for (String folderId : list) {
			if (StringUtils.isBlank(folderId)) {
				continue;
			}
			// Exceptions from releaseCode or defRelease propagate and stop the loop, so projects
			// later in the list are not released.
			Map map = releaseCode(folderId);
			String jsContent = (String) map.get("js");
			String cssContent = (String) map.get("css");
			editDao.defRelease(folderId, jsContent, cssContent, userId);
			try {
				// Resource problems are caught per project, so a bad resource does not cancel a
				// release that has already happened.
				List<EcodeResource> resList = resourceDao.listByAppId(folderId);
				for (EcodeResource res : resList) {
					int aid = res.getAttachId();
					String category = res.getCategory();
					File file = new File(category);
					// category is treated as a file path. Files already on disk are left alone,
					// and only missing ones are written from their attachment through
					// FileUtils.touch.
					if (file.exists()) {
						continue;
					}
					FileUtils.touch(aid, file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 生成js源代码
	 *
	 * @param folderId
	 * @return
	 */
	public Map releaseCode(String folderId) {
		// Builds a project's release bundles from its live compiled js and css segments and
		// returns them under the keys js and css. Pre-state files are skipped, js is reordered by
		// module dependencies, and placeholders are then replaced with project values.
		Map<String, Object> map = new HashMap<>(3);
		CodeFolderDao folderDao = new CodeFolderDao();
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		StringBuilder js = new StringBuilder();
		StringBuilder css = new StringBuilder();
		// Decides once whether compiled content is read from the database or from files, and
		// applies that to every segment.
		boolean readDbFirst = EcodeManager.readDbFirst();
		// 收集js文件，用于按引用关系排序
		List<CodeSegment> jsList = new ArrayList<>(10);
		RecordSet rs = new RecordSet();
		// mergenum ascending gives the base order; css keeps it, and js is reordered later.
		String sql = "select fileextension,compiledid,state,impmodule,expmodule from cloudstore_codesegment where deleted = ? and rootfolder = ? and (fileextension = ? or fileextension = ?) order by mergenum asc";
		rs.executeQuery(sql, 0, folderId, "js", "css");
		while (rs.next()) {
			String state = rs.getString("state");
			String type = rs.getString("fileextension");
			// Pre-state files, such as the seeded config files, stay out of the release bundle;
			// getInitByAppId serves them separately.
			if (StringUtils.equals(state, "pre-state")) {
				continue;
			}
			int compiledId = rs.getInt("compiledid");
			String compiledContent = readDbFirst ? EcodeUtil.getAttachContentFromDb(compiledId) : EcodeUtil.getAttachContentFromFile(compiledId);
			if ("js".equals(type)) {
				CodeSegment file = new CodeSegment();
				file.setState(state);
				file.setFileExtension(type);
				file.setCompiledId(compiledId);
				file.setCompiledContent(compiledContent);
				file.setExpModule(rs.getString("expmodule"));
				file.setImpModule(CodeEditUtil.string2List(rs.getString("impmodule")));
				jsList.add(file);
			} else if ("css".equals(type)) {
				// Css is concatenated straight away in mergenum order, one newline after each
				// file; it has no dependency sorting.
				css.append(compiledContent).append("\n");
			}
		}

		// js按模块引用关系排序
		jsList =  segmentDao.sortFolder(jsList);
		for (int i = 0; i < jsList.size(); i++) {
			CodeSegment file = jsList.get(i);
			String compiledContent = file.getCompiledContent();
			js.append(compiledContent).append("\n");
		}

		String jsContent = js.toString();
		String cssContent = css.toString();

		// 清空非调试模式下调试语句
		if (EcodeManager.debug() && !folderDao.debugMode(folderId)) {
			jsContent = CodeEditUtil.filterConsole(jsContent);
		}
		// Filtering happens before writeJS, so writeJS receives the filtered source.
		jsContent = CodeEditUtil.writeJS(jsContent);
		// 源码中的 APPID改为项目ID
		jsContent = CodeEditUtil.replaceAppId(folderId, jsContent);
		cssContent = CodeEditUtil.replaceAppId(folderId, cssContent);

		// 源码中的 ${appRes}改为ECODE图片下载路径
		jsContent = CodeEditUtil.replaceAppRes(folderId, jsContent);
		cssContent = CodeEditUtil.replaceAppRes(folderId, cssContent);
		map.put("js", jsContent);
		map.put("css", cssContent);
		return map;
	}

	/**
	 * 更新项目分享状态
	 *
	 * @param folderId
	 * @param value
	 */
	public void updateCloudSharing(String folderId, String value) {
		// The value is stored as given; folderStatus later looks for the value applying.
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_codefolder set cloudsharing = ? where id = ?";
		rs.executeUpdate(sql, value, folderId);
	}


	/**
	 * 更新项目版本属性
	 *
	 * @param folderId
	 * @param version
	 */
	public void updateCaseVersion(String folderId, String version) {
		// A non-null caseversion is what getDemoFolder, getFolderById, getFolderByType and
		// initialappids use to pick out demo projects.
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_codefolder set caseversion = ? where id = ?";
		rs.executeUpdate(sql, version, folderId);
	}

	/**
	 * 演示数据生成后更新项目演示数据ID
	 *
	 * @param demoId       演示数据ID
	 * @param initialAppId 初始项目ID
	 * @param id           项目ID
	 */
	public void updateDemoData(int demoId, String initialAppId, String id) {
		// Non-positive demo ids are ignored, so a failed demo generation leaves the columns
		// unchanged.
		if (demoId > 0) {
			RecordSet rs = new RecordSet();
			String sql = "update cloudstore_codefolder set demoid = ?,initialappid = ? where id = ?";
			rs.executeUpdate(sql, demoId, initialAppId, id);
		}
	}

	/**
	 * 获取已发布项目总数
	 *
	 * @return
	 */
	public int releaseCount() {
		// Counts live, non-system, released top-level projects. Sub-folders with status released
		// are not counted.
		RecordSet recordSet = new RecordSet();
		String countSql = "select count(1) as releaseCount from cloudstore_codefolder f where 1=1 and f.parentid = ? and f.deleted = ? and f.attribute != ? and f.status = ?";
		recordSet.executeQuery(countSql, "root", 0, "system", "released");
		if (recordSet.next()) {
			String releaseCount = recordSet.getString("releaseCount");
			// The count is read as a string and parsed; a non-numeric value would throw
			// NumberFormatException.
			return Integer.valueOf(releaseCount);
		}
		return 0;
	}

	/**
	 * 获取已发布项目名称和ID
	 *
	 * @return
	 */
	public Map<String, String> releaseNameAndId() {
		// Same filter as releaseCount. Each name and id is followed by a comma, so two projects a
		// and b give "a," and "b," forms such as "A,B," with a trailing comma. Names here are raw,
		// without flow numbers.
		String releaseNames = "";
		String releaseIds = "";
		Map<String, String> map = new HashMap<>();
		RecordSet recordSet = new RecordSet();
		String nameSql = "select id,name from cloudstore_codefolder f where 1=1 and f.parentid = ? and f.deleted = ? and f.attribute != ? and f.status = ?";
		recordSet.executeQuery(nameSql, "root", 0, "system", "released");
		while (recordSet.next()) {
			releaseNames = releaseNames + recordSet.getString("name") + ",";
			releaseIds = releaseIds + recordSet.getString("id") + ",";
		}
		map.put("releaseNames", releaseNames);
		map.put("releaseIds", releaseIds);
		return map;
	}

	public Map<String, String> releaseDatas() {
		// Unlike releaseNameAndId, the names include flow numbers and are URL-encoded as UTF-8. On
		// any exception the map is returned empty.
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		Map<String, String> map = new HashMap<>(2);
		try {
			RecordSet recordSet = new RecordSet();
			String nameSql = "select id,name,flownum from cloudstore_codefolder f where 1=1 and f.parentid = ? and f.deleted = ? and f.attribute != ? and f.status = ?";
			recordSet.executeQuery(nameSql, "root", 0, "system", "released");
			while (recordSet.next()) {
				String id = recordSet.getString("id");
				String name = recordSet.getString("name");
				int flownum = recordSet.getInt("flownum");
				ids.append(id).append(",");
				names.append(CodeEditUtil.flowName(name,flownum)).append(",");
			}
			map.put("releaseNames", URLEncoder.encode(names.toString(), "UTF-8"));
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * The twelve-column folder insert shared by addConfFolder and initAllConfFolder. Parameter
	 * lists passed to it must follow this exact column order.
	 */
	public String insertFolderSql() {
		return "insert into cloudstore_codefolder (id,name,parentid,flownum,viewattr,deleted,shownum,attribute,createdate,createtime,modifydate,modifytime) values (?,?,?,?,?, ?,?,?,?,?, ?,?)";
	}

	/**
	 * config
	 *
	 * @param appId
	 * @return map  ("config.js",config(JSONObject)) ("config_default.js",default_config(JSONObject))
	 */
	public Map<String, Object> confParams(String appId) {
		// Returns each recognised config file under its display name as a JSON object with content
		// and compiledContent, plus its segment id under a matching _id key. Only segments with
		// the config or non-code attribute are read, and unrecognised names are ignored. If two
		// rows share a name, the later one overwrites the earlier.
		Map<String, Object> confParams = new HashMap<>(2);
		if (StringUtils.isNotBlank(appId)) {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select id,name,flownum,attachmentid,compiledid,attribute from cloudstore_codesegment where deleted = ? and rootfolder = ? and (attribute = ? or attribute = ?)", 0, appId, "config", "non-code");
			while (rs.next()) {
				String id = rs.getString("id");
				String name = rs.getString("name");
				int flownum = rs.getInt("flownum");
				// Matching is on the display name, so a config file whose flow number is non-zero
				// would not match any branch.
				name = CodeEditUtil.flowName(name, flownum);
				int attachmentId = rs.getInt("attachmentid");
				int compiledId = rs.getInt("compiledid");
				String attribute = rs.getString("attribute");
				JSONObject json = new JSONObject();
				json.put("content", EcodeUtil.getAttachContent(attachmentId));
				json.put("compiledContent", EcodeUtil.getAttachContent(compiledId));
				if ("config.js".equals(name)) {
					confParams.put("config.js", json);
					confParams.put("config_id", id);
				} else if ("config_default.js".equals(name)) {
					confParams.put("config_default.js", json);
					confParams.put("config_default_id", id);
				} else if ("configLoad.js".equals(name)) {
					confParams.put("configLoad.js", json);
					confParams.put("configLoad_id", id);
				} else if ("configLoad_default.js".equals(name)) {
					confParams.put("configLoad_default.js", json);
					confParams.put("configLoad_default_id", id);
				}  else if ("config.json".equals(name)) {
					confParams.put("config.json", json);
					confParams.put("configJson_id", id);
				} else if ("config_default.json".equals(name)) {
					confParams.put("config_default.json", json);
					confParams.put("configJson_default_id", id);
				}
			}
		}
		return confParams;
	}

	/**
	 * 获取项目下所有的配置文件
	 *
	 * @param appId
	 * @return map ("config.js", config(JSONObject)) ("config_default.js", configDefault(JSONObject))
	 */
	public Map<String, Object> getConfJson(String appId) {
		// Same query and JSON shape as confParams, but only the four js config files are mapped;
		// the json files are skipped.
		String config = "config.json";
		String configDefault = "configDefault.json";
		Map<String, Object> confParams = new HashMap<>(2);
		if (StringUtils.isNotBlank(appId)) {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select id,name,flownum,attachmentid,compiledid,attribute from cloudstore_codesegment where deleted = ? and rootfolder = ? and (attribute = ? or attribute = ?)", 0, appId, "config", "non-code");
			while (rs.next()) {
				String id = rs.getString("id");
				String name = rs.getString("name");
				int flownum = rs.getInt("flownum");
				name = CodeEditUtil.flowName(name, flownum);
				int attachmentId = rs.getInt("attachmentid");
				int compiledId = rs.getInt("compiledid");
				String attribute = rs.getString("attribute");
				JSONObject json = new JSONObject();
				json.put("content", EcodeUtil.getAttachContent(attachmentId));
				json.put("compiledContent", EcodeUtil.getAttachContent(compiledId));
				if ("config.js".equals(name)) {
					confParams.put("config.js", json);
					confParams.put("config_id", id);
				} else if ("config_default.js".equals(name)) {
					confParams.put("config_default.js", json);
					confParams.put("config_default_id", id);
				} else if ("configLoad.js".equals(name)) {
					confParams.put("configLoad.js", json);
					confParams.put("configLoad_id", id);
				} else if ("configLoad_default.js".equals(name)) {
					confParams.put("configLoad_default.js", json);
					confParams.put("configLoad_default_id", id);
				}
			}
		}
		return confParams;
	}

	/**
	 * 利用string生成文件夹下js文件参数
	 *
	 * @param appId
	 * @param oldConf
	 * @param newConf
	 */
	public void generateConfParams(String appId, Map<String, Object> oldConf, Map<String, Object> newConf) {
		// Keeps the project's current config.js as the live file and treats newConf as the
		// defaults.
		generateConfParams(appId, false, oldConf, newConf);
	}

	/**
	 * 利用string生成文件夹下js文件参数
	 *
	 * @param appId
	 * @param coverConfig 是否覆盖config.js
	 * @param oldConf
	 * @param newConf
	 */
	public void generateConfParams(String appId, boolean coverConfig, Map<String, Object> oldConf, Map<String, Object> newConf) {
		// Rebuilds a project's config folder. Values from oldConf become the live config files and
		// values from newConf become the defaults, or with coverConfig the defaults also become
		// the live files. New attachments are made for every piece of content. The old config
		// folder is soft-deleted, and a new one is created that points at the new attachments.
		if (StringUtils.isBlank(appId)) {
			return;
		}
		try {
			String configSrc = null;
			String configCom = null;
			String configLoadSrc = null;
			String configLoadCom = null;
			String configJsonSrc = null;
			String configJsonCom = null;
			String defSrc = null;
			String defCom = null;
			String defLoadSrc = null;
			String defLoadCom = null;
			String defJsonSrc = null;
			String defJsonCom = null;
			// From oldConf only the live files are read: config.js, configLoad.js and config.json.
			if (oldConf != null) {
				Object oldConfObj = oldConf.get("config.js");
				if (oldConfObj != null) {
					JSONObject oldConfJson = (JSONObject) oldConfObj;
					configSrc = oldConfJson.getString("content");
					configCom = oldConfJson.getString("compiledContent");
				}
				Object oldConfLoadObj = oldConf.get("configLoad.js");
				if (oldConfLoadObj != null) {
					JSONObject oldConfJson = (JSONObject) oldConfLoadObj;
					configLoadSrc = oldConfJson.getString("content");
					configLoadCom = oldConfJson.getString("compiledContent");
				}
				Object oldConfJsonObj = oldConf.get("config.json");
				if (oldConfJsonObj != null) {
					JSONObject oldConfJson = (JSONObject) oldConfJsonObj;
					configJsonSrc = oldConfJson.getString("content");
					configJsonCom = oldConfJson.getString("compiledContent");
				}
			}
			// The same three keys in newConf provide the default source and compiled content.
			if (newConf != null) {
				Object newConfObj = newConf.get("config.js");
				if (newConfObj != null) {
					JSONObject newConfJson = (JSONObject) newConfObj;
					defSrc = newConfJson.getString("content");
					defCom = newConfJson.getString("compiledContent");
				}
				Object newConfLoadObj = newConf.get("configLoad.js");
				if (newConfLoadObj != null) {
					JSONObject newConfJson = (JSONObject) newConfLoadObj;
					defLoadSrc = newConfJson.getString("content");
					defLoadCom = newConfJson.getString("compiledContent");
				}
				Object newConfJsonObj = newConf.get("config.json");
				if (newConfJsonObj != null) {
					JSONObject newConfJson = (JSONObject) newConfJsonObj;
					defJsonSrc = newConfJson.getString("content");
					defJsonCom = newConfJson.getString("compiledContent");
				}
			}

			List<SourceCode> sourceCodeList = new ArrayList<>(8);
			// 新建附件
			int confSrcId = EcodeUtil.newAttachment("config.js", configSrc);
			int confComId = EcodeUtil.newAttachment("config.js", configCom);
			int defSrcId = EcodeUtil.newAttachment("config_default.js", defSrc);
			int defComId = EcodeUtil.newAttachment("config_default.js", defCom);
			SourceCode defSrcSeg = new SourceCode();
			defSrcSeg.setId(defSrcId);
			defSrcSeg.setContent(defSrc);
			sourceCodeList.add(defSrcSeg);
			SourceCode defComSeg = new SourceCode();
			defComSeg.setId(defComId);
			defComSeg.setContent(defCom);
			sourceCodeList.add(defComSeg);
			// A 0 id for the old source means no usable old attachment, so the live file reuses
			// the default attachments and no separate SourceCode entries are queued. This is the
			// case when oldConf is null.
			if (confSrcId == 0) {
				confSrcId = defSrcId;
				confComId = defComId;
			} else {
				SourceCode configSrcSeg = new SourceCode();
				configSrcSeg.setId(confSrcId);
				configSrcSeg.setContent(configSrc);
				sourceCodeList.add(configSrcSeg);
				SourceCode configComSeg = new SourceCode();
				configComSeg.setId(confComId);
				configComSeg.setContent(configCom);
				sourceCodeList.add(configComSeg);
			}

			// Loader files follow the same fallback: if there is no old source, the live loader
			// reuses the default loader attachments.
			int confLoadSrcId = EcodeUtil.newAttachment("config.js", configLoadSrc);
			int confLoadComId = EcodeUtil.newAttachment("config.js", configLoadCom);
			int defLoadSrcId = EcodeUtil.newAttachment("config_default.js", defLoadSrc);
			int defLoadComId = EcodeUtil.newAttachment("config_default.js", defLoadCom);
			SourceCode defLoadSrcSeg = new SourceCode();
			defLoadSrcSeg.setId(defLoadSrcId);
			defLoadSrcSeg.setContent(defLoadSrc);
			sourceCodeList.add(defLoadSrcSeg);
			SourceCode defLoadComSeg = new SourceCode();
			defLoadComSeg.setId(defLoadComId);
			defLoadComSeg.setContent(defLoadCom);
			sourceCodeList.add(defLoadComSeg);
			if (confLoadSrcId == 0) {
				confLoadSrcId = defLoadSrcId;
				confLoadComId = defLoadComId;
			} else {
				SourceCode configLoadSrcSeg = new SourceCode();
				configLoadSrcSeg.setId(confLoadSrcId);
				configLoadSrcSeg.setContent(configLoadSrc);
				sourceCodeList.add(configLoadSrcSeg);
				SourceCode configLoadComSeg = new SourceCode();
				configLoadComSeg.setId(confLoadComId);
				configLoadComSeg.setContent(configLoadCom);
				sourceCodeList.add(configLoadComSeg);
			}

			// The json files apply the same fallback, checked on confJsonSrcId.
			int confJsonSrcId = EcodeUtil.newAttachment("config.json", configJsonSrc);
			int confJsonComId = EcodeUtil.newAttachment("config.json", configJsonCom);
			int defJsonSrcId = EcodeUtil.newAttachment("config_default.json", defJsonSrc);
			int defJsonComId = EcodeUtil.newAttachment("config_default.json", defJsonCom);
			SourceCode defJsonSrcSeg = new SourceCode();
			defJsonSrcSeg.setId(defJsonSrcId);
			defJsonSrcSeg.setContent(defJsonSrc);
			sourceCodeList.add(defJsonSrcSeg);
			SourceCode defJsonComSeg = new SourceCode();
			defJsonComSeg.setId(defJsonComId);
			defJsonComSeg.setContent(defJsonCom);
			sourceCodeList.add(defJsonComSeg);
			if (confJsonSrcId == 0) {
				confJsonSrcId = defJsonSrcId;
				confJsonComId = defJsonComId;
			} else {
				SourceCode configJsonSrcSeg = new SourceCode();
				configJsonSrcSeg.setId(confJsonSrcId);
				configJsonSrcSeg.setContent(configJsonSrc);
				sourceCodeList.add(configJsonSrcSeg);
				SourceCode configJsonComSeg = new SourceCode();
				configJsonComSeg.setId(confJsonComId);
				configJsonComSeg.setContent(configJsonCom);
				sourceCodeList.add(configJsonComSeg);
			}

			// 删除原配置文件夹
			try {
				// Only the first config folder found is soft-deleted. This must happen before
				// addConfFolder, whose hasConfFolder check would otherwise see the old folder and
				// create nothing.
				RecordSet rs = new RecordSet();
				rs.executeQuery("select id from cloudstore_codefolder where parentid = ? and attribute = ?", appId, "config");
				if (rs.next()) {
					String id = rs.getString("id");
					CodeFolderDao folderDao = new CodeFolderDao();
					folderDao.logicalDelete(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 创建文件夹
			if (coverConfig) {
				// With coverConfig the defaults become the live files and the default slots are
				// set to 0, so the *_default rows start with no attachments.
				addConfFolder(appId, defSrcId, defComId, 0, 0, defLoadSrcId, defLoadComId, 0, 0, defJsonSrcId, defJsonComId, 0, 0);
			} else {
				addConfFolder(appId, confSrcId, confComId, defSrcId, defComId, confLoadSrcId, confLoadComId, defLoadSrcId, defLoadComId, confJsonSrcId, confJsonComId, defJsonSrcId, defJsonComId);
			}
			SourceCodeDao codeDao = new SourceCodeDao();
			// The queued content is stored last, after the folder rows. Every step shares one
			// outer catch that only prints, so a failure part way leaves the earlier steps in
			// place.
			codeDao.batchInsert(sourceCodeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A single new attachment serves as both source and compiled content; the result of
	 * executeUpdate is returned. Blank ids give false with no attachment created.
	 */
	public boolean configUpdate(String id, String content) {
		if (StringUtils.isNotBlank(id)) {
			int attachId = EcodeUtil.newAttachment("config.json", content);
			String sql = "update cloudstore_codesegment set attachmentid = ?,compiledid = ? where id = ?";
			RecordSet rs = new RecordSet();
			return rs.executeUpdate(sql, attachId, attachId, id);
		}
		return false;
	}

	/**
	 * Ids of live, non-system projects, each followed by a comma, for example "a,b,". An empty
	 * string means none.
	 */
	public String allFolderIds() {
		String folderIds = "";
		String sql = "select * from cloudstore_codefolder where deleted = ? and parentid = ? and attribute != ?";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, 0, "root", "system");
		while (rs.next()) {
			folderIds = folderIds + rs.getString("id") + ",";
		}
		return folderIds;
	}

	/**
	 * True only for an existing row with islocked "y"; the deleted flag is not checked.
	 */
	public boolean islocked(String appId) {
		if (StringUtils.isNotBlank(appId)) {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select islocked from cloudstore_codefolder where id = ?", appId);
			if (rs.next()) {
				String islocked = rs.getString("islocked");
				return "y".equals(islocked);
			}
		}
		return false;
	}

	/**
	 * 项目预状态排序
	 *
	 * @param appId
	 * @param order 排序值
	 */
	public void setPreStateOrder(String appId, float order) {
		// Stored as a float. folderOfType reads it back through getFloat as the project's
		// pre-state order.
		if (StringUtils.isNotBlank(appId)) {
			RecordSet rs = new RecordSet();
			rs.executeUpdate("update cloudstore_codefolder set prestateorder = ? where id = ?", order, appId);
		}

	}

	/**
	 * 更换演示数据中的portalId
	 *
	 * @param appId
	 * @param portalId
	 */
	public void replacePortalId(String appId, String portalId) {
		// Replaces the placeholder ${featuredPortal} in every js file of the project with
		// portalId, in both source and compiled content.
		if (StringUtils.isBlank(portalId) || StringUtils.isBlank(appId)) {
			return;
		}
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		// The file list comes from CodeSegmentDao.getFiles, filtered to js only.
		List<CodeSegment> codeList = segmentDao.getFiles(appId, "js");
		if (codeList.size() > 0) {
			// The whole loop shares one try, so the first exception stops the remaining files, and
			// the ones already updated stay updated.
			try {
				for (CodeSegment code : codeList) {
					int attachmentId = code.getAttachmentId();
					int compiledId = code.getCompiledId();
					String id = code.getId();
					String name = code.getName();
					String content = EcodeUtil.getAttachContent(attachmentId);
					if (StringUtils.isNotBlank(content)) {
						String contents = content.replaceAll("\\$\\{featuredPortal\\}", portalId);
						// Files whose source has no placeholder are skipped, so their compiled
						// content is not checked either.
						if (StringUtils.equals(content, contents)) {
							continue;
						}
						attachmentId = EcodeUtil.newAttachment(name, contents);
						String compiledContent = EcodeUtil.getAttachContent(compiledId);
						// The compiled copy gets the same replacement and a fresh attachment, and
						// then the segment is repointed at both new ids.
						compiledContent = compiledContent.replaceAll("\\$\\{featuredPortal\\}", portalId);
						compiledId = EcodeUtil.newAttachment(name, compiledContent);
						segmentDao.updateFile(id, attachmentId, compiledId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 文件夹下面是否存在文件和文件夹
	 *
	 * @param folderId
	 * @return
	 */
	public boolean hasChild(String folderId) {
		// Checks three sources in order and stops at the first hit: live sub-folders, live code
		// segments, then resources. Resources are not filtered by any deleted flag.
		if (StringUtils.isBlank(folderId)) {
			return false;
		}
		RecordSet rs = new RecordSet();
		rs.executeQuery("select id from cloudstore_codefolder where deleted = ? and parentid = ?", 0, folderId);
		if (rs.next()) {
			return true;
		}
		rs.executeQuery("select id from cloudstore_codesegment where deleted = ? and folderid = ?", 0, folderId);
		if (rs.next()) {
			return true;
		}
		rs.executeQuery("select id from cloudstore_resource where parentid = ?", folderId);
		if (rs.next()) {
			return true;
		}
		return false;
	}

	/**
	 * 检查项目的 grand 标识
	 *
	 * @param appId
	 * @return
	 */
	public boolean isGrand(String appId) {
		// True only when grand is exactly "y". Deleted rows are included, and errors give false.
		// checkGrand is the stricter variant.
		try {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select grand from cloudstore_codefolder where id = ?", appId);
			if (rs.next()) {
				String grand = rs.getString("grand");
				if ("y".equals(grand)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns a JSON string with appId plus the latest folderversion modify date and time, under
	 * keys prefixed with the id. For appId A the keys are appId, A_modifydate and A_modifytime.
	 * Without a version row only appId is present.
	 */
	public String versionJson(String appId) {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", appId);
			if (StringUtils.isNotBlank(appId)) {
				RecordSet rs = new RecordSet();
				rs.executeQuery("select * from cloudstore_folderversion where folderid = ? order by modifydate desc,modifytime desc", appId);
				if (rs.next()) {
					String modifyDate = rs.getString("modifydate");
					String modifyTime = rs.getString("modifytime");
					json.put(appId+"_modifydate", modifyDate);
					json.put(appId+"_modifytime", modifyTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toJSONString();
	}

	/**
	 * 是否有编辑文件
	 *
	 * @param appId
	 * @return
	 */
	public boolean hasModified(String appId) {
		// Only "y" counts as modified. Missing rows and blank ids give false.
		if (StringUtils.isNotBlank(appId)) {
			RecordSet rs = new RecordSet();
			rs.executeQuery("select id,modifiedstatus from cloudstore_codefolder where id = ?", appId);
			if (rs.next()) {
				return "y".equals(rs.getString("modifiedstatus"));
			}
		}
		return false;
	}

	/**
	 * 打开编辑状态
	 *
	 * @param appId
	 */
	public void openModifiedStatus(String appId) {
		// Marks the project as having edits; hasModified then returns true.
		setModifiedStatus(appId, "y");
	}

	/**
	 * 关闭编辑状态
	 *
	 * @param appId
	 */
	public void closeModifiedStatus(String appId) {
		// Clears the edit mark by storing "n".
		setModifiedStatus(appId, "n");
	}

	/**
	 * 设置编辑状态
	 *
	 * @param appId
	 * @param status
	 */
	public void setModifiedStatus(String appId, String status) {
		// Blank ids are ignored and errors are swallowed.
		try {
			if (StringUtils.isNotBlank(appId)) {
				RecordSet rs = new RecordSet();
				rs.executeUpdate("update cloudstore_codefolder set modifiedstatus = ? where id = ?", status, appId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 项目类型下的所有演示数据项目ID
	 *
	 * @param folderIds
	 * @return
	 */
	public String initialappids(String folderIds) {
		String initialappids = "";
		List<String> folderIdList = new ArrayList<>();
		Object[] objects = DBUtil.transListIn(folderIds, folderIdList);
		// The ids given are matched against foldertype, not against folder id. The query returns
		// the initial app ids of live demo projects within those types, each followed by a comma.
		String sql = "select initialappid,caseversion from cloudstore_codefolder where initialappid is not null and caseversion is not null and deleted = 0 and foldertype in (" + objects[0] + ") ";
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery(sql, folderIdList);
		while (recordSet.next()) {
			String initialappid = recordSet.getString("initialappid");
			initialappids = initialappids + initialappid + ",";
		}
		return initialappids;
	}

	/**
	 * 复制folder的流水号
	 *
	 * @param src
	 * @param target
	 */
	public void generateFolder(String src, String target) {
		// The source folder must exist. getFolder returns null for a missing or blank id, and the
		// next line would then throw.
		Folder srcFolder = getFolder(src);
		int flowNum = srcFolder.getFlowNum();
		updateFlowNum(target, flowNum);
	}

	/**
	 * 更改flownum
	 *
	 * @param folderId
	 * @param flowNum
	 */
	public void updateFlowNum(String folderId, int flowNum) {
		// The flow number is written as given, with no check against siblings.
		RecordSet recordSet = new RecordSet();
		String sql = "update cloudstore_codefolder set flownum = ? where id = ?";
		recordSet.executeUpdate(sql, flowNum, folderId);
	}

	/**
	 * 获取带初始演示数据项目的项目列表
	 *
	 * @param typeId
	 * @return
	 */
	public List<Folder> getDemoFolder(String typeId) {
		List<Folder> folderList = new ArrayList<>();
		List<String> folderIds = new ArrayList<>();
		Object[] objects = DBUtil.transListIn(typeId, folderIds);
		// Matching is on foldertype. Only demo projects, those with both caseversion and
		// initialappid set, are returned, with the raw name without flow number.
		String sql = "select * from cloudstore_codefolder where caseversion is not null and initialappid is not null and deleted = 0 and foldertype in (" + objects[0] + ")";
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery(sql, folderIds);
		while (recordSet.next()) {
			Folder folder = new Folder();
			folder.setId(recordSet.getString("id"));
			folder.setName(recordSet.getString("name"));
			folder.setCaseVersion(recordSet.getString("caseversion"));
			folder.setInitialAppId(recordSet.getString("initialappid"));
			folderList.add(folder);
		}
		return folderList;
	}

	/**
	 * appId是否是演示数据项目,以及是否被逻辑删除
	 *
	 * @param id
	 * @return
	 */
	public Folder getFolderById(String id) {
		Folder folder = new Folder();
		if (StringUtils.isBlank(id)) {
			return null;
		}
		RecordSet rs = new RecordSet();
		// Returns the folder only when it is live and has a caseversion. Otherwise it returns
		// null, just as it does for a blank id.
		rs.executeQuery("select * from cloudstore_codefolder where id = ? and caseversion is not null and deleted = 0", id);
		if (rs.next()) {
			folder.setId(id);
			int viewAttr = rs.getInt("viewattr");
			int type = rs.getInt("type");
			int flowNum = rs.getInt("flownum");
			int deleted = rs.getInt("deleted");
			int creater = rs.getInt("creater");
			String name = rs.getString("name");
			name = CodeEditUtil.flowName(name, flowNum);
			String parentId = rs.getString("parentid");
			String folderType = rs.getString("foldertype");
			String status = rs.getString("status");
			String shareMd = rs.getString("sharemd");
			String attribute = rs.getString("attribute");
			String debugMode = rs.getString("debugmode");
			String grand = rs.getString("grand");
			String islocked = rs.getString("islocked");
			folder.setFlowNum(flowNum);
			folder.setUserid(creater);
			folder.setDeleted(deleted);
			folder.setName(name);
			folder.setStatus(status);
			folder.setShareMd(shareMd);
			folder.setAttribute(attribute);
			folder.setType(type);
			folder.setViewAttr(viewAttr);
			folder.setParentId(parentId);
			folder.setFolderType(folderType);
			folder.setDebugMode(debugMode);
			folder.setGrand(grand);
			folder.setCaseVersion(rs.getString("caseversion"));
			folder.setLockFlag("y".equals(islocked));
			return folder;
		}
		return null;
	}

	/**
	 * Builds the export file name from the first row that the IN query returns. For one id the
	 * result is that display name plus ".zip". Blank input gives null.
	 */
	public String exportZipName(String folderIds) {
		String name = null;
		if (StringUtils.isNotBlank(folderIds)) {
			List<String> ids = CodeEditUtil.string2List(folderIds);
			List<String> params = new ArrayList<>(1);
			Object[] objects = DBUtil.transListIn(folderIds, params);
			if (params.size() > 0) {
				RecordSet rs = new RecordSet();
				rs.executeQuery("select name,flownum from cloudstore_codefolder where id in (" + objects[0] + ")", params);
				if (rs.next()) {
					name = CodeEditUtil.flowName(rs.getString("name"), rs.getInt("flownum")) + ".zip";
				}
			}
			if (ids.size() <= 1) {
				return name;
			}
			// For several ids the count is appended after the first name. For example, if flowName
			// gives demo for three ids, the result is "demo.zip_总计3.zip".
			name = name + "_总计" + ids.size() + ".zip";
		}
		return name;
	}

	/**
	 * 检查项目的 grand 标识（未删除项目）
	 *
	 * @param id
	 * @return
	 */
	public boolean checkGrand(String id) {
		// Like isGrand, but only live rows count and "y" is matched ignoring case.
		boolean res = false;
		String sql = "select grand from cloudstore_codefolder where id = ? and deleted = ?";
		RecordSet recordSet = new RecordSet();
		recordSet.executeQuery(sql, id, 0);
		if (recordSet.next()) {
			String grand = recordSet.getString("grand");
			if (StringUtils.equalsIgnoreCase("y", grand)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Blank values are ignored; any other string is stored as given.
	 */
	public void updateGrand(String appId, String grand) {
		if (StringUtils.isNotBlank(grand)) {
			String sql = "update cloudstore_codefolder set grand = ? where id = ?";
			RecordSet recordSet = new RecordSet();
			recordSet.executeUpdate(sql, grand, appId);
		}
	}

	/**
	 * appId may be a comma-separated list; every listed id gets the same develop value.
	 */
	public void updateDevelop(String appId, String develop) {
		if (StringUtils.isNotBlank(appId)) {
			List<String> params = new ArrayList<>();
			Object[] objects = DBUtil.transListIn(appId, params);
			String sql = "update cloudstore_codefolder set develop = ? where id in (" + objects[0] + ")";
			RecordSet recordSet = new RecordSet();
			recordSet.executeUpdate(sql, develop, params);
		}

	}

	/**
	 * 获取云共享申请中的项目ID
	 *
	 * @param folderIds
	 * @return
	 */
	public String folderStatus(String folderIds) {
		// Returns the listed ids whose cloudsharing is applying and that are live, each followed
		// by a comma.
		String res = "";
		RecordSet recordSet = new RecordSet();
		List<String> list = new ArrayList<>();
		Object[] objects = DBUtil.transListIn(folderIds, list);
		String sql = "select id from cloudstore_codefolder where cloudsharing = 'applying' and deleted = 0 and id in (" + objects[0] + ")";
		recordSet.executeQuery(sql, list);
		while (recordSet.next()) {
			res = res + recordSet.getString("id") + ",";
		}
		return res;
	}

	/**
	 * 获取云商店类型下带版本的项目列表
	 *
	 * @param typeId
	 * @return
	 */
	public List<Folder> getFolderByType(String typeId) {
		// Returns null when the type is missing, deleted or not named with the fixed store type
		// name. After that check, an empty or partial list means no matching projects or an error
		// part way through.
		List<Folder> folders = new ArrayList<>();
		try {
			RecordSet recordSet = new RecordSet();
			String sql = "select name from cloudstore_foldertype where id = ? and deleted = ?";
			recordSet.executeQuery(sql, typeId, 0);
			if (!recordSet.next()) {
				return null;
			}
			if (!StringUtils.equals("云商店", recordSet.getString("name"))) {
				return null;
			}
			sql = "select * from cloudstore_codefolder where foldertype = ? and caseversion is not null and deleted = ?";
			recordSet.executeQuery(sql, typeId, 0);
			while (recordSet.next()) {
				Folder folder = new Folder();
				String id = recordSet.getString("id");
				String parentId = recordSet.getString("parentid");
				if ("root".equals(parentId)) {
					parentId = "";
				}
				String name = recordSet.getString("name");
				int flowNum = recordSet.getInt("flownum");
				name = CodeEditUtil.flowName(name, flowNum);
				String rootFolder = recordSet.getString("rootfolder");
				folder.setId(id);
				folder.setRootFolder(rootFolder);
				folder.setFolderType(recordSet.getString("foldertype"));
				folder.setName(name);
				folder.setType(recordSet.getInt("type"));
				folder.setFlowNum(flowNum);
				folder.setParentId(parentId);
				folder.setCaseVersion(recordSet.getString("caseversion"));
				folder.setStatus(recordSet.getString("status"));
				folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
				folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
				folders.add(folder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return folders;
	}

	/**
	 * 获取文档项目
	 *
	 * @param typeId 类型ID
	 * @return
	 */
	public Folder docFolder(String typeId) {
		// Returns only id and name of the live top-level project named doc in the given type, or
		// null if there is none or an error occurs.
		Folder folder = null;
		try {
			String sql = "select * from cloudstore_codefolder where foldertype = ? and deleted = ? and parentid = ? and name = ?";
			RecordSet recordSet = new RecordSet();
			recordSet.executeQuery(sql, typeId, 0, "root", "doc");
			if (recordSet.next()) {
				String id = recordSet.getString("id");
				String name = recordSet.getString("name");
				folder = new Folder();
				folder.setId(id);
				folder.setName(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return folder;
	}

	/**
	 * 批量获取项目下的预状态js和css
	 * @param appIdList 项目id
	 * @return map
	 */
	public Map<String, Object> getInitByAppId(List<String> appIdList) {
		// Builds the pre-state js and css for several projects at once and returns them as two
		// maps keyed by project id, under jsList and cssList. Projects with no pre-state files get
		// no entry in either map.
		Map<String, Object> datas = new HashMap<>(2);
		// 先分别记录项目，将同一项目的预状态汇总
		Map<String, Object> res = new HashMap<>(appIdList.size());
		Map<String, String> jsList = new HashMap<>(appIdList.size());
		Map<String, String> cssList = new HashMap<>(appIdList.size());
		if (appIdList.size() > 0) {
			// An empty bucket is made for each requested id first, so rows can be appended by
			// their rootfolder without null checks.
			for (String appId : appIdList) {
				List<Map<String, Object>> list = new ArrayList<>();
				res.put(appId, list);
			}
			List<String> params = new ArrayList<>();
			// The list is joined back into a string so that transListIn can build the IN clause
			// and its parameters.
			Object[] objects = DBUtil.transListIn(CodeEditUtil.list2string(appIdList), params);
			String sql = "select id,name,flownum,compiledid,attribute,rootfolder,fileextension from cloudstore_codesegment where deleted = 0 and state = ? and rootfolder in (" + objects[0] + ")";
			RecordSet rs = new RecordSet();
			rs.executeQuery(sql, "pre-state", params);
			while (rs.next()) {
				Map<String, Object> map = new HashMap<>(3);
				String id = rs.getString("id");
				String attribute = rs.getString("attribute");
				String appId = rs.getString("rootFolder");
				String extension = rs.getString("fileextension");
				int codeId = rs.getInt("compiledid");
				String name = CodeEditUtil.flowName(rs.getString("name"), rs.getInt("flownum"));
				map.put("id", id);
				map.put("name", name);
				map.put("codeId", codeId);
				map.put("attribute", attribute);
				map.put("extension", extension);
				((List) res.get(appId)).add(map);
			}

			if (!res.isEmpty()) {
				for (String appId : appIdList) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) res.get(appId);
					if (list.size() > 0) {
						StringBuilder config = new StringBuilder();
						int configId = 0;
						int configDefId = 0;
						// js代码
						StringBuilder businessJs = new StringBuilder();
						// css代码
						StringBuilder businessCss = new StringBuilder();
						for (Map<String, Object> map : list) {
							int codeId = (int) map.get("codeId");
							String name = (String) map.get("name");
							String attribute = (String) map.get("attribute");
							String extension = (String) map.get("extension");
							// Checks run in order: the config attribute, then non-code, then by
							// extension. Config files never reach the js branch, and if several
							// non-code rows exist, the last one read is used.
							if ("config".equals(attribute)) {
								configId = codeId;
							} else if ("non-code".equals(attribute)) {
								configDefId = codeId;
							} else if ("js".equals(extension)) {
								businessJs.append(CodeEditUtil.writeJS(EcodeUtil.getAttachContent(codeId))).append("\n");
							} else if ("css".equals(extension)) {
								businessCss.append(EcodeUtil.getAttachContent(codeId)).append("\n");
							}
						}
						// The live config.js wins and the non-code default is used only when no
						// config row was found. For example, config code 5 with a default of 9
						// gives 5, while a missing config gives 9.
						configId = (configId > 0) ? configId : configDefId;
						// The chosen config goes first, followed by the business js, so that the
						// config is in place before the business code runs. The project id and
						// resource path placeholders are replaced afterwards on the combined text.
						config.append(CodeEditUtil.writeJS(EcodeUtil.getAttachContent(configId))).append("\n").append(businessJs);
						String data = config.toString();
						data = CodeEditUtil.replaceAppId(appId, data);
						data = CodeEditUtil.replaceAppRes(appId, data);
						jsList.put(appId, data);
						cssList.put(appId, businessCss.toString());
					}
				}
			}
		}
		datas.put("jsList", jsList);
		datas.put("cssList", cssList);
		return datas;
	}

}
