package com.weldelin.util.http;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * json 接口的 http 请求
 * 返回 Map：status（是否 2xx）、code（http 状态码，连接失败为 500）、msg、data（解析后的响应 json，非 json 时为原文）
 */
public class HttpUtils {
    private static final Log logger = LogFactory.getLog(HttpUtils.class);

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 30 * 1000;

    public static Map<String, Object> doPost(String url, String json, Map<String, String> headers) {
        byte[] body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
        return request("POST", url, headers, body);
    }

    public static Map<String, Object> doGet(String url, Map<String, Object> params, Map<String, String> headers) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(encode(entry.getKey())).append("=").append(encode(String.valueOf(entry.getValue())));
            }
        }
        String target = url;
        if (query.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", target, headers, null);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static Map<String, Object> request(String method, String url, Map<String, String> headers, byte[] body) {
        Map<String, Object> result = new HashMap<String, Object>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (is != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    text = new String(out.toByteArray(), StandardCharsets.UTF_8);
                } finally {
                    is.close();
                }
            }
            Object data = text;
            if (StringUtils.isNotBlank(text)) {
                try {
                    data = JSON.parse(text);
                } catch (Exception e) {
                    data = text;
                }
            }
            boolean ok = code >= 200 && code < 300;
            result.put("status", ok);
            result.put("code", code);
            result.put("msg", ok ? "success" : message(data, conn.getResponseMessage()));
            result.put("data", data);
        } catch (Exception e) {
            // 查询串中有令牌，不写入日志
            logger.error("http " + method + " " + StringUtils.substringBefore(url, "?") + " failed: " + e.getMessage());
            result.put("status", false);
            result.put("code", 500);
            result.put("msg", e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * 错误信息：响应 json 中的 message / error，否则为 http 状态描述
     */
    private static Object message(Object data, String responseMessage) {
        if (data instanceof Map) {
            Map map = (Map) data;
            if (map.get("message") != null) {
                return map.get("message");
            }
            if (map.get("error") != null) {
                return map.get("error");
            }
        }
        return responseMessage;
    }
}
