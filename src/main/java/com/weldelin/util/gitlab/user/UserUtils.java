/*
 * Creates a GitLab user by POSTing the given map to the users endpoint, with the token added by
 * GiltLabHttpUtils.
 */
package com.weldelin.util.gitlab.user;

import com.weldelin.util.gitlab.http.GiltLabHttpUtils;

import java.util.Map;

public class UserUtils {

    public static Map<String, Object> addUser(Map<String, Object> params) {
        return GiltLabHttpUtils.doPost("/api/v4/users", params, null);
    }

}
