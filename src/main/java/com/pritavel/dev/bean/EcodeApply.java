package com.pritavel.dev.bean;

/**
 * Plain holder with no checks. Unlike AuthLog, id and demoId are Strings here. userId is an int
 * that reads 0 until set.
 */
public class EcodeApply {

	private String id;

	private String appId;

	private String applicantAccount;

	private String applicantDepart;

	private String applicantId;

	private String applicantName;

	private String applicantSub;

	private String applyStatus;

	private String applyType;

	private String appName;

	/**
	 * A binary float stores most decimal prices only approximately: 0.1f holds about 0.100000001.
	 * Round before display or comparison.
	 */
	private float appPrice;

	private String authCode;

	private String createDate;

	private String createTime;

	private String customerId;

	private String customerName;

	private String demoId;

	private String descripton;

	private String developCode;

	private String expirationDate;

	private String license;

	private String modifyDate;

	private String modifyTime;

	private String orderNumber;

	private String realAppId;

	private String requestId;

	private int userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getApplicantAccount() {
		return applicantAccount;
	}

	public void setApplicantAccount(String applicantAccount) {
		this.applicantAccount = applicantAccount;
	}

	public String getApplicantDepart() {
		return applicantDepart;
	}

	public void setApplicantDepart(String applicantDepart) {
		this.applicantDepart = applicantDepart;
	}

	public String getApplicantId() {
		return applicantId;
	}

	public void setApplicantId(String applicantId) {
		this.applicantId = applicantId;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	public String getApplicantSub() {
		return applicantSub;
	}

	public void setApplicantSub(String applicantSub) {
		this.applicantSub = applicantSub;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public float getAppPrice() {
		return appPrice;
	}

	public void setAppPrice(float appPrice) {
		this.appPrice = appPrice;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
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

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDemoId() {
		return demoId;
	}

	public void setDemoId(String demoId) {
		this.demoId = demoId;
	}

	/**
	 * Bean tools see this property under the getter's spelling, descripton, so mapped keys must
	 * use that spelling too.
	 */
	public String getDescripton() {
		return descripton;
	}

	public void setDescripton(String descripton) {
		this.descripton = descripton;
	}

	public String getDevelopCode() {
		return developCode;
	}

	public void setDevelopCode(String developCode) {
		this.developCode = developCode;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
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

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getRealAppId() {
		return realAppId;
	}

	public void setRealAppId(String realAppId) {
		this.realAppId = realAppId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
