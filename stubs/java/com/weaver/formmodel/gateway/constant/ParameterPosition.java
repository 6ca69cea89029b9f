/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.ParameterPosition (the host is not available): where a server-side API parameter goes (the real type is never named by ecode; named here). */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum ParameterPosition {
    QUERY("查询参数", "Query"),
    HEADER("请求头", "Header"),
    BODY("请求体", "Body"),
    PATH("路径参数", "Path");

    private final String zh;
    private final String en;

    ParameterPosition(String zh, String en) {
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
