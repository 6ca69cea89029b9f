package com.module.formmode.entity;

/**
 * Plain holder with no checks; all three fields stay null until their setters are called.
 */
public class CellHover {

    private String cellid;

    private String downstyle;

    private String hoverstyle;

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    public String getDownstyle() {
        return downstyle;
    }

    public void setDownstyle(String downstyle) {
        this.downstyle = downstyle;
    }

    public String getHoverstyle() {
        return hoverstyle;
    }

    public void setHoverstyle(String hoverstyle) {
        this.hoverstyle = hoverstyle;
    }

}
