/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.RequestMethod (the host is not available): HTTP methods of a gateway API (the real type is never named by ecode; named here). */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum RequestMethod {
    GET("GET", "GET"),
    POST("POST", "POST"),
    PUT("PUT", "PUT"),
    DELETE("DELETE", "DELETE");

    private final String zh;
    private final String en;

    RequestMethod(String zh, String en) {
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
