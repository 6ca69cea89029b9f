package com.pritavel.dev.bean;

/**
 * Plain holder with no checks. Numeric fields such as version, oldVersion, fileId and restoreId
 * read 0 until set, so 0 cannot be told apart from unset, and String fields read null. modifyDate
 * and modifyTime are kept as separate strings with no format enforced.
 */
public class AppVersion {

	private int id;

	private String actionType;

	private String appId;

	private String clientIp;

	private String content;

	private int fileId;

	private String filePath;

	private String manName;

	private String modifyDate;

	private String modifyTime;

	private int oldVersion;

	private int restoreId;

	private String serverIp;

	private String status;

	/**
	 * userId is a String here, while AuthLog and EcodeApply hold userId as an int.
	 */
	private String userId;

	private String userName;

	private int version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getManName() {
		return manName;
	}

	public void setManName(String manName) {
		this.manName = manName;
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

	public int getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(int oldVersion) {
		this.oldVersion = oldVersion;
	}

	public int getRestoreId() {
		return restoreId;
	}

	public void setRestoreId(int restoreId) {
		this.restoreId = restoreId;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
