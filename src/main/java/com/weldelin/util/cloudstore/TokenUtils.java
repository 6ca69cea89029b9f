package com.weldelin.util.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.dao.EcodeTokenDao;
import com.pritavel.dev.exception.EcodeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用商店 token 校验
 */
public class TokenUtils {

    /**
     * 到应用商店校验 cs_token（与 EcodeTokenDao.checkToken 相同）
     * 返回 Map：status 是否有效、code、msg，及应用商店返回的账号信息（如 m_id）
     */
    public static Map<String, Object> getChecking(String csToken) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (StringUtils.isBlank(csToken)) {
            result.put("status", false);
            result.put("code", 401);
            result.put("msg", "Token无效");
            return result;
        }
        try {
            String datas = new EcodeTokenDao().checkToken(csToken);
            JSONObject json = JSON.parseObject(datas);
            // A reply that parses to nothing counts as an invalid token (api_status false) rather
            // than as an error.
            if (json == null) {
                json = new JSONObject();
            }
            // Every field of the store's reply is copied in first, so account fields such as m_id
            // reach the caller. The status and code written after it always win. A msg sent by the
            // store is kept.
            result.putAll(json);
            boolean valid = json.getBooleanValue("api_status");
            result.put("status", valid);
            result.put("code", valid ? 200 : 401);
            if (result.get("msg") == null) {
                result.put("msg", valid ? "success" : "Token无效");
            }
        } catch (EcodeException e) {
            result.put("status", false);
            result.put("code", 401);
            // Store failures give 401 with the enum's message when there is one. Any other
            // exception gives 500.
            result.put("msg", e.getExceptionEnum() == null ? e.getMessage() : e.getExceptionEnum().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", false);
            result.put("code", 500);
            result.put("msg", e.getMessage());
        }
        return result;
    }
}
