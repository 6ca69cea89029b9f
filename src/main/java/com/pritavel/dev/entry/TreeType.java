package com.pritavel.dev.entry;

import java.util.List;
import java.util.Map;

/**
 * ecode.json 中的目录树节点（应用、文件夹、文件）
 */
public class TreeType {

    /**
     * Node identifier; children refer to their parent through parentId.
     */
    private String id;

    /**
     * The getter returns this same map, so changes made through it change the node.
     */
    private Map<String, Object> authInfo;

    private String businessId;

    private String caseType;

    private String caseVersion;

    /**
     * Holds nested nodes recursively. Stays null until set; hasChild is stored separately and is
     * not derived from this list.
     */
    private List<TreeType> children;

    private Map<String, Object> confParams;

    private String content;

    /**
     * Primitive flags default to false when never set, e.g. when absent from the parsed JSON.
     */
    private boolean coverConfig;

    private String debugMode;

    private String demoType;

    private boolean encoded;

    private boolean encrypted;

    private boolean exist;

    private boolean hasChild;

    private String initialAppId;

    private boolean lockFlag;

    private String md5;

    private String name;

    private String oldContent;

    private String parentId;

    private String shareMd;

    private String status;

    private String treeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Object> getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(Map<String, Object> authInfo) {
        this.authInfo = authInfo;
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

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<TreeType> getChildren() {
        return children;
    }

    public void setChildren(List<TreeType> children) {
        this.children = children;
    }

    public Map<String, Object> getConfParams() {
        return confParams;
    }

    public void setConfParams(Map<String, Object> confParams) {
        this.confParams = confParams;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCoverConfig() {
        return coverConfig;
    }

    public void setCoverConfig(boolean coverConfig) {
        this.coverConfig = coverConfig;
    }

    public String getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public String getDemoType() {
        return demoType;
    }

    public void setDemoType(String demoType) {
        this.demoType = demoType;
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

    /**
     * Follows the JavaBeans boolean pattern, so the property name is hasChild.
     */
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
     * Named get rather than is, but JavaBeans still treats it as the boolean property lockFlag.
     */
    public boolean getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOldContent() {
        return oldContent;
    }

    public void setOldContent(String oldContent) {
        this.oldContent = oldContent;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getShareMd() {
        return shareMd;
    }

    public void setShareMd(String shareMd) {
        this.shareMd = shareMd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTreeType() {
        return treeType;
    }

    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }

}
