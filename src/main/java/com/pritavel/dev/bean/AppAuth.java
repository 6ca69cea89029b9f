/*
 * Holds the fields of an app authorization record and converts it to and from a DES-encrypted JSON
 * string through the shared DESUtil instance. The string constructor decrypts, parses the JSON and
 * copies each known key into its field; the encrypt methods go the other way, serializing the bean
 * with fastjson and encrypting the text. Neither direction lets an exception reach the caller:
 * decoding leaves fields unset, and encryption returns null.
 */
package com.pritavel.dev.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.util.DESUtil;

import java.io.Serializable;

/**
 * 应用授权
 *
 */
public class AppAuth implements Serializable {

	/**
	 * demoId is the only numeric field; every other value, including authDate and authTime, is
	 * kept as a string.
	 */
	private int demoId;

	private String authCusId;

	private String authCusName;

	private String authAppId;

	private String authAppName;

	private String authDate;

	private String authTime;

	private String authType;

	private String authStatus;

	private String authLicense;

	private String authOrderNumber;

	private String applicantId;

	private String applicantAccount;

	private String applicantName;

	private String applicantDepart;

	private String applicantSub;

	private String cloudAccount;

	public AppAuth() {
	}

	/**
	 * Decrypts des and reads each field by its JSON key, so an absent key leaves a String field
	 * null and demoId 0; if decryption or parsing throws, the trace is printed and the object
	 * keeps whatever fields were assigned before the failure.
	 */
	public AppAuth(String des) {
		try {
			String authData = DESUtil.getInstance().decrypt(des);
			JSONObject authJson = JSON.parseObject(authData);
			this.demoId = authJson.getIntValue("demoId");
			this.authCusId = authJson.getString("authCusId");
			this.authCusName = authJson.getString("authCusName");
			this.authAppId = authJson.getString("authAppId");
			this.authAppName = authJson.getString("authAppName");
			this.authDate = authJson.getString("authDate");
			this.authTime = authJson.getString("authTime");
			this.authType = authJson.getString("authType");
			this.authStatus = authJson.getString("authStatus");
			this.authLicense = authJson.getString("authLicense");
			this.authOrderNumber = authJson.getString("authOrderNumber");
			this.applicantId = authJson.getString("applicantId");
			this.applicantAccount = authJson.getString("applicantAccount");
			this.applicantName = authJson.getString("applicantName");
			this.applicantDepart = authJson.getString("applicantDepart");
			this.applicantSub = authJson.getString("applicantSub");
			this.cloudAccount = authJson.getString("cloudAccount");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDemoId() {
		return demoId;
	}

	public void setDemoId(int demoId) {
		this.demoId = demoId;
	}

	public String getAuthCusId() {
		return authCusId;
	}

	public void setAuthCusId(String authCusId) {
		this.authCusId = authCusId;
	}

	public String getAuthCusName() {
		return authCusName;
	}

	public void setAuthCusName(String authCusName) {
		this.authCusName = authCusName;
	}

	public String getAuthAppId() {
		return authAppId;
	}

	public void setAuthAppId(String authAppId) {
		this.authAppId = authAppId;
	}

	public String getAuthAppName() {
		return authAppName;
	}

	public void setAuthAppName(String authAppName) {
		this.authAppName = authAppName;
	}

	public String getAuthDate() {
		return authDate;
	}

	public void setAuthDate(String authDate) {
		this.authDate = authDate;
	}

	public String getAuthTime() {
		return authTime;
	}

	public void setAuthTime(String authTime) {
		this.authTime = authTime;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAuthLicense() {
		return authLicense;
	}

	public void setAuthLicense(String authLicense) {
		this.authLicense = authLicense;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getAuthOrderNumber() {
		return authOrderNumber;
	}

	public void setAuthOrderNumber(String authOrderNumber) {
		this.authOrderNumber = authOrderNumber;
	}

	public String getApplicantId() {
		return applicantId;
	}

	public void setApplicantId(String applicantId) {
		this.applicantId = applicantId;
	}

	public String getApplicantAccount() {
		return applicantAccount;
	}

	public void setApplicantAccount(String applicantAccount) {
		this.applicantAccount = applicantAccount;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	public String getApplicantDepart() {
		return applicantDepart;
	}

	public void setApplicantDepart(String applicantDepart) {
		this.applicantDepart = applicantDepart;
	}

	public String getApplicantSub() {
		return applicantSub;
	}

	public void setApplicantSub(String applicantSub) {
		this.applicantSub = applicantSub;
	}

	public String getCloudAccount() {
		return cloudAccount;
	}

	public void setCloudAccount(String cloudAccount) {
		this.cloudAccount = cloudAccount;
	}

	/**
	 * Serializes the bean through fastjson's getter-based property mapping and encrypts that JSON
	 * text; returns null when encryption throws.
	 */
	public String encrypt() {
		String res = null;
		try {
			res = DESUtil.getInstance().encrypt(JSON.toJSONString(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Like encrypt, but first adds a timestamp key set to System.nanoTime(), so the plaintext, and
	 * with it the encrypted string, varies between calls on an unchanged bean; the string
	 * constructor ignores that extra key when reading it back.
	 */
	public String encryptRandom() {
		String res = null;
		try {
			// JSON.toJSON on a bean yields a JSONObject, which is why the cast holds and an extra
			// key can be added before encryption.
			JSONObject json = (JSONObject) JSON.toJSON(this);
			json.put("timestamp", System.nanoTime());
			res = DESUtil.getInstance().encrypt(json.toJSONString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
