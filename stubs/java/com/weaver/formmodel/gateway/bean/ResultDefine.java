/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.ResultDefine (the host is not available): one field of an API result. */
package com.weaver.formmodel.gateway.bean;

import com.weaver.formmodel.gateway.constant.ResultType;

public class ResultDefine {

    private String id;
    private String name;
    private String aliasName;
    private String remark;
    private ResultType type = ResultType.STRING;
    private String valueMapping;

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

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ResultType getType() {
        return type;
    }

    public void setType(ResultType type) {
        this.type = type;
    }

    public String getValueMapping() {
        return valueMapping;
    }

    public void setValueMapping(String valueMapping) {
        this.valueMapping = valueMapping;
    }
}
