/*
 * Imports exported applications from an uploaded zip: it unpacks the archive, finds one JSON data
 * file per app folder, and writes each known table section of that JSON into the database. Rows
 * are matched mostly on uuid; a missing row is first inserted with just its key, then an UPDATE
 * built from the JSON keys that are real columns fills it. Sections run in a fixed order because
 * earlier ones fill maps from exported ids to local ids, and later ones need those maps to rewrite
 * references. Form data tables are created or altered to fit the imported fields.
 */
package com.module.datacenter.app.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.formmode.page.util.Util;
import com.engine.core.exception.ECException;
import com.engine.edc.cache.EdcFormComInfo;
import com.engine.edc.entity.EdcDataSourceField;
import com.engine.edc.util.DBUtil;
import com.engine.edc.util.EDCUtil;
import com.engine.edc.util.UUID;
import com.weaver.system.ZipUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.ConnectionPool;
import weaver.conn.RecordSet;
import weaver.file.FileUpload;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.LabelUtil;
import weaver.general.TimeUtil;
import weaver.hrm.User;
import weaver.servicefiles.DataSourceXML;
import weaver.system.SystemComInfo;
import weaver.systeminfo.SystemEnv;
import weaver.wechat.util.Utils;
import weaver.workflow.form.FormManager;

/**
 * One instance serves one upload: the constructor takes the group name, zip path and user, and the
 * fields below build up counts, ids and names across all apps found in that zip. None of them is
 * reset between calls, so a second uploadAppData() call on the same instance would add to the
 * first call's results.
 */
public class UploadAppUtil {

    /**
     * Import log id written into each detail log row and used by updateImpExpLog to find the log
     * row to change; when it is empty, uploadAppData(JSONObject) calls insertImpExpLog instead of
     * updateImpExpLog.
     */
    private String logid = null;

    /**
     * App ids seen so far in this upload; updateImpExpLog joins them with commas, so after two
     * apps the log row's appid holds a value such as 31,32.
     */
    private List<String> appids = new ArrayList<>();

    /**
     * Path of the uploaded zip; its parent directory is also the directory into which dataFielPath
     * unpacks the archive and its inner zips.
     */
    private String fieldPath;
    /**
     * Database flags are computed once per instance from a fresh RecordSet; at most one of the
     * three is true, and getDbType, altertable, isSameDbType and hasExistsTable choose their SQL
     * and type names by them.
     */
    private boolean isSqlserver = "sqlserver".equals(new RecordSet().getDBType());
    private boolean isOracle = "oracle".equals(new RecordSet().getDBType());
    private boolean isMysql = "mysql".equals(new RecordSet().getDBType());
    /**
     * Turns multilingual name text into label ids for workflow_bill.namelabel and
     * workflow_billfield.fieldlabel.
     */
    private LabelUtil labelUtil = new LabelUtil();
    /**
     * Counts JSON files that reached the import step; uploadAppData() reports the error label when
     * it is still zero after all files.
     */
    private int successCount = 0;
    /**
     * Group name chosen by the caller; when empty, the group carried inside each app package is
     * used instead.
     */
    private String appGroups;
    /**
     * Creation date and time stamped on newly imported apps; taken once when the instance is
     * built, so all apps in one upload share the same values.
     */
    private String currentDate = TimeUtil.getCurrentDateString();
    /**
     * substring(11) keeps the characters from index 11 on, which is the time part when the string
     * is the date, one space, then the time.
     */
    private String currentTime = TimeUtil.getCurrentTimeString().substring(11);
    /**
     * Column name of the extension field that is added to a form's data table, and registered as a
     * form field, the first time an extend-attribute row for that form is imported.
     */
    private static final String EDC_EXTEND_FILED= "edc_field";

    /**
     * Local ids of the imported apps, one entry per edc_app section with a uuid, returned under
     * the key id.
     */
    private List<String> appid = new ArrayList<>();
    /**
     * Names as read from edc_app at the moment the row is found or inserted, before this import
     * updates it, returned under the key name.
     */
    private List<String> appname = new ArrayList<>();

    /**
     * Supplies the language for label lookups and the uid written as creator of new apps and
     * groups.
     */
    private User user;

    /**
     * Only stores its arguments; all file and database work starts in uploadAppData().
     */
    public UploadAppUtil(String appGroups, String fieldPath, User user) {
        this.appGroups = appGroups;
        this.fieldPath = fieldPath;
        this.user = user;
    }

    /**
     * Returns status true with the id and name lists when no error was recorded; otherwise the map
     * holds only errormsg from label 512293, both when nothing was imported and when any step
     * threw. An exception in one file stops the files after it, and rows written before the
     * exception are not undone by this method.
     */
    public Map<String, Object> uploadAppData() {
        Map<String, Object> resMap = new HashMap<>();
        String parentPath = null;
        InputStream is = null;
        try {
            File zipFile = new File(fieldPath);
            parentPath = zipFile.getParent();
            // Unpacks the zip and returns one data file path per app folder; an empty list means
            // the file was missing or was not a zip, which ends with the zero-count error.
            List<String> dataFielPath = dataFielPath(zipFile);
            for (String file : dataFielPath) {
                // Files of other types are skipped and do not count toward successCount.
                if (file.endsWith(".json")) {
                    is = new BufferedInputStream(new FileInputStream(file));
                    // The whole file is gathered as bytes in 2048-byte chunks before decoding, so
                    // a multi-byte UTF-8 character split across two chunks is still decoded
                    // correctly.
                    int len = 0;
                    byte[] b = new byte[2048];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((len = is.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }
                    // Decodes as UTF-8 whatever the platform default charset is.
                    String appdataStr = new String(bos.toByteArray(), "UTF-8");
                    // Empty files are skipped and are not counted.
                    if (EDCUtil.isNotEmpty(appdataStr)) {
                        handleAppDataStr(appdataStr);
                    }
                }
            }
            // Zero means no file passed handleAppDataStr's checks, for example a zip whose JSON
            // files all lack a version starting with after or lack fillintype.
            if (successCount == 0) {
                resMap.put("errormsg", SystemEnv.getHtmlLabelName(512293, user.getLanguage()));
            }
        } catch (Exception e) {
            // Any exception from unpacking, parsing or a database step lands here and sets the
            // same message as the zero-count case; the stack trace goes to standard error.
            resMap.put("errormsg", SystemEnv.getHtmlLabelName(512293, user.getLanguage()));
            e.printStackTrace();
        } finally {
            // Closes the stream held in is once the loop ends or throws; a close failure is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The success keys are added only when no error was recorded, so a caller can test for
        // errormsg alone.
        if (!resMap.containsKey("errormsg")) {
            resMap.put("status", true);
            resMap.put("id", appid);
            resMap.put("name", appname);
        }
        return resMap;
    }

    /**
     * 解析单个App的json
     *
     * @param appData
     */
    private void handleAppDataStr(String appData) {
        // 仅处理 version 以 after 开头的新版本数据.
        JSONObject jo = JSONObject.parseObject(appData);
        // version and fillintype must both be present; fillintype is read again later from the
        // same object to decide whether the free-layout tables are imported.
        String version = jo.getString("version");
        String fillintype = jo.getString("fillintype");
        if (EDCUtil.isEmpty(version) || EDCUtil.isEmpty(fillintype)) {
            return;
        }
        // Only versions beginning with after are imported; other versions are skipped silently.
        // successCount grows only after the import returns, so a file whose import throws is not
        // counted and its exception reaches uploadAppData().
        if (version.startsWith("after")) {
            uploadAppData(jo);
            successCount++;
        }
    }

    /**
     * 新版本应用导入.
     *
     * @param appJo
     */
    private void uploadAppData(JSONObject appJo) {
        // Set when edc_app already had this uuid; then creator, createdate and createtime keep
        // their stored values instead of taking the importing user and the instance date and time.
        boolean update = false;
        // Local app id; it shadows the appid list field and stays null until the edc_app section
        // is found, so log rows written for the path, version and group carry a null appid.
        String appid = null;
        //应用分组.
        String groupid = "-1";
        // Local ids of the path and path version; both stay null when their sections are absent,
        // and later sections then write null into their pathid and versionid columns.
        String pathversionid = null;
        String pathid = null;

        /**
         对应关系：
         centerid -> id map
         表单.
         */
        Map<String, String> pageidMap = new HashMap<>(); // key:center表的id  value 系统表id .对于相同的表编码,使用老的id,对于新增的编码,使用新的id.
        // Export form id to local workflow_bill id; fields, detail props, page data, sheets,
        // styles, combines, parse rows and layout pages all read it to rewrite form references.
        Map<String, String> formidMap = new HashMap<>();
        // Export edc_node_v id to local id; used for node parent ids, node operators, node menus
        // and field properties.
        Map<String, String> nodeidMap = new HashMap<>();
        // Export workflow_billfield id to local id; used by linked fields, page JSON, field
        // properties, parse rows, select items, relations, combines and components.
        Map<String, String> fieldidMap = new HashMap<>();
        // Export edc_formcombine id to local id; used for the mainid of combine details and
        // combine tables.
        Map<String, String> combineidMap = new HashMap<>();
        // Export edc_task id to local id; used by task nodes, steps, logs, operators, operator
        // rules and the taskid of main-table data rows.
        Map<String, String> taskidMap = new HashMap<>();
        // Export edc_tasknode id to local id; used for task node parents, steps, logs, task
        // operators and operator rules.
        Map<String, String> tasknodeidMap = new HashMap<>();
        // Export form id to the table name the form had in the exporting system; the table's data
        // rows are stored in the package under that old name.
        Map<String, String> oldMainTableMap = new HashMap<>();
        // Export mode_selectitempage id to local id; used for the mainid of page details and the
        // pubchoiceid of fields.
        Map<String, String> oldPubCommonChoiseMap = new HashMap<>();
        // Export mode_selectitempagedetail id to local id; used to rewrite detail pid values once
        // all details exist.
        Map<String, String> oldPubCommonChoiseDetailMap = new HashMap<>();
        // Export path version id to local id; used for the versionnodeid of task nodes.
        Map<String, String> oldPathversionMap = new HashMap<>();
        // Export edc_pagesheet id to local id; used to rewrite the comma lists in sheetIds of
        // nodes and task nodes.
        Map<String, String> sheetidMap = new HashMap<>();
        // Local data tables are named with this prefix plus the form id without its minus sign:
        // form -12 gets edc_uf_table12 and its detail table edc_uf_table12_dt1.
        String prefixTableName = "edc_uf_table";
        String appname = "";

        // getJsonObject returns null for a missing or empty key, so each absent section is
        // skipped; the same rule holds for getJsonArray below.
        JSONObject edc_path = getJsonObject(appJo, "edc_path");
        if (edc_path != null) {
            String uuid = edc_path.getString("uuid");
            // Without a uuid the path section is skipped and pathid stays null.
            if (EDCUtil.isNotEmpty(uuid)) {
                // 检查是否存在路径，根据 UUID 查询
                Map<String, String> edcMap = (Map)DBUtil.queryForObject("select * from edc_path where uuid = ?", Map.class, new Object[]{uuid});
                // Upsert pattern used by nearly every section below: find the row by uuid, and if
                // absent insert a row holding only the uuid and read it back, so the database
                // supplies the id; the UPDATE that follows then fills the other columns in both
                // cases.
                if (edcMap != null) {
                    pathid = edcMap.get("id");
                } else {
                    // 插入新的路径记录
                    DBUtil.update("insert into edc_path (uuid) values (?)", new Object[]{uuid});
                    edcMap = (Map) DBUtil.queryForObject("select * from edc_path where uuid = ?", Map.class, new Object[]{uuid});
                    pathid = edcMap.get("id");
                }

                // 构造动态更新语句
                StringBuilder updateStr = new StringBuilder();
                // Values are collected in the same order as the ? marks appended, and the row id
                // is added last for the WHERE clause.
                List<Object> params = new ArrayList<>();

                // 遍历 JSONObject 中的字段，动态构造更新语句
                for (Object key : edc_path.keySet()) {
                    String keyStr = key.toString();
                    // A JSON key becomes a column only when the row map read back has a key
                    // spelled the same way; id is left out so the local id is kept.
                    if (edcMap.containsKey(keyStr) && !keyStr.equals("id")) {
                        // 排除 ID 字段，逐一更新
                        updateStr.append(keyStr).append("=?,");
                        // emptyToNull stores empty strings as null.
                        params.add(emptyToNull(edc_path.get(keyStr)));
                    }
                }

                // 去除最后的逗号
                updateStr.deleteCharAt(updateStr.length() - 1);

                // 添加 path ID 参数到更新语句
                params.add(pathid);

                // 执行动态更新
                DBUtil.update("update edc_path set " + updateStr.toString() + " where id = ?", params.toArray());

                // 记录日志
                insertImpExpDetailLog("edc_path", "edc_path" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
            }
        }


        // Path version: same upsert by uuid, but pathid always takes the local path id, and the
        // exported id is remembered for the task nodes.
        JSONObject pathversionJo = getJsonObject(appJo, "edc_pathversions");
        if (pathversionJo != null) {
            // The exported uuid is the only match key for the version row.
            String pathversionuuid = pathversionJo.getString("uuid");

            // 检查 pathversionuuid 对应的记录是否存在
            Map<String, String> pathversionMap = (Map) DBUtil.queryForObject("select * from edc_pathversions where uuid = ?", Map.class, new Object[]{pathversionuuid});

            // A missing version row is inserted with its uuid alone, and the select reads it back
            // for the generated id.
            if (pathversionMap == null) {
                // 不存在则插入新记录
                DBUtil.update("insert into edc_pathversions (uuid) values(?)", new Object[]{pathversionuuid});
                pathversionMap = (Map) DBUtil.queryForObject("select * from edc_pathversions where uuid = ? ", Map.class, new Object[]{pathversionuuid});
            }

            // 获取新的 pathversion ID
            pathversionid = pathversionMap.get("id");

            // 将旧的 pathversionid 和新的 pathversionid 放入 map 中
            oldPathversionMap.put(pathversionJo.getString("id"), pathversionid);

            // 动态构造更新语句
            StringBuilder updateStr = new StringBuilder();
            List<Object> params = new ArrayList<>();

            // Keys are handled in JSON order: pathid is replaced, showorder is written only when
            // non-empty, and other keys are copied when they name a column.
            for (Object key : pathversionJo.keySet()) {
                String keyStr = key.toString();

                // pathid is rewritten even when the JSON value is empty, so a null pathid from a
                // missing path section is stored as null.
                if (keyStr.equalsIgnoreCase("pathid")) {
                    // 特殊处理 pathid
                    updateStr.append(" pathid=?,");
                    params.add(emptyToNull(pathid));
                    continue;
                }

                // An empty showorder is skipped rather than set to null, leaving the stored value
                // in place.
                if (keyStr.equalsIgnoreCase("showorder")) {
                    // 特殊处理 showorder
                    if (EDCUtil.isNotEmpty(pathversionJo.get(keyStr))) {
                        updateStr.append(keyStr).append("=?,");
                        params.add(emptyToNull(pathversionJo.get(keyStr)));
                    }
                    continue;
                }

                // The same column rule as for the path: known columns except id.
                if (pathversionMap.containsKey(keyStr) && !keyStr.equals("id")) {
                    updateStr.append(keyStr).append("=?,");
                    params.add(emptyToNull(pathversionJo.get(keyStr)));
                }
            }

            // 去除最后一个逗号
            updateStr.deleteCharAt(updateStr.length() - 1);

            // 将 pathversionid 添加到参数列表
            params.add(pathversionMap.get("id"));

            // 执行更新
            DBUtil.update("update edc_pathversions set " + updateStr.toString() + " where id = ?", params.toArray());

            // 记录日志
            insertImpExpDetailLog("edc_pathversions", "edc_pathversions" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
        }

    // 如果 appGroups 是未定义的，则处理 app 组
        if (EDCUtil.isEmpty(appGroups)) {
            // No group chosen by the caller: the package's group is used, matched by groupname
            // rather than by uuid, so groups with the same name end up merged.
            JSONObject edc_app_group = getJsonObject(appJo, "edc_app_group");
            if (edc_app_group != null) {
                // groupname is the match key; a group name already present locally makes this
                // import update that group.
                String groupname = edc_app_group.getString("groupname");

                // 检查是否已有相同的组名，若没有则插入新数据
                Map<String, String> groupMap = (Map) DBUtil.queryForObject("select * from edc_app_group where groupname = ?", Map.class, new Object[]{groupname});

                // An existing group keeps its id and is then overwritten column by column below.
                if (groupMap != null) {
                    groupid = groupMap.get("id");  // 已存在，直接使用现有的 groupid
                } else {
                    // 生成新的 UUID
                    String uuid = EDCUtil.getUUID();

                    // 插入新的组数据，动态处理字段
                    DBUtil.update("insert into edc_app_group (uuid) values(?)", new Object[]{uuid});

                    // 查询插入的新数据
                    groupMap = (Map) DBUtil.queryForObject("select * from edc_app_group where uuid = ?", Map.class, new Object[]{uuid});
                    // A new group gets a fresh uuid; the update loop below then copies the
                    // exported columns, which can include the exported uuid and groupname, over
                    // the new row.
                    groupid = groupMap.get("id");
                }

                // 动态构建更新语句，跳过 'id' 字段
                StringBuilder updateStr = new StringBuilder();
                List<Object> params = new ArrayList<>();

                // Only keys that are columns of edc_app_group are copied, and id is skipped, so
                // the local id stays.
                for (Object key : edc_app_group.keySet()) {
                    String keyStr = key.toString();
                    // Existing and new groups are treated alike here: each matching column takes
                    // the exported value.
                    if (groupMap.containsKey(keyStr) && !keyStr.equals("id")) {
                        updateStr.append(keyStr).append("=?,");
                        params.add(emptyToNull(edc_app_group.get(keyStr)));
                    }
                }

                // 去掉最后一个逗号并添加 groupid
                updateStr.deleteCharAt(updateStr.length() - 1);
                params.add(groupid);

                // 执行更新
                DBUtil.update("update edc_app_group set " + updateStr.toString() + " where id = ?", params.toArray());

                // 记录日志
                insertImpExpDetailLog("edc_app_group", "edc_app_group" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
            }
        } else {
            // 使用传入的 appGroups 名称，检查是否已有相同组名数据
            Map<String, String> groupMap = (Map) DBUtil.queryForObject("select * from edc_app_group where groupname = ?", Map.class, new Object[]{appGroups});

            // Caller chose a group: an existing group of that name is used as it is, and nothing
            // is copied from the package's group section.
            if (groupMap != null) {
                groupid = groupMap.get("id");  // 已存在，直接使用现有的 groupid
            } else {
                // 生成新的 UUID
                String uuid = EDCUtil.getUUID();
                // Local date and time, fresh for this call, shadow the instance fields of the same
                // names.
                String currentDate = TimeUtil.getCurrentDateString();
                String currentTime = TimeUtil.getCurrentTimeString().substring(11);

                // 插入新的应用组，name 使用传过来的 appGroups
                DBUtil.update("insert into edc_app_group (uuid, groupname, creator, createdate, createtime, showsort, isdefault)  values(?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{uuid, appGroups, user.getUID(), currentDate, currentTime, -1, 0});

                // 查询新插入的数据
                groupMap = (Map) DBUtil.queryForObject("select * from edc_app_group where uuid = ?", Map.class, new Object[]{uuid});
                // A new group gets the caller's name, the current user as creator, showsort -1 and
                // isdefault 0, then one log row naming the group.
                groupid = groupMap.get("id");

                // 记录日志
                insertImpExpDetailLog("edc_app_group", "edc_app_group" + SystemEnv.getHtmlLabelName(514273, user.getLanguage()) + "[" + appGroups + "]", "0", appid);
            }
        }

        // Everything from here to the end of the method runs only when the package has an edc_app
        // section; without it only the closing summary log is written.
        JSONObject jo = getJsonObject(appJo, "edc_app");
        if (jo != null) {
            // appname feeds the creation log of a new app and the closing summary log.
            String uuid = jo.getString("uuid");
            appname = jo.getString("name");
            // With an empty app uuid, appid stays null, yet the sections after this block still
            // run and write null into their appid columns.
            if (EDCUtil.isNotEmpty(uuid)) {
                Map<String, String> appMap;
                appMap = (Map) DBUtil.queryForObject("select * from edc_app where uuid = ?", Map.class, new Object[]{uuid});
                // An existing app is updated in place with update set; a new one is inserted with
                // its uuid alone and logged together with its new id.
                if (appMap != null) {
                    update = true;
                    appid = appMap.get("id");
                } else {
                    DBUtil.update("insert into edc_app (uuid) values (?)", new Object[]{uuid});
                    appMap = (Map) DBUtil.queryForObject("select * from edc_app where uuid = ?", Map.class, new Object[]{uuid});
                    appid = appMap.get("id");
                    insertImpExpDetailLog("edc_app", SystemEnv.getHtmlLabelName(514271, user.getLanguage()) + "[" + appname + "]" + SystemEnv.getHtmlLabelName(514272, user.getLanguage()) + "，appid->" + appid, "0", appid);
                }
                this.appid.add(appid);
                this.appname.add(appMap.get("name"));
                StringBuilder updateStr = new StringBuilder();
                List<Object> params = new ArrayList<>();
                // groupid and pathid take the local ids resolved above; creator, createdate and
                // createtime are written only for a new app; other keys are copied when they name
                // a column, and each unknown key except id gets its own log row of type 1.
                for (Object key : jo.keySet()) {
                    String keyStr = key.toString();
                    // The special keys are compared without regard to case, while the column check
                    // below compares names exactly.
                    if (keyStr.equalsIgnoreCase("groupid")) {
                        updateStr.append(" groupid=?,");
                        params.add(emptyToNull(groupid));
                    } else if (keyStr.equalsIgnoreCase("pathid")) {
                        updateStr.append(" pathid=?,");
                        params.add(emptyToNull(pathid));
                    } else if (keyStr.equalsIgnoreCase("creator")) {
                        // On re-import the stored creator stays, so the original creator of the
                        // app is kept.
                        if (!update) {
                            updateStr.append(" creator=?,");
                            params.add(emptyToNull(user.getUID()));
                        }
                    } else if (keyStr.equalsIgnoreCase("createdate")) {
                        if (!update) {
                            updateStr.append(" createdate=?,");
                            params.add(currentDate);
                        }
                    } else if (keyStr.equalsIgnoreCase("createtime")) {
                        if (!update) {
                            updateStr.append(" createtime=?,");
                            params.add(currentTime);
                        }
                    } else {
                        if (appMap.containsKey(keyStr) && !keyStr.equals("id")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(jo.getString(keyStr)));
                        } else if (!keyStr.equals("id")) {
                            // Unlike the forms and fields below, every unknown key here is logged,
                            // not only the first.
                            insertImpExpDetailLog("edc_app", SystemEnv.getHtmlLabelName(514274, user.getLanguage()) + "[" + keyStr + "]" + SystemEnv.getHtmlLabelName(514275, user.getLanguage()), "1", appid);
                        }
                    }
                }
                // If no key matched a column, the builder is empty and deleteCharAt throws, ending
                // the import; each section below builds its SET list the same way and shares this
                // rule.
                updateStr.deleteCharAt(updateStr.length() - 1);
                // appid
                params.add(appid);
                DBUtil.update("update edc_app set " + updateStr.toString() + " where id =? ", params.toArray());
                insertImpExpDetailLog("edc_app", "edc_app" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
            }

            // With no log id yet, insertImpExpLog is called; otherwise this app's id is appended
            // to the log row's appid list.
            if (EDCUtil.isEmpty(logid)) {
                insertImpExpLog(appid);
            } else {
                this.updateImpExpLog(appid);
            }

            // 表单 表单对照的json.

            JSONArray edc_formJa = getJsonArray(appJo, "workflow_bill");
            // Forms: matched by uuid; a new form takes its id from FormManager.getNewFormId and is
            // inserted with that id explicitly.
            if (edc_formJa != null && edc_formJa.size() > 0) {
                // Shared across all forms, so only the first unknown column of the whole section
                // is logged.
                boolean hasInsert = false;
                for (int i = 0; i < edc_formJa.size(); i++) {
                    JSONObject edc_formJo = edc_formJa.getJSONObject(i);
                    // Null array entries are skipped; each array section below repeats this guard.
                    if (edc_formJo == null) {
                        continue;
                    }
                    String formuuid = edc_formJo.getString("uuid");
                    // Recorded even when the form has no uuid, because the table data lookup later
                    // needs the old table name.
                    oldMainTableMap.put(edc_formJo.getString("id"), edc_formJo.getString("tablename"));
                    // Forms without a uuid are not written and get no entry in formidMap, so
                    // references to them resolve to null later.
                    if (EDCUtil.isNotEmpty(formuuid)) {
                        Map<String, String> formMap = (Map) DBUtil.queryForObject("select * from workflow_bill where uuid = ?", Map.class, new Object[]{formuuid});
                        if (formMap == null) {
                            // The id is inserted explicitly, as this row does not get it from the
                            // database; the read-back then returns the full row.
                            int formId = new FormManager().getNewFormId();
                            DBUtil.update("insert into workflow_bill (id, uuid) values (?,?)", new Object[]{formId, formuuid});
                            formMap = (Map) DBUtil.queryForObject("select * from workflow_bill where uuid = ?", Map.class, new Object[]{formuuid});
                            insertImpExpDetailLog("workflow_bill", "(" + SystemEnv.getHtmlLabelName(505959, user.getLanguage()) + ")workflow_bill(id-->" + formMap.get("id") + ")" + SystemEnv.getHtmlLabelName(514301, user.getLanguage()), "0", appid);
                        }
                        // formidMap links the exported and local id; each later section that
                        // rewrites a formid or billid reads it.
                        formidMap.put(edc_formJo.getString("id"), formMap.get("id"));
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object key : edc_formJo.keySet()) {
                            String keyStr = key.toString();
                            if (keyStr.equals("sheetname")) {// sheetname 转为多语言标签 namelabel
                                updateStr.append("namelabel").append("=?,");
                                params.add(labelUtil.getLabelIdNew(edc_formJo.getString(keyStr)));
                            } else if (keyStr.equals("tablename")) {
                                updateStr.append(keyStr).append("=?,");
                                // The exported table name is ignored; the name is rebuilt from the
                                // local id, and substring(1) drops its first character, so local
                                // id -12 gives edc_uf_table12.
                                String tablename = prefixTableName + formMap.get("id").substring(1);
                                params.add(emptyToNull(tablename));
                            } else {
                                // id, namelabel and dsporder are never copied from the JSON, so
                                // the local id, the label made from sheetname and the stored
                                // display order stay.
                                if (formMap.containsKey(keyStr) && !keyStr.equals("id") && !keyStr.equals("namelabel") && !keyStr.equalsIgnoreCase("dsporder")) {
                                    updateStr.append(keyStr).append("=?,");
                                    params.add(emptyToNull(edc_formJo.getString(keyStr)));
                                } else {
                                    if (!keyStr.equals("id") && !keyStr.equals("namelabel") && !keyStr.equalsIgnoreCase("dsporder") && !hasInsert) {
                                        hasInsert = true;
                                        insertImpExpDetailLog("workflow_bill", SystemEnv.getHtmlLabelName(514274, user.getLanguage()) + "[" + keyStr + "]" + SystemEnv.getHtmlLabelName(514277, user.getLanguage()), "1", appid);
                                    }
                                }
                            }
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formMap.get("id"));
                        DBUtil.update("update workflow_bill set " + updateStr.toString() + " where id =? ", params.toArray());
                        insertImpExpDetailLog("workflow_bill", "workflow_bill" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
                    }
                }
            }


            // 表单附加表
            JSONArray edc_formdetailpropsJa = getJsonArray(appJo, "edc_formdetailprops");
            // Detail properties have no uuid match: the pair of local formid and bindingpath is
            // the key, and rows whose form was not imported are skipped.
            if (edc_formdetailpropsJa != null && edc_formdetailpropsJa.size() > 0) {
                for (int i = 0; i < edc_formdetailpropsJa.size(); i++) {
                    JSONObject edc_formdetailpropsJo = edc_formdetailpropsJa.getJSONObject(i);
                    if (edc_formdetailpropsJo == null) {
                        continue;
                    }
                    String formid = edc_formdetailpropsJo.getString("formid"); // center 中对应的表单在 json中的位置.
                    String bindingpath = edc_formdetailpropsJo.getString("bindingpath");
                    Map<String, String> propsMap;
                    // formidMap holds only the forms this package imported, so a property of any
                    // other form is passed over.
                    if (EDCUtil.isNotEmpty(formidMap.get(formid))) {
                        // formid bindingpath 作为key.
                        propsMap = (Map) DBUtil.queryForObject("select * from edc_formdetailprops where formid = ? and bindingpath = ? ", Map.class, new Object[]{formidMap.get(formid), bindingpath});
                        // A missing row is inserted with the two key columns and read back by the
                        // same pair.
                        if (propsMap == null) {
                            DBUtil.update("insert into edc_formdetailprops (formid, bindingpath) values (?, ?) ", new Object[]{formidMap.get(formid), bindingpath});
                            propsMap = (Map) DBUtil.queryForObject("select * from edc_formdetailprops where formid = ? and bindingpath = ? ", Map.class, new Object[]{formidMap.get(formid), bindingpath});
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object key : edc_formdetailpropsJo.keySet()) {
                            String keyStr = key.toString();
                            if (keyStr.equalsIgnoreCase("rowcount")) { // sqlserver 关键字rowcount.
                                // Bracketed on SQL Server because rowcount is a reserved word
                                // there; the value is written whichever spelling is used.
                                if (isSqlserver) {
                                    updateStr.append("[rowCount]").append("=?,");
                                } else {
                                    updateStr.append("rowcount").append("=?,");
                                }
                                params.add(emptyToNull(edc_formdetailpropsJo.getString(keyStr)));
                            } else {
                                // formid is excluded because it already selects the row in the
                                // WHERE clause.
                                if (propsMap.containsKey(keyStr) && !keyStr.equals("formid")) {
                                    updateStr.append(keyStr).append("=?,");
                                    params.add(emptyToNull(edc_formdetailpropsJo.getString(keyStr)));
                                }
                            }
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        // The WHERE clause takes formid then bindingpath, matching the two values
                        // added last.
                        params.add(formidMap.get(formid));
                        params.add(bindingpath);
                        DBUtil.update("update edc_formdetailprops set " + updateStr.toString() + " where formid = ? and bindingpath = ? ", params.toArray());
                        insertImpExpDetailLog("edc_formdetailprops", "edc_formdetailprops" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
                    }
                }
            }
            // mode_selectitempage
            JSONArray mode_selectitempage_ja = getJsonArray(appJo, "mode_selectitempage");
            // Select-item pages: upserted by uuid and mapped, so page details and fields can point
            // to the local page.
            if (mode_selectitempage_ja != null && mode_selectitempage_ja.size() > 0) {
                for (int i = 0; i < mode_selectitempage_ja.size(); i++) {
                    JSONObject itemPageJo = mode_selectitempage_ja.getJSONObject(i);
                    if (itemPageJo == null) {
                        continue;
                    }
                    String itemPageUuid = itemPageJo.getString("uuid");
                    Map map = (Map) DBUtil.queryForObject("select * from mode_selectitempage where uuid = ? ", Map.class, new Object[]{itemPageUuid});
                    if (map == null) {
                        DBUtil.update("insert into mode_selectitempage (uuid) values (?)", new Object[]{itemPageUuid});
                        map = (Map) DBUtil.queryForObject("select * from mode_selectitempage where uuid = ? ", Map.class, new Object[]{itemPageUuid});
                    }
                    oldPubCommonChoiseMap.put(itemPageJo.getString("id"), map.get("id").toString());

                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : itemPageJo.keySet()) {
                        String column = columnObj.toString();
                        // Unknown columns and id are skipped without a log row.
                        if (!map.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(itemPageJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(map.get("id"));
                    DBUtil.update("update mode_selectitempage set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("mode_selectitempage", "mode_selectitempage" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
                }
            }

            // mode_selectitempagedetail
            List<String> oldPidList = new ArrayList<>();
            // Select-item details: upserted by uuid, with parent pid values collected for a pass
            // after all rows exist, because a parent may come later in the array.
            JSONArray mode_selectitempagedetail_ja = getJsonArray(appJo, "mode_selectitempagedetail");
            if (mode_selectitempagedetail_ja != null && mode_selectitempagedetail_ja.size() > 0) {
                for (int i = 0; i < mode_selectitempagedetail_ja.size(); i++) {
                    JSONObject itemPageDetailJo = mode_selectitempagedetail_ja.getJSONObject(i);
                    if (itemPageDetailJo == null) {
                        continue;
                    }
                    String itemPageUuid = itemPageDetailJo.getString("uuid");
                    Map map = (Map) DBUtil.queryForObject("select * from mode_selectitempagedetail where uuid = ? ", Map.class, new Object[]{itemPageUuid});
                    if (map == null) {
                        // New detail rows start with mainid -1; the update sets mainid when the
                        // parent page is mapped.
                        DBUtil.update("insert into mode_selectitempagedetail (uuid, mainid) values (?, ?)", new Object[]{itemPageUuid, -1});
                        map = (Map) DBUtil.queryForObject("select * from mode_selectitempagedetail where uuid = ? ", Map.class, new Object[]{itemPageUuid});
                    }
                    String pid = itemPageDetailJo.getString("pid");
                    // Only non-empty pids other than 0 are collected, and each only once.
                    if (EDCUtil.isNotEmpty(pid) && !"0".equals(pid) && !oldPidList.contains(pid)) {
                        oldPidList.add(pid);
                    }
                    // Mapped so the pid pass below can find each detail's local id.
                    oldPubCommonChoiseDetailMap.put(itemPageDetailJo.getString("id"), map.get("id").toString());

                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : itemPageDetailJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("mainid")) {  // 父id
                            // The mapped id is appended as literal SQL; when the page is not
                            // mapped, mainid is left out of the update and keeps its stored value.
                            String newMainid = oldPubCommonChoiseMap.get(itemPageDetailJo.get(column));
                            if (EDCUtil.isNotEmpty(newMainid)) {
                                updateStr.append(column).append("=").append(newMainid).append(",");
                            }
                            continue;
                        }
                        if (!map.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(itemPageDetailJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(map.get("id"));
                    DBUtil.update("update mode_selectitempagedetail set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("mode_selectitempagedetail", "mode_selectitempagedetail" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
                }
            }
            // Rewrites each collected export pid to the local id of that parent: with export
            // detail 5 imported as 105, rows with pid 5 get pid 105. The update matches on the old
            // pid value alone, and a pid with no mapping becomes null.
            for (String oldPid : oldPidList) {
                DBUtil.update(" update mode_selectitempagedetail set pid = ? where pid = ?", new Object[]{oldPubCommonChoiseDetailMap.get(oldPid), oldPid});
            }

            // Local data table name to its field JSONs; after the field pass it decides which
            // tables are created or altered and which data arrays are read.
            Map<String, List<JSONObject>> formFieldMap = new HashMap<>();
            List<String> publicChoiseList = new ArrayList<>();  // 公共选择框和明细联动的id集合，字段处理完后一起处理
            // 字段信息
            JSONArray workflow_billfield_ja = getJsonArray(appJo, "workflow_billfield");
            // Fields: each is grouped by its local table, upserted by uuid and mapped in
            // fieldidMap.
            if (workflow_billfield_ja != null && workflow_billfield_ja.size() > 0) {
                boolean hasInsert = false;
                for (int i = 0; i < workflow_billfield_ja.size(); i++) {
                    JSONObject fieldJo = workflow_billfield_ja.getJSONObject(i);
                    if (fieldJo == null) {
                        continue;
                    }
                    String oldformid = fieldJo.getString("billid");
                    String newformid = formidMap.get(oldformid);
                    // The table name is rebuilt from the local form id, keeping the detail suffix:
                    // billid -3 imported as -12 gives edc_uf_table12 for a main field, and
                    // detailtable edc_uf_table3_dt1 gives edc_uf_table12_dt1.
                    String newtablename = fieldJo.getString("detailtable");
                    if (EDCUtil.isEmpty(newtablename)) {
                        String tmpnew = newformid.startsWith("-") ? newformid.substring(1) : newformid;
                        newtablename = prefixTableName + tmpnew;
                    } else {
                        String tmpnew = newformid.startsWith("-") ? newformid.substring(1) : newformid;
                        // Cuts off the prefix, splits on underscores and takes the second piece,
                        // the detail suffix.
                        String end = newtablename.substring(prefixTableName.length()).split("_")[1];
                        newtablename = prefixTableName + tmpnew + "_" + end;
                    }
                    List<JSONObject> list = formFieldMap.get(newtablename);
                    if (list == null) {
                        list = new ArrayList<>();
                        formFieldMap.put(newtablename, list);
                    }
                    list.add(fieldJo);
                    String tmpuuid = fieldJo.getString("uuid");
                    Map map = (Map) DBUtil.queryForObject("select * from workflow_billfield where uuid = ? ", Map.class, new Object[]{tmpuuid});
                    if (map == null) {
                        // A new field row is inserted with its local billid, so it belongs to the
                        // right form even before the update.
                        DBUtil.update("insert into workflow_billfield (uuid, billid) values (?,?) ", new Object[]{tmpuuid, formidMap.get(fieldJo.get("billid"))});
                        map = (Map) DBUtil.queryForObject("select * from workflow_billfield where uuid = ? ", Map.class, new Object[]{tmpuuid});
                        insertImpExpDetailLog("workflow_billfield", "(" + SystemEnv.getHtmlLabelName(505959, user.getLanguage()) + ")workflow_billfield(id-->" + map.get("id") + ")" + SystemEnv.getHtmlLabelName(514301, user.getLanguage()), "0", appid);

                    }
                    // Mapped before the column loop so the linked-field pass, the page JSON and
                    // later sections can rewrite ids.
                    fieldidMap.put(fieldJo.getString("id"), map.get("id").toString());

                    // 公共选择框的字段，和 copy数据的 父字段 最后处理
                    if (EDCUtil.isNotEmpty(fieldJo.getString("pubchilchoiceid")) || EDCUtil.isNotEmpty(fieldJo.getString("childfieldid"))) {
                        // These fields point at other fields by export id, which may not be mapped
                        // yet, so they are fixed after this loop.
                        publicChoiseList.add(map.get("id").toString());
                    }

                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : fieldJo.keySet()) {
                        String column = columnObj.toString();
                        // billid is appended as literal SQL from formidMap.
                        if (column.equals("billid")) {
                            updateStr.append(column).append("=").append(formidMap.get(fieldJo.get(column))).append(",");
                            continue;
                        }
                        // detailtable gets the rebuilt local name, or null for main-table fields.
                        if (column.equals("detailtable")) {
                            String tablename = fieldJo.getString("detailtable");
                            if (EDCUtil.isNotEmpty(tablename)) {
                                updateStr.append(column).append("=?,");
                                params.add(newtablename);
                            } else {
                                updateStr.append(column).append("=null,");
                            }
                            continue;
                        }
                        // fieldlabel prefers a label id made from multiname; without multiname the
                        // raw value is kept.
                        if (column.equals("fieldlabel")) {
                            if(EDCUtil.isNotEmpty(fieldJo.getString("multiname")) ) {
                                params.add(labelUtil.getLabelIdNew(fieldJo.getString("multiname")));
                            } else {
                                params.add(emptyToNull(fieldJo.getString(column)));
                            }
                            updateStr.append(column).append("=?,");
                            continue;
                        }
                        // The declared type is normalised for this database with isCreateTable
                        // false, so for example int becomes int(11) on MySQL while varchar(200)
                        // stays as it is.
                        if (column.equalsIgnoreCase("fielddbtype")) {
                            updateStr.append(column).append("=?,");
                            params.add(emptyToNull(getDbType(fieldJo.getString(column), fieldJo.getString("type"), false)));
                            continue;
                        }
                        // 这个 pubchoiceid 是 公共选择框的id
                        if (column.equalsIgnoreCase("pubchoiceid")) {
                            updateStr.append(column).append("=?,");
                            // An unmapped pubchoiceid becomes null.
                            params.add(emptyToNull(oldPubCommonChoiseMap.get(fieldJo.getString(column))));
                            continue;
                        }
                        if (map.containsKey(column) && !column.equals("id")) {  // 主键不用
                            updateStr.append(column).append("=?,");
                            params.add(emptyToNull(fieldJo.getString(column)));
                            continue;
                        }
                        // Only the first unknown column of the section is logged, here with type
                        // 0; id, namelabel and multiname never count as unknown.
                        if (!column.equals("id") && !column.equals("namelabel")  && !column.equals("multiname")
                                && !hasInsert) {
                            hasInsert = true;
                            insertImpExpDetailLog("workflow_billfield", SystemEnv.getHtmlLabelName(514274, user.getLanguage()) + "[" + column + "]" + SystemEnv.getHtmlLabelName(514278, user.getLanguage()), "0", appid);
                        }
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(map.get("id"));
                    DBUtil.update("update workflow_billfield set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("workflow_billfield", "workflow_billfield" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()), "0", appid);
                }
            }
            /* 处理 公共选择框 和明细联动 值，处理父子联动之间的子ID、父ID变为新生成的字段ID的转换
             * */
            if (publicChoiseList.size() > 0) {
                // Second pass over linked fields: it reads the export ids now stored in the row
                // and maps them through fieldidMap, so a stored childfieldid 44 whose field became
                // 310 is rewritten to 310. Without a mapping pubchilchoiceid falls back to 0 and
                // childfieldid to -1.
                for (int i = 0; i < publicChoiseList.size(); i++) {
                    Map<String, String> res = (Map) DBUtil.queryForObject("select id, pubchilchoiceid , childfieldid from workflow_billfield where id = ?", Map.class, new Object[]{publicChoiseList.get(i)});
                    if (res != null) {
                        String pubchilchoiceid = fieldidMap.get(res.get("pubchilchoiceid"));
                        String childfieldid = fieldidMap.get(res.get("childfieldid"));
                        if (EDCUtil.isEmpty(pubchilchoiceid)) pubchilchoiceid = "0";
                        if (EDCUtil.isEmpty(childfieldid)) childfieldid = "-1";
                        DBUtil.update("update workflow_billfield set pubchilchoiceid = ? , childfieldid = ? where id = ?", new Object[]{pubchilchoiceid, childfieldid, publicChoiseList.get(i)});
                    }
                }
            }
            // 表单页面
            JSONArray edc_page = getJsonArray(appJo, "edc_page");
            // Pages: upserted by uuid and mapped in pageidMap for node links, sheets, page data
            // and formulas.
            if (edc_page != null && edc_page.size() > 0) {
                boolean hasInsert = false;
                for (int i = 0; i < edc_page.size(); i++) {
                    JSONObject edc_pageJo = edc_page.getJSONObject(i);
                    if (edc_pageJo == null) {
                        continue;
                    }
                    String pageuuid = edc_pageJo.getString("uuid");
                    if (EDCUtil.isNotEmpty(uuid)) {
                        Map<String, String> appMap;
                        appMap = (Map)DBUtil.queryForObject("select * from edc_page where uuid = ?", Map.class, new Object[]{pageuuid});
                        if (appMap != null) {
                            pageidMap.put(edc_pageJo.getString("id"), appMap.get("id"));
                        } else {
                            DBUtil.update("insert into edc_page (uuid) values (?)", new Object[]{pageuuid});
                            appMap = (Map) DBUtil.queryForObject("select * from edc_page where uuid = ?", Map.class, new Object[]{pageuuid});
                            pageidMap.put(edc_pageJo.getString("id"), appMap.get("id"));
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object key : edc_pageJo.keySet()) {
                            String keyStr = key.toString();
                            if (keyStr.equalsIgnoreCase("templateid")) { // 不导入模板
                                updateStr.append(" templateid= null ").append(",");
                            } else if (keyStr.equalsIgnoreCase("appid")) {
                                // appid is appended as literal SQL from the local app id.
                                updateStr.append(" appid=").append(appid).append(",");
                            } else if (keyStr.equalsIgnoreCase("json")) {
                                // Field ids inside the page JSON are rewritten through fieldidMap
                                // by replaceFieldId.
                                String json = replaceFieldId(edc_pageJo.getString(keyStr), fieldidMap);
                                updateStr.append(" json=?,");
                                params.add(json);
                            } else {
                                if (appMap.containsKey(keyStr) && !keyStr.equals("id")) {
                                    updateStr.append(keyStr).append("=?,");
                                    params.add(emptyToNull(edc_pageJo.getString(keyStr)));
                                } else {
                                    // Only the first unknown column of the section is logged, with
                                    // type 1.
                                    if (!keyStr.equals("id") && !hasInsert) {
                                        hasInsert = true;
                                        insertImpExpDetailLog("edc_page" , "字段[" + keyStr + "]未能在表edc_page中找到", "1", appid);
                                    }
                                }
                            }
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(appMap.get("id"));
                        DBUtil.update("update edc_page set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_page" , "edc_page表数据更新成功！", "0", appid);
                    }
                }
            }
            // edc_task.
            JSONArray edc_taskJa = getJsonArray(appJo, "edc_task");
            // Tasks: upserted by uuid; pathid, versionid and appid take the local values, and the
            // mapping feeds task nodes, steps, logs, operators and data rows.
            if (edc_taskJa != null && edc_taskJa.size() > 0) {
                for (int i = 0; i < edc_taskJa.size(); i++) {
                    JSONObject edc_taskJo = edc_taskJa.getJSONObject(i);
                    if (edc_taskJo == null) {
                        continue;
                    }
                    String formuuid = edc_taskJo.getString("uuid");
                    if (EDCUtil.isNotEmpty(formuuid)) {
                        Map<String, String> formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_task where uuid = ?", Map.class, new Object[]{formuuid});
                        if (formMap == null) {
                            DBUtil.update("insert into edc_task (uuid) values (?)", new Object[]{formuuid});
                            formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_task where uuid = ?", Map.class, new Object[]{formuuid});
                        }
                        // Mapped before the column loop; the mapping is written whether or not the
                        // update below finds any column.
                        taskidMap.put(edc_taskJo.getString("id"), formMap.get("id"));
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object key : edc_taskJo.keySet()) {
                            String keyStr = key.toString();
                            if (keyStr.equals("pathid")) {
                                updateStr.append("pathid").append("=?,");
                                params.add(emptyToNull(pathid));
                            } else if (keyStr.equals("versionid")) {
                                updateStr.append(keyStr).append("=?,");
                                params.add(emptyToNull(pathversionid));
                            } else if (keyStr.equals("appid")) {
                                updateStr.append(keyStr).append("=?,");
                                params.add(appid);
                            } else {
                                if (formMap.containsKey(keyStr) && !keyStr.equals("id")) {
                                    updateStr.append(keyStr).append("=?,");
                                    params.add(emptyToNull(edc_taskJo.getString(keyStr)));
                                }
                            }
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formMap.get("id"));
                        DBUtil.update("update edc_task set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_task" , "edc_task" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }
            }
            // edc_node_v
            List<String> paridList = new ArrayList<>();// 多个相同parentid时.
            // Nodes: upserted by uuid and mapped; non-zero parent ids are collected once each and
            // rewritten after all nodes exist.
            JSONArray node_vJa = getJsonArray(appJo, "edc_node_v");
            if (node_vJa != null && node_vJa.size() > 0) {
                for (int i = 0; i < node_vJa.size(); i++) {
                    JSONObject nodeJo = node_vJa.getJSONObject(i);
                    if (nodeJo == null) {
                        continue;
                    }
                    String nodeuuid = nodeJo.getString("uuid");
                    if (EDCUtil.isNotEmpty(nodeJo.getString("parentid")) && !"0".equals(nodeJo.getString("parentid"))) {
                        if (!paridList.contains(nodeJo.getString("parentid"))) {
                            paridList.add(nodeJo.getString("parentid"));
                        }
                    }
                    Map nodeMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_node_v where uuid = ?", Map.class, new Object[]{nodeuuid});
                    if (nodeMap == null) {
                        DBUtil.update("insert into edc_node_v (uuid) values (?)", new Object[]{nodeuuid});
                        nodeMap = (Map) DBUtil.queryForObject("select * from edc_node_v where uuid = ?", Map.class, new Object[]{nodeuuid});
                    }
                    // Mapped so node operators, menus, field properties and the parent pass can
                    // find the local node.
                    nodeidMap.put(nodeJo.getString("id"), nodeMap.get("id").toString());
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : nodeJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("pathid")) {
                            // Appending a null id writes the text null, which SQL reads as NULL,
                            // so a missing path or version clears the column.
                            updateStr.append(column).append("=").append(emptyToNull(pathid)).append(",");
                            continue;
                        }
                        if (column.equals("versionid")) {
                            updateStr.append(column).append("=").append(emptyToNull(pathversionid)).append(",");
                            continue;
                        }
                        if (column.equals("hreflink")) { // 暂时判断EXCEL
                            // 修正 pageid
                            String hreflink = nodeJo.getString("hreflink");
                            // An EXCEL link is a JSON array whose third element is a page id; it
                            // is rebuilt with the local page id, so ["EXCEL","","17"] with page 17
                            // imported as 203 becomes ["EXCEL","","203"]. A link that fails to
                            // parse is logged with type 2 and cleared.
                            if (hreflink.contains("EXCEL")) {
                                try {
                                    JSONArray hrefJa = JSONArray.parseArray(hreflink);
                                    String pageid = hrefJa.getString(2);
                                    hreflink = "[\"EXCEL\",\"\",\"" + pageidMap.get(pageid) + "\"]";
                                } catch (Exception e) { // 兼容一下之前的 EXCEL的地址，但不确定到底是什么样
                                    insertImpExpDetailLog("edc_node_v" , "edc_node_v" + "字段[" + column + "]数值[" + hreflink + "]异常！", "2", appid);
                                    hreflink = "";
                                }
                            }
                            updateStr.append(column).append("=?,");
                            params.add(emptyToNull(hreflink));
                            continue;
                        }
                        if (nodeMap.containsKey(column) && !column.equals("id")) {
                            updateStr.append(column).append("=?,");
                            params.add(emptyToNull(nodeJo.getString(column)));
                        }
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(nodeMap.get("id")));
                    DBUtil.update("update edc_node_v set " + updateStr.toString() + " where id = ? ", params.toArray());
                }
                // Parent ids are rewritten only within the local path, through nodeidMap; an
                // unmapped parent becomes null.
                for (String parentid : paridList) {
                    DBUtil.update("update edc_node_v set parentid = ? where parentid =? and pathid = ?", new Object[]{nodeidMap.get(parentid), parentid, pathid});
                }
            }

            // edc_pagedata
            Map<String, String> pagedataMap = new HashMap<>();
            // Page data rows are only upserted by uuid here, with no column update; the mapping
            // serves task node formdata and page-data pagedataid.
            JSONArray pagedataJa = getJsonArray(appJo, "edc_pagedata");
            if (pagedataJa != null && pagedataJa.size() > 0) {
                for (int i = 0; i < pagedataJa.size(); i++) {
                    JSONObject pagesheetJo = pagedataJa.getJSONObject(i);
                    if (pagesheetJo == null) {
                        continue;
                    }
                    String psuuid = pagesheetJo.getString("uuid");
                    Map<String, String> psMap = (Map) DBUtil.queryForObject("select * from edc_pagedata where uuid = ?", Map.class, new Object[]{psuuid});
                    if (psMap == null) {
                        DBUtil.update("insert into edc_pagedata (uuid) values (?)", new Object[]{psuuid});
                        psMap = (Map) DBUtil.queryForObject("select * from edc_pagedata where uuid = ?", Map.class, new Object[]{psuuid});
                    }
                    // The mapping is the only output of this loop.
                    pagedataMap.put(pagesheetJo.getString("id"), psMap.get("id"));
                }
            }

            // Task nodes with a parent are kept so their parentid can be rewritten after all task
            // nodes exist.
            List<JSONObject> hasParentidnode = new ArrayList<>();
            // edc_tasknode
            JSONArray tasknodeJa = getJsonArray(appJo, "edc_tasknode");
            // Task nodes: path, version, versionnodeid, task, link and formdata references are
            // rewritten to local ids; other known columns are copied.
            if (tasknodeJa != null && tasknodeJa.size() > 0) {
                for (int i = 0; i < tasknodeJa.size(); i++) {
                    JSONObject tasknodeJo = tasknodeJa.getJSONObject(i);
                    if (tasknodeJo == null) {
                        continue;
                    }
                    String tasknodeuuid = tasknodeJo.getString("uuid");
                    Map<String, String> formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_tasknode where uuid = ?", Map.class, new Object[]{tasknodeuuid});
                    if (formMap == null) {
                        DBUtil.update("insert into edc_tasknode (uuid) values (?)", new Object[]{tasknodeuuid});
                        formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_tasknode where uuid = ?", Map.class, new Object[]{tasknodeuuid});
                    }
                    // Mapped before the update, so later sections and the parent pass can use it.
                    tasknodeidMap.put(tasknodeJo.getString("id"), formMap.get("id"));
                    if (EDCUtil.isNotEmpty(tasknodeJo.getString("parentid"))) {
                        hasParentidnode.add(tasknodeJo);
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object key : tasknodeJo.keySet()) {
                        String keyStr = key.toString();
                        if (keyStr.equals("pathid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(pathid));
                        } else if (keyStr.equals("versionid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(pathversionid));
                        } else if (keyStr.equalsIgnoreCase("versionnodeid")) {
                            updateStr.append(keyStr).append("=?,");
                            // versionnodeid is mapped when the export id is a known path version;
                            // otherwise the exported value is kept as it is.
                            String newversionid = oldPathversionMap.get(tasknodeJo.getString(keyStr));
                            params.add(EDCUtil.isNotEmpty(newversionid) ? emptyToNull(newversionid) :
                                    emptyToNull(tasknodeJo.getString(keyStr)));
                        } else if (keyStr.equalsIgnoreCase("taskid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(taskidMap.get(tasknodeJo.getString(keyStr))));
                        } else if (keyStr.equals("hreflink")) {
                            String hreflink = tasknodeJo.getString("hreflink");
                            // Same EXCEL rewrite as for nodes, but without a catch, so a link that
                            // fails to parse ends the import.
                            if (hreflink.contains("EXCEL")) {
                                JSONArray hrefJa = JSONArray.parseArray(hreflink);
                                String pageid = hrefJa.getString(2);
                                hreflink = "[\"EXCEL\",\"\",\"" + pageidMap.get(pageid) + "\"]";
                            }
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(hreflink));
                        } else if (keyStr.equals("formdata")) {
                            updateStr.append(keyStr).append("=?,");
                            // formdata refers to page data and is mapped through pagedataMap; an
                            // unmapped value becomes null.
                            params.add(emptyToNull(pagedataMap.get(tasknodeJo.getString(keyStr))));
                        } else if (formMap.containsKey(keyStr) && !keyStr.equals("id")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(tasknodeJo.getString(keyStr)));
                        }
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(formMap.get("id"));
                    DBUtil.update("update edc_tasknode set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_tasknode" , "edc_tasknode" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }
            // Parent links are set by uuid after all rows exist; an unmapped parent becomes null.
            for (JSONObject nodejo : hasParentidnode) {
                DBUtil.update("update edc_tasknode set parentid = ? where uuid = ? ", new Object[]{tasknodeidMap.get(nodejo.getString("parentid")), nodejo.getString("uuid")});
            }

            // edc_taskstep
            Map<String, String> stepidMap = new HashMap<>();
            // Task steps: taskid and nodeid are mapped through the task and task node maps, and
            // stepidMap feeds task logs and task operators.
            JSONArray taskstepJa = getJsonArray(appJo, "edc_taskstep");
            if (taskstepJa != null && taskstepJa.size() > 0) {
                for (int i = 0; i < taskstepJa.size(); i++) {
                    JSONObject taskstepJo = taskstepJa.getJSONObject(i);
                    if (taskstepJo == null) {
                        continue;
                    }
                    String stepuuid = taskstepJo.getString("uuid");
                    Map<String, String> formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_taskstep where uuid = ?", Map.class, new Object[]{stepuuid});
                    if (formMap == null) {
                        DBUtil.update("insert into edc_taskstep (uuid) values (?)", new Object[]{stepuuid});
                        formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_taskstep where uuid = ?", Map.class, new Object[]{stepuuid});
                    }
                    // Mapped before the update for the log and operator sections below.
                    stepidMap.put(taskstepJo.getString("id"), formMap.get("id"));
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object key : taskstepJo.keySet()) {
                        String keyStr = key.toString();
                        if (keyStr.equals("taskid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(taskidMap.get(taskstepJo.getString(keyStr))));
                        } else if (keyStr.equals("nodeid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(tasknodeidMap.get(taskstepJo.getString(keyStr))));
                        } else if (formMap.containsKey(keyStr) && !keyStr.equals("id")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(taskstepJo.getString(keyStr)));
                        }
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(formMap.get("id"));
                    DBUtil.update("update edc_taskstep set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_taskstep" , "edc_taskstep" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_tasklog 可不存在
            JSONArray tasklogJa = getJsonArray(appJo, "edc_tasklog");
            // Task logs are optional; taskid, stepid, nodeid and targetnodeid are mapped, the last
            // two both through tasknodeidMap.
            if (tasklogJa != null && tasklogJa.size() > 0) {
                for (int i = 0; i < tasklogJa.size(); i++) {
                    JSONObject taskstepJo = tasklogJa.getJSONObject(i);
                    if (taskstepJo == null) {
                        continue;
                    }
                    String stepuuid = taskstepJo.getString("uuid");
                    Map<String, String> formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_tasklog where uuid = ?", Map.class, new Object[]{stepuuid});
                    if (formMap == null) {
                        DBUtil.update("insert into edc_tasklog (uuid) values (?)", new Object[]{stepuuid});
                        formMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_tasklog where uuid = ?", Map.class, new Object[]{stepuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object key : taskstepJo.keySet()) {
                        String keyStr = key.toString();
                        if (keyStr.equals("taskid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(taskidMap.get(taskstepJo.getString(keyStr))));
                        } else if (keyStr.equals("stepid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(stepidMap.get(taskstepJo.getString(keyStr))));
                        } else if (keyStr.equals("nodeid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(tasknodeidMap.get(taskstepJo.getString(keyStr))));
                        } else if (keyStr.equalsIgnoreCase("targetnodeid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(tasknodeidMap.get(taskstepJo.getString(keyStr))));
                        } else if (formMap.containsKey(keyStr) && !keyStr.equals("id")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(taskstepJo.getString(keyStr)));
                        }
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(formMap.get("id"));
                    DBUtil.update("update edc_tasklog set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_tasklog" , "edc_tasklog" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            /*补充到真实的表**/
            Map<String, Map<String, String>> mainTableMap = new HashMap<>();
            // mainTableMap above maps a local form id such as -12 to a map from exported data row
            // id to local row id, which detail rows and page-data dataid use; this map keys local
            // formid@tablename to the exported detail arrays, handled after all main tables so
            // main ids are known.
            Map<String, List<JSONArray>> detailMap = new HashMap<>();
            // 遍历表名,建表,获取数据
            for (String newTablename : formFieldMap.keySet()) {
                // Only tables that received at least one field are created, altered or filled.
                boolean ismain = false;
                // Names without dt are main tables: edc_uf_table12 is main and edc_uf_table12_dt1
                // is a detail table.
                if (!newTablename.contains("dt")) {
                    ismain = true;
                }
                // A missing table is created with its fixed base columns first, so altertable can
                // then add the form's fields.
                if (!DBUtil.isExistTable(newTablename)) {
                    if (!ismain) {
                        createDetailTable(newTablename, appid);
                    } else {
                        createdMainTable(newTablename, appid);
                    }
                }
                // The grouped fields drive altertable, which adds missing columns and changes
                // existing ones to the imported types.
                List<JSONObject> list = formFieldMap.get(newTablename);
                // 表结构建立好后开始更新表结构.
                this.altertable(newTablename, list);
                // The old table name comes from the first field's form; a detail table adds its
                // suffix, so old edc_uf_table3 becomes edc_uf_table3_dt1, and the package holds
                // the rows under that key.
                String oldTablename = oldMainTableMap.get(list.get(0).getString("billid"));
                if (!ismain) {
                    oldTablename = oldTablename + "_" + newTablename.substring(prefixTableName.length()).split("_")[1];
                }
                JSONArray tabledataJa = getJsonArray(appJo, oldTablename);
                if (ismain) {// 主表,生成对照.
                    // Rebuilds the local form id from the table name, edc_uf_table12 giving -12,
                    // which matches formidMap values when local form ids are negative.
                    String formid = "-" + newTablename.substring(prefixTableName.length());
                    Map<String, String> mainMap = mainTableMap.get(formid);
                    if (mainMap == null) {
                        mainMap = new HashMap<>();
                        mainTableMap.put(formid, mainMap);
                    }
                    // With no rows for this table in the package, the stored rows are left as they
                    // are.
                    if (tabledataJa != null && tabledataJa.size() > 0) {
                        for (int i = 0; i < tabledataJa.size(); i++) {
                            JSONObject dataJo = tabledataJa.getJSONObject(i);
                            if (dataJo == null) {
                                continue;
                            }
                            // Row identity falls back from uuid to modeuuid to a fresh random
                            // uuid; with the fresh one, each import adds the row again instead of
                            // updating it.
                            String datauuid = dataJo.getString("uuid");
                            if (EDCUtil.isEmpty(datauuid)) {
                                datauuid = dataJo.getString("modeuuid");
                            }
                            if (EDCUtil.isEmpty(datauuid)) { // 这里暂且使用UUID了
                                datauuid = EDCUtil.getUUID();
                            }
                            if (ismain) {
                                Map<String, String> dataMap;
                                // Same upsert by uuid as the configuration tables, but on the
                                // form's own data table; the id pair goes into mainMap.
                                dataMap = (Map) DBUtil.queryForObject("select * from " + newTablename + " where uuid = ?", Map.class, new Object[]{datauuid});
                                if (dataMap == null) {
                                    DBUtil.update("insert into " + newTablename + " (uuid) values (?)", new Object[]{datauuid});
                                    dataMap = (Map) DBUtil.queryForObject("select * from " + newTablename + " where uuid = ?", Map.class, new Object[]{datauuid});
                                }
                                mainMap.put(dataJo.getString("id"), dataMap.get("id"));
                                StringBuilder updateStr = new StringBuilder();
                                List<Object> params = new ArrayList<>();
                                for (Object key : dataJo.keySet()) {
                                    String keyStr = key.toString();
                                    // taskid is mapped to the local task; an unmapped one becomes
                                    // null.
                                    if (keyStr.equalsIgnoreCase("taskid")) {
                                        updateStr.append(keyStr).append("=?,");
                                        String newtaskid = taskidMap.get(dataJo.getString(keyStr));
                                        params.add(emptyToNull(newtaskid));

                                    } else {
                                        if (dataMap.containsKey(keyStr) && !keyStr.equals("id")) {
                                            updateStr.append(keyStr).append("=?,");
                                            params.add(emptyToNull(dataJo.getString(keyStr)));
                                        }
                                    }
                                }
                                updateStr.deleteCharAt(updateStr.length() - 1);
                                params.add(emptyToNull(dataMap.get("id")));
                                // The table name in this SQL is the one rebuilt from the local
                                // form id.
                                DBUtil.update("update " + newTablename + " set " + updateStr.toString() + " where id = ? ", params.toArray());
                                insertImpExpDetailLog(newTablename , newTablename + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                            }
                        }
                    }
                } else {
                    // Detail arrays are only collected here, because their mainid must be mapped
                    // through main rows that may not be imported yet.
                    String newFormid = formidMap.get(list.get(0).getString("billid"));
                    List<JSONArray> detailList = detailMap.get(newFormid + "@" + newTablename);
                    if (detailList == null) {
                        detailList = new ArrayList<>();
                        detailMap.put(newFormid + "@" + newTablename, detailList);
                    }
                    // A missing array is added as null too; the loop below skips it.
                    detailList.add(tabledataJa);
                }
            }

            // Detail rows have no uuid: they are matched on local mainid and sort.
            for (String ft : detailMap.keySet()) {
                // Splits the formid@tablename key back into its two parts.
                String[] fts = ft.split("@");
                String newformid = fts[0];
                String newTablename = fts[1];
                List<String> mainidList = new ArrayList<>();
                List<JSONArray> detailList = detailMap.get(ft);
                for (JSONArray detailJa : detailList) {
                    if (detailJa != null && detailJa.size() > 0) {
                        for (int i = 0; i < detailJa.size(); i++) {
                            JSONObject detailJo = detailJa.getJSONObject(i);
                            if (detailJo == null) {
                                continue;
                            }
                            String oldmainid = detailJo.getString("mainid");
                            Map<String, String> map = mainTableMap.get(newformid);
                            // Rows are skipped when their form has no main-row map, when they lack
                            // a mainid, or when their main row was not imported.
                            if (map == null || EDCUtil.isEmpty(oldmainid)) {
                                continue;
                            }
                            String newmainid = map.get(oldmainid);
                            if (EDCUtil.isEmpty(newmainid)) {
                                continue;
                            }
                            if (EDCUtil.isEmpty(detailJo.getString("sort"))) {// copy 数据的sort = null.所以需要全量删除.
                                // All stored detail rows of that main row are deleted once, on its
                                // first row without a sort, so the exported set replaces them.
                                if (!mainidList.contains(newmainid)) {
                                    DBUtil.update("delete from " + newTablename + " where mainid = ? ", new Object[]{newmainid});
                                    mainidList.add(newmainid);
                                }
                            }
                            // A row with the same mainid and sort that already exists is left
                            // untouched; only missing rows are inserted.
                            Integer count = (Integer)DBUtil.queryForObject("select count(1) from " + newTablename + " where mainid = ? and sort = ?", Integer.class, new Object[]{newmainid, detailJo.getString("sort")});
                            if (count == 0) {
                                // The new row gets sort -999999 so it can be found again, since
                                // detail tables have no uuid; the update below writes the exported
                                // sort over it when the row carries one.
                                DBUtil.update("insert into " + newTablename + "(mainid, sort) values (?,?)", new Object[]{newmainid, -999999});
                                Map<String, String> deMap = (Map) DBUtil.queryForObject("select * from " + newTablename + " where mainid = ? and sort = -999999", Map .class, new Object[]{newmainid});
                                StringBuilder updateStr = new StringBuilder();
                                List<Object> params = new ArrayList<>();
                                for (Object key : detailJo.keySet()) {
                                    String keyStr = key.toString();
                                    // id and mainid are excluded so the local id and the mapped
                                    // main row are kept.
                                    if (deMap.containsKey(keyStr) && !keyStr.equals("id") && !keyStr.equals("mainid")) {
                                        updateStr.append(keyStr).append("=?,");
                                        params.add(emptyToNull(detailJo.getString(keyStr)));
                                    }
                                }
                                updateStr.deleteCharAt(updateStr.length() - 1);
                                params.add(deMap.get("id"));
                                DBUtil.update("update " + newTablename + " set " + updateStr.toString() + " where id = ? ", params.toArray());
                                insertImpExpDetailLog(newTablename , newTablename + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                            }
                        }
                    }
                }
            }

            //表头表体信息
            JSONArray pagedatasJa = getJsonArray(appJo, "edc_pagedatas");
            // Page data sets: formid, pageid and pagedataid are mapped and appended as literal
            // SQL; dataid is mapped through the main-table row map.
            if (pagedatasJa != null && pagedatasJa.size() > 0) {
                for (int i = 0; i < pagedatasJa.size(); i++) {
                    JSONObject pagesheetJo = pagedatasJa.getJSONObject(i);
                    if (pagesheetJo == null) {
                        continue;
                    }
                    String psuuid = pagesheetJo.getString("uuid");
                    Map psMap = (Map)DBUtil.queryForObject("select * from edc_pagedatas where uuid = ?", Map.class, new Object[]{psuuid});
                    if (psMap == null) {
                        DBUtil.update("insert into edc_pagedatas (uuid) values (?)", new Object[]{psuuid});
                        psMap = (Map) DBUtil.queryForObject("select * from edc_pagedatas where uuid = ?", Map.class, new Object[]{psuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : pagesheetJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("formid")) {
                            updateStr.append(column).append("=").append(emptyToNull(formidMap.get(pagesheetJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("pageid")) {  // pageid相同的话,重新生成一个.这里直接用map
                            updateStr.append(column).append("=").append(emptyToNull(pageidMap.get(pagesheetJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("pagedataid")) {
                            updateStr.append(column).append("=").append(emptyToNull(pagedataMap.get(pagesheetJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("dataid")) {
                            // dataid resolves in three steps, export formid to local formid to
                            // that form's row map to the local row id; any missing step leaves it
                            // null.
                            Object dataid = null;

                            String formid = pagesheetJo.getString("formid");
                            if (EDCUtil.isNotEmpty(formid)) {
                                String newFormid = formidMap.get(formid);
                                if (EDCUtil.isNotEmpty(newFormid)) {
                                    Map kv = mainTableMap.get(newFormid);
                                    if (kv != null) {
                                        dataid = kv.get(pagesheetJo.get(column));
                                    }
                                }
                            }

                            updateStr.append(column).append("=").append(emptyToNull(dataid)).append(",");
                            continue;
                        }
                        if (!psMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(pagesheetJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(psMap.get("id"));
                    DBUtil.update("update edc_pagedatas set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_pagedatas" , "edc_pagedatas" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // Deletes all sheets under this app's pages before the sheet section, so the sheets
            // left afterwards are those in the package.
            this.deletePageSheets(appid);

            // edc_pagesheet
            JSONArray pagesheetJa = getJsonArray(appJo, "edc_pagesheet");
            // Sheets: upserted by uuid, with formid and pageid mapped, and each sheet mapped in
            // sheetidMap for the sheetIds rewrite below.
            if (pagesheetJa != null && pagesheetJa.size() > 0) {
                for (int i = 0; i < pagesheetJa.size(); i++) {
                    JSONObject pagesheetJo = pagesheetJa.getJSONObject(i);
                    if (pagesheetJo == null) {
                        continue;
                    }
                    String psuuid = pagesheetJo.getString("uuid");
                    // As the app's sheets were just deleted, most sheets are inserted again here
                    // and logged with label 514270.
                    Map psMap = (Map)DBUtil.queryForObject("select * from edc_pagesheet where uuid = ?", Map.class, new Object[]{psuuid});
                    if (psMap == null) {
                        DBUtil.update("insert into edc_pagesheet (uuid) values (?)", new Object[]{psuuid});
                        insertImpExpDetailLog("edc_pagesheet", "edc_pagesheet" + SystemEnv.getHtmlLabelName(514270, user.getLanguage()), "0", appid);
                        psMap = (Map) DBUtil.queryForObject("select * from edc_pagesheet where uuid = ?", Map.class, new Object[]{psuuid});
                    }
                    sheetidMap.put(pagesheetJo.getString("id"), psMap.get("id").toString());
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : pagesheetJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("formid")) {
                            updateStr.append(column).append("=").append(emptyToNull(formidMap.get(pagesheetJo.get(column)))).append(",");
                            continue;
                        }
                        if (column.equals("pageid")) {  // pageid相同的话,重新生成一个.这里直接用map
                            updateStr.append(column).append("=").append(emptyToNull(pageidMap.get(pagesheetJo.get(column)))).append(",");
                            continue;
                        }
                        if (!psMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(pagesheetJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(psMap.get("id"));
                    DBUtil.update("update edc_pagesheet set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_pagesheet" , "edc_pagesheet" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }
            // Second pass over nodes: splits each stored sheetIds list on commas and swaps export
            // sheet ids for local ones, so 4,9 with sheets 4 and 9 imported as 51 and 52 becomes
            // 51,52.
            if (node_vJa != null && node_vJa.size() > 0) {
                for (int i = 0; i < node_vJa.size(); i++) {
                    JSONObject nodeJo = node_vJa.getJSONObject(i);
                    if (nodeJo == null) {
                        continue;
                    }
                    String nodeuuid = nodeJo.getString("uuid");
                    String sheetIds = (String) DBUtil.queryForObject("select sheetIds from edc_node_v where uuid = ?", String.class, new Object[]{nodeuuid});
                    List sheetIdList = Util.splitString2List(sheetIds, ",");
                    sheetidMap.entrySet().forEach(entry -> {
                        Collections.replaceAll(sheetIdList, entry.getKey(), entry.getValue());
                    });
                    sheetIds = StringUtils.join(sheetIdList, ",");
                    DBUtil.update("update edc_node_v set sheetIds = ? where uuid =?", new Object[]{sheetIds, nodeuuid});
                }
            }

            // Same sheetIds rewrite for task nodes, by uuid.
            if (tasknodeJa != null && tasknodeJa.size() > 0) {
                for (int i = 0; i < tasknodeJa.size(); i++) {
                    JSONObject tasknodeJo = tasknodeJa.getJSONObject(i);
                    if (tasknodeJo == null) {
                        continue;
                    }
                    String tasknodeuuid = tasknodeJo.getString("uuid");
                    String sheetIds = (String) DBUtil.queryForObject("select sheetIds from edc_tasknode where uuid = ?", String.class, new Object[]{tasknodeuuid});
                    List sheetIdList = Util.splitString2List(sheetIds, ",");
                    sheetidMap.entrySet().forEach(entry -> {
                        Collections.replaceAll(sheetIdList, entry.getKey(), entry.getValue());
                    });
                    sheetIds = StringUtils.join(sheetIdList, ",");
                    DBUtil.update("update edc_tasknode set sheetIds = ? where uuid =?", new Object[]{sheetIds, tasknodeuuid});
                }

            }

            // 样式
            JSONArray styleJa = getJsonArray(appJo, "edc_excelcolstyle");
            // Styles: appid is set to the local app; a formid with an underscore has its first
            // part mapped, so -3_1 with form -3 imported as -12 becomes -12_1, while a formid
            // without one is kept.
            if (styleJa != null && styleJa.size() > 0) {
                for (int i = 0; i < styleJa.size(); i++) {
                    JSONObject styleJo = styleJa.getJSONObject(i);
                    if (styleJo == null) {
                        continue;
                    }
                    String styleuuid = styleJo.getString("uuid");
                    Map styleMap = (Map) DBUtil.queryForObject("select * from edc_excelcolstyle where uuid =?", Map.class, new Object[]{styleuuid});
                    if (styleMap == null) {
                        DBUtil.update("insert into edc_excelcolstyle (uuid) values (?)", new Object[]{styleuuid});
                        styleMap = (Map) DBUtil.queryForObject("select * from edc_excelcolstyle where uuid =?", Map.class, new Object[]{styleuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : styleJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("appid")) {
                            updateStr.append(column).append("=").append(emptyToNull(appid)).append(",");
                            continue;
                        }
                        if (column.equals("formid")) {
                            String formid = styleJo.getString(column);
                            // Only the part before the first underscore is mapped, and the second
                            // part is kept; a third part would be dropped.
                            if (formid.contains("_")) {
                                String[] formids = formid.split("_");
                                formid = formidMap.get(formids[0]) + "_" + formids[1];
                            }
                            updateStr.append(column).append("=?,");
                            params.add(String.valueOf(emptyToNull(formid)));
                            continue;
                        }
                        if (!styleMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(styleJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(styleMap.get("id"));
                    DBUtil.update("update edc_excelcolstyle set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_excelcolstyle" , "edc_excelcolstyle" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            /* 表单操作者相关 **/
            JSONArray dyOperatorJa = getJsonArray(appJo, "edc_nodeoperator");
            // Node operators: upserted by uuid, with nodeid mapped through nodeidMap and appended
            // as literal SQL.
            if (dyOperatorJa != null && dyOperatorJa.size() > 0) {
                for (int i = 0; i < dyOperatorJa.size(); i++) {
                    JSONObject operatorJo = dyOperatorJa.getJSONObject(i);
                    if (operatorJo == null) {
                        continue;
                    }
                    String operatoruuid = operatorJo.getString("uuid");
                    Map operatorMap = (Map) DBUtil.queryForObject("select * from edc_nodeoperator where uuid = ?", Map.class, new Object[]{operatoruuid});
                    if (operatorMap == null) {
                        DBUtil.update("insert into edc_nodeoperator (uuid) values (?)", new Object[]{operatoruuid});
                        operatorMap = (Map) DBUtil.queryForObject("select * from edc_nodeoperator where uuid = ?", Map.class, new Object[]{operatoruuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : operatorJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("nodeid")) {
                            updateStr.append(column).append("=").append(emptyToNull(nodeidMap.get(operatorJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!operatorMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(operatorJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(operatorMap.get("id")));
                    DBUtil.update("update edc_nodeoperator set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_nodeoperator" , "edc_nodeoperator" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // Export edc_nodeoperator_v id to local id, read by edc_taskoperator.operatorid below.
            Map<String, String> operatoridMap = new HashMap<>();
            JSONArray operatorvJa = getJsonArray(appJo, "edc_nodeoperator_v");
            // Versioned node operators: same handling as node operators, plus the id mapping.
            if (operatorvJa != null && operatorvJa.size() > 0) {
                for (int i = 0; i < operatorvJa.size(); i++) {
                    JSONObject operatorJo = operatorvJa.getJSONObject(i);
                    if (operatorJo == null) {
                        continue;
                    }
                    String operatoruuid = operatorJo.getString("uuid");
                    Map operatorMap = (Map) DBUtil.queryForObject("select * from edc_nodeoperator_v where uuid = ?", Map.class, new Object[]{operatoruuid});
                    if (operatorMap == null) {
                        DBUtil.update("insert into edc_nodeoperator_v (uuid) values (?)", new Object[]{operatoruuid});
                        operatorMap = (Map) DBUtil.queryForObject("select * from edc_nodeoperator_v where uuid = ?", Map.class, new Object[]{operatoruuid});
                    }
                    operatoridMap.put(operatorJo.getString("id"), operatorMap.get("id").toString());
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : operatorJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("nodeid")) {
                            updateStr.append(column).append("=").append(emptyToNull(nodeidMap.get(operatorJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!operatorMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(operatorJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(operatorMap.get("id")));
                    DBUtil.update("update edc_nodeoperator_v set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_nodeoperator_v" , "edc_nodeoperator_v" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_taskoperator
            JSONArray operatorJa = getJsonArray(appJo, "edc_taskoperator");
            // Task operators: stepid, nodeid, taskid and operatorid are mapped through their maps;
            // unmapped values become null.
            if (operatorJa != null && operatorJa.size() > 0) {
                for (int i = 0; i < operatorJa.size(); i++) {
                    JSONObject operatorJo = operatorJa.getJSONObject(i);
                    if (operatorJo == null) {
                        continue;
                    }
                    String operauuid = operatorJo.getString("uuid");
                    Map<String, String> operaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_taskoperator where uuid = ?", Map.class, new Object[]{operauuid});
                    if (operaMap == null) {
                        DBUtil.update("insert into edc_taskoperator (uuid) values (?)", new Object[]{operauuid});
                        operaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_taskoperator where uuid = ?", Map.class, new Object[]{operauuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object key : operatorJo.keySet()) {
                        String keyStr = key.toString();
                        if (keyStr.equals("stepid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(stepidMap.get(operatorJo.getString(keyStr))));
                        } else if (keyStr.equals("nodeid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(tasknodeidMap.get(operatorJo.getString(keyStr))));
                        } else if (keyStr.equalsIgnoreCase("taskid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(taskidMap.get(operatorJo.getString(keyStr))));
                        } else if (keyStr.equalsIgnoreCase("operatorid")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(operatoridMap.get(operatorJo.getString(keyStr))));
                        }
                        else if (operaMap.containsKey(keyStr) && !keyStr.equals("id")) {
                            updateStr.append(keyStr).append("=?,");
                            params.add(emptyToNull(operatorJo.getString(keyStr)));
                        }
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(operaMap.get("id")));
                    DBUtil.update("update edc_taskoperator set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_taskoperator" , "edc_taskoperator" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_operatorrule
            JSONArray operatorruleJa = getJsonArray(appJo, "edc_operatorrule");
            // Operator rules: nodeid is mapped through the task node map, not the node map, and
            // taskid through taskidMap.
            if (operatorruleJa != null && operatorruleJa.size() > 0) {
                for (int i = 0; i < operatorruleJa.size(); i++) {
                    JSONObject menuJo = operatorruleJa.getJSONObject(i);
                    if (menuJo == null) {
                        continue;
                    }
                    String menuuuid = menuJo.getString("uuid");
                    Map menuMap = (Map) DBUtil.queryForObject("select * from edc_operatorrule where uuid = ?", Map.class, new Object[]{menuuuid});
                    if (menuMap == null) {
                        DBUtil.update("insert into edc_operatorrule (uuid) values (?)", new Object[]{menuuuid});
                        menuMap = (Map) DBUtil.queryForObject("select * from edc_operatorrule where uuid = ?", Map.class, new Object[]{menuuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : menuJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("nodeid")) {
                            updateStr.append(column).append("=").append(emptyToNull(tasknodeidMap.get(menuJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equalsIgnoreCase("taskid")) {
                            updateStr.append(column).append("=?,");
                            params.add(emptyToNull(taskidMap.get(menuJo.getString(column))));
                            continue;
                        }
                        if (!menuMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(menuJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(menuMap.get("id")));
                    DBUtil.update("update edc_operatorrule set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_operatorrule" , "edc_operatorrule" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            JSONArray menuJa = getJsonArray(appJo, "edc_nodeoperatemenu_v");
            // Node menus are matched on the local nodeid instead of a uuid, so each node holds one
            // menu row.
            if (menuJa != null && menuJa.size() > 0) {
                for (int i = 0; i < menuJa.size(); i++) {
                    JSONObject menuJo = menuJa.getJSONObject(i);
                    if (menuJo == null) {
                        continue;
                    }
                    // The menu's node is mapped first, since it is the match key.
                    String nodeid = nodeidMap.get(menuJo.getString("nodeid"));
                    Map menuMap = (Map) DBUtil.queryForObject("select * from edc_nodeoperatemenu_v where nodeid = ?", Map.class, new Object[]{nodeid});
                    if (menuMap == null) {
                        DBUtil.update("insert into edc_nodeoperatemenu_v (nodeid) values (?)", new Object[]{nodeid});
                        menuMap = (Map) DBUtil.queryForObject("select * from edc_nodeoperatemenu_v where nodeid = ?", Map.class, new Object[]{nodeid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : menuJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("nodeid")) {
                            updateStr.append(column).append("=").append(emptyToNull(nodeidMap.get(menuJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!menuMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(menuJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(menuMap.get("id")));
                    DBUtil.update("update edc_nodeoperatemenu_v set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_nodeoperatemenu_v" , "edc_nodeoperatemenu_v" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_formfieldprop
            JSONArray propJa = getJsonArray(appJo, "edc_formfieldprop");
            // Field properties are replaced rather than merged: all rows of each imported form are
            // deleted first, so properties dropped from the package disappear locally.
            if (propJa != null && propJa.size() > 0) {
                for (String value : formidMap.values()) { // 先删除表单的配置,再重新添加
                    DBUtil.update("delete from edc_formfieldprop where mainid = ? ", new Object[]{value});
                }
                for (int i = 0; i < propJa.size(); i++) {
                    JSONObject propJo = propJa.getJSONObject(i);
                    if (propJo == null) {
                        continue;
                    }
                    // Each exported row is inserted under a fresh uuid, so the exported uuid plays
                    // no part in matching.
                    String propuuid = EDCUtil.getUUID();
                    DBUtil.update("insert into edc_formfieldprop (uuid) values (?)", new Object[]{propuuid});
                    Map propMap = (Map) DBUtil.queryForObject("select * from edc_formfieldprop where uuid = ?", Map.class, new Object[]{propuuid});
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : propJo.keySet()) {
                        String column = columnObj.toString();
                        // pathid, nodeid, mainid and fieldid are mapped and appended as literal
                        // SQL.
                        if (column.equals("pathid")) {
                            updateStr.append(column).append("=").append(emptyToNull(pathid)).append(",");
                            continue;
                        }
                        if (column.equals("nodeid")) {
                            updateStr.append(column).append("=").append(emptyToNull(nodeidMap.get(propJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("mainid")) {
                            updateStr.append(column).append("=").append(emptyToNull(formidMap.get(propJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("fieldid")) {
                            updateStr.append(column).append("=").append(emptyToNull(fieldidMap.get(propJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!propMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(propJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(propMap.get("id")));
                    DBUtil.update("update edc_formfieldprop set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_formfieldprop" , "edc_formfieldprop" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_form_fixedparse
            JSONArray parseJa = getJsonArray(appJo, "edc_form_fixedparse");
            // Fixed parse rows: each imported form's stored rows are deleted once, before its
            // first row here, and then rows are upserted by uuid.
            if (parseJa != null && parseJa.size() > 0) {
                List<String> hasDeleteFormid = new ArrayList<>();
                for (int i = 0; i < parseJa.size(); i++) {
                    JSONObject parseJo = parseJa.getJSONObject(i);
                    if (parseJo == null) {
                        continue;
                    }
                    String formid = formidMap.get(parseJo.getString("formid"));
                    if (EDCUtil.isNotEmpty(formid)) {
                        // hasDeleteFormid keeps the delete to one per form, so rows already
                        // written for that form are not removed again.
                        if (!hasDeleteFormid.contains(formid)) {
                            hasDeleteFormid.add(formid);
                            DBUtil.update("delete from edc_form_fixedparse where formid = " + formid, new Object[]{});
                        }
                    }
                    String parseuuid = parseJo.getString("uuid");
                    Map parseMap = (Map) DBUtil.queryForObject("select * from edc_form_fixedparse where uuid = ?", Map.class, new Object[]{parseuuid});
                    if (parseMap == null) {
                        DBUtil.update("insert into edc_form_fixedparse (uuid) values (?)", new Object[]{parseuuid});
                        parseMap = (Map) DBUtil.queryForObject("select * from edc_form_fixedparse where uuid = ?", Map.class, new Object[]{parseuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : parseJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("formid")) {
                            updateStr.append(column).append("=").append(emptyToNull(formidMap.get(parseJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("fieldid")) {
                            updateStr.append(column).append("=").append(emptyToNull(fieldidMap.get(parseJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!parseMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(parseJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(parseMap.get("id"));
                    DBUtil.update("update edc_form_fixedparse set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_form_fixedparse" , "edc_form_fixedparse" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            //  选择框列表info
            JSONArray selectitemJa = getJsonArray(appJo, "workflow_selectitem");
            // Select items: each mapped field's stored items are deleted once, before its first
            // item, then items are upserted by uuid with fieldid mapped.
            if (selectitemJa != null && selectitemJa.size() > 0) {
                List<String> hasDeleteField = new ArrayList<>();
                for (int i = 0; i < selectitemJa.size(); i++) {
                    JSONObject selectitemJo = selectitemJa.getJSONObject(i);
                    if (selectitemJo == null) {
                        continue;
                    }
                    String fid = fieldidMap.get(selectitemJo.getString("fieldid"));
                    if (EDCUtil.isNotEmpty(fid)) {
                        if (!hasDeleteField.contains(fid)) {
                            hasDeleteField.add(fid);
                            DBUtil.update("delete from workflow_selectitem where fieldid = " + fid, new Object[]{});
                        }
                    }
                    String selectitemuuid = selectitemJo.getString("uuid");
                    Map selectitemMap = (Map) DBUtil.queryForObject("select * from workflow_selectitem where uuid = ?", Map.class, new Object[]{selectitemuuid});
                    if (selectitemMap == null) {
                        DBUtil.update("insert into workflow_selectitem (uuid) values (?)", new Object[]{selectitemuuid});
                        selectitemMap = (Map) DBUtil.queryForObject("select * from workflow_selectitem where uuid = ?", Map.class, new Object[]{selectitemuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : selectitemJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("fieldid")) {
                            updateStr.append(column).append("=").append(emptyToNull(fieldidMap.get(selectitemJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!selectitemMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(selectitemJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(selectitemMap.get("id"));
                    DBUtil.update("update workflow_selectitem set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("workflow_selectitem" , "workflow_selectitem" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_form_selrelate
            JSONArray relateJa = getJsonArray(appJo, "edc_form_selrelate");
            // Select relations: each form's stored rows are deleted once, then rows are upserted,
            // with formid and both field ids mapped.
            if (relateJa != null && relateJa.size() > 0) {
                List<String> hasDeleteFormid = new ArrayList<>();
                for (int i = 0; i < relateJa.size(); i++) {
                    JSONObject relateJo = relateJa.getJSONObject(i);
                    if (relateJo == null) {
                        continue;
                    }
                    String formid = formidMap.get(relateJo.getString("formid"));
                    if (EDCUtil.isNotEmpty(formid)) {
                        if (!hasDeleteFormid.contains(formid)) {
                            hasDeleteFormid.add(formid);
                            DBUtil.update("delete from edc_form_selrelate where formid = " + formid, new Object[]{});
                        }
                    }
                    String relateuuid = relateJo.getString("uuid");
                    Map selectitemMap = (Map) DBUtil.queryForObject("select * from edc_form_selrelate where uuid = ?", Map.class, new Object[]{relateuuid});
                    if (selectitemMap == null) {
                        DBUtil.update("insert into edc_form_selrelate (uuid) values (?)", new Object[]{relateuuid});
                        selectitemMap = (Map) DBUtil.queryForObject("select * from edc_form_selrelate where uuid = ?", Map.class, new Object[]{relateuuid});
                    }

                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : relateJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equalsIgnoreCase("formid")) {
                            updateStr.append(column).append("=").append(emptyToNull(formidMap.get(relateJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equalsIgnoreCase("parentfieldid")) {
                            updateStr.append(column).append("=").append(emptyToNull(fieldidMap.get(relateJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equalsIgnoreCase("childfieldid")) {
                            updateStr.append(column).append("=").append(emptyToNull(fieldidMap.get(relateJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equalsIgnoreCase("tablename")) {
                            // Rebuilds the table name from the local form id, keeping a detail
                            // suffix: edc_uf_table3_dt1 with form -3 imported as -12 becomes
                            // edc_uf_table12_dt1, and edc_uf_table3 becomes edc_uf_table12.
                            String tablename = relateJo.getString(column);
                            String[] tbs = tablename.substring(prefixTableName.length()).split("_");
                            if (tbs.length > 1) {
                                tablename = prefixTableName + formidMap.get(relateJo.getString("formid")).substring(1) + "_" + tbs[1];
                            } else {
                                tablename = prefixTableName + formidMap.get(relateJo.getString("formid")).substring(1);
                            }
                            updateStr.append(column).append("=?,");
                            params.add(tablename);
                            continue;
                        }
                        if (!selectitemMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(relateJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(selectitemMap.get("id"));
                    DBUtil.update("update edc_form_selrelate set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_form_selrelate" , "edc_form_selrelate" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }


            /*
             * 处理合计
             * */
            // 先删除 合计、统计
            for (String value : formidMap.values()) {
                // Totals are cleared for each imported form before import: details first, through
                // the subquery on their parent rows, then the parent rows; forms with no totals
                // skip both deletes.
                int count = (Integer)DBUtil.queryForObject("select count(1) from edc_formcombine where formid = ? ", Integer.class, new Object[]{value});
                if (count > 0) {
                    DBUtil.update(" delete from edc_formcombinedetail where  mainid in ( select id from edc_formcombine  where formid =? )", new Object[]{value});
                    DBUtil.update(" delete from edc_formcombine where formid = ? ", new Object[]{value});
                }
            }

            // edc_formcombine
            JSONArray combineJa = getJsonArray(appJo, "edc_formcombine");
            // Combines: a new row is inserted with its local formid; pathid is appended as literal
            // SQL and other values are stored without emptyToNull, so empty strings stay empty.
            if (combineJa != null && combineJa.size() > 0) {
                for (int i = 0; i < combineJa.size(); i++) {
                    JSONObject combineJo = combineJa.getJSONObject(i);
                    if (combineJo == null) {
                        continue;
                    }
                    String combineuuid = combineJo.getString("uuid");
                    Map combineMap = (Map) DBUtil.queryForObject("select * from edc_formcombine where uuid = ?", Map.class, new Object[]{combineuuid});
                    if (combineMap == null) {
                        DBUtil.update("insert into edc_formcombine (uuid, formid) values (?,?)", new Object[]{combineuuid, formidMap.get(combineJo.getString("formid"))});
                        combineMap = (Map) DBUtil.queryForObject("select * from edc_formcombine where uuid = ?", Map.class, new Object[]{combineuuid});
                    }
                    // combineidMap feeds the mainid of combine details and combine tables.
                    combineidMap.put(combineJo.getString("id"), combineMap.get("id").toString());
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : combineJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("formid")) {
                            updateStr.append(column).append("=").append(emptyToNull(formidMap.get(combineJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("pathid")) {
                            updateStr.append(column).append("=").append(pathid).append(",");
                            continue;
                        }
                        if (!combineMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(combineJo.getString(column));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(combineMap.get("id"));
                    DBUtil.update("update edc_formcombine set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_formcombine" , "edc_formcombine" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_formcombinedetail
            JSONArray combinedetailJa = getJsonArray(appJo, "edc_formcombinedetail");
            if (combinedetailJa != null && combinedetailJa.size() > 0) {
                for (int i = 0; i < combinedetailJa.size(); i++) {
                    JSONObject combinedetailJo = combinedetailJa.getJSONObject(i);
                    if (combinedetailJo == null) {
                        continue;
                    }
                    String combinedetailuuid = combinedetailJo.getString("uuid");
                    Map combinedetailMap = (Map) DBUtil.queryForObject("select * from edc_formcombinedetail where uuid = ?", Map.class, new Object[]{combinedetailuuid});
                    if (combinedetailMap == null) {
                        // New detail rows start with mainid and fieldid -88; the update sets both
                        // from the maps when the exported row carries them.
                        DBUtil.update("insert into edc_formcombinedetail (uuid,mainid,fieldid) values (?,?,?)", new Object[]{combinedetailuuid, -88, -88});
                        combinedetailMap = (Map) DBUtil.queryForObject("select * from edc_formcombinedetail where uuid = ?", Map.class, new Object[]{combinedetailuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : combinedetailJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("fieldid")) {
                            updateStr.append(column).append("=").append(emptyToNull(fieldidMap.get(combinedetailJo.getString(column)))).append(",");
                            continue;
                        }
                        if (column.equals("mainid")) {
                            updateStr.append(column).append("=").append(emptyToNull(combineidMap.get(combinedetailJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!combinedetailMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(combinedetailJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(combinedetailMap.get("id"));
                    DBUtil.update("update edc_formcombinedetail set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_formcombinedetail" , "edc_formcombinedetail" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_formcombinetable
            JSONArray combinetableJa = getJsonArray(appJo, "edc_formcombinetable");
            if (combinetableJa != null && combinetableJa.size() > 0) {
                for (int i = 0; i < combinetableJa.size(); i++) {
                    JSONObject combinetableJo = combinetableJa.getJSONObject(i);
                    if (combinetableJo == null) {
                        continue;
                    }
                    String combinetableuuid = combinetableJo.getString("uuid");
                    Map combinetableMap = (Map) DBUtil.queryForObject("select * from edc_formcombinetable where uuid = ?", Map.class, new Object[]{combinetableuuid});
                    if (combinetableMap == null) {
                        DBUtil.update("insert into edc_formcombinetable (uuid) values (?)", new Object[]{combinetableuuid});
                        combinetableMap = (Map) DBUtil.queryForObject("select * from edc_formcombinetable where uuid = ?", Map.class, new Object[]{combinetableuuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : combinetableJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("detailtable")) {
                            // detailtable is re-pointed at the local form: edc_uf_table3_dt1
                            // splits into 3 and dt1, and form -3 imported as -12 gives
                            // edc_uf_table12_dt1; with no mapping the column gets the text of
                            // label 514269 and a type 1 log row.
                            String detailtable = combinetableJo.getString(column).replace(prefixTableName, "");
                            String[] detailtables = detailtable.split("_");
                            String newId = formidMap.get("-" + detailtables[0]);
                            if (EDCUtil.isNotEmpty(newId)) {
                                detailtable = prefixTableName + formidMap.get("-" + detailtables[0]).substring(1)  + "_" +  detailtables[1];
                            } else  {
                                detailtable = SystemEnv.getHtmlLabelName(514269, user.getLanguage());
                                insertImpExpDetailLog("edc_formcombinetable" , "edc_formcombinetable字段[detailtable]数据不匹配" , "1", appid);
                            }
                            updateStr.append(column).append("=?,");
                            params.add(detailtable);
                            continue;
                        }
                        if (column.equalsIgnoreCase("groupfield")) {
                            if (EDCUtil.isNotEmpty(combinetableJo.getString(column))) {
                                // groupfield is mapped through fieldidMap and appended literally,
                                // and only when non-empty.
                                updateStr.append(column).append("=").append(fieldidMap.get(combinetableJo.getString(column))).append(",");
                            }
                            continue;
                        }
                        if (column.equals("mainid")) {
                            updateStr.append(column).append("=").append(emptyToNull(combineidMap.get(combinetableJo.getString(column)))).append(",");
                            continue;
                        }
                        if (!combinetableMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(combinetableJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(emptyToNull(combinetableMap.get("id")));
                    DBUtil.update("update edc_formcombinetable set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_formcombinetable" , "edc_formcombinetable" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_form_field
            JSONArray fieldJa = getJsonArray(appJo, "edc_form_field");
            // Form field settings: copied by uuid with no id rewriting.
            if (fieldJa != null && fieldJa.size() > 0) {
                for (int i = 0; i < fieldJa.size(); i++) {
                    JSONObject fieldJo = fieldJa.getJSONObject(i);
                    if (fieldJo == null) {
                        continue;
                    }
                    String fielduuid = fieldJo.getString("uuid");
                    Map fieldMap = (Map) DBUtil.queryForObject("select * from edc_form_field where uuid = ?", Map.class, new Object[]{fielduuid});
                    if (fieldMap == null) {
                        DBUtil.update("insert into edc_form_field (uuid) values (?)", new Object[]{fielduuid});
                        fieldMap = (Map) DBUtil.queryForObject("select * from edc_form_field where uuid = ?", Map.class, new Object[]{fielduuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : fieldJo.keySet()) {
                        String column = columnObj.toString();
                        if (!fieldMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(fieldJo.getString(column)));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(fieldMap.get("id"));
                    DBUtil.update("update edc_form_field set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_form_field" , "edc_form_field" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            // edc_pageformula
            JSONArray formulaJa = getJsonArray(appJo, "edc_pageformula");
            // Page formulas: pageid is mapped and appended literally; other values are stored as
            // given, without emptyToNull.
            if (formulaJa != null && formulaJa.size() > 0) {
                for (int i = 0; i < formulaJa.size(); i++) {
                    JSONObject formulaJo = formulaJa.getJSONObject(i);
                    if (formulaJo == null) {
                        continue;
                    }
                    String formulauuid = formulaJo.getString("uuid");
                    Map formulaMap = (Map) DBUtil.queryForObject("select * from edc_pageformula where uuid = ?", Map.class, new Object[]{formulauuid});
                    if (formulaMap == null) {
                        DBUtil.update("insert into edc_pageformula (uuid) values (?)", new Object[]{formulauuid});
                        formulaMap = (Map) DBUtil.queryForObject("select * from edc_pageformula where uuid = ?", Map.class, new Object[]{formulauuid});
                    }
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : formulaJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("pageid")) {
                            updateStr.append(column).append("=").append(pageidMap.get(formulaJo.getString(column))).append(",");
                            continue;
                        }
                        if (!formulaMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(formulaJo.getString(column));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(formulaMap.get("id"));
                    DBUtil.update("update edc_pageformula set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_pageformula" , "edc_pageformula" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            JSONArray btJa = getJsonArray(appJo, "workflow_billdetailtable");
            // Detail table definitions: billid is mapped and the old form number in tablename is
            // replaced with the new one, so edc_uf_table3_dt1 becomes edc_uf_table12_dt1 for form
            // -3 imported as -12; the first unknown column is logged.
            if (btJa != null && btJa.size() > 0) {
                boolean hasInsert = false;
                for (int i = 0; i < btJa.size(); i++) {
                    JSONObject btJo = btJa.getJSONObject(i);
                    if (btJo == null) {
                        continue;
                    }
                    String btuuid = btJo.getString("uuid");
                    Map btMap = (Map) DBUtil.queryForObject("select * from workflow_billdetailtable where uuid = ?", Map.class, new Object[]{btuuid});
                    if (btMap == null) {
                        DBUtil.update("insert into workflow_billdetailtable (uuid) values (?)", new Object[]{btuuid});
                        btMap = (Map) DBUtil.queryForObject("select * from workflow_billdetailtable where uuid = ?", Map.class, new Object[]{btuuid});
                    }
                    String oldformid = btJo.getString("billid"); // 转换formid && tablename
                    String newformid = formidMap.get(oldformid);
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : btJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("tablename")) {
                            String tmpold = oldformid.startsWith("-") ? oldformid.substring(1) : oldformid;
                            String tmpnew = newformid.startsWith("-") ? newformid.substring(1) : newformid;
                            // String.replace swaps each occurrence of the old number in the name
                            // for the new one.
                            String newtablename = btJo.getString(column).replace(tmpold, tmpnew);
                            updateStr.append(column).append("=?,");
                            params.add(newtablename);
                            continue;
                        }
                        if (column.equals("billid")) {
                            updateStr.append(column).append("=?,");
                            params.add(newformid);
                            continue;
                        }
                        if (!btMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            if (!column.equals("id") && !hasInsert) {
                                hasInsert = true;
                                insertImpExpDetailLog("workflow_billdetailtable", SystemEnv.getHtmlLabelName(514274, user.getLanguage()) + "[" + column + "]" + SystemEnv.getHtmlLabelName(514279, user.getLanguage()), "1", appid);
                            }
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(btJo.getString(column));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(btMap.get("id"));
                    DBUtil.update("update workflow_billdetailtable set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("workflow_billdetailtable" , "workflow_billdetailtable" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            JSONArray efcJa = getJsonArray(appJo, "edc_form_custable");
            // Custom tables: same billid and tablename rewrite as the detail table definitions,
            // without logging unknown columns.
            if (efcJa != null && efcJa.size() > 0) {
                for (int i = 0; i < efcJa.size(); i++) {
                    JSONObject btJo = efcJa.getJSONObject(i);
                    if (btJo == null) {
                        continue;
                    }
                    String btuuid = btJo.getString("uuid");
                    Map btMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_custable where uuid = ?",Map.class,new Object[]{btuuid});
                    if (btMap == null) {
                        DBUtil.update("insert into edc_form_custable (uuid) values (?)", new Object[]{btuuid});
                        btMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_custable where uuid = ?", Map.class, new Object[]{btuuid});
                    }
                    String oldformid = (String) btJo.getString("billid"); // 转换formid && tablename
                    String newformid = formidMap.get(oldformid);
                    StringBuilder updateStr = new StringBuilder();
                    List<Object> params = new ArrayList<>();
                    for (Object columnObj : btJo.keySet()) {
                        String column = columnObj.toString();
                        if (column.equals("tablename")) {
                            String tmpold = oldformid.startsWith("-") ? oldformid.substring(1) : oldformid;
                            String tmpnew = newformid.startsWith("-") ? newformid.substring(1) : newformid;
                            String newtablename = btJo.getString(column).replace(tmpold, tmpnew);
                            updateStr.append(column).append("=?,");
                            params.add(newtablename);
                            continue;
                        }
                        if (column.equals("billid")) {
                            updateStr.append(column).append("=?,");
                            params.add(newformid);
                            continue;
                        }
                        if (!btMap.containsKey(column) || column.equals("id")) {  // 主键不用
                            continue;
                        }
                        updateStr.append(column).append("=?,");
                        params.add(btJo.getString(column));
                    }
                    updateStr.deleteCharAt(updateStr.length() - 1);
                    params.add(btMap.get("id"));
                    DBUtil.update("update edc_form_custable set " + updateStr.toString() + " where id = ? ", params.toArray());
                    insertImpExpDetailLog("edc_form_custable" , "edc_form_custable" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                }
            }

            /*自由布局才需要有如下处理**/
            if ("FREE".equalsIgnoreCase(appJo.getString("fillintype"))) {

                // Export edc_form_page id to local id, used by components, share settings, page
                // settings, rules and extend attributes; these steps run only for the FREE fill-in
                // type.
                Map<String, String> formpageidMap = new HashMap<>();
                //edc_form_page 、edc_form_component、edc_form_wxshare、edc_form_page_setting 、edc_form_page_rules、edc_form_page_extendattr
                JSONArray form_pageJa = getJsonArray(appJo, "edc_form_page");
                // Layout pages: formid and appid are set to local ids, then the id pair is
                // recorded.
                if (form_pageJa != null && form_pageJa.size() > 0) {
                    for (int i = 0; i < form_pageJa.size(); i++) {
                        JSONObject formulaJo = form_pageJa.getJSONObject(i);
                        if (formulaJo == null) {
                            continue;
                        }
                        String formulauuid = formulaJo.getString("uuid");
                        Map<String, String> formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page where uuid = ?", Map.class, new Object[]{formulauuid});
                        if (formulaMap == null) {
                            DBUtil.update("insert into edc_form_page (uuid) values (?)",new Object[]{formulauuid});
                            formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page where uuid = ?", Map.class, new Object[]{formulauuid});
                        }
                        formpageidMap.put(formulaJo.getString("id"), formulaMap.get("id"));
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object columnObj : formulaJo.keySet()) {
                            String column = columnObj.toString();
                            if (column.equals("formid")) {
                                updateStr.append(column).append("=?,");
                                params.add(formidMap.get(formulaJo.getString(column)));
                                continue;
                            }
                            if (column.equals("appid")) {
                                updateStr.append(column).append("=?,");
                                params.add(appid);
                                continue;
                            }
                            if (!formulaMap.containsKey(column) || column.equals("id")) {
                                continue;
                            }
                            updateStr.append(column).append("=?,");
                            params.add(formulaJo.getString(column));
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formulaMap.get("id"));
                        DBUtil.update("update edc_form_page set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_form_page" , "edc_form_page" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }

                JSONArray edc_form_componentJa = getJsonArray(appJo, "edc_form_component");
                // Components: pageid goes through formpageidMap, and fieldid is mapped unless it
                // is -1.
                if (edc_form_componentJa != null && edc_form_componentJa.size() > 0) {
                    for (int i = 0; i < edc_form_componentJa.size(); i++) {
                        JSONObject formulaJo = edc_form_componentJa.getJSONObject(i);
                        if (formulaJo == null) {
                            continue;
                        }
                        String formulauuid = formulaJo.getString("uuid");
                        Map<String, String> formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_component where uuid = ?", Map.class, new Object[]{formulauuid});
                        if (formulaMap == null) {
                            DBUtil.update("insert into edc_form_component (uuid) values (?)",new Object[]{formulauuid});
                            formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_component where uuid = ?", Map.class, new Object[]{formulauuid});
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object columnObj : formulaJo.keySet()) {
                            String column = columnObj.toString();
                            if (column.equals("pageid")) {
                                updateStr.append(column).append("=?,");
                                params.add(formpageidMap.get(formulaJo.getString(column)));
                                continue;
                            }
                            if (column.equals("fieldid")) {
                                updateStr.append(column).append("=?,");
                                // fieldid -1 is stored as -1; other values are mapped through
                                // fieldidMap and become null when unmapped.
                                if("-1".equals(formulaJo.getString(column))){
                                    params.add("-1");
                                }else{
                                    params.add(fieldidMap.get(formulaJo.getString(column)));
                                }

                                continue;
                            }
                            if (!formulaMap.containsKey(column)|| column.equals("id")) {
                                continue;
                            }
                            updateStr.append(column).append("=?,");
                            params.add(formulaJo.getString(column));
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formulaMap.get("id"));
                        DBUtil.update("update edc_form_component set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_form_component" , "edc_form_component" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }

                JSONArray edc_form_wxshareJa = getJsonArray(appJo, "edc_form_wxshare");
                // Share settings: pageid is mapped through formpageidMap, other columns are
                // copied.
                if (edc_form_wxshareJa != null && edc_form_wxshareJa.size() > 0) {
                    for (int i = 0; i < edc_form_wxshareJa.size(); i++) {
                        JSONObject formulaJo = edc_form_wxshareJa.getJSONObject(i);
                        if (formulaJo == null) {
                            continue;
                        }
                        String formulauuid = formulaJo.getString("uuid");
                        Map<String, String> formulaMap = (Map<String, String>)DBUtil.queryForObject("select * from edc_form_wxshare where uuid = ?", Map.class, new Object[]{formulauuid});
                        if (formulaMap == null) {
                            DBUtil.update("insert into edc_form_wxshare (uuid) values (?)",new Object[]{formulauuid});
                            formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_wxshare where uuid = ?", Map.class, new Object[]{formulauuid});
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object columnObj : formulaJo.keySet()) {
                            String column = columnObj.toString();
                            if (column.equals("pageid")) {
                                updateStr.append(column).append("=?,");
                                params.add(formpageidMap.get(formulaJo.getString(column)));
                                continue;
                            }
                            if (!formulaMap.containsKey(column) || column.equals("id")) {
                                continue;
                            }
                            updateStr.append(column).append("=?,");
                            params.add(formulaJo.getString(column));
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formulaMap.get("id"));
                        DBUtil.update("update edc_form_wxshare set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_form_wxshare" , "edc_form_wxshare" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }

                JSONArray edc_form_page_settingJa = getJsonArray(appJo, "edc_form_page_setting");
                // Page settings: same handling as share settings.
                if (edc_form_page_settingJa != null && edc_form_page_settingJa.size() > 0) {
                    for (int i = 0; i < edc_form_page_settingJa.size(); i++) {
                        JSONObject formulaJo = edc_form_page_settingJa.getJSONObject(i);
                        if (formulaJo == null) {
                            continue;
                        }
                        String formulauuid = formulaJo.getString("uuid");
                        Map<String, String> formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page_setting where uuid = ?",Map.class, new Object[]{formulauuid});
                        if (formulaMap == null) {
                            DBUtil.update("insert into edc_form_page_setting (uuid) values (?)",new Object[]{formulauuid});
                            formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page_setting where uuid = ?", Map.class, new Object[]{formulauuid});
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object columnObj : formulaJo.keySet()) {
                            String column = columnObj.toString();
                            if (column.equals("pageid")) {
                                updateStr.append(column).append("=?,");
                                params.add(formpageidMap.get(formulaJo.getString(column)));
                                continue;
                            }
                            if (!formulaMap.containsKey(column) || column.equals("id")) {
                                continue;
                            }
                            updateStr.append(column).append("=?,");
                            params.add(formulaJo.getString(column));
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formulaMap.get("id"));
                        DBUtil.update("update edc_form_page_setting set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_form_page_setting" , "edc_form_page_setting" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }

                JSONArray edc_form_page_rulesJa = getJsonArray(appJo, "edc_form_page_rules");
                // Page rules: same handling as share settings.
                if (edc_form_page_rulesJa != null && edc_form_page_rulesJa.size() > 0) {
                    for (int i = 0; i < edc_form_page_rulesJa.size(); i++) {
                        JSONObject formulaJo = edc_form_page_rulesJa.getJSONObject(i);
                        if (formulaJo == null) {
                            continue;
                        }
                        String formulauuid = formulaJo.getString("uuid");
                        Map<String, String> formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page_rules where uuid = ?", Map.class, new Object[]{formulauuid});
                        if (formulaMap == null) {
                            DBUtil.update("insert into edc_form_page_rules (uuid) values (?)",new Object[]{formulauuid});
                            formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page_rules where uuid = ?", Map.class, new Object[]{formulauuid});
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object columnObj : formulaJo.keySet()) {
                            String column = columnObj.toString();
                            if (column.equals("pageid")) {
                                updateStr.append(column).append("=?,");
                                params.add(formpageidMap.get(formulaJo.getString(column)));
                                continue;
                            }
                            if (!formulaMap.containsKey(column) || column.equals("id")) {
                                continue;
                            }
                            updateStr.append(column).append("=?,");
                            params.add(formulaJo.getString(column));
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formulaMap.get("id"));
                        DBUtil.update("update edc_form_page_rules set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_form_page_rules" , "edc_form_page_rules" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }

                // The package key differs from the table name: rows come from edc_form_extendAttr
                // and go into edc_form_page_extendattr.
                JSONArray edc_form_page_extendattrJa = getJsonArray(appJo, "edc_form_extendAttr");
                if (edc_form_page_extendattrJa != null && edc_form_page_extendattrJa.size() > 0) {
                    for (int i = 0; i < edc_form_page_extendattrJa.size(); i++) {
                        JSONObject formulaJo = edc_form_page_extendattrJa.getJSONObject(i);
                        if (formulaJo == null) {
                            continue;
                        }
                        String formulauuid = formulaJo.getString("uuid");
                        Map<String, String> formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page_extendattr where uuid = ?", Map.class, new Object[]{formulauuid});
                        // On the first insert of an extend attribute, the row insert and the
                        // schema change run in one transaction: the page's form is looked up, and
                        // if its data table lacks the extension column, the column is added and
                        // registered as a workflow_billfield row.
                        if (formulaMap == null) {
                            DBUtil.beginTransaction();
                            try {
                                DBUtil.update("insert into edc_form_page_extendattr (uuid) values (?)",new Object[]{formulauuid});
                                formulaMap = (Map<String, String>) DBUtil.queryForObject("select * from edc_form_page_extendattr where uuid = ?", Map.class, new Object[]{formulauuid});
                                // 导入时补齐字段
                                String pageid = formpageidMap.get(formulaJo.getString("pageid"));
                                // The page id is the local one, so the form found is the form this
                                // import attached to that page.
                                Map edcFormPage = (Map) DBUtil.queryForObject("select formid from edc_form_page where id = ?",
                                        Map.class, new Object[]{pageid});
                                String formId = Util.null2String(edcFormPage.get("formid"));
                                if (!"".equals(formId)) {
                                    String tableName = new EdcFormComInfo().getTableName(formId);
                                    // The column is added only once per table; later attributes of
                                    // the same form find it and skip this block.
                                    if (!DBUtil.isExistColumn(tableName, EDC_EXTEND_FILED)) {
                                        // 添加扩展字段
                                        String alertSql = new StringBuilder()
                                                .append("alter table ")
                                                .append(tableName)
                                                .append(" add ")
                                                .append(EDC_EXTEND_FILED)
                                                .append(" varchar(1000) ")
                                                .toString();
                                        DBUtil.update(alertSql);
                                        // Oracle needs from dual for an INSERT ... SELECT of
                                        // constants.
                                        String fromWhere = new RecordSet().getDBType().equals("oracle") ? " from dual" : "";
                                        // The field row carries fieldlabel 124938, type
                                        // varchar(1000), fieldhtmltype 1, type 1, viewtype 0,
                                        // dsporder 1 and the form id, matching the column just
                                        // added.
                                        DBUtil.update(new StringBuilder()
                                                .append("insert into workflow_billfield(uuid, fieldlabel, fieldname, fielddbtype, fieldhtmltype, type, viewtype, dsporder, billid) select '")
                                                .append(UUID.randomKey()).append("',124938,'").append(EDC_EXTEND_FILED)
                                                .append("','varchar(1000)','1',1,0,1,").append(formId)
                                                .append(fromWhere).toString());
                                    }
                                }
                                DBUtil.commitTransaction();
                            } catch (Exception e) {
                                // The rollback undoes the insert; the ECException puts label
                                // 502411 before the cause's message and ends the whole import
                                // through the catch in uploadAppData().
                                DBUtil.rollbackTransaction();
                                throw new ECException(SystemEnv.getHtmlLabelName(502411,user.getLanguage())+e.getMessage(), e);
                            }
                        }
                        StringBuilder updateStr = new StringBuilder();
                        List<Object> params = new ArrayList<>();
                        for (Object columnObj : formulaJo.keySet()) {
                            String column = columnObj.toString();
                            if (column.equals("pageid")) {
                                updateStr.append(column).append("=?,");
                                params.add(formpageidMap.get(formulaJo.getString(column)));
                                continue;
                            }
                            if (!formulaMap.containsKey(column) || column.equals("id")) {
                                continue;
                            }
                            updateStr.append(column).append("=?,");
                            params.add(formulaJo.getString(column));
                        }
                        updateStr.deleteCharAt(updateStr.length() - 1);
                        params.add(formulaMap.get("id"));
                        DBUtil.update("update edc_form_page_extendattr set " + updateStr.toString() + " where id = ? ", params.toArray());
                        insertImpExpDetailLog("edc_form_page_extendattr" , "edc_form_page_extendattr" + SystemEnv.getHtmlLabelName(514269, user.getLanguage()) , "0", appid);
                    }
                }

            }
        }
        // Closing summary log naming the app; written even when the package had no edc_app
        // section, then with an empty name and a null appid.
        insertImpExpDetailLog("" , SystemEnv.getHtmlLabelName(514292,user.getLanguage())+"【"+appname+"】"+SystemEnv.getHtmlLabelName(514301, user.getLanguage()) , "0", appid);
    }

    /**
     * Reads the key as text and parses it, returning null for a missing or empty value so callers
     * can skip the section.
     */
    private JSONObject getJsonObject(JSONObject appJo, String key) {
        String value = appJo.getString(key);
        if (EDCUtil.isNotEmpty(value)) {
            return JSONObject.parseObject(value);
        }
        return null;

    }

    /**
     * Array counterpart of getJsonObject, with the same null rule.
     */
    private JSONArray getJsonArray(JSONObject appJo, String key) {
        String value = appJo.getString(key);
        if (EDCUtil.isNotEmpty(value)) {
            return JSONArray.parseArray(value);
        }
        return null;

    }

    /**
     * Counts catalog rows for the table name, ignoring case: information_schema on MySQL,
     * sysobjects on SQL Server, user_tables otherwise; any count above zero means the table
     * exists.
     */
    private boolean hasExistsTable(String tableName) {
        if (isMysql) {
            Integer count = (Integer) DBUtil.queryForObject("select count(1) count from information_schema.tables where LOWER(table_name) =LOWER(?)", Integer.class, new Object[]{tableName});
            new BaseBean().writeLog(count + ":mysql:" + tableName);
            return count > 0;
        } else if (isSqlserver) {
            Integer count = (Integer) DBUtil.queryForObject("select count(1) count from sysobjects where LOWER(name) =LOWER(?)", Integer.class, new Object[]{tableName});
            new BaseBean().writeLog(count + ":" + tableName);
            return count > 0;
        } else {
            Integer count = (Integer) DBUtil.queryForObject("select count(1) count from user_tables where upper(table_name) =upper(?)", Integer.class, new Object[]{tableName});
            return count > 0;
        }
    }

    /**
     * Creates a main data table with the fixed base columns; the id is generated by AUTO_INCREMENT
     * on MySQL, by IDENTITY on SQL Server, and on Oracle by a sequence plus trigger created after
     * the table.
     */
    private void createdMainTable(String newTablename, String appid) {
        // 生成表. 并建id序列
        String creatTbSql;
        // The dialect comes from ConnectionPool here, while createDetailTable asks RecordSet.
        String dbType = ConnectionPool.getInstance().getDbtype();
        if ("oracle".equals(dbType)) {
            creatTbSql = "create table " + newTablename + "(id int PRIMARY KEY NOT NULL, taskid int, ip varchar(50), uuid varchar(36), wxopenid varchar(100), wxheadimgurl varchar(300), wxnickname varchar(50), wxsex varchar(10), wxcountry varchar(50), wxprovince varchar(50), wxcity varchar(50), clientdevice varchar(50), clientos varchar(50), clientbrowser varchar(80), remark varchar(2000),  requestId int, formmodeid int, modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8) , modedatamodifier int, modedatamodifydatetime varchar(100) )";
        } else if ("mysql".equals(dbType)) {
            creatTbSql = "create table " + newTablename + "(id int NOT NULL PRIMARY KEY AUTO_INCREMENT, taskid int, ip varchar(50), uuid varchar(36), wxopenid varchar(100), wxheadimgurl varchar(300), wxnickname varchar(50), wxsex varchar(10), wxcountry varchar(50), wxprovince varchar(50), wxcity varchar(50), clientdevice varchar(50), clientos varchar(50), clientbrowser varchar(80), remark varchar(2000),  requestId int, formmodeid int, modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8), modedatamodifier int, modedatamodifydatetime varchar(100) )";
        } else {
            creatTbSql = "create table " + newTablename + "(id int IDENTITY(1,1) PRIMARY KEY CLUSTERED, taskid int, ip varchar(50), uuid varchar(36), wxopenid varchar(100), wxheadimgurl varchar(300), wxnickname varchar(50), wxsex varchar(10), wxcountry varchar(50), wxprovince varchar(50), wxcity varchar(50), clientdevice varchar(50), clientos varchar(50), clientbrowser varchar(80), remark varchar(2000),  requestId int, formmodeid int, modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8) ,modedatamodifier int, modedatamodifydatetime varchar(100))";
        }

        DBUtil.update(creatTbSql);

        if ("oracle".equals(dbType)) {
            String appendSql = "";
            // When the original database type reported by the pool is jc, the sequence gets an
            // explicit MAXVALUE instead of nomaxvalue.
            if ("jc".equalsIgnoreCase(ConnectionPool.getInstance().getOrgindbtype())) {
                appendSql = " MAXVALUE 9223372036854775807 ";
            } else {
                appendSql = " nomaxvalue ";
            }
            DBUtil.update("create sequence " + newTablename + "_Id start with 1 increment by 1 " + appendSql + " nocycle nocache");
            // The trigger fills id from the sequence on each insert, which the
            // insert-then-read-back pattern needs when it inserts data rows without an id.
            DBUtil.executeSqlWithoutCheck( "CREATE OR REPLACE TRIGGER " + newTablename +"_Id_Trigger before insert on " + newTablename +" for each row begin select " + newTablename + "_Id.nextval into :new.id from dual; end;");
        }
        insertImpExpDetailLog(newTablename , SystemEnv.getHtmlLabelName(514293, user.getLanguage()) + "[" + newTablename + "]" + SystemEnv.getHtmlLabelName(514294, user.getLanguage()), "0", appid);
    }

    /**
     * Creates a detail data table with only id, mainid and sort, using the same per-database id
     * generation as main tables; the Oracle trigger name here ends in Trg.
     */
    public void createDetailTable(String tableName, String appid) {
        String creatTbSql = "";
        // The dialect is read from a new RecordSet instead of the instance flags.
        String dbType = new RecordSet().getDBType();
        if ("oracle".equals(dbType)) {
            creatTbSql = "create table " + tableName + "(id int PRIMARY KEY NOT NULL, mainid int, sort int)";
        } else if ("mysql".equals(dbType)) {
            creatTbSql = "create table " + tableName + "(id int NOT NULL PRIMARY KEY AUTO_INCREMENT, mainid int, sort int)";
        } else {
            creatTbSql = "create table " + tableName + "(id int IDENTITY(1,1) PRIMARY KEY CLUSTERED, mainid int, sort int)";
        }

        DBUtil.update(creatTbSql);
        if ("oracle".equals(dbType)) {
            String appendSql = "";
            if ("jc".equalsIgnoreCase(ConnectionPool.getInstance().getOrgindbtype())) {
                appendSql = " MAXVALUE 9223372036854775807 ";
            } else {
                appendSql = " nomaxvalue ";
            }
            DBUtil.update("create sequence " + tableName + "_Id start with 1 increment by 1 " + appendSql + " nocycle nocache");

            DBUtil.executeSqlWithoutCheck( "CREATE OR REPLACE TRIGGER " + tableName +"Trg before insert on " + tableName +" for each row begin select " + tableName + "_Id.nextval into :new.id from dual; end;");
        }
        insertImpExpDetailLog(tableName , SystemEnv.getHtmlLabelName(514293, user.getLanguage()) + "[" + tableName + "]" + SystemEnv.getHtmlLabelName(514294, user.getLanguage()), "0", appid);
    }

    /**
     * 修改数据表
     * tableName 表名
     * list 表单属性
     */
    public void altertable(String tableName, List<JSONObject> list) {
        DBUtil.getAllColumns(tableName);
        // Existing columns and their display types are read, keyed by lower-case name, so imported
        // field names match whatever their case.
        List<EdcDataSourceField> fieldList = new DataSetBiz(DataSourceXML.SYS_LOCAL_POOLNAME).listField2(tableName,user);
        Map<String,String> columnsMap = new HashMap<>();
        for(EdcDataSourceField f:fieldList){
            columnsMap.put(f.getName().toLowerCase(),f.getType());
        }
        // Two statements are built: one adding new columns and one changing existing ones. On
        // Oracle they read alter table t add (a int, b clob) and alter table t modify (c integer);
        // on MySQL add (...) and modify a int, modify b int; on SQL Server add a int, b int, while
        // existing columns are altered one statement each.
        StringBuffer modifySql = new StringBuffer();
        StringBuffer addSql = new StringBuffer();
        addSql.append(" alter table "+tableName+" add ");
        modifySql.append(" alter table "+tableName);
        if(isOracle){
            addSql.append("(");
            modifySql.append(" modify (");
        }else if(isMysql){
            addSql.append("(");
        }
        // Fields are handled in list order; type-clearing updates, SQL Server alters and Oracle
        // clob conversions run at once, while the other changes wait for the batched statements.
        list.forEach(json -> {
            String fielddbtype = getDbType(json.getString("fielddbtype"), json.getString("type"), true);
            // Field names must be word characters and types look like varchar(100) or
            // decimal(18,2); anything else throws IllegalArgumentException, which ends the import,
            // and the batched add and modify statements for this table then never run.
            if (!json.getString("fieldname").matches("\\w+") || !fielddbtype.matches("\\w+(\\(\\s*\\w+\\s*(,\\s*\\w+\\s*)?\\))?")) {
                throw new IllegalArgumentException("invalid field: " + json.getString("fieldname") + " " + fielddbtype);
            }
            if (columnsMap.containsKey(json.getString("fieldname").toLowerCase())) {
                // When the stored type is not compatible with the new one, the column's values are
                // cleared first so the type change does not fail on stored data.
                if(!isSameDbType(columnsMap.get(json.getString("fieldname").toLowerCase()),fielddbtype)){
                    // 如果类型不同清空该字段数据
                    DBUtil.update("update "+tableName+" set "+json.getString("fieldname")+" = null");
                }
                // SQL Server alters each existing column in its own statement, so nothing goes
                // into modifySql.
                if (isSqlserver) {
                    DBUtil.update("alter table " + tableName + " alter column " + json.getString("fieldname") + " " + fielddbtype);
                } else if (isOracle) {
                    // Changing to clob goes through a temporary column: add temp_ plus a random
                    // code, copy the values, drop the old column and rename the temporary one.
                    if (fielddbtype.equals("clob")) {// 改为大字段类型时通过临时字段转换.
                        String key = EDCUtil.genRandomCode(10);// 先生成一个随机字段名称
                        DBUtil.update("alter table " + tableName + " add temp_" + key + " clob ");
                        DBUtil.update("update " + tableName + " set temp_" + key + " = " + json.getString("fieldname"));
                        DBUtil.update("alter table " + tableName + " drop column " + json.getString("fieldname"));
                        DBUtil.update(" alter table " + tableName + " rename column temp_" + key + " to " + json.getString("fieldname"));

                    } else {
                        modifySql.append(json.getString("fieldname")).append(" ").append(fielddbtype).append(",");
                    }

                } else if (isMysql) {
                    modifySql.append(" modify ").append(json.getString("fieldname")).append(" ").append(fielddbtype).append(",");
                }
            } else {
                addSql.append(json.getString("fieldname")).append(" ").append(fielddbtype).append(",");
            }
        });
        // Oracle and MySQL add statements close their parenthesis; SQL Server ones have none.
        if(!isSqlserver){
            addSql.append(" )");
        }
        if(isOracle){
            modifySql.append(" )");
        }
        // 拼接好了 分别执行
        if (modifySql.lastIndexOf(",") != -1) {
            // A statement runs only if a field was appended, detected by a comma, as the prefixes
            // contain none; the last comma is removed, so modify (a int, ) becomes modify (a int
            // ).
            String modifySqlStr = modifySql.deleteCharAt(modifySql.lastIndexOf(",")).toString();
            DBUtil.update(modifySqlStr);
        }

        // Same rule for the add statement: with no new columns it holds no comma and is not run.
        if (addSql.lastIndexOf(",") != -1) {
            String addSqlStr = addSql.deleteCharAt(addSql.lastIndexOf(",")).toString();
            DBUtil.update(addSqlStr);
        }

    }

    /**
     * Maps a declared column type to this database: any type containing int becomes the plain
     * integer type (bigint on MySQL gives int(11)); clob, longtext and varchar(max) become the
     * large-text type; text and varchar(4000) become varchar(4000), or varchar(1000) on MySQL;
     * varchar(n) and decimal types pass through.
     */
    private String getDbType(String dbtype, String type, boolean isCreateTable) {
        if (dbtype.contains("int")) {
            if (isMysql)
                return "int(11)";
            else if (isOracle)
                return "integer";
            else
                return "int";
        }
        // The large-text names of all three databases are accepted, so a package from one database
        // imports into another.
        if ("clob".equals(dbtype) || "longtext".equals(dbtype) || "varchar(max)".equals(dbtype)) {
            if (isOracle) {
                return "clob";
            } else if (isMysql) {
                return "longtext";
            } else if (isSqlserver) {
                return "varchar(max)";
            }
        } else if ("text".equals(dbtype) || "varchar(4000)".equals(dbtype) || "varchar(4000)".equals(dbtype)) {
            if (isOracle) {
                return "varchar(4000)";
            } else if (isMysql) {
                return "varchar(1000)";
            } else if (isSqlserver) {
                return "varchar(4000)";
            }
        } else if (dbtype.startsWith("varchar(")) {
            return dbtype;
        } else if (dbtype.startsWith("Decimal") || dbtype.startsWith("decimal")) {
            return dbtype;
        } else {
            // Outside table creation, other types are kept as given; during creation, type codes
            // 161 and 256 get varchar(1000) and anything else the large-text type.
            if (!isCreateTable) {
                return dbtype;
            }
            if ("161".equals(type) || "256".equals(type)) {
                if (isOracle) {
                    return "varchar(1000)";
                } else if (isMysql) {
                    return "varchar(1000)";
                } else if (isSqlserver) {
                    return"varchar(1000)";
                }
            } else {
                if (isOracle) {
                    return "clob";
                } else if (isMysql) {
                    return "longtext";
                } else if (isSqlserver) {
                    return "varchar(max)";
                }
            }
        }
        // Reached when none of the three database flags matched in the branch taken.
        return dbtype;
    }

    private void insertImpExpLog(String appid) {
    }

    /**
     * Appends the app id and rewrites the log row's appid with the whole comma-joined list.
     */
    private void updateImpExpLog(String appid) {
        appids.add(appid);
        DBUtil.update("update edc_impexp_log set appid = ? where id = ?", new Object[]{StringUtils.join(appids, ","), logid});
    }


    /**
     * Writes one detail row under logid; callers pass 0 after most steps, 1 for most unknown
     * columns or an unmatched detail table, and 2 for a node link that fails to parse.
     */
    private void insertImpExpDetailLog(String tablename, String message, String logtype, String appid) {
        DBUtil.update("insert into edc_impexp_logdetail (logid, tablename, logtype, message,appid) values (?,?,?,?,?)",
                new Object[]{logid, tablename, logtype, message, appid});
    }

    /**
     * Rewrites field ids only where they appear as ,"id":"<old>", with commas on both sides, so
     * ,"id":"44", becomes ,"id":"310", when field 44 was imported as 310; ids at the start or end
     * of an object are left as they are.
     */
    private String replaceFieldId(String json, Map<String, String> fieldMap) {
        if (EDCUtil.isEmpty(json)) {
            return json;
        }
        // Each mapping is applied to the whole text in turn, in the map's iteration order.
        for (String key : fieldMap.keySet()) {
            json = json.replace(",\"id\":\"" + key + "\",", ",\"id\":\"" + fieldMap.get(key) + "\",");
        }
        return json;
    }

    /**
     * Collects the ids of sheets joined to this app's pages and deletes them in one IN list; with
     * no sheets nothing is run.
     */
    private void deletePageSheets(String appid) {
        // 删除应用下面的所有sheet
        List<String> sheetIdList = DBUtil.queryForList("select t.id from edc_page p , edc_pagesheet t where p.id = t.pageid and p.appid = ?", String.class, new Object[]{appid});
        if (sheetIdList.size() > 0) {
            DBUtil.update("delete from edc_pagesheet where id in(" + StringUtils.join(sheetIdList, ",") + ")");
        }
    }

    /**
     * Values that EDCUtil.isEmpty treats as empty become null, so the column is cleared instead of
     * getting an empty string.
     */
    private Object emptyToNull(Object value) {
        if (EDCUtil.isEmpty(value)) {
            return null;
        }
        return value;
    }

    /**
     * 是否为相同类型.
     * 用于更新表之前判断字段类型
     *
     * @param type
     * @param dbType
     * @return
     */
    private boolean isSameDbType(String type, String dbType) {
        // The stored type is compared by the Chinese display names read in altertable, for number,
        // floating point, large data and time, with anything else treated as text. For example a
        // stored number column with new type varchar(100) gives false, so altertable clears it
        // first.
        if ("数字".equals(type)) {
            // On Oracle only int types match a number column; elsewhere Decimal types match as
            // well.
            if (isOracle) {
                return dbType.contains("int");
            } else {
                return dbType.contains("int") || dbType.contains("Decimal");
            }
        } else if ("浮点".equals(type)) {
            return dbType.contains("Decimal");
        } else if ("大数据类型".equals(type)) {
            return "clob".equalsIgnoreCase(dbType) || "longtext".equalsIgnoreCase(dbType)
                    || "text".equalsIgnoreCase(dbType) || dbType.contains("varchar");
        } else if ("时间".equals(type)) {
            return  dbType.contains("date") || dbType.contains("time");
        } else  {
            // Text columns match varchar and text types, but not varchar(max).
            return (dbType.contains("varchar") || "text".equals(dbType)) && !"varchar(max)".equals(dbType);
        }
    }

    /**
     * Unpacks the outer zip into its parent directory and deletes it; each non-zip entry there has
     * its inner zips unpacked into the same directory and is then deleted; finally each remaining
     * non-zip entry is searched for its data file.
     */
    private List<String> dataFielPath(File zipFile) throws Exception {
        List<String> allDataPath = new ArrayList<>();
        // A null or missing file gives an empty list, which the caller reports as nothing
        // imported.
        if (zipFile == null || !zipFile.exists()) {
            return allDataPath;
        }
        File parentFile = zipFile.getParentFile();
        String unZipPath = parentFile.getAbsolutePath();
        new BaseBean().writeLog("1、unZipPath  ===" + unZipPath);
        // Anything that is not a zip is not unpacked, and the list stays empty.
        if (ZipUtils.checkZip(zipFile.getAbsolutePath())) {
            ZipUtils.unZip(zipFile.getAbsolutePath(), unZipPath);
            zipFile.delete();
            File file1 = new File(unZipPath);
            File[] file1SubFiles = file1.listFiles();
            // The listing was taken before this loop, so entries unpacked from inner zips are not
            // seen here but are found by the second listing below.
            for (File f : file1SubFiles) {
                if (!ZipUtils.checkZip(f.getAbsolutePath())) {
                    new BaseBean().writeLog("2、f  ===" + f.getAbsolutePath());
                    // 非 zip 的目录, 解压其中的 zip
                    File[] file2SubFiles = f.listFiles();
                    new BaseBean().writeLog("3、file2SubFiles  ===" + file2SubFiles);
                    for (File f2 : file2SubFiles) {
                        if (ZipUtils.checkZip(f2.getAbsolutePath())) {
                            // Inner zips unpack into the same top directory, next to the folders
                            // being removed.
                            ZipUtils.unZip(f2.getAbsolutePath(), unZipPath);
                        }
                        // 处理完后删除
                        f2.delete();
                    }
                    f.delete();
                }
            }
            File file2 = new File(unZipPath);
            File[] file2SubFiles = file2.listFiles();
            // Each non-zip entry left now is one unpacked app; findDataPath returns its data file
            // or an empty string, and empty results are dropped.
            for (File f : file2SubFiles) {
                if (!ZipUtils.checkZip(f.getAbsolutePath())) {
                    String dataPath = findDataPath(f);
                    if (EDCUtil.isNotEmpty(dataPath)) {
                        allDataPath.add(dataPath);
                    }
                }
            }
        }
        return allDataPath;
    }

    /**
     * Searches depth first for a directory whose path ends with datas and returns the first entry
     * listFiles reports there; returns an empty string when none is found.
     */
    private String findDataPath(File file) {
        if (file.exists() && file.isDirectory()) {
            String fileName = file.getAbsolutePath();
            File[] listFiles = file.listFiles();
            // The first datas directory found wins; the search stops there.
            if (fileName.endsWith("datas")) {
                return listFiles[0].getAbsolutePath();
            } else {
                for (File f : listFiles) {
                    String path = findDataPath(f);
                    if (EDCUtil.isNotEmpty(path)) {
                        return path;
                    }
                }
            }
        }
        return "";
    }


    /**
     * Copies a stored file, found by numeric id (0 when the id does not parse), into a new zip
     * under the file system's cloudStoreZipFile directory with a random six-character suffix;
     * returns that file, or null when the stream is missing or copying fails.
     */
    public File createCloudStoreZipFile(String fileId) throws FileNotFoundException {
        // 根据文件id获取输入流
        InputStream inputStream = ImageFileManager.getInputStreamById(Utils.getIntValue(fileId, 0));
        if (inputStream == null) {
            return null;
        }
        SystemComInfo syscominfo = new SystemComInfo();
        String cloudStoreFileTransferNameDir = "cloudStoreZipFile";
        // The random code keeps concurrent uploads from writing the same zip name.
        String cloudStoreZipFileNameDir = "cloudStoreZipFile" + EDCUtil.genRandomCode(6);


        // zip文件存放路径
        String floderPath = FileUpload.getCreateDir(syscominfo.getFilesystem()) + cloudStoreFileTransferNameDir + File.separatorChar
                + cloudStoreZipFileNameDir + ".zip";
        File file = null;
        OutputStream os = null;
        try {
            file = new File(floderPath);
            // Parent directories are created and the empty file made when the target does not
            // exist yet.
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
                file.createNewFile();
            }
            os = new FileOutputStream(floderPath);
            int n = 0;
            byte[] b = new byte[2048];
            while ((n = inputStream.read(b)) != -1) {
                os.write(b, 0, n);
            }
            os.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed quietly, whether the copy worked or not.
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 删除文件
     *
     * @param dirPath
     */
    private void deleteDir(String dirPath) {
        // Deletes a file, or a directory after its contents depth first; a path whose listing is
        // null is just deleted.
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            // listFiles returns null for a path that is not a readable directory.
            if (files == null) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i].getAbsolutePath());
                }
                file.delete();
            }
        }
    }
}
