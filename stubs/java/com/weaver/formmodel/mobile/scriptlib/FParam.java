/* Stand-in for the OA host's com.weaver.formmodel.mobile.scriptlib.FParam (the host is not available): one parameter of a mobile-mode script function. */
package com.weaver.formmodel.mobile.scriptlib;

public class FParam {

    private String name;
    private String type;
    private String explain;
    private String required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }
}
