/* Stand-in for the OA host's weaver.workflow.formimport.FormDataInsert (the host is not available): writes a form export (the
   <element>/<column colname value> XML of com.module...FormExportServices) into the host tables as a new bill: workflow_bill,
   its data tables formtable_main_<n>[_dt<k>], workflow_billdetailtable, workflow_billfield, workflow_selectitem,
   workflow_specialfield, workflow_formdetailinfo, workflow_nodehtmllayout, workflow_nodeform_form, workflow_nodeformgroup_form,
   and the labels in htmllabelindex/htmllabelinfo. Only columns that exist in the target table are copied. */
package weaver.workflow.formimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jdom.Element;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.workflow.form.FormManager;

public class FormDataInsert {

    private final int userid;
    private final int language;
    private final String remoteAddr;

    private int oldformid;
    private int oldisbill = -1;
    private int newformid;
    private String maintable = "";
    private String insertlabelids = "";
    private String insertfieldids = "";

    private String nameLabel = "";
    private int detailCount;
    private final Map<String, String> labelIdMap = new HashMap<String, String>();
    private final Set<String> insertedLabels = new HashSet<String>();
    private final Map<String, String> fieldLabelText = new HashMap<String, String>();
    private final Map<String, String> detailTableMap = new HashMap<String, String>();
    private final Map<String, String> fieldIdMap = new HashMap<String, String>();
    private final List<String[]> childFields = new ArrayList<String[]>();
    private final Map<String, Set<String>> tableColumns = new HashMap<String, Set<String>>();

    public FormDataInsert(int userid, int language, String remoteAddr) {
        this.userid = userid;
        this.language = language <= 0 ? 7 : language;
        this.remoteAddr = remoteAddr == null ? "" : remoteAddr;
    }

    /** Remembers the name label of the form (workflow_bill.namelabel, or workflow_formbase.formname). */
    public void setBillNameLabelid(Element formbase) {
        Map<String, String> cols = columns(formbase);
        String v = cols.containsKey("namelabel") ? cols.get("namelabel") : cols.get("formname");
        nameLabel = v == null ? "" : v.trim();
    }

    public void insertHtmlLabelIndex(Element el) {
        Map<String, String> cols = columns(el);
        String oldId = first(el.getAttributeValue("primarykeyvalue"), cols.get("id"));
        if (oldId.length() == 0 || labelIdMap.containsKey(oldId)) {
            return;
        }
        String text = labelText(el);
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from htmllabelindex where id = ?", oldId);
        if (rs.next()) {
            rs.executeQuery("select labelname from htmllabelinfo where indexid = ? and languageid = ?", oldId, 7);
            String existing = rs.next() ? rs.getString("labelname") : "";
            if (existing.equals(text)) {
                labelIdMap.put(oldId, oldId);
                return;
            }
            String newId = String.valueOf(newLabelId());
            cols.put("id", newId);
            insertLabelIndex(oldId, newId, cols);
        } else {
            insertLabelIndex(oldId, oldId, cols);
        }
    }

    public void insertHtmlLabelInfo(Element el) {
        Map<String, String> cols = columns(el);
        String oldIndex = first(cols.get("indexid"), el.getAttributeValue("foreignekeyvalue"));
        String newIndex = labelIdMap.get(oldIndex);
        if (newIndex == null || !insertedLabels.contains(newIndex)) {
            return;
        }
        cols.put("indexid", newIndex);
        cols.remove("id");
        insert("htmllabelinfo", cols);
    }

    /** Creates the new bill row and its main data table. */
    public void insertFormOrBillBase(Element formbase) {
        Map<String, String> cols = columns(formbase);
        oldisbill = "workflow_bill".equalsIgnoreCase(formbase.getAttributeValue("tablename")) ? 1 : 0;
        oldformid = toInt(first(formbase.getAttributeValue("primarykeyvalue"), cols.get("id")), 0);
        FormManager fm = new FormManager();
        do {
            newformid = fm.getNewFormId();
            maintable = "formtable_main_" + Math.abs(newformid);
        } while (tableExists(maintable));
        Map<String, String> row = new LinkedHashMap<String, String>(cols);
        row.put("id", String.valueOf(newformid));
        row.put("tablename", maintable);
        row.put("namelabel", resolveLabel(nameLabel, "form " + oldformid));
        row.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        insert("workflow_bill", row);
        execute("create table " + maintable + " (id int not null auto_increment primary key, requestId int)");
        new BaseBean().writeLog("FormDataInsert: user " + userid + " (" + remoteAddr + ") imports form " + oldformid + " as bill " + newformid);
    }

    /** Field labels of an old-style form (workflow_fieldlable), by field id. */
    public void parseFormFieldlabel(Element el) {
        Map<String, String> cols = columns(el);
        String fieldid = cols.get("fieldid");
        String text = cols.get("fieldlable");
        if (fieldid == null || text == null) {
            return;
        }
        boolean mine = String.valueOf(language).equals(cols.get("langurageid")) || "1".equals(cols.get("isdefault"));
        if (!fieldLabelText.containsKey(fieldid) || mine) {
            fieldLabelText.put(fieldid, text);
        }
    }

    public void insertFormOrBillDetailTable(Element el) {
        Map<String, String> cols = columns(el);
        detailCount++;
        String orderid = first(cols.get("orderid"), String.valueOf(detailCount));
        String newName = maintable + "_dt" + detailCount;
        if (oldisbill == 1 && cols.get("tablename") != null) {
            detailTableMap.put(cols.get("tablename").toLowerCase(), newName);
        }
        detailTableMap.put("group:" + orderid, newName);
        Map<String, String> row = new LinkedHashMap<String, String>(cols);
        row.remove("id");
        row.put("billid", String.valueOf(newformid));
        row.put("tablename", newName);
        row.put("orderid", orderid);
        row.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        insert("workflow_billdetailtable", row);
        execute("create table " + newName + " (id int not null auto_increment primary key, mainid int)");
    }

    /** Adds the field to workflow_billfield and as a column of the main or detail data table. */
    public void insertFormOrBillField(Element el) {
        Map<String, String> cols = columns(el);
        String oldId = first(el.getAttributeValue("primarykeyvalue"), cols.get("id"));
        String fieldname = first(cols.get("fieldname"), "");
        if (fieldname.length() == 0 || !fieldname.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalStateException("bad field name: " + fieldname);
        }
        boolean detail = "1".equals(cols.get("viewtype"));
        String detailTable = null;
        if (detail) {
            detailTable = oldisbill == 1 && cols.get("detailtable") != null
                    ? detailTableMap.get(cols.get("detailtable").toLowerCase())
                    : detailTableMap.get("group:" + cols.get("groupid"));
            if (detailTable == null) {
                throw new IllegalStateException("no detail table for field " + fieldname);
            }
        }
        String label = oldisbill == 1 ? cols.get("fieldlabel") : fieldLabelText.get(oldId);
        Map<String, String> row = new LinkedHashMap<String, String>(cols);
        row.remove("id");
        row.put("billid", String.valueOf(newformid));
        row.put("fieldname", fieldname);
        row.put("fieldlabel", oldisbill == 1 ? resolveLabel(label, fieldname) : newLabel(label == null ? fieldname : label));
        row.put("viewtype", detail ? "1" : "0");
        row.put("detailtable", detailTable);
        row.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        insert("workflow_billfield", row);
        RecordSet rs = new RecordSet();
        rs.executeQuery("select max(id) as id from workflow_billfield where billid = ? and fieldname = ?", newformid, fieldname);
        String newId = rs.next() ? rs.getString("id") : "";
        if (newId.length() == 0) {
            throw new IllegalStateException("field " + fieldname + " was not stored");
        }
        fieldIdMap.put(oldId, newId);
        insertfieldids += "," + newId;
        String child = cols.get("childfieldid");
        if (child != null && child.length() > 0 && !"0".equals(child)) {
            childFields.add(new String[]{newId, child});
        }
        String table = detail ? detailTable : maintable;
        String type = mysqlType(cols.get("fielddbtype"));
        if (!rs.executeSql("alter table " + table + " add " + fieldname + " " + type)) {
            execute("alter table " + table + " add " + fieldname + " text");
        }
    }

    public void insertSelectItem(Element el) {
        insertFieldChild(el, "workflow_selectitem", false);
    }

    public void insertSpecialField(Element el) {
        insertFieldChild(el, "workflow_specialfield", true);
    }

    /** Points childfieldid of the new fields at the new ids of their child fields. */
    public void updateBillFieldsChild() {
        RecordSet rs = new RecordSet();
        for (String[] f : childFields) {
            String newChild = fieldIdMap.get(f[1]);
            rs.executeUpdate("update workflow_billfield set childfieldid = ? where id = ?", newChild == null ? "0" : newChild, f[0]);
        }
    }

    public void insertFormDetailInfo(Element el) {
        Map<String, String> row = columns(el);
        row.put("formid", String.valueOf(newformid));
        insert("workflow_formdetailinfo", row);
    }

    public void insertFormHtmlLayout(Element el) {
        Map<String, String> row = columns(el);
        row.remove("id");
        row.put("formid", String.valueOf(newformid));
        row.put("isbill", "1");
        insert("workflow_nodehtmllayout", row);
    }

    public void insertFormFieldAttr(Element el) {
        Map<String, String> row = columns(el);
        String newField = fieldIdMap.get(row.get("fieldid"));
        if (newField != null) {
            row.put("fieldid", newField);
        }
        row.remove("id");
        row.put("formid", String.valueOf(newformid));
        row.put("isbill", "1");
        insert("workflow_nodeform_form", row);
    }

    public void insertFormDetailGroupAttr(Element el) {
        Map<String, String> row = columns(el);
        row.remove("id");
        row.put("formid", String.valueOf(newformid));
        row.put("isbill", "1");
        insert("workflow_nodeformgroup_form", row);
    }

    public String getInsertfieldids() {
        return insertfieldids;
    }

    public String getInsertlabelids() {
        return insertlabelids;
    }

    public String getMaintable() {
        return maintable;
    }

    public int getNewformid() {
        return newformid;
    }

    public int getOldformid() {
        return oldformid;
    }

    public int getOldisbill() {
        return oldisbill;
    }

    private void insertFieldChild(Element el, String table, boolean special) {
        Map<String, String> row = columns(el);
        String newField = fieldIdMap.get(first(el.getAttributeValue("foreignekeyvalue"), row.get("fieldid")));
        if (newField == null) {
            return;
        }
        row.remove("id");
        row.put("fieldid", newField);
        row.put("isbill", "1");
        if (special) {
            row.put("isform", "0");
        }
        row.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        insert(table, row);
    }

    private void insertLabelIndex(String oldId, String newId, Map<String, String> cols) {
        cols.put("id", newId);
        insert("htmllabelindex", cols);
        labelIdMap.put(oldId, newId);
        insertedLabels.add(newId);
        insertlabelids += "," + newId;
    }

    /** Text of the label element's labelinfo in Chinese (7), else the first one. */
    private static String labelText(Element el) {
        String text = null;
        for (Object o : el.getChildren("labelinfo")) {
            Map<String, String> info = columns((Element) o);
            if (text == null || "7".equals(info.get("languageid"))) {
                text = first(info.get("labelname"), "");
            }
        }
        return text == null ? "" : text;
    }

    /** The imported label id mapped to its id here; an id this database knows; else a new label with fallback as text. */
    private String resolveLabel(String oldId, String fallback) {
        String id = oldId == null ? "" : oldId.trim();
        if (labelIdMap.containsKey(id)) {
            return labelIdMap.get(id);
        }
        if (id.matches("-?\\d+")) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select id from htmllabelindex where id = ?", id);
            if (rs.next()) {
                return id;
            }
            return newLabel(fallback);
        }
        return newLabel(id.length() > 0 ? id : fallback);
    }

    /** A new label (negative id) with the text in Chinese and English. */
    private String newLabel(String text) {
        String id = String.valueOf(newLabelId());
        Map<String, String> index = new LinkedHashMap<String, String>();
        index.put("id", id);
        index.put("indexdesc", text);
        insert("htmllabelindex", index);
        insertedLabels.add(id);
        insertlabelids += "," + id;
        for (int lang : new int[]{7, 8}) {
            Map<String, String> info = new LinkedHashMap<String, String>();
            info.put("indexid", id);
            info.put("labelname", text);
            info.put("languageid", String.valueOf(lang));
            insert("htmllabelinfo", info);
        }
        return id;
    }

    private static int newLabelId() {
        synchronized (FormDataInsert.class) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select min(id) as minid from htmllabelindex");
            int min = rs.next() && rs.getString("minid").length() > 0 ? rs.getInt("minid") : 0;
            return Math.min(min, 0) - 1;
        }
    }

    /** Column names (lower case) to values of an exported row; the first of duplicate names wins. */
    private static Map<String, String> columns(Element row) {
        Map<String, String> cols = new LinkedHashMap<String, String>();
        for (Object o : row.getChildren("column")) {
            Element c = (Element) o;
            String name = c.getAttributeValue("colname");
            if (name != null && !cols.containsKey(name.toLowerCase())) {
                cols.put(name.toLowerCase(), c.getAttributeValue("value"));
            }
        }
        return cols;
    }

    /** Inserts the values whose names are columns of table; empty text becomes NULL. Fails loudly. */
    private void insert(String table, Map<String, String> values) {
        Set<String> cols = tableColumns(table);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!cols.contains(e.getKey())) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ",").append(e.getKey());
            marks.append(marks.length() == 0 ? "?" : ",?");
            params.add(e.getValue() == null || e.getValue().length() == 0 ? null : e.getValue());
        }
        if (names.length() == 0) {
            return;
        }
        if (!new RecordSet().executeUpdate("insert into " + table + " (" + names + ") values (" + marks + ")", params)) {
            throw new IllegalStateException("cannot insert into " + table + ": " + values);
        }
    }

    private Set<String> tableColumns(String table) {
        Set<String> cols = tableColumns.get(table);
        if (cols == null) {
            cols = new HashSet<String>();
            RecordSet rs = new RecordSet();
            rs.executeQuery("select column_name from information_schema.columns where table_schema = database() and lower(table_name) = lower(?)", table);
            while (rs.next()) {
                cols.add(rs.getString(1).toLowerCase());
            }
            tableColumns.put(table, cols);
        }
        return cols;
    }

    private static boolean tableExists(String table) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select count(1) as n from information_schema.tables where table_schema = database() and lower(table_name) = lower(?)", table);
        return rs.next() && rs.getInt("n") > 0;
    }

    private static void execute(String sql) {
        if (!new RecordSet().executeSql(sql)) {
            throw new IllegalStateException("statement failed: " + sql);
        }
    }

    /** The column type of the exported field in MySQL terms. */
    static String mysqlType(String dbtype) {
        String t = dbtype == null ? "" : dbtype.trim().toLowerCase();
        if (t.length() == 0 || t.startsWith("browser.")) {
            return "varchar(1000)";
        }
        if (t.equals("clob") || t.equals("nclob") || t.equals("ntext") || t.equals("text") || t.equals("longtext")) {
            return "longtext";
        }
        if (t.equals("integer") || t.equals("int") || t.startsWith("int(")) {
            return "int";
        }
        if (t.startsWith("number") || t.startsWith("numeric")) {
            String rest = t.substring(t.indexOf('(') >= 0 ? t.indexOf('(') : t.length());
            return rest.length() == 0 ? "decimal(38,0)" : "decimal" + rest;
        }
        if (t.startsWith("varchar2") || t.startsWith("nvarchar") || t.startsWith("varchar")) {
            int open = t.indexOf('(');
            int close = t.indexOf(')');
            int len = open >= 0 && close > open ? toInt(t.substring(open + 1, close).trim(), 4000) : 4000;
            return len > 1000 ? "text" : "varchar(" + len + ")";
        }
        if (t.matches("[a-z]+(\\(\\d+(,\\d+)?\\))?")) {
            return t;
        }
        return "text";
    }

    private static String first(String a, String b) {
        return a != null && a.trim().length() > 0 ? a.trim() : (b == null ? "" : b.trim());
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
