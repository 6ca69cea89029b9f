/* Stand-in for the OA host's com.weaver.formmodel.mobile.ui.manager.StaticPageManager (the host is not available): writes an app's static entry page <root>/mobilemode/apps/<appid>/index.html from host table mobileappbaseinfo. */
package com.weaver.formmodel.mobile.ui.manager;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.util.FileHelper;

import org.apache.commons.lang.StringEscapeUtils;

import weaver.conn.RecordSet;

public class StaticPageManager {

    public void generatePageWithApp(int appid) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select appname from mobileappbaseinfo where id = ?", appid);
        if (!rs.next()) {
            throw new IllegalArgumentException("mobile app " + appid + " does not exist");
        }
        String name = StringEscapeUtils.escapeHtml(rs.getString("appname"));
        String html = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + name + "</title>\n</head>\n<body data-appid=\"" + appid + "\">\n<h1>" + name + "</h1>\n</body>\n</html>\n";
        FileHelper.writeFile(MobileCommonUtil.getFilePath("/mobilemode/apps/" + appid + "/index.html"), html);
    }
}
