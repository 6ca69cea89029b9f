/* Stand-in for the OA host's com.engine.portal.biz.elementstylelib.ElementStyleLib (the host is not available): reads portal element styles, one XML file per style in the style library folder (page.properties "style.conf", below the web root). */
package com.engine.portal.biz.elementstylelib;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import weaver.general.BaseBean;
import weaver.general.GCONST;

public class ElementStyleLib {

    /**
     * The style styleId of library kind ("esl_es" = element styles, the library of page.properties style.conf) as a map of
     * the style file's top-level elements (title, desc, ...) plus "id"; looked for as &lt;styleId&gt;.xml in the library folder,
     * then in its sub-folders (where imported packages are unpacked). Empty map when there is no such style.
     */
    public Map<String, Object> getElementStyle(String kind, String styleId) {
        Map<String, Object> style = new HashMap<String, Object>();
        if (styleId == null || styleId.length() == 0 || styleId.contains("/") || styleId.contains("\\") || styleId.contains("..")) {
            return style;
        }
        File dir = libraryDir(kind);
        File file = dir == null ? null : find(dir, styleId + ".xml", 4);
        if (file == null) {
            return style;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(file);
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && !style.containsKey(n.getNodeName())) {
                    style.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
            style.put("id", styleId);
            if (!style.containsKey("title")) {
                style.put("title", styleId);
            }
            if (!style.containsKey("desc")) {
                style.put("desc", "");
            }
        } catch (Exception e) {
            new BaseBean().writeLog("ElementStyleLib: cannot read " + file + ": " + e);
        }
        return style;
    }

    private static File libraryDir(String kind) {
        if (kind != null && kind.length() > 0 && !"esl_es".equals(kind)) {
            return null;
        }
        String path = new BaseBean().getPropValue("page", "style.conf");
        if (path.length() == 0) {
            return null;
        }
        while (path.startsWith("/") || path.startsWith("\\")) {
            path = path.substring(1);
        }
        File dir = new File(GCONST.getRootPath() + path);
        return dir.isDirectory() ? dir : null;
    }

    private static File find(File dir, String name, int depth) {
        File f = new File(dir, name);
        if (f.isFile()) {
            return f;
        }
        if (depth <= 0) {
            return null;
        }
        File[] subs = dir.listFiles();
        if (subs == null) {
            return null;
        }
        for (File sub : subs) {
            if (sub.isDirectory()) {
                File found = find(sub, name, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
