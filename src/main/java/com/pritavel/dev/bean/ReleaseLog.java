package com.pritavel.dev.bean;

/**
 * attachmentId and userid are ints that read 0 when unset, while the id is text.
 */
public class ReleaseLog {

	private String id;

	private int attachmentId;

	private String category;

	/**
	 * A primitive boolean, so a record that is not filled explicitly reads as non-cluster.
	 */
	private boolean cluster;

	private String folderId;

	private String folderName;

	private String folderType;

	private String host;

	private String name;

	private String opTime;

	private String route;

	private String typeName;

	private int userid;

	/**
	 * Text kept next to the int userid. Neither is derived from the other.
	 */
	private String useridSpan;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isCluster() {
		return cluster;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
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

}
