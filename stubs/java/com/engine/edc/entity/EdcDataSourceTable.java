/* Stand-in for the OA host's com.engine.edc.entity.EdcDataSourceTable (the host is not available): a table or view of a data source. */
package com.engine.edc.entity;

public class EdcDataSourceTable {

    private String name;
    private String text;
    private String tableType;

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

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }
}
