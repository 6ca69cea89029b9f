/* Stand-in for the OA host's com.weaver.formmodel.constant.ECVersion (the host is not available): e-cology product generations. */
package com.weaver.formmodel.constant;

public enum ECVersion {
    E8("E8"),
    E9("E9");

    private final String text;

    ECVersion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
