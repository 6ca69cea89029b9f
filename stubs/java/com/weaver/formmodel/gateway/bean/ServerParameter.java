/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.ServerParameter (the host is not available): a parameter an API passes on to its server, fed from a front parameter. */
package com.weaver.formmodel.gateway.bean;

import com.weaver.formmodel.gateway.constant.ParameterPosition;

public class ServerParameter {

    private String id;
    private String name;
    private ParameterPosition position = ParameterPosition.QUERY;
    private String frontParameterId;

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

    public String getFrontParameterId() {
        return frontParameterId;
    }

    public void setFrontParameterId(String frontParameterId) {
        this.frontParameterId = frontParameterId;
    }
}
