/*
 * Imports and exports mobile page templates stored as folders under a templet directory, each
 * holding an _.xml descriptor and a resource folder. Import unzips an uploaded package into a
 * temporary folder and walks it with a handler. For each valid inner zip, the handler extracts the
 * zip's datas folder via MobilemodeCloudstoreUtil, then importSingleTemplate validates it with
 * readXml, moves it into the templet directory under a free id and rewrites the descriptor with
 * updateTmp. Export clears a per-app export folder, copies the template folder into its datas
 * subfolder and optionally rewrites the name in that copy. Both public methods report failures
 * through the result map's status and msg entries.
 */
package com.module.mobilemode.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.weaver.formmodel.constant.ECVersion;
import com.weaver.formmodel.mobile.template.Template;
import com.weaver.formmodel.mobile.template.TemplateUtil;
import com.weaver.formmodel.mobile.template.TmpMec;
import com.weaver.formmodel.mobile.template.TmpMetaData;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.formmodel.util.StringHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import weaver.general.Util;
import weaver.hrm.moduledetach.ManageDetachComInfo;

public class ImpExpMobilemodeTemplateUtil {
    /**
     * Root folder of installed templates; each template lives in a subfolder named by its id, so
     * FOLDER_PATH/<id>/_.xml is its descriptor.
     */
    private static final String FOLDER_PATH = MobileCommonUtil.getFilePath("/mobilemode/templet");

    /***
     * 根据templateId，更新其对应的配置文件
     * @param template
     * @throws Exception
     */
    private static void updateTmp(Template template) throws Exception {
        // Targets the installed copy at FOLDER_PATH/<id>, so the template's id must already match
        // its folder name.
        updateTmp(template, FOLDER_PATH + File.separatorChar + template.getId());
    }

    /***
     * 根据templateId，更新其对应的配置文件
     * @param template
     * @param path 对应的模板资源文件夹路径
     * @throws Exception
     */
    private static void updateTmp(Template template, String path) throws Exception {
        // Rewrites _.xml in the given folder from the template's fields by editing the parsed DOM,
        // so elements the template does not model are kept. The parser features stop external
        // general and parameter entities and external DTDs from being loaded, and entity
        // references are left unexpanded.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //禁止解析外部实体
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        String id = template.getId();

        File templateFolder = new File(path);
        // A missing folder is not an error: the method returns without writing anything.
        if (!templateFolder.exists() || !templateFolder.isDirectory()) {
            return;
        }
        File xmlFile = new File(templateFolder, "_.xml");
        Document document = docBuilder.parse(xmlFile);
        NodeList nodeList = document.getElementsByTagName("template");
        // Without a template element the file is left as it is.
        if (nodeList.getLength() > 0) {
            Element rootEle = (Element) nodeList.item(0);
            // id, name, category, category2 and desc are overwritten in place on the first
            // matching element; group, order and ecVersion below are created and appended when
            // absent.
            Element idElement = (Element) rootEle.getElementsByTagName("id").item(0);
            idElement.setTextContent(id);
            Element nameElement = (Element) rootEle.getElementsByTagName("name").item(0);
            nameElement.setTextContent(template.getName());
            Element categoryElement = (Element) rootEle.getElementsByTagName("category").item(0);
            categoryElement.setTextContent(template.getCategory());
            Element category2Element = (Element) rootEle.getElementsByTagName("category2").item(0);
            category2Element.setTextContent(template.getCategory2());
            Element groupElement = (Element) rootEle.getElementsByTagName("group").item(0);
            if (groupElement == null) {
                groupElement = document.createElement("group");
                rootEle.appendChild(groupElement);
            }
            groupElement.setTextContent(template.getGroup());
            Element descElement = (Element) rootEle.getElementsByTagName("desc").item(0);
            descElement.setTextContent(template.getDesc());
            Element orderElement = (Element) rootEle.getElementsByTagName("order").item(0);
            if (orderElement == null) {
                orderElement = document.createElement("order");
                rootEle.appendChild(orderElement);
            }
            orderElement.setTextContent(template.getOrder());
            Element ecVersionElement = (Element) rootEle.getElementsByTagName("ecVersion").item(0);
            if (ecVersionElement == null) {
                ecVersionElement = document.createElement("ecVersion");
                rootEle.appendChild(ecVersionElement);
            }
            ecVersionElement.setTextContent(template.getEcVersion());
            // When absent, subCompanyId is inserted just before order, which exists at this point
            // because it was created above if missing.
            Element subCompanyIdElement = (Element) rootEle.getElementsByTagName("subCompanyId").item(0);
            if (subCompanyIdElement == null) {
                Element subCompanyIdEle = document.createElement("subCompanyId");
                subCompanyIdEle.setTextContent(template.getSubCompanyId());
                rootEle.insertBefore(subCompanyIdEle, orderElement);
            } else {
                subCompanyIdElement.setTextContent(template.getSubCompanyId());
            }

            //处理previewImg标签
            Element previewImgElement = (Element) rootEle.getElementsByTagName("previewImg").item(0);
            //获取子标签
            NodeList cNodeList = previewImgElement.getChildNodes();
            // The preview image is kept as a CDATA section: an existing leading CDATA node is
            // updated in place, otherwise the first child is removed and a new CDATA node
            // appended. With no children at all, setTextContent adds a plain text node instead.
            if(cNodeList.getLength()>0){
                Node node = cNodeList.item(0);
                if(node instanceof CDATASection){
                    ((CDATASection) node).setData(template.getPreviewImg()); //设置值 template.getPreviewImg()
                }else{
                    previewImgElement.removeChild(node);
                    CDATASection cdataSection = document.createCDATASection(template.getPreviewImg());
                    previewImgElement.appendChild(cdataSection);
                }
            }else{
                previewImgElement.setTextContent(template.getPreviewImg());
            }

            // 写入并更新xml配置文件
            Source source = new DOMSource(document);
            // This overwrites the same file parsed above; the whole document is already in memory,
            // so truncating it here loses nothing. Output is UTF-8 and indented, with the
            // indent-amount key setting two spaces on Apache-based transformers.
            Writer writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
            Result result = new StreamResult(writer);
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            xformer.transform(source, result);
            // Flushing and closing push the buffered XML to disk; until then the rewritten file
            // may be empty or partial.
            writer.flush();
            writer.close();
        }
    }

    /***
     * 读取模板的配置文件xml内容
     * @param xmlFile
     * @return
     * @throws Exception
     */
    private static Template readXml(File xmlFile) throws Exception {
        // Builds a Template from _.xml, or returns null when the file has no template element;
        // parsing uses the same entity restrictions as updateTmp. Every scalar field is trimmed,
        // and defaults to an empty string when its element is missing.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //禁止解析外部实体
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        Document doc = docBuilder.parse(xmlFile);
        NodeList nodeList = doc.getElementsByTagName("template");
        Template template = null;
        if (nodeList.getLength() > 0) {
            template = new Template();
            // Used for name and desc: only when multi-language support is off are they passed
            // through Util.formatMultiLang; otherwise the raw text is stored.
            boolean isEnableMultiLang = Util.isEnableMultiLang();
            Element rootEle = (Element) nodeList.item(0);

            Element idElement = (Element) rootEle.getElementsByTagName("id").item(0);
            String id = idElement == null ? "" : idElement.getTextContent().trim();
            template.setId(id);

            Element nameElement = (Element) rootEle.getElementsByTagName("name").item(0);
            String name = nameElement == null ? "" : nameElement.getTextContent().trim();
            template.setName(isEnableMultiLang ? name : Util.formatMultiLang(name));

            Element categoryElement = (Element) rootEle.getElementsByTagName("category").item(0);
            String category = categoryElement == null ? "" : categoryElement.getTextContent().trim();
            template.setCategory(category);

            Element category2Element = (Element) rootEle.getElementsByTagName("category2").item(0);
            String category2 = category2Element == null ? "" : category2Element.getTextContent().trim();
            template.setCategory2(category2);

            Element groupElement = (Element) rootEle.getElementsByTagName("group").item(0);
            String group = groupElement == null ? "" : groupElement.getTextContent().trim();
            template.setGroup(group);

            // getTextContent joins text and CDATA children, so the CDATA form written by updateTmp
            // reads back as the plain value.
            Element previewImgElement = (Element) rootEle.getElementsByTagName("previewImg").item(0);
            String previewImg = previewImgElement == null ? "" : previewImgElement.getTextContent().trim();
            template.setPreviewImg(previewImg);

            Element descElement = (Element) rootEle.getElementsByTagName("desc").item(0);
            String desc = descElement == null ? "" : descElement.getTextContent().trim();
            template.setDesc(isEnableMultiLang ? desc : Util.formatMultiLang(desc));

            Element createDateElement = (Element) rootEle.getElementsByTagName("createDate").item(0);
            String createDate = createDateElement == null ? "" : createDateElement.getTextContent().trim();
            template.setCreateDate(createDate);

            Element issysElement = (Element) rootEle.getElementsByTagName("issys").item(0);
            String issys = issysElement == null ? "" : issysElement.getTextContent().trim();
            template.setIssys(issys);

            // metadata is optional; without it the template's metadata is never set. pageAttr,
            // style, script and each mec's fields come from getChildText.
            Element metadataElement = (Element) rootEle.getElementsByTagName("metadata").item(0);
            if (metadataElement != null) {
                TmpMetaData tmpMetaData = new TmpMetaData();
                String pageAttr = getChildText(metadataElement, "pageAttr");
                tmpMetaData.setPageAttr(pageAttr);
                String style = getChildText(metadataElement, "style");
                tmpMetaData.setStyle(style);
                String script = getChildText(metadataElement, "script");
                tmpMetaData.setScript(script);

                Element mecsElement = (Element) metadataElement.getElementsByTagName("mecs").item(0);
                if (mecsElement != null) {
                    // getElementsByTagName returns every mec descendant in document order, not
                    // only direct children of mecs, and each becomes one TmpMec in that order.
                    NodeList mecList = mecsElement.getElementsByTagName("mec");
                    for (int i = 0; i < mecList.getLength(); i++) {
                        Element mecEle = (Element) mecList.item(i);
                        String sourceId = getChildText(mecEle, "sourceId");
                        String type = getChildText(mecEle, "type");
                        String param = getChildText(mecEle, "param");
                        TmpMec tmpMec = new TmpMec();
                        tmpMec.setSourceId(sourceId);
                        tmpMec.setType(type);
                        tmpMec.setParam(param);
                        tmpMetaData.addMec(tmpMec);
                    }
                }
                template.setMetaData(tmpMetaData);
            }

            Element orderElement = (Element) rootEle.getElementsByTagName("order").item(0);
            String order = orderElement == null ? "" : orderElement.getTextContent().trim();
            template.setOrder(order);
            Element subCompanyIdElement = (Element) rootEle.getElementsByTagName("subCompanyId").item(0);
            String subCompanyId = subCompanyIdElement == null ? "" : subCompanyIdElement.getTextContent().trim();
            template.setSubCompanyId(subCompanyId);
            Element pageidElement = (Element) rootEle.getElementsByTagName("pageid").item(0);
            String pageid = pageidElement == null ? "" : pageidElement.getTextContent().trim();
            template.setPageid(pageid);
            Element ecVersionElement = (Element) rootEle.getElementsByTagName("ecVersion").item(0);
            String ecVersion = ecVersionElement == null ? "" : ecVersionElement.getTextContent().trim();
            template.setEcVersion(ecVersion);
        }
        return template;
    }

    /***
     * 获取子标签的文本内容
     * @param parentEle
     * @param childName
     * @return
     */
    private static String getChildText(Element parentEle, String childName) {
        // Matches the first element with this tag at any depth below the parent, not only direct
        // children; a missing element gives an empty string.
        Element childElement = (Element) parentEle.getElementsByTagName(childName).item(0);
        String text = childElement == null ? "" : childElement.getTextContent().trim();
        return text;
    }

    /***
     * 根据id,获取一个指定的模板
     * @param id
     * @return
     * @throws Exception
     */
    private static Template getTemplateById(String id) throws Exception {
        // Reads FOLDER_PATH/<id>/_.xml; the result is null when that file has no template element.
        String path = FOLDER_PATH + File.separatorChar + id;
        File templateFolder = new File(path);
        File xmlFile = new File(templateFolder, "_.xml");
        return readXml(xmlFile);
    }

    /***
     * 根据导入的zip文件，生成对应的模板
     * @param filepath
     * @param subCompanyId
     * @return
     */
    public static Map<String, Object> importTemplate(final String filepath, final int subCompanyId) {
        // Each inner template adds one entry to datas, whether it succeeded or failed, so the
        // overall status is SUCCESS unless unzipping or walking the outer archive throws; callers
        // must check each entry's own status.
        Map<String, Object> result = new HashMap<>();
        final ArrayList<Map<String, Object>> datas = new ArrayList<>();
        File tempDir = null;
        try {
            // The working folder sits under the import root and is named from the current time in
            // milliseconds plus one.
            tempDir = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH, String.valueOf(System.currentTimeMillis() + 1)); //创建一个临时文件夹
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            FileHelper.unZip(filepath, tempDir.getAbsolutePath());
            // Only the first entry of the extracted archive is passed to FileHelper.eachFile with
            // the "zip" filter; other top-level entries are not visited.
            File[] tempDirs = tempDir.listFiles();
            if (tempDirs.length > 0) {
                FileHelper.eachFile(tempDirs[0], "", "zip", new FileHandler() {
                    @Override
                    public void handle(File file) {
                        // Files failing ZipUtils.checkZip are skipped without adding an entry. For
                        // a valid zip, its datas folder is copied into a new folder under
                        // FOLDER_PATH, which is then imported.
                        if (ZipUtils.checkZip(file.getAbsolutePath())) { //判断导入的zip文件是否正确
                            File bizFolder = MobilemodeCloudstoreUtil.getBizFilesFromCloudstoreZip(file, ImpExpMobilemodeTemplateUtil.FOLDER_PATH);
                            Map<String, Object> data = importSingleTemplate(bizFolder, subCompanyId); //根据bizFolder和subCompanyId，生成对应的模板信息
                            datas.add(data);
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
            // The temporary extraction is removed whether or not import succeeded; errors while
            // removing it are ignored and leave the result unchanged.
            if (tempDir != null) {
                try {
                    FileHelper.recursiveRemoveDir(tempDir); //递归删除tempDir下所有文件和文件夹
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /***
     * 导入单个模板
     * @param bizFolder
     * @param subCompanyId
     */
    private static Map<String, Object> importSingleTemplate(File bizFolder, int subCompanyId) {
        // Checks in order that _.xml exists, parses to a template and declares an id, and that a
        // resource folder exists. It then moves the folder into FOLDER_PATH and rewrites its
        // descriptor. Each failed check throws a localized message that ends up in msg.
        Map<String, Object> result = new HashMap<>();
        File folder = new File(FOLDER_PATH);
        String id = "";
        try {
            File xmlFile = new File(bizFolder, "_.xml");
            if (!xmlFile.exists()) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390134, MobileCommonUtil.getLanguageForPC(), "导入文件中不存在名称为_.xml的配置文件，请检查"));
            }
            Template template = readXml(xmlFile);
            if (template == null) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390135, MobileCommonUtil.getLanguageForPC(), "导入文件中名称为_.xml的配置文件内容不正确，请检查"));
            }
            if ("".equals(Util.null2String(template.getId()).trim())) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390136, MobileCommonUtil.getLanguageForPC(), "导入文件中名称为_.xml的配置文件中未配置id，请检查"));
            }
            File resourceFolder = new File(bizFolder, "resource");
            if (!resourceFolder.exists()) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390137, MobileCommonUtil.getLanguageForPC(), "导入文件中不存在名称为resource的资源文件夹，请检查"));
            }
            id = template.getId();
            File tmpFile = new File(folder, id);
            // The declared id is replaced with a fresh UUID when a folder of that name already
            // exists or when the id does not resolve to a direct child of FOLDER_PATH. For
            // example, an existing id abc, or ids like ../x or a/b, all get a new UUID, so the
            // import neither overwrites a template nor lands outside the templet folder.
            if (tmpFile.exists() || !isDirectChild(folder, tmpFile)) {
                id = MobileCommonUtil.getUUID();
                template.setId(id);
                tmpFile = new File(folder, id);
            }

            // A plain rename; bizFolder was created under FOLDER_PATH, so source and target share
            // the same parent folder.
            boolean flag = bizFolder.renameTo(tmpFile); //将bizFolder，重命名为id
            if (!flag) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390138, MobileCommonUtil.getLanguageForPC(), "无法将导入文件解压的文件夹重命名为模板文件夹:") + id);
            }
            ManageDetachComInfo manageDetachComInfo = new ManageDetachComInfo();
            boolean isUseMmManageDetach = manageDetachComInfo.isUseMmManageDetach();
            // With mobile-mode management detach on, a subCompanyId of -1 is replaced by the
            // mobile default subcompany, or by the general default when the mobile one is -1. For
            // example, mobile default 5 gives 5; mobile default -1 with general default 3 gives 3.
            // With detach off the value is cleared.
            if (isUseMmManageDetach) {
                if (subCompanyId == -1) {
                    int mmdftsubcomid = Util.getIntValue(manageDetachComInfo.getMmdftsubcomid()); //手机应用默认分部
                    int dftsubcomid = Util.getIntValue(manageDetachComInfo.getDftsubcomid());
                    if (mmdftsubcomid != -1) {
                        subCompanyId = mmdftsubcomid;
                    } else {
                        subCompanyId = dftsubcomid;
                    }
                }
                template.setSubCompanyId(String.valueOf(subCompanyId));
            } else {
                template.setSubCompanyId("");
            }
            // The ecVersion is forced to the E9 constant's text whatever the package declared.
            // updateTmp then writes all fields to FOLDER_PATH/<id>/_.xml, which is why the folder
            // was renamed to the final id first.
            template.setEcVersion(ECVersion.E9.getText()); //E9
            updateTmp(template); //更新xml配置文件内容
            result.put("status", MobilemodeCloudstoreUtil.SUCCESS);
            result.put("id", id);
            result.put("name", template.getName());
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", MobilemodeCloudstoreUtil.ERROR);
            result.put("msg", e.getMessage());
            // On failure the extracted folder at its original path is deleted; errors during that
            // cleanup are ignored.
            if (bizFolder != null) {
                try {
                    FileHelper.recursiveRemoveDir(bizFolder); //移除对应模板的资源文件夹
                } catch (Exception e1) {

                }
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; true only
     * when the child's resolved parent equals the parent's resolved path.
     */
    private static boolean isDirectChild(File parent, File child) throws IOException {
        File childParent = child.getCanonicalFile().getParentFile();
        return childParent != null && childParent.equals(parent.getCanonicalFile());
    }

    /***
     * 根据模板，生成导出到云商店的zip文件
     * @param id
     * @param tmpName
     * @return
     */
    public static Map<String, Object> getTemplateExportPath(String id, String tmpName) {
        Map<String, Object> result = new HashMap<>();
        File exportFolder = null;
        try {
            // Rejects ids that MobileCommonUtil.isUUID does not accept before any folder is
            // created.
            if (!MobileCommonUtil.isUUID(id)) {
                throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390521, MobileCommonUtil.getLanguageForPC(), "id不能为空"));
            }

            EcodeModuleDao moduleDao = new EcodeModuleDao();
            // The export folder is keyed by the app id looked up for this template under type
            // mobileModeTemplate. createCloudstoreZipFolder empties that folder first, so a
            // repeated export starts from a clean folder.
            String appId = moduleDao.getAppId(id, "mobileModeTemplate");
            exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId); //生成对应的zip文件夹
            File datasFolder = new File(exportFolder, "datas");
            String path = FOLDER_PATH + File.separatorChar + id;
            Template template = getTemplateById(id); //获取指定的模板
            TemplateUtil.dealResource4Export(template);
            FileHelper.copyDir(path, datasFolder.getAbsolutePath()); //复制模板对应的文件夹到新创建的文件夹并命名为datasFolder
            // A non-empty tmpName renames only the exported copy: updateTmp targets datasFolder,
            // so the installed template keeps its name.
            if (StringHelper.isNotEmpty(tmpName)) {
                template.setName(tmpName);
                updateTmp(template, datasFolder.getAbsolutePath()); //datasFolder对应的xml文件名_.xml更新
            }
            result.put("status", MobilemodeCloudstoreUtil.SUCCESS);
            // The result gives the export root and the app id; the prepared folder is
            // exportFolder, the export root joined with that app id.
            result.put("path", MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH);
            result.put("uuid", appId);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", MobilemodeCloudstoreUtil.ERROR);
            result.put("msg", e.getMessage());
            // A failed export removes the partly built folder; errors during that cleanup are
            // ignored.
            if (exportFolder != null) {
                try {
                    FileHelper.recursiveRemoveDir(exportFolder);
                } catch (Exception e1) {

                }
            }
        }
        return result;
    }
}
