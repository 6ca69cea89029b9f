/*
 * Fetches and checks cloud store tokens for the ecode module and caches them per login id in
 * cloudstore_ecodetoken. Each credential or token sent to the remote service is Base64-encoded,
 * encrypted with the RSA public key from EcodeKeyDao, and Base64-encoded again before it is sent.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.api.util.HttpManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.LicenseUtil;

import ecode.security.rsa.Base64;
import ecode.security.rsa.RSA;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;

public class EcodeTokenDao {

    public String getTokenFromServer(String account,String password) throws Exception{
        //判断参数是否合法
        if (StringUtils.isBlank(account) || StringUtils.isBlank(password)) {
            throw new EcodeException(ExceptionEnum.INVALID_ACCOUNT_OR_PASSWORD);
        }
        // A blank account or password is rejected before any key lookup or network call.
        EcodeKeyDao keyDao = new EcodeKeyDao();
        String publicKey = keyDao.getKey();
        Base64 base64 = new Base64();
        byte[] accountByte = RSA.encryptByPublicKey(base64.encode(account.getBytes()), publicKey);
        byte[] passByte = RSA.encryptByPublicKey(base64.encode(password.getBytes()), publicKey);
        account = base64.encodeAsString(accountByte);
        password = base64.encodeAsString(passByte);


        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("cloudstore", "ecode");
        params.put("account", account);
        params.put("password", password);
        String url = EcodeUtil.cloudStoreUrl()+ "/v5/ecode/bindToken";
        HttpManager httpManager = new HttpManager();
        try {
            // The raw response body is returned unparsed. Any HTTP failure becomes
            // FETCH_TOKEN_FAILED.
            String datas = httpManager.postJsonDataSSL(url, JSON.toJSONString(params));
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
           throw new EcodeException(ExceptionEnum.FETCH_TOKEN_FAILED);
        }
    }
    public String checkToken(String token) throws Exception{
        if (StringUtils.isNotBlank(token)) {
            EcodeKeyDao keyDao = new EcodeKeyDao();
            String publicKey = keyDao.getKey();
            Base64 base64 = new Base64();
            byte[] tokenByte = RSA.encryptByPublicKey(base64.encode(token.getBytes()), publicKey);
            token = base64.encodeAsString(tokenByte);
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("cloudstore", "ecode");
            params.put("cs_token", token);

            String url = EcodeUtil.cloudStoreUrl() + "/v5/ecode/checkToken";
            HttpManager httpManager = new HttpManager();
            try {
                String datas = httpManager.getDataSSL(url, params);
                if (StringUtils.isNotBlank(datas)) {
                    JSONObject json = JSON.parseObject(datas);
                    // The rewritten reply always has status true, and api_status carries the
                    // service's original status. When the original status is false, isWeaver from
                    // LicenseUtil is also added.
                    if (json.getBoolean("status")) {
                        json.put("status", true);
                        json.put("api_status", true);
                    }else{
                        json.put("status", true);
                        json.put("api_status", false);
                        json.put("isWeaver", LicenseUtil.isWeaver());
                    }
                    return json.toJSONString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for a blank token, an empty response, or any failure in the request or parsing;
        // all of these are reported as TOKEN_INVALID.
        throw new EcodeException(ExceptionEnum.TOKEN_INVALID);
    }
    public String getTokenFromDB(String loginId){
        String sql = "select token from cloudstore_ecodetoken where loginid = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql,loginId);
        // Returns the first token stored for the login id, or null when none is stored.
        if(rs.next()){
            return rs.getString("token");
        }
        return null;
    }
    /**
     * Inserts a new row with a fresh id and does not check for an existing one; updateToken is the
     * method that does that check.
     */
    public void insertToken(String token,String loginId){
        String insertSql = "insert into cloudstore_ecodetoken (id,token,loginid) values (?,?,?)";
        RecordSet rs = new RecordSet();
        rs.executeUpdate(insertSql,EcodeUtil.uuid(),token,loginId);
    }
    public String updateToken(String token,String loginId){
        String selSql = "select id from cloudstore_ecodetoken where loginid = ?";
        String insertSql = "insert into cloudstore_ecodetoken (id,token,loginid) values (?,?,?)";
        String updateSql = "update cloudstore_ecodetoken set token = ? where loginid = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(selSql,loginId);
        // Updates the row when one exists for the login id and inserts one otherwise. The method
        // always returns null.
        if(rs.next()){
            //update
            rs.executeUpdate(updateSql,token,loginId);
        }else{
            //insert
            rs.executeUpdate(insertSql,EcodeUtil.uuid(),token,loginId);
        }
        return null;
    }
}
