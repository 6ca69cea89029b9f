/*
 * Sends requests to the configured GitLab address, first writing the private token entry into the
 * caller's params map.
 */
package com.weldelin.util.gitlab.http;

import com.alibaba.fastjson.JSON;
import com.weldelin.prop.GitLabProperties;
import com.weldelin.util.http.HttpUtils;

import java.util.Map;

public class GiltLabHttpUtils {
    public static Map<String, Object> doPost(String url, Map<String, Object> params, Map<String, String> headers) {
        // The token stays in the caller's map after the call returns.
        params.put(GitLabProperties.PRIVATE_TOKEN_NAME, GitLabProperties.PRIVATE_TOKEN);
        // POST sends the params as a fastjson JSON body, while GET hands the map itself to
        // HttpUtils.
        return HttpUtils.doPost(GitLabProperties.ADDRESS + url, JSON.toJSONString(params), headers);
    }

    public static Map<String, Object> doGet(String url, Map<String, Object> params, Map<String, String> headers) {
        params.put(GitLabProperties.PRIVATE_TOKEN_NAME, GitLabProperties.PRIVATE_TOKEN);
        return HttpUtils.doGet(GitLabProperties.ADDRESS + url, params, headers);
    }
}
