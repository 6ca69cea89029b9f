package com.pritavel.dev.bean;

import java.util.UUID;

/**
 * Each new instance starts with a fresh 32-character UUID with the dashes removed. Call setId to
 * replace it when the instance stands for an existing row.
 */
public class EcodeFile {

	// 新记录的主键（更新已有记录时不使用）
	private String id = UUID.randomUUID().toString().replaceAll("-", "");

	private String macAddress;

	private String dataValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

}
