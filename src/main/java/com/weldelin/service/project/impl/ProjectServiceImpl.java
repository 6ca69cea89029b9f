/*
 * Implements the project service by rewriting the incoming map and passing it to GitProjectUtils,
 * so each call changes the caller's map in place.
 */
package com.weldelin.service.project.impl;

import com.weldelin.service.project.ProjectService;
import com.weldelin.util.cloudstore.GitProjectUtils;

import java.util.Map;

import weaver.hrm.User;

public class ProjectServiceImpl implements ProjectService{

    @Override
    public Map<String, Object> addProject(Map<String, Object> params,
                                               User user) {
        // The appId value is copied under the name key, replacing any name already there; a
        // missing appId puts null under name.
        params.put("name", params.get("appId"));
        return GitProjectUtils.addGitProject(params);
    }

    @Override
    public Map<String, Object> getProject(Map<String, Object> params,
                                               User user) {
        params.put("name", params.get("appId"));
        return GitProjectUtils.getGitProject(params);
    }
}
