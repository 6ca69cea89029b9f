package com.pritavel.dev.entry;

import com.pritavel.dev.api.bean.DownLoadInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * 访问应用商店的 HTTP 客户端（GET、表单 POST、文件上传、下载）
 */
public class HttpManager {

    private static final String CHARSET = "UTF-8";

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 120 * 1000;

    /**
     * GET 请求，返回响应内容，失败时返回 null
     */
    public static String get(String url) {
        DownLoadInfo info = request("GET", url, null, null, null);
        return info == null ? null : info.getResult();
    }

    /**
     * 表单 POST，参数值在此处做 URL 编码
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> params) {
        byte[] body = formBody(params, true);
        DownLoadInfo info = request("POST", url, headers, "application/x-www-form-urlencoded;charset=UTF-8", body);
        return info == null ? null : info.getResult();
    }

    /**
     * 表单 POST，参数值已由调用方做过 URL 编码，原样发送
     */
    public static String postEncoder(String url, Map<String, String> headers, Map<String, String> params) {
        byte[] body = formBody(params, false);
        DownLoadInfo info = request("POST", url, headers, "application/x-www-form-urlencoded;charset=UTF-8", body);
        return info == null ? null : info.getResult();
    }

    /**
     * multipart/form-data 上传文件，同时提交普通参数
     */
    public String uploadFile(String url, InputStream is, String fileName, String contentType, String fileKey,
                             Map<String, String> params, Map<String, String> headers) {
        try {
            String boundary = "----ecode" + UUID.randomUUID().toString().replaceAll("-", "");
            String type = StringUtils.isNotBlank(contentType) && contentType.contains("multipart")
                    ? contentType.split(";")[0].trim() : "multipart/form-data";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String line = "\r\n";
            if (params != null) {
                for (Iterator it = ((Map) params).entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    out.write(("--" + boundary + line).getBytes(CHARSET));
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + line).getBytes(CHARSET));
                    out.write(("Content-Type: text/plain; charset=UTF-8" + line + line).getBytes(CHARSET));
                    out.write(String.valueOf(entry.getValue()).getBytes(CHARSET));
                    out.write(line.getBytes(CHARSET));
                }
            }
            if (is != null) {
                String key = StringUtils.isNotBlank(fileKey) ? fileKey : "file";
                String name = StringUtils.isNotBlank(fileName) ? fileName : "file";
                out.write(("--" + boundary + line).getBytes(CHARSET));
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + name + "\"" + line).getBytes(CHARSET));
                out.write(("Content-Type: application/octet-stream" + line + line).getBytes(CHARSET));
                copy(is, out);
                out.write(line.getBytes(CHARSET));
            }
            out.write(("--" + boundary + "--" + line).getBytes(CHARSET));
            DownLoadInfo info = request("POST", url, headers, type + "; boundary=" + boundary, out.toByteArray());
            return info == null ? null : info.getResult();
        } catch (IOException e) {
            new BaseBean().writeLog("ecode upload file error: " + StringUtils.substringBefore(url, "?"));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 表单 POST 下载（应用商店返回包含 base64 文件内容的 json）
     */
    public DownLoadInfo downFilePost(String url, Map<String, String> params, Map<String, String> headers) {
        byte[] body = formBody(params, true);
        return request("POST", url, headers, "application/x-www-form-urlencoded;charset=UTF-8", body);
    }

    /**
     * GET 下载，参数拼接到查询串
     */
    public DownLoadInfo downloadFile(String url, Map<String, String> params, Map<String, String> headers) {
        String query = new String(formBody(params, true), java.nio.charset.StandardCharsets.UTF_8);
        String target = url;
        if (StringUtils.isNotBlank(query)) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", target, headers, null, null);
    }

    /**
     * 组装表单参数，encode 为 false 时参数值原样使用
     */
    private static byte[] formBody(Map<String, String> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Iterator it = ((Map) params).entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    String value = String.valueOf(entry.getValue());
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), CHARSET)).append("=")
                            .append(encode ? URLEncoder.encode(value, CHARSET) : value);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * 发送请求，返回状态码和响应内容；连接失败时返回 null
     */
    private static DownLoadInfo request(String method, String url, Map<String, String> headers, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", CHARSET);
            if (headers != null) {
                for (Iterator it = ((Map) headers).entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getKey() != null && entry.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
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
            String result = "";
            if (is != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(is, out);
                    result = new String(out.toByteArray(), CHARSET);
                } finally {
                    is.close();
                }
            }
            DownLoadInfo info = new DownLoadInfo();
            info.setStatusCode(code);
            info.setResult(result);
            return info;
        } catch (Exception e) {
            // 查询串中可能有账号信息，不写入日志
            new BaseBean().writeLog("ecode http " + method + " error: " + StringUtils.substringBefore(url, "?") + " " + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream is, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
