package com.pritavel.dev.bean;

public class EcodeModule {

	private String appId;

	/**
	 * Primitive int, so an unset reference reads as 0, never null.
	 */
	private int refId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getRefId() {
		return refId;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

}
