package com.pritavel.dev.api.util;

import com.weldelin.util.http.HttpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 访问应用商店的 json 接口（http 与 https），请求由 HttpUtils 发送
 */
public class HttpManager {

    /**
     * POST json，返回响应内容，失败时返回 null
     */
    public String postJsonDataSSL(String url, String json) {
        // A null json is sent as an empty body. The text is encoded as UTF-8.
        byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        return HttpUtils.text("POST", url, HttpUtils.ACCEPT_JSON, HttpUtils.JSON_TYPE, body);
    }

    /**
     * GET，参数拼接到查询串，返回响应内容，失败时返回 null
     */
    public String getDataSSL(String url, Map<String, String> params) {
        // GET sends no content type and no body.
        return HttpUtils.text("GET", HttpUtils.withQuery(url, params), HttpUtils.ACCEPT_JSON, null, null);
    }
}
