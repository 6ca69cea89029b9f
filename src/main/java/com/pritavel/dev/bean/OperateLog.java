package com.pritavel.dev.bean;

/**
 * Pairs originContent/newContent and originName/newName with version and lastVersion. Each field
 * is set independently, and nothing checks that the pairs belong together.
 */
public class OperateLog {

	private String id;

	private String dataKey;

	private String folderId;

	/**
	 * Primitive int, so an unset previous version reads 0. It cannot be told apart from a real
	 * version 0.
	 */
	private int lastVersion;

	private String modTime;

	private String newContent;

	private String newName;

	private String objectType;

	private String operateType;

	private String originContent;

	private String originName;

	private String restored;

	private String status;

	private int userid;

	/**
	 * Text kept next to the int userid. Neither is filled from the other.
	 */
	private String useridSpan;

	private int version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public int getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(int lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getModTime() {
		return modTime;
	}

	public void setModTime(String modTime) {
		this.modTime = modTime;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getOriginContent() {
		return originContent;
	}

	public void setOriginContent(String originContent) {
		this.originContent = originContent;
	}

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(String originName) {
		this.originName = originName;
	}

	public String getRestored() {
		return restored;
	}

	public void setRestored(String restored) {
		this.restored = restored;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUseridSpan() {
		return useridSpan;
	}

	public void setUseridSpan(String useridSpan) {
		this.useridSpan = useridSpan;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
