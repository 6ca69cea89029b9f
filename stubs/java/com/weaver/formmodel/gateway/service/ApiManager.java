/* Stand-in for the OA host's com.weaver.formmodel.gateway.service.ApiManager (the host is not available): gateway APIs kept in host table mobilemode_api (main columns plus the whole API as JSON in "content"). */
package com.weaver.formmodel.gateway.service;

import com.weaver.formmodel.gateway.bean.Api;
import com.weaver.formmodel.gateway.bean.ApiGroup;
import com.weaver.formmodel.gateway.constant.ApiCreateWay;
import com.weaver.formmodel.gateway.constant.ApiType;

import java.util.UUID;

import weaver.conn.RecordSet;
import weaver.general.Util;

public class ApiManager {

    private static final ApiManager INSTANCE = new ApiManager();

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /** The API stored under id, or null. */
    public Api getApiById(String id) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from mobilemode_api where id = ?", id);
        if (!rs.next()) {
            return null;
        }
        Api api = Api.toObject(rs.getString("content"));
        if (api == null) {
            api = new Api();
        }
        api.setId(rs.getString("id"));
        api.setName(rs.getString("name"));
        api.setRemark(rs.getString("remark"));
        api.setGroupid(rs.getString("groupid"));
        try {
            api.setType(ApiType.valueOf(rs.getString("type")));
        } catch (IllegalArgumentException e) {
            // keep the type of the JSON
        }
        api.setIsEnabled(Util.getIntValue(rs.getString("isenabled"), api.getIsEnabled()));
        api.setIsSys(Util.getIntValue(rs.getString("issys"), api.getIsSys()));
        api.setServerPath(rs.getString("serverpath"));
        api.setCreator(Util.getIntValue(rs.getString("creator"), 0));
        api.setCreateTime(rs.getString("createtime"));
        api.setModifier(Util.getIntValue(rs.getString("modifier"), 0));
        api.setModifyTime(rs.getString("modifytime"));
        ApiGroup group = ApiGroupManager.getInstance().getApiGroupById(api.getGroupid());
        if (group != null) {
            api.setGroup(group);
        }
        return api;
    }

    /** Inserts the API (a new id when it has none) or updates the row with its id; returns the id. */
    public String saveOrUpdate(Api api, ApiCreateWay createWay) {
        String id = api.getId();
        if (id == null || id.trim().length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            api.setId(id);
        }
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from mobilemode_api where id = ?", id);
        boolean exists = rs.next();
        Object[] values = {api.getName(), api.getRemark(), api.getGroupid(), api.getType().name(), api.getIsEnabled(), api.getIsSys(),
                api.getServerPath(), api.getCreator(), api.getCreateTime(), api.getModifier(), api.getModifyTime(), api.toJSONString()};
        if (exists) {
            rs.executeUpdate("update mobilemode_api set name=?, remark=?, groupid=?, type=?, isenabled=?, issys=?, serverpath=?,"
                    + " creator=?, createtime=?, modifier=?, modifytime=?, content=? where id=?", values, id);
        } else {
            rs.executeUpdate("insert into mobilemode_api (name, remark, groupid, type, isenabled, issys, serverpath, creator, createtime,"
                    + " modifier, modifytime, content, createway, id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    values, createWay == null ? ApiCreateWay.CREATE.name() : createWay.name(), id);
        }
        return id;
    }
}
