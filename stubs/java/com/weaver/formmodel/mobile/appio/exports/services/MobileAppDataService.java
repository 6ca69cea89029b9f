/* Stand-in for the OA host's com.weaver.formmodel.mobile.appio.exports.services.MobileAppDataService (the host is not available): exports a mobile app's row of host table mobileappbaseinfo as a zip holding mobileappbaseinfo.xml. */
package com.weaver.formmodel.mobile.appio.exports.services;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import weaver.conn.RecordSet;

/**
 * mobileappbaseinfo.xml: &lt;root&gt;&lt;element&gt;&lt;mobileappbaseinfo&gt;&lt;field fieldname="col" value="v"/&gt;...
 */
public class MobileAppDataService {

    public static final String BASE_INFO = "mobileappbaseinfo";

    /** Writes the zip of app appid to out and closes out; fails when the app does not exist. */
    public void exportApp(int appid, FileOutputStream out) throws IOException {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select * from mobileappbaseinfo where id = ?", appid);
        if (!rs.next()) {
            out.close();
            throw new IllegalArgumentException("mobile app " + appid + " does not exist");
        }
        Element info = new Element(BASE_INFO);
        for (String col : rs.getColumnName()) {
            Element field = new Element("field");
            field.setAttribute("fieldname", col.toLowerCase());
            field.setAttribute("value", rs.getString(col));
            info.addContent(field);
        }
        Element root = new Element("root");
        root.addContent(new Element("element").addContent(info));
        Format format = Format.getPrettyFormat();
        format.setEncoding("UTF-8");
        ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
        try {
            zip.putNextEntry(new ZipEntry(BASE_INFO + ".xml"));
            new XMLOutputter(format).output(new Document(root), zip);
            zip.closeEntry();
            zip.finish();
        } finally {
            zip.close();
        }
    }
}
