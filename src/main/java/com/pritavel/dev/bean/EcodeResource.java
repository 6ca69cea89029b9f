package com.pritavel.dev.bean;

/**
 * Fields start null or 0, except originId, which starts as "y".
 */
public class EcodeResource {

	private String id;

	/**
	 * Reads 0 when unset. EcodeManager.backupOne skips any id at or below 0, so such a resource
	 * gets no source backup.
	 */
	private int attachId;

	private String category;

	private String content;

	private String createDate;

	private String createTime;

	private String extension;

	private String fileExtension;

	/**
	 * A long, so sizes beyond the int range fit. Reads 0 when unset.
	 */
	private long fileSize;

	private int flowNum;

	private String modifyDate;

	private String modifyTime;

	private String name;

	/** 'y' marks a resource of its own folder: the lists (tree, export) read only those; new resources are such */
	private String originId = "y";

	private String parentId;

	private String route;

	private int showNum;

	private String status;

	private int userId;

	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAttachId() {
		return attachId;
	}

	public void setAttachId(int attachId) {
		this.attachId = attachId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(int flowNum) {
		this.flowNum = flowNum;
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

	public String getOriginId() {
		return originId;
	}

	/**
	 * Instances begin with "y". A record built from stored data keeps "y" unless this is called
	 * with the stored value.
	 */
	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getShowNum() {
		return showNum;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
