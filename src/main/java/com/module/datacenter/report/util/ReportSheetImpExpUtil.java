/*
 * Copies a data-center report sheet and everything it depends on between systems as JSON. On
 * export, exportSheet queries the sheet row, its query fields, charts, layout and properties, and
 * the linked data sets with their tables, filters, fields and groups. It stores each table's rows
 * in one map under the lower-cased table name and writes that map as a .json file under the file
 * system's datacenter folder. On import, uploadReport reads the same map shape inside one database
 * transaction, keeps or regenerates each primary key, and rewrites references to sheets, data
 * sets, groups, tables and form templates through old-to-new maps held in instance fields. Earlier
 * import steps fill those maps and later steps read them, so the order of calls in uploadReport
 * matters, and lists and maps are never cleared between calls.
 */
package com.module.datacenter.report.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.dao.EcodeModuleDao;
import com.engine.core.exception.ECException;
import com.engine.edc.util.DBUtil;
import com.engine.edc.util.EDCUtil;
import com.engine.edc.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;

import weaver.common.DateUtil;
import weaver.file.FileManage;
import weaver.file.FileUpload;
import weaver.general.BaseBean;
import weaver.general.TimeUtil;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.system.SystemComInfo;
import weaver.wechat.util.Utils;

/**
 * Holds both export and import state in instance fields. The entry points are exportSheet,
 * exportDateSet and uploadReport, and the appGroups value given to the constructor decides which
 * group imported sheets and data sets are filed under.
 */
public class ReportSheetImpExpUtil {

    /**
     * Set by exportSheet or uploadReport; insertData records this user's UID as creator of
     * imported sheets and data sets.
     */
    private User user;

    /**
     * When true, every import step skips its table, so uploadReport then only runs handleGroup's
     * group lookups and inserts before committing.
     */
    private boolean isUpdate = false;

    private String tmpZipUrl;

    private String fieldname;

    /**
     * Import log id given to uploadReport; when non-empty, edc_reportsheetData calls
     * updateImpExpLog after each sheet.
     */
    private String logid;

    /**
     * Original uuids of sheets read during import, in array order.
     */
    private List<String> sheetids = new ArrayList<>();

    /**
     * New uuid of the most recently imported sheet, passed with each detail log entry.
     */
    private String shid;
    /**
     * Original uuids of data sets already handled in this import, so a data set listed twice in
     * the file is inserted only once.
     */
    private List<String> datasetids = new ArrayList<>();
    /**
     * Checked against each child row's datasetid; child rows of a listed data set are skipped and,
     * for table rows, their uuids go to skiptableids.
     */
    private List<String> skipdatasetids = new ArrayList<>();
    /**
     * Uuids of table rows that were skipped; field and parameter rows whose tableid is listed here
     * are skipped too.
     */
    private List<String> skiptableids = new ArrayList<>();
    /**
     * Old sheet uuid to new sheet uuid; insertData uses it to rewrite whichever column a step
     * names as the sheet link column.
     */
    private Map<String, String> sheetidMap = new HashMap<>();
    /**
     * Old data set uuid to new data set uuid; uploadReport replaces this with the caller's map, so
     * entries added during import also land in that map.
     */
    private Map<String, String> datasetidMap = new HashMap<>();

    /**
     * Group uuid from the file to local group uuid, filled by handleGroup only when no target
     * group was given.
     */
    private Map<String, String> groupMap = new HashMap<>();

    /**
     * Target group name or uuid from the constructor; "default", another value or empty each lead
     * handleGroup down a different path.
     */
    private String appGroups;

    /**
     * Group uuid chosen by handleGroup; when non-empty it overrides groupid on every imported
     * sheet and data set.
     */
    private String selectGroup;

    /**
     * Old to new uuid for temp tables, data-set tables and interface tables, read when rewriting
     * temptableid and tableid.
     */
    private Map<String,String> tableMap = new HashMap<>();

    /**
     * Uuids of sheets queried during export.
     */
    private List<String> exportIds = new ArrayList<>();

    /**
     * Template id from the file to the matching local modeinfo or workflow_bill id, used to
     * rewrite filter values on t1.formmodeid.
     */
    private  Map<String,String> templateIdMap = new HashMap<>();
    /**
     * Base name for the export file, replaced by the exported sheet's name when that row is found.
     */
    private String sheetname = "未命名报表";

    /**
     * Returned as demotype in the export result.
     */
    private static final String TYPE = "datacenterReport";

    public ReportSheetImpExpUtil(){

    }

    /**
     * Stores the target group for a later import; see handleGroup for how each value is treated.
     */
    public ReportSheetImpExpUtil(String appGroups){
        this.appGroups = appGroups;
    }

    private static final String SPECIAL_TABLE = ",EDC_REPORTDSFIELD,";
    /**
     * Takes the sheet uuid from params key "keys". The sheet is exported first because that step
     * sets sheetname and adds the sheet's group; each later step adds its own table's rows to
     * dataMap. The file is named after the sheet with slashes and backslashes replaced by
     * underscores, so "Sales/Q1" gives "Sales_Q1.json". resultData is filled only when the file
     * was written; any exception is printed and not passed on.
     */
    public String exportSheet(Map<String, Object> params, Map<String, Object> resultData, User user) {

        String id = Util.null2String(params.get("keys"));
        this.user = user;
        try {
            Map<String, Object> dataMap = new HashMap<>();
            exportEdc_reportsheet( dataMap, id);
            exportEdc_reportQueryField( dataMap, id);
            exportEdc_reportSheetChart( dataMap, id);
            exportEdc_reportSheetDs( dataMap, id);
            exportEdc_reportSheetLayout( dataMap, id);
            exportEdc_reportSheetField( dataMap, id);
            exportEdc_reportSheetProps( dataMap, id);
            exportEdc_reportStChartSeries( dataMap, id);
            exportEdc_reportWorkbookProps( dataMap, id);

            // Sits next to the table lists in the same JSON object, so the file carries this
            // operation marker as well as the rows.
            dataMap.put("operateType", "uploadReport");
            EcodeModuleDao moduleDao = new EcodeModuleDao();
            // The app id both names the folder the file is written into and is returned to the
            // caller.
            String appId = moduleDao.getAppId(id, "dataCenterForm");
            String fieldName = sheetname.replace('/', '_').replace('\\', '_')+".json";
            String filePath = createReportFile(new JSONObject(dataMap).toJSONString(), fieldName, appId);
            if(EDCUtil.isNotEmpty(filePath)){
                resultData.put("demotype", TYPE);
                resultData.put("title", fieldName);
                resultData.put("appId", appId);
                resultData.put("filePath", filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Queries the sheet by uuid, takes the first row's name as the file name, records each row's
     * uuid in exportIds and exports every non-default group by exact uuid match (isMuti false).
     */
    private void exportEdc_reportsheet(Map<String,Object> dataMap, String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("uuid", sheetId);
        List<Map> sheetList = exportData(dataMap, "edc_reportsheet", paraMap);
        if(sheetList!=null&&sheetList.size()>0){
            sheetname = Utils.null2String(sheetList.get(0).get("name"));
        }
        for(Map<String,String> map : sheetList){
            String groupid = map.get("groupid");
            exportIds.add(map.get("uuid"));
            if(EDCUtil.isNotEmpty(groupid)&&!"default".equals(groupid)){
                exportEdc_reportDsGroup(dataMap, groupid, false);
            }
        }
    }

    /**
     * Each sheet-level export matches the single sheet uuid with equality on that table's own link
     * column.
     */
    private void exportEdc_reportSheetChart(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetid", sheetId);
        exportData(dataMap, "edc_reportsheetchart", paraMap);
    }

    private void exportEdc_reportQueryField(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetid", sheetId);
        exportData(dataMap, "edc_reportqueryfield", paraMap);
    }

    /**
     * After exporting the sheet's data set links, gathers their datasetid values into a quoted
     * comma list such as "'d1','d2'," and hands it to exportDateSet; rows with an empty datasetid
     * are left out.
     */
    private void exportEdc_reportSheetDs(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetid", sheetId);
        List<Map> list = exportData(dataMap, "edc_reportsheetds", paraMap);

        String ids = "";
        for(Map<String,String> map : list){
            String dataSetId = map.get("datasetid");
            if(EDCUtil.isNotEmpty(dataSetId)){
                ids += "'"+dataSetId+"',";
            }
        }
        exportDateSet(ids, dataMap);
    }

    /**
     * Public, so a data-set list can be exported on its own into a caller's map. ids must be a
     * quoted list ending in a comma: "'d1','d2'," becomes "('d1','d2')", and every call below
     * matches its key column against that list with an in condition. An empty string exports
     * nothing.
     */
    public void exportDateSet(String ids, Map<String,Object> dataMap){
        if(EDCUtil.isNotEmpty(ids)){
            ids = "("+ids.substring(0, ids.length()-1)+")";
            exportEdc_reportDataSet( dataMap, ids, true);
            exportEdc_reportDsFilter( dataMap, ids, true);
            exportEdc_reportDsShowField( dataMap, ids, true);
            // Tables are exported here so that their uuids can be collected for the
            // edc_reportdsfield export.
            exportEdc_reportDsTable( dataMap, ids, true);
            exportEdc_reportDsTempTable( dataMap, ids, true);
            exportEdc_reportDsInfField( dataMap, ids, true);
            exportEdc_reportDsInfParams( dataMap, ids, true);
            exportEdc_reportDsInfTable( dataMap, ids, true);
            exportEdc_reportDsOrderBy( dataMap, ids, true);
            exportEdc_reportDsGroup( dataMap, ids, true);
        }
    }

    private void exportEdc_reportSheetGroup(Map<String,Object> dataMap,String groupid){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("uuid", groupid);
        exportData( dataMap, "edc_reportsheetgroup", paraMap);
    }

    /**
     * The link column in this table is reportSheetId, not sheetid.
     */
    private void exportEdc_reportSheetField(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("reportSheetId", sheetId);
        exportData( dataMap, "edc_reportsheetfield", paraMap);
    }

    private void exportEdc_reportSheetLayout(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetId", sheetId);
        exportData(dataMap,"edc_reportsheetlayout", paraMap);
    }

    private void exportEdc_reportSheetProps(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetId", sheetId);
        exportData(dataMap,"edc_reportsheetprops", paraMap);
    }

    private void exportEdc_reportStChartSeries(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetId", sheetId);
        exportData(dataMap,"edc_reportstchartseries", paraMap);
    }

    private void exportEdc_reportWorkbookProps(Map<String,Object> dataMap,String sheetId){
        Map<String,String> paraMap = new HashMap<>();
        paraMap.put("sheetId", sheetId);
        exportData(dataMap,"edc_reportworkbookprops", paraMap);
    }

    /**
     * Exports the data sets, then collects their non-default group ids (compared ignoring case)
     * into one in-list and exports those groups; exportData merges them with groups already in
     * dataMap.
     */
    private void exportEdc_reportDataSet(Map<String,Object> dataMap,String datasetId, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "uuid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetId);
        List<Map> list = exportData(dataMap,"edc_reportdataset", paraMap);
        String ids = "";
        for(Map<String,String> map : list){
            String groupid = map.get("groupid");
            if(EDCUtil.isNotEmpty(groupid)&&!"default".equalsIgnoreCase(groupid)){
                ids+="'"+groupid+"',";
            }
        }
        if(EDCUtil.isNotEmpty(ids)){
            ids = "("+ids.substring(0, ids.length()-1)+")";
            exportEdc_reportDsGroup( dataMap, ids, true);
        }
    }

    /**
     * Exports the tables of the given data sets, then the edc_reportdsfield rows whose tableid is
     * among those table uuids; with no tables, no field rows are exported.
     */
    private void exportEdc_reportDsTable(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        List<Map> list = exportData(dataMap,"edc_reportdstable", paraMap);
        String ids = "";
        for(Map<String,String> map : list){
            String tableid = map.get("uuid");
            if(EDCUtil.isNotEmpty(tableid)){
                ids+="'"+tableid+"',";
            }
        }
        if(EDCUtil.isNotEmpty(ids)){
            ids = "("+ids.substring(0, ids.length()-1)+")";
            exportEdc_reportDsField( dataMap, ids, true);
        }
    }

    /**
     * As in the other data-set child exports, isMuti turns the key into datasetid@in, so datasetid
     * holds a parenthesised list rather than a single id.
     */
    private void exportEdc_reportDsInfField(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdsinffield", paraMap);
    }

    private void exportEdc_reportDsInfParams(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdsinfparams", paraMap);
    }

    private void exportEdc_reportDsInfTable(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdsinftable", paraMap);
    }

    private void exportEdc_reportDsOrderBy(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdsorderby", paraMap);
    }

    private void exportEdc_reportDsShowField(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdsshowfield", paraMap);
    }

    private void exportEdc_reportDsTempTable(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdstemptable", paraMap);
    }

    private void exportEdc_reportDsFilter(Map<String,Object> dataMap,String datasetid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "datasetid";
        if(isMuti)key+="@in";
        paraMap.put(key, datasetid);
        exportData(dataMap,"edc_reportdsfilter", paraMap);
    }

    /**
     * Used both for one sheet group (isMuti false, equality) and for lists of group ids (isMuti
     * true, in condition).
     */
    private void exportEdc_reportDsGroup(Map<String,Object> dataMap,String groupid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "uuid";
        if(isMuti)key+="@in";
        paraMap.put(key, groupid);
        exportData(dataMap,"edc_reportdsgroup", paraMap);
    }

    /**
     * Matches on tableid, not datasetid.
     */
    private void exportEdc_reportDsField(Map<String,Object> dataMap,String tableid, boolean isMuti){
        Map<String,String> paraMap = new HashMap<>();
        String key = "tableid";
        if(isMuti)key+="@in";
        paraMap.put(key, tableid);
        exportData(dataMap,"edc_reportdsfield", paraMap);
    }


    /**
     * Builds select * from the table with one condition per paraMap entry. A plain key such as
     * "sheetid" becomes "sheetid = ?" with its value bound. A key such as "uuid@in" is split at @
     * into column and operator, and its value text is written into the statement, giving "uuid in
     * ('a','b')". Every condition ends with and, and the closing 1=1 completes the last one. The
     * rows are stored under the lower-cased table name and returned.
     */
    private List<Map> exportData(Map<String,Object> dataMap,String tablename,Map<String,String> paraMap){
        List<String> paraList = new ArrayList<>();
        StringBuilder sqlSb =new StringBuilder("select * from ");
        sqlSb.append(tablename);
        sqlSb.append(" where ");
        for(String key : paraMap.keySet()){
            if(!key.contains("@")){
                sqlSb.append(" "+key+" = ? ");
                sqlSb.append(" and ");
                paraList.add(paraMap.get(key));
            }else{
                // 形如 "列名@运算符"，值直接拼入语句
                String[] keys = key.split("@");
                sqlSb.append(" "+keys[0]+" "+keys[1]);
                sqlSb.append(" "+paraMap.get(key));
                sqlSb.append(" and ");
            }

        }
        sqlSb.append(" 1=1 ");
        List<Map> resMap = DBUtil.queryForList(sqlSb.toString(), Map.class, new Object[]{paraList});
        // Groups are exported by several steps; adding the rows already stored keeps earlier
        // groups in the list instead of letting this call replace them. Repeated group rows are
        // not removed.
        if("edc_reportdsgroup".equalsIgnoreCase(tablename)){
            if(dataMap.containsKey(tablename)){
                //合并之前已导出的分组
                resMap.addAll((List) dataMap.get(tablename));
            }
        }else if("edc_reportdataset".equalsIgnoreCase(tablename)){
            // Each CubeMode or CubeForm data set gets realteduuid, the modeinfo modecode or
            // workflow_bill uuid for its templateid, so the import can look the local template id
            // up again from that value.
            for(Map<String,String> datasetMap : resMap){
                //数据源类型
                if("CubeMode".equalsIgnoreCase(datasetMap.get("template"))){
                    datasetMap.put("realteduuid", DBUtil.queryForObject(" select modecode  from modeinfo where id = ?",String.class,new Object[]{datasetMap.get("templateid")}));
                }else if("CubeForm".equalsIgnoreCase(datasetMap.get("template"))){
                    datasetMap.put("realteduuid",DBUtil.queryForObject(" select uuid  from workflow_bill where id = ?" ,String.class, new Object[]{datasetMap.get("templateid")}));
                }
            }
        }
        // Lower-casing makes the key match the lower-case names the import reads with
        // getJSONArray.
        dataMap.put(tablename.toLowerCase(), resMap);
        return resMap;
    }

    private void compressZip( String appid, Map<String, Object> dataMap, ZipOutputStream out) {
        try {
            String jsonStr = new JSONObject(dataMap).toJSONString();
            InputStream is = new ByteArrayInputStream(jsonStr.getBytes("UTF-8"));
            ZipUtils.doZip(is, appid + ".json", out, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Imports a parsed export file. The caller's dsMap becomes datasetidMap, and sheeids collects
     * "newuuid@name" for each new sheet. All steps run in one transaction; on any exception the
     * transaction is rolled back and the error is rethrown as ECException.
     */
    public void uploadReport(JSONObject jo, User user, boolean isUpdate, Map<String, String> dsMap, List<String> sheeids, String logid) {

        this.user = user;
        this.isUpdate = isUpdate;
        this.datasetidMap = dsMap;
        this.logid = logid;
        DBUtil.beginTransaction();
        try {
            // Groups come first because sheets and data sets read selectGroup and groupMap.
            selectGroup = handleGroup(jo);
            // Sheets and data sets come before their child rows because insertData rewrites sheet
            // and data-set link columns through sheetidMap and datasetidMap, which these two steps
            // fill; a child imported earlier would get null links.
            edc_reportsheetData(jo, sheeids);
            edc_reportdatasetData(jo);

            edc_reportqueryfieldData(jo);
            edc_reportsheetchartData(jo);
            edc_reportsheetdsData(jo);
            edc_reportsheetfieldData(jo);
            edc_reportsheetlayoutData(jo);
            edc_reportsheetpropsData(jo);
            edc_reportstchartseriesData(jo);
            edc_reportworkbookpropsData(jo);

            // Temp tables must come before data-set tables, which rewrite temptableid through
            // tableMap. All three table kinds must come before the inffield, infparams and dsfield
            // steps, which rewrite tableid the same way.
            edc_reportdstemptableData(jo);
            edc_reportdstableData(jo);
            // Filters run after data sets, so templateIdMap is already filled when t1.formmodeid
            // values are swapped.
            edc_reportdsfilterData(jo);
            edc_reportdsinftableData(jo);
            edc_reportdsinffieldData(jo);
            edc_reportdsinfparamsData(jo);
            edc_reportdsorderbyData(jo);
            edc_reportdsshowfieldData(jo);
            edc_reportdsfieldData(jo);

            DBUtil.commitTransaction();
        } catch (Exception e) {
            DBUtil.rollbackTransaction();
            e.printStackTrace();
            throw new ECException(e.getMessage(),e);
        }
    }

    /**
     * Each sheet gets a free uuid, a name with the current date-time appended and a fresh
     * createtime, so the imported copy's name differs from the source name.
     */
    private void edc_reportsheetData(JSONObject jsonObject, List<String> sheeids) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportsheet");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                sheetids.add(jo.getString("uuid"));
                String newuuid = generateUuid("edc_reportsheet", jo.getString("uuid"), "uuid");
                shid = newuuid;
                sheetidMap.put(jo.getString("uuid"), newuuid);
                jo.put("uuid", newuuid);
                jo.put("name", jo.getString("name") + "_" + DateUtil.getNowDateTimeStr());
                jo.put("createtime", DateUtil.getFullDate());
                sheeids.add(newuuid + "@" + jo.getString("name"));
                // A chosen target group wins; otherwise a non-default group is mapped through
                // groupMap, and a group id missing from that map becomes null.
                if(EDCUtil.isNotEmpty(selectGroup)){
                    jo.put("groupid", selectGroup);
                }else{
                    String groid = jo.getString("groupid");
                    if(!"default".equalsIgnoreCase(groid)){
                        jo.put("groupid", groupMap.get(groid));
                    }
                }
                // The blank value is stored as null, because insertData turns empty values into
                // null.
                jo.put("previewimage", "");
                if(EDCUtil.isNotEmpty(logid))updateImpExpLog(sheeids);
                insertData(jo, "edc_reportsheet", "uuid", "", "", false);
            }
        }
    }

    /**
     * Data sets already seen in this import are skipped. The rest get a free uuid, a timestamped
     * name and the same group handling as sheets, and then their templateid is re-resolved.
     */
    private void edc_reportdatasetData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdataset");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(datasetids.contains(jo.getString("uuid"))){
                    skipdatasetids.add("uuid");
                    continue;
                }else{
                    datasetids.add(jo.getString("uuid"));
                }
                String newuuid = generateUuid("edc_reportdataset", jo.getString("uuid"), "uuid");
                datasetidMap.put(jo.getString("uuid"), newuuid);
                jo.put("uuid", newuuid);
                jo.put("name", jo.getString("name") + "_" + DateUtil.getNowDateTimeStr());
                jo.put("createtime", DateUtil.getFullDate());
                if(EDCUtil.isNotEmpty(selectGroup)){
                    jo.put("groupid", selectGroup);
                }else{
                    String groid = jo.getString("groupid");
                    if(!"default".equalsIgnoreCase(groid)){
                        jo.put("groupid", groupMap.get(groid));
                    }
                }
                //处理数据源相关id
                String template = jo.getString("template");
                String realteduuid = jo.getString("realteduuid");
                // For CubeMode the exported modecode is looked up in modeinfo; for CubeForm, the
                // exported uuid is looked up in workflow_bill. A match replaces templateid and
                // records old to new in templateIdMap. A missing realteduuid or no match leaves
                // templateid unchanged and writes a detail log entry.
                if("CubeMode".equalsIgnoreCase(template)){
                    if(EDCUtil.isNotEmpty(realteduuid)){
                        String id = DBUtil.queryForObject("select id from modeinfo where modecode = ?", String.class, new Object[]{realteduuid});
                        if(EDCUtil.isNotEmpty(id)){
                            templateIdMap.put(jo.getString("templateid"), id);
                            jo.put("templateid", id);
                        }else{
                            insertImpExpDetailLog("edc_reportdataset", "数据集合["+newuuid+"],类型[CubeMode]未能替换数据源模板ID","1", shid);
                        }

                    }else{
                        insertImpExpDetailLog("edc_reportdataset", "数据集合["+newuuid+"],类型[CubeMode]未能替换数据源模板ID","1", shid);
                    }

                }else if("CubeForm".equalsIgnoreCase(template)){
                    if(EDCUtil.isNotEmpty(realteduuid)){
                        String id = DBUtil.queryForObject(" select id from workflow_bill where uuid = ? ", String.class, new Object[]{realteduuid});
                        if(EDCUtil.isNotEmpty(id)){
                            templateIdMap.put(jo.getString("templateid"), id);
                            jo.put("templateid", id);
                        }else{
                            insertImpExpDetailLog("edc_reportdataset", "数据集合["+newuuid+"],类型[CubeForm]未能替换数据源模板ID","1", shid);
                        }
                    }else{
                        insertImpExpDetailLog("edc_reportdataset", "数据集合["+newuuid+"],类型[CubeForm]未能替换数据源模板ID","1", shid);
                    }
                }
                insertData(jo, "edc_reportdataset", "uuid", "", "", false);
            }
        }
    }

    /**
     * Temp tables of skipped data sets are skipped and their uuids noted. The others get a free
     * uuid recorded in tableMap, and insertData rewrites their datasetid.
     */
    private void edc_reportdstemptableData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdstemptable");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    skiptableids.add(jo.getString("uuid"));
                    continue;
                }
                String uuid = generateUuid("edc_reportdstemptable", jo.getString("uuid"), "uuid");
                tableMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                insertData(jo, "edc_reportdstemptable", "uuid", "", "datasetid", false);
            }
        }
    }

    /**
     * The original uuid is written to the application log before it is replaced.
     */
    private void edc_reportqueryfieldData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportqueryfield");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportqueryfield", jo.getString("uuid"), "uuid");
                new BaseBean().writeLog("EDCFIRLDUUID:"+jo.getString("uuid"));
                jo.put("uuid", newuuid);
                // Both sheetid and datasetid are rewritten by insertData.
                insertData(jo, "edc_reportqueryfield", "uuid", "sheetid", "datasetid", false);
            }
        }
    }

    private void edc_reportsheetchartData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportsheetchart");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportsheetchart", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                insertData(jo, "edc_reportsheetchart", "uuid", "sheetid", "", false);
            }
        }
    }

    private void edc_reportsheetdsData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportsheetds");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportsheetds", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                insertData(jo, "edc_reportsheetds", "uuid", "sheetid", "datasetid", false);
            }
        }
    }

    private void edc_reportsheetfieldData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportsheetfield");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportsheetfield", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                // The sheet link column is reportsheetid in this table.
                insertData(jo, "edc_reportsheetfield", "uuid", "reportsheetid", "datasetid", false);
            }
        }
    }

    /**
     * Layout rows keep their boardid as stored in the file; no free id is looked for, so only
     * sheetid is rewritten.
     */
    private void edc_reportsheetlayoutData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportsheetlayout");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                insertData(jo, "edc_reportsheetlayout", "boardid", "sheetid", "", false);
            }
        }
    }

    private void edc_reportsheetpropsData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportsheetprops");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportsheetprops", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                insertData(jo, "edc_reportsheetprops", "uuid", "sheetid", "", false);
            }
        }
    }

    private void edc_reportstchartseriesData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportstchartseries");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String newuuid = generateUuid("edc_reportstchartseries", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                insertData(jo, "edc_reportstchartseries", "uuid", "sheetid", "", false);
            }
        }
    }

    /**
     * These rows have no id of their own and are keyed by sheet. A row holding only the new sheet
     * id is inserted and read back to learn the table's columns. It is then updated with every
     * JSON key that names a column other than sheetid, with empty values stored as null.
     */
    private void edc_reportworkbookpropsData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportworkbookprops");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                DBUtil.update("insert into edc_reportworkbookprops (sheetid) values(?)", new Object[]{sheetidMap.get(jo.getString("sheetid"))});
                Map objMap = DBUtil.queryForObject("select * from edc_reportworkbookprops where sheetid = ?", Map.class, new Object[]{sheetidMap.get(jo.getString("sheetid"))});
                StringBuilder updateStr = new StringBuilder();
                List<Object> params = new ArrayList<>();
                for (Object columnObj : jo.keySet()) {
                    String column = columnObj.toString();
                    if (objMap.containsKey(column) && !column.equals("sheetid")) {
                        updateStr.append(column).append("=?,");
                        params.add(emptyToNull(jo.getString(column)));
                    }
                }

                updateStr.deleteCharAt(updateStr.length() - 1);
                params.add(emptyToNull(objMap.get("sheetid")));
                DBUtil.update("update edc_reportworkbookprops set " + updateStr.toString() + " where sheetid = ? ", params.toArray());
            }
        }
    }

    /**
     * Before the new uuid is assigned, temptableid is mapped to the new temp table uuid; a temp
     * table id not in tableMap becomes null.
     */
    private void edc_reportdstableData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdstable");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    skiptableids.add(jo.getString("uuid"));
                    continue;
                }
                //处理临时表id
                String tempTableid = jo.getString("temptableid");
                if(EDCUtil.isNotEmpty(tempTableid)){
                    jo.put("temptableid", tableMap.get(tempTableid));
                }

                String uuid = generateUuid("edc_reportdstable", jo.getString("uuid"), "uuid");
                // Recorded so that field and parameter rows can find this table's new uuid.
                tableMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                insertData(jo, "edc_reportdstable", "uuid", "", "datasetid", false);
            }
        }
    }

    /**
     * Runs in two passes. The first gives each filter a free uuid and records old to new in
     * filterMap; the second rewrites parentid through that map and inserts. Two passes let a child
     * filter appear before its parent in the array: a child with parentid f1 listed before f1
     * still gets f1's new uuid.
     */
    private void edc_reportdsfilterData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsfilter");
        if (!isUpdate && ja != null) {
            Map<String,String> filterMap = new HashMap<>();
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    continue;
                }
                String uuid = generateUuid("edc_reportdsfilter", jo.getString("uuid"), "uuid");
                filterMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                // A filter on t1.formmodeid holds a template id as its value, so that value is
                // swapped for the local id when the data set import found one; otherwise it is
                // kept.
                if("t1.formmodeid".equalsIgnoreCase(jo.getString("fieldname"))){
                    String value = templateIdMap.get(jo.getString("value"));
                    if(EDCUtil.isNotEmpty(value)){
                        jo.put("value", value);
                    }
                }
            }
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(EDCUtil.isNotEmpty(jo.getString("parentid"))){
                    jo.put("parentid", filterMap.get(jo.getString("parentid")));
                }

                insertData(jo, "edc_reportdsfilter", "uuid", "", "datasetid", false);
            }
        }
    }

    /**
     * Interface tables share tableMap with the other table kinds, so their old uuids must not
     * clash with those of temp or data-set tables.
     */
    private void edc_reportdsinftableData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsinftable");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    skiptableids.add(jo.getString("uuid"));
                    continue;
                }

                String uuid = generateUuid("edc_reportdsinftable", jo.getString("uuid"), "uuid");
                tableMap.put(jo.getString("uuid"), uuid);
                jo.put("uuid", uuid);
                insertData(jo, "edc_reportdsinftable", "uuid", "", "datasetid", false);
            }
        }
    }

    private void edc_reportdsinffieldData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsinffield");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // Rows of skipped tables are left out. tableid is mapped here, while datasetid is
                // mapped by insertData.
                if(skiptableids.contains(jo.getString("tableid")))continue;
                String newuuid = generateUuid("edc_reportdsinffield", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                jo.put("tableid", tableMap.get(jo.getString("tableid")));
                insertData(jo, "edc_reportdsinffield", "uuid", "", "datasetid", false);
            }
        }
    }

    /**
     * These rows use id, not uuid, as their key column, both for the free-id check and for
     * insertData.
     */
    private void edc_reportdsinfparamsData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsinfparams");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skiptableids.contains(jo.getString("tableid")))continue;
                String newuuid = generateUuid("edc_reportdsinfparams", jo.getString("id"), "id");
                jo.put("id", newuuid);
                jo.put("tableid",tableMap.get(jo.getString("tableid")));
                insertData(jo, "edc_reportdsinfparams", "id", "", "datasetid", false);
            }
        }
    }

    private void edc_reportdsorderbyData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsorderby");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    continue;
                }
                String newuuid = generateUuid("edc_reportdsorderby", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                insertData(jo, "edc_reportdsorderby", "uuid", "", "datasetid", false);
            }
        }
    }

    private void edc_reportdsshowfieldData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsshowfield");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skipdatasetids.contains(jo.getString("datasetid"))){
                    continue;
                }
                String newuuid = generateUuid("edc_reportdsshowfield", jo.getString("uuid"), "uuid");
                jo.put("uuid", newuuid);
                insertData(jo, "edc_reportdsshowfield", "uuid", "", "datasetid", false);
            }
        }
    }

    /**
     * Field rows get no id lookup. A row is inserted with only field1, field2 and the new tableid,
     * so any other columns in the file are not copied.
     */
    private void edc_reportdsfieldData(JSONObject jsonObject) {

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsfield");
        if (!isUpdate && ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if(skiptableids.contains(jo.getString("tableid"))){
                    continue;
                }
                DBUtil.update("insert into edc_reportdsfield (field1, field2, tableid) values (?,?,?)", new Object[]{
                        jo.getString("field1"),
                        jo.getString("field2"),
                        tableMap.get(jo.getString("tableid"))
                });
            }
        }
    }

    /**
     * Decides where imported sheets and data sets are filed. "default" returns "default". Any
     * other non-empty appGroups is matched by name or uuid, a group with that name and showorder 0
     * is created when none matches, and its uuid is returned. With no appGroups, each group in the
     * file is matched by uuid or name, created when missing and recorded in groupMap, and null is
     * returned so callers map groups row by row.
     */
    private String handleGroup(JSONObject jsonObject){

        if("default".equalsIgnoreCase(appGroups))return "default";
        if(EDCUtil.isNotEmpty(appGroups)){
            // The group may be given by name or by uuid, so both columns are tried with the same
            // value.
            String uuid = DBUtil.queryForObject("select uuid from edc_reportdsgroup where name = ? or uuid = ?", String.class, new Object[]{appGroups, appGroups});
            if(EDCUtil.isEmpty(uuid)){
                uuid = EDCUtil.getUUID();
                DBUtil.update("insert into edc_reportdsgroup (uuid, name, showorder) values (?,?,?)", new Object[]{
                        uuid, appGroups, 0
                });
            }
            return uuid;
        }

        JSONArray ja = jsonObject.getJSONArray("edc_reportdsgroup");
        if(ja!=null){
            for(int i = 0; i < ja.size(); i++){
                JSONObject jo = ja.getJSONObject(i);
                String uuid = DBUtil.queryForObject("select uuid from edc_reportdsgroup where uuid = ? or name = ?", String.class, new Object[]{jo.getString("uuid"), jo.getString("name")});
                if(EDCUtil.isEmpty(uuid)){
                    uuid = EDCUtil.getUUID();
                    DBUtil.update("insert into edc_reportdsgroup (uuid, name, showorder) values (?,?,?)", new Object[]{
                            uuid, jo.getString("name"), 0
                    });
                }
                groupMap.put(jo.getString("uuid"), uuid);
            }
        }
        return null;
    }

    /**
     * Copies one JSON row into a table in two statements: a minimal insert of the key and any link
     * columns, then an update of every JSON key that is a column of the inserted row. The
     * edc_reportsheet and edc_reportdataset inserts also set name, creator and createtime;
     * edc_reportdstable inserts its descriptive columns. needNewuuid true replaces the JSON key
     * with a fresh uuid. A success detail log entry is written after the update.
     */
    private void insertData(JSONObject jo,String tablename,String idname, String sheetidname, String datasetidname, boolean needNewuuid){
        String uuid = jo.getString(idname);
        if(needNewuuid)uuid = EDCUtil.getUUID();
        if("edc_reportsheet".equalsIgnoreCase(tablename)||"edc_reportdataset".equalsIgnoreCase(tablename)){
            DBUtil.update("insert into " + tablename + " ("+idname+", name, creator, createtime) values (?,?,?,?)", new Object[]{
                    uuid,
                    jo.getString("name"),
                    user.getUID(),
                    jo.getString("createtime")
            });
        }else if("edc_reportdstable".equalsIgnoreCase(tablename)){
            DBUtil.update("insert into " + tablename + " ("+idname+", tablename, jointype,name, nameindex,shortindex, datasetid) values (?,?,?,?,?,?,?)", new Object[]{
                    uuid,
                    jo.getString("tablename"),
                    jo.getString("jointype"),
                    jo.getString("name"),
                    jo.getString("nameindex"),
                    jo.getString("shortindex"),
                    jo.getString("datasetid")
            });
        } else if(EDCUtil.isNotEmpty(sheetidname) && EDCUtil.isNotEmpty(datasetidname)){
            // Link columns get -1 as a placeholder; the update below replaces it with the mapped
            // id.
            DBUtil.update("insert into " + tablename + " ("+idname+" ,"+sheetidname+","+datasetidname+") values (?,?,?)", new Object[]{
                    uuid, -1,-1
            });
        }else if(EDCUtil.isNotEmpty(sheetidname) && EDCUtil.isEmpty(datasetidname)){
            DBUtil.update("insert into " + tablename + " ("+idname+" ,"+sheetidname+") values (?,?)", new Object[]{
                    uuid,-1
            });
        }else if(EDCUtil.isEmpty(sheetidname) && EDCUtil.isNotEmpty(datasetidname)){
            DBUtil.update("insert into " + tablename + " ("+idname+" ,"+datasetidname+") values (?,?)", new Object[]{
                    uuid,-1
            });
        }else{
            DBUtil.update("insert into " + tablename + " ("+idname+") values (?)", new Object[]{
                    uuid
            });
        }
        // Reading the row back gives its column names, which decide what the update may set.
        Map map = DBUtil.queryForObject("select * from " + tablename + " where "+idname+" = ?", Map.class, new Object[]{uuid});
        // A missing row is read again once after 200 ms. If it is still missing, the row keeps
        // only its inserted values and no success entry is logged.
        if (map == null) {
            new BaseBean().writeLog("EDC提示：架构部缓存问题，需要等待0.2s再次获取试下");
            try {
                Thread.sleep(200);
                map =  DBUtil.queryForObject("select * from " + tablename + " where "+idname+" = ?", Map.class, new Object[]{uuid});
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (map == null) {
            new BaseBean().writeLog("*****EDC提示：因为缓存问题，依然没有获取到！！！!");
            return;
        }
        StringBuilder updateStr = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (Object key : jo.keySet()) {
            String keyStr = key.toString();
            new BaseBean().writeLog("MAPMAPMAP:"+(map==null));
            // Keys equal to the sheet or data-set link column, ignoring case, take the mapped new
            // id, and an old id not in the map gives null. Example: sheetid s1 with sheetidMap
            // {s1=s9} stores s9.
            if(map.containsKey(sheetidname)&&keyStr.equalsIgnoreCase(sheetidname)){
                updateStr.append(keyStr).append("=?,");
                params.add(emptyToNull(sheetidMap.get(jo.get(keyStr))));
                continue;
            }else if(map.containsKey(datasetidname)&&keyStr.equalsIgnoreCase(datasetidname)){
                updateStr.append(keyStr).append("=?,");
                params.add(emptyToNull(datasetidMap.get(jo.get(keyStr))));
                continue;
            }
            // Other keys are copied only if the row has a column of exactly that name, and the key
            // column is never updated, so JSON keys with no matching column are dropped.
            if (map.containsKey(keyStr) && !keyStr.equals(idname)) {
                updateStr.append(keyStr).append("=?,");
                params.add(emptyToNull(jo.get(keyStr)));
            }
        }
        // Removes the comma after the last assignment.
        updateStr.deleteCharAt(updateStr.length() - 1);
        params.add(uuid);
        DBUtil.update("update " + tablename + " set " + updateStr.toString() + " where " + idname + " = ?", params.toArray());
        insertImpExpDetailLog(tablename, tablename+"数据插入成功：ID["+uuid+"]","0", shid);
    }

    private void deleteOrgData(String tablename, boolean relateSheetid,boolean relateDatasetid){
        if(!relateSheetid&&!relateDatasetid)return;
        String delSql = "delete from "+tablename+" where ";

        DBUtil.update(delSql,new Object[]{});
    }

    private void updateImpExpLog(List<String> sheetids){
    }

    private void insertImpExpDetailLog(String tablename, String message,String logtype, String appid){
    }

    /**
     * Values that EDCUtil judges empty are stored as null.
     */
    private Object emptyToNull(Object value) {
        if (EDCUtil.isEmpty(value)) return null;
        return value;
    }

    private void insertImpExpLog(){
        if(exportIds==null||exportIds.size()==0)return;
        String uuid = EDCUtil.getUUID();
        String currentDate = TimeUtil.getCurrentDateString();
        String currentTime = TimeUtil.getCurrentTimeString().substring(11);
        DBUtil.update("insert into edc_impexp_report_log (uuid, appid, creator, createdate, createtime, FILEID, TYPE,  FILENAME, filepath) values (?,?,?,?,?,?,?,?,?)", new Object[]{
                 uuid,
                 StringUtils.join(exportIds,","),
                 user.getUID(),
                 currentDate,
                 currentTime,
                 0,
                 0,
                 fieldname,
                 tmpZipUrl});
        String logid = DBUtil.queryForObject("select id from edc_impexp_report_log where uuid = ? ", String.class, new Object[]{uuid});
        this.logid = logid;
    }


    /**
     * 原uuid在表中未被占用时沿用，否则生成新的uuid
     */
    private String generateUuid(String tablename, String uuid, String columnName) {
        // Example: importing into the source system finds uuid a1 already taken and returns a new
        // uuid, while importing into a system without a1 keeps it, so ids stay the same across
        // systems where possible.
        Map map = DBUtil.queryForObject("select 1 from " + tablename + " where " + columnName + " = ?", Map.class, new Object[]{uuid});
        if (map == null) {
            return uuid;
        } else {
            return EDCUtil.getUUID();
        }
    }



    /**
     * Writes the JSON as UTF-8 to the file system's create dir plus
     * datacenter/appId/datas/filename, creating the folder first and overwriting a file of the
     * same name. On success it returns the datacenter folder path. On any exception it prints the
     * error and returns an empty string, which keeps exportSheet from filling its result.
     */
    private String createReportFile(String data,String filename,String appId ){
        try {
            SystemComInfo syscominfo = new SystemComInfo();
            // 当前文件系统路径
            String floderPath = FileUpload.getCreateDir(syscominfo.getFilesystem())+ "datacenter";
            String filePath = floderPath + File.separatorChar + appId + File.separatorChar + "datas" + File.separatorChar;
            if (filePath != null) { //文件存储路径
                FileManage.createDir(filePath);
            }
            filePath = filePath + filename;

            byte[] b = data.getBytes("UTF-8");
            FileOutputStream fw = new FileOutputStream(filePath);
            fw.write(b);
            fw.close();
            return floderPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
