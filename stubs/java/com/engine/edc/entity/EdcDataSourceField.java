/* Stand-in for the OA host's com.engine.edc.entity.EdcDataSourceField (the host is not available): a column of a data-source table. */
package com.engine.edc.entity;

public class EdcDataSourceField {

    private String name;
    private String text;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
