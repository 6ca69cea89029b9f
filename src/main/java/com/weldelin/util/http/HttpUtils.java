package com.weldelin.util.http;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * http 请求（应用商店与 GitLab 共用）
 * doPost/doGet 用于 json 接口，返回 Map：status（是否 2xx）、code（http 状态码，连接失败为 500）、msg、data（解析后的响应 json，非 json 时为原文）
 */
public class HttpUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * The connect timeout is 10 seconds and the read timeout is 120 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 120 * 1000;

    /** json 接口的请求头 */
    public static final Map<String, String> ACCEPT_JSON = Collections.singletonMap("Accept", "application/json");

    public static final String JSON_TYPE = "application/json;charset=UTF-8";

    public static Map<String, Object> doPost(String url, String json, Map<String, String> headers) {
        // A null body is sent as an empty JSON object, so a POST always carries a body and a
        // Content-Type.
        byte[] body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
        return request("POST", url, headers, body);
    }

    public static Map<String, Object> doGet(String url, Map<String, Object> params, Map<String, String> headers) {
        return request("GET", withQuery(url, params), headers, null);
    }

    private static Map<String, Object> request(String method, String url, Map<String, String> headers, byte[] body) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // Caller headers are applied after the default Accept, so a caller may replace it.
            Map<String, String> all = new HashMap<String, String>(ACCEPT_JSON);
            if (headers != null) {
                all.putAll(headers);
            }
            Map<String, Object> response = send(method, url, all, JSON_TYPE, body);
            String text = (String) response.get("text");
            Object data = text;
            // A blank response stays as the raw text in data. So does a body that is not JSON.
            if (StringUtils.isNotBlank(text)) {
                try {
                    data = JSON.parse(text);
                } catch (Exception e) {
                    data = text;
                }
            }
            int code = (Integer) response.get("code");
            // Only 200 to 299 count as success. Any other code still returns data and a msg, with
            // status false, and does not throw.
            boolean ok = code >= 200 && code < 300;
            result.put("status", ok);
            result.put("code", code);
            result.put("msg", ok ? "success" : message(data, response.get("message")));
            result.put("data", data);
        } catch (Exception e) {
            log(method, url, e);
            result.put("status", false);
            result.put("code", 500);
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /**
     * 错误信息：响应 json 中的 message / error，否则为 http 状态描述
     */
    private static Object message(Object data, Object responseMessage) {
        // Error text is taken in this order: the JSON message, then the JSON error, then the HTTP
        // reason phrase.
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

    /**
     * 发送请求，返回响应内容（没有时为空串）；失败时写日志并返回 null
     */
    public static String text(String method, String url, Map<?, ?> headers, String contentType, byte[] body) {
        try {
            return (String) send(method, url, headers, contentType, body).get("text");
        } catch (Exception e) {
            log(method, url, e);
            return null;
        }
    }

    /**
     * 发送请求，返回 code（http 状态码）、message（状态描述）、text（响应内容，没有时为空串）；连接失败时抛出异常
     */
    private static Map<String, Object> send(String method, String url, Map<?, ?> headers, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", CHARSET);
            if (headers != null) {
                for (Map.Entry<?, ?> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            // GET passes a null body, so it sends no body and no Content-Type. Fixed-length
            // streaming must be set before getOutputStream and sends the length up front.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            int code = conn.getResponseCode();
            // From 400 up the body is read from the error stream, because getInputStream would
            // throw there. A null error stream leaves the text as "".
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (is != null) {
                try {
                    text = IOUtils.toString(is, CHARSET);
                } finally {
                    is.close();
                }
            }
            Map<String, Object> response = new HashMap<String, Object>();
            response.put("code", code);
            response.put("message", conn.getResponseMessage());
            response.put("text", text);
            return response;
        } finally {
            conn.disconnect();
        }
    }

    private static void log(String method, String url, Exception e) {
        // 查询串中可能有账号信息或令牌，不写入日志
        new BaseBean().writeLog("ecode http " + method + " error: " + StringUtils.substringBefore(url, "?") + " " + e.getMessage());
        e.printStackTrace();
    }

    /**
     * 参数拼接到 url 的查询串（参数值做 URL 编码）
     */
    public static String withQuery(String url, Map<?, ?> params) {
        String query = query(params, true);
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * 组装表单参数（a=1&b=2），encodeValues 为 false 时参数值原样使用
     */
    public static String query(Map<?, ?> params, boolean encodeValues) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // Null keys and null values are skipped. Pairs appear in the map's iteration
                // order.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String value = String.valueOf(entry.getValue());
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys are always encoded. Values are encoded only when encodeValues is true.
                sb.append(encode(String.valueOf(entry.getKey()))).append("=").append(encodeValues ? encode(value) : value);
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
