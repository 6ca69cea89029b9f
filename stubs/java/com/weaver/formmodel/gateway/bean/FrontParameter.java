/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.FrontParameter (the host is not available): a parameter the front end passes to an API. */
package com.weaver.formmodel.gateway.bean;

import com.weaver.formmodel.gateway.constant.ParameterType;

public class FrontParameter {

    private String id;
    private String name;
    private ParameterType type = ParameterType.STRING;
    private int required;
    private String defaultValue;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParameterType getType() {
        return type;
    }

    public void setType(ParameterType type) {
        this.type = type;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
