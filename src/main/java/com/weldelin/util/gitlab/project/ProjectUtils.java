/*
 * Builds GitLab project requests. Adding fills in template and visibility defaults and POSTs to
 * the projects endpoint. Fetching first validates cs_token through TokenUtils, then looks up a
 * UserBean row by the m_id the token check returns, and only then GETs the project by its
 * URL-encoded id. Failures come back as maps with status, code and msg entries, the same keys
 * GitlabUtils reads.
 */
package com.weldelin.util.gitlab.project;

import com.weldelin.bean.user.UserBean;
import com.weldelin.prop.GitLabProperties;
import com.weldelin.util.cloudstore.TokenUtils;
import com.weldelin.util.database.DataBaseUtils;
import com.weldelin.util.gitlab.GitlabUtils;
import com.weldelin.util.gitlab.http.GiltLabHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ProjectUtils {

    public static Map<String, Object> addProject(Map<String, Object> params) {
        // Each default is set only when the caller supplied no value, so an explicit value,
        // including false, is kept.
        if (params.get("use_custom_template") == null) {
            params.put("use_custom_template", true);
        }
        if (params.get(GitLabProperties.GROUP_WITH_PROJECT_TEMPLATES_ID_NAME) == null) {
            params.put(GitLabProperties.GROUP_WITH_PROJECT_TEMPLATES_ID_NAME, GitLabProperties.GROUP_WITH_PROJECT_TEMPLATES_ID);
        }
        if (params.get(GitLabProperties.VISIBILITY_NAME) == null) {
            params.put(GitLabProperties.VISIBILITY_NAME, GitLabProperties.VISIBILITY);
        }
        return GiltLabHttpUtils.doPost("/api/v4/projects", params, null);
    }

    /**
     * 获取项目
     *
     * @param params
     * @return
     */
    public static Map<String, Object> getProject(Map<String, Object> params) {
        // String.valueOf turns a missing token into the text "null" rather than passing null.
        Map<String, Object> apidatas = TokenUtils.getChecking(String.valueOf(params.get("cs_token")));
        // A token check whose status is not "true" is returned to the caller unchanged.
        if (!GitlabUtils.checkMapStatus(apidatas)) {
            return apidatas;
        }

        // The select filters on the bean's non-null fields, which here is the m_id taken from the
        // token check.
        UserBean userBean = new UserBean();
        userBean.setM_id(String.valueOf(apidatas.get("m_id")));
        List<UserBean> userBeanList = DataBaseUtils.selectEntity(userBean);
        if (CollectionUtils.isNotEmpty(userBeanList)) {
            //获取gitlab工程路径
            String path_with_namespace = String.valueOf(params.get("id"));
            if(params.get("path") != null){
            }
            try {
                // The id is URL-encoded so a namespace/project path travels as one path segment,
                // the form GitLab accepts for project ids.
                return GiltLabHttpUtils.doGet("/api/v4/projects/" + URLEncoder.encode(path_with_namespace, "UTF-8"), params, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                apidatas.put("status", false);
                apidatas.put("msg", "url编码失败");
                apidatas.put("code", 500);
                return apidatas;
            }
        } else {
            // No matching user row gives status false with code 404.
            apidatas.put("status", false);
            apidatas.put("code", 404);
            apidatas.put("msg", "菜单权限项");
            return apidatas;
        }
    }
}
