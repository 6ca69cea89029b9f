/*
 * Stand-in for the host administrator's settings of the remote servers (none can be had here): at
 * start the launcher points ecode at its own replacements. weaverecode.cloudstoreurl, weaverecode.supporturl and
 * gitlab.address are set to http://localhost:<port>/appstore, /support/v5/support/ecCoding and /gitlab when they are blank or name a localhost address (one
 * an earlier start wrote, maybe on another port); any other address is left alone. A blank
 * gitlab.private_token gets a fresh random token, which the GitLab replacement then checks.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import weaver.general.BaseBean;
import weaver.general.GCONST;

public class RemoteSettings {

	public static void follow(int port) throws Exception {
		String local = "http://localhost:" + port;
		BaseBean settings = new BaseBean();
		if (followsLocal(settings.getPropValue("weaverecode", "cloudstoreurl"))) {
			set("weaverecode", "cloudstoreurl", local + "/appstore");
		}
		if (followsLocal(settings.getPropValue("weaverecode", "supporturl"))) {
			set("weaverecode", "supporturl", local + "/support/v5/support/ecCoding");
		}
		boolean address = followsLocal(settings.getPropValue("gitlab", "address"));
		boolean token = settings.getPropValue("gitlab", "private_token").isEmpty();
		if (address || token) {
			set("gitlab", address ? "address" : null, local + "/gitlab", token ? "private_token" : null, UUID.randomUUID().toString().replace("-", ""));
		}
	}

	private static boolean followsLocal(String value) {
		return value.isEmpty() || value.startsWith("http://localhost:");
	}

	/** Sets key=value pairs (null keys skipped) in <root>/WEB-INF/prop/<file>.properties, keeping the file's other lines. */
	private static void set(String file, String... pairs) throws Exception {
		File f = new File(GCONST.getRootPath() + "WEB-INF" + File.separator + "prop" + File.separator + file + ".properties");
		List<String> lines = f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
		for (int k = 0; k + 1 < pairs.length; k += 2) {
			if (pairs[k] == null) {
				continue;
			}
			boolean found = false;
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).trim().matches("\\Q" + pairs[k] + "\\E\\s*[=:].*")) {
					lines.set(i, pairs[k] + "=" + pairs[k + 1]);
					found = true;
				}
			}
			if (!found) {
				lines.add(pairs[k] + "=" + pairs[k + 1]);
			}
		}
		long before = f.lastModified();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
		if (f.lastModified() == before) {
			// BaseBean re-reads a prop file when its time changes
			f.setLastModified(before + 1000);
		}
	}
}
