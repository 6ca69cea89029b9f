/*
 * Helpers for reading and trimming result maps that carry status, msg and code entries.
 */
package com.weldelin.util.gitlab;

import java.util.HashMap;
import java.util.Map;

public class GitlabUtils {

    public static boolean checkMapStatus(Map map) {
        if (map != null) {
            if (map.get("status") != null) {
                // Status is parsed from its string form, so only a case-insensitive "true" counts
                // as success; a missing map or status gives false.
                return Boolean.valueOf(String.valueOf(map.get("status")));
            }
        }
        return false;
    }

    public static Map<String, Object> transMap(Map<String, Object> map) {
        // Keys missing from the source map come through as null values.
        Map<String, Object> apidatas = new HashMap<String, Object>();
        apidatas.put("status", map.get("status"));
        apidatas.put("msg", map.get("msg"));
        apidatas.put("code", map.get("code"));
        return apidatas;
    }
}
