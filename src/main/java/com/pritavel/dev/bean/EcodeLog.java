package com.pritavel.dev.bean;

public class EcodeLog {

	private String appId;

	private String clientIp;

	private String dataKey;

	private String firstOperateType;

	private String newContent;

	private String objectType;

	private String originContent;

	private String restored;

	private String secondOperateType;

	private String serverIp;

	private String status;

	private int userId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getFirstOperateType() {
		return firstOperateType;
	}

	public void setFirstOperateType(String firstOperateType) {
		this.firstOperateType = firstOperateType;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getOriginContent() {
		return originContent;
	}

	public void setOriginContent(String originContent) {
		this.originContent = originContent;
	}

	public String getRestored() {
		return restored;
	}

	public void setRestored(String restored) {
		this.restored = restored;
	}

	public String getSecondOperateType() {
		return secondOperateType;
	}

	public void setSecondOperateType(String secondOperateType) {
		this.secondOperateType = secondOperateType;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
