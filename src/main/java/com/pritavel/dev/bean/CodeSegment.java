package com.pritavel.dev.bean;

import java.util.List;
import java.util.Map;

/**
 * Plain holder with no checks. id and folderId are Strings, while attachmentId, compiledId and
 * creater are ints that read 0 until set. The list fields are stored by reference: the setter
 * keeps the caller's list and the getter hands back that same list, so changes made through either
 * are shared.
 */
public class CodeSegment {

	private String id;

	private int attachmentId;

	private String attribute;

	private String category;

	private String compiledContent;

	private int compiledId;

	private String content;

	private int creater;

	private String creTime;

	private String currentPermission;

	private int currentVersion;

	private String expModule;

	private String fileExtension;

	private int flowNum;

	private String folderId;

	private String folderName;

	/**
	 * Each entry is an untyped map; nothing here checks its keys.
	 */
	private List<Map<String, Object>> historicContent;

	/**
	 * Entries are boxed Integers, so unlike the int currentVersion they may be null.
	 */
	private List<Integer> historicVersion;

	private List<String> impModule;

	private int mergeNum;

	private String modTime;

	private String name;

	private String rootFolder;

	private int showNum;

	private String state;

	private int type;

	private int viewAttr;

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

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCompiledContent() {
		return compiledContent;
	}

	public void setCompiledContent(String compiledContent) {
		this.compiledContent = compiledContent;
	}

	public int getCompiledId() {
		return compiledId;
	}

	public void setCompiledId(int compiledId) {
		this.compiledId = compiledId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCreater() {
		return creater;
	}

	public void setCreater(int creater) {
		this.creater = creater;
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

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getExpModule() {
		return expModule;
	}

	public void setExpModule(String expModule) {
		this.expModule = expModule;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public int getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(int flowNum) {
		this.flowNum = flowNum;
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

	public List<Map<String, Object>> getHistoricContent() {
		return historicContent;
	}

	public void setHistoricContent(List<Map<String, Object>> historicContent) {
		this.historicContent = historicContent;
	}

	public List<Integer> getHistoricVersion() {
		return historicVersion;
	}

	public void setHistoricVersion(List<Integer> historicVersion) {
		this.historicVersion = historicVersion;
	}

	public List<String> getImpModule() {
		return impModule;
	}

	public void setImpModule(List<String> impModule) {
		this.impModule = impModule;
	}

	public int getMergeNum() {
		return mergeNum;
	}

	public void setMergeNum(int mergeNum) {
		this.mergeNum = mergeNum;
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

	public String getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	public int getShowNum() {
		return showNum;
	}

	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getViewAttr() {
		return viewAttr;
	}

	public void setViewAttr(int viewAttr) {
		this.viewAttr = viewAttr;
	}

}
