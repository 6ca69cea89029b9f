package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Host.one;

import java.net.URLDecoder;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.util.DESUtil;
import com.pritavel.dev.util.EcodeUtil;

import standin.Host;
import weaver.conn.RecordSet;

/**
 * Licence jobs (licence info, authorisation keys; activation, lists). Every code made here is
 * refused: it names another customer or another licence, so no code that passes AuthDao.checkCode exists.
 */
public class LicenceTest {

	/**
	 * Builds an authorisation code as DES-encrypted JSON for app lictest-app, type develop, valid
	 * to the end of the given date. A null order number leaves authOrderNumber out of the JSON,
	 * since fastjson drops null values by default.
	 */
	private static String code(String cusId, String licence, String date, String orderNumber) throws Exception {
		JSONObject json = new JSONObject();
		json.put("authCusId", cusId);
		json.put("authAppId", "lictest-app");
		json.put("authLicense", licence);
		json.put("authDate", date);
		json.put("authTime", "23:59:59");
		json.put("authType", "develop");
		json.put("authOrderNumber", orderNumber);
		return DESUtil.getInstance().encrypt(json.toJSONString());
	}

	@Test
	public void licenceInfoIsTheHostRowWithTheClusterLicences() throws Exception {
		Host.launcher();
		String node = "lictest-node-" + System.nanoTime();
		// An extra cluster licence under a per-run key. getLicenseInfo must list it after the
		// host's own licence, and the finally block removes it so reruns see no leftovers.
		new RecordSet().executeUpdate("insert into cloudstore_ecodeconfig (datatype,datakey,datavalue) values ('license',?,'LICTEST-NODE2')", node);
		try {
			Host anonymous = new Host();
			JSONObject info = anonymous.getJson("/api/ecode/getLicenseInfo");
			String cid = one("select cid from license");
			String licence = one("select license from license");
			assertEquals(cid, info.getString("cid"));
			assertEquals(one("select companyname from license"), info.getString("companyName"));
			assertEquals(licence, info.getString("licenseCode"));
			assertEquals(cid, info.getJSONObject("license").getString("cid"));
			// licenseList is comma-separated with the host licence first, so it starts with that
			// licence followed by a comma.
			assertTrue(info.getString("licenseList").startsWith(licence + ","));
			assertTrue(info.getString("licenseList").contains(",LICTEST-NODE2"));
			JSONObject list = anonymous.getJson("/api/ecode/listLicense");
			assertEquals(licence, list.getJSONArray("license").getJSONObject(0).getString("license"));
		} finally {
			new RecordSet().executeUpdate("delete from cloudstore_ecodeconfig where datatype='license' and datakey=?", node);
		}
	}

	@Test
	public void authKeysCarryTheLicenceAndTheReleasedApps() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String appId = "lictest-" + System.nanoTime();
		// A released folder under root, so its name appears in the releaseNames of both keys.
		new RecordSet().executeUpdate("insert into cloudstore_codefolder (id,name,parentid,deleted,status,attribute,flownum) values (?,?,'root',0,'released','custom',0)",
				appId, appId + "-name");
		try {
			// Keys come back DES-encrypted; they are decrypted with the same DESUtil to read their
			// fields.
			JSONObject key = JSON.parseObject(DESUtil.getInstance().decrypt(admin.getJson("/api/ecode/app/authKey").getString("authKey")));
			assertEquals(one("select cid from license"), key.getString("authCusId"));
			// authCusName and releaseNames are URL-encoded UTF-8, and each released name is
			// followed by a comma.
			assertEquals(one("select companyname from license"), URLDecoder.decode(key.getString("authCusName"), "UTF-8"));
			assertEquals(one("select license from license"), key.getString("authLicense"));
			assertEquals(one("select cversion from license"), key.getString("ecologyKb"));
			assertEquals(EcodeUtil.ecodeVersion(), key.getString("ecodeVersion"));
			assertTrue(URLDecoder.decode(key.getString("releaseNames"), "UTF-8").contains(appId + "-name,"));

			JSONObject appKey = JSON.parseObject(DESUtil.getInstance().decrypt(admin.getJson("/api/ecode/app/generateAppKey",
					"appId", appId, "initialAppId", "lictest-initial").getString("authKey")));
			assertEquals("lictest-initial", appKey.getString("authAppId"));
			// The app key takes its app id from initialAppId but keeps the release list of the
			// general key.
			assertEquals(key.getString("releaseNames"), appKey.getString("releaseNames"));

			// Without an appId, generateAppKey fails.
			assertFalse(admin.getJson("/api/ecode/app/generateAppKey").getBooleanValue("api_status"));
			assertFalse(Host.login("guest", "guest123").getJson("/api/ecode/app/authKey").containsKey("authKey"));
		} finally {
			new RecordSet().executeUpdate("delete from cloudstore_codefolder where id=?", appId);
		}
	}

	@Test
	public void listsShowTheRowsThatExistAndARefusedCodeKeepsTheAppUnlicensed() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String appId = "lictest-" + System.nanoTime();
		// This code names another customer and licence, so the app stays unlicensed and authList
		// reports it as expired.
		String refused = code("LICTEST-OTHER-CUSTOMER", "LICTEST-OTHER-LICENCE", "2999-12-31", "LICTEST-ORDER");
		RecordSet rs = new RecordSet();
		rs.executeUpdate("insert into cloudstore_codefolder (id,name,parentid,deleted,grand,initialappid,flownum) values (?,'licensed app','root',0,'y','lictest-app',0)", appId);
		// realappid is stored wrapped in commas, and the log row keeps the same form.
		rs.executeUpdate("insert into cloudstore_authorized (authappid,realappid,authtype,authcode,effective) values ('lictest-app',?,'permanent',?,'y')",
				"," + appId + ",", refused);
		// The order number is set to the app id so the log entry can be picked out of the list
		// below.
		rs.executeUpdate("insert into cloudstore_authlog (userid,ordernumber,appid,realappid,customerid,applytype,authcode,operatetype) values (2,?,'lictest-app',?,'x','permanent',?,'submitApp')",
				appId, "," + appId + ",", refused);
		try {
			JSONObject app = admin.getJson("/api/ecode/app/authList").getJSONObject("datas").getJSONObject(appId);
			assertEquals("licensed app", app.getString("name"));
			assertEquals("expired", app.getString("status"));
			JSONObject log = null;
			for (Object o : admin.getJson("/api/ecode/demo/authLog").getJSONArray("list")) {
				if (appId.equals(((JSONObject) o).getString("orderNumber"))) {
					log = (JSONObject) o;
				}
			}
			assertEquals("," + appId + ",", log.getString("realAppId"));
			assertEquals(one("select lastname from hrmresource where id=2"), log.getString("userName"));
		} finally {
			rs.executeUpdate("delete from cloudstore_authlog where ordernumber=?", appId);
			rs.executeUpdate("delete from cloudstore_authorized where authcode=?", refused);
			rs.executeUpdate("delete from cloudstore_codefolder where id=?", appId);
		}
	}

	@Test
	public void eachRefusedCodeGetsItsOwnErrorAndWritesNothing() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		String licence = one("select license from license");
		String cid = one("select cid from license");
		String otherCustomer = code("LICTEST-OTHER-CUSTOMER", licence, "2999-12-31", "LICTEST-ORDER");
		// Right customer, past date and wrong licence: expecting 191 rather than 195 means the
		// date is checked before the licence.
		String expired = code(cid, "LICTEST-OTHER-LICENCE", "2000-01-01", "LICTEST-ORDER");
		String otherLicence = code(cid, "LICTEST-OTHER-LICENCE", "2999-12-31", "LICTEST-ORDER");
		String noOrder = code("LICTEST-OTHER-CUSTOMER", "LICTEST-OTHER-LICENCE", "2999-12-31", null);
		// Each row holds the endpoint, the code sent and the error code expected. An empty code
		// and an undecryptable one both give 190.
		String[][] cases = {
				{"/api/ecode/app/authorized", "", "190"},
				{"/api/ecode/app/authorized", "NOT-AN-ECODE-CODE", "190"},
				{"/api/ecode/app/authorized", otherCustomer, "194"},
				{"/api/ecode/app/authorized", expired, "191"},
				{"/api/ecode/app/authorized", otherLicence, "195"},
				// the order number is asked for submitApp only: the same code then fails on the customer
				{"/api/ecode/app/authorized", noOrder, "190"},
				{"/api/ecode/app/tmpAuth", noOrder, "194"},
				{"/api/ecode/demo/tmpAuth", expired, "191"}};
		for (String[] c : cases) {
			JSONObject res = admin.getJson(c[0], "authCode", c[1]);
			// The message names the endpoint and expected code, so a failing row can be told
			// apart.
			assertFalse(c[0] + " " + c[2], res.getBooleanValue("api_status"));
			assertEquals(c[0] + " " + c[2], c[2], res.getString("code"));
		}
		// No refused code may leave a row in either table.
		Object[] codes = {otherCustomer, expired, otherLicence, noOrder, "NOT-AN-ECODE-CODE"};
		assertEquals("0", one("select count(*) from cloudstore_authorized where authcode in (?,?,?,?,?)", codes));
		assertEquals("0", one("select count(*) from cloudstore_authlog where authcode in (?,?,?,?,?)", codes));
		// A guest is refused before any code check, so the reply carries none of the check error
		// codes.
		assertFalse(Host.login("guest", "guest123").getJson("/api/ecode/app/authorized", "authCode", otherCustomer).containsKey("code"));
	}
}
