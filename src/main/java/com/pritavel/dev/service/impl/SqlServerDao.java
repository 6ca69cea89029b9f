/*
 * Lists top-level code folders a page at a time from cloudstore_codefolder using SQL Server TOP
 * with row_number(), and keeps one JSON document in cloudstore_ecodefile. Each folder row becomes
 * a ReleaseLog with the folder id, a display name built from name and flownum, the folder type and
 * its name, the creator id and name, and the last modification time. folderList filters by a
 * status parameter that defaults to "released", while exportFolderList applies no status filter.
 * updateEcodeFile(int, String) reads the stored JSON through the DAO the factory returns, sets one
 * key, and writes it back through updateEcodeFile(EcodeFile), which updates the first row or
 * inserts one into an empty table.
 */
package com.pritavel.dev.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.EcodeFile;
import com.pritavel.dev.bean.ReleaseLog;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.DaoFactory;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.service.TableDao;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.general.Util;

/**
 * TableDao implementation whose paging numbers rows with row_number() and trims the result with
 * TOP.
 */
public class SqlServerDao implements TableDao {
    @Override
    public List<ReleaseLog> folderList(int page, int size, Map<String, Object> paramMap) {
        // A page or size below 1 falls back to 1 and 10, so the TOP count is at least 1 and the
        // skipped count is never negative.
        page = page > 0 ? page : 1;
        size = size > 0 ? size : 10;
        List<ReleaseLog> datas = new ArrayList<ReleaseLog>();
        RecordSet rs = new RecordSet();
        CodeEditDao codeEditDao = new CodeEditDao();
        FolderTypeDao folderTypeDao = new FolderTypeDao();
        String dbType = rs.getDBType();
        // A missing or blank "status" parameter means "released".
        String status = Util.null2String(paramMap.get("status"));
        if (StringUtils.isBlank(status)) {
            status = "released";
        }

        String folderName = Util.null2String(paramMap.get("folderName"));
        String folderTypeId = Util.null2String(paramMap.get("typeId"));
        folderTypeDao.getTypeIdList(folderTypeId);

        String creator = Util.null2String(paramMap.get("folderId"));
        String fromDate = Util.null2String(paramMap.get("fromDate"));
        String toDate = Util.null2String(paramMap.get("toDate"));

        String orderBy = Util.null2String(paramMap.get("orderBy"));

        int m = (page - 1) * size;

        // The inner query numbers the matching rows by modification date and time, newest first,
        // and keeps the first page * size of them; the outer query drops the rows numbered up to
        // (page - 1) * size. Page 3 with size 10 keeps the top 30 and returns rows 21 to 30.
        String sql = "select * from ( select top (?)  row_number() over ( ORDER BY f.modifydate desc,f.modifytime DESC ) as rownum, " +
                "f.* from cloudstore_codefolder f where 1=1 and f.parentid = ? and f.deleted = ? and f.attribute != ? and f.status = ? order by rownum " +
                ") as temp where temp.rownum > ? order by temp.rownum ";

        // The TOP count comes first because its placeholder precedes the filter placeholders in
        // the SQL; the skipped count comes last.
        rs.executeQuery(sql, size * page, "root", 0, "system", status, size * (page - 1));
        while (rs.next()) {
            String name = rs.getString("name");
            String foldertype = rs.getString("foldertype");
            int flowNum = rs.getInt("flownum");
            String id = rs.getString("id");
            // The display name is whatever CodeEditUtil.flowName builds from the stored name and
            // the row's flownum.
            name = CodeEditUtil.flowName(name, flowNum);

            String createdate = rs.getString("createdate");
            String createtime = rs.getString("createtime");
            String createTime = createdate + " " + createtime;
            String modifydate = rs.getString("modifydate");
            String modifytime = rs.getString("modifytime");
            // The log's operation time is the modification date and time joined by a single space.
            String modifyTime = modifydate + " " + modifytime;
            int creater = rs.getInt("creater");
            // The creator's name and the type name are looked up once for each row, so a page of n
            // rows costs n lookups of each.
            String useridSpan = codeEditDao.getUserName(creater);

            ReleaseLog log = new ReleaseLog();
            log.setFolderId(id);
            log.setFolderName(name);
            log.setFolderType(foldertype);
            log.setTypeName(folderTypeDao.getName(foldertype));
            log.setUserid(creater);
            log.setOpTime(modifyTime);
            log.setUseridSpan(useridSpan);

            datas.add(log);
        }
        return datas;
    }

    @Override
    public List<ReleaseLog> exportFolderList(int page, int size, Map<String, Object> paramMap) {
        page = page > 0 ? page : 1;
        size = size > 0 ? size : 10;
        List<ReleaseLog> datas = new ArrayList<ReleaseLog>();
        RecordSet rs = new RecordSet();
        CodeEditDao codeEditDao = new CodeEditDao();
        FolderTypeDao folderTypeDao = new FolderTypeDao();

        String folderName = Util.null2String(paramMap.get("folderName"));
        String folderTypeId = Util.null2String(paramMap.get("typeId"));
        folderTypeDao.getTypeIdList(folderTypeId);

        String creator = Util.null2String(paramMap.get("folderId"));

        String orderBy = Util.null2String(paramMap.get("orderBy"));

        int m = (page - 1) * size;

        // Same TOP and row_number() window as folderList but without the status condition, so
        // folders of every status are listed.
        String sql = "select * from ( select top (?)  row_number() over ( ORDER BY f.modifydate desc,f.modifytime DESC ) as rownum, " +
                "f.* from cloudstore_codefolder f where 1=1 and f.parentid = ? and f.deleted = ? and f.attribute != ? order by rownum " +
                ") as temp where temp.rownum > ? order by temp.rownum ";

        // Placeholders in order: TOP count (page * size), parentid, deleted, attribute, then the
        // number of rows to skip.
        rs.executeQuery(sql, size * page, "root", 0, "system", size * (page - 1));
        while (rs.next()) {
            String name = rs.getString("name");
            String foldertype = rs.getString("foldertype");
            int flowNum = rs.getInt("flownum");
            String id = rs.getString("id");
            name = CodeEditUtil.flowName(name, flowNum);

            String createdate = rs.getString("createdate");
            String createtime = rs.getString("createtime");
            String createTime = createdate + " " + createtime;
            String modifydate = rs.getString("modifydate");
            String modifytime = rs.getString("modifytime");
            String modifyTime = modifydate + " " + modifytime;
            int creater = rs.getInt("creater");
            String useridSpan = codeEditDao.getUserName(creater);

            ReleaseLog log = new ReleaseLog();
            log.setFolderId(id);
            log.setFolderName(name);
            log.setFolderType(foldertype);
            log.setTypeName(folderTypeDao.getName(foldertype));
            log.setUserid(creater);
            log.setOpTime(modifyTime);
            log.setUseridSpan(useridSpan);

            datas.add(log);
        }
        return datas;
    }

    @Override
    public void updateEcodeFile(EcodeFile file) {
        // The timestamp is taken once, so whichever branch runs stores the same date and time.
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        String dataValue = file.getDataValue();
        String macAddress = file.getMacAddress();
        try {
            RecordSet rs = new RecordSet();
            // The table is treated as holding one row: the first id returned is the one updated.
            String sql = "select id from cloudstore_ecodefile";
            rs.executeQuery(sql);
            if (rs.next()) {
                String id = rs.getString("id");
                sql = "update cloudstore_ecodefile set datavalue=?, modifydate=?, modifytime=? where id = ?";
                // Only datavalue and the timestamps change; id and macaddress keep their stored
                // values.
                rs.executeUpdate(sql, dataValue, date, time, id);
            } else {
                sql = "insert into cloudstore_ecodefile (id, macaddress, datavalue, modifydate, modifytime) values (?,?,?,?,?)";
                String id = file.getId();
                // An empty table gets a new row built from the id and mac address in the caller's
                // EcodeFile.
                rs.executeUpdate(sql, id, macAddress, dataValue, date, time);
            }

        } catch (Exception e) {
            // Failures are printed and swallowed; the caller receives no error.
            e.printStackTrace();
        }
    }

    @Override
    public String selectDataValue() {
        // Returns datavalue of the first row read, or null when the table is empty.
        String sql = "select datavalue from cloudstore_ecodefile";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql);
        if (rs.next()) {
            String dataValue = rs.getString("datavalue");
            return dataValue;
        }
        return null;
    }

    @Override
    public void updateEcodeFile(int attachId, String content) {
        // An attachId of 0 or less leaves the stored document untouched.
        if (attachId <= 0) {
            return;
        }
        JSONObject json = null;
        // The read and the write go through the DAO the factory returns, which need not be this
        // instance.
        String value = DaoFactory.getInstance().getDao().selectDataValue();
        try {
            // Unparseable text lands in the catch and starts an empty object; a null result is
            // replaced just below.
            json = JSONObject.parseObject(value);
        } catch (Exception e) {
            json = new JSONObject();
        }
        if (json == null) {
            json = new JSONObject();
        }
        // Keys are attachment ids as strings; attachId 15 with content "c" sets "15" to "c",
        // replacing any earlier value for 15 and keeping all other keys.
        json.put(attachId + "", content);
        EcodeFile file = new EcodeFile();
        // The merged object is serialized in full and stored with the mac address reported by
        // EcodeUtil.
        file.setDataValue(json.toJSONString());
        file.setMacAddress(EcodeUtil.macAddress());
        DaoFactory.getInstance().getDao().updateEcodeFile(file);
    }

}
