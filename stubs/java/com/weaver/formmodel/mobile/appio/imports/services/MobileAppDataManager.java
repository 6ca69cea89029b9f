/* Stand-in for the OA host's com.weaver.formmodel.mobile.appio.imports.services.MobileAppDataManager (the host is not available): imports a mobile app zip (mobileappbaseinfo.xml) as a new row of host table mobileappbaseinfo. */
package com.weaver.formmodel.mobile.appio.imports.services;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.conn.RecordSet;
import weaver.hrm.User;

public class MobileAppDataManager {

    private int appid = -1;

    /** Id of the app made by the last import, -1 before or after a failed one. */
    public int getAppid() {
        return appid;
    }

    public void importMobileApp(String zipPath, int subCompanyId, User user) throws Exception {
        appid = -1;
        Map<String, String> fields = readBaseInfo(new File(zipPath));
        Set<String> columns = columns();
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        String time = new SimpleDateFormat("HH:mm:ss").format(now);
        fields.remove("id");
        if (subCompanyId > 0) {
            fields.put("subcompanyid", String.valueOf(subCompanyId));
        }
        fields.put("creator", String.valueOf(user == null ? 0 : user.getUID()));
        fields.put("createdate", date);
        fields.put("createtime", time);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!columns.contains(e.getKey())) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ",").append(e.getKey());
            marks.append(marks.length() == 0 ? "?" : ",?");
            values.add(e.getValue() == null || e.getValue().length() == 0 ? null : e.getValue());
        }
        RecordSet rs = new RecordSet();
        if (!rs.executeUpdate("insert into mobileappbaseinfo (" + names + ") values (" + marks + ")", values)) {
            throw new IllegalStateException("cannot insert the mobile app");
        }
        rs.executeQuery("select max(id) as id from mobileappbaseinfo where creator = ? and createdate = ? and createtime = ?",
                fields.get("creator"), date, time);
        if (rs.next()) {
            appid = rs.getInt("id");
        }
    }

    private static Map<String, String> readBaseInfo(File zipFile) throws Exception {
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().replace('\\', '/');
                if (entry.isDirectory() || !(name.equals("mobileappbaseinfo.xml") || name.endsWith("/mobileappbaseinfo.xml"))) {
                    continue;
                }
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setExpandEntityReferences(false);
                InputStream in = zip.getInputStream(entry);
                Document doc;
                try {
                    doc = dbf.newDocumentBuilder().parse(in);
                } finally {
                    in.close();
                }
                NodeList infos = doc.getElementsByTagName("mobileappbaseinfo");
                if (infos.getLength() == 0) {
                    break;
                }
                Map<String, String> fields = new LinkedHashMap<String, String>();
                NodeList list = ((Element) infos.item(0)).getElementsByTagName("field");
                for (int i = 0; i < list.getLength(); i++) {
                    Element f = (Element) list.item(i);
                    fields.put(f.getAttribute("fieldname").toLowerCase(), f.getAttribute("value"));
                }
                return fields;
            }
        } finally {
            zip.close();
        }
        throw new IllegalArgumentException("no mobileappbaseinfo.xml in " + zipFile.getName());
    }

    private static Set<String> columns() {
        Set<String> set = new HashSet<String>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select column_name from information_schema.columns where table_schema = database() and lower(table_name) = 'mobileappbaseinfo'");
        while (rs.next()) {
            set.add(rs.getString(1).toLowerCase());
        }
        return set;
    }
}
