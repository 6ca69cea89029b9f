/*
 * Builds the XmlNodeBean pieces that a form or bill export is put together from, one source table
 * at a time. Each public getter resets the shared bean, writes a query for the configured formid
 * and isbill, and sets the node id and table name. It then calls expandXmlNodeBeanParams, which
 * turns every result row into an XML element, either under one wrapping element or in a child list
 * tied to a parent node such as field or labelindex. Label ids read from workflow_bill and
 * workflow_billfield rows build up in htmlLabelList across calls, so the two label getters find
 * ids only after the bill base and field getters have run on the same instance.
 */
package com.module.workflow.form.service;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

import weaver.conn.ConnStatement;
import weaver.workflow.exceldesign.FormTemplateManager;
import weaver.workflow.formexport.XmlNodeBean;

/**
 * 导出表单的封装
 */
public class XmlNodeBeanFactory {
    private int formid = 0;
    /**
     * Only 0 (form, and only with a positive formid) and 1 (bill) choose a query; any other value
     * leaves execsql empty, so the getter returns a bean with no rows read.
     */
    private int isbill = -1;

    /**
     * SQL for the current getter; an empty string tells expandXmlNodeBeanParams to skip the query.
     */
    private String execsql;
    /**
     * Unique label ids, in the order they were first met; resetParams does not clear it, so it
     * spans every getter called on this instance.
     */
    private List<String> htmlLabelList;
    /**
     * Replaced by each getter through resetParams, so a bean returned earlier is not changed by
     * later calls.
     */
    private XmlNodeBean xb = new XmlNodeBean();

    public XmlNodeBeanFactory(int formid, int isbill) {
        this.formid = formid;
        this.isbill = isbill;
        this.htmlLabelList = new ArrayList<>();
    }

    /**
     * Must run first in every getter so that the query and rows of the previous getter cannot leak
     * into the new bean.
     */
    private void resetParams() {
        this.execsql = "";
        this.xb = new XmlNodeBean();
    }

    /**
     * 获取表单或单据基本信息
     */
    public XmlNodeBean getFormOrBillBase() {
        this.resetParams();
        // The form query needs a positive formid, but the bill branch below runs for any formid.
        if (isbill == 0 && formid > 0) {
            // The primarykey and foreignekey aliases are taken out of the row by
            // expandXmlNodeBeanParams and stored as attributes, not as column children.
            this.execsql = "select formname,formdesc as formdes,subcompanyid,subcompanyid3,id as primarykey,'' as foreignekey"
                    + " from workflow_formbase t where id=" + formid + " order by id";
            this.xb.setTablename("workflow_formbase");
        } else if (isbill == 1) {
            this.execsql = "select t.*,id as primarykey,'' as foreignekey"
                    + " from workflow_bill t where id=" + formid + " order by id";
            this.xb.setTablename("workflow_bill");
        }
        // Set on every path; when neither branch matched, expandXmlNodeBeanParams returns at once,
        // so the bean carries only eid and needelement.
        this.xb.setEid("formbase");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取表单或单据基本信息，namelabelid不为-1时以其作为名称
     *
     * @param namelabelid
     */
    public XmlNodeBean getFormOrBillBase(int namelabelid) {
        this.resetParams();
        if (isbill == 0 && formid > 0) {
            // The label id goes into the SELECT as a literal, so every returned row reports it as
            // the form name instead of the stored formname.
            if (namelabelid != -1) {
                this.execsql = "select " + namelabelid
                        + " as formname,formdesc as formdes,subcompanyid,subcompanyid3,id as primarykey,'' as foreignekey"
                        + " from workflow_formbase t where id=" + formid + " order by id";
            } else {
                this.execsql = "select formname,formdesc as formdes,subcompanyid,subcompanyid3,id as primarykey,'' as foreignekey"
                        + " from workflow_formbase t where id=" + formid + " order by id";
            }
            this.xb.setTablename("workflow_formbase");
        } else if (isbill == 1) {
            if (namelabelid != -1) {
                // Selecting the id as namelabel lets judgeAddHtmlLabelList record it, so the label
                // is exported by getHtmlLabelIndex and getHtmlLabelInfo.
                this.execsql = "select " + namelabelid
                        + " as namelabel,t.*,id as primarykey,'' as foreignekey"
                        + " from workflow_bill t where id=" + formid + " order by id";
            } else {
                this.execsql = "select t.*,id as primarykey,'' as foreignekey"
                        + " from workflow_bill t where id=" + formid + " order by id";
            }
            this.xb.setTablename("workflow_bill");
        }
        this.xb.setEid("formbase");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取单据主表与明细表的关系信息
     */
    public XmlNodeBean getFormOrBillDetailTable() {
        this.resetParams();
        if (isbill == 0 && formid > 0) {
            // Forms have no detail-table rows of their own, so one row per distinct groupid of the
            // detail fields is produced, with groupid exposed as orderid.
            this.execsql = "select distinct groupid as orderid,'' as primarykey,'' as foreignekey"
                    + " from workflow_formfield where formid=" + formid
                    + " and isdetail='1' order by groupid";
        } else if (isbill == 1) {
            this.execsql = "select t.*,id as primarykey,billid as foreignekey"
                    + " from workflow_billdetailtable t where billid=" + formid + " order by id";
        }
        this.xb.setEid("detailtable");
        // The same table name is used for forms and bills, even though form rows come from
        // workflow_formfield.
        this.xb.setTablename("workflow_billdetailtable");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取表单标签信息
     */
    public XmlNodeBean getFormFieldLable() {
        this.resetParams();
        // Restricts labels to fields still linked to the form in workflow_formfield.
        this.execsql = "select t.*,'' as primarykey,formid as foreignekey"
                + " from workflow_fieldlable t where formid=" + formid
                + " and fieldid in (select fieldid from workflow_formfield where formid="
                + formid + ") order by fieldid";
        this.xb.setEid("formfieldlable");
        this.xb.setTablename("workflow_fieldlable");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取表单或单据的字段信息
     */
    public XmlNodeBean getFormOrBillField() {
        this.resetParams();
        if (isbill == 0 && formid > 0) {
            //查询主字段和明细字段
            String fieldcolumn = "a.id,a.fieldname,a.fielddbtype,a.fieldhtmltype,a.type,a.textheight,a.childfieldid,a.imgheight,a.imgwidth,a.qfws,a.textheight_2,a.fieldshowtypes";
            // Main fields are tagged viewtype 0 and groupid -1, so they sort ahead of any detail
            // group with a non-negative groupid.
            String queryfieldsql = "select " + fieldcolumn + ",a.locatetype,b.fieldorder as dsporder,0 as viewtype,-1 as groupid"
                    + " from workflow_formdict a,workflow_formfield b"
                    + " where a.id=b.fieldid and b.formid=" + formid + " and (b.isdetail is null or b.isdetail<>'1')";
            // Detail fields come from workflow_formdictdetail, carry their own groupid and
            // viewtype 1, and have no locatetype, so an empty one is selected to keep the UNION
            // columns aligned.
            queryfieldsql += " union all "
                    + " select " + fieldcolumn + ",'' as locatetype,b.fieldorder as dsporder,1 as viewtype,b.groupid"
                    + " from workflow_formdictdetail a,workflow_formfield b"
                    + " where a.id=b.fieldid and b.formid=" + formid + " and b.isdetail='1' ";
            // The union is wrapped so it can be ordered as a whole, by group, then display order,
            // then id, and so it can get the key aliases.
            this.execsql = "select t.*,id as primarykey,'' as foreignekey from "
                    + "(" + queryfieldsql + ") t order by groupid,dsporder,id";
            this.xb.setTablename("workflow_formfield");
        } else if (isbill == 1) {
            this.execsql = "select t.*,id as primarykey,billid as foreignekey"
                    + " from workflow_billfield t where billid=" + formid + " order by id";
            this.xb.setTablename("workflow_billfield");
        }
        this.xb.setEid("field");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();
        return this.xb;
    }

    /**
     * 获取下拉框选项信息
     */
    public XmlNodeBean getSelectItem() {
        this.resetParams();
        // Each option row is keyed to its field id so the importer can attach it under the
        // matching field node.
        String selectsql = "select t.*,id as primarykey,fieldid as foreignekey"
                + " from workflow_selectitem t where ";
        if (isbill == 0 && formid > 0) {
            this.execsql = selectsql + "fieldid in"
                    + "(select fieldid from workflow_formfield where formid=" + formid + ") order by listorder,id";
        } else if (isbill == 1) {
            this.execsql = selectsql + "fieldid in"
                    + "(select id from workflow_billfield where billid=" + formid + ") order by listorder,id";
        }
        this.xb.setEid("selectitem");
        this.xb.setTablename("workflow_selectitem");
        // With needelement false, the rows go into childs rather than one wrapping element, each
        // tagged with parent node field.
        this.xb.setTrunkid("field");
        this.xb.setParentid("field");
        this.xb.setNeedelement(false);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取特殊字段信息
     */
    public XmlNodeBean getSpecialField() {
        this.resetParams();
        String specialsql = "select t.*,id as primarykey,fieldid as foreignekey"
                + " from workflow_specialfield t where ";
        if (isbill == 0 && formid > 0) {
            this.execsql = specialsql + "fieldid in"
                    + "(select fieldid from workflow_formfield where formid=" + formid + ") and isform=1 and isbill=0";
        } else if (isbill == 1) {
            this.execsql = specialsql + "fieldid in"
                    + "(select id from workflow_billfield where billid=" + formid + ") and isform=0 and isbill=1";
        }
        // Appended outside both branches, so with no branch matched execsql is not empty and the
        // query is still sent.
        this.execsql += " order by id";
        this.xb.setEid("specialfield");
        this.xb.setTablename("workflow_specialfield");
        this.xb.setTrunkid("field");
        this.xb.setParentid("field");
        this.xb.setNeedelement(false);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取表单或单据附加信息表数据
     */
    public XmlNodeBean getFormDetailInfo() {
        this.resetParams();
        this.execsql = "select t.*,'' as primarykey,formid as foreignekey"
                + " from workflow_formdetailinfo t where formid=" + formid + " order by formid";
        this.xb.setEid("formdetailinfo");
        this.xb.setTablename("workflow_formdetailinfo");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();
        return this.xb;
    }

    /**
     * 获取表单或单据版式数据
     */
    public XmlNodeBean getFormHtmlLayout() {
        this.resetParams();
        // Only layouts stored under the form-level virtual node id from FormTemplateManager are
        // exported, not per-node layouts.
        this.execsql = "select t.*,id as primarykey,formid as foreignekey"
                + " from workflow_nodehtmllayout t where nodeid=" + FormTemplateManager.getFORMVIRTUALNODEID()
                + " and formid=" + formid + " and isbill=" + isbill + " order by id";
        this.xb.setEid("formhtmllayout");
        this.xb.setTablename("workflow_nodehtmllayout");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();
        return this.xb;
    }

    /**
     * 获取表单或单据的字段属性
     */
    public XmlNodeBean getFormFieldAttr() {
        this.resetParams();
        this.execsql = "select t.*,'' as primarykey,formid as foreignekey"
                + " from workflow_nodeform_form t where formid=" + formid
                + " and isbill=" + isbill + " order by fieldid";
        this.xb.setEid("formfieldattr");
        this.xb.setTablename("workflow_nodeform_form");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取表单或单据明细组的属性
     */
    public XmlNodeBean getFormDetailGroupAttr() {
        this.resetParams();
        this.execsql = "select t.*,'' as primarykey,formid as foreignekey"
                + " from workflow_nodeformgroup_form t where formid=" + formid
                + " and isbill=" + isbill + " order by groupid";
        this.xb.setEid("formdetailgroupattr");
        this.xb.setTablename("workflow_nodeformgroup_form");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取多语言表htmllabelindex中相关的数据
     */
    public XmlNodeBean getHtmlLabelIndex() {
        this.resetParams();
        String labelids = this.getAllHtmlLabelIds();
        // With no ids collected yet, null is returned instead of a bean, so callers must check for
        // it.
        if ("".equals(labelids)) {
            return null;
        }
        this.execsql = "select t.*,id as primarykey,'' as foreignekey"
                + " from htmllabelindex t"
                + " where id in (" + labelids + ") order by id";
        this.xb.setEid("labelindex");
        this.xb.setTablename("htmllabelindex");
        this.xb.setNeedelement(true);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 获取多语言表htmllabelinfo中相关的数据
     */
    public XmlNodeBean getHtmlLabelInfo() {
        this.resetParams();
        String labelids = this.getAllHtmlLabelIds();
        if ("".equals(labelids)) {
            return null;
        }
        // Info rows are keyed by indexid and listed as children of labelindex, which matches the
        // id key of getHtmlLabelIndex rows.
        this.execsql = "select t.*,'' as primarykey,indexid as foreignekey"
                + " from htmllabelinfo t"
                + " where indexid in (" + labelids + ") order by indexid";

        this.xb.setEid("labelinfo");
        this.xb.setTablename("htmllabelinfo");
        this.xb.setTrunkid("labelindex");
        this.xb.setParentid("labelindex");
        this.xb.setNeedelement(false);
        this.expandXmlNodeBeanParams();

        return this.xb;
    }

    /**
     * 补充xmnodebean中的参数element和childs
     */
    private void expandXmlNodeBeanParams() {
        ConnStatement st = new ConnStatement();
        // Returning here leaves element and childs unset on the bean, which happens when neither
        // form nor bill branch matched.
        if ("".equals(this.execsql)) {
            return;
        }
        try {
            // The wrapping element carries the getter's eid, for example element id="field", and
            // gets rows only when needelement is true.
            Element element = new Element("element");
            element.setAttribute("id", xb.getEid());

            List<Element> childs = new ArrayList<>();
            st = new ConnStatement();
            st.setStatementSql(execsql);
            st.executeQuery();
            while (st.next()) {
                String primarykey = "";
                String foreignekey = "";
                // One subelement per row, named after eid and stamped with the parent id and table
                // name the importer needs to place it.
                Element subelement = new Element(xb.getEid());
                subelement.setAttribute("id", xb.getEid());
                subelement.setAttribute("parentid", xb.getParentid());
                subelement.setAttribute("tablename", xb.getTablename());

                // Columns are 1-based; names are lowercased so the primarykey and foreignekey
                // checks match whatever case the database reports.
                for (int i = 1; i <= st.getColumnCount(); i++) {
                    String colname = st.getColumnName(i).toLowerCase();
                    st.getColumnTypeName(i).toLowerCase();
                    String value = st.getString(colname);
                    // Key aliases become row attributes; every other column becomes a column child
                    // with colname and value.
                    if ("primarykey".equals(colname)) {
                        primarykey = value;
                    } else if ("foreignekey".equals(colname)) {
                        foreignekey = value;
                    } else {
                        Element fieldelement = new Element("column");
                        fieldelement.setAttribute("colname", colname);
                        fieldelement.setAttribute("value", value);
                        subelement.addContent(fieldelement);

                        //判断并保存需要导出的多语言id(workflow_bill表namelabel字段&workflow_billfield字段fieldlabel)
                        judgeAddHtmlLabelList(xb.getTablename(), colname, value);
                    }
                }
                // Rows whose query did not alias a key still get the attribute, set to an empty
                // string.
                subelement.setAttribute("primarykeyvalue", primarykey);
                subelement.setAttribute("foreignekeyvalue", foreignekey);

                // needelement true nests the row in the wrapping element; false puts it in childs
                // for later attachment under its parent node.
                if (xb.isNeedelement()) {
                    element.addContent(subelement);
                } else {
                    childs.add(subelement);
                }
            }
            // Reached even for zero rows, giving an empty wrapping element and an empty child
            // list.
            xb.setElement(element);
            xb.setChilds(childs);
        } catch (Exception e) {
            // Errors are only printed; the bean is returned without element and childs, and the
            // statement is still closed in finally.
            e.printStackTrace();
        } finally {
            st.close();
        }
    }

    /**
     * 获取需要导出的多语言id(workflow_bill表namelabel字段&workflow_billfield字段fieldlabel)
     *
     * @param tablename
     * @param colname
     * @param colvalue
     */
    private void judgeAddHtmlLabelList(String tablename, String colname, String colvalue) {
        // Only bill name labels and bill field labels are collected, for example a
        // workflow_billfield row with fieldlabel 123 adds "123".
        if (("workflow_bill".equals(tablename) && "namelabel".equals(colname)) || ("workflow_billfield".equals(tablename) && "fieldlabel".equals(colname))) {
            // Empty values are skipped and a value already listed is not added again, so a label
            // shared by several fields is exported once.
            if (!"".equals(colvalue) && htmlLabelList.indexOf(colvalue) == -1) {
                htmlLabelList.add(colvalue);
            }
        }
    }

    /**
     * 拼接所有需导出的多语言id，以逗号分隔
     */
    private String getAllHtmlLabelIds() {
        // Each id is written with a leading comma and the first comma is dropped, so ["123","456"]
        // gives "123,456" and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (String labelid : htmlLabelList) {
            sb.append(",").append(labelid);
        }
        String labelids = sb.toString();
        if (labelids.startsWith(",")) {
            labelids = labelids.substring(1);
        }
        return labelids;
    }
}
