/* Stand-in for the OA host's com.weaver.formmodel.gateway.bean.Api (the host is not available): a gateway API with its parameters; reads and writes the JSON layout of its export file (api.json). */
package com.weaver.formmodel.gateway.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.weaver.formmodel.gateway.constant.ApiType;
import com.weaver.formmodel.gateway.constant.ContentType;
import com.weaver.formmodel.gateway.constant.ParameterPosition;
import com.weaver.formmodel.gateway.constant.ParameterType;
import com.weaver.formmodel.gateway.constant.RangeType;
import com.weaver.formmodel.gateway.constant.RequestMethod;
import com.weaver.formmodel.gateway.constant.ResultType;
import com.weaver.formmodel.gateway.constant.SystemVariable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weaver.hrm.User;

public class Api {

    private String id;
    private String name;
    private String remark;
    private int isSys;
    private ApiType type = ApiType.INTERNAL;
    private int isEnabled = 1;
    private String groupid;
    private ApiGroup group;
    private String frontPath;
    private RequestMethod frontRequestMethod = RequestMethod.GET;
    private int frontRequestBodyEnabled;
    private String frontRequestBodyDesc = "";
    private String serverAddr;
    private String serverPath;
    private RequestMethod serverRequestMethod = RequestMethod.GET;
    private int serverTimeout;
    private int serverCacheTime;
    private ContentType returnContentType = ContentType.JSON;
    private String returnResultExample = "";
    private int creator;
    private String createTime;
    private int modifier;
    private String modifyTime;
    private List<FrontParameter> frontParameters = new ArrayList<FrontParameter>();
    private List<ServerParameter> serverParameters = new ArrayList<ServerParameter>();
    private List<SystemParameter> systemParameters = new ArrayList<SystemParameter>();
    private List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
    private List<ResultDefine> resultDefines = new ArrayList<ResultDefine>();
    private List<Range> ranges = new ArrayList<Range>();

    /**
     * Reads the layout {basic:{id,name,remark,isSys,type,isEnabled,group:{id,name,remark},front:{path,requestMethod,
     * requestBodyEnabled,requestBodyDesc},server:{addr,path,requestMethod,timeout,cachetime},return:{contentType,resultExample},
     * creator,createTime,modifier,modifyTime}, frontParameter:[], serverParameter:[], systemParameter:[], errorCode:[],
     * resultDefine:[], range:[]}; null when the text is not such an object.
     */
    public static Api toObject(String json) {
        JSONObject o;
        try {
            o = JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
        if (o == null || !(o.get("basic") instanceof JSONObject)) {
            return null;
        }
        JSONObject basic = o.getJSONObject("basic");
        Api api = new Api();
        api.id = str(basic, "id");
        api.name = str(basic, "name");
        api.remark = str(basic, "remark");
        api.isSys = num(basic.get("isSys"));
        api.type = enumOf(ApiType.class, basic.getString("type"), ApiType.INTERNAL);
        api.isEnabled = num(basic.get("isEnabled"));
        ApiGroup group = new ApiGroup();
        JSONObject g = basic.getJSONObject("group");
        if (g != null) {
            group.setId(str(g, "id"));
            group.setName(str(g, "name"));
            group.setRemark(str(g, "remark"));
        }
        api.group = group;
        api.groupid = group.getId();
        JSONObject front = obj(basic, "front");
        api.frontPath = str(front, "path");
        api.frontRequestMethod = enumOf(RequestMethod.class, front.getString("requestMethod"), RequestMethod.GET);
        api.frontRequestBodyEnabled = num(front.get("requestBodyEnabled"));
        api.frontRequestBodyDesc = str(front, "requestBodyDesc").trim();
        JSONObject server = obj(basic, "server");
        api.serverAddr = str(server, "addr");
        api.serverPath = str(server, "path");
        api.serverRequestMethod = enumOf(RequestMethod.class, server.getString("requestMethod"), RequestMethod.GET);
        api.serverTimeout = num(server.get("timeout"));
        api.serverCacheTime = num(server.get("cachetime"));
        JSONObject ret = obj(basic, "return");
        api.returnContentType = enumOf(ContentType.class, ret.getString("contentType"), ContentType.JSON);
        api.returnResultExample = str(ret, "resultExample").trim();
        api.creator = num(basic.get("creator"));
        api.createTime = str(basic, "createTime");
        api.modifier = num(basic.get("modifier"));
        api.modifyTime = str(basic, "modifyTime");
        for (JSONObject p : rows(o, "frontParameter")) {
            FrontParameter f = new FrontParameter();
            f.setId(str(p, "id"));
            f.setName(str(p, "name"));
            f.setType(enumOf(ParameterType.class, p.getString("type"), ParameterType.STRING));
            f.setRequired(num(p.get("required")));
            f.setDefaultValue(str(p, "defaultValue"));
            f.setRemark(str(p, "remark"));
            api.frontParameters.add(f);
        }
        for (JSONObject p : rows(o, "serverParameter")) {
            ServerParameter s = new ServerParameter();
            s.setId(str(p, "id"));
            s.setName(str(p, "name"));
            s.setPosition(enumOf(ParameterPosition.class, p.getString("position"), ParameterPosition.QUERY));
            s.setFrontParameterId(str(p, "frontParameterId"));
            api.serverParameters.add(s);
        }
        for (JSONObject p : rows(o, "systemParameter")) {
            SystemParameter s = new SystemParameter();
            s.setId(str(p, "id"));
            s.setName(str(p, "name"));
            s.setPosition(enumOf(ParameterPosition.class, p.getString("position"), ParameterPosition.QUERY));
            s.setSystemVariable(enumOf(SystemVariable.class, p.getString("systemVariable"), SystemVariable.USER_ID));
            api.systemParameters.add(s);
        }
        for (JSONObject p : rows(o, "errorCode")) {
            ErrorCode e = new ErrorCode();
            e.setId(str(p, "id"));
            e.setCode(str(p, "code"));
            e.setMessage(str(p, "message"));
            e.setRemark(str(p, "remark"));
            api.errorCodes.add(e);
        }
        for (JSONObject p : rows(o, "resultDefine")) {
            ResultDefine r = new ResultDefine();
            r.setId(str(p, "id"));
            r.setName(str(p, "name"));
            r.setAliasName(str(p, "aliasName"));
            r.setRemark(str(p, "remark"));
            r.setType(enumOf(ResultType.class, p.getString("type"), ResultType.STRING));
            r.setValueMapping(str(p, "valueMapping"));
            api.resultDefines.add(r);
        }
        for (JSONObject p : rows(o, "range")) {
            Range r = new Range();
            r.setId(str(p, "id"));
            r.setType(enumOf(RangeType.class, p.getString("type"), RangeType.CATEGORY));
            r.setValue(str(p, "value"));
            api.ranges.add(r);
        }
        return api;
    }

    /** The API in the layout toObject reads (creator and modifier as user ids). */
    public String toJSONString() {
        JSONObject basic = new JSONObject(true);
        basic.put("id", id);
        basic.put("name", name);
        basic.put("remark", remark);
        basic.put("isSys", isSys);
        basic.put("type", type.name());
        basic.put("isEnabled", isEnabled);
        JSONObject g = new JSONObject(true);
        g.put("id", getGroupid());
        if (group != null) {
            g.put("name", group.getName());
            g.put("remark", group.getRemark());
        }
        basic.put("group", g);
        JSONObject front = new JSONObject(true);
        front.put("path", frontPath);
        front.put("requestMethod", frontRequestMethod.name());
        front.put("requestBodyEnabled", frontRequestBodyEnabled);
        front.put("requestBodyDesc", frontRequestBodyDesc);
        basic.put("front", front);
        JSONObject server = new JSONObject(true);
        server.put("addr", serverAddr);
        server.put("path", serverPath);
        server.put("requestMethod", serverRequestMethod.name());
        server.put("timeout", serverTimeout);
        server.put("cachetime", serverCacheTime);
        basic.put("server", server);
        JSONObject ret = new JSONObject(true);
        ret.put("contentType", returnContentType.name());
        ret.put("resultExample", returnResultExample);
        basic.put("return", ret);
        basic.put("creator", creator);
        basic.put("createTime", createTime);
        basic.put("modifier", modifier);
        basic.put("modifyTime", modifyTime);
        JSONObject o = new JSONObject(true);
        o.put("basic", basic);
        JSONArray a = new JSONArray();
        for (FrontParameter f : frontParameters) {
            a.add(row("id", f.getId(), "name", f.getName(), "type", f.getType().name(), "required", f.getRequired(),
                    "defaultValue", f.getDefaultValue(), "remark", f.getRemark()));
        }
        o.put("frontParameter", a);
        a = new JSONArray();
        for (ServerParameter s : serverParameters) {
            a.add(row("id", s.getId(), "name", s.getName(), "position", s.getPosition().name(), "frontParameterId", s.getFrontParameterId()));
        }
        o.put("serverParameter", a);
        a = new JSONArray();
        for (SystemParameter s : systemParameters) {
            a.add(row("id", s.getId(), "name", s.getName(), "position", s.getPosition().name(), "systemVariable", s.getSystemVariable().name()));
        }
        o.put("systemParameter", a);
        a = new JSONArray();
        for (ErrorCode e : errorCodes) {
            a.add(row("id", e.getId(), "code", e.getCode(), "message", e.getMessage(), "remark", e.getRemark()));
        }
        o.put("errorCode", a);
        a = new JSONArray();
        for (ResultDefine r : resultDefines) {
            a.add(row("id", r.getId(), "name", r.getName(), "aliasName", r.getAliasName(), "remark", r.getRemark(),
                    "type", r.getType().name(), "valueMapping", r.getValueMapping()));
        }
        o.put("resultDefine", a);
        a = new JSONArray();
        for (Range r : ranges) {
            a.add(row("id", r.getId(), "type", r.getType().name(), "value", r.getValue()));
        }
        o.put("range", a);
        return o.toJSONString();
    }

    /** Marks the API as created (when new) and modified by user now. */
    public Api fillMetaInfo(User user) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int uid = user == null ? 0 : user.getUID();
        if (creator <= 0 || createTime == null || createTime.length() == 0) {
            creator = uid;
            createTime = now;
        }
        modifier = uid;
        modifyTime = now;
        return this;
    }

    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    private static List<JSONObject> rows(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        Object v = o.get(key);
        if (v instanceof JSONArray) {
            for (Object item : (JSONArray) v) {
                if (item instanceof JSONObject) {
                    list.add((JSONObject) item);
                }
            }
        }
        return list;
    }

    private static JSONObject obj(JSONObject o, String key) {
        Object v = o.get(key);
        return v instanceof JSONObject ? (JSONObject) v : new JSONObject();
    }

    private static String str(JSONObject o, String key) {
        Object v = o.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        String s = v == null ? "" : String.valueOf(v).trim();
        if ("true".equalsIgnoreCase(s)) {
            return 1;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String name, E def) {
        if (name == null) {
            return def;
        }
        try {
            return Enum.valueOf(type, name.trim());
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsSys() {
        return isSys;
    }

    public void setIsSys(int isSys) {
        this.isSys = isSys;
    }

    public ApiType getType() {
        return type;
    }

    public void setType(ApiType type) {
        this.type = type;
    }

    public int getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(int isEnabled) {
        this.isEnabled = isEnabled;
    }

    /** The group id; taken from the group object when none was set. */
    public String getGroupid() {
        if ((groupid == null || groupid.length() == 0) && group != null) {
            return group.getId();
        }
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public ApiGroup getGroup() {
        if (group == null) {
            group = new ApiGroup();
            group.setId(groupid);
        }
        return group;
    }

    public void setGroup(ApiGroup group) {
        this.group = group;
    }

    public String getFrontPath() {
        return frontPath;
    }

    public RequestMethod getFrontRequestMethod() {
        return frontRequestMethod;
    }

    public int getFrontRequestBodyEnabled() {
        return frontRequestBodyEnabled;
    }

    public String getFrontRequestBodyDesc() {
        return frontRequestBodyDesc;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public RequestMethod getServerRequestMethod() {
        return serverRequestMethod;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public int getServerCacheTime() {
        return serverCacheTime;
    }

    public ContentType getReturnContentType() {
        return returnContentType;
    }

    public String getReturnResultExample() {
        return returnResultExample;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public List<FrontParameter> getFrontParameters() {
        return frontParameters;
    }

    public List<ServerParameter> getServerParameters() {
        return serverParameters;
    }

    public List<SystemParameter> getSystemParameters() {
        return systemParameters;
    }

    public List<ErrorCode> getErrorCodes() {
        return errorCodes;
    }

    public List<ResultDefine> getResultDefines() {
        return resultDefines;
    }

    public List<Range> getRanges() {
        return ranges;
    }

}
