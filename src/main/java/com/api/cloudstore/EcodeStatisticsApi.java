/*
 * Exposes report endpoints under /ecode/statistics that forward each call to the matching
 * /v5/ecode/statistics path on a cloud store server and return that server's reply. Every endpoint
 * takes the same path: it resolves the current user, stops with hasRight false when the
 * report-right check fails, and builds the target URL from EcodeUtil.cloudStoreUrl(). It then
 * forwards the request parameters, URL-decodes the reply, parses it as JSON and merges it into a
 * result map that starts with status and api_status set to true. GET endpoints send parameters as
 * a query string from getParams. POST endpoints send them as a map from getParamsMap, with cid and
 * mobile headers. The class has no fields, so calls share no state and need no particular order.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.entry.HttpManager;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.EncodeUtil;
import com.pritavel.dev.util.LicenseUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

/**
 * Each method catches its own exceptions and always builds a JSON string, so callers learn the
 * outcome from the status, api_status and hasRight keys in the body.
 */
@Path("/ecode/statistics")
public class EcodeStatisticsApi {

    /**
     * 查询用户统计
     */
    @GET
    @Path("/user")
    @Produces(MediaType.TEXT_PLAIN)
    public String statisticsUser(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // status and api_status start as true and act only as defaults: putAll at the end
        // overwrites any key that the remote reply also carries.
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            // The user is looked up from this request and response. Any exception thrown here or
            // in the right check falls into the catch below instead of escaping the endpoint.
            User user = HrmUserVarify.getUser(request, response);

            // A denied user gets an early reply with status and api_status still true plus
            // hasRight false, and no remote call is made. Callers must read hasRight, not
            // api_status, to tell a denial from success.
            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            // The base address is fetched on every call rather than cached, so a changed setting
            // applies to the next request.
            String url = EcodeUtil.cloudStoreUrl();
            String api = "/v5/ecode/statistics/user";
            // The URL is base + path + query. For a request carrying page=1 it becomes base +
            // /v5/ecode/statistics/user?params=params&page=1.
            String res = HttpManager.get(url + api + getParams(request));

            // The remote body is taken as URL-encoded text and decoded as UTF-8 before parsing. A
            // body that fails to decode or is not a JSON object throws and lands in the catch.
            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            // Merge example: a reply {"status":false,"data":[1]} leaves status false, adds data,
            // and keeps api_status true unless the reply has that key too.
            result.putAll(json);

        } catch (Exception e) {
            // Any failure (user lookup, HTTP call, decoding or parsing) sets api_status false and
            // adds the generic error code and message. status is not touched here.
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            // The stack trace is printed to standard error only; the caller sees just the generic
            // code and message.
            e.printStackTrace();
        }
        // The map is serialized with fastjson and returned as text/plain, as @Produces declares,
        // whether or not an error occurred.
        return JSON.toJSONString(result);
    }

    /**
     * 模板统计
     */
    @GET
    @Path("/demo")
    @Produces(MediaType.TEXT_PLAIN)
    public String statisticsDemo(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            // Same gate as statisticsUser: every endpoint in this class, read or write, requires
            // report right.
            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Only this path differs from statisticsUser; the parameter forwarding, decoding and
            // merging are identical.
            String api = "/v5/ecode/statistics/demo";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            // Remote keys overwrite the defaults, so a reply's own status wins over the true set
            // above.
            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 按模块查询模板列表
     */
    @GET
    @Path("/demoListByModule")
    @Produces(MediaType.TEXT_PLAIN)
    public String demoListByModule(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            // Any module filter arrives as an ordinary request parameter and reaches the remote
            // side through getParams, with no check made here.
            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for the per-module template list; the rest of the flow matches
            // statisticsUser.
            String api = "/v5/ecode/statistics/demoListByModule";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 按模块查询日志列表
     */
    @GET
    @Path("/logListByModule")
    @Produces(MediaType.TEXT_PLAIN)
    public String logListByModule(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for the per-module log list. Paging or filter values are forwarded
            // unchanged, first value only.
            String api = "/v5/ecode/statistics/logListByModule";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }


    /**
     * 查询各项数据的统计结果
     */
    @GET
    @Path("/countData")
    @Produces(MediaType.TEXT_PLAIN)
    public String countData(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            // A denied call returns before the remote server is contacted, so no remote count is
            // requested.
            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for the combined counts; the reply's keys are merged flat into the
            // result, not nested.
            String api = "/v5/ecode/statistics/countData";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 按月统计模板数量
     */
    @GET
    @Path("/demoCountByMonth")
    @Produces(MediaType.TEXT_PLAIN)
    public String demoCountByMonth(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for template counts per month. Any month range comes only from the
            // forwarded query parameters.
            String api = "/v5/ecode/statistics/demoCountByMonth";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 按月统计日志数量
     */
    @GET
    @Path("/logCountByMonth")
    @Produces(MediaType.TEXT_PLAIN)
    public String logCountByMonth(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for log counts per month; it is built exactly like demoCountByMonth.
            String api = "/v5/ecode/statistics/logCountByMonth";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询下载统计
     */
    @GET
    @Path("/downloads")
    @Produces(MediaType.TEXT_PLAIN)
    public String statisticsDownloads(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for download statistics. Like every GET endpoint here, it sends no extra
            // headers.
            String api = "/v5/ecode/statistics/downloads";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询用户及模板列表
     */
    @GET
    @Path("/userAndDemoList")
    @Produces(MediaType.TEXT_PLAIN)
    public String userAndDemoList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for the user and template list; parameters are encoded by getParams.
            String api = "/v5/ecode/statistics/userAndDemoList";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询用户及模板明细
     */
    @GET
    @Path("/userAndDemoDetail")
    @Produces(MediaType.TEXT_PLAIN)
    public String userAndDemoDetail(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for user and template detail. Parameters that identify the record are
            // passed through as sent.
            String api = "/v5/ecode/statistics/userAndDemoDetail";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询模板列表
     */
    @GET
    @Path("/demoList")
    @Produces(MediaType.TEXT_PLAIN)
    public String demoList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for the template list. A repeated parameter keeps only its first value.
            String api = "/v5/ecode/statistics/demoList";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询下载明细
     */
    @GET
    @Path("/downloadsDetail")
    @Produces(MediaType.TEXT_PLAIN)
    public String downloadsDetail(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for download detail; the decoding and merging are the same as
            // statisticsUser.
            String api = "/v5/ecode/statistics/downloadsDetail";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 查询审批列表
     */
    @GET
    @Path("/approvalList")
    @Produces(MediaType.TEXT_PLAIN)
    public String approvalList(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Remote path for the approval list; access still depends only on report right.
            String api = "/v5/ecode/statistics/approvalList";
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 设置案例类型
     */
    @POST
    @Path("/setCaseType")
    @Produces(MediaType.TEXT_PLAIN)
    public String setCaseType(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            // This write endpoint uses the same report-right gate as the read endpoints; no
            // separate write check is made here.
            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            String api = "/v5/ecode/statistics/setCaseType";


            // The POST endpoints add two headers: cid from the license and mobile from the current
            // user's UID. The GET endpoints send neither. The map is sized for its two entries.
            Map<String, String> headers = new HashMap<>(2);
            headers.put("cid", LicenseUtil.getCid());
            headers.put("mobile", EcodeManager.userMobile(user.getUID()));
            Map<String, String> params = new HashMap<>();
            // Parameters go as a map whose values are URL-encoded by getParamsMap, and the URL
            // itself carries no query string.
            String res = HttpManager.postEncoder(url + api, headers, getParamsMap(request));

            // The reply is decoded and parsed just as on the GET endpoints, so a reply that is not
            // JSON fails in the same way.
            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 设置奖励
     */
    @POST
    @Path("/setRewards")
    @Produces(MediaType.TEXT_PLAIN)
    public String setRewards(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            // Same right check as setCaseType before any change is forwarded.
            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            String api = "/v5/ecode/statistics/setRewards";

            // Headers are built the same way as in setCaseType: the license cid plus the mobile
            // looked up from the user's UID.
            Map<String, String> headers = new HashMap<>(2);
            headers.put("cid", LicenseUtil.getCid());
            headers.put("mobile", EcodeManager.userMobile(user.getUID()));
            Map<String, String> params = new HashMap<>();
            // Request parameters reach the remote side only through getParamsMap. Keys are
            // unchanged and each value is the first one, URL-encoded.
            String res = HttpManager.postEncoder(url + api, headers, getParamsMap(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 获取预览图
     */
    @GET
    @Path("/getPreviewImg")
    @Produces(MediaType.TEXT_PLAIN)
    public String getPreviewImg(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            // Although it sits beside setPreviewImg, this read goes out as a GET with a query
            // string and no cid or mobile headers.
            String api = "/v5/ecode/statistics/getPreviewImg";

            // The preview reply is merged into the result like any other statistics reply; no
            // image bytes are handled here.
            String res = HttpManager.get(url + api + getParams(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 设置预览图
     */
    @POST
    @Path("/setPreviewImg")
    @Produces(MediaType.TEXT_PLAIN)
    public String setPreviewImg(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("api_status", true);
        try {
            User user = HrmUserVarify.getUser(request, response);

            if (!EcodeUtil.checkReportRight(user)) {
                result.put("hasRight", false);
                return JSON.toJSONString(result);
            }

            String url = EcodeUtil.cloudStoreUrl();
            String api = "/v5/ecode/statistics/setPreviewImg";

            // Header setup matches the other POST endpoints, so the remote side receives the same
            // cid and mobile values.
            Map<String, String> headers = new HashMap<>(2);
            headers.put("cid", LicenseUtil.getCid());
            headers.put("mobile", EcodeManager.userMobile(user.getUID()));
            // The preview data travels as ordinary request parameters: only the first value of
            // each is sent, URL-encoded.
            String res = HttpManager.postEncoder(url + api, headers, getParamsMap(request));

            res = URLDecoder.decode(res, EncodeUtil.CODE_UTF8);
            JSONObject json = JSON.parseObject(res);

            result.putAll(json);

        } catch (Exception e) {
            result.put("api_status", false);
            result.put("code", ExceptionEnum.ERROR.getCode());
            result.put("msg", ExceptionEnum.ERROR.getMessage());
            e.printStackTrace();
        }
        return JSON.toJSONString(result);
    }

    /**
     * 把请求参数拼成查询串，每个参数只取第一个值
     */
    private String getParams(HttpServletRequest request) {
        // Builds the query string for the GET endpoints. It always starts with a question mark,
        // even when the request has no parameters.
        StringBuilder params = new StringBuilder();
        // The fixed params=params pair lets every real pair start with "&" and keeps the string
        // well formed when the map is empty.
        params.append("?params=params");
        Map<String, String[]> param = request.getParameterMap();
        // The raw Map.Entry type is why the key and value are cast below.
        for (Map.Entry map : param.entrySet()) {
            try {
                String key = (String) map.getKey();
                // Only index 0 is kept. For ?id=1&id=2 just id=1 is forwarded.
                String value = ((String[]) (String[]) map.getValue())[0];
                value = URLEncoder.encode(value, EncodeUtil.CODE_UTF8);
                // Both key and value are URL-encoded as UTF-8, so a value "a b" becomes a+b and
                // "&" becomes %26. Worked result: ?params=params&name=a+b.
                params.append("&").append(URLEncoder.encode(key, EncodeUtil.CODE_UTF8)).append("=").append(value);
            } catch (Exception e) {
                // A failing entry, such as one whose value array is empty, is printed and skipped.
                // Entries before and after it are still appended.
                e.printStackTrace();
            }
        }

        // Pairs follow the iteration order of the request's parameter map.
        return params.toString();
    }

    /**
     * Builds the parameter map for the POST endpoints. Unlike getParams it adds no params=params
     * entry and leaves keys unencoded, encoding only the values.
     */
    private Map<String, String> getParamsMap(HttpServletRequest request) {

        Map<String, String> params = new HashMap<>();

        Map<String, String[]> param = request.getParameterMap();
        for (Map.Entry map : param.entrySet()) {
            try {
                String key = (String) map.getKey();
                // As in getParams, only the first value of a repeated parameter is kept.
                String value = ((String[]) (String[]) map.getValue())[0];
                // Example: name=a b becomes the entry name -> a+b, since values are encoded here
                // before being handed to postEncoder.
                params.put(key, URLEncoder.encode(value, EncodeUtil.CODE_UTF8));
            } catch (Exception e) {
                // A failing entry is printed and left out of the map; the loop continues with the
                // rest.
                e.printStackTrace();
            }
        }
        // With no request parameters the map is returned empty rather than null.
        return params;
    }
}
