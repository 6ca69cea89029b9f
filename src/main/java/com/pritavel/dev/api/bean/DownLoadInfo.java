package com.pritavel.dev.api.bean;

/**
 * 下载请求的结果
 */
public class DownLoadInfo {

    // 响应体（应用商店返回的 json 文本）
    private String result;

    /**
     * Null until set. The text is kept as received, not parsed.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
