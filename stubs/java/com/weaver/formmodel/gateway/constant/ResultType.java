/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.ResultType (the host is not available): types of fields in an API result (the real type is never named by ecode; named here). */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum ResultType {
    STRING("字符串", "String"),
    NUMBER("数字", "Number"),
    BOOLEAN("布尔", "Boolean"),
    DATE("日期", "Date"),
    OBJECT("对象", "Object"),
    ARRAY("数组", "Array");

    private final String zh;
    private final String en;

    ResultType(String zh, String en) {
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
