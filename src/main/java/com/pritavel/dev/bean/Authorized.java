package com.pritavel.dev.bean;

/**
 * Plain holder with no checks. Only id is numeric and reads 0 until set. Every other field,
 * including effective and status, is a free String that stays null until set.
 */
public class Authorized {

	private int id;

	private String authAppId;

	private String authCode;

	private String authType;

	private String cloudAccount;

	private String createDate;

	private String createTime;

	private String effective;

	private String realAppId;

	private String status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthAppId() {
		return authAppId;
	}

	public void setAuthAppId(String authAppId) {
		this.authAppId = authAppId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getCloudAccount() {
		return cloudAccount;
	}

	public void setCloudAccount(String cloudAccount) {
		this.cloudAccount = cloudAccount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEffective() {
		return effective;
	}

	public void setEffective(String effective) {
		this.effective = effective;
	}

	public String getRealAppId() {
		return realAppId;
	}

	public void setRealAppId(String realAppId) {
		this.realAppId = realAppId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
