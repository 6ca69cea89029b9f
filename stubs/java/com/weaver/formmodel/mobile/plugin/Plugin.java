/* Stand-in for the OA host's com.weaver.formmodel.mobile.plugin.Plugin (the host is not available): a mobile-mode plug-in with its name per language. */
package com.weaver.formmodel.mobile.plugin;

import java.util.HashMap;
import java.util.Map;

public class Plugin {

    private String id;
    private String text = "";
    private final Map<Integer, String> texts = new HashMap<Integer, String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Default name, used for languages without their own text. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setText(int languageId, String text) {
        texts.put(Integer.valueOf(languageId), text);
    }

    public String getText(int languageId) {
        String t = texts.get(Integer.valueOf(languageId));
        return t != null ? t : text;
    }
}
