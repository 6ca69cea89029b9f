/*
 * Contract for adding and looking up a user from a parameter map and the calling user.
 */
package com.weldelin.service.user;

import java.util.Map;

import weaver.hrm.User;

public interface UserService {

    public abstract Map<String, Object> addUser(Map<String, Object> params, User user);

    public abstract Map<String, Object> getUser(Map<String, Object> params, User user);

}
