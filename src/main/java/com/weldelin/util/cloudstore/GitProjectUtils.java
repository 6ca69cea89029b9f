package com.weldelin.util.cloudstore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.weldelin.util.gitlab.GitlabUtils;
import com.weldelin.util.gitlab.http.GiltLabHttpUtils;
import com.weldelin.util.gitlab.project.ProjectUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * ecode 应用对应的 GitLab 项目
 */
public class GitProjectUtils {

    /**
     * 新建 GitLab 项目（name 为应用id）
     */
    public static Map<String, Object> addGitProject(Map<String, Object> params) {
        // Copied so that removing cs_token does not alter the caller's map.
        Map<String, Object> request = new HashMap<String, Object>(params);
        if (StringUtils.isBlank(str(request.get("name")))) {
            return fail(400, "项目名称不能为空");
        }
        // cs_token is dropped; every other entry is forwarded as a project field.
        request.remove("cs_token");
        return ProjectUtils.addProject(request);
    }

    /**
     * 查找 GitLab 项目：带 cs_token 时按应用商店账号和项目路径（id，默认为 name）查找，
     * 否则按项目名称（name）查找
     */
    public static Map<String, Object> getGitProject(Map<String, Object> params) {
        Map<String, Object> request = new HashMap<String, Object>(params);
        String name = str(request.get("name"));
        if (StringUtils.isNotBlank(str(request.get("cs_token")))) {
            // Defaults id only when it is absent or null. An explicit value, even a blank one, is
            // kept.
            if (request.get("id") == null) {
                request.put("id", name);
            }
            return ProjectUtils.getProject(request);
        }
        if (StringUtils.isBlank(name)) {
            return fail(400, "项目名称不能为空");
        }
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("search", name);
        // The search can return several projects, so results are filtered for an exact name or
        // path match. The first match wins.
        Map<String, Object> result = GiltLabHttpUtils.doGet("/api/v4/projects", query, null);
        if (!GitlabUtils.checkMapStatus(result)) {
            return result;
        }
        // A non-array data value falls through to 404.
        Object data = result.get("data");
        if (data instanceof JSONArray) {
            JSONArray projects = (JSONArray) data;
            for (int i = 0; i < projects.size(); i++) {
                JSONObject project = projects.getJSONObject(i);
                if (project != null && (name.equals(project.getString("name")) || name.equals(project.getString("path")))) {
                    result.put("data", project);
                    return result;
                }
            }
        }
        return fail(404, "项目不存在");
    }

    /**
     * Same shape as the other results: status false, a numeric code and a message.
     */
    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", false);
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    static String str(Object value) {
        // Null becomes ""; any other value becomes trimmed text.
        return value == null ? "" : String.valueOf(value).trim();
    }
}
