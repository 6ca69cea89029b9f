/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.ApiType (the host is not available): kinds of gateway APIs (an internal one is a server file under the web root). */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum ApiType {
    INTERNAL("内部接口", "Internal API"),
    EXTERNAL("外部接口", "External API");

    private final String zh;
    private final String en;

    ApiType(String zh, String en) {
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
