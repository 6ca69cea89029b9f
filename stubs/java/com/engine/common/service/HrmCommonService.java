/* Stand-in for the OA host's com.engine.common.service.HrmCommonService (the host is not available): people and roles. */
package com.engine.common.service;

import java.util.List;

public interface HrmCommonService {

    /** The roles of a person: one Map per role with keys roleid, rolelevel, rolesmark. */
    List<Object> getRoleInfo(int userId);
}
