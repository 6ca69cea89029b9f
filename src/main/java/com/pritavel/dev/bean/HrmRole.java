/*
 * Plain bean pairing a numeric role id with a rolesMark string, exposed only through getters and
 * setters.
 */
package com.pritavel.dev.bean;

public class HrmRole {

	private int roleId;
	
	private String rolesMark;

	public String getRolesMark() {
		return rolesMark;
	}

	public void setRolesMark(String rolesMark) {
		this.rolesMark = rolesMark;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	
}
