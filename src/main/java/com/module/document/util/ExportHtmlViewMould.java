/*
 * Exports a stored document template as a static HTML package on disk. toExport reads the
 * template's name and text by id, picks a folder name (a random UUID when zipping, otherwise an id
 * from EcodeUtil) and hands both to export. export creates a datas folder, lets getPic rewrite img
 * tags and then getBackgroundPic rewrite CSS background urls so each image is copied there under a
 * UUID name and referenced by that bare name, then writes the template name, the rewritten source
 * and an HTML page filled with getDocInfo's sample values. It finally returns the export root or
 * zips the folder; failures are logged through writeLog and reported as an empty string.
 */
package com.module.document.util;

import com.pritavel.dev.util.EcodeUtil;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.general.Util;

public class ExportHtmlViewMould extends BaseBean {

    /** 转换后的html文件名称 */
    public static String HTML_NAME = "mouldView.html";

    /** 转换后的html源文件名称 */
    public static String CONTENT_NAME = "mouldView.txt";

    /** 转换后的html文件对应的文档模板名称 */
    public static String MOULD_NAME = "mouldViewName.txt";

    /**
     * 导出静态化html模板
     *
     * @param mouldid   模板id
     * @return
     */
    public Map<String, String> toExport(int mouldid) {
        // Defaults to zipping and keeps the stored template name, so the map gets zipName, zipPath
        // and appid.
        return toExport(mouldid, true, null);
    }

    /**
     * 导出静态化html模板
     *
     * @param mouldid           模板id
     * @param needZip           是否需要压缩
     * @param mouldName         模板名称
     * @return
     */
    public Map<String, String> toExport(int mouldid, boolean needZip, String mouldName) {
        RecordSet rs = new RecordSet();
        Map<String, String> dataMap = new HashMap<String, String>();
        // Parameterised lookup by primary key; only the first row is read.
        rs.executeQuery("select mouldname,mouldtext from DocMould where id=?", mouldid);
        // When no row matches, the same empty map is returned at the end, so callers must check
        // for missing keys rather than null.
        if(rs.next()) {
            String name = rs.getString("mouldname");
            // The caller's name wins only when it is non-null and non-empty; it names both the zip
            // and the name file.
            if(mouldName != null && !mouldName.isEmpty()) {
                name = mouldName;
            }
            String text = rs.getString("mouldtext");
            // Zip branch: a fresh UUID folder per call, so repeated exports never share files.
            // zipName and appid are set even when export fails, in which case zipPath is the empty
            // string.
            if(needZip) {
                String folderName = UUID.randomUUID().toString();
                dataMap.put("zipName", name + ".zip");
                dataMap.put("zipPath", export(name,text, folderName, needZip));
                dataMap.put("appid", folderName);
            } else {
                // Non-zip branch: the folder comes from EcodeUtil.getModuleAppId for this template
                // id and "docViewTemplate", and folderPath receives what export returns, which on
                // success is the mouldExport root rather than this folder.
                String folderName = EcodeUtil.getModuleAppId(mouldid, "docViewTemplate");
                dataMap.put("folderPath", export(name,text, folderName, needZip));
                dataMap.put("appid", folderName);
            }
            return dataMap;
        }
        return dataMap;
    }

    /**
     * 导出静态化html文件到导出目录，并根据模板对内容进行静态化
     * @param name  模板名称
     * @param text  模板内容
     * @param folderName    介质包名称
     * @param needZip   是否要打包
     * @return  打包时为压缩包路径，否则为导出根目录；失败时返回空串
     */
    public String export(String name, String text, String folderName, boolean needZip) {
        String rootPath = getRootPath();
        // Example with root /app/ and folder abc: folderPath is
        // /app/filesystem/mouldExport/abc/datas and zipPath is /app/filesystem/mouldExport/abc.
        String folderPath = rootPath + File.separator + folderName + File.separator + "datas";//存放静态化的html文件和静态化需要的相关文件
        String zipPath = rootPath + File.separator + folderName;//存放需要压缩的资源文件以及静态化的html文件
        try {
            // 1. 生成要导出的路径相关文件夹
            File folder = new File(folderPath);
            // Must run before the image copies and file writes, which all target folderPath; its
            // result is unchecked, so a failure only shows up later as a write returning false.
            folder.mkdirs();

            // 2. 将模板内容中所用的图片放到打包目录，并替换成相对路径
            text = getPic(text, folderPath);

            text = getBackgroundPic(text, folderPath);
            String root = GCONST.getRootPath();
            if (root.endsWith("" + File.separator)) {
                root = root.substring(0, root.length() - 1);
            }


            // 3.将html和html源码写入到对应的文件中
            String htmlPath = folderPath + File.separator + ExportHtmlViewMould.HTML_NAME;
            String textPath = folderPath + File.separator + ExportHtmlViewMould.CONTENT_NAME;
            String namePath = folderPath + File.separator + ExportHtmlViewMould.MOULD_NAME;
            // 3.1 写原文件
            boolean flag;
            // Each of the three writes stops the export with "" on failure, leaving whatever was
            // already written in the folder.
            flag = writeFile(name, namePath);
            if (!flag) {
                return "";
            }
            // The source file is written before filling, so it keeps the template's placeholders
            // intact.
            flag = writeFile(text, textPath);
            if (!flag) {
                return "";
            }
            // 3.2 写html文件
            text = Util.fillValuesToString(text, getDocInfo());
            flag = writeFile(text, htmlPath);
            if (!flag) {
                return "";
            }
            // Without zipping the caller gets the shared mouldExport root, not the per-export
            // folder.
            if(!needZip){
                return rootPath;
            } else {
                // 4. 文件夹打包
                ZipUtils.zip(zipPath, zipPath + ".zip");
                return zipPath + ".zip";
            }
        } catch (Exception e) {
            // Any exception, including one from zipping, is logged and falls through to the
            // empty-string result.
            writeLog("^^^^^^^^ExportHtmlViewMould(export)^^^^^^^^" + e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 写内容到指定位置的文件中
     * @param content
     * @param filepath
     * @return
     */
    public boolean writeFile(String content, String filepath) {
        OutputStream os = null;
        try {
            // Encodes as UTF-8 and overwrites any existing file; a null content throws inside the
            // try and yields false.
            byte[] b = content.getBytes("UTF-8");
            os = new FileOutputStream(filepath);
            os.write(b);
            os.flush();
            return true;
        } catch (Exception e) {
            writeLog("^^^^^^^^ExportHtmlViewMould(export)^^^^^^^^" + e);
        } finally {
            try {
                // The stream is closed on every path and close errors are ignored, so the returned
                // flag reflects only the encode, open, write and flush.
                if (os != null) {
                    os.close();
                }
            } catch (Exception ee) {
            }
        }
        return false;
    }

    /**
     * 获取一个静态模拟的文档DOCINFO
     * @return
     */
    public Hashtable<String, String> getDocInfo() {
        // A new table on each call with fixed sample values under DOC_* keys; no database lookup
        // is made.
        Hashtable<String, String> hr = new Hashtable<String, String>();
        hr.put("DOC_SecCategory", "/公司新闻/外部新闻");
        hr.put("DOC_Department", "集团外宣部");
        hr.put("DOC_SecretLevel", "公开");
        hr.put("DOC_DocId", "0000001210");
        hr.put("DOC_ParentId", "0000001210");
        hr.put("DOC_Status", "正常");
        hr.put("DOC_Language", "中文");
        hr.put("DOC_Subject", "关于公司名称变更公告");
        hr.put("DOC_Publish", "新闻");
        hr.put("DOC_Doccode", "000005147904");
        hr.put("DOC_Keyword", "公司名称变更");
        hr.put("DOC_Summary", "关于公司名称变更公告");
        hr.put("DOC_Docedition", "1");
        hr.put("DOC_Maindoc", "1210");
        hr.put("DOC_ChildDoc", "1210");
        hr.put("DOC_DummyIds", "外部新闻");
        hr.put("DOC_Mould", "外部新闻模板");
        hr.put("DOC_Hrm", "张三");
        hr.put("DOC_Capital", "Capital");
        hr.put("DOC_CRM", "CRM");
        hr.put("DOC_Project", "Project");
        hr.put("DOC_CreatedBy", "张三");
        hr.put("DOC_CreatedByLink", "张三");
        hr.put("DOC_CreatedByFull", "张三");
        hr.put("DOC_Owner", "张三");
        hr.put("DOC_CreatedDetail", "张三");
        hr.put("DOC_ModifiedDetail", "张三");
        hr.put("DOC_ApproveDetail", "张三");
        hr.put("DOC_DocarchiveDetail", "张三");
        hr.put("DOC_DoccancelDetail", "张三");
        hr.put("DOC_ModifiedBy", "张三");
        hr.put("DOC_CreatedDate", "2020-04-03");
        hr.put("DOC_ModifiedDate", "2020-04-03");
        hr.put("DOC_ApproveDate", "2020-04-03");
        hr.put("DOC_Docinvaldate", "2020-04-03");
        hr.put("DOC_Content", "<p>   3月17日下午，江苏援湖北武汉医疗队首批撤离队员709人回到南京。</p><p>  3月17日18:30，王小明乘坐的“胜利号”航班平安降落南京禄口机场。他是南京市江宁医院呼吸与危重症医学科医生，也是江苏首批支援湖北医疗队队员。“我不知道应该形容时间太快还是太慢，得到返程消息兴奋之后又多了些许不舍。”他说，不舍的既有并肩作战50多天的武汉战友，也有这块拼过命的土地。</p><p></p><p>  当日，江苏省支援湖北医疗队709名队员光荣凯旋。前往机场迎接的江苏省委副书记任振鹤说，在祖国最需要、同胞最需要的时候，你们积极响应中央号召，义无反顾挺身而出，带着使命、带着责任、带着感情奔赴疫情防控主战场，用大爱和精湛的医术挽救了一个个鲜活生命，用大义和无私奉献谱写了一曲曲英雄赞歌。</p><p></p><p>  当下，湖北战“疫”任务依然艰巨繁重，江苏医疗队仍有千余人再接再厉，为彻底打赢疫情阻击战继续奋斗。回眸自武汉保卫战、湖北保卫战打响以来，江苏省闻令即动全力以赴，一批批跨省驰援，一次次一夜成军，先后派出3096人支援湖北，其中医疗队员2802人，为全国各省市之首。</p><p></p><p>  3月17日18:30，王小明乘坐的“胜利号”航班平安降落南京禄口机场。他是南京市江宁医院呼吸与危重症医学科医生，也是江苏首批支援湖北医疗队队员。“我不知道应该形容时间太快还是太慢，得到返程消息兴奋之后又多了些许不舍。”他说，不舍的既有并肩作战50多天的武汉战友，也有这块拼过命的土地。</p><p></p><p>  当日，江苏省支援湖北医疗队709名队员光荣凯旋。前往机场迎接的江苏省委副书记任振鹤说，在祖国最需要、同胞最需要的时候，你们积极响应中央号召，义无反顾挺身而出，带着使命、带着责任、带着感情奔赴疫情防控主战场，用大爱和精湛的医术挽救了一个个鲜活生命，用大义和无私奉献谱写了一曲曲英雄赞歌。</p><p></p><p>  当下，湖北战“疫”任务依然艰巨繁重，江苏医疗队仍有千余人再接再厉，为彻底打赢疫情阻击战继续奋斗。回眸自武汉保卫战、湖北保卫战打响以来，江苏省闻令即动全力以赴，一批批跨省驰援，一次次一夜成军，先后派出3096人支援湖北，其中医疗队员2802人，为全国各省市之首。</p><p></p><p>  3月17日18:30，王小明乘坐的“胜利号”航班平安降落南京禄口机场。他是南京市江宁医院呼吸与危重症医学科医生，也是江苏首批支援湖北医疗队队员。“我不知道应该形容时间太快还是太慢，得到返程消息兴奋之后又多了些许不舍。”他说，不舍的既有并肩作战50多天的武汉战友，也有这块拼过命的土地。</p><p></p><p>  当日，江苏省支援湖北医疗队709名队员光荣凯旋。前往机场迎接的江苏省委副书记任振鹤说，在祖国最需要、同胞最需要的时候，你们积极响应中央号召，义无反顾挺身而出，带着使命、带着责任、带着感情奔赴疫情防控主战场，用大爱和精湛的医术挽救了一个个鲜活生命，用大义和无私奉献谱写了一曲曲英雄赞歌。</p><p></p><p>  当下，湖北战“疫”任务依然艰巨繁重，江苏医疗队仍有千余人再接再厉，为彻底打赢疫情阻击战继续奋斗。回眸自武汉保卫战、湖北保卫战打响以来，江苏省闻令即动全力以赴，一批批跨省驰援，一次次一夜成军，先后派出3096人支援湖北，其中医疗队员2802人，为全国各省市之首。</p><p></p><p>  3月17日下午，江苏援湖北武汉医疗队首批撤离队员709人回到南京。</p><p></p><p>  3月17日18:30，王小明乘坐的“胜利号”航班平安降落南京禄口机场。他是南京市江宁医院呼吸与危重症医学科医生，也是江苏首批支援湖北医疗队队员。“我不知道应该形容时间太快还是太慢，得到返程消息兴奋之后又多了些许不舍。”他说，不舍的既有并肩作战50多天的武汉战友，也有这块拼过命的土地。</p><p></p><p>  当日，江苏省支援湖北医疗队709名队员光荣凯旋。前往机场迎接的江苏省委副书记任振鹤说，在祖国最需要、同胞最需要的时候，你们积极响应中央号召，义无反顾挺身而出，带着使命、带着责任、带着感情奔赴疫情防控主战场，用大爱和精湛的医术挽救了一个个鲜活生命，用大义和无私奉献谱写了一曲曲英雄赞歌。</p><p></p><p>  当下，湖北战“疫”任务依然艰巨繁重，江苏医疗队仍有千余人再接再厉，为彻底打赢疫情阻击战继续奋斗。回眸自武汉保卫战、湖北保卫战打响以来，江苏省闻令即动全力以赴，一批批跨省驰援，一次次一夜成军，先后派出3096人支援湖北，其中医疗队员2802人，为全国各省市之首。</p><p></p><p>  3月17日下午，江苏援湖北武汉医疗队首批撤离队员709人回到南京。</p><p></p><p>  3月17日18:30，王小明乘坐的“胜利号”航班平安降落南京禄口机场。他是南京市江宁医院呼吸与危重症医学科医生，也是江苏首批支援湖北医疗队队员。“我不知道应该形容时间太快还是太慢，得到返程消息兴奋之后又多了些许不舍。”他说，不舍的既有并肩作战50多天的武汉战友，也有这块拼过命的土地。");
        return hr;
    }

    /**
     * 获取静态文件项目部署文件夹跟路径
     * @return
     */
    public String getRootPath() {
        String root = GCONST.getRootPath();
        // Adds a separator only when missing, so /app and /app/ both give
        // /app/filesystem/mouldExport, which has no trailing separator; callers add one.
        if (!root.endsWith("" + File.separator)) {
            root = root + File.separator;
        }
        // /filesystem/mouldExport
        return root + "filesystem" + File.separator + "mouldExport";
    }

    /**
     * 匹配模板样式中的背景图片，并将图片写入打包的文件夹，将路径转化为相对路径
     *
     * @param text
     * @param folderPath
     * @return
     */
    public String getBackgroundPic(String text, String folderPath) {
        // Lazy match from background: or background-image: to the first closing parenthesis, so
        // background-image: url('/a/b.png') is matched whole up to its ')'.
        String reg = "(background:|background-image:)(.*?)\\)";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(text);
        // Per-call caches from file id and from static link to the copied file name, so repeated
        // references reuse one copy instead of writing duplicates.
        Map<Integer, String> idMap = new HashMap<Integer, String>();
        Map<String, String> pathMap = new HashMap<String, String>();
        // The matcher scans the original string, so replacing inside text does not shift later
        // matches.
        while (m.find()) {
            String img = m.group(0);
            writeLog("^^^^^^^^^^^^^^^bgimg=" + img);
            int startIndex = img.indexOf("url(");
            if (startIndex < 0) {
                continue;
            }
            // The character right after url( is taken as the quote; in url("/a/b.png") it is a
            // double quote and the link runs to the next one, giving /a/b.png.
            String quoteChar = img.substring(startIndex + 4, startIndex + 5);
            int endIndex = img.indexOf(quoteChar, startIndex + 5);
            if (endIndex < 0 || startIndex >= endIndex) {
                continue;
            }
            String link = img.substring(startIndex + 5, endIndex);
            writeLog("^^^^^^^^^^^^^^^link=" + link);
            if (link.startsWith("/weaver/weaver.file.FileDownload")) {
                // The id runs from ?fileid= or &fileid= to the next & or the end; the +8 skips
                // that eight-character marker, so ...FileDownload?fileid=123&x=1 gives 123.
                int idStartIndex = link.indexOf("?fileid=");
                if (idStartIndex < 0) {
                    idStartIndex = link.indexOf("&fileid=");
                }
                if (idStartIndex < 0) {
                    continue;
                }
                int idEndIndex = link.indexOf("&", idStartIndex + 1);
                if (idEndIndex < 0) {
                    idEndIndex = link.length();
                }
                String idStr = link.substring(idStartIndex + 8, idEndIndex);
                // Ids of eleven or more characters are passed through
                // DocDownloadCheckUtil.getDownloadfileidstr before being parsed as an integer.
                if (idStr.length() >= 11) {
                    idStr = DocDownloadCheckUtil.getDownloadfileidstr(idStr);
                }
                int fileid = Util.getIntValue(idStr);
                writeLog("^^^^^^^^^^^^^^^fileid=" + fileid);
                // Ids of zero or less are skipped and the original link stays in the text.
                if (fileid <= 0) {
                    continue;
                }
                if (idMap.get(fileid) != null) {
                    // String.replace swaps every identical occurrence of this matched fragment at
                    // once, not only the current one.
                    String nimg = img.replace(link, idMap.get(fileid));
                    text = text.replace(img, nimg);
                    continue;
                }
                ImageFileManager ifm = new ImageFileManager();
                ifm.getImageFileInfoById(fileid);
                // The stored file name decides both whether the file is a picture and the
                // extension kept for the copy, taken from its last dot.
                String name = ifm.getImageFileName().toLowerCase();
                writeLog("^^^^^^^^^^^^^^^name=" + name);
                if (isPic(name)) {
                    String extname = name.substring(name.lastIndexOf("."));
                    InputStream is = ifm.getInputStream();
                    String newName = UUID.randomUUID().toString() + extname;
                    String path = folderPath + File.separator + newName;
                    // On a failed write the id is not cached and the link is left unchanged, so a
                    // later match with the same id tries again.
                    boolean flag = writeFile(is, path);
                    writeLog("^^^^^^^^^^^^^^^flag=" + flag);
                    if (flag) {
                        idMap.put(fileid, newName);
                        String nimg = img.replace(link, newName);
                        text = text.replace(img, nimg);
                    }
                }
            } else if (isPic(link)) {
                if (pathMap.get(link) != null) {
                    String nimg = img.replace(link, pathMap.get(link));
                    text = text.replace(img, nimg);
                    continue;
                }
                String root = GCONST.getRootPath();
                if (root.endsWith("" + File.separator)) {
                    root = root.substring(0, root.length() - 1);
                }
                // The trailing separator is trimmed so a link with a leading slash joins cleanly:
                // root /app/ and /images/a.png give /app/images/a.png.
                String staticPic = root + link;
                File file = new File(staticPic);
                // The file must exist and its canonical path must lie under the application root;
                // a link whose ../ parts resolve elsewhere is skipped.
                if (!file.exists() || !isUnderRoot(file, GCONST.getRootPath())) {
                    continue;
                }
                String extname = link.substring(link.lastIndexOf("."));
                String newName = UUID.randomUUID().toString() + extname;
                String path = folderPath + File.separator + newName;
                try {
                    // writeFile closes the input stream itself; an exception here is logged and
                    // the match is left unchanged.
                    boolean flag = writeFile(new FileInputStream(file), path);
                    if (flag) {
                        pathMap.put(link, newName);
                        String nimg = img.replace(link, newName);
                        text = text.replace(img, nimg);
                    }
                } catch (Exception e) {
                    writeLog("^^^^^^^^ExportHtmlViewMould(getPic)^^^^^^^^" + e);
                }
            }
        }
        return text;
    }


    /**
     * 匹配模板中的图片，并将图片写入打包的文件夹，将路径转化为相对路径
     *
     * @param text
     * @param folderPath
     * @return
     */
    public String getPic(String text, String folderPath) {
        // Matches a whole img tag; each src link is handled exactly as getBackgroundPic handles
        // url() values, with the same caching and rewriting.
        String reg = "<img\\s[^>]+>";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(text);
        Map<Integer, String> idMap = new HashMap<Integer, String>();
        Map<String, String> pathMap = new HashMap<String, String>();
        while (m.find()) {
            String img = m.group(0);
            writeLog("^^^^^^^^^^^^^^^img=" + img);
            // The first src= in the tag is used; in <img src="/x/a.png" alt=""> the quote is a
            // double quote and the link is /x/a.png.
            int startIndex = img.indexOf("src=");
            if (startIndex < 0) {
                continue;
            }
            String quoteChar = img.substring(startIndex + 4, startIndex + 5);
            int endIndex = img.indexOf(quoteChar, startIndex + 5);
            if (endIndex < 0 || startIndex >= endIndex) {
                continue;
            }
            String link = img.substring(startIndex + 5, endIndex);
            writeLog("^^^^^^^^^^^^^^^link=" + link);
            // Download links go through the same id extraction as in getBackgroundPic, e.g.
            // &fileid=45 at the end of the link gives 45.
            if (link.startsWith("/weaver/weaver.file.FileDownload")) {
                int idStartIndex = link.indexOf("?fileid=");
                if (idStartIndex < 0) {
                    idStartIndex = link.indexOf("&fileid=");
                }
                if (idStartIndex < 0) {
                    continue;
                }
                int idEndIndex = link.indexOf("&", idStartIndex + 1);
                if (idEndIndex < 0) {
                    idEndIndex = link.length();
                }
                String idStr = link.substring(idStartIndex + 8, idEndIndex);
                if (idStr.length() >= 11) {
                    idStr = DocDownloadCheckUtil.getDownloadfileidstr(idStr);
                }
                int fileid = Util.getIntValue(idStr);
                writeLog("^^^^^^^^^^^^^^^fileid=" + fileid);
                if (fileid <= 0) {
                    continue;
                }
                // A cached id reuses its earlier copy, so one image shown several times is stored
                // once per call.
                if (idMap.get(fileid) != null) {
                    String nimg = img.replace(link, idMap.get(fileid));
                    text = text.replace(img, nimg);
                    continue;
                }
                ImageFileManager ifm = new ImageFileManager();
                ifm.getImageFileInfoById(fileid);
                String name = ifm.getImageFileName().toLowerCase();
                writeLog("^^^^^^^^^^^^^^^name=" + name);
                // Only picture names are copied; other attachments keep their download link in the
                // exported text.
                if (isPic(name)) {
                    String extname = name.substring(name.lastIndexOf("."));
                    InputStream is = ifm.getInputStream();
                    String newName = UUID.randomUUID().toString() + extname;
                    String path = folderPath + File.separator + newName;
                    boolean flag = writeFile(is, path);
                    writeLog("^^^^^^^^^^^^^^^flag=" + flag);
                    if (flag) {
                        idMap.put(fileid, newName);
                        String nimg = img.replace(link, newName);
                        text = text.replace(img, nimg);
                    }
                }
            } else if (isPic(link)) {
                if (pathMap.get(link) != null) {
                    String nimg = img.replace(link, pathMap.get(link));
                    text = text.replace(img, nimg);
                    continue;
                }
                // Static image paths are resolved against the trimmed application root, as in
                // getBackgroundPic.
                String root = GCONST.getRootPath();
                if (root.endsWith("" + File.separator)) {
                    root = root.substring(0, root.length() - 1);
                }
                String staticPic = root + link;
                File file = new File(staticPic);
                if (!file.exists() || !isUnderRoot(file, GCONST.getRootPath())) {
                    continue;
                }
                String extname = link.substring(link.lastIndexOf("."));
                String newName = UUID.randomUUID().toString() + extname;
                String path = folderPath + File.separator + newName;
                try {
                    // The copy keeps only the extension of the original link; the new UUID name
                    // becomes the relative src.
                    boolean flag = writeFile(new FileInputStream(file), path);
                    if (flag) {
                        pathMap.put(link, newName);
                        String nimg = img.replace(link, newName);
                        text = text.replace(img, nimg);
                    }
                } catch (Exception e) {
                    writeLog("^^^^^^^^ExportHtmlViewMould(getPic)^^^^^^^^" + e);
                }
            }
        }
        return text;
    }

    /**
     * 判断文件是否位于指定根目录之下
     *
     * @param file
     * @param root
     * @return
     */
    private boolean isUnderRoot(File file, String root) {
        try {
            // Both paths are made canonical, so .. segments and links are resolved before
            // comparing; a null root is passed through Util.null2String first.
            String base = new File(Util.null2String(root)).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator keeps sibling folders out: with base /app, /app2/x fails the
            // /app/ prefix and returns false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (Exception e) {
            writeLog("^^^^^^^^ExportHtmlViewMould(isUnderRoot)^^^^^^^^" + e);
            // Any error while resolving paths counts as not under the root, so the caller skips
            // the file.
            return false;
        }
    }

    /**
     * 判断文件名是否是图片
     *
     * @param name
     * @return
     */
    public boolean isPic(String name) {
        // Null-safe and case-insensitive: A.PNG passes, while a.png?v=1 fails because only the
        // name's ending is checked.
        name = Util.null2String(name).toLowerCase();
        if (!(name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg")
                || name.endsWith(".jpeg") || name.endsWith(".svg") || name.endsWith(".bmp"))) {
            return false;
        }
        return true;
    }

    /**
     * 流写入本地文件目录
     *
     * @param is
     * @param filePath
     * @return
     */
    public boolean writeFile(InputStream is, String filePath) {
        // A null stream returns false before any output file is created.
        if (is == null) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            int n = 0;
            // Copies in 2048-byte chunks, writing only the n bytes each read returned.
            byte[] b = new byte[2048];
            // 按块读取输入流并写入文件，read返回-1表示读取完毕
            while ((n = is.read(b)) != -1) {
                os.write(b, 0, n);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            writeLog("^^^^^^^^ExportHtmlViewMould(writeFile)^^^^^^^^" + e);
        } finally {
            try {
                if (os != null) {
                    // Both streams are closed whether the copy succeeds or fails, so callers must
                    // not reuse the input stream afterwards.
                    os.close();
                }
            } catch (Exception ee) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        // Reached only after an exception during open, read, write or flush.
        return false;
    }


}
