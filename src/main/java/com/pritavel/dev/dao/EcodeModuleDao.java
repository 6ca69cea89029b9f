/*
 * Keeps link rows that tie a module's database id, or a portal element style's name, to a
 * generated appid, with one cloudstore_*_ref table for each module type. The demoType string
 * selects the table in every method, and each method lists its own set of types. Most methods work
 * as get-or-create: look for a row, and insert a fresh EcodeUtil.uuid() only when none is found.
 * Rows whose upload column is set to 'y' by updateRecord are the only ones that getUuid returns.
 * importToFolder also passes each new appid, with a display name, to
 * CompatibleService.moduleToFolder.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.EcodeModule;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.hrm.User;

public class EcodeModuleDao {
    /**
     * Inserts one (refid, appid) row into the link table for demoType. The id parameter is the
     * refid, and the appId parameter is stored as given.
     */
    public void save(Object id, String appId, String demoType) {
        try {
            String sql = null;
            switch (demoType) {
                case "workflowChart":
                    sql = "insert into cloudstore_wfbill_ref (refid,appid) values (?,?)";
                    break;
                case "portalTheme":
                    sql = "insert into cloudstore_portal_ref (refid,appid) values (?,?)";
                    break;
                case "docViewTemplate":
                    sql = "insert into cloudstore_docmou_ref (refid,appid) values (?,?)";
                    break;
                case "dataCenterApp":
                    sql = "insert into cloudstore_dataapp_ref (refid,appid) values (?,?)";
                    break;
                case "dataCenterForm":
                    sql = "insert into cloudstore_datareport_ref (refid,appid) values (?,?)";
                    break;
                default:
                    break;
            }
            RecordSet rs = new RecordSet();
            // The Object id is cast to int, so callers must pass an Integer; any other type throws
            // here, and the catch block only prints the stack trace.
            rs.executeUpdate(sql, (int)id, appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为流程表单和文档模板的id生成appid
     */
    public void init() {
        // Runs the workflow_bill pass and then the docmould pass inside a single try, so an
        // exception in the first pass also skips the second. It inserts a row for every id it
        // reads without checking for an existing link row.
        try {
            List<EcodeModule> wfList = new ArrayList<>();
            String sql = "select id from workflow_bill";
            RecordSet rs = new RecordSet();
            rs.executeQuery(sql);
            while (rs.next()) {
                int id = rs.getInt("id");
                // Every source row gets its own fresh appid, so running this twice produces a
                // second appid for the same refid.
                String appId = EcodeUtil.uuid();
                EcodeModule module = new EcodeModule();
                module.setRefId(id);
                module.setAppId(appId);
                wfList.add(module);
            }
            // All workflow rows are written in one batch through batchInsert under the
            // workflowChart type.
            batchInsertWf(wfList);

            List<EcodeModule> docList = new ArrayList<>();
            sql = "select id from docmould";
            rs.executeQuery(sql);
            while (rs.next()) {
                int id = rs.getInt("id");
                String appId = EcodeUtil.uuid();
                EcodeModule module = new EcodeModule();
                module.setRefId(id);
                module.setAppId(appId);
                docList.add(module);
            }
            batchInsertDoc(docList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as the first half of init, on its own, for workflow_bill ids only.
     */
    public void initWfBill() {
        try {
            List<EcodeModule> wfList = new ArrayList<>();
            String sql = "select id from workflow_bill";
            RecordSet rs = new RecordSet();
            rs.executeQuery(sql);
            while (rs.next()) {
                int id = rs.getInt("id");
                String appId = EcodeUtil.uuid();
                EcodeModule module = new EcodeModule();
                module.setRefId(id);
                module.setAppId(appId);
                wfList.add(module);
            }
            batchInsertWf(wfList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as the second half of init, on its own, for docmould ids only.
     */
    public void initDocTem() {
        try {
            RecordSet rs = new RecordSet();
            List<EcodeModule> docList = new ArrayList<>();
            String sql = "select id from docmould";
            rs.executeQuery(sql);
            while (rs.next()) {
                int id = rs.getInt("id");
                String appId = EcodeUtil.uuid();
                EcodeModule module = new EcodeModule();
                module.setRefId(id);
                module.setAppId(appId);
                docList.add(module);
            }
            batchInsertDoc(docList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the four wrappers below only fix the demoType, so batchInsert picks the matching
     * link table.
     */
    public void batchInsertWf(List<EcodeModule> list) {
        batchInsert(list, "workflowChart");
    }

    public void batchInsertPt(List<EcodeModule> list) {
        batchInsert(list, "portalTheme");
    }

    public void batchInsertDoc(List<EcodeModule> list) {
        batchInsert(list, "docViewTemplate");
    }

    public void batchInsertDataApp(List<EcodeModule> list) {
        batchInsert(list, "dataCenterApp");
    }

    public void batchInsertDataForm(List<EcodeModule> list) {
        batchInsert(list, "dataCenterForm");
    }

    /**
     * Builds one parameter list per module and sends them all to the database in a single batch
     * statement. It supports only five types.
     */
    public void batchInsert(List<EcodeModule> list, String demoType) {
        try {
            String sql = null;
            switch (demoType) {
                case "workflowChart":
                    sql = "insert into cloudstore_wfbill_ref (refid,appid) values (?,?)";
                    break;
                case "portalTheme":
                    sql = "insert into cloudstore_portal_ref (refid,appid) values (?,?)";
                    break;
                case "docViewTemplate":
                    sql = "insert into cloudstore_docmou_ref (refid,appid) values (?,?)";
                    break;
                case "dataCenterApp":
                    sql = "insert into cloudstore_dataapp_ref (refid,appid) values (?,?)";
                    break;
                case "dataCenterForm":
                    sql = "insert into cloudstore_datareport_ref (refid,appid) values (?,?)";
                    break;
                // For any other type, including mobileModeApp, nothing is written and the method
                // returns quietly.
                default:
                    return;
            }
            // Each inner list holds refid first and appid second, matching the order of the two
            // placeholders in the insert.
            List<List> params = new ArrayList<>(10);
            for (EcodeModule mo : list) {
                List<Object> param = new ArrayList<>(2);
                param.add(mo.getRefId());
                param.add(mo.getAppId());
                params.add(param);
                new BaseBean().writeLog("id: " + mo.getAppId() + " appid " + mo.getRefId() + "sql " + sql);
            }
            // A single executeBatchSql call writes every collected row. Exceptions are caught and
            // printed, so callers are not told whether it failed.
            RecordSet rs = new RecordSet();
            rs.executeBatchSql(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get-or-create lookup for modules keyed by a numeric refid. It returns the stored appid if a
     * link row exists; otherwise it generates, inserts and returns a new one. Types not listed
     * here, such as portalTheme, give null.
     */
    public String getAppId(int id, String demoType) {
        try {
            if ("workflowChart".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_wfbill_ref where refid = ?", id);
                // Only the first matching row is read; if several rows share the refid, which one
                // wins depends on the database's row order.
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    List<EcodeModule> list = new ArrayList<>(1);
                    EcodeModule module = new EcodeModule();
                    module.setRefId(id);
                    String appId = EcodeUtil.uuid();
                    module.setAppId(appId);
                    list.add(module);
                    // batchInsert catches its own exceptions, so the generated appId is returned
                    // even when the insert did not succeed.
                    batchInsertWf(list);
                    return appId;
                }
            }
            else if ("docViewTemplate".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_docmou_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    List<EcodeModule> list = new ArrayList<>(1);
                    EcodeModule module = new EcodeModule();
                    module.setRefId(id);
                    String appId = EcodeUtil.uuid();
                    module.setAppId(appId);
                    list.add(module);
                    batchInsertDoc(list);
                    return appId;
                }
            }
            else if ("dataCenterApp".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_dataapp_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    // Only this branch logs the miss before it creates the new link row.
                    new BaseBean().writeLog("id : " + id + "  demoType : " + demoType);
                    List<EcodeModule> list = new ArrayList<>(1);
                    EcodeModule module = new EcodeModule();
                    module.setRefId(id);
                    String appId = EcodeUtil.uuid();
                    module.setAppId(appId);
                    list.add(module);
                    batchInsertDataApp(list);
                    return appId;
                }
            }
            else if ("dataCenterForm".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_datareport_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    List<EcodeModule> list = new ArrayList<>(1);
                    EcodeModule module = new EcodeModule();
                    module.setRefId(id);
                    String appId = EcodeUtil.uuid();
                    module.setAppId(appId);
                    list.add(module);
                    batchInsertDataForm(list);
                    return appId;
                }
            }
            else if ("mobileModeApp".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_mobileapp_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_mobileapp_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询已上架模块的appid，按refid（样式库按elename）映射
     */
    public Map getUuid(String ids, String demoType) {
        // A blank ids string returns this empty map without running a query.
        Map<String, Object> map = new HashMap<>();
        if (StringUtils.isNotBlank(ids)) {
            // Picks the link table for demoType. Any type not listed leaves tab empty, and
            // portalTheme is not among the listed types.
            String tab = "";
            if ("workflowChart".equals(demoType)) { // 流程
                tab = "cloudstore_wfbill_ref";
            } else if ("docViewTemplate".equals(demoType)) { // 构建文档模板
                tab = "cloudstore_docmou_ref";
            } else if ("portalElementStyleLib".equals(demoType)) { // 门户样式模板
                tab = "cloudstore_elestylelib_ref";
            } else if ("dataCenterApp".equals(demoType)) {
                tab = "cloudstore_dataapp_ref";
            } else if ("dataCenterForm".equals(demoType)) {
                tab = "cloudstore_datareport_ref";
            } else if ("mobileModeSkin".equals(demoType)) { // 移动模板的皮肤
                tab = "cloudstore_mobileskin_ref";
            } else if ("mobileModeTemplate".equals(demoType)) { // 模板
                tab = "cloudstore_mobiletemp_ref";
            } else if ("mobileModeFunction".equals(demoType)) { // 功能
                tab = "cloudstore_mobilefunc_ref";
            } else if ("mobileModeApi".equals(demoType)) {
                tab = "cloudstore_mobileapi_ref";
            } else if ("formMode".equals(demoType)) { // 表单建模
                tab = "cloudstore_formmode_ref";
            } else if ("formModeApp".equals(demoType)) { // 建模应用
                tab = "cloudstore_formmodeapp_ref";
            } else if ("formModeScene".equals(demoType)) { // 建模场景
                tab = "cloudstore_formmodescene_ref";
            } else if ("mobileModeApp".equals(demoType)) { // 移动模板对象表
                tab = "cloudstore_mobileapp_ref";
            }

            List<Integer> list = new ArrayList<>();
            // objects[0] is placed into the IN clause text, and list is bound as the query
            // parameters for it.
            Object[] objects = DBUtil.transListIn(ids, list);
            // Only rows already marked as uploaded with 'y' are returned.
            String sql = "select * from " + tab + " where upload = 'y' and refid in ("+objects[0]+")";
            RecordSet recordSet = new RecordSet();
            // Style library rows are keyed by element name instead of refid, so both the filter
            // column and the map key switch to elename.
            if ("portalElementStyleLib".equals(demoType)) {
                sql = "select * from " + tab + " where upload = 'y' and elename in ("+objects[0]+")";
                recordSet.executeQuery(sql, list);
                while (recordSet.next()) {
                    String refid = recordSet.getString("elename");
                    String appid = recordSet.getString("appid");
                    // Map keys are the refid or elename text; if two rows share a key, the row
                    // read later replaces the earlier one.
                    map.put(refid, appid);
                }
            } else {
                recordSet.executeQuery(sql, list);
                while (recordSet.next()) {
                    String refid = recordSet.getString("refid");
                    String appid = recordSet.getString("appid");
                    map.put(refid, appid);
                }
            }
        }
        return map;
    }

    /**
     * 将门户布局的uuid对应的布局id与appid关联
     */
    public void addPortalUuid(String appId, String uuid) {
        // Resolves the layout uuid to its hp_grid_layout id, then links that id to appId in
        // cloudstore_portal_rel. If no layout has that uuid, nothing is written.
        RecordSet recordSet = new RecordSet();
        String sql = "select id from hp_grid_layout where layout_uuid = ?";
        String insertSql = "insert into cloudstore_portal_rel (refid,appid) values (?,?)";
        String selectSql = "select * from cloudstore_portal_rel where refid = ? and appid = ?";
        recordSet.executeQuery(sql, uuid);
        if (recordSet.next()) {
            int id = recordSet.getInt("id");
            RecordSet rs = new RecordSet();
            // Checks for the exact (refid, appid) pair first, so calling this again with the same
            // arguments adds no second row.
            rs.executeQuery(selectSql, id, appId);
            if (!rs.next()) {
                rs.executeUpdate(insertSql, id, appId);
            }
        }
    }

    /**
     * 将appid对应的记录修改为已上架状态
     */
    public void updateRecord(String appId, String demoType) {
        // Returns without touching the database if either argument is blank.
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(demoType)) {
            return;
        }
        RecordSet recordSet = new RecordSet();
        String wfSql = "update cloudstore_wfbill_ref set upload = ? where appid = ?";
        String docSql = "update cloudstore_docmou_ref set upload = ? where appid = ?";
        String portalSql = "update cloudstore_portal_ref set upload = ? where appid = ?";
        String eleStyleSql = "update cloudstore_elestylelib_ref set upload = ? where appid = ?";
        String dataAppSql = "update cloudstore_dataapp_ref set upload = ? where appid = ?";
        String dataFormSql = "update cloudstore_datareport_ref set upload = ? where appid = ?";
        String mobileSkinSql = "update cloudstore_mobileskin_ref set upload = ? where appid = ?";
        String mobileTempSql = "update cloudstore_mobiletemp_ref set upload = ? where appid = ?";
        String mobileFuncSql = "update cloudstore_mobilefunc_ref set upload = ? where appid = ?";
        String mobileApiSql = "update cloudstore_mobileapi_ref set upload = ? where appid = ?";
        String formMode = "update cloudstore_formmode_ref set upload = ? where appid = ?";
        String formModeApp = "update cloudstore_formmodeapp_ref set upload = ? where appid = ?";
        String formModeScence = "update cloudstore_formmodescene_ref set upload = ? where appid = ?";
        String mobileAppSql = "update cloudstore_mobileapp_ref set upload = ? where appid = ?";
        // Only the first three types are matched ignoring case; the rest need an exact match, and
        // an unknown type updates nothing.
        if ("workflowChart".equalsIgnoreCase(demoType)) {
            // The update is keyed by appid alone, so every row in the table with that appid is
            // marked as uploaded.
            recordSet.executeUpdate(wfSql, "y", appId);
        } else if("docViewTemplate".equalsIgnoreCase(demoType)) {
            recordSet.executeUpdate(docSql, "y",appId);
        } else if ("portalTheme".equalsIgnoreCase(demoType)) {
            recordSet.executeUpdate(portalSql, "y", appId);
        } else if ("portalElementStyleLib".equals(demoType)) {
            recordSet.executeUpdate(eleStyleSql, "y",appId);
        } else if ("dataCenterApp".equals(demoType)) {
            recordSet.executeUpdate(dataAppSql, "y",appId);
        } else if ("dataCenterForm".equals(demoType)) {
            recordSet.executeUpdate(dataFormSql, "y",appId);
        } else if ("mobileModeSkin".equals(demoType)) {
            recordSet.executeUpdate(mobileSkinSql, "y",appId);
        } else if ("mobileModeTemplate".equals(demoType)) {
            recordSet.executeUpdate(mobileTempSql, "y",appId);
        } else if ("mobileModeFunction".equals(demoType)) {
            recordSet.executeUpdate(mobileFuncSql, "y",appId);
        } else if ("mobileModeApi".equals(demoType)) {
            recordSet.executeUpdate(mobileApiSql, "y",appId);
        } else if ("formMode".equals(demoType)) {
            recordSet.executeUpdate(formMode, "y",appId);
        } else if ("formModeApp".equals(demoType)) {
            recordSet.executeUpdate(formModeApp, "y",appId);
        } else if ("formModeScene".equals(demoType)) {
            recordSet.executeUpdate(formModeScence, "y",appId);
        } else if ("mobileModeApp".equals(demoType)) {
            recordSet.executeUpdate(mobileAppSql, "y",appId);
        }
    }

    /**
     *  按模块类型保存模块与appid的关联记录
     */
    public void handleModule(Object ids, String folerId, String demoType) {
        try {
            BaseBean bs = new BaseBean();
            bs.writeLog("===> id: " + ids + "  folderId: " + folerId + "  demoType : " + demoType);
            // String.valueOf is used because ids is an Object. The guard needs the ids, the folder
            // id and the type all to be non-blank before anything is written.
            if (StringUtils.isBlank(String.valueOf(ids)) || StringUtils.isBlank(folerId) || StringUtils.isBlank(demoType)) {
                return;
            }
            RecordSet recordSet = new RecordSet();
            // For portalTheme, ids is a layout uuid that is first turned into the numeric layout
            // id, and folerId is stored as the appid. No row is saved if the uuid matches no
            // layout.
            if ("portalTheme".equals(demoType)) {
                String sql = "select id from hp_grid_layout where layout_uuid = ?";
                recordSet.executeQuery(sql, ids);
                if (recordSet.next()) {
                    int id = recordSet.getInt("id");
                    save(id, folerId, demoType);
                }
            } else if ("workflowChart".equals(demoType)) {
                // For workflowChart and docViewTemplate a new appid is generated, and folerId is
                // only checked by the guard above, not stored.
                String uuid = EcodeUtil.uuid();
                save(ids, uuid, demoType);
            } else if ("docViewTemplate".equals(demoType)) {
                String uuid = EcodeUtil.uuid();
                save(ids, uuid, demoType);
            } else if ("portalElementLib".equals(demoType)) {
                // Inserts only when no row with this appid exists yet, so one appid links to at
                // most one element-library entry added through this path.
                String sql = "select * from cloudstore_elementlib_ref where appid = ?";
                recordSet.executeQuery(sql, folerId);
                if (!recordSet.next()) {
                    sql = "insert into cloudstore_elementlib_ref (refid,appid) values(?,?)";
                    recordSet.executeUpdate(sql, ids, folerId);
                }
            } else if ("portalElementStyleLib".equals(demoType)) {

                // Style library rows store the element name in elename with a new uuid as appid.
                String uuid = EcodeUtil.uuid();
                String sql = "insert into cloudstore_elestylelib_ref (elename,appid) values(?,?)";
                recordSet.executeUpdate(sql, ids, uuid);
                // FIXME　没有和文件夹做关联
            } else if ("dataCenterApp".equals(demoType)) {
                // For dataCenterApp the save call runs whatever the preceding query returns.
                String sql = "select * from cloudstore_dataapp_ref where appid = ?";
                recordSet.executeQuery(sql, folerId);
                save(ids, folerId, demoType);
            } else if ("dataCenterForm".equals(demoType)) {
                // For dataCenterForm the link row is saved only when no row holds this appid yet.
                String sql = "select * from cloudstore_datareport_ref where appid = ?";
                recordSet.executeQuery(sql, folerId);
                if (!recordSet.next()) {
                    save(ids, folerId, demoType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取模块的appId
     * @param id 模块的名称或id
     * @param demoType 模块类型
     * @return 返回appId
     */
    public String getAppId(String id, String demoType) {
        // Get-or-create lookup for types whose key is passed as text, such as an element name for
        // the style library. dataCenterForm is the only type handled both here and in the int
        // overload. It returns null for other types or on any exception.
        try {
            BaseBean bs = new BaseBean();
            bs.writeLog("===> id : " + id + " demotype : " + demoType);
            if ("portalElementStyleLib".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_elestylelib_ref where elename = ?", id);
                if (rs.next()) {
                    // The appid is read once for the log and again for the return value; both
                    // reads come from the same current row.
                    bs.writeLog(rs.getString("appid"));
                    return rs.getString("appid");
                } else {
                    // When no row exists, a new uuid is inserted under the element name and
                    // returned. This branch reuses the same RecordSet for the insert.
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_elestylelib_ref (elename,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("dataCenterForm".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_datareport_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_datareport_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("mobileModeSkin".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_mobileskin_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_mobileskin_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("mobileModeTemplate".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_mobiletemp_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_mobiletemp_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("mobileModeFunction".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_mobilefunc_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_mobilefunc_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("mobileModeApi".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_mobileapi_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_mobileapi_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("formModeApp".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_formmodeapp_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_formmodeapp_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("formMode".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_formmode_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_formmode_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            } else if ("formModeScene".equals(demoType)) {
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_formmodescene_ref where refid = ?", id);
                if (rs.next()) {
                    return rs.getString("appid");
                } else {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_formmodescene_ref (refid,appid) values(?,?)", id, uuid);
                    return uuid;
                }
            }
            // Reached for any type not listed above, for example workflowChart, which only the int
            // overload handles.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 导入模块的过程中获取appId并放入文件夹, 将ID和uuid保存至数据库
     * @param id 模块的id或名称（portalElementStyleLib）
     * @param name 模块的名称
     * @param demoType 模块类型
     * @param user 用户
     */
    public void importToFolder(Object id, String name, String demoType, User user) {
        // Creates a link row for an imported module and registers its new appid in a folder under
        // a display name. The workflowChart branch works out its own name, so for that type name
        // only chooses the lookup. Types not handled below do nothing.
        try {
            // Returns early on a blank name, blank type or blank id text; id.toString() means a
            // null id throws here and ends in the catch block.
            if (StringUtils.isBlank(name) || StringUtils.isBlank(demoType) || StringUtils.isBlank(id.toString())) {
                return;
            }

            // Document templates always get a new link row and a folder entry under the given
            // name, without checking for an existing row.
            if ("docViewTemplate".equals(demoType)) { // 构建文档模板
                String uuid = EcodeUtil.uuid();
                save(id, uuid, demoType);
                CompatibleService service = new CompatibleService();
                service.moduleToFolder(demoType, user, uuid, name);
            } else if ("workflowChart".equals(demoType)) { // 流程图
                // This label query is used only when name is exactly "1". It reads the bill's name
                // label from HtmlLabelInfo in the user's language.
                String sql = "select labelname from HtmlLabelInfo where indexid = (select namelabel from workflow_bill where id = ?) and languageid = ?";
                RecordSet rs = new RecordSet();
                // Any name other than "1" switches to workflow_formbase and uses its formname as
                // the display name.
                if (!"1".equals(name)) {
                    sql = "select formname from workflow_formbase where id = ? ";
                    rs.executeQuery(sql, id);
                    if (rs.next()) {
                        String formName = rs.getString("formname");
                        // Example: formname "A`~`7 Form" splits into ["A", "7 Form"]; arr[1] is "7
                        // Form", and substring(2) drops the first two characters to give "Form". A
                        // formname with no "`~`" is used as is.
                        if (formName.contains("`~`")) {
                            String[] arr = formName.split("`~`");
                            formName = arr[1];
                            formName = formName.substring(2, formName.length());
                        }
                        String uuid = EcodeUtil.uuid();
                        save(id, uuid, demoType);
                        CompatibleService service = new CompatibleService();
                        service.moduleToFolder(demoType, user, uuid, formName);
                    }
                } else {
                    // The second parameter is the user's language id, which picks the label row
                    // that matches the importing user.
                    rs.executeQuery(sql, id, user.getLanguage());
                    if (rs.next()) {
                        String formName = rs.getString("labelname");
                        String uuid = EcodeUtil.uuid();
                        save(id, uuid, demoType);
                        CompatibleService service = new CompatibleService();
                        service.moduleToFolder(demoType, user, uuid, formName);
                    }
                }
            } else if ("portalElementStyleLib".equals(demoType)) { // 门户元素的样式库
                // Style library entries are keyed by element name. The row and the folder entry
                // are created only when that name has no appid yet.
                String sql = "select appid from cloudstore_elestylelib_ref where elename = ?";
                RecordSet rs = new RecordSet();
                rs.executeQuery(sql, id);
                if (!rs.next()) {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_elestylelib_ref (elename, appid) values (?,?)", id, uuid);
                    CompatibleService service = new CompatibleService();
                    service.moduleToFolder(demoType, user, uuid, name);
                }

            } else if ("mobileModeSkin".equals(demoType)) { // 移动模板的皮肤
                // Skins and templates are inserted without first checking for an existing row, so
                // importing the same id twice stores two appids.
                RecordSet rs = new RecordSet();
                String uuid = EcodeUtil.uuid();
                rs.executeUpdate("insert into cloudstore_mobileskin_ref (refid,appid) values(?,?)", id, uuid);
                CompatibleService service = new CompatibleService();
                service.moduleToFolder(demoType, user, uuid, name);
            } else if ("mobileModeTemplate".equals(demoType)) { // 移动模板的模板
                RecordSet rs = new RecordSet();
                String uuid = EcodeUtil.uuid();
                rs.executeUpdate("insert into cloudstore_mobiletemp_ref (refid,appid) values(?,?)", id, uuid);
                CompatibleService service = new CompatibleService();
                service.moduleToFolder(demoType, user, uuid, name);
            } else if ("mobileModeApi".equals(demoType)) {
                // Mobile API entries follow the check-then-insert pattern, so an existing refid
                // skips both the insert and the folder registration.
                RecordSet rs = new RecordSet();
                rs.executeQuery("select appid from cloudstore_mobileapi_ref where refid = ?", id);
                if (!rs.next()) {
                    String uuid = EcodeUtil.uuid();
                    rs.executeUpdate("insert into cloudstore_mobileapi_ref (refid,appid) values(?,?)", id, uuid);
                    CompatibleService service = new CompatibleService();
                    service.moduleToFolder(demoType, user, uuid, name);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
