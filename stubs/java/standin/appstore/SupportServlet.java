/*
 * Plain stand-in for the vendor's support server that sysInfo asks for the ecode switches (setting
 * weaverecode.supporturl; the server cannot be had here). Served by the launcher at
 * /support/v5/support/ecCoding: it answers the ecode switch open.
 */
package standin.appstore;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SupportServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write("{\"mainSwitch\":\"y\"}");
	}
}
