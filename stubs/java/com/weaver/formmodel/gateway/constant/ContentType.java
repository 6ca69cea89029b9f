/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.ContentType (the host is not available): content types an API returns (the real type is never named by ecode; named here). */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum ContentType {
    JSON("application/json", "application/json"),
    XML("application/xml", "application/xml"),
    TEXT("text/plain", "text/plain"),
    HTML("text/html", "text/html");

    private final String zh;
    private final String en;

    ContentType(String zh, String en) {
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
