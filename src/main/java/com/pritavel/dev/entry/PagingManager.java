package com.pritavel.dev.entry;

import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.bean.Authorized;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.HrmRole;
import com.pritavel.dev.bean.OperateLog;
import com.pritavel.dev.bean.Permission;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.FolderVersionDao;
import com.pritavel.dev.dao.PermissionDao;
import com.pritavel.dev.util.CodeEditUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.hrm.User;

/**
 * 分页列表
 * 返回的 Map：datas 当前页数据，count 总条数，pageNum 页码，pageSize 每页条数
 */
public class PagingManager {

    /**
     * Used when the caller passes zero or a negative page size.
     */
    private static final int DEFAULT_SIZE = 10;

    /**
     * 权限列表（cloudstore_permission）
     */
    public Map permissionList(Permission permission, int pageNum, int pageSize) {
        pageNum = pageNum(pageNum);
        pageSize = pageSize(pageSize);
        // "1=1" lets every optional filter be appended uniformly as " and ...".
        StringBuilder where = new StringBuilder(" where 1=1");
        List<Object> params = new ArrayList<Object>();
        if (permission != null && StringUtils.isNotBlank(permission.getFolderId())) {
            where.append(" and folderid = ?");
            params.add(permission.getFolderId());
        }
        if (permission != null && StringUtils.isNotBlank(permission.getTypeId())) {
            where.append(" and typeid = ?");
            params.add(permission.getTypeId());
        }
        // The count uses the same where clause and parameters as the page query, so the total
        // matches the filter. params must stay in the same order as the placeholders.
        int count = count("select count(1) as total from cloudstore_permission" + where, params);

        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        RecordSet rs = new RecordSet();
        // The filter parameters are bound first, then the offset and row count for "limit ?,?".
        rs.executeQuery("select id,folderid,typeid,objectid,objecttype,permission,status from cloudstore_permission"
                + where + " order by id desc limit ?,?", params, offset(pageNum, pageSize), pageSize);
        while (rs.next()) {
            String objectId = rs.getString("objectid");
            String objectType = rs.getString("objecttype");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", rs.getInt("id"));
            map.put("folderId", rs.getString("folderid"));
            map.put("typeId", rs.getString("typeid"));
            map.put("objectId", objectId);
            map.put("objectType", objectType);
            // This runs extra queries per row, one per id for roles and departments.
            map.put("objectName", objectName(objectType, objectId));
            map.put("permission", rs.getString("permission"));
            map.put("status", rs.getString("status"));
            datas.add(map);
        }
        return page(datas, count, pageNum, pageSize);
    }

    /**
     * 角色列表（hrmroles）
     */
    public Map roleList(HrmRole role, int pageNum, int pageSize) {
        pageNum = pageNum(pageNum);
        pageSize = pageSize(pageSize);
        StringBuilder where = new StringBuilder(" where 1=1");
        List<Object> params = new ArrayList<Object>();
        if (role != null && role.getRoleId() > 0) {
            where.append(" and id = ?");
            params.add(role.getRoleId());
        }
        if (role != null && StringUtils.isNotBlank(role.getRolesMark())) {
            where.append(" and rolesmark like ?");
            // The mark is trimmed and wrapped in % for a substring match. A % or _ in the input
            // also acts as a wildcard.
            params.add("%" + role.getRolesMark().trim() + "%");
        }
        int count = count("select count(1) as total from hrmroles" + where, params);

        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id,rolesmark from hrmroles" + where + " order by id asc limit ?,?",
                params, offset(pageNum, pageSize), pageSize);
        while (rs.next()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("roleId", rs.getInt("id"));
            map.put("rolesmark", rs.getString("rolesmark"));
            datas.add(map);
        }
        return page(datas, count, pageNum, pageSize);
    }

    /**
     * 应用列表（cloudstore_codefolder 中的根目录应用）
     */
    public Map releaseList(Folder folder, int pageNum, int pageSize) {
        List<Object> params = new ArrayList<Object>();
        // folderWhere appends its values to params in placeholder order; folderPage reuses the
        // same list for both the count and the page query.
        String where = folderWhere(folder, params);
        return folderPage(where, params, null, pageNum, pageSize);
    }

    /**
     * 当前用户有权限的应用列表：本人创建的，或在 cloudstore_permission 中授权给本人、所在部门、所属角色的
     */
    public Map releaseListAuthorized(Folder folder, User user, int pageNum, int pageSize) {
        List<Object> params = new ArrayList<Object>();
        StringBuilder where = new StringBuilder(folderWhere(folder, params));

        PermissionDao permissionDao = new PermissionDao();
        List<Object> depParams = new ArrayList<Object>();
        String depIds = permissionDao.getParDepList(user);
        // deps[0] is placed inside "in (...)" together with depParams, so it must hold one
        // placeholder per value in depParams. The same holds for rols and roleParams.
        Object[] deps = DBUtil.transListIn(StringUtils.defaultString(depIds), depParams);
        List<Object> roleParams = new ArrayList<Object>();
        String roles = CodeEditUtil.list2string(permissionDao.getRoleListByUser(user));
        Object[] rols = DBUtil.transListIn(StringUtils.defaultString(roles), roleParams);

        where.append(" and (f.creater = ? or exists (select 1 from cloudstore_permission p where (p.folderid = f.id or p.typeid = f.foldertype)"
                + " and ((p.objecttype = 'user' and p.objectid = ?)");
        // The creator is compared as an int UID and objectid as a string. These two values must
        // stay in this order to match the placeholders above.
        params.add(user.getUID());
        params.add(String.valueOf(user.getUID()));
        // The department and role clauses are added only when there are values, so an empty "in
        // ()" is never produced.
        if (!depParams.isEmpty()) {
            where.append(" or (p.objecttype = 'department' and p.objectid in (").append(deps[0]).append("))");
            params.addAll(depParams);
        }
        if (!roleParams.isEmpty()) {
            where.append(" or (p.objecttype = 'role' and p.objectid in (").append(rols[0]).append("))");
            params.addAll(roleParams);
        }
        where.append(")))");
        return folderPage(where.toString(), params, user, pageNum, pageSize);
    }

    /**
     * 操作日志列表（cloudstore_folderversion 中的顶层记录）
     */
    public Map logList(OperateLog log, int pageNum, int pageSize) {
        pageNum = pageNum(pageNum);
        pageSize = pageSize(pageSize);
        // "folderid is not null" is the base condition here, in place of 1=1.
        StringBuilder where = new StringBuilder(" where folderid is not null");
        List<Object> params = new ArrayList<Object>();
        if (log != null && StringUtils.isNotBlank(log.getFolderId())) {
            where.append(" and folderid = ?");
            params.add(log.getFolderId());
        }
        if (log != null && StringUtils.isNotBlank(log.getObjectType())) {
            where.append(" and objecttype = ?");
            params.add(log.getObjectType());
        }
        if (log != null && StringUtils.isNotBlank(log.getOperateType())) {
            where.append(" and operatetype = ?");
            params.add(log.getOperateType());
        }
        int count = count("select count(1) as total from cloudstore_folderversion" + where, params);

        List<String> ids = new ArrayList<String>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from cloudstore_folderversion" + where
                + " order by modifydate desc,modifytime desc,version desc limit ?,?", params, offset(pageNum, pageSize), pageSize);
        while (rs.next()) {
            ids.add(rs.getString("id"));
        }
        FolderVersionDao versionDao = new FolderVersionDao();
        List<OperateLog> datas = new ArrayList<OperateLog>();
        for (String id : ids) {
            // Ids for which get returns null are dropped. The page can then hold fewer rows than
            // pageSize while count still includes them.
            OperateLog operateLog = versionDao.get(id);
            if (operateLog != null) {
                datas.add(operateLog);
            }
        }
        return page(datas, count, pageNum, pageSize);
    }

    /**
     * 应用版本列表（cloudstore_appversion）
     */
    public Map appVersionList(AppVersion appVersion, int pageNum, int pageSize) {
        pageNum = pageNum(pageNum);
        pageSize = pageSize(pageSize);
        String appId = appVersion == null ? null : appVersion.getAppId();
        List<AppVersion> datas = new ArrayList<AppVersion>();
        int count = 0;
        // Without an appId nothing is queried: count is 0 and datas is empty.
        if (StringUtils.isNotBlank(appId)) {
            List<Object> params = new ArrayList<Object>();
            params.add(appId);
            count = count("select count(1) as total from cloudstore_appversion where appid = ?", params);

            RecordSet rs = new RecordSet();
            rs.executeQuery("select app.*,hrm.lastname,hrmr.lastname as mlastname from cloudstore_appversion app"
                    + " left join hrmresource hrm on app.userid = hrm.id left join hrmresourcemanager hrmr on app.userid = hrmr.id"
                    + " where app.appid = ? order by app.id desc limit ?,?", appId, offset(pageNum, pageSize), pageSize);
            while (rs.next()) {
                AppVersion version = new AppVersion();
                version.setId(rs.getInt("id"));
                version.setAppId(rs.getString("appid"));
                version.setActionType(rs.getString("actiontype"));
                version.setUserId(rs.getString("userid"));
                version.setContent(rs.getString("content"));
                version.setClientIp(rs.getString("clientip"));
                version.setServerIp(rs.getString("serverip"));
                version.setModifyDate(rs.getString("modifydate"));
                version.setModifyTime(rs.getString("modifytime"));
                version.setVersion(rs.getInt("version"));
                version.setOldVersion(rs.getInt("oldversion"));
                version.setStatus(rs.getString("status"));
                String hrmName = rs.getString("lastname");
                String manName = rs.getString("mlastname");
                // The name from hrmresource is preferred, falling back to hrmresourcemanager.
                // manName is always the latter.
                version.setUserName(StringUtils.isNotBlank(hrmName) ? hrmName : manName);
                version.setManName(manName);
                datas.add(version);
            }
        }
        Map<String, Object> result = page(datas, count, pageNum, pageSize);
        // Only this list adds the status and api_status flags to the page map.
        result.put("status", true);
        result.put("api_status", true);
        return result;
    }

    /**
     * 有效授权列表，按安装的应用id（realappid 为 ,id1,id2, 形式）过滤
     */
    public List<Authorized> authList(Authorized authorized) {
        List<Authorized> list = new ArrayList<Authorized>();
        StringBuilder sql = new StringBuilder("select * from cloudstore_authorized where effective = ?");
        List<Object> params = new ArrayList<Object>();
        // Only rows with effective = 'y' are listed.
        params.add("y");
        if (authorized != null && StringUtils.isNotBlank(authorized.getRealAppId())) {
            sql.append(" and realappid like ?");
            // This is a substring match. With realappid stored as ,id1,id2, a caller that passes
            // the id wrapped in commas matches whole ids only.
            params.add("%" + authorized.getRealAppId() + "%");
        }
        sql.append(" order by createdate desc,createtime desc");
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql.toString(), params);
        while (rs.next()) {
            Authorized auth = new Authorized();
            auth.setId(rs.getInt("id"));
            auth.setAuthAppId(rs.getString("authappid"));
            auth.setRealAppId(rs.getString("realappid"));
            auth.setAuthType(rs.getString("authtype"));
            auth.setAuthCode(rs.getString("authcode"));
            auth.setCloudAccount(rs.getString("cloudaccount"));
            auth.setStatus(rs.getString("status"));
            auth.setEffective(rs.getString("effective"));
            auth.setCreateDate(rs.getString("createdate"));
            auth.setCreateTime(rs.getString("createtime"));
            list.add(auth);
        }
        return list;
    }

    /**
     * 批量回写资源文件的附件id
     */
    public void batchUpdateAttach(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<List> params = new ArrayList<List>(list.size());
        for (Object o : list) {
            // Elements that are not EcodeResource, or that lack a positive attach id or an id, are
            // skipped without notice.
            if (!(o instanceof EcodeResource)) {
                continue;
            }
            EcodeResource resource = (EcodeResource) o;
            if (resource.getAttachId() <= 0 || StringUtils.isBlank(resource.getId())) {
                continue;
            }
            // The order attachId, then id matches the placeholders of the update.
            params.add(Arrays.asList(new Object[]{resource.getAttachId(), resource.getId()}));
        }
        if (params.isEmpty()) {
            return;
        }
        RecordSet rs = new RecordSet();
        rs.executeBatchSql("update cloudstore_resource set attachid = ? where id = ?", params);
    }

    private String folderWhere(Folder folder, List<Object> params) {
        StringBuilder where = new StringBuilder(" where f.deleted = ?");
        // Deleted folders are always excluded. parentid defaults to "root", so without a parentId
        // only top-level apps are listed.
        params.add(0);
        String parentId = folder == null ? null : folder.getParentId();
        where.append(" and f.parentid = ?");
        params.add(StringUtils.isNotBlank(parentId) ? parentId : "root");
        if (folder == null) {
            // A null folder yields only the two base conditions.
            return where.toString();
        }
        if (StringUtils.isNotBlank(folder.getAttribute())) {
            // 排除该属性的目录（如系统配置目录）
            where.append(" and (f.attribute is null or f.attribute != ?)");
            params.add(folder.getAttribute());
        }
        if (StringUtils.isNotBlank(folder.getId())) {
            where.append(" and f.id = ?");
            params.add(folder.getId());
        }
        if (StringUtils.isNotBlank(folder.getName())) {
            where.append(" and f.name like ?");
            params.add("%" + folder.getName().trim() + "%");
        }
        if (StringUtils.isNotBlank(folder.getStatus())) {
            where.append(" and f.status = ?");
            params.add(folder.getStatus());
        }
        List<String> typeIds = folder.getTypeIds();
        if (typeIds != null && !typeIds.isEmpty()) {
            List<Object> typeParams = new ArrayList<Object>();
            Object[] types = DBUtil.transListIn(StringUtils.join(typeIds, ","), typeParams);
            if (!typeParams.isEmpty()) {
                where.append(" and f.foldertype in (").append(types[0]).append(")");
                params.addAll(typeParams);
            }
        }
        return where.toString();
    }

    private Map folderPage(String where, List<Object> params, User user, int pageNum, int pageSize) {
        // Page number and size are normalized here, so releaseList and releaseListAuthorized need
        // not do it.
        pageNum = pageNum(pageNum);
        pageSize = pageSize(pageSize);
        int count = count("select count(1) as total from cloudstore_codefolder f" + where, params);

        CodeEditDao editDao = new CodeEditDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        PermissionDao permissionDao = new PermissionDao();
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select f.* from cloudstore_codefolder f" + where
                + " order by f.modifydate desc,f.modifytime desc,f.id desc limit ?,?", params, offset(pageNum, pageSize), pageSize);
        while (rs.next()) {
            String id = rs.getString("id");
            String folderType = rs.getString("foldertype");
            int creater = rs.getInt("creater");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("folderId", id);
            map.put("folderName", CodeEditUtil.flowName(rs.getString("name"), rs.getInt("flownum")));
            map.put("folderType", folderType);
            map.put("typeName", typeDao.getName(folderType));
            map.put("status", rs.getString("status"));
            map.put("userid", creater);
            map.put("useridSpan", editDao.getUserName(creater));
            map.put("creTime", rs.getString("createdate") + " " + rs.getString("createtime"));
            map.put("opTime", rs.getString("modifydate") + " " + rs.getString("modifytime"));
            if (user != null) {
                // 授权在应用本身或其所属分类上
                String permission = creater == user.getUID() ? "configuration" : permissionDao.hasRight(id, user);
                map.put("permission", permission != null ? permission : permissionDao.hasRight(folderType, user));
            }
            datas.add(map);
        }
        return page(datas, count, pageNum, pageSize);
    }

    /**
     * 授权对象的名称（人员、角色、部门，多个以逗号分隔）
     */
    private String objectName(String objectType, String objectIds) {
        if (StringUtils.isBlank(objectIds)) {
            return "";
        }
        List<String> names = new ArrayList<String>();
        CodeEditDao editDao = new CodeEditDao();
        RecordSet rs = new RecordSet();
        for (String objectId : objectIds.split(",")) {
            objectId = objectId.trim();
            if (StringUtils.isBlank(objectId)) {
                continue;
            }
            try {
                if ("user".equals(objectType)) {
                    names.add(editDao.getUserName(Integer.parseInt(objectId)));
                } else if ("role".equals(objectType)) {
                    rs.executeQuery("select rolesmark from hrmroles where id = ?", objectId);
                    if (rs.next()) {
                        names.add(rs.getString("rolesmark"));
                    }
                } else if ("department".equals(objectType)) {
                    rs.executeQuery("select departmentname from hrmdepartment where id = ?", objectId);
                    if (rs.next()) {
                        names.add(rs.getString("departmentname"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return StringUtils.join(names, ",");
    }

    private int count(String sql, List<Object> params) {
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        if (rs.next()) {
            // A negative total is clamped to 0.
            return Math.max(rs.getInt("total"), 0);
        }
        return 0;
    }

    private Map<String, Object> page(List datas, int count, int pageNum, int pageSize) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("datas", datas);
        result.put("count", count);
        result.put("pageNum", pageNum);
        result.put("pageSize", pageSize);
        return result;
    }

    private int pageNum(int pageNum) {
        return pageNum > 0 ? pageNum : 1;
    }

    private int pageSize(int pageSize) {
        return pageSize > 0 ? pageSize : DEFAULT_SIZE;
    }

    private int offset(int pageNum, int pageSize) {
        // Zero-based row offset: page 3 with size 10 gives 20, i.e. rows 21 to 30.
        return (pageNum - 1) * pageSize;
    }
}
