/* Stand-in for the OA host's com.weaver.formmodel.mobile.template.TmpMec (the host is not available): one component of a mobile-mode page template. */
package com.weaver.formmodel.mobile.template;

public class TmpMec {

    private String sourceId;
    private String type;
    private String param;

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
