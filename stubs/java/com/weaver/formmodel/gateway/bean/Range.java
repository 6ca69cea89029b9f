/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.Range (the host is not available): where an API may be used (a component category or a plug-in). */
package com.weaver.formmodel.gateway.bean;

import com.weaver.formmodel.gateway.constant.RangeType;

public class Range {

    private String id;
    private RangeType type = RangeType.CATEGORY;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RangeType getType() {
        return type;
    }

    public void setType(RangeType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
