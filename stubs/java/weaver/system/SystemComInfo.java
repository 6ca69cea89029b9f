/* Stand-in for the OA host's weaver.system.SystemComInfo (the host is not available): system settings; the attachment folder comes from weaver.properties key "filesystem". */
package weaver.system;

import weaver.general.BaseBean;

public class SystemComInfo {

    public SystemComInfo() {
    }

    /** Folder for attachments and work files; "" means the default <root>/filesystem/. */
    public String getFilesystem() {
        return new BaseBean().getPropValue("weaver", "filesystem");
    }
}
