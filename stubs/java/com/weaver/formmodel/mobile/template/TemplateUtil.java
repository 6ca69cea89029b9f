/* Stand-in for the OA host's com.weaver.formmodel.mobile.template.TemplateUtil (the host is not available): gathers a template's preview image into its own resource folder before export. */
package com.weaver.formmodel.mobile.template;

import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.mobile.utils.XMLDocumentUtils;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.file.ImageFileManager;

public class TemplateUtil {

    public static final String TEMPLATE_PATH = "/mobilemode/templet";
    private static final Pattern FILE_ID = Pattern.compile("fileid=(\\d+)");

    /**
     * When the preview image lives outside the template folder (another web-root file or an attachment),
     * copies it into <template>/resource/, points the template and its _.xml at the copy.
     */
    public static void dealResource4Export(Template template) throws Exception {
        if (template == null || template.getId() == null) {
            return;
        }
        String img = template.getPreviewImg() == null ? "" : template.getPreviewImg().trim();
        if (img.length() == 0) {
            return;
        }
        String webDir = TEMPLATE_PATH + "/" + template.getId();
        if (img.startsWith(webDir + "/") || !img.startsWith("/")) {
            return;
        }
        File templateDir = new File(MobileCommonUtil.getFilePath(webDir));
        File resourceDir = new File(templateDir, "resource");
        String name;
        Matcher m = FILE_ID.matcher(img);
        if (img.contains("FileDownload") && m.find()) {
            int fileid = Integer.parseInt(m.group(1));
            ImageFileManager ifm = new ImageFileManager();
            ifm.getImageFileInfoById(fileid);
            name = new File(ifm.getImageFileName() == null || ifm.getImageFileName().length() == 0 ? "preview_" + fileid : ifm.getImageFileName()).getName();
            InputStream in = ImageFileManager.getInputStreamById(fileid);
            if (in == null) {
                return;
            }
            try {
                FileUtils.copyInputStreamToFile(in, new File(resourceDir, name));
            } finally {
                in.close();
            }
        } else {
            String path = img;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            File src = new File(MobileCommonUtil.getFilePath(path));
            File root = new File(MobileCommonUtil.getFilePath("/")).getCanonicalFile();
            if (!src.isFile() || !src.getCanonicalPath().startsWith(root.getPath() + File.separator)) {
                return;
            }
            name = src.getName();
            FileUtils.copyFile(src, new File(resourceDir, name));
        }
        String newImg = webDir + "/resource/" + name;
        template.setPreviewImg(newImg);
        File xml = new File(templateDir, "_.xml");
        if (xml.isFile()) {
            Document doc = XMLDocumentUtils.getDocument(xml.getPath());
            NodeList list = doc.getElementsByTagName("previewImg");
            if (list.getLength() > 0) {
                Element e = (Element) list.item(0);
                while (e.getFirstChild() != null) {
                    e.removeChild(e.getFirstChild());
                }
                e.appendChild(doc.createCDATASection(newImg));
                XMLDocumentUtils.saveDocument(xml.getPath(), doc);
            }
        }
    }
}
