package com.weldelin.prop;

import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * GitLab 配置，读取 WEB-INF/prop/gitlab.properties
 * address：GitLab 地址；private_token：访问令牌；
 * group_with_project_templates_id：项目模板所在的组；visibility：新建项目的可见性（默认 private）
 */
public class GitLabProperties {

    /**
     * All values below are read once, when the class loads.
     */
    private static final String PROP_FILE = "gitlab";

    /** GitLab 地址，不以 / 结尾 */
    public static final String ADDRESS = StringUtils.removeEnd(prop("address", ""), "/");

    public static final String PRIVATE_TOKEN_NAME = "private_token";

    /**
     * Empty when not configured.
     */
    public static final String PRIVATE_TOKEN = prop(PRIVATE_TOKEN_NAME, "");

    public static final String GROUP_WITH_PROJECT_TEMPLATES_ID_NAME = "group_with_project_templates_id";

    public static final String GROUP_WITH_PROJECT_TEMPLATES_ID = prop(GROUP_WITH_PROJECT_TEMPLATES_ID_NAME, "");

    public static final String VISIBILITY_NAME = "visibility";

    public static final String VISIBILITY = prop(VISIBILITY_NAME, "private");

    /**
     * Blank values and read errors both fall back to the default. Non-blank values are trimmed.
     */
    private static String prop(String key, String defaultValue) {
        try {
            String value = new BaseBean().getPropValue(PROP_FILE, key);
            if (StringUtils.isNotBlank(value)) {
                return value.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
