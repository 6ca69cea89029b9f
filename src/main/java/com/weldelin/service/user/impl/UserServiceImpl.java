/*
 * Adds and fetches users by delegating to GitUserUtils; adding first derives a name entry from the
 * map's username through UserBean.
 */
package com.weldelin.service.user.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weldelin.bean.user.UserBean;
import com.weldelin.service.user.UserService;
import com.weldelin.util.cloudstore.GitUserUtils;

import java.util.Map;

import weaver.hrm.User;

public class UserServiceImpl implements UserService {

    @Override
    public Map<String, Object> addUser(Map<String, Object> params,
                                            User user) {
        // Serialising the map to JSON and parsing it back binds its entries to UserBean
        // properties, from which only the username is read.
        UserBean userBean = JSONObject.parseObject(JSON.toJSONString(params), UserBean.class);
        // The username is written under name in the original map, and that map, not the bean, is
        // what gets forwarded.
        params.put("name", userBean.getUsername());
        return GitUserUtils.addGitUser(params);
    }

    @Override
    public Map<String, Object> getUser(Map<String, Object> params,
                                            User user) {
        return GitUserUtils.getGitUser(params);
    }
}
