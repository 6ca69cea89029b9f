/*
 * Stand-in for the OA host's start-up (the host is not available): Jetty on localhost with Jersey
 * serving ecode's com.api.* classes at /api/*, the sign-in page /login, the attachment download
 * /weaver/weaver.file.FileDownload, the attachment upload /weaver/weaver.file.FileUpload, the static files of the web root, and the host's start-up call
 * of ecode's scheduled task; the app-store and GitLab replacements under /appstore/* and /gitlab/* and the
 * support-server stand-in at /support/v5/support/ecCoding, with
 * the settings pointed at them (RemoteSettings). Port: system property ecode.port, else setting weaverecode.port, else 8080.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class Launcher {

	/** Jersey warns on each posted form that the container has read it (FormParams below): that is meant. */
	private static final java.util.logging.Logger FORM_WARNING = java.util.logging.Logger.getLogger("org.glassfish.jersey.servlet.WebComponent");

	private Server server;

	public static void main(String[] args) throws Exception {
		String port = System.getProperty("ecode.port", new BaseBean().getPropValue("weaverecode", "port"));
		Launcher launcher = new Launcher();
		launcher.start(port.isEmpty() ? 8080 : Integer.parseInt(port));
		System.out.println("ecode host stand-in on http://localhost:" + launcher.getPort() + "/ , web root " + GCONST.getRootPath());
		launcher.server.join();
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public void start(int port) throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.setResourceBase(GCONST.getRootPath());
		ResourceConfig api = new ResourceConfig().packages("com.api");
		FORM_WARNING.setLevel(java.util.logging.Level.SEVERE);
		context.addFilter(new FilterHolder(new FormParams()), "/api/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new ServletContainer(api)), "/api/*");
		context.addServlet(new ServletHolder(new LoginServlet()), "/login");
		context.addServlet(new ServletHolder(new DownloadServlet()), "/weaver/weaver.file.FileDownload");
		context.addServlet(new ServletHolder(new UploadServlet()), "/weaver/weaver.file.FileUpload");
		context.addServlet(new ServletHolder(new standin.appstore.AppStoreServlet()), "/appstore/*");
		context.addServlet(new ServletHolder(new GitLabServlet()), "/gitlab/*");
		context.addServlet(new ServletHolder(new standin.appstore.SupportServlet()), "/support/v5/support/ecCoding");
		ServletHolder files = new ServletHolder("default", new DefaultServlet());
		files.setInitParameter("dirAllowed", "false");
		context.addServlet(files, "/");
		server.setHandler(context);
		server.start();
		RemoteSettings.follow(getPort());
		startTasks();
	}

	/** The host starts ecode's scheduled task at start-up, as it loads the plug-in by name. */
	private static void startTasks() {
		try {
			Class.forName("com.pritavel.dev.task.EcodeDevelopTaskSchedule").getMethod("start").invoke(null);
		} catch (Exception e) {
			new BaseBean().writeLog(e);
		}
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** As in the host's container, a posted form is read into the request parameters before ecode's API
	 *  runs (ecode reads them with getParameter; Jersey would otherwise take the body first). */
	static class FormParams implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
			String type = req.getContentType();
			if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				req.getParameterMap();
			}
			chain.doFilter(req, resp);
		}

		public void destroy() {
		}
	}

	/** Sign-in: loginid and password checked against the host's user tables; the User is kept in the session. */
	static class LoginServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			int uid = HrmUserVarify.checkLogin(req.getParameter("loginid"), req.getParameter("password"));
			resp.setContentType("application/json;charset=UTF-8");
			if (uid <= 0) {
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				resp.getWriter().write("{\"status\":false}");
				return;
			}
			User user = User.getUser(uid);
			req.getSession(true).setAttribute("weaver_user@bean", user);
			resp.getWriter().write("{\"status\":true,\"uid\":" + uid + "}");
		}
	}

	/** The host's attachment upload for a signed-in user: the multipart field "file" is saved as an attachment
	 *  (weaver.file.FileUpload); the reply gives its fileid, which ecode's import endpoints take as fileId. */
	static class UploadServlet extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (HrmUserVarify.getUser(req, resp) == null) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			weaver.file.FileUpload upload = new weaver.file.FileUpload(req);
			String fileId = upload.uploadFiles("file");
			resp.setContentType("application/json;charset=UTF-8");
			if (fileId.isEmpty()) {
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				resp.getWriter().write("{\"status\":false}");
				return;
			}
			com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
			data.put("fileid", Integer.parseInt(fileId));
			data.put("filename", upload.getFileName());
			data.put("filesize", upload.getFileSize());
			com.alibaba.fastjson.JSONObject reply = new com.alibaba.fastjson.JSONObject();
			reply.put("status", true);
			reply.put("data", data);
			resp.getWriter().write(reply.toJSONString());
		}
	}

	/** The host's attachment download for a signed-in user. */
	static class DownloadServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (HrmUserVarify.getUser(req, resp) == null) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			int fileId = weaver.general.Util.getIntValue(req.getParameter("fileid"), 0);
			RecordSet rs = new RecordSet();
			rs.executeQuery("select imagefilename from imagefile where imagefileid = ?", fileId);
			InputStream in = rs.next() ? ImageFileManager.getInputStreamById(fileId) : null;
			if (in == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			resp.setContentType("application/octet-stream");
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(rs.getString("imagefilename"), "UTF-8") + "\"");
			try (InputStream is = in; OutputStream out = resp.getOutputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = is.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			}
		}
	}
}
