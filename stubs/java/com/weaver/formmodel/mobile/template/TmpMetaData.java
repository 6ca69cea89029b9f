/* Stand-in for the OA host's com.weaver.formmodel.mobile.template.TmpMetaData (the host is not available): page attributes, style, script and components of a template. */
package com.weaver.formmodel.mobile.template;

import java.util.ArrayList;
import java.util.List;

public class TmpMetaData {

    private String pageAttr;
    private String style;
    private String script;
    private List<TmpMec> mecs = new ArrayList<TmpMec>();

    public void addMec(TmpMec mec) {
        mecs.add(mec);
    }

    public void setPageAttr(String pageAttr) {
        this.pageAttr = pageAttr;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
