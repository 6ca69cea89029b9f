package com.pritavel.dev.bean;

import java.util.List;

/**
 * Tree node in which child nests further Folder nodes and files holds the folder's code segments.
 * Both lists start null, so callers must check before iterating.
 */
public class Folder {

	private String id;

	private String allowRelease;

	private boolean appAuth;

	private String attribute;

	private String businessId;

	private String caseType;

	private String caseVersion;

	/**
	 * Nothing keeps this list and hasChild in step. Each is set on its own, so hasChild can be
	 * true while this is null or empty.
	 */
	private List<Folder> child;

	private String cloudSharing;

	private boolean coverConfig;

	private String creTime;

	private String currentPermission;

	private String debugMode;

	/**
	 * Kept as an int, not a boolean. Reads 0 when unset.
	 */
	private int deleted;

	private String description;

	private boolean developAuth;

	private boolean encoded;

	private boolean encrypted;

	private boolean exist;

	private List<CodeSegment> files;

	private int flowNum;

	private String folderType;

	private String grand;

	private boolean hasChild;

	private String initialAppId;

	private boolean lockFlag;

	private String modTime;

	private String name;

	private String parentId;

	/**
	 * A float, unlike the int shownum in the same class. Two ordering fields can therefore
	 * disagree in type and precision.
	 */
	private float preStateOrder;

	private String rootFolder;

	private String shareMd;

	/**
	 * Spelled shownum here but showNum in FolderType and EcodeResource, so property-based copying
	 * between them does not match by name.
	 */
	private int shownum;

	private String status;

	private int type;

	private List<String> typeIds;

	/**
	 * Spelled userid here but userId in EcodeResource, so mapping code must use each class's own
	 * spelling.
	 */
	private int userid;

	private int viewAttr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllowRelease() {
		return allowRelease;
	}

	public void setAllowRelease(String allowRelease) {
		this.allowRelease = allowRelease;
	}

	public boolean isAppAuth() {
		return appAuth;
	}

	public void setAppAuth(boolean appAuth) {
		this.appAuth = appAuth;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getCaseType() {
		return caseType;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public String getCaseVersion() {
		return caseVersion;
	}

	public void setCaseVersion(String caseVersion) {
		this.caseVersion = caseVersion;
	}

	public List<Folder> getChild() {
		return child;
	}

	public void setChild(List<Folder> child) {
		this.child = child;
	}

	public String getCloudSharing() {
		return cloudSharing;
	}

	public void setCloudSharing(String cloudSharing) {
		this.cloudSharing = cloudSharing;
	}

	public boolean isCoverConfig() {
		return coverConfig;
	}

	public void setCoverConfig(boolean coverConfig) {
		this.coverConfig = coverConfig;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}

	public String getCurrentPermission() {
		return currentPermission;
	}

	public void setCurrentPermission(String currentPermission) {
		this.currentPermission = currentPermission;
	}

	public String getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDevelopAuth() {
		return developAuth;
	}

	public void setDevelopAuth(boolean developAuth) {
		this.developAuth = developAuth;
	}

	public boolean isEncoded() {
		return encoded;
	}

	public void setEncoded(boolean encoded) {
		this.encoded = encoded;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public List<CodeSegment> getFiles() {
		return files;
	}

	public void setFiles(List<CodeSegment> files) {
		this.files = files;
	}

	public int getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(int flowNum) {
		this.flowNum = flowNum;
	}

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}

	public String getGrand() {
		return grand;
	}

	public void setGrand(String grand) {
		this.grand = grand;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public String getInitialAppId() {
		return initialAppId;
	}

	public void setInitialAppId(String initialAppId) {
		this.initialAppId = initialAppId;
	}

	/**
	 * The only boolean accessor here with a get prefix. The others use is.
	 */
	public boolean getLockFlag() {
		return lockFlag;
	}

	public void setLockFlag(boolean lockFlag) {
		this.lockFlag = lockFlag;
	}

	public String getModTime() {
		return modTime;
	}

	public void setModTime(String modTime) {
		this.modTime = modTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public float getPreStateOrder() {
		return preStateOrder;
	}

	public void setPreStateOrder(float preStateOrder) {
		this.preStateOrder = preStateOrder;
	}

	public String getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	public String getShareMd() {
		return shareMd;
	}

	public void setShareMd(String shareMd) {
		this.shareMd = shareMd;
	}

	public int getShownum() {
		return shownum;
	}

	public void setShownum(int shownum) {
		this.shownum = shownum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getTypeIds() {
		return typeIds;
	}

	public void setTypeIds(List<String> typeIds) {
		this.typeIds = typeIds;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getViewAttr() {
		return viewAttr;
	}

	public void setViewAttr(int viewAttr) {
		this.viewAttr = viewAttr;
	}

}
