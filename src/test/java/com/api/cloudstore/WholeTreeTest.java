package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import standin.Host;
import weaver.conn.RecordSet;

/** The whole tree runs as the host joins it: ecode's API answers from the host tables and ecode's own. */
public class WholeTreeTest {

	@Test
	public void syncAnswersWithTheSignedInUser() throws Exception {
		JSONObject sync = Host.login("sysadmin", "admin123").getJson("/api/ecode/sync");
		assertTrue(sync.getBooleanValue("api_status"));
		JSONObject user = sync.getJSONObject("_data").getJSONObject("_user");
		assertEquals("sysadmin", user.getString("loginId"));
		assertEquals("1", user.getString("departmentId"));
		assertEquals("Development", user.getString("departmentName"));
	}

	@Test
	public void folderListAnswersFromTheDatabase() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		new RecordSet().executeUpdate("insert into cloudstore_codefolder (id, name, parentid, deleted, foldertype) values (?,?,?,?,?)",
				"wholetree0001", "listed app", "root", 0, "f7dc85d3db774409b45d82b4f91668c6"); // in the default category, as the code makes apps
		JSONObject list = admin.getJson("/api/cloudstore/ecode/folderList");
		assertTrue(list.getBooleanValue("api_status"));
		assertTrue(list.getJSONArray("folderList").toJSONString().contains("listed app"));
	}
}
