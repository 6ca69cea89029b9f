/*
 * Registers custom portal elements and moves element styles in and out of the style library folder
 * named by the page property style.conf. saveElement and getNewName both pick a free display name
 * by appending the first missing number to a base name already used in a table. replaceSpecialChar
 * lets getNewName split stored names on that base without regex side effects. getElementStyle
 * stages one style XML in a temp folder and returns where it is. saveElementStyle unpacks an
 * uploaded zip of app zips, copies each datas XML into the library under a fresh id, renames it
 * and records it in hpMenuStyle.
 */
package com.module.portal.element.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.engine.portal.biz.elementstylelib.ElementStyleLib;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.configuration.XMLConfiguration;

import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.hrm.User;

/**
 * Holds only static helpers and no fields, so each call opens its own RecordSet.
 */
public class PortalUtils {

    /**
     * 创建自定义元素信息
     */
    public static boolean saveElement(String name, String ebaseid) {
        // Returns true only when ebaseid and name are both non-empty and both inserts ran without
        // throwing; any exception is printed and yields false.
        try {
            int id = 0;

            if (ebaseid != null && !"".equals(ebaseid)) {
                if (name != null && !"".equals(name)) {
                    RecordSet rs = new RecordSet();
                    String layout_name;
                    String layout_names[];
                    List<String> versions = new ArrayList<String>();
                    //去重
                    rs.executeQuery("select title from hpbaseelement where title like ? ", name + "%");
                    while (rs.next()) {
                        layout_name = rs.getString("title");
                        // Quoting makes the split treat name literally. A title equal to name
                        // splits into an empty array because trailing empty strings are dropped,
                        // and counts as version 1. A title like name+"3" splits into ["", "3"] and
                        // yields version 3; a non-numeric tail is skipped by the parse below.
                        layout_names = layout_name.split(java.util.regex.Pattern.quote(name));
                        if (layout_names != null && layout_names.length == 2) {
                            if (!"".equals(layout_names[1])) {
                                try {
                                    // The parse serves only as a numeric check; a failure drops
                                    // the row silently.
                                    Integer.valueOf(Integer.parseInt(layout_names[1]));
                                    versions.add(layout_names[1]);
                                } catch (Exception e) {
                                }
                            }
                        } else if (layout_names != null && layout_names.length == 0) {
                            versions.add("1");
                        }
                    }
                    // Numeric sort, so "10" follows "9" instead of "1".
                    Collections.sort(versions, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return Integer.parseInt(o1) - Integer.parseInt(o2);
                        }
                    });
                    // A suffix is added only when the smallest version is 1, meaning the bare name
                    // is taken. Walking upward, the first version n whose n+1 is absent gives the
                    // suffix: [1,2,4] gives name+"3" and [1] gives name+"2". An empty list, or one
                    // starting above 1, keeps name unchanged.
                    for (int i = 0; i < versions.size(); i++) {
                        if ("1".equals(versions.get(0))) {
                            //找出数字首次不连续的位置往上+1
                            if (!versions.contains((Integer.parseInt(versions.get(i)) + 1) + "")) {
                                name = name + (Integer.parseInt(versions.get(i)) + 1);
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    //保存自定义元素信息
                    String sql = "insert into hpbaseelement(id,elementtype,title,custitle,perpage,linkmode,moreurl,elementdesc,isuse,loginview,isbase,issystemelement) values(?,2,?,?,-1,-1,'',?,1,0,1,1)";
                    // ebaseid is used as the element id, and the chosen name fills title, custom
                    // title and description; the companion row in hpbaseelementcustom is keyed by
                    // the same ebaseid.
                    rs.executeUpdate(sql, ebaseid, name, name, name);
                    sql = "insert into hpbaseelementcustom(ebaseid) values(?)";
                    rs.executeUpdate(sql, ebaseid);

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取元素样式信息
     *
     * @param id
     *            元素样式id
     */
    public static Map<String, Object> getElementStyle(String id) {
        // The map stays empty when id is empty, when the style file is absent or when anything
        // throws, so callers can test for appId.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            if (id == null || "".equals(id)) {
                return result;
            }

            BaseBean bb = new BaseBean();
            // The configured path has its first character dropped before it is appended to the
            // application root path.
            String path = bb.getPropValue("page", "style.conf");

            // 样式库文件夹
            File styleDirFile = new File(GCONST.getRootPath() + path.substring(1));
            // 用于判断元素样式是否存在
            File file = new File(styleDirFile, id + ".xml");
            if (!file.exists()) {
                return result;
            }

            // 临时文件夹
            File tempDirFile = new File(styleDirFile, "portal");

            // The shared portal folder is emptied on every call, so only the files of the latest
            // staged style remain in it.
            if (tempDirFile.exists()) {
                // 清空临时文件夹中的文件
                ZipUtils.empty(tempDirFile);
            } else {
                tempDirFile.mkdirs();
            }

            EcodeModuleDao moduleDao = new EcodeModuleDao();

            // An app id already registered for this style under portalElementStyleLib is reused;
            // otherwise a fresh 32-character hex id (a UUID without dashes) names the staging
            // subfolder.
            String uuid = moduleDao.getAppId(id, "portalElementStyleLib");
            if (uuid == null || "".equals(uuid)) {
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
            }

            // 临时文件夹中应用文件夹datas文件夹
            File tempDirAppDirDatasDirFile = new File(tempDirFile, uuid + "/datas/");
            // The uuid/datas/<id>.xml layout matches the app folder and datas subfolder that
            // saveElementStyle searches for after unpacking an app zip.
            tempDirAppDirDatasDirFile.mkdirs();

            // 临时文件夹中应用文件夹datas文件夹中元素样式文件
            File tempDirAppDirDatasDirElementStyleFile = new File(tempDirAppDirDatasDirFile, id + ".xml");

            // 样式库文件夹中元素样式文件
            File elementStyleFile = new File(styleDirFile, id + ".xml");

            if (elementStyleFile != null && elementStyleFile.isFile()) {
                // 复制文件
                ZipUtils.copyFile(elementStyleFile, tempDirAppDirDatasDirElementStyleFile);
            }

            // filePath points at the portal folder, not the app folder, so a reader of it finds
            // the uuid subfolder at its top level.
            result.put("appId", uuid);
            result.put("filePath", tempDirFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 保存元素样式到样式库
     *
     * @param imageFileId
     *            样式附件ID
     * @param user
     *            用户
     */
    public static Map<String, Object> saveElementStyle(int imageFileId, User user) {
        // The returned map always carries status. id and name are set only after a style is
        // stored, and when there are several styles only the last one's id and name remain.
        Map<String, Object> data = new HashMap<String, Object>();
        boolean result = false;

        try {
            ImageFileManager imageFileManager = new ImageFileManager();
            imageFileManager.getImageFileInfoById(imageFileId);
            String zipFile = imageFileManager.getImageFileName();
            InputStream sourceInputStream = imageFileManager.getInputStream();

            BaseBean bb = new BaseBean();
            String path = bb.getPropValue("page", "style.conf");
            File styleDirFile = new File(GCONST.getRootPath() + path.substring(1));

            // Only an attachment whose name contains ".zip" is processed. Its name without the
            // last extension is the folder the archive must unpack into, e.g. "styles.zip" must
            // produce styleDir/styles, or nothing is stored.
            if (zipFile != null && zipFile.indexOf(".zip") != -1) {
                // 压缩包文件名
                String zipFileName = zipFile.substring(0, zipFile.lastIndexOf("."));

                // 解压缩压缩包到样式库文件夹
                ZipUtils.decompress(sourceInputStream, styleDirFile);

                // 临时文件夹
                File tempDirFile = new File(styleDirFile, zipFileName);

                if (tempDirFile.isDirectory()) {
                    // 临时文件夹下文件列表
                    File appZipFiles[] = tempDirFile.listFiles();
                    for (File appZipFile : appZipFiles) {
                        // Each inner zip is treated as one app: it is unpacked beside itself, and
                        // its styles are read from <app name>/datas.
                        if (appZipFile.isFile() && appZipFile.getName().indexOf(".zip") != -1) {
                            // 应用zip文件名
                            String appZipFileName = appZipFile.getName().substring(0, appZipFile.getName().lastIndexOf("."));

                            // 解压缩应用zip文件到临时文件夹
                            ZipUtils.decompress(appZipFile, tempDirFile);

                            // 临时文件夹下应用文件夹
                            File appDirFile = new File(tempDirFile, appZipFileName);

                            if (appDirFile.isDirectory()) {
                                // 临时文件夹下应用文件夹下datas文件夹
                                File appDirDatasDirFile = new File(appDirFile, "datas");
                                if (appDirDatasDirFile.isDirectory()) {
                                    // 临时文件夹下应用文件夹下datas文件夹下文件列表
                                    File elementStyleFiles[] = appDirDatasDirFile.listFiles();
                                    for (File elementStyleFile : elementStyleFiles) {
                                        if (elementStyleFile.isFile() && elementStyleFile.getName().indexOf(".xml") != -1) {
                                            // 元素样式文件名
                                            String elementStyleFileName = elementStyleFile.getName().substring(0,
                                                    elementStyleFile.getName().lastIndexOf("."));

                                            // 复制文件到样式库文件夹
                                            String[] elementStyleFileNames = elementStyleFileName.split("_");
                                            File styleFile = null;
                                            String styleId = "";
                                            // The new id keeps the part before the first
                                            // underscore and appends the current milliseconds, so
                                            // both "abc" and "abc_123" become "abc_<now>".
                                            if (elementStyleFileNames.length == 1) {
                                                styleId = elementStyleFileName + "_" + System.currentTimeMillis();
                                                styleFile = new File(styleDirFile, styleId + ".xml");
                                            } else {
                                                styleId = elementStyleFileNames[0] + "_" + System.currentTimeMillis();
                                                styleFile = new File(styleDirFile, styleId + ".xml");
                                            }
                                            ZipUtils.copyFile(elementStyleFile, styleFile);

                                            // 获取原样式的名称
                                            ElementStyleLib esl = new ElementStyleLib();
                                            // Title and description are read under the old file
                                            // name. A null title or desc throws on toString, which
                                            // ends the whole import at the catch below, and status
                                            // then reflects only the styles stored before it.
                                            Map<String, Object> elementStyle = esl.getElementStyle("esl_es", elementStyleFileName);
                                            String styleName = elementStyle.get("title").toString();

                                            // 根据原样式名称获取不重复的新名称
                                            styleName = getNewName(styleName, "hpMenuStyle", "menustylename");

                                            String styleDesc = elementStyle.get("desc").toString();

                                            // 更新元素样式名称
                                            XMLConfiguration xmlConfig = new XMLConfiguration(styleFile);
                                            // The copied XML gets the de-duplicated name as its
                                            // title and is saved as UTF-8, so the file and the
                                            // hpMenuStyle row carry the same name.
                                            xmlConfig.setEncoding("UTF-8");
                                            xmlConfig.setProperty("title", styleName);
                                            xmlConfig.save();

                                            RecordSet rs = new RecordSet();
                                            // 样式入库
                                            String sql = "insert into hpMenuStyle(styleid,menustylename,menustyledesc,menustyletype,menustylecreater,menustylemodifyid,menustylelastdate,menustylelasttime,menustylecite) values(?,?,?,?,?,?,?,?,?)";
                                            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
                                            java.util.Date date = new java.util.Date(System.currentTimeMillis());
                                            // The row stores the type "element", the user as both
                                            // creator and last modifier, the current date and time
                                            // as separate strings, and the cite value "template".
                                            rs.executeUpdate(sql, styleId, styleName, styleDesc, "element", user.getUID(), user.getUID(),
                                                    formatDate.format(date), formatTime.format(date), "template");
                                            result = true;
                                            data.put("id", styleId);
                                            data.put("name", styleName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The unpacked folder is removed once all apps are processed, while the copied XML
                // files stay in the style library; this step is reached only when nothing above
                // threw.
                ZipUtils.delete(tempDirFile);
            }
        } catch (Exception e) {
        }

        data.put("status", result);

        return data;
    }

    /**
     * 根据样式名称获取不重复的新名称
     *
     * @param name
     *            名称
     * @param tableName
     *            表单名称
     * @param fieldName
     *            字段名称
     */
    public static String getNewName(String name, String tableName, String fieldName) {
        // Uses the same numbering rule as saveElement. tableName and fieldName go into the SQL
        // text as given and only name is bound, so they must be plain column and table
        // identifiers.
        RecordSet rs = new RecordSet();
        String[] layout_names;
        List<String> versions = new ArrayList<String>();
        // 去重
        rs.executeQuery("select " + fieldName + " from " + tableName + " where " + fieldName + " like ? ", name + "%");
        while (rs.next()) {
            String splitName = name;
            // Regex metacharacters in both name and the stored value become "lr" before splitting,
            // because split takes a regex. For example, name "A(1)" becomes "Alr1lr" and value
            // "A(1)2" becomes "Alr1lr2", which splits into ["", "2"] and gives version 2.
            splitName = replaceSpecialChar(splitName, "lr");
            String fieldValue = rs.getString(fieldName);
            fieldValue = replaceSpecialChar(fieldValue, "lr");
            layout_names = fieldValue.split(splitName);
            if (layout_names != null && layout_names.length == 2) {
                if (!"".equals(layout_names[1])) {
                    try {
                        Integer.valueOf(Integer.parseInt(layout_names[1]));
                        versions.add(layout_names[1]);
                    } catch (Exception e) {
                    }
                }
            } else if (layout_names != null && layout_names.length == 0) {
                versions.add("1");
            }
        }
        Collections.sort(versions, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.parseInt(o1) - Integer.parseInt(o2);
            }
        });
        for (int i = 0; i < versions.size(); i++) {
            // With versions [1,3] the walk stops at 1 because 2 is missing, and it returns
            // name+"2"; without a version 1 the name comes back unchanged.
            if ("1".equals(versions.get(0))) {
                // 找出数字首次不连续的位置往上+1
                if (!versions.contains((Integer.parseInt(versions.get(i)) + 1) + "")) {
                    name = name + (Integer.parseInt(versions.get(i)) + 1);
                    break;
                }
            } else {
                break;
            }
        }

        return name;
    }

    /**
     * 替换字符中的字符
     *
     * @param input
     *            字符串
     * @param replaceChar
     *            想要替换的字符
     */
    public static String replaceSpecialChar(String input, String replaceChar) {
        // 只对半角字符进行转换
        String[] aplitChars = new String[] { "\\(", "\\)", "\\[", "\\]", "\\{", "\\\\", "\\?", "\\*", "\\+", "\\.", "\\^", "\\$", "\\|" };

        // Each pattern is an escaped regex for one literal character, applied in turn with
        // replaceAll. replaceChar is therefore read as a replacement string in which "$" and "\"
        // are special, and a null input throws.
        String str = input;

        for (String applitChar : aplitChars) {
            // 进行转换
            str = str.replaceAll(applitChar, replaceChar);
        }

        return str;
    }

}
