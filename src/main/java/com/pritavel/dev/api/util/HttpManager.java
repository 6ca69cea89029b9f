package com.pritavel.dev.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * 访问应用商店的 json 接口（http 与 https）
 */
public class HttpManager {

    private static final String CHARSET = "UTF-8";

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * POST json，返回响应内容，失败时返回 null
     */
    public String postJsonDataSSL(String url, String json) {
        byte[] body = (json == null ? "" : json).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return request("POST", url, body);
    }

    /**
     * GET，参数拼接到查询串，返回响应内容，失败时返回 null
     */
    public String getDataSSL(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            try {
                for (Iterator it = ((Map) params).entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    if (query.length() > 0) {
                        query.append("&");
                    }
                    query.append(URLEncoder.encode(String.valueOf(entry.getKey()), CHARSET)).append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String target = url;
        if (query.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", target, null);
    }

    private String request(String method, String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Charset", CHARSET);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                    os.flush();
                } finally {
                    os.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (is == null) {
                return "";
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), CHARSET);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            // 查询串中可能有 token，不写入日志
            new BaseBean().writeLog("ecode http " + method + " error: " + StringUtils.substringBefore(url, "?") + " " + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
