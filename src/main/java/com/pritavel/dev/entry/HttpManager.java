package com.pritavel.dev.entry;

import com.pritavel.dev.api.bean.DownLoadInfo;
import com.weldelin.util.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * 访问应用商店的 HTTP 客户端（GET、表单 POST、文件上传、下载），请求由 HttpUtils 发送
 */
public class HttpManager {

    /**
     * Request bodies and multipart headers are encoded with this charset; FORM declares the same
     * charset, so the two must change together.
     */
    private static final String CHARSET = "UTF-8";

    private static final String FORM = "application/x-www-form-urlencoded;charset=UTF-8";

    /**
     * GET 请求，返回响应内容，失败时返回 null
     */
    public static String get(String url) {
        return HttpUtils.text("GET", url, null, null, null);
    }

    /**
     * 表单 POST，参数值在此处做 URL 编码
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> params) {
        return postForm(url, headers, params, true);
    }

    /**
     * 表单 POST，参数值已由调用方做过 URL 编码，原样发送
     */
    public static String postEncoder(String url, Map<String, String> headers, Map<String, String> params) {
        return postForm(url, headers, params, false);
    }

    /**
     * multipart/form-data 上传文件，同时提交普通参数
     */
    public String uploadFile(String url, InputStream is, String fileName, String contentType, String fileKey,
                             Map<String, String> params, Map<String, String> headers) {
        try {
            // Every part delimiter and the closing delimiter below must use this exact value, and
            // it is also sent in the Content-Type header. The random part keeps it from occurring
            // in the file bytes.
            String boundary = "----ecode" + UUID.randomUUID().toString().replaceAll("-", "");
            // Only the media type before the first ';' is kept, because a boundary supplied by the
            // caller would not match the one generated here. A content type that is not multipart
            // falls back to multipart/form-data.
            String type = StringUtils.isNotBlank(contentType) && contentType.contains("multipart")
                    ? contentType.split(";")[0].trim() : "multipart/form-data";
            // The whole body, including the file, is built in memory before sending, so upload
            // size is bounded by heap.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String line = "\r\n";
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key or value are left out rather than sent as the text
                    // "null".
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
                IOUtils.copy(is, out);
                out.write(line.getBytes(CHARSET));
            }
            // The closing delimiter is written even when there are no parts at all.
            out.write(("--" + boundary + "--" + line).getBytes(CHARSET));
            return HttpUtils.text("POST", url, headers, type + "; boundary=" + boundary, out.toByteArray());
        } catch (IOException e) {
            // Only the part of the URL before '?' is logged, so query parameters stay out of the
            // log.
            new BaseBean().writeLog("ecode upload file error: " + StringUtils.substringBefore(url, "?"));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 表单 POST 下载（应用商店返回包含 base64 文件内容的 json），失败时返回 null
     */
    public DownLoadInfo downFilePost(String url, Map<String, String> params, Map<String, String> headers) {
        return info(postForm(url, headers, params, true));
    }

    /**
     * GET 下载，参数拼接到查询串，失败时返回 null
     */
    public DownLoadInfo downloadFile(String url, Map<String, String> params, Map<String, String> headers) {
        return info(HttpUtils.text("GET", HttpUtils.withQuery(url, params), headers, null, null));
    }

    private static String postForm(String url, Map<String, String> headers, Map<String, String> params, boolean encode) {
        // The body is UTF-8 to match the charset declared in FORM. The encode flag decides whether
        // HttpUtils.query encodes the values.
        byte[] body = HttpUtils.query(params, encode).getBytes(StandardCharsets.UTF_8);
        return HttpUtils.text("POST", url, headers, FORM, body);
    }

    private static DownLoadInfo info(String result) {
        // A null response stays null so callers can tell a failed request apart. Any other text is
        // wrapped as it is, without parsing.
        if (result == null) {
            return null;
        }
        DownLoadInfo info = new DownLoadInfo();
        info.setResult(result);
        return info;
    }
}
