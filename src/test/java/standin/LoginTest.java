package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class LoginTest {

	/** Answers with the user HrmUserVarify.getUser finds in the request's session. */
	public static class WhoAmI extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			User user = HrmUserVarify.getUser(req, resp);
			JSONObject json = new JSONObject();
			if (user != null) {
				json.put("uid", user.getUID());
				json.put("loginid", user.getLoginid());
				json.put("department", user.getUserDepartment());
			}
			resp.getWriter().write(json.toJSONString());
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Host.launcher().getContext().addServlet(new ServletHolder(new WhoAmI()), "/test/whoami");
	}

	@Test
	public void signInKeepsTheHostUserInTheSession() throws Exception {
		Host admin = Host.login("sysadmin", "admin123");
		assertEquals(200, admin.status);
		JSONObject me = admin.getJson("/test/whoami");
		assertEquals(1, me.getIntValue("uid"));
		assertEquals("sysadmin", me.getString("loginid"));
		assertEquals(1, me.getIntValue("department"));

		JSONObject dev = Host.login("guest", "guest123").getJson("/test/whoami");
		assertEquals(3, dev.getIntValue("uid"));
		assertEquals(2, dev.getIntValue("department"));
	}

	@Test
	public void wrongPasswordGivesNoSession() throws Exception {
		Host wrong = Host.login("sysadmin", "wrong");
		assertEquals(401, wrong.status);
		assertNull(wrong.getJson("/test/whoami").get("uid"));
		assertFalse(Host.login("nobody", "admin123").getJson("/test/whoami").containsKey("uid"));
		assertTrue(new Host().getJson("/test/whoami").isEmpty());
	}
}
