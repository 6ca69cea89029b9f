package com.pritavel.dev.bean;

/**
 * Nothing in this class writes the fields, since there are only getters. Unless something outside
 * sets them, strings stay null and userId stays 0.
 */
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

	/**
	 * Primitive int, so a missing user reads as 0 rather than null.
	 */
	private int userId;

	public String getAppId() {
		return appId;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getDataKey() {
		return dataKey;
	}

	public String getFirstOperateType() {
		return firstOperateType;
	}

	public String getNewContent() {
		return newContent;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getOriginContent() {
		return originContent;
	}

	public String getRestored() {
		return restored;
	}

	public String getSecondOperateType() {
		return secondOperateType;
	}

	public String getServerIp() {
		return serverIp;
	}

	public String getStatus() {
		return status;
	}

	public int getUserId() {
		return userId;
	}

}
