/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.ErrorCode (the host is not available): an error code an API can answer. */
package com.weaver.formmodel.gateway.bean;

public class ErrorCode {

    private String id;
    private String code;
    private String message;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
