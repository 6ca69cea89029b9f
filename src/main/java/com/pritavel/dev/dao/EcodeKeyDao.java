/*
 * Supplies the public key kept in cloudstore_rsakey, fetching one from the cloud store service and
 * storing it when the table has none.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.util.HttpManager;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

public class EcodeKeyDao {

    /**
     * Returns the publickey of the first row the query yields, with no ordering, and falls back to
     * updateKey only when the table is empty.
     */
    public String getKey(){
        String sql = "select publickey from cloudstore_rsakey";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql);
        if (rs.next()) {
            String publickey = rs.getString("publickey");
            return publickey;
        }

        return updateKey();
    }

    public String updateKey(){
        try {
            Map<String, Object> params = new HashMap<>(1);
            params.put("cloudstore","ecode");
            String url = EcodeUtil.cloudStoreUrl() + "/v5/ecode/pickey";
            HttpManager httpManager = new HttpManager();
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            JSONObject json = JSON.parseObject(datas);

            // A response without status makes the Boolean unboxing throw, and the catch turns that
            // into a null result, as with a false status or a blank key.
            boolean status = json.getBoolean("status");
            if (!status) {
                return null;
            }
            String publicKey = json.getString("publicKey");
            if (!StringUtils.isNotBlank(publicKey)) {
                return null;
            }

            // Each successful fetch adds a new row rather than replacing existing ones.
            String insertSql = "insert into cloudstore_rsakey (id,publickey,createdate,createtime) values (?,?,?,?)";
            RecordSet rs = new RecordSet();
            rs.executeUpdate(insertSql, EcodeUtil.uuid(), publicKey, DateUtil.getNowDate(), DateUtil.getNowTime());
            return publicKey;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
