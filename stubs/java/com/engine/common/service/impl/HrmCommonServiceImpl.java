/* Stand-in for the OA host's com.engine.common.service.impl.HrmCommonServiceImpl (the host is not available): roles of a person from hrmrolemembers / hrmroles. */
package com.engine.common.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.engine.common.service.HrmCommonService;

import weaver.conn.RecordSet;

public class HrmCommonServiceImpl implements HrmCommonService {

    public HrmCommonServiceImpl() {
    }

    public List<Object> getRoleInfo(int userId) {
        List<Object> list = new ArrayList<Object>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select m.roleid,m.rolelevel,r.rolesmark from hrmrolemembers m"
                + " left join hrmroles r on r.id = m.roleid where m.resourceid = ? order by m.roleid", userId);
        while (rs.next()) {
            Map<String, Object> role = new HashMap<String, Object>();
            role.put("roleid", rs.getString("roleid"));
            role.put("rolelevel", rs.getString("rolelevel"));
            role.put("rolesmark", rs.getString("rolesmark"));
            list.add(role);
        }
        return list;
    }
}
