package com.weldelin.util.cloudstore;

import com.alibaba.fastjson.JSONArray;
import com.weldelin.bean.user.UserBean;
import com.weldelin.util.database.DataBaseUtils;
import com.weldelin.util.gitlab.GitlabUtils;
import com.weldelin.util.gitlab.http.GiltLabHttpUtils;
import com.weldelin.util.gitlab.user.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用商店账号对应的 GitLab 用户（对应关系保存在 UserBean 的表中）
 */
public class GitUserUtils {

    /**
     * 为 cs_token 对应的应用商店账号新建 GitLab 用户（username、name、email、password 等按 GitLab 接口传递）
     */
    public static Map<String, Object> addGitUser(Map<String, Object> params) {
        // The token is resolved to an account id. A failed check is returned unchanged.
        Map<String, Object> checking = TokenUtils.getChecking(GitProjectUtils.str(params.get("cs_token")));
        if (!GitlabUtils.checkMapStatus(checking)) {
            return checking;
        }
        String mId = GitProjectUtils.str(checking.get("m_id"));
        String username = GitProjectUtils.str(params.get("username"));
        if (StringUtils.isBlank(mId) || StringUtils.isBlank(username)) {
            return GitProjectUtils.fail(400, "账号或用户名为空");
        }
        UserBean query = new UserBean();
        query.setM_id(mId);
        List<UserBean> exists = DataBaseUtils.selectEntity(query);
        // A second GitLab user for the same account is refused with 409.
        if (exists != null && !exists.isEmpty()) {
            return GitProjectUtils.fail(409, "该账号已有GitLab用户");
        }

        // Works on a copy so cs_token is removed without touching the caller's map.
        Map<String, Object> request = new HashMap<String, Object>(params);
        request.remove("cs_token");
        Map<String, Object> result = UserUtils.addUser(request);
        // The mapping row is inserted only after GitLab reports success. It stores the username
        // from the request, not from the response.
        if (GitlabUtils.checkMapStatus(result)) {
            UserBean userBean = new UserBean();
            userBean.setM_id(mId);
            userBean.setUsername(username);
            DataBaseUtils.insertEntity(userBean);
        }
        return result;
    }

    /**
     * 查找 cs_token 对应的应用商店账号的 GitLab 用户
     */
    public static Map<String, Object> getGitUser(Map<String, Object> params) {
        Map<String, Object> checking = TokenUtils.getChecking(GitProjectUtils.str(params.get("cs_token")));
        if (!GitlabUtils.checkMapStatus(checking)) {
            return checking;
        }
        String mId = GitProjectUtils.str(checking.get("m_id"));
        if (StringUtils.isBlank(mId)) {
            return GitProjectUtils.fail(404, "用户不存在");
        }
        UserBean query = new UserBean();
        query.setM_id(mId);
        List<UserBean> users = DataBaseUtils.selectEntity(query);
        if (users == null || users.isEmpty()) {
            return GitProjectUtils.fail(404, "用户不存在");
        }
        // Only the first mapping row is used.
        String username = users.get(0).getUsername();
        Map<String, Object> search = new HashMap<String, Object>();
        search.put("username", username);
        Map<String, Object> result = GiltLabHttpUtils.doGet("/api/v4/users", search, null);
        if (!GitlabUtils.checkMapStatus(result)) {
            return result;
        }
        Object data = result.get("data");
        // Takes the first user returned; an empty or non-array result gives 404.
        if (data instanceof JSONArray && !((JSONArray) data).isEmpty()) {
            result.put("data", ((JSONArray) data).getJSONObject(0));
            return result;
        }
        return GitProjectUtils.fail(404, "用户不存在");
    }
}
