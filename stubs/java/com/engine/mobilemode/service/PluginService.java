/* Stand-in for the OA host's com.engine.mobilemode.service.PluginService (the host is not available): looks plug-ins up in <root>/mobilemode/admin/plugin/plugin.xml. */
package com.engine.mobilemode.service;

import com.weaver.formmodel.mobile.plugin.Plugin;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.mobile.utils.XMLDocumentUtils;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * plugin.xml: &lt;plugin-config&gt;&lt;plugin&gt;&lt;id&gt;..&lt;/id&gt;&lt;text&gt;name, or &lt;language id="7"&gt;..&lt;/language&gt;...&lt;/text&gt;&lt;/plugin&gt;...
 */
public class PluginService {

    public static final String PLUGIN_FILE = "/mobilemode/admin/plugin/plugin.xml";
    private static final PluginService INSTANCE = new PluginService();

    private PluginService() {
    }

    public static PluginService getInstance() {
        return INSTANCE;
    }

    /** The plug-in with this id, or null when the plug-in file does not name it. */
    public Plugin getPluginById(String id) {
        File file = new File(MobileCommonUtil.getFilePath(PLUGIN_FILE));
        if (id == null || !file.isFile()) {
            return null;
        }
        try {
            Document doc = XMLDocumentUtils.getDocument(file.getPath());
            NodeList list = doc.getElementsByTagName("plugin");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                if (!id.equals(childText(e, "id"))) {
                    continue;
                }
                Plugin plugin = new Plugin();
                plugin.setId(id);
                Element text = child(e, "text");
                if (text != null) {
                    NodeList langs = text.getElementsByTagName("language");
                    if (langs.getLength() == 0) {
                        plugin.setText(text.getTextContent().trim());
                    }
                    for (int j = 0; j < langs.getLength(); j++) {
                        Element l = (Element) langs.item(j);
                        int lang = Integer.parseInt(l.getAttribute("id").trim());
                        plugin.setText(lang, l.getTextContent().trim());
                        if (lang == 7 || j == 0) {
                            plugin.setText(l.getTextContent().trim());
                        }
                    }
                }
                return plugin;
            }
        } catch (Exception e) {
            MobileCommonUtil.log(PluginService.class, e);
        }
        return null;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element c = child(parent, name);
        return c == null ? "" : c.getTextContent().trim();
    }
}
