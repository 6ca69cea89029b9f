/* Stand-in for the OA host's com.weaver.formmodel.mobile.scriptlib.Function (the host is not available): a mobile-mode script function description. */
package com.weaver.formmodel.mobile.scriptlib;

import java.util.ArrayList;
import java.util.List;

public class Function {

    private String id;
    private String text;
    private String desc;
    private String sign;
    private String returnV;
    private String example;
    private String type;
    private String snippet;
    private String template;
    private String code;
    private List<FParam> params = new ArrayList<FParam>();

    public void addParam(FParam param) {
        params.add(param);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getReturnV() {
        return returnV;
    }

    public void setReturnV(String returnV) {
        this.returnV = returnV;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<FParam> getParams() {
        return params;
    }

    public void setParams(List<FParam> params) {
        this.params = params == null ? new ArrayList<FParam>() : params;
    }
}
