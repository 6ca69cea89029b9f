/*
 * Keeps source text in cloudstore_sourcecode, one row per attachment id. Writes URL-encode the
 * text as UTF-8, DES-encrypt it and set encrypted to "y". find reverses this only for rows flagged
 * "y". batchInsert is shared by two bulk paths: migrating a JSON blob fetched through DaoFactory,
 * and rebuilding rows from the attachment and compiled ids of non-deleted cloudstore_codesegment
 * rows. deleteAllAttach copies every row to cloudstore_codebak and then empties the table in one
 * transaction; most methods log or print exceptions rather than throwing them.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.SourceCode;
import com.pritavel.dev.util.DESUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.EncodeUtil;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.general.BaseBean;
import weaver.general.Util;

/**
 * 源代码管理
 */
public class SourceCodeDao {

    /**
     * Returns "" for a non-positive id, a missing row or any exception, so an empty result cannot
     * tell "absent" from "failed". Rows whose flag is not "y" (compared case-insensitively) are
     * returned exactly as stored.
     */
    public String find(int id){
        String content = "";
        if (id <= 0){
            return content;
        }

        try {
            RecordSet rs = new RecordSet();
            String sql = "select content,encrypted from cloudstore_sourcecode where id = ?";
            rs.executeQuery(sql,id);
            if (rs.next()){
                content = rs.getString("content");
                String encrypted = rs.getString("encrypted");
                if (StringUtils.equalsIgnoreCase("y",encrypted)){
                    // Decryption comes before URL decoding, the reverse of insert's
                    // encode-then-encrypt order; swapping the two would decode ciphertext.
                    content = DESUtil.getInstance().decrypt(content);
                    content = URLDecoder.decode(content,"UTF-8");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Silently skips a null bean, an id of 0 or below, or blank content. A failed encode, encrypt
     * or insert is only logged and printed, so the caller is not told.
     */
    public void insert(SourceCode code){
        if (code == null){
            return;
        }
        int id = code.getId();
        String content = code.getContent();
        if (id <= 0 || StringUtils.isBlank(content)){
            return ;
        }
        try {

            content = URLEncoder.encode(content, EncodeUtil.CODE_UTF8);
            content = DESUtil.getInstance().encrypt(content);

            RecordSet rs = new RecordSet();
            String sql = "insert into cloudstore_sourcecode (id,content,encrypted) values (?,?,?)";
            rs.executeUpdate(sql,id,content,"y");
        }catch (Exception e){new BaseBean().writeLog("ecode保存源代码失败");
            e.printStackTrace();
        }
    }

    /**
     * Each entry is checked and encrypted on its own, with the same skip rules as insert. An entry
     * whose encoding throws is dropped while the others still go into the single batch call.
     */
    public void batchInsert(List<SourceCode> list){
        if (list == null || list.size() == 0){
            return;
        }
        List<List> params = new ArrayList<List>(list.size());
        for (SourceCode co : list) {
            if (co == null){
                continue;
            }
            List<Object> param = new ArrayList<Object>(3);
            try {
                int id = co.getId();
                String content = co.getContent();
                if (id <= 0 || StringUtils.isBlank(content)){
                    continue ;
                }

                content = URLEncoder.encode(content, EncodeUtil.CODE_UTF8);
                content = DESUtil.getInstance().encrypt(content);

                param.add(id);
                param.add(content);
                // Values follow the placeholder order id, content, encrypted, and every batched
                // row is flagged "y".
                params.add(Arrays.asList(new Serializable[]{id,content,"y"}));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        try {

            RecordSet rs = new RecordSet();
            String sql = "insert into cloudstore_sourcecode (id,content,encrypted) values (?,?,?)";
            rs.executeBatchSql(sql,params);
        }catch (Exception e){new BaseBean().writeLog("ecode保存源代码失败");
            e.printStackTrace();
        }
    }



    /**
     * Writes content exactly as passed and leaves the encrypted flag alone. A row flagged "y"
     * therefore needs already-encrypted text, because find will decrypt whatever is stored.
     */
    public void update(int id,String content){
        if (id <= 0){
            return;
        }

        try {
            RecordSet rs = new RecordSet();
            String sql = "update cloudstore_sourcecode set content=? where id = ?";
            rs.executeUpdate(sql,content,id);
        }catch (Exception e){
            new BaseBean().writeLog("ecode更新源代码失败 附件id = " + id);
            e.printStackTrace();
        }
    }

    /**
     * 清除指定的源代码
     * @param id
     */
    public void deleteByKey(int id){
        // A non-positive id returns at once; a failure is logged with the id.
        if (id <= 0){
            return;
        }

        try {
            RecordSet rs = new RecordSet();
            String sql = "delete from cloudstore_sourcecode where id = ?";
            rs.executeUpdate(sql,id);
        }catch (Exception e){
            new BaseBean().writeLog("ecode删除源代码失败 附件id = " + id);
            e.printStackTrace();
        }
    }

    /**
     * 将旧版本备份数据迁移到新的表中
     */
    public void recoverFromOldBackup(){
        try {

            long start = System.currentTimeMillis();

            new BaseBean().writeLog("ecode旧版本备份数据迁移到新版本备份 start");

            // The value must be a JSON object mapping ids to content strings, for example
            // {"12":"..."}.
            String dataValue = DaoFactory.getInstance().getDao().selectDataValue();

            JSONObject json = JSONObject.parseObject(dataValue);

            List<SourceCode> list = new ArrayList<SourceCode>(10);
            for (Map.Entry<String,Object> entry : json.entrySet()) {
                // A non-numeric key becomes id 0, which batchInsert then drops.
                int id = Util.getIntValue(entry.getKey(),0);
                // A value that is not a string throws ClassCastException. The outer catch then
                // ends the whole migration before anything is inserted.
                String content = (String) entry.getValue();
                SourceCode code = new SourceCode();
                code.setId(id);
                code.setContent(content);
                list.add(code);
            }
            int size = list.size();


            long mid = System.currentTimeMillis();

            new BaseBean().writeLog("需要备份" + size + "条 耗时：" + (mid - start) +"ms");

            batchInsert(list);

            long end = System.currentTimeMillis();
            new BaseBean().writeLog("批量插入" + size + "条 耗时：" + (end - mid) +"ms");

            new BaseBean().writeLog("ecode旧版本备份数据迁移到新版本备份 end");
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Unlike the other methods, this one has no catch, so a failing query or content lookup
     * propagates to the caller.
     */
    public String backUpAllAttachNew(){
        long start = System.currentTimeMillis();

        List<SourceCode> codeList = new ArrayList<SourceCode>(10);


        Set<Integer> set = new HashSet<Integer>(10);
        String sql = "select attachmentid,compiledid from cloudstore_codesegment where deleted = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql,0);
        while (rs.next()){
            int attachmentId = rs.getInt("attachmentid");
            int compiledId = rs.getInt("compiledid");

            if (attachmentId > 0){
                // The set removes duplicates: if two segments share attachment 5, one row is
                // written for it.
                set.add(attachmentId);
            }
            if (compiledId > 0){
                set.add(compiledId);
            }
        }

        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()){
            int id = iterator.next();
            SourceCode code = new SourceCode();
            code.setId(id);
            // Entries whose content comes back blank are dropped later by batchInsert.
            code.setContent(EcodeUtil.attachCode(id));
            codeList.add(code);
        }

        long mid = System.currentTimeMillis();
        new BaseBean().writeLog("ecode重新备份所有附件 数量：" + codeList.size());

        new BaseBean().writeLog("耗时：" + (mid - start) +"ms");

        batchInsert(codeList);

        long end = System.currentTimeMillis();
        new BaseBean().writeLog("批量插入 耗时：" + (end - mid) +" ms");

        JSONObject json = new JSONObject();
        json.put("time1",(mid - start) +"ms");
        json.put("time2",(end - mid) +" ms");
        // "size" counts ids before batchInsert filters out blank or failing entries, so it can
        // exceed the number of rows actually written. time1 measures collection and time2 measures
        // insertion.
        json.put("size",codeList.size());
        return json.toJSONString();
    }

    /**
     * 备份并清理所有附件源代码备份
     */
    public void deleteAllAttach(){

        // Copy and delete share one transaction: if either fails, rollback undoes both, so rows
        // are not deleted without being backed up.
        RecordSetTrans rs = new RecordSetTrans();
        try{

            rs.setAutoCommit(false);
            // "select *" requires cloudstore_codebak to have the same number and order of columns
            // as cloudstore_sourcecode.
            rs.executeUpdate("insert into cloudstore_codebak select * from cloudstore_sourcecode");
            rs.executeUpdate("delete from cloudstore_sourcecode");
            rs.commit();
        }catch (Exception e){
            rs.rollback();
            e.printStackTrace();
        }
    }

}
