/*
 * Stand-in for the remote cloud app store's statistics and approval admin (/v5/ecode/statistics/*; the store
 * is not available): counts made from the store's own records (appstore_* tables: apps, downloads, accounts,
 * likes and stars, per month), and the admin's changes to an app (case type, which approves it; rewards;
 * preview image). Replies are URL-encoded JSON, as ecode URL-decodes them.
 */
package standin.appstore;

import static standin.appstore.AppStoreServlet.blank;
import static standin.appstore.AppStoreServlet.fail;
import static standin.appstore.AppStoreServlet.intOf;
import static standin.appstore.AppStoreServlet.ok;
import static standin.appstore.AppStoreServlet.one;
import static standin.appstore.AppStoreServlet.rows;
import static standin.appstore.AppStoreServlet.str;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import weaver.conn.RecordSet;

class StoreStatistics {

	/** An app's module: its demotype, or its business type (app, project) when it has none. */
	private static final String MODULE = "case when a.demotype is null or a.demotype = '' then a.businesstype else a.demotype end";

	static String answer(String name, Map<String, Object> p, HttpServletRequest req) throws Exception {
		JSONObject out = reply(name, p, req);
		return out == null ? null : URLEncoder.encode(JSON.toJSONString(numbers(out)), "UTF-8");
	}

	/** Counts read from the tables as numbers. */
	private static Object numbers(Object value) {
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				String key = e.getKey().toLowerCase();
				if (e.getValue() instanceof String && ((String) e.getValue()).matches("\\d{1,9}")
						&& (key.endsWith("count") || key.equals("downloads") || key.equals("id") || key.equals("accountid"))) {
					e.setValue(Integer.valueOf((String) e.getValue()));
				} else {
					numbers(e.getValue());
				}
			}
		} else if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				numbers(item);
			}
		}
		return value;
	}

	private static JSONObject reply(String name, Map<String, Object> p, HttpServletRequest req) {
		int size = intOf(str(p, "pageSize"), 10);
		String page = " limit " + size + " offset " + (Math.max(1, intOf(str(p, "pageNum"), 1)) - 1) * size;
		switch (name) {
			case "user":
				return ok().fluentPut("data", one("select (select count(1) from appstore_account) as userCount,"
						+ " (select count(distinct accountid) from appstore_app) as submitterCount,"
						+ " (select count(distinct cid) from appstore_download where cid <> '') as customerCount"));
			case "demo":
				return ok().fluentPut("data", one("select count(1) as demoCount,"
						+ " coalesce(sum(case when businesstype = 'app' then 1 else 0 end), 0) as appCount,"
						+ " coalesce(sum(case when businesstype = 'project' then 1 else 0 end), 0) as projectCount,"
						+ " coalesce(sum(case when businesstype = 'module' then 1 else 0 end), 0) as moduleCount,"
						+ " coalesce(sum(case when status = 'approved' then 1 else 0 end), 0) as approvedCount,"
						+ " coalesce(sum(case when status = 'applying' then 1 else 0 end), 0) as applyingCount from appstore_app"));
			case "demoListByModule":
				return ok().fluentPut("data", rows("select " + MODULE + " as module, count(1) as count from appstore_app a group by 1 order by 1"));
			case "logListByModule":
				return ok().fluentPut("data", rows("select " + MODULE + " as module, count(1) as count from appstore_download d"
						+ " join appstore_app a on a.id = d.appid group by 1 order by 1"));
			case "countData":
				return ok().fluentPut("data", one("select (select count(1) from appstore_app) as demoCount,"
						+ " (select count(1) from appstore_download) as downloadCount, (select count(1) from appstore_account) as userCount,"
						+ " (select count(1) from appstore_mark where kind = 'thumbsup') as thumbsupCount,"
						+ " (select count(1) from appstore_mark where kind = 'star') as starCount,"
						+ " (select coalesce(sum(views), 0) from appstore_app) as viewCount, (select count(1) from appstore_apply) as applyCount"));
			case "demoCountByMonth":
				return ok().fluentPut("data", rows("select substr(createdate, 1, 7) as month, count(1) as count from appstore_app group by 1 order by 1"));
			case "logCountByMonth":
				return ok().fluentPut("data", rows("select substr(createdate, 1, 7) as month, count(1) as count from appstore_download group by 1 order by 1"));
			case "downloads":
				return ok().fluentPut("data", rows("select a.id, a.title, " + MODULE + " as module, count(d.id) as downloads from appstore_app a"
						+ " left join appstore_download d on d.appid = a.id group by a.id, a.title, 3 order by 4 desc, a.id desc" + page))
						.fluentPut("count", count("select count(1) as n from appstore_app"));
			case "userAndDemoList":
				return ok().fluentPut("data", rows("select acc.id as accountId, acc.account,"
						+ " (select count(1) from appstore_app a where a.accountid = acc.id) as demoCount,"
						+ " (select count(1) from appstore_download d join appstore_app a on a.id = d.appid where a.accountid = acc.id) as downloadCount"
						+ " from appstore_account acc order by acc.id" + page)).fluentPut("count", count("select count(1) as n from appstore_account"));
			case "userAndDemoDetail":
				return demos(" where a.accountid = ?", page, req, intOf(str(p, "accountId"), 0));
			case "demoList":
				return demos(" where a.title like ?", page, req, "%" + str(p, "keyword") + "%");
			case "approvalList":
				return demos(" where a.status = ?", page, req, blank(str(p, "status")) ? "applying" : str(p, "status"));
			case "downloadsDetail":
				return ok().fluentPut("data", rows("select d.cid, d.companyname as companyName, d.userid as userId, acc.account,"
						+ " concat(d.createdate, ' ', d.createtime) as downloadTime from appstore_download d"
						+ " left join appstore_account acc on acc.id = d.accountid where d.appid = ? order by d.id desc" + page, intOf(str(p, "id"), 0)))
						.fluentPut("count", count("select count(1) as n from appstore_download where appid = ?", intOf(str(p, "id"), 0)));
			case "getPreviewImg":
				return previewImg(p, req);
			case "setCaseType":
				return change("update appstore_app set casetype = ?, status = 'approved' where id = ?", str(p, "caseType"), p);
			case "setRewards":
				return change("update appstore_app set rewards = ? where id = ?", str(p, "rewards"), p);
			case "setPreviewImg":
				Map<String, String> image = one("select id from appstore_image where id = ? and appid = ?", intOf(str(p, "imageId"), 0), intOf(str(p, "id"), 0));
				return image == null ? fail("图片不存在") : change("update appstore_app set previewimg = ? where id = ?", image.get("id"), p);
			default:
				return null;
		}
	}

	private static int count(String sql, Object... args) {
		return Integer.parseInt(one(sql, args).get("n"));
	}

	private static JSONObject demos(String where, String page, HttpServletRequest req, Object arg) {
		JSONArray list = new JSONArray();
		for (Map<String, String> row : rows("select a.id from appstore_app a" + where + " order by a.id desc" + page, arg)) {
			list.add(AppStoreServlet.demo(Integer.parseInt(row.get("id")), req, null));
		}
		return ok().fluentPut("data", list).fluentPut("count", count("select count(1) as n from appstore_app a" + where, arg));
	}

	private static JSONObject previewImg(Map<String, Object> p, HttpServletRequest req) {
		int id = intOf(str(p, "id"), 0);
		Map<String, String> a = one("select previewimg from appstore_app where id = ?", id);
		if (a == null) {
			return fail("应用不存在");
		}
		List<Map<String, String>> images = rows("select id from appstore_image where appid = ? order by id", id);
		String chosen = "0".equals(a.get("previewimg")) ? (images.isEmpty() ? null : images.get(0).get("id")) : a.get("previewimg");
		String url = chosen == null ? "" : AppStoreServlet.base(req) + "/v5/ecode/image?id=" + chosen;
		return ok().fluentPut("data", new JSONObject(true).fluentPut("id", id).fluentPut("imageId", chosen).fluentPut("previewImg", url));
	}

	private static JSONObject change(String sql, String value, Map<String, Object> p) {
		int id = intOf(str(p, "id"), 0);
		if (blank(value) || one("select id from appstore_app where id = ?", id) == null) {
			return fail("参数错误");
		}
		new RecordSet().executeUpdate(sql, value, id);
		return ok();
	}
}
