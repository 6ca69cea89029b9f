/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.SystemVariable (the host is not available): system values an API can pass on (the real type is never named by ecode; named here). */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum SystemVariable {
    USER_ID("当前用户ID", "Current user id"),
    USER_NAME("当前用户名称", "Current user name"),
    DEPARTMENT_ID("当前部门ID", "Current department id"),
    SUBCOMPANY_ID("当前分部ID", "Current subcompany id"),
    LANGUAGE("当前语言", "Current language"),
    CURRENT_DATE("当前日期", "Current date"),
    CURRENT_TIME("当前时间", "Current time");

    private final String zh;
    private final String en;

    SystemVariable(String zh, String en) {
        this.zh = zh;
        this.en = en;
    }

    /** Display text in the language (8 = English, otherwise Chinese). */
    public String getFace(int languageId) {
        return languageId == 8 ? en : zh;
    }

    /** Display text in the back end's language. */
    public String getFace() {
        return getFace(MobileCommonUtil.getLanguageForPC());
    }
}
