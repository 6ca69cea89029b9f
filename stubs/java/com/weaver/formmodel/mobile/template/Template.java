/* Stand-in for the OA host's com.weaver.formmodel.mobile.template.Template (the host is not available): a mobile-mode page template (its _.xml). */
package com.weaver.formmodel.mobile.template;

public class Template {

    private String id;
    private String name;
    private String category;
    private String category2;
    private String group;
    private String previewImg;
    private String desc;
    private String createDate;
    private String issys;
    private TmpMetaData metaData;
    private String order;
    private String subCompanyId;
    private String pageid;
    private String ecVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setIssys(String issys) {
        this.issys = issys;
    }

    public TmpMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(TmpMetaData metaData) {
        this.metaData = metaData;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSubCompanyId() {
        return subCompanyId;
    }

    public void setSubCompanyId(String subCompanyId) {
        this.subCompanyId = subCompanyId;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getEcVersion() {
        return ecVersion;
    }

    public void setEcVersion(String ecVersion) {
        this.ecVersion = ecVersion;
    }
}
