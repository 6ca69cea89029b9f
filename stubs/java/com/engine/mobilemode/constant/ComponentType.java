/* Stand-in for the OA host's com.engine.mobilemode.constant.ComponentType (the host is not available): categories of mobile-mode components, with their names. */
package com.engine.mobilemode.constant;

public enum ComponentType {
    BASIC("基础组件", "Basic"),
    LAYOUT("布局组件", "Layout"),
    NAVIGATION("导航组件", "Navigation"),
    LIST("列表组件", "List"),
    FORM("表单组件", "Form"),
    CHART("图表组件", "Chart"),
    MEDIA("多媒体组件", "Media"),
    OTHER("其他组件", "Other");

    private final String zh;
    private final String en;

    ComponentType(String zh, String en) {
        this.zh = zh;
        this.en = en;
    }

    /** Name in the language (8 = English, otherwise Chinese). */
    public String getText(int languageId) {
        return languageId == 8 ? en : zh;
    }
}
