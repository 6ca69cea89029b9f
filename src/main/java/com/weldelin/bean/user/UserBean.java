package com.weldelin.bean.user;

import com.weldelin.anno.Column;
import com.weldelin.anno.Id;
import com.weldelin.anno.Table;

/**
 * 应用商店账号对应的 gitlab 用户
 */
@Table("cloudstore_gituser")
public class UserBean {

    /**
     * Key column. GitUserUtils allows only one row, and so one GitLab user, per m_id.
     */
    @Id
    @Column("m_id")
    private String m_id;

    @Column("username")
    private String username;

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
