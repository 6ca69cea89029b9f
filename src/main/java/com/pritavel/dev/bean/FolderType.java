package com.pritavel.dev.bean;

/**
 * Flat record with parentId but no child list, so any tree of types is built outside this class.
 * hasChild is a stored flag and is not derived from other rows.
 */
public class FolderType {

	private String id;

	private String allowRelease;

	private String businessId;

	private String businessType;

	private String caseVersion;

	private String cloudSharing;

	/**
	 * Creator id as an int next to createrName as text. Nothing here keeps the two consistent.
	 */
	private int creater;

	private String createrName;

	private String creTime;

	private String currentPermission;

	private int flowNum;

	private boolean hasChild;

	private String modTime;

	private String name;

	private String officialPlugin;

	private String parentId;

	/**
	 * Reads 0 when unset, so unsorted types tie at 0.
	 */
	private int showNum;

	private String status;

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

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getCaseVersion() {
		return caseVersion;
	}

	public void setCaseVersion(String caseVersion) {
		this.caseVersion = caseVersion;
	}

	public String getCloudSharing() {
		return cloudSharing;
	}

	public void setCloudSharing(String cloudSharing) {
		this.cloudSharing = cloudSharing;
	}

	public int getCreater() {
		return creater;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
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

	public int getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(int flowNum) {
		this.flowNum = flowNum;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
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

	public String getOfficialPlugin() {
		return officialPlugin;
	}

	public void setOfficialPlugin(String officialPlugin) {
		this.officialPlugin = officialPlugin;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

}
