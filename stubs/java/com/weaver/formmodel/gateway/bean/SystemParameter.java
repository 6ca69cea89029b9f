/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.SystemParameter (the host is not available): a parameter an API passes on to its server, fed from a system value. */
package com.weaver.formmodel.gateway.bean;

import com.weaver.formmodel.gateway.constant.ParameterPosition;
import com.weaver.formmodel.gateway.constant.SystemVariable;

public class SystemParameter {

    private String id;
    private String name;
    private ParameterPosition position = ParameterPosition.QUERY;
    private SystemVariable systemVariable = SystemVariable.USER_ID;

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

    public ParameterPosition getPosition() {
        return position;
    }

    public void setPosition(ParameterPosition position) {
        this.position = position;
    }

    public SystemVariable getSystemVariable() {
        return systemVariable;
    }

    public void setSystemVariable(SystemVariable systemVariable) {
        this.systemVariable = systemVariable;
    }
}
