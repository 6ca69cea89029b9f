/*
 * Contract for creating and fetching a project from a request parameter map and the calling user.
 */
package com.weldelin.service.project;

import java.util.Map;

import weaver.hrm.User;

public interface ProjectService {

    public abstract Map<String, Object> addProject(Map<String, Object> params, User user);

    public abstract Map<String, Object> getProject(Map<String, Object> params, User user);

}
