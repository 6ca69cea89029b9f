/*
 * Holds one scene page's drawing in memory: its graph record, the click and hover settings of its
 * cells, and any embedded pictures. It is filled in one of two ways, either by page id from the
 * mode_scene_graph, mode_scene_cellclick and mode_scene_cellhover tables, or from an export
 * document whose element names are the public constants below. The exporter writes that document,
 * and the importer reads it back through the Document constructor. getPicIdFromXml scans the
 * stored graph XML for picture file ids, so the exporter can embed those pictures.
 */
package com.module.formmode.entity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.security.util.SecurityMethodUtil;

public class SceneGraph {

    /**
     * These element names are shared by SceneDesignUtil.doExp, which writes them, and the Document
     * constructor, which reads them. Changing one side alone makes an import silently skip that
     * section.
     */
    public static String graphElement = "graph";
    public static String clickListElement = "clickList";
    public static String hoverListElement = "hoverList";
    public static String clickElement = "click";
    public static String hoverElement = "hover";
    public static String images = "images";
    public static String image = "image";
    /**
     * This marker starts the style attribute that links a cell to a stored picture. The text right
     * after it is the picture's file id, which getPicIdFromXml extracts and the importer rewrites.
     */
    public static String flagStr = "image=/weaver/weaver.file.FileDownload?fileid=";

    private Graph graph = new Graph();
    private List<CellClick> cellClickList = new ArrayList<>();
    private List<CellHover> cellHoverList = new ArrayList<>();

    /**
     * The key is the id attribute of each image element, kept as a string. Each value holds "name"
     * and "data" (the element text). Only the Document constructor fills this map. If an id
     * appears twice, the later element overwrites the earlier one.
     */
    private Map<String, Map<String,String>> pics = new HashMap<>();

    /**
     * Runs three queries against the same page id. The page id is set even when no graph row
     * exists, in which case the other graph fields keep whatever Graph starts with. Strings pass
     * through null2String, so database nulls become empty strings here. The pics map stays empty.
     */
    public SceneGraph(String pageid) {
        RecordSet rs = new RecordSet();

        rs.executeQuery("select name,graphXml,diagramCfg,img from mode_scene_graph where pageid=?",new Object[]{pageid});
        this.graph.setPageid(pageid);
        if(rs.next()) {
            this.graph.setName(Util.null2String(rs.getString("name")));
            this.graph.setGraphXml(Util.null2String(rs.getString("graphXml")));
            this.graph.setDiagramCfg(Util.null2String(rs.getString("diagramCfg")));
            this.graph.setImg(Util.null2String(rs.getString("img")));
        }

        rs.executeQuery("select cellid,actiontype," +
                "opentype,hreftype,hrefid,hreftarget," +
                "jsstr from mode_scene_cellclick where pageid=?",new Object[]{pageid});
        // Adds one CellClick per row, in the order the query returns them. No rows leaves the list
        // empty.
        while (rs.next()) {
            CellClick cellClick = new CellClick();
            cellClick.setCellid(Util.null2String(rs.getString("cellid")));
            cellClick.setActiontype(Util.getIntValue(rs.getString("actiontype")));
            cellClick.setOpentype(Util.getIntValue(rs.getString("opentype")));
            cellClick.setHreftype(Util.getIntValue(rs.getString("hreftype")));
            cellClick.setHrefid(Util.getIntValue(rs.getString("hrefid")));
            cellClick.setHreftarget(Util.null2String(rs.getString("hreftarget")));
            cellClick.setJsstr(Util.null2String(rs.getString("jsstr")));
            this.cellClickList.add(cellClick);
        }

        rs.executeQuery("select cellid,hoverstyle,downstyle from mode_scene_cellhover" +
                " where pageid=?",new Object[]{pageid});
        while (rs.next()) {
            CellHover cellHover = new CellHover();
            cellHover.setCellid(Util.null2String(rs.getString("cellid")));
            cellHover.setHoverstyle(Util.null2String(rs.getString("hoverstyle")));
            cellHover.setDownstyle(Util.null2String(rs.getString("downstyle")));
            this.cellHoverList.add(cellHover);
        }
    }

    /**
     * Reads the layout written by SceneDesignUtil.doExp, and skips any missing top-level section.
     * dom4j's elementText returns null for a missing child, so unlike the database constructor,
     * string fields built here can be null.
     */
    public SceneGraph(Document document) {
        Element root = document.getRootElement();

        Element graphElement = root.element(SceneGraph.graphElement);
        if(graphElement!=null) {
            this.graph.setPageid(graphElement.elementText("pageid"));
            this.graph.setName(graphElement.elementText("name"));
            this.graph.setGraphXml(graphElement.elementText("graphXml"));
            this.graph.setDiagramCfg(graphElement.elementText("diagramCfg"));
            this.graph.setImg(graphElement.elementText("img"));
        }

        Element clickListElement = root.element(SceneGraph.clickListElement);
        if(clickListElement!=null) {
            List<Element> clickElementList = clickListElement.elements(SceneGraph.clickElement);
            if(clickElementList!=null) {
                for (int i=0;i<clickElementList.size();i++) {
                    Element clickElement = clickElementList.get(i);
                    CellClick cellClick = new CellClick();
                    cellClick.setCellid(clickElement.elementText("cellid"));
                    cellClick.setActiontype(Util.getIntValue(clickElement.elementText("actiontype")));
                    cellClick.setOpentype(Util.getIntValue(clickElement.elementText("opentype")));
                    cellClick.setHreftype(Util.getIntValue(clickElement.elementText("hreftype")));
                    cellClick.setHrefid(Util.getIntValue(clickElement.elementText("hrefid")));
                    cellClick.setHreftarget(clickElement.elementText("hreftarget"));
                    cellClick.setJsstr(clickElement.elementText("jsstr"));

                    this.cellClickList.add(cellClick);
                }
            }
        }

        Element hoverListElement = root.element(SceneGraph.hoverListElement);
        if(hoverListElement!=null) {
            List<Element> hoverElementList = hoverListElement.elements(SceneGraph.hoverElement);
            if(hoverElementList!=null) {
                for (int i=0;i<hoverElementList.size();i++) {
                    Element hoverElement = hoverElementList.get(i);
                    CellHover cellHover = new CellHover();
                    cellHover.setCellid(hoverElement.elementText("cellid"));
                    cellHover.setHoverstyle(hoverElement.elementText("hoverstyle"));
                    cellHover.setDownstyle(hoverElement.elementText("downstyle"));

                    this.cellHoverList.add(cellHover);
                }
            }
        }

        // Each image element carries id and name attributes, and its text is the Base64 data
        // written on export. It is decoded later by the importer.
        Element imagesElement = root.element(SceneGraph.images);
        if(imagesElement!=null) {
            List<Element> imageList = imagesElement.elements(SceneGraph.image);
            if(imageList!=null) {
                for (int i=0;i<imageList.size();i++) {
                    Element imageElement = imageList.get(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("name",imageElement.attributeValue("name"));
                    map.put("data",imageElement.getText());
                    this.pics.put(imageElement.attributeValue("id"),map);
                }
            }
        }
    }

    /**
     * Parses the graph XML, then checks the style of each mxCell under its inner "root" element.
     * Each matching cell adds at most one id, because the loop breaks at the first style part that
     * holds the marker. The set removes ids shared by several cells.
     */
    public Set<Integer> getPicIdFromXml() {
        Set<Integer> ids = new HashSet<>();
        Document doc = null;
        try {
            SAXReader reader = new SAXReader();
            try {
                // If setting the reader features fails, the stack trace is only printed and
                // parsing continues.
                SecurityMethodUtil.setReaderFeature(reader);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Graph XML that cannot be parsed ends in the catch below, which returns the still
            // empty set.
            doc = reader.read(new StringReader(this.graph.getGraphXml()));
        } catch (DocumentException e) {
            e.printStackTrace();
            return ids;
        }
        Element root = doc.getRootElement();
        // Expects the mxGraph layout: a document element whose "root" child holds the mxCell
        // elements.
        List<Element> cells = root.element("root").elements("mxCell");
        for(int i=0;i<cells.size();i++) {
            Element ele = cells.get(i);
            String style = ele.attributeValue("style");
            if(style!=null && !"".equals(style) && style.indexOf(SceneGraph.flagStr)!=-1) {
                int begin = style.indexOf(SceneGraph.flagStr);
                int end = style.indexOf(SceneGraph.flagStr,begin);
                // For example, the style
                // "shape=image;image=/weaver/weaver.file.FileDownload?fileid=42;aspect=fixed"
                // splits on ";". The second part holds the marker, and removing the marker leaves
                // "42", which is added as 42.
                for(String att:style.split(";")) {
                    if(att.indexOf(SceneGraph.flagStr)>=0) {
                        String id = att.replace(SceneGraph.flagStr,"");
                        ids.add(Util.getIntValue(id));
                        break;
                    }
                }
            }
        }

        return ids;
    }

    public Graph getGraph() {
        return graph;
    }

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    public List<CellClick> getCellClickList() {
        return cellClickList;
    }

    public void setCellClickList(List<CellClick> cellClickList) {
        this.cellClickList = cellClickList;
    }

    public List<CellHover> getCellHoverList() {
        return cellHoverList;
    }

    public void setCellHoverList(List<CellHover> cellHoverList) {
        this.cellHoverList = cellHoverList;
    }

    public Map<String, Map<String,String>> getPics() {
        return pics;
    }

    public void setPics(Map<String, Map<String,String>> pics) {
        this.pics = pics;
    }
}
