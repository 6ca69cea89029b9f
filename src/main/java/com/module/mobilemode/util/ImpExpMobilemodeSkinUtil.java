package com.module.mobilemode.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.formmodel.util.StringHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.security.util.SecurityMethodUtil;

/**
 * 移动建模皮肤的导入导出
 * 皮肤保存在 /mobilemode/skin/<id>/ 下，配置文件为 _.xml（<skin><id/><name/>...</skin>），其余为皮肤资源
 */
public class ImpExpMobilemodeSkinUtil {
    private static final String FOLDER_PATH = MobileCommonUtil.getFilePath("/mobilemode/skin");

    private static final String XML_NAME = "_.xml";

    /***
     * 读取皮肤配置文件
     * @param xmlFile
     * @return
     * @throws Exception
     */
    private static Document readXml(File xmlFile) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //禁止解析外部实体
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        return dbf.newDocumentBuilder().parse(xmlFile);
    }

    /***
     * 写回皮肤配置文件
     * @param document
     * @param xmlFile
     * @throws Exception
     */
    private static void writeXml(Document document, File xmlFile) throws Exception {
        Writer writer = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");
        try {
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            xformer.setOutputProperty(OutputKeys.INDENT, "no");
            xformer.transform(new DOMSource(document), new StreamResult(writer));
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /***
     * 配置文件根节点
     * @param document
     * @return
     */
    private static Element rootElement(Document document) {
        NodeList nodeList = document.getElementsByTagName("skin");
        if (nodeList.getLength() > 0) {
            return (Element) nodeList.item(0);
        }
        return null;
    }

    private static String getChildText(Element parentEle, String childName) {
        Element childElement = (Element) parentEle.getElementsByTagName(childName).item(0);
        return childElement == null ? "" : childElement.getTextContent().trim();
    }

    private static void setChildText(Document document, Element parentEle, String childName, String text) {
        Element childElement = (Element) parentEle.getElementsByTagName(childName).item(0);
        if (childElement == null) {
            childElement = document.createElement(childName);
            parentEle.appendChild(childElement);
        }
        childElement.setTextContent(text);
    }

    /***
     * 根据皮肤，生成导出到云商店的zip文件夹
     * @param id 皮肤id
     * @param skinName 导出后的皮肤名称，为空时不修改
     * @return
     */
    public static Map<String, Object> getSkinExportPath(String id, String skinName) {
        Map<String, Object> result = new HashMap<String, Object>();
        File exportFolder = null;
        try {
            File skinFolder = new File(FOLDER_PATH, id);
            if (!new File(skinFolder, XML_NAME).isFile()) {
                throw new RuntimeException("皮肤不存在：" + id);
            }

            EcodeModuleDao moduleDao = new EcodeModuleDao();
            String appId = moduleDao.getAppId(id, "mobileModeSkin");
            exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId); //生成对应的zip文件夹
            File datasFolder = new File(exportFolder, "datas");
            FileHelper.copyDir(skinFolder.getAbsolutePath(), datasFolder.getAbsolutePath()); //复制皮肤文件夹到datas
            if (StringHelper.isNotEmpty(skinName)) {
                File xmlFile = new File(datasFolder, XML_NAME);
                Document document = readXml(xmlFile);
                Element root = rootElement(document);
                if (root != null) {
                    setChildText(document, root, "name", skinName);
                    writeXml(document, xmlFile);
                }
            }
            result.put("status", MobilemodeCloudstoreUtil.SUCCESS);
            result.put("path", MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH);
            result.put("uuid", appId);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", MobilemodeCloudstoreUtil.ERROR);
            result.put("msg", e.getMessage());
            if (exportFolder != null) {
                try {
                    FileHelper.recursiveRemoveDir(exportFolder);
                } catch (Exception e1) {

                }
            }
        }
        return result;
    }

    /***
     * 根据导入的zip文件，生成对应的皮肤
     * @param filepath
     * @return
     */
    public static Map<String, Object> importSkin(final String filepath) {
        Map<String, Object> result = new HashMap<String, Object>();
        final ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        File tempDir = null;
        try {
            tempDir = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH, String.valueOf(System.currentTimeMillis() + 1)); //创建一个临时文件夹
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            File skinRoot = new File(FOLDER_PATH);
            if (!skinRoot.exists()) {
                skinRoot.mkdirs();
            }
            FileHelper.unZip(filepath, tempDir.getAbsolutePath());
            File[] tempDirs = tempDir.listFiles();
            if (tempDirs != null && tempDirs.length > 0) {
                FileHelper.eachFile(tempDirs[0], "", "zip", new FileHandler() {
                    @Override
                    public void handle(File file) {
                        if (ZipUtils.checkZip(file.getAbsolutePath())) { //判断导入的zip文件是否正确
                            File bizFolder = MobilemodeCloudstoreUtil.getBizFilesFromCloudstoreZip(file, FOLDER_PATH);
                            datas.add(importSingleSkin(bizFolder));
                        }
                    }
                }, false);
            }
            result.put("status", MobilemodeCloudstoreUtil.SUCCESS);
            result.put("datas", datas);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", MobilemodeCloudstoreUtil.ERROR);
            result.put("msg", e.getMessage());
        } finally {
            if (tempDir != null) {
                try {
                    FileHelper.recursiveRemoveDir(tempDir); //递归删除临时文件夹
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /***
     * 导入单个皮肤：id 已存在时换用新的 id
     * @param bizFolder
     * @return
     */
    private static Map<String, Object> importSingleSkin(File bizFolder) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            if (bizFolder == null) {
                throw new RuntimeException("导入文件中没有皮肤数据");
            }
            File xmlFile = new File(bizFolder, XML_NAME);
            if (!xmlFile.exists()) {
                throw new RuntimeException("导入文件中不存在名称为_.xml的配置文件，请检查");
            }
            Document document = readXml(xmlFile);
            Element root = rootElement(document);
            if (root == null) {
                throw new RuntimeException("导入文件中名称为_.xml的配置文件内容不正确，请检查");
            }
            String id = getChildText(root, "id");
            String name = getChildText(root, "name");
            if (!SecurityMethodUtil.isValidPath(id)) {
                throw new RuntimeException("导入文件中名称为_.xml的配置文件内容不正确，请检查");
            }
            File skinFolder = new File(FOLDER_PATH, id);
            if (skinFolder.exists()) {
                id = MobileCommonUtil.getUUID();
                skinFolder = new File(FOLDER_PATH, id);
            }
            setChildText(document, root, "id", id);
            writeXml(document, xmlFile);

            if (!bizFolder.renameTo(skinFolder)) { //将bizFolder重命名为皮肤id
                throw new RuntimeException("无法将导入文件解压的文件夹重命名为皮肤文件夹:" + id);
            }
            result.put("status", MobilemodeCloudstoreUtil.SUCCESS);
            result.put("id", id);
            result.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", MobilemodeCloudstoreUtil.ERROR);
            result.put("msg", e.getMessage());
            if (bizFolder != null) {
                try {
                    FileHelper.recursiveRemoveDir(bizFolder);
                } catch (Exception e1) {

                }
            }
        }
        return result;
    }
}
