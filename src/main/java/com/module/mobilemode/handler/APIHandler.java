/*
 * Reads and writes the JSON form of a gateway API definition for import and export.
 * unzipWithImport loads api.json from a folder that is already extracted, parses it into an Api
 * and hands it to a callback together with that folder. testImport uses that path to check whether
 * the parsed id is already stored in Mobilemode_API. toJSON goes the other way, flattening an Api,
 * its group, parameters, error codes, result definitions and ranges into one JSONObject with
 * localized display texts.
 */
package com.module.mobilemode.handler;

import com.engine.mobilemode.constant.ComponentType;
import com.engine.mobilemode.service.PluginService;
import com.weaver.formmodel.gateway.bean.Api;
import com.weaver.formmodel.gateway.bean.ApiGroup;
import com.weaver.formmodel.gateway.bean.ErrorCode;
import com.weaver.formmodel.gateway.bean.FrontParameter;
import com.weaver.formmodel.gateway.bean.Range;
import com.weaver.formmodel.gateway.bean.ResultDefine;
import com.weaver.formmodel.gateway.bean.ServerParameter;
import com.weaver.formmodel.gateway.bean.SystemParameter;
import com.weaver.formmodel.gateway.constant.RangeType;
import com.weaver.formmodel.gateway.service.ApiGroupManager;
import com.weaver.formmodel.mobile.plugin.Plugin;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.model.VarFace;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.formmodel.util.StringHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.resource.ResourceComInfo;

public class APIHandler {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares this one object, which holds no per-call state.
     */
    private static APIHandler apiHandler = new APIHandler();

    /**
     * Private so that getInstance is the only way to obtain a handler.
     */
    private APIHandler() {
    }

    public static APIHandler getInstance() {
        return apiHandler;
    }

    /**
     * Counts rows in Mobilemode_API whose id equals the given value, which is bound as a query
     * parameter. Returns false when no row comes back, because countv keeps its start value of 0.
     */
    private boolean exists(String id) {
        String sql = "select count(1) as countv from Mobilemode_API where id = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, new Object[]{id});
        int countv = 0;
        // count(1) yields a single row, so one next() is enough.
        if (rs.next()) {
            countv = rs.getInt("countv");
        }
        return countv > 0;
    }

    /**
     * Extracts nothing itself: bizFolder must already hold api.json at its top level. The consumer
     * receives a fresh map with "tmpFolder" (bizFolder itself) and "api" (the parsed Api). Callers
     * read these keys by name and cast them, so renaming a key breaks them. A missing file, or
     * content that Api.toObject turns into null, throws RuntimeException with a localized message,
     * and then the consumer is never called.
     */
    public void unzipWithImport(File bizFolder, Consumer<Map<String, Object>> consumer) {
        File jsonFile = new File(bizFolder, "api.json");
        if (!jsonFile.exists()) {
            throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(389881, MobileCommonUtil.getLanguageForPC(), "导入文件中不存在名称为api.json的接口配置文件，请检查"));
        }
        String json = FileHelper.loadFile(jsonFile.getAbsolutePath());
        Api api = Api.toObject(json);
        if (api == null) {
            throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(389882, MobileCommonUtil.getLanguageForPC(), "api.json文件的内容不正确，请检查"));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tmpFolder", bizFolder);
        map.put("api", api);
        consumer.accept(map);
    }

    /**
     * Returns true only when the id in api.json is not yet stored, so importing would overwrite
     * nothing. Errors from reading or parsing the file propagate to the caller.
     */
    public boolean testImport(File bizFolder) {
        // A holder is needed because the lambda cannot assign a local variable of this method.
        VarFace<Boolean> isExists = new VarFace<>();
        unzipWithImport(bizFolder, map -> {
            Api api = (Api) map.get("api");
            //	判断id是否存在
            isExists.set(exists(api.getId()));
        });
        // The callback runs synchronously inside unzipWithImport, so the flag is already set when
        // it is read here.
        return !isExists.get();
    }

    /**
     * ImpExpMobilemodeAPIUtil writes this result out as api.json for export. A null api gives an
     * empty object. Otherwise the result has the keys basic, frontParameter, serverParameter,
     * systemParameter, errorCode, resultDefine and range. Each enum is written twice, once as its
     * name() and once as a "Face" display text, and langid picks the language wherever a getFace
     * or getText call accepts it.
     */
    public JSONObject toJSON(Api api, int langid) throws Exception {
        JSONObject apiObj = new JSONObject();
        if (api == null) return apiObj;
        //	基本信息
        {
            JSONObject apiBasicObj = new JSONObject();
            apiBasicObj.put("id", api.getId());
            apiBasicObj.put("name", api.getName());
            apiBasicObj.put("remark", api.getRemark());
            apiBasicObj.put("isSys", api.getIsSys());
            apiBasicObj.put("type", api.getType().name());
            apiBasicObj.put("typeFace", api.getType().getFace(langid));
            apiBasicObj.put("isEnabled", api.getIsEnabled());
            //	分组
            {
                JSONObject apiBasicGroupObj = new JSONObject();
                // The group is looked up by id rather than taken from the Api. When no group
                // matches, "group" is still present as an empty object.
                ApiGroup apiGroup = ApiGroupManager.getInstance().getApiGroupById(api.getGroupid());
                if (apiGroup != null) {
                    apiBasicGroupObj.put("id", apiGroup.getId());
                    apiBasicGroupObj.put("name", apiGroup.getName());
                    apiBasicGroupObj.put("remark", apiGroup.getRemark());
                }
                apiBasicObj.put("group", apiBasicGroupObj);
            }
            //	前端
            {
                JSONObject apiBasicFrontObj = new JSONObject();
                apiBasicFrontObj.put("path", api.getFrontPath());
                apiBasicFrontObj.put("requestMethod", api.getFrontRequestMethod().name());
                apiBasicFrontObj.put("requestMethodFace", api.getFrontRequestMethod().getFace());
                apiBasicFrontObj.put("requestBodyEnabled", api.getFrontRequestBodyEnabled());
                // The concatenation always yields a string ending in a space, so the value is
                // never null. A null description becomes "null ".
                apiBasicFrontObj.put("requestBodyDesc", api.getFrontRequestBodyDesc() + " ");
                apiBasicObj.put("front", apiBasicFrontObj);
            }
            //	后端
            {
                JSONObject apiBasicServerObj = new JSONObject();
                apiBasicServerObj.put("addr", api.getServerAddr());
                apiBasicServerObj.put("path", api.getServerPath());

                apiBasicServerObj.put("requestMethod", api.getServerRequestMethod().name());
                apiBasicServerObj.put("requestMethodFace", api.getServerRequestMethod().getFace());

                //	超时设置
                {
                    apiBasicServerObj.put("timeout", api.getServerTimeout());
                    apiBasicServerObj.put("cachetime", api.getServerCacheTime());
                }
                apiBasicObj.put("server", apiBasicServerObj);
            }
            //	返回
            {
                JSONObject apiBasicReturnObj = new JSONObject();
                apiBasicReturnObj.put("contentType", api.getReturnContentType().name());
                apiBasicReturnObj.put("contentTypeFace", api.getReturnContentType().getFace());
                // Uses the same trailing-space concatenation as requestBodyDesc.
                apiBasicReturnObj.put("resultExample", api.getReturnResultExample() + " ");
                apiBasicObj.put("return", apiBasicReturnObj);
            }
            // Creator and modifier are held as numeric ids, but the JSON gets the resource names
            // that ResourceComInfo returns for them.
            ResourceComInfo resourceComInfo = new ResourceComInfo();
            apiBasicObj.put("creator", resourceComInfo.getResourcename(String.valueOf(api.getCreator())));
            apiBasicObj.put("createTime", api.getCreateTime());
            apiBasicObj.put("modifier", resourceComInfo.getResourcename(String.valueOf(api.getModifier())));
            apiBasicObj.put("modifyTime", api.getModifyTime());
            apiObj.put("basic", apiBasicObj);
        }
        //	前端参数
        {
            JSONArray apiFrontParameterArr = new JSONArray();
            List<FrontParameter> frontParameters = api.getFrontParameters();
            for (FrontParameter parameter : frontParameters) {
                JSONObject obj = new JSONObject();
                obj.put("id", parameter.getId());
                obj.put("name", parameter.getName());
                obj.put("type", parameter.getType().name());
                obj.put("typeFace", parameter.getType().getFace());
                obj.put("required", parameter.getRequired());
                obj.put("defaultValue", parameter.getDefaultValue());
                obj.put("remark", parameter.getRemark());
                apiFrontParameterArr.add(obj);
            }
            apiObj.put("frontParameter", apiFrontParameterArr);
        }
        //	后端参数
        {
            JSONArray apiServerParameterArr = new JSONArray();
            List<ServerParameter> serverParameters = api.getServerParameters();
            for (ServerParameter parameter : serverParameters) {
                JSONObject obj = new JSONObject();
                obj.put("id", parameter.getId());
                obj.put("name", parameter.getName());
                obj.put("position", parameter.getPosition().name());
                obj.put("positionFace", parameter.getPosition().getFace());
                obj.put("frontParameterId", parameter.getFrontParameterId());
                apiServerParameterArr.add(obj);
            }
            apiObj.put("serverParameter", apiServerParameterArr);
        }
        //	系统参数
        {
            JSONArray apiSystemParameterArr = new JSONArray();
            List<SystemParameter> systemParameters = api.getSystemParameters();
            for (SystemParameter parameter : systemParameters) {
                JSONObject obj = new JSONObject();
                obj.put("id", parameter.getId());
                obj.put("name", parameter.getName());
                obj.put("position", parameter.getPosition().name());
                obj.put("positionFace", parameter.getPosition().getFace());
                obj.put("systemVariable", parameter.getSystemVariable().name());
                obj.put("systemVariableFace", parameter.getSystemVariable().getFace(langid));
                apiSystemParameterArr.add(obj);
            }
            apiObj.put("systemParameter", apiSystemParameterArr);
        }
        //	错误码
        {
            JSONArray apiErrorCodeArr = new JSONArray();
            List<ErrorCode> errorCodes = api.getErrorCodes();
            for (ErrorCode errorCode : errorCodes) {
                JSONObject obj = new JSONObject();
                obj.put("id", errorCode.getId());
                obj.put("code", errorCode.getCode());
                obj.put("message", errorCode.getMessage());
                obj.put("remark", errorCode.getRemark());
                apiErrorCodeArr.add(obj);
            }
            apiObj.put("errorCode", apiErrorCodeArr);
        }
        //	返回结果定义
        {
            JSONArray apiResultDefineArr = new JSONArray();
            List<ResultDefine> resultDefines = api.getResultDefines();
            for (ResultDefine resultDefine : resultDefines) {
                JSONObject obj = new JSONObject();
                obj.put("id", resultDefine.getId());
                obj.put("name", resultDefine.getName());
                // null2String makes the alias and the value mapping strings rather than JSON
                // nulls.
                obj.put("aliasName", StringHelper.null2String(resultDefine.getAliasName()));
                // The remark is localized through Util.formatMultiLang, with the language id
                // passed as a string. The localized text also feeds remarkPy through
                // MobileCommonUtil.getPingYin.
                String remark = Util.formatMultiLang(resultDefine.getRemark(), StringHelper.null2String(Integer.valueOf(langid)));
                obj.put("remark", remark);
                obj.put("remarkPy", MobileCommonUtil.getPingYin(remark));
                obj.put("type", resultDefine.getType().name());
                obj.put("typeFace", resultDefine.getType().getFace());
                obj.put("valueMapping", StringHelper.null2String(resultDefine.getValueMapping()));
                apiResultDefineArr.add(obj);
            }
            apiObj.put("resultDefine", apiResultDefineArr);
        }
        //	适用范围
        {
            JSONArray apiRangeArr = new JSONArray();
            List<Range> ranges = api.getRanges();
            for (Range range : ranges) {
                JSONObject obj = new JSONObject();
                // valueFace turns the raw range value into display text. For CATEGORY the value
                // must be the name of a ComponentType constant; for PLUGIN it is a plugin id
                // looked up through PluginService. Any other type leaves valueFace empty.
                RangeType rangeType = range.getType();
                obj.put("id", range.getId());
                obj.put("type", rangeType.name());
                obj.put("typeFace", rangeType.getFace());
                String value = range.getValue();
                String valueFace = "";
                try {
                    if (rangeType == RangeType.CATEGORY) {
                        valueFace = ComponentType.valueOf(value).getText(langid);
                    } else if (rangeType == RangeType.PLUGIN) {
                        Plugin plugin = PluginService.getInstance().getPluginById(value);
                        valueFace = plugin.getText(langid);
                    }
                } catch (Exception ex) {
                    // A failure while resolving the text is only logged, and valueFace stays "".
                    // For example, a CATEGORY value that names no constant makes Enum.valueOf
                    // throw IllegalArgumentException, and the range is still exported.
                    MobileCommonUtil.log(APIHandler.class, ex);
                }

                obj.put("value", value);
                obj.put("valueFace", valueFace);
                apiRangeArr.add(obj);
            }
            apiObj.put("range", apiRangeArr);
        }
        return apiObj;
    }
}
