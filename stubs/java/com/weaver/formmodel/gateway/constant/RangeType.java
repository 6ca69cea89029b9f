/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.RangeType (the host is not available): what an API's range entry points at. */
package com.weaver.formmodel.gateway.constant;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;

public enum RangeType {
    CATEGORY("组件分类", "Component category"),
    PLUGIN("插件", "Plug-in");

    private final String zh;
    private final String en;

    RangeType(String zh, String en) {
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
