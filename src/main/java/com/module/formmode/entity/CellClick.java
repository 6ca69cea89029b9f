package com.module.formmode.entity;

/**
 * Plain holder with no checks. The int fields read 0 and the String fields read null until set, so
 * a stored 0 looks the same as a value never set.
 */
public class CellClick {

    private int actiontype;

    private String cellid;

    private int hrefid;

    private String hreftarget;

    private int hreftype;

    /**
     * Stored as given; nothing here checks or escapes the text.
     */
    private String jsstr;

    private int opentype;

    public int getActiontype() {
        return actiontype;
    }

    public void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public String getCellid() {
        return cellid;
    }

    public void setCellid(String cellid) {
        this.cellid = cellid;
    }

    public int getHrefid() {
        return hrefid;
    }

    public void setHrefid(int hrefid) {
        this.hrefid = hrefid;
    }

    public String getHreftarget() {
        return hreftarget;
    }

    public void setHreftarget(String hreftarget) {
        this.hreftarget = hreftarget;
    }

    public int getHreftype() {
        return hreftype;
    }

    public void setHreftype(int hreftype) {
        this.hreftype = hreftype;
    }

    public String getJsstr() {
        return jsstr;
    }

    public void setJsstr(String jsstr) {
        this.jsstr = jsstr;
    }

    public int getOpentype() {
        return opentype;
    }

    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

}
