package com.pritavel.dev.bean;

/**
 * Plain holder in which every field is a String, including dates and times. No format is checked
 * here. Modification and operation each keep their date and time in separate fields, so the two
 * halves of a timestamp must be set together.
 */
public class EcodePlugin {

	private String id;

	private String category;

	private String datekey;

	private String extension;

	private String host;

	private String modifyDate;

	private String modifyTime;

	private String name;

	private String operatingDate;

	private String operatingTime;

	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDatekey() {
		return datekey;
	}

	public void setDatekey(String datekey) {
		this.datekey = datekey;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperatingDate() {
		return operatingDate;
	}

	public void setOperatingDate(String operatingDate) {
		this.operatingDate = operatingDate;
	}

	public String getOperatingTime() {
		return operatingTime;
	}

	public void setOperatingTime(String operatingTime) {
		this.operatingTime = operatingTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
