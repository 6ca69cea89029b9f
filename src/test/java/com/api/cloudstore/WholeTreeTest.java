package com.api.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import standin.Host;

/** The whole tree runs as the host joins it: ecode's API answers from the host tables and ecode's own. */
public class WholeTreeTest {

	@Test
	public void syncAnswersWithTheSignedInUser() throws Exception {
		// The user comes from the host tables: sysadmin is expected in department 1, named
		// Development.
		JSONObject sync = Host.login("sysadmin", "admin123").getJson("/api/ecode/sync");
		assertTrue(sync.getBooleanValue("api_status"));
		JSONObject user = sync.getJSONObject("_data").getJSONObject("_user");
		assertEquals("sysadmin", user.getString("loginId"));
		assertEquals("1", user.getString("departmentId"));
		assertEquals("Development", user.getString("departmentName"));
	}
}
