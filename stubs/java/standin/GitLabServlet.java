/*
 * Stand-in for the GitLab server ecode's com.weldelin classes call (GitLabProperties.ADDRESS, setting
 * gitlab.address; GitLab cannot be had here). Served by the launcher under /gitlab; only the calls ecode makes
 * (GET/POST /api/v4/projects, GET /api/v4/projects/<id or url-encoded path>, GET/POST /api/v4/users, GET
 * /api/v4/users/<id>). Projects and users are kept in memory. Every call must carry the private token of
 * setting gitlab.private_token (parameter private_token, or header PRIVATE-TOKEN), else 401. Projects are
 * made in the namespace of the token's owner, root.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import weaver.general.BaseBean;

public class GitLabServlet extends HttpServlet {

	private static final String NAMESPACE = "root";

	private final List<JSONObject> projects = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();

	@Override
	protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		JSONObject body = new JSONObject();
		if ("POST".equals(req.getMethod())) {
			String text = new String(IOUtils.toByteArray(req.getInputStream()), StandardCharsets.UTF_8);
			if (!text.trim().isEmpty()) {
				body = JSON.parseObject(text);
			}
		}
		for (String key : req.getParameterMap().keySet()) {
			body.put(key, req.getParameter(key));
		}
		String token = req.getHeader("PRIVATE-TOKEN") != null ? req.getHeader("PRIVATE-TOKEN") : body.getString("private_token");
		String expected = new BaseBean().getPropValue("gitlab", "private_token");
		if (expected.isEmpty() || !expected.equals(token)) {
			send(resp, 401, new JSONObject().fluentPut("message", "401 Unauthorized"));
			return;
		}
		body.remove("private_token");
		// the raw path, so that an encoded project path (root%2Fname) stays one segment
		String path = req.getRequestURI().substring(req.getContextPath().length() + req.getServletPath().length());
		String[] parts = path.split("/");
		String resource = parts.length > 3 ? parts[3] : "";
		String id = parts.length > 4 ? URLDecoder.decode(parts[4], "UTF-8") : null;
		List<JSONObject> list = "projects".equals(resource) ? projects : users;
		if ("POST".equals(req.getMethod())) {
			if ("projects".equals(resource)) {
				addProject(body, resp);
			} else {
				addUser(body, resp);
			}
		} else if (id == null) {
			JSONArray found = new JSONArray();
			String search = "projects".equals(resource) ? body.getString("search") : body.getString("username");
			for (JSONObject item : list) {
				if (search == null || ("projects".equals(resource)
						? item.getString("name").contains(search) || item.getString("path").contains(search)
						: item.getString("username").equalsIgnoreCase(search))) {
					found.add(item);
				}
			}
			// All matches come back unpaged, unlike GitLab, which pages lists, 20 per page by
			// default.
			send(resp, 200, found);
		} else {
			for (JSONObject item : list) {
				if (id.equals(item.getString("id")) || id.equals(item.getString("path_with_namespace"))) {
					send(resp, 200, item);
					return;
				}
			}
			send(resp, 404, new JSONObject().fluentPut("message", "404 " + ("projects".equals(resource) ? "Project" : "User") + " Not Found"));
		}
	}

	private void addProject(JSONObject body, HttpServletResponse resp) throws IOException {
		String name = body.getString("name");
		String path = body.getString("path") != null ? body.getString("path") : name;
		// A body with only a path and no name is refused here, whereas GitLab uses the path as the
		// name.
		if (name == null || name.trim().isEmpty()) {
			send(resp, 400, new JSONObject().fluentPut("message", new JSONObject().fluentPut("name", new JSONArray().fluentAdd("can't be blank"))));
			return;
		}
		for (JSONObject p : projects) {
			if (p.getString("path").equals(path)) {
				send(resp, 400, new JSONObject().fluentPut("message", new JSONObject().fluentPut("name", new JSONArray().fluentAdd("has already been taken"))));
				return;
			}
		}
		JSONObject project = new JSONObject(true);
		project.put("id", projects.size() + 1);
		project.put("name", name);
		project.put("path", path);
		project.put("path_with_namespace", NAMESPACE + "/" + path);
		projects.add(project);
		send(resp, 201, project);
	}

	private void addUser(JSONObject body, HttpServletResponse resp) throws IOException {
		// No password is needed here, unlike GitLab, which wants password, reset_password or
		// force_random_password.
		for (String key : new String[]{"username", "name", "email"}) {
			if (body.getString(key) == null || body.getString(key).trim().isEmpty()) {
				send(resp, 400, new JSONObject().fluentPut("message", key + " is missing"));
				return;
			}
		}
		for (JSONObject u : users) {
			if (u.getString("username").equalsIgnoreCase(body.getString("username")) || u.getString("email").equalsIgnoreCase(body.getString("email"))) {
				send(resp, 409, new JSONObject().fluentPut("message", "Username or email has already been taken"));
				return;
			}
		}
		JSONObject user = new JSONObject(true);
		user.put("id", users.size() + 1);
		user.put("username", body.getString("username"));
		user.put("email", body.getString("email"));
		users.add(user);
		send(resp, 201, user);
	}

	private static void send(HttpServletResponse resp, int status, Object json) throws IOException {
		resp.setStatus(status);
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(JSON.toJSONString(json));
	}
}
