/*
 * Builds a JSON export of one data-center app and writes it to a file. startExport reads the
 * edc_app row for the id taken from the "appids" parameter, then follows its group, path and
 * template, its pages and forms, the form fields, select items, nodes, merge rules and other
 * settings through a chain of queries. Ids gathered from one result (page ids, form ids, field
 * ids, node ids, merge-rule ids) become the IN lists of the next query. Each result set goes into
 * one map keyed by its table name. createAppFile writes that map as fastjson text, and exportApp
 * returns where the file was written.
 */
package com.module.datacenter.app.util;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.util.EcodeUtil;
import com.engine.edc.util.DBUtil;
import com.engine.edc.util.EDCUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.file.FileManage;
import weaver.file.FileUpload;
import weaver.general.LabelUtil;
import weaver.general.MathUtil;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.system.SystemComInfo;

/**
 * Holds the app id and request parameters for one export, so each instance serves a single
 * exportApp call.
 */
public class ExportAppUtil {

    private String logid;
    private User user;
    /**
     * The edc_app id that the app-level queries in startExport filter on, and the value parsed for
     * the module app id at the end.
     */
    private String id;
    private Map<String, Object> params;

    /**
     * Returned to the caller as "demotype" with every successful export.
     */
    private static final String TYPE = "datacenterApp";
    private static final String EXPORTTYPE = "cloudStoreExport";

    /**
     * Reads the app id from the "appids" entry of params; the remaining parameters are stored but
     * not read by the code here.
     */
    public ExportAppUtil(Map<String, Object> params, User user) {
        this.params = params;
        this.user = user;
        this.id = Util.null2String(params.get("appids"));//应用ID
    }

    /**
     * Returns a fresh map that startExport fills with demotype, title, appId and filePath only
     * when a file path comes back; otherwise the map stays empty.
     */
    public Map<String, Object> exportApp() {
        Map<String, Object> resultData = new HashMap<String, Object>();
        startExport(resultData);
        return resultData;
    }

    /**
     * Collects rows into dataMap in dependency order: app, group, path and template first, then
     * pages and forms, then fields and select items, then nodes, rules and settings. Later steps
     * rely on lists such as formids and pageids filled by earlier ones, so reordering the blocks
     * would leave those lists empty.
     */
    private void startExport(Map<String, Object> resultData) {
        // Stops before any query when EDCUtil.isEmpty judges the id empty, so exportApp hands back
        // an empty map.
        if (EDCUtil.isEmpty(id)) {
            return;
        }
        Map<String, Object> dataMap = new HashMap<String, Object>();
        List<String> pageids = new ArrayList<String>();
        List<String> formids = new ArrayList<String>();
        List<String> tasknodeids = new ArrayList<String>();
        List<String> nodeids = new ArrayList<String>();
        List<String> taskidList = new ArrayList<String>();
        List<String> mode_selectitempageIdList = new ArrayList<String>();
        // The app row supplies groupid, pathid, fillintype and name, which drive the rest of the
        // export; the raw Map cast lets its values be read as strings.
        Map<String,String> appMap = (Map)DBUtil.queryForObject("select * from edc_app where id = ?",Map.class,new Object[]{id});//应用
        String groupid =   appMap.get("groupid");//应用分组

        String pathid =   appMap.get("pathid");//流程编号
        String fillintype = appMap.get("fillintype");//应用类型
        String appName = appMap.get("name");//应用名称
        dataMap.put("edc_app",appMap);
        // The group row is looked up only when the app names a group, and stored only if found.
        if(EDCUtil.isNotEmpty(groupid)){
            Map<String,String> groupMap = (Map)DBUtil.queryForObject("select * from edc_app_group where id = ?",Map.class,new Object[]{groupid});//分组
            if(groupMap !=null){
                dataMap.put("edc_app_group",groupMap);
            }
        }
        // The path branch exports the path row, its template with template nodes, node versions
        // and template versions, and the path's version row.
        if(EDCUtil.isNotEmpty(pathid)){
            Map<String,String> edc_path = (Map) DBUtil.queryForObject("select * from edc_path where id = ?",Map.class,new Object[]{pathid});//流程
            if(edc_path != null) {
                dataMap.put("edc_path",edc_path);
                String templateid = edc_path.get("templateid");//流程模版id
                if(EDCUtil.isNotEmpty(templateid)){
                    Map<String,String> edc_pathtemplate = (Map)DBUtil.queryForObject("select * from edc_pathtemplate where id = ?",Map.class,new Object[]{templateid});//流程模版
                    if(edc_pathtemplate!=null){
                        dataMap.put("edc_pathtemplate",edc_pathtemplate);
                    }
                    List<Map> edc_pathtemplatenode = DBUtil.queryForList("select * from edc_pathtemplatenode where templateid = ?",Map.class,new Object[]{templateid});//流程模版节点
                    if(edc_pathtemplatenode.size()>0) {
                        dataMap.put("edc_pathtemplatenode", edc_pathtemplatenode);
                    }
                        // Unlike the lists around it, the template node versions are stored even
                        // when the query returns no rows.
                        List<Map> edc_pathtemplatenode_v = DBUtil.queryForList("select * from edc_pathtemplatenode_v where templateid = ?",Map.class,new Object[]{templateid});//流程模版节点版本
                        dataMap.put("edc_pathtemplatenode_v",edc_pathtemplatenode_v);
                    List<Map> edc_pathtemplateversions = DBUtil.queryForList("select * from edc_pathtemplateversions where templateid = ?",Map.class,new Object[]{templateid});//流程模版版本
                    if(edc_pathtemplateversions.size()>0) {
                        dataMap.put("edc_pathtemplateversions", edc_pathtemplateversions);
                    }
                }
                // A single version row is read per path, keyed by pathid rather than by template.
                Map edc_pathversions = (Map) DBUtil.queryForObject("select * from edc_pathversions where pathid = ?",Map.class,new Object[]{pathid});//流程版本
                if(edc_pathversions != null){
                    dataMap.put("edc_pathversions",edc_pathversions);
                }
            }
        }
        // Filled only for FREE apps; later the edc_form_page_rules export depends on it, so that
        // block only contributes for FREE apps.
        List<String> formpageids = new ArrayList<String>();
        // fillintype picks how forms are found, compared case-insensitively. For FREE, forms come
        // from edc_form_page rows; for MULTI, they come from edc_page rows through EDCUTIL's page
        // sheets. Any other value leaves formids empty, which skips every form-based block below.
        if ("FREE".equalsIgnoreCase(fillintype)) {//自由录入
            List<Map>  edc_form_page = DBUtil.queryForList("select * from edc_form_page where appid = ?",Map.class,new Object[]{id});//自由录入页面
            if(edc_form_page !=null && edc_form_page.size()>0){
                //收集数据
                for(Map<String,String> map:edc_form_page){
                    // Each free-entry page row contributes both its form id and its own id, so the
                    // two lists stay the same length.
                    formids.add(map.get("formid"));
                    formpageids.add(map.get("id"));//页面的编号
                }
                dataMap.put("edc_form_page",edc_form_page);//自由录入页面
                // The page ids are joined with commas into the IN list, e.g. ids 3 and 8 give
                // "pageid in(3,8)". The list cannot be empty here because the page query returned
                // at least one row.
                List<Map> edc_form_page_setting = DBUtil.queryForList("select * from edc_form_page_setting where pageid in("+StringUtils.join(formpageids,",")+")",Map.class);//自由录入页面设置
                if(edc_form_page_setting!=null && edc_form_page_setting.size()>0){
                    dataMap.put("edc_form_page_setting",edc_form_page_setting);
                }
                List<Map> edc_form_wxshare = DBUtil.queryForList("select * from edc_form_wxshare where pageid in("+StringUtils.join(formpageids,",")+")",Map.class);//自由录入页面微信设置
                if(edc_form_wxshare!=null && edc_form_wxshare.size()>0){
                    dataMap.put("edc_form_wxshare",edc_form_wxshare);
                }
                List<Map> edc_form_component = DBUtil.queryForList("select * from edc_form_component where pageid in("+StringUtils.join(formpageids,",")+")",Map.class);//自由录入页面组件设置
                if(edc_form_component!=null && edc_form_component.size()>0){
                    dataMap.put("edc_form_component",edc_form_component);
                }
                List<Map> edc_form_extendAttr = DBUtil.queryForList("select * from edc_form_page_extendattr where pageid in("+StringUtils.join(formpageids,",")+")",Map.class);//自由录入页面扩展设置
                if(edc_form_extendAttr!=null && edc_form_extendAttr.size()>0){
                    dataMap.put("edc_form_extendAttr",edc_form_extendAttr);
                }
            }
        } else if ("MULTI".equalsIgnoreCase(fillintype)) {//多表单
            // Filled only for MULTI apps; pageids also gates the page-formula export further down.
            List<Map> edc_pageList = DBUtil.queryForList("select * from edc_page where appid = ? ",Map.class,new Object[]{id});//多表单的页面
            if(edc_pageList.size()>0){
                dataMap.put("edc_page",edc_pageList);//多表单的页面
                for(Map<String,String> map:edc_pageList){
                    pageids.add(map.get("id"));//页面的编号
                }
            }
            if(pageids.size()>0){
                // Sheets link each MULTI page to its forms; their formid values feed formids for
                // all form-level exports.
                List<Map> edc_pagesheetList = DBUtil.queryForList("select * FROM EDC_PAGESHEET where pageid in ("+StringUtils.join(pageids,",")+") ",Map.class);//页面的表单
                if(edc_pagesheetList.size()>0){
                    dataMap.put("edc_pagesheet",edc_pagesheetList);//表单
                    for(Map<String,String> map:edc_pagesheetList){
                        formids.add(map.get("formid"));//表单的编号集合
                    }
                }
            }
        }

        // Every form-based query joins formids into an IN list, so each one is guarded by a size
        // check to avoid an empty "in ()".
        if(formids.size()>0){//存在表单
            List<Map> workflow_billfieldList = DBUtil.queryForList("select * from workflow_billfield where billid in ("+StringUtils.join(formids,",")+")",Map.class);//原表单数据
            List<Map> workflow_billdetailtable  = DBUtil.queryForList("select * from workflow_billdetailtable where billid in ("+StringUtils.join(formids,",")+")",Map.class);//明细表信息
            // Collects the distinct shared-choice ids used by these forms, skipping null and 0,
            // for the mode_selectitempage export below.
            mode_selectitempageIdList = DBUtil.queryForList("select distinct pubchoiceid from workflow_billfield where pubchoiceid is not null and pubchoiceid != 0 and billid in ("+StringUtils.join(formids,",")+")",String.class);//公共选择项的编号

            if(workflow_billdetailtable.size()>0){
                dataMap.put("workflow_billdetailtable",workflow_billdetailtable);//明细表
            }
            if(workflow_billfieldList.size()>0){
                dataMap.put("workflow_billfield",workflow_billfieldList);//表单字段名称
                List<String>  fieldidList = new ArrayList<String>();
                List<String>  uuidList = new ArrayList<String>();
                for(Map<String,String> map:workflow_billfieldList){
                    // Only fields whose fieldhtmltype is "5" have their ids collected, and only
                    // those fields get their workflow_selectitem rows exported.
                    if("5".equals(map.get("fieldhtmltype"))){//确认有枚举的字段
                        fieldidList.add(map.get("id"));
                    }
                    uuidList.add(map.get("uuid"));
                    String fieldnameid = map.get("fieldlabel");
                    // Rows whose label starts with "-" get a resolved "multiname" entry. These
                    // rows are the same objects already stored under workflow_billfield, so the
                    // added key appears in the exported JSON.
                    if(fieldnameid.startsWith("-")){//为固定标签
                        map.put("multiname",LabelUtil.getMultiLangLabelForModelEngine(fieldnameid));
                    }
                }
                if(fieldidList.size()>0){
                    List<Map> workflow_selectitem  = DBUtil.queryForList("select * from workflow_selectitem where fieldid in ("+StringUtils.join(fieldidList,",")+") order by id ",Map.class);//枚举字段
                    if(workflow_selectitem.size()>0){
                        dataMap.put("workflow_selectitem",workflow_selectitem);//需要导出的枚举字段
                    }
                }
                if(uuidList.size()>0){
                    // uuids are strings, so each one is quoted before joining, e.g. [a, b] becomes
                    // 'a','b'.
                    String uuids = "'" + StringUtils.join(uuidList,"','")+ "'";
                    List<Map> edc_form_field = DBUtil.queryForList("select * from edc_form_field where uuid in ("+uuids+")",Map.class);//字段规则
                    if(edc_form_field!=null && edc_form_field.size()>0){
                        dataMap.put("edc_form_field",edc_form_field);//字段规则
                    }
                }
            }
            if(mode_selectitempageIdList.size()>0) {
                // The shared-choice headers are matched by id and their details by mainid, both
                // ordered by id.
                List<Map> mode_selectitempageList = DBUtil.queryForList("select * from mode_selectitempage where id in (" + StringUtils.join(mode_selectitempageIdList, ",") + ") order by id", Map.class);//公共选择项
                if (mode_selectitempageList.size() > 0) {
                    dataMap.put("mode_selectitempage", mode_selectitempageList);//需要导出的公共选择项
                }
                List<Map> mode_selectitempagedetailList = DBUtil.queryForList("select * from mode_selectitempagedetail where mainid in (" + StringUtils.join(mode_selectitempageIdList, ",") + ") order by id ", Map.class);//公共选择项明细
                if (mode_selectitempagedetailList.size() > 0) {
                    dataMap.put("mode_selectitempagedetail", mode_selectitempagedetailList);//需要导出的公共选择项明细
                }
            }
        }
        if (!EXPORTTYPE.equals("cloudStoreExport")) {
            //表单数据
            if (formids.size() > 0) {
                // Each form's main table name is read from workflow_bill, and that table's full
                // contents are stored under the table name itself as the key.
                List<String> mainTables = DBUtil.queryForList("select tablename from workflow_bill where id in (" + StringUtils.join(formids, ",") + ")", String.class);//原表
                for (String mainTable : mainTables) {
                    List<Map> mainMap = DBUtil.queryForList("select * from " + mainTable, Map.class);//原表信息
                    dataMap.put(mainTable, mainMap);
                }
            }
        }

        //明细表
        if(formids.size()>0){
            // Distinct non-null detail table names used by the forms' fields; each named table
            // would be dumped in full under its own name.
            List<String> detailTables  = DBUtil.queryForList("select distinct detailtable from workflow_billfield where billid in ("+StringUtils.join(formids,",")+") and detailtable is not null", String.class);//明细表
            if (!EXPORTTYPE.equals("cloudStoreExport")) {
                if (detailTables.size() > 0) {//存在明细表
                    for (String detailTable : detailTables) {
                        if (EDCUtil.isNotEmpty(detailTable)) {
                            List<Map> mainMap = DBUtil.queryForList("select * from " + detailTable, Map.class);//明细表信息
                            dataMap.put(detailTable, mainMap);
                        }
                    }
                }
            }
            // Detail-table properties and custom table settings are both keyed by form id, through
            // formid and billid respectively.
            List<Map> edc_formdetailprops = DBUtil.queryForList("select * from edc_formdetailprops where formid in ("+StringUtils.join(formids,",")+")",Map.class);//明细表配置信息
            if(edc_formdetailprops.size()>0){
                dataMap.put("edc_formdetailprops",edc_formdetailprops);//明细表
            }
            List<Map> edc_form_custable = DBUtil.queryForList("select * from edc_form_custable where billid in ("+StringUtils.join(formids,",")+")",Map.class);//模块配置信息
            if(edc_form_custable.size()>0){
                dataMap.put("edc_form_custable",edc_form_custable);//模块设置
            }
        }
        //节点版本信息
        List<Map> edc_node_v = DBUtil.queryForList("select * from edc_node_v where pathid = ?",Map.class,new Object[]{pathid});
        if(edc_node_v.size()>0) {
            dataMap.put("edc_node_v", edc_node_v);//节点版本信息
            for (Map map : edc_node_v) {
                nodeids.add(map.get("id").toString());
            }
        }
        List<Map> edc_nodeoperatemenu_v = new ArrayList<Map>();
        List<Map> edc_nodeoperator = new ArrayList<Map>();
        List<Map> edc_nodeoperator_v = new ArrayList<Map>();
        List<Map> edc_operatorrule = new ArrayList<Map>();
        // Runs one set of queries per node id. The menu row list is stored once any node exists,
        // with one entry per node; the operator lists are stored only when non-empty.
        if(nodeids.size()>0){
            for(String nodeid:nodeids){
                edc_nodeoperatemenu_v.add((Map)DBUtil.queryForObject("select * from edc_nodeoperatemenu_v where nodeid = ?",Map.class,new Object[]{nodeid}));//节点按钮设置
                edc_nodeoperator.addAll(DBUtil.queryForList("select * from edc_nodeoperator where nodeid = ?",Map.class,new Object[]{nodeid}));//节点操作者
                edc_nodeoperator_v.addAll(DBUtil.queryForList("select * from edc_nodeoperator_v where nodeid = ?",Map.class,new Object[]{nodeid}));//节点操作者版本
            }

            dataMap.put("edc_nodeoperatemenu_v", edc_nodeoperatemenu_v);//节点按钮设置
            if(edc_nodeoperator.size()>0) {
                dataMap.put("edc_nodeoperator", edc_nodeoperator);//节点操作者
            }
            if(edc_nodeoperator_v.size()>0) {
                dataMap.put("edc_nodeoperator_v", edc_nodeoperator_v);//节点操作者版本
            }
        }
        //合并规则
        if(formids.size()>0){
            // Merge rules for the forms. Their own ids are then gathered into combine, which
            // selects the rule tables and details by mainid.
            List<Map> edc_formcombine = DBUtil.queryForList("select * from edc_formcombine where formid in ("+StringUtils.join(formids,",")+")",Map.class);//合并规则
            if(edc_formcombine.size()>0){
                dataMap.put("edc_formcombine",edc_formcombine);//合并规则
                List<String>  combine = new ArrayList<String>();
                for(Map<String,String> map:edc_formcombine){
                    combine.add(map.get("id"));
                }
                List<Map> edc_formcombinetable = DBUtil.queryForList("select * from edc_formcombinetable where mainid in ("+StringUtils.join(combine,",")+")",Map.class);//合并规则表
                if(edc_formcombinetable.size()>0){
                    dataMap.put("edc_formcombinetable",edc_formcombinetable);//合并规则表
                }
                List<Map> edc_formcombinedetail = DBUtil.queryForList("select * from edc_formcombinedetail where mainid in ("+StringUtils.join(combine,",")+")",Map.class);//合并规则详细
                if(edc_formcombinedetail.size()>0){
                    dataMap.put("edc_formcombinedetail",edc_formcombinedetail);//合并规则详细
                }
            }
        }
        //节点导航格式数据
        if (!EXPORTTYPE.equals("cloudStoreExport")) {
            if (formids.size() > 0) {
                // Navigation data links forms to edc_pagedata entries through the pagedataid
                // column; those ids select the pagedata rows.
                List<Map> edc_pagedatas = DBUtil.queryForList("select * from edc_pagedatas where formid in (" + StringUtils.join(formids, ",") + ")", Map.class);//节点导航格式数据信息
                if (edc_pagedatas.size() > 0) {
                    dataMap.put("edc_pagedatas", edc_pagedatas);//节点导航格式数据
                    List<String> pagedataid = new ArrayList<String>();
                    for (Map<String, String> map : edc_pagedatas) {
                        pagedataid.add(map.get("pagedataid"));
                    }
                    List<Map> edc_pagedata = DBUtil.queryForList("select * from edc_pagedata where id in (" + StringUtils.join(pagedataid, ",") + ")", Map.class);//节点导航格式数据
                    dataMap.put("edc_pagedata", edc_pagedata);//节点导航格式数据
                }
            }
        }
        //页面公式
        if(pageids.size()>0){
            // pageids is only filled for MULTI apps, so page formulas are exported only for them.
            List<Map> edc_pageformula = DBUtil.queryForList("select * from edc_pageformula where pageid in ("+StringUtils.join(pageids,",")+")",Map.class);//页面公式
            if(edc_pageformula.size()>0){
                dataMap.put("edc_pageformula",edc_pageformula);//页面公式
            }
        }
        //自由录入页面的规则
        if(formpageids.size()>0){
            List<Map> edc_form_page_rules = DBUtil.queryForList("select * from edc_form_page_rules where pageid in ("+StringUtils.join(formpageids,",")+")",Map.class);//页面的规则
            if(edc_form_page_rules.size()>0){
                dataMap.put("edc_form_page_rules",edc_form_page_rules);//页面的规则
            }
        }

        //页面表单
        if(formids.size()>0){
            // Stored under the same "edc_pagesheet" key as the MULTI branch, this replaces that
            // earlier entry with the sheets selected by form id. For FREE apps it adds the key.
            List<Map> edc_pagesheet = DBUtil.queryForList("select * from edc_pagesheet where formid in ("+StringUtils.join(formids,",")+")",Map.class);//页面的表单
            if(edc_pagesheet.size()>0){
                dataMap.put("edc_pagesheet",edc_pagesheet);//页面的表单
            }
        }

        //任务
        if(!EXPORTTYPE.equals("cloudStoreExport")){
            // Tasks of the app, with their log, node, operator and step rows, gathered in batches
            // of task ids.
            List<Map> edc_task = DBUtil.queryForList("select * from edc_task where appid = ? ",Map.class,new Object[]{id});//任务
            if(edc_task.size()>0){
                dataMap.put("edc_task",edc_task);//任务
                for(Map<String,String> map:edc_task){
                    taskidList.add(map.get("id"));//任务id
                }
                int dataSize = 50;//每次处理的数据量
                // num is the batch count; it is raised to 1 when there are task ids but the
                // division gives 0, so a short list is still queried once.
                int num = (int)MathUtil.div(taskidList.size(),dataSize,0);//分组次数
                if(taskidList.size()>0 && num==0){
                    num = 1;
                }
                int size = taskidList.size();
                List<Map> edc_tasklog = new ArrayList<Map>();//任务日志
                List<Map> edc_tasknode = new ArrayList<Map>();//任务节点
                List<Map> edc_taskoperator = new ArrayList<Map>();//任务操作者
                List<Map> edc_taskstep = new ArrayList<Map>();//任务步骤
                for(int i = 0;i<num;i++){
                    int begin = i * dataSize;
                    // end is capped at the list size, e.g. with 70 ids the second batch (i = 1)
                    // spans 50 to 70.
                    int end = begin+dataSize>size?size:(begin+dataSize);
                    List<String> tmpList = taskidList.subList(begin,end);
                    edc_tasklog.addAll(DBUtil.queryForList("select * from edc_tasklog where taskid in (" + StringUtils.join(tmpList, ",") + ")",Map.class));//任务日志
                    edc_tasknode.addAll(DBUtil.queryForList("select * from edc_tasknode where taskid in (" + StringUtils.join(tmpList, ",") + ")",Map.class));//任务节点
                    edc_taskoperator.addAll(DBUtil.queryForList("select * from edc_taskoperator where taskid in (" + StringUtils.join(tmpList, ",") + ")",Map.class));//任务操作者
                    edc_taskstep.addAll(DBUtil.queryForList("select * from edc_taskstep where taskid in (" + StringUtils.join(tmpList, ",") + ")",Map.class));//任务步骤
                }
                dataMap.put("edc_tasklog",edc_tasklog);//任务日志
                dataMap.put("edc_tasknode",edc_tasknode);//任务节点
                if(edc_tasknode != null && edc_tasknode.size()>0){//节点数据
                    for(Map<String,String> map:edc_tasknode){
                        // Task node ids collected here are what the operator-rule lookup below
                        // iterates over.
                        tasknodeids.add(map.get("id"));
                    }
                }
                dataMap.put("edc_taskoperator",edc_taskoperator);//任务操作者
                dataMap.put("edc_taskstep",edc_taskstep);//任务步骤
            }
        }
        if(tasknodeids.size()>0){
            for(String tasknodeid:tasknodeids){
                // One edc_operatorrule query per task node, all appended into a single list.
                edc_operatorrule.addAll(DBUtil.queryForList("select * from edc_operatorrule where nodeid = ?",Map.class,new Object[]{tasknodeid}));//节点规则
            }
            if(edc_operatorrule.size()>0) {
                dataMap.put("edc_operatorrule", edc_operatorrule);//节点规则
            }
        }

        //流程表单配置
        if(formids.size()>0){
            // Form field properties are linked by mainid, which holds the form id.
            List<Map> edc_formfieldprop = DBUtil.queryForList("select * from edc_formfieldprop where mainid in ("+StringUtils.join(formids,",")+")",Map.class);//流程表单配置信息
            if(edc_formfieldprop.size()>0){
                dataMap.put("edc_formfieldprop",edc_formfieldprop);//流程表单配置
            }
        }
        //流程列的宽度信息
        List<Map> edc_excelcolstyle = DBUtil.queryForList("select * from edc_excelcolstyle where appid = ? ",Map.class,new Object[]{id});//列的宽度
        if(edc_excelcolstyle.size()>0){
            dataMap.put("edc_excelcolstyle",edc_excelcolstyle);//列的宽度设置
        }

        //流程表单对应的表名数据
        if(formids.size()>0){
            List<Map> workflow_bill = DBUtil.queryForList("select * from workflow_bill where id in ("+StringUtils.join(formids,",")+")",Map.class);//表单主表的名称标识
            if(workflow_bill.size()>0){
                for(Map<String,String> map:workflow_bill){
                    // Adds a resolved "sheetname" to each workflow_bill row from its namelabel
                    // before the rows are stored.
                    map.put("sheetname",LabelUtil.getMultiLangLabelForModelEngine(map.get("namelabel")));
                }
                dataMap.put("workflow_bill",workflow_bill);//表单名称
            }
            // Template parse rows are ordered by id, and the select-linkage rows are fetched for
            // the same forms.
            List<Map> edc_form_fixedparse = DBUtil.queryForList("select * from edc_form_fixedparse where formid in ("+StringUtils.join(formids,",")+") order by id" ,Map.class);//模板解析
            if(edc_form_fixedparse.size()>0){
                dataMap.put("edc_form_fixedparse",edc_form_fixedparse);//模板解析
            }

            List<Map> edc_form_selrelate = DBUtil.queryForList("select * from edc_form_selrelate where formid in ("+StringUtils.join(formids,",")+")" ,Map.class);//枚举联动
            if(edc_form_selrelate.size()>0){
                dataMap.put("edc_form_selrelate",edc_form_selrelate);//枚举联动
            }
        }
        // The export always carries a fixed version tag and the app's fillintype alongside the
        // table data.
        dataMap.put("version", "after1907");//版本号
        dataMap.put("fillintype",fillintype);//应用的数据录入类型
        // The module app id names the storage subfolder and is handed back as "appId".
        // Integer.valueOf requires id to parse as an integer.
        String appId = EcodeUtil.getModuleAppId(Integer.valueOf(id), "dataCenterApp");
        // Path separators in the app name become underscores so the name stays one file, e.g.
        // "A/B" gives "A_B.json".
        String fieldName = appName.replace('/', '_').replace('\\', '_') + ".json";
        // The whole dataMap is serialized to one JSON string, and the returned path decides
        // whether resultData is filled.
        String filePath = createAppFile(new JSONObject(dataMap).toJSONString(), fieldName, appId);
        if(EDCUtil.isNotEmpty(filePath)) {
            resultData.put("demotype", TYPE);
            // "filePath" receives the root folder returned by createAppFile, not the file itself.
            // The file sits under it at appId, then "datas", then this title.
            resultData.put("title", fieldName);//对外显示文件名称
            resultData.put("appId",appId);//获取扩展应用中展示文件的appid
            resultData.put("filePath",filePath);
        }
    }

    /**
     * 创建文件并将数据写入文件，返回所在的根目录，失败时返回空串
     *
     */
    private String createAppFile(String data, String filename, String appId) {
         try {
             SystemComInfo syscominfo = new SystemComInfo();
             // The root is the configured file-system upload directory with "datacenter" appended;
             // this root is what gets returned.
             String floderPath = FileUpload.getCreateDir(syscominfo.getFilesystem())+"datacenter";
             // Each app's file goes into its own appId/datas/ subfolder, which is created before
             // writing.
             String filePath = floderPath+File.separatorChar + appId + File.separatorChar + "datas" + File.separatorChar;
             if(filePath != null){
                 FileManage.createDir(filePath);
             }
             // A file with the same name in that folder is overwritten by FileOutputStream.
             filePath = filePath+ filename;
             // The JSON text is encoded as UTF-8 bytes and written in one call.
             byte[] b = data.getBytes("UTF-8");
             FileOutputStream fw = new FileOutputStream(filePath);
             fw.write(b);
             fw.close();
             return floderPath;
         } catch (Exception e) {
             // Any failure while building paths or writing is printed, and the method then returns
             // the empty string so the caller leaves resultData unset.
             e.printStackTrace();
         }
         return "";
     }
}
