/*
 * Keeps a per-host record of file names with their last modification date and time in
 * cloudstore_ecodefile, keyed by name plus this server's IP from EcodeUtil.serverIp. needUpdate
 * compares given stamps with the stored ones, and insert and updateTime write them. It also writes
 * generated index.js and index.css files for a folder under the root path.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.util.EcodeUtil;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

public class EcodeFileDao {

    /**
     * Works as an upsert on name and host. An existing row keeps its stored id and only gets the
     * new stamps; otherwise a row is inserted. A blank name writes nothing, and a blank id is
     * replaced by a random UUID without dashes.
     */
    public void insert(String id,String name,String modDate,String modTime) throws Exception{
        if (StringUtils.isBlank(id)) {
            id = UUID.randomUUID().toString().replaceAll("-","");
        }

        if (StringUtils.isBlank(name)) {
            return;
        }

        String host = EcodeUtil.serverIp();
        RecordSet rs = new RecordSet();
        String selsql = "select id from cloudstore_ecodefile where name = ? and host = ?";
        rs.executeQuery(selsql,name,host);
        if (rs.next()) {
            id = rs.getString("id");
            String sql = "update cloudstore_ecodefile set modifydate = ?,modifytime = ? where id = ? ";
            rs.executeUpdate(sql,modDate,modTime,id);
        } else {
            String sql = "insert into cloudstore_ecodefile (id,name,host,modifydate,modifytime) values (?,?,?,?,?) ";
            rs.executeUpdate(sql,id,name,host,modDate,modTime);
        }
    }

    public void updateTime(String name,String modDate,String modTime) throws Exception{
        RecordSet rs = new RecordSet();
        String sql = "update cloudstore_ecodefile set modifydate = ?,modifytime = ? where name = ? and host = ?";
        rs.executeUpdate(sql,modDate,modTime,name,EcodeUtil.serverIp());
    }

    /**
     * Returns false only when a row exists for this name and host and both stamps equal the given
     * ones; a missing row or any difference returns true.
     */
    public boolean needUpdate(String name,String modDate,String modTime) {
        RecordSet rs = new RecordSet();
        String selectSql = "select modifydate,modifytime from cloudstore_ecodefile where name = ? and host = ?";
        rs.executeQuery(selectSql,name,EcodeUtil.serverIp());
        if (rs.next()) {
            String modifydate = rs.getString("modifydate");
            String modifytime = rs.getString("modifytime");
            if (StringUtils.equals(modDate,modifydate) && StringUtils.equals(modTime,modifytime)) {
                return false;
            }
        }

        return true;
    }

    public void generateFile(String rootFolder,String type,int userid) {
        CodeEditDao editDao = new CodeEditDao();
        String rootPath = EcodeUtil.getRootPath();
        String defaultPath = rootPath+ PathConst.DEFAULT_CATEGORY+rootFolder;
        // The folder is created before the type is checked, so an unsupported type still leaves it
        // in place.
        File tmp = new File(defaultPath);
        if (!tmp.exists()){
            tmp.mkdirs();
        }

        try {
            String name = "";

            if ("js".equals(type)) {
                name = "index.js";
            } else if("css".equals(type)) {
                name = "index.css";
            } else {
                return;
            }

            // releasingContent supplies the text for this folder and type, and generate writes it
            // under the chosen name; errors are only printed.
            String content = editDao.releasingContent(rootFolder,type);
            editDao.generate(defaultPath,name,content);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void generate(String rootFolder,int userid){
        generateFile(rootFolder,"js",userid);
        generateFile(rootFolder,"css",userid);
    }
}
