/*
 * Records which attachment was last released for each folder and file name in
 * cloudstore_releaselog. Every write stamps the current date and time, and most also store the
 * value from EcodeUtil.ecologyVersion(). updateCheck is the main write path: it looks up a row by
 * folder, name, a route derived from category and name, and this server's IP, then updates that
 * row or hands off to insert. releaseList returns rows only when EcodeUtil.isCluster() is true.
 * Rows can be removed outright, or soft-deleted by setting the deleted flag.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.ReleaseLog;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import weaver.conn.RecordSet;

public class ReleaseLogDao {

    /**
     * Matches on folderid and name only, so it rewrites the row of every host and route for that
     * file, unlike updateCheck. Any exception from executeUpdate reaches the caller through the
     * throws clause.
     */
    public void update(String rootFolder,String name,int attachId) throws  Exception{
        CodeEditDao codeEditDao = new CodeEditDao();
        RecordSet rs = new RecordSet();
        String sql = "update cloudstore_releaselog set attachmentid = ?, operatingdate = ?, operatingtime = ?, kbversion = ? where folderid = ? and name = ?";
        rs.executeUpdate(sql,attachId,DateUtil.getNowDate(), DateUtil.getNowTime(), EcodeUtil.ecologyVersion(), rootFolder, name);
    }

    /**
     * Keys the lookup on folder, name, route and host, so each server keeps its own row per file.
     * The route comes from CodeEditUtil.route(category, name), the same derivation insert stores,
     * so a row this method inserts is found again on the next call.
     */
    public void updateCheck(String folderId,String name,int attachmentId,String category,int userid){
        String route = CodeEditUtil.route(category, name);
        RecordSet recordSet =new RecordSet();
        String host = EcodeUtil.serverIp();
        String selectSql = "select id from cloudstore_releaselog where folderid = ? and name = ? and route = ? and host = ?";
        recordSet.executeQuery(selectSql, folderId, name, route, host);
        try {
            if(recordSet.next()){
                // Only the first matching row is updated. Any other rows with the same key keep
                // their old attachment and stamps.
                new RecordSet().executeUpdate("update cloudstore_releaselog set attachmentid = ?, operatingdate = ?, operatingtime = ?, kbversion = ? where id = ?", attachmentId, DateUtil.getNowDate(), DateUtil.getNowTime(), EcodeUtil.ecologyVersion(), recordSet.getString("id"));
            }else{
                // No row exists for this host and route yet, so a new one is created with a fresh
                // id.
                insert(folderId, name, attachmentId, category, userid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The id is a random UUID with its four hyphens removed, giving 32 characters (36 - 4).
     * isCluster is stored as 1 or 0, and needupdate and deleted both start at 0. A failed insert
     * is only printed, so the caller cannot tell it failed.
     */
    public void insert(String folderId,String name,int attachId,String category,int userid){
        RecordSet rs =new RecordSet();
        String sql ="insert into cloudstore_releaselog (id,folderid,name,attachmentid,category,route,isCluster,host,userid,needupdate,deleted,operatingdate,operatingtime,kbversion) " +
                "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
        String id= UUID.randomUUID().toString().replaceAll("-", "");
        boolean isCluster = EcodeUtil.isCluster();
        int clus =0;
        if(isCluster){
            clus =1;
        }
        String kbVersion =EcodeUtil.ecologyVersion();
        String host = EcodeUtil.serverIp();
        String route =CodeEditUtil.route(category, name);
        int deleted =0;
        try {
            rs.executeUpdate(sql,id,folderId,name,attachId,category, route,clus,host,userid,0,deleted, DateUtil.getNowDate(), DateUtil.getNowTime(), kbVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void delete(String rootFolder){
        RecordSet rs = new RecordSet();
        String sql ="delete from cloudstore_releaselog where folderid = ?";
        rs.executeUpdate(sql, rootFolder);
    }

    public void deleteByName(String rootFolder,String name){
        RecordSet rs = new RecordSet();
        String sql ="delete from cloudstore_releaselog where folderid = ? and name = ?";
        rs.executeUpdate(sql, rootFolder, name);
    }

    /**
     * On a non-clustered server this returns an empty list without querying. Otherwise it lists
     * every row with deleted = 0 and iscluster = 1, from all hosts.
     */
    public List<ReleaseLog> releaseList(){
        boolean isCluster = EcodeUtil.isCluster();
        List<ReleaseLog> datas = new ArrayList<ReleaseLog>();
        if(!isCluster){
            return datas;
        }
        RecordSet rs =new RecordSet();
        String sql = "select id,folderid,name,attachmentid,category,route,host,userid from cloudstore_releaselog where deleted = ? and iscluster = ? ";
        int cluster =1;
        rs.executeQuery(sql,0, cluster);
        while (rs.next()){
            ReleaseLog log =new  ReleaseLog();
            int attachmendId = rs.getInt("attachmentid");
            log.setId(rs.getString("id"));
            log.setFolderId(rs.getString("folderid"));
            log.setRoute(rs.getString("route"));
            log.setName(rs.getString("name"));
            log.setAttachmentId(attachmendId);
            log.setCategory(rs.getString("category"));
            // The flag comes from the current server's state, which is always true at this point,
            // not from the row's column.
            log.setCluster(isCluster);
            log.setHost(rs.getString("host"));
            log.setUserid(rs.getInt("userid"));
            datas.add(log);
        }
        return datas;
    }


    /**
     * Sets deleted = 1, which hides the rows from releaseList. updateCheck does not filter on
     * deleted, so it still finds and reuses these rows.
     */
    public void logicalDeleteReleaseLog(String folderId){
        try {
            RecordSet rs = new RecordSet();
            rs.executeUpdate("update cloudstore_releaselog set deleted = ? where folderId = ?",1,folderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the rows just like delete, but here exceptions are caught and printed rather than
     * thrown.
     */
    public void physicalDeleteReleaseLog(String folderId){
        try {
            RecordSet rs = new RecordSet();
            rs.executeUpdate("delete from cloudstore_releaselog where folderId = ?",folderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like insert, except that the caller supplies the route instead of having it derived,
     * and kbversion is written as null.
     */
    public void insertReleaseLog(String folderId,String name,int attachId,String category,String route,int userid){
        RecordSet rs =new RecordSet();
        String sql ="insert into cloudstore_releaselog (id,folderid,name,attachmentid,category,route,isCluster,host,userid,needupdate,deleted,operatingdate,operatingtime,kbversion) " +
                "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
        String id= UUID.randomUUID().toString().replaceAll("-", "");
        boolean isCluster = EcodeUtil.isCluster();
        int clus =0;
        if(isCluster){
            clus =1;
        }
        String host = EcodeUtil.serverIp();
        int deleted =0;
        try {
            rs.executeUpdate(sql,id,folderId,name,attachId,category, route,clus,host,userid,0,deleted, DateUtil.getNowDate(), DateUtil.getNowTime(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
