/*
 * Persists JS, CSS and MD resource files in cloudstore_resource. Each row points at a parent
 * folder, an attachment id, and a filesystem path kept in the category column. Folder existence,
 * ancestry and lock state come from CodeFolderDao: add requires an existing parent, and delete
 * stops on a locked app folder and then marks the folder modified. Deletions remove the file at
 * each row's category path before deleting the rows. segList and noAttachList build resource beans
 * from files found on this node's disk, and batchInsert writes such lists in the column order
 * fixed by insertSql.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.general.BaseBean;

/**
 * 资源文件(JS/CSS/MD)的Dao
 */
public class ResourceDao {

    /**
     * Returns null for a blank id, an unknown id, or an id whose extension is not js, css or md.
     * On a match, the bean's content is the text read from its attachment through
     * EcodeUtil.getAttachContent.
     */
    public EcodeResource get(String id){
        if(StringUtils.isBlank(id)){
            return null;
        }
        RecordSet rs = new RecordSet();
        String sql = "select * from cloudstore_resource where id = ? and extension in ('js','css','md')";
        rs.executeQuery(sql,id);
        if(rs.next()){
            EcodeResource res = new EcodeResource();res.setId(id);
            String name = rs.getString("name");
            String parentId = rs.getString("parentid");
            String extension = rs.getString("extension");
            String category = rs.getString("category");
            String route = rs.getString("route");
            String createDate = rs.getString("createdate");
            String createTime = rs.getString("createtime");
            String modifyDate = rs.getString("modifydate");
            String modifyTime = rs.getString("modifytime");
            int uid = rs.getInt("creater");
            int aid = rs.getInt("attachid");
            int size = rs.getInt("filesize");
            res.setId(id);res.setName(name);res.setParentId(parentId);
            res.setExtension(extension);res.setFileExtension(extension);res.setCategory(category);res.setRoute(route);
            res.setCreateDate(createDate);res.setCreateTime(createTime);res.setModifyDate(modifyDate);res.setModifyTime(modifyTime);
            res.setUserId(uid);res.setAttachId(aid);res.setFileSize(size);
            if("js".equals(extension)||"css".equals(extension)||"md".equals(extension)){
                res.setContent(EcodeUtil.getAttachContent(aid));
            }
            return res;
        }
        return null;
    }

    /**
     * Works as an upsert on (parentid, name). If that name already exists under the parent, only
     * attachid, filesize, flownum and the modify stamps are updated and the existing id is
     * returned; the bean's id, category, route, status and originId are then ignored. A blank id
     * is replaced by a 32-character UUID.
     */
    public String add(EcodeResource resource) throws Exception{
        String id = resource.getId();
        if(StringUtils.isBlank(id)){
            id = UUID.randomUUID().toString().replaceAll("-","");
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        String name = resource.getName();
        if(StringUtils.isBlank(name)){throw new EcodeException(ExceptionEnum.INVALID_PARAMS);}
        String parentId = resource.getParentId();
        // The stored extension is always derived from the name, never taken from the bean.
        String extension = CodeEditUtil.getFileExtension(name);
        String category = resource.getCategory();
        String route = resource.getRoute();
        String originId = resource.getOriginId();
        int creater = resource.getUserId();
        int attachId = resource.getAttachId();
        int flowNum = resource.getFlowNum();
        int showNum = resource.getShowNum();
        long size = resource.getFileSize();
        String status = resource.getStatus();
        // Throws INVALID_PARAMS when the parent folder does not exist. The name was already
        // checked above.
        if(!folderDao.checkFolderExist(parentId)||StringUtils.isBlank(name)){throw new EcodeException(ExceptionEnum.INVALID_PARAMS);}
        String insertSql = insertSql();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        String existId = getId(name, parentId);
        RecordSet rs = new RecordSet();
        if(StringUtils.isBlank(existId)){
            // The argument order must match the 17 columns of insertSql. The same date and time
            // fill both the create and the modify stamps.
            rs.executeUpdate(insertSql, id, parentId, attachId, size, name, extension, flowNum, category, route,
                    showNum, creater, status, originId, date, time, date, time);
            return id;
        }else{
            String updateSql = updateSql();
            rs.executeUpdate(updateSql,attachId,size,flowNum,date,time,existId);return existId;
        }
    }

    public void delete(String ids) throws Exception{
        if(StringUtils.isBlank(ids)){return;}
        CodeFolderDao folderDao = new CodeFolderDao();
        // The ids are normalised and expanded into IN-list placeholders by DBUtil.transListIn. The
        // same placeholder text appears twice in each statement, so params is passed twice to bind
        // both the id list and the originid list. This also removes rows copied from the given
        // ids.
        ids = CodeEditUtil.regulateIds(ids);
        List<String> params = new ArrayList<String>();
        Object[] objects = DBUtil.transListIn(ids,params);
        String selSql = "select parentid,category from cloudstore_resource where id in ("+objects[0]+") or originid in ("+objects[0]+")";
        String delSql = "delete from cloudstore_resource where id in ("+objects[0]+") or originid in ("+objects[0]+")";
        RecordSet rs = new RecordSet();
        rs.executeQuery(selSql,params,params);
        String appId = null;
        while(rs.next()){
            String category = rs.getString("category");
            String parentId = rs.getString("parentid");
            // Every row's app folder is checked for a lock. A locked one aborts with LOCKED_FOLDER
            // before any row is deleted, but files of rows read earlier have already been removed
            // from disk by then.
            appId = folderDao.getParentId(parentId);
            if(folderDao.islocked(appId)){throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);}
            // The category column holds the file path. If removing the file fails, this is printed
            // and the row is still deleted afterwards.
            File tmp = new File(category);
            if(tmp.exists()){
                try{
                    FileUtils.forceDelete(tmp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        rs.executeUpdate(delSql, params, params);
        // openModifiedStatus receives the app folder found for the last row read, or null when no
        // row matched.
        folderDao.openModifiedStatus(appId);
    }

    /**
     * Covers the whole folder subtree given by getSubIdList. It deletes the files first, then the
     * rows, and it has no lock check, unlike delete.
     */
    public void deleteFromFolder(String folderId){
        if(StringUtils.isBlank(folderId)){return;}
        CodeFolderDao folderDao = new CodeFolderDao();
        List<String> subIds = folderDao.getSubIdList(folderId);
        String fids = StringUtils.join(subIds,",");
        List<String> params = new ArrayList<String>();
        Object[] objects = DBUtil.transListIn(fids,params);
        String selSql = "select category from cloudstore_resource where parentid in ("+objects[0]+")";
        String delSql = "delete from cloudstore_resource where parentid in ("+objects[0]+")";
        RecordSet rs = new RecordSet();
        rs.executeQuery(selSql,params);
        while(rs.next()){
            String category = rs.getString("category");
            File tmp = new File(category);
            if(tmp.exists()){
                try{
                    FileUtils.forceDelete(tmp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        rs.executeUpdate(delSql, params);
    }

    /**
     * Resolves the app to its resource folder through resId and returns all rows in it, copies
     * included (complete = true). It returns an empty list when the app has no resource folder.
     */
    public List listByAppId(String appId){
        List list = new ArrayList(10);
        CodeFolderDao folderDao = new CodeFolderDao();
        String resId = folderDao.resId(appId);
        if(StringUtils.isBlank(resId)){return list;}
        return fileList(resId,true);
    }

    public List<EcodeResource> list(String parentId){
        // Returns only rows whose originid is "y".
        return fileList(parentId,false);
    }

    /**
     * Results are ordered by extension, then by creation date and time. Each row costs one extra
     * query for the creator's user name. An exception mid-loop is printed, and the rows collected
     * so far are returned.
     */
    public List<EcodeResource> fileList(String parentId,boolean complete){
        List<EcodeResource> list = new ArrayList<EcodeResource>();
        if(StringUtils.isBlank(parentId)){return list;}
        RecordSet rs = new RecordSet();
        CodeEditDao editDao = new CodeEditDao();
        String sql = "select * from cloudstore_resource where parentid = ? order by extension,createdate asc,createtime asc";
        if(complete){
            rs.executeQuery(sql, parentId);
        }else{
            sql = "select * from cloudstore_resource where parentid = ? and originid = ? order by extension,createdate asc,createtime asc";
            rs.executeQuery(sql, parentId, "y");
        }
        try{
            while(rs.next()){
                int attachId = rs.getInt("attachid");
                int size = rs.getInt("filesize");
                int flowNum = rs.getInt("flownum");
                int showNum = rs.getInt("shownum");
                int userId = rs.getInt("creater");
                String userName = editDao.getUserName(userId);
                String id = rs.getString("id");
                String name = rs.getString("name");
                String extension = rs.getString("extension");
                String category = rs.getString("category");
                String route = rs.getString("route");
                String status = rs.getString("status");
                String createdate = rs.getString("createdate");
                String createtime = rs.getString("createtime");
                String modifydate = rs.getString("modifydate");
                String modifytime = rs.getString("modifytime");
                EcodeResource resource = new EcodeResource();
                resource.setAttachId(attachId);resource.setFileSize(size);resource.setFlowNum(flowNum);resource.setShowNum(showNum);
                resource.setUserId(userId);resource.setUserName(userName);
                resource.setId(id);resource.setName(name);resource.setExtension(extension);
                resource.setCategory(category);resource.setRoute(route);resource.setStatus(status);
                resource.setCreateDate(createdate);resource.setCreateTime(createtime);resource.setModifyDate(modifydate);resource.setModifyTime(modifytime);
                list.add(resource);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * For each row with attachid <= 0 whose file exists on this node, it uploads the file as a new
     * attachment and returns id/attachment pairs. It does not write the new attachment ids back to
     * the table.
     */
    public List<EcodeResource> noAttachList(){
        List<EcodeResource> list = new ArrayList<EcodeResource>();
        String selectSql ="select id,attachid,category from cloudstore_resource where attachid <= 0";
        try {
            RecordSet rs = new RecordSet();
            rs.executeQuery(selectSql);
            while(rs.next()){
                String id = rs.getString("id");
                String category = rs.getString("category");
                File file = new File(category);
                if(file!=null&&file.exists()){
                    int attachId = EcodeUtil.newAttachment(file);
                    EcodeResource resource = new EcodeResource();
                    resource.setAttachId(attachId);resource.setId(id);
                    list.add(resource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Turns code segments with attribute "resource" and deleted = 0 into new resource beans. Each
     * path is root path + DEFAULT_CATEGORY + rootfolder + "/resources/" + name. Only segments
     * whose file exists on this node are returned, each with a fresh uuid and the current time as
     * both create and modify stamp.
     */
    public List<EcodeResource> segList(){
        List<EcodeResource> list = new ArrayList<EcodeResource>();
        String sql ="select id,name,folderid,fileextension,creater,attachmentid,rootfolder " +
                "from cloudstore_codesegment where deleted = ? and attribute = ?";
        try {
            List<String> idList = new ArrayList<String>(10);
            String rootPath = EcodeUtil.getRootPath();
            rootPath +=PathConst.DEFAULT_CATEGORY;
            String date = DateUtil.getNowDate();
            String time = DateUtil.getNowTime();
            RecordSet rs = new RecordSet();
            rs.executeQuery(sql,0,"resource");
            while (rs.next()){
                int creater = rs.getInt("creater");
                int aid = rs.getInt("attachmentid");
                String id = rs.getString("id");
                String name = rs.getString("name");
                String folderId = rs.getString("folderid");
                String extension = rs.getString("fileextension");
                String rootFolder = rs.getString("rootfolder");
                String category = rootPath+rootFolder+ File.separator+"resources"+ File.separator+name;
                new BaseBean().writeLog("ecode 需要恢复的js/css/md文件："+category);
                String route = CodeEditUtil.route(category, name);
                File file = new File(category);
                long size = 0;
                if(file.exists()){
                    new BaseBean().writeLog("ecode upload list ");
                    new BaseBean().writeLog("文件存在当前节点："+category);
                    new BaseBean().writeLog("节点："+EcodeUtil.serverIp());
                    size =file.length();
                    EcodeResource resource = new EcodeResource();
                    resource.setId(EcodeUtil.uuid());resource.setParentId(folderId);
                    resource.setAttachId(aid);resource.setFileSize(size);
                    resource.setName(name);resource.setExtension(extension);
                    resource.setCategory(category);resource.setRoute(route);
                    resource.setUserId(creater);
                    resource.setCreateDate(date);resource.setCreateTime(time);resource.setModifyDate(date);resource.setModifyTime(time);
                    // idList holds the source segment id, not the new resource id, so that the
                    // segment itself can be flagged below.
                    idList.add(id);list.add(resource);
                }else{
                    new BaseBean().writeLog("ecode upload list ");
                    new BaseBean().writeLog("文件不存在当前节点："+category);
                    new BaseBean().writeLog("节点："+EcodeUtil.serverIp());
                }
            }
            String ids = CodeEditUtil.list2string(idList);
            List<String> params = new ArrayList<String>(10);
            Object[] objects = DBUtil.transListIn(ids,params);
            // Only segments whose files were found here are set to deleted = 1. The others stay
            // pending and will be picked up by a later call.
            sql ="update cloudstore_codesegment set deleted = ? where id in ("+objects[0]+")";
            rs.executeUpdate(sql,1,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Finds the smallest i >= 0 for which flowName(name, i) is not yet taken under the parent.
     * Example: if the names for 0 and 1 exist, the loop tries 0, 1 and 2, exits with i = 3 and
     * returns 2. It returns 0 on any error.
     */
    public int flowNum(String parentId,String name){
        try{
            List<String> nameList = nameList(parentId);
            int i = 0;
            String tmp = "";
            do {
                tmp = CodeEditUtil.flowName(name, i);
                i++;
            }while(nameList.contains(tmp));
            return i - 1;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the id of the first row with this parent and name, or null when none matches or the
     * query fails. add relies on this to choose between insert and update.
     */
    public String getId(String name,String parentId){
        try{
            RecordSet rs = new RecordSet();
            rs.executeQuery("select id from cloudstore_resource where parentid = ? and name = ?",parentId,name);
            if(!rs.next()){
                return null;
            }
            return rs.getString("id");
        }catch (Exception e){
            return null;
        }
    }

    public List<String> nameList(String parentId){
        // A blank parent is treated as "root".
        if(StringUtils.isBlank(parentId)){parentId = "root";}
        List<String> nameList = new ArrayList<String>();
        RecordSet rs = new RecordSet();
        String sql = "select name,flownum from cloudstore_resource where parentid = ?";
        rs.executeQuery(sql,parentId);
        while(rs.next()){
            String tmp = rs.getString("name");
            int flowNum = rs.getInt("flownum");
            // Each name is combined with its stored flownum through flowName, in the same form
            // flowNum generates its candidates, so the contains check compares like with like.
            nameList.add(CodeEditUtil.flowName(tmp,flowNum));
        }
        return nameList;
    }

    public void updateName(String id,String name){

    }

    /**
     * Returns null when the id is unknown or the query throws.
     */
    public String getFolderId(String id){
        try{
            RecordSet rs = new RecordSet();
            rs.executeQuery("select parentid from cloudstore_resource where id = ?",id);
            if(!rs.next()){
                return null;
            }
            return rs.getString("parentid");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the stored file path, or null when the id is unknown or the query throws.
     */
    public String getCategory(String id){
        try{
            RecordSet rs = new RecordSet();
            rs.executeQuery("select category from cloudstore_resource where id = ?",id);
            if(!rs.next()){
                return null;
            }
            return rs.getString("category");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The 17 placeholders match the column list. Both add and batchInsert bind their values in
     * exactly this order.
     */
    public String insertSql(){
        String sql = "insert into cloudstore_resource (id,parentid,attachid,filesize,name,extension,flownum,category,route,shownum,creater,status,originid,createdate,createtime,modifydate,modifytime) " +
                     "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";
        return sql;
    }

    public String updateSql(){
        return "update cloudstore_resource set attachid=?,filesize=?,flownum=?,modifydate=?,modifytime=? where id = ?";
    }

    /**
     * Returns the same query fileList runs when complete is false.
     */
    public String selectSql(){
        return "select * from cloudstore_resource where parentid = ? and originid = ? order by extension,createdate asc,createtime asc";
    }

    /**
     * Walks the ids from getParResIdList from last to first, appending each folder name plus a
     * separator. The result therefore ends with a separator, or is empty when the list is empty.
     */
    public String filePath(String folderId){
        CodeFolderDao folderDao = new CodeFolderDao();
        String path = "";
        List idList = folderDao.getParResIdList(folderId);
        for(int i=idList.size()-1;i>=0;i--){
            path +=folderDao.getName((String)idList.get(i))+File.separator;
        }
        return path;
    }

    /**
     * Skips beans with a blank name and gives every row a new uuid regardless of the bean's id.
     * Unlike add, it does no parent check or existing-name check. Batch failures are printed and
     * swallowed, and a null or empty list returns at once.
     */
    public void batchInsert(List<EcodeResource> list) throws Exception{
        if(list == null || list.size() == 0){
            return;
        }
        List<List> params = new ArrayList<List>( 10);
        for(EcodeResource resource : list){
            List<Object> param = new ArrayList<Object>(20);
            String id = EcodeUtil.uuid();
            String name = resource.getName();
            if(StringUtils.isBlank(name)){continue;}
            String parentId = resource.getParentId();
            String extension = CodeEditUtil.getFileExtension(name);
            String category = resource.getCategory();
            String route = resource.getRoute();
            String originId = resource.getOriginId();
            int creater = resource.getUserId();
            int attachId = resource.getAttachId();
            int flowNum = resource.getFlowNum();
            int showNum = resource.getShowNum();
            long size = resource.getFileSize();
            String status = resource.getStatus();
            String date = DateUtil.getNowDate();
            String time = DateUtil.getNowTime();
            param.add(id);param.add(parentId);param.add(attachId);param.add(size);param.add(name);param.add(extension);
            param.add(flowNum);param.add(category);param.add(route);param.add(showNum);param.add(creater);param.add(status);
            param.add(originId);param.add(date);param.add(time);param.add(date);param.add(time);
            params.add(param);
        }
        RecordSet rs = new RecordSet();
        try {
            rs.executeBatchSql(insertSql(),params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
