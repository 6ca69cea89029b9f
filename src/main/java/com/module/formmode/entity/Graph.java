package com.module.formmode.entity;

/**
 * Plain holder with no checks. Every field is a String and stays null until set; graphXml and
 * diagramCfg are kept as raw text, not parsed.
 */
public class Graph {

    private String diagramCfg;

    private String graphXml;

    private String img;

    private String name;

    private String pageid;

    public String getDiagramCfg() {
        return diagramCfg;
    }

    public void setDiagramCfg(String diagramCfg) {
        this.diagramCfg = diagramCfg;
    }

    public String getGraphXml() {
        return graphXml;
    }

    public void setGraphXml(String graphXml) {
        this.graphXml = graphXml;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

}
