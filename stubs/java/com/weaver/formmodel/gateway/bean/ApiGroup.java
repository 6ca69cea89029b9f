/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.ApiGroup (the host is not available): a group of gateway APIs. */
package com.weaver.formmodel.gateway.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import weaver.hrm.User;

public class ApiGroup {

    private String id;
    private String name;
    private String remark;
    private int creator;
    private String createTime;
    private int modifier;
    private String modifyTime;

    /** Marks the group as created (when new) and modified by user now. */
    public ApiGroup fillMetaInfo(User user) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int uid = user == null ? 0 : user.getUID();
        if (creator <= 0 || createTime == null || createTime.length() == 0) {
            creator = uid;
            createTime = now;
        }
        modifier = uid;
        modifyTime = now;
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
