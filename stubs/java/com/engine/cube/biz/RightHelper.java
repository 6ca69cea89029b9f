/* Stand-in for the OA host's com.engine.cube.biz.RightHelper (the host is not available): back-end right checks of the form-mode engine through weaver.systeminfo.systemright.CheckUserRight. */
package com.engine.cube.biz;

import java.util.Map;

import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;
import weaver.systeminfo.systemright.CheckUserRight;

public class RightHelper {

    /** True when user holds the right; otherwise puts errorCode "-1" and the "no permission" text into result. */
    public static boolean checkBackRight(String right, User user, Map<String, Object> result) {
        if (user != null && new CheckUserRight().checkUserRight(right, user)) {
            return true;
        }
        String msg = SystemEnv.getHtmlLabelName(2012, user == null ? 7 : user.getLanguage());
        if (msg == null || msg.trim().length() == 0 || "2012".equals(msg.trim())) {
            msg = "对不起，您暂时没有权限！";
        }
        if (result != null) {
            result.put("errorCode", "-1");
            result.put("error", msg);
        }
        return false;
    }
}
