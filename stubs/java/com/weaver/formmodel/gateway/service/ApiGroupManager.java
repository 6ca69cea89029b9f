/* Stand-in for the OA host's com.weaver.formmodel.gateway.service.ApiGroupManager (the host is not available): API groups kept in host table mobilemode_apigroup. */
package com.weaver.formmodel.gateway.service;

import com.weaver.formmodel.gateway.bean.ApiGroup;

import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class ApiGroupManager {

    private static final ApiGroupManager INSTANCE = new ApiGroupManager();

    private ApiGroupManager() {
    }

    public static ApiGroupManager getInstance() {
        return INSTANCE;
    }

    /** The group with this id, or null. */
    public ApiGroup getApiGroupById(Object id) {
        String key = id == null ? "" : String.valueOf(id);
        if (key.length() == 0) {
            return null;
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from mobilemode_apigroup where id = ?", key);
        if (!rs.next()) {
            return null;
        }
        ApiGroup group = new ApiGroup();
        group.setId(rs.getString("id"));
        group.setName(rs.getString("name"));
        group.setRemark(rs.getString("remark"));
        group.setCreator(Util.getIntValue(rs.getString("creator"), 0));
        group.setCreateTime(rs.getString("createtime"));
        group.setModifier(Util.getIntValue(rs.getString("modifier"), 0));
        group.setModifyTime(rs.getString("modifytime"));
        return group;
    }

    /** Inserts the group (a new id when it has none) or updates the row with its id; a group with neither id nor name is not kept. */
    public void saveOrUpdate(ApiGroup group) {
        if (group == null) {
            return;
        }
        String id = Util.null2String(group.getId()).trim();
        if (id.length() == 0 && Util.null2String(group.getName()).trim().length() == 0) {
            return;
        }
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            group.setId(id);
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from mobilemode_apigroup where id = ?", id);
        if (rs.next()) {
            rs.executeUpdate("update mobilemode_apigroup set name=?, remark=?, modifier=?, modifytime=? where id=?",
                    group.getName(), group.getRemark(), group.getModifier(), group.getModifyTime(), id);
        } else {
            rs.executeUpdate("insert into mobilemode_apigroup (id, name, remark, creator, createtime, modifier, modifytime) values (?,?,?,?,?,?,?)",
                    id, group.getName(), group.getRemark(), group.getCreator(), group.getCreateTime(), group.getModifier(), group.getModifyTime());
        }
    }
}
