/*
 * Static helpers for the ecode editor that reshape JS/CSS text and file names, and read and write
 * files under the server root given by GCONST. The text helpers strip console calls and "use
 * strict", wrap code in a function, swap the ${appId}, ${appRes} and ${featuredPortal}
 * placeholders, and pull module names out of ecodeSDK.imp and ecodeSDK.exp calls. The path helpers
 * convert between absolute paths and root-relative routes, while createFile, autoWriteInit and
 * getFile touch the disk through FileUtils. The name checks run against the precompiled patterns
 * held in static fields. codeEncrypt and codeDecrypt are inverse recursive passes over js/css
 * files.
 */
package com.pritavel.dev.util;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

import weaver.file.FileType;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.general.PinyinUtil;
import weaver.security.util.SecurityMethodUtil;

public class CodeEditUtil {
    /**
     * Throwing here also stops instantiation through reflection, so the class is used only through
     * its static members.
     */
    private CodeEditUtil(){
        throw new IllegalStateException("Utility class");
    }

    // html文本中的特殊字符串
    public static String[] regexStr = new String[]{"<br>", "&nbsp;", "&amp;", "&lt;", "&gt;", "&#39;", "&quot;"};
    // js文件中的特殊字符串
    public static String[] jsStr = new String[]{"\n", " ", "&", "<", ">", "'", new String("\\")};
    /**
     * Matches a full-width-bracketed import stamp made of a four-digit year with 年, two-digit
     * month and day with 月 and 日, a space, then hour, minute and second with 时, 分 and 秒, and 导入.
     */
    private static Pattern exportPattern = Pattern.compile("\\（\\d{4}年\\d{2}月\\d{2}日\\s\\d{2}时\\d{2}分\\d{2}秒导入\\）");
    /**
     * Character class of ASCII and full-width punctuation that regulatedName rejects; '-', '_',
     * '.' and '(' are not in it, so "my-app_v1.js" passes while "a/b" fails.
     */
    private static Pattern namePattern = Pattern.compile("[`~!@#$%^&+=|{}':;'\\/\\\\,\"\\[\\]<>/?~！@#￥%……&*——+|{}【】‘；：”“’。，、？]");
    // 在namePattern基础上增加了小括号
    private static Pattern uploadNamePattern = Pattern.compile("[`~!@#$%^&+=|{}':;'\\/\\\\,\"\\[\\]<>/?~！@#￥%……&*——+|{}【】()（）‘；：”“’。，、？]");
    /**
     * Used by agreedName: thirteen digits, then 32 letters or digits, then any one character, and
     * finally "zip".
     */
    private static Pattern agreePattern = Pattern.compile("^\\d{13}[a-zA-Z0-9]{32}.zip$");
    /**
     * Used by uuidCheck: exactly 32 letters or digits followed by ".rar" or ".zip", anchored at
     * both ends.
     */
    private static Pattern uuidPattern = Pattern.compile("^[a-zA-Z0-9]{32}\\.(rar|zip)$");
    // 关于js中注释的正则：//开始至行尾结束，或/*开始至*/结束
    private static Pattern annotationPattern = Pattern.compile("/(//.*)|(/\\*[\\s\\S]*?\\*/)/g;");

    //匹配console
    private static Pattern filterConsolePattern = Pattern.compile("console\\.(count|debug|info|error|...)\\((.*?)\\);*");
    //匹配汉字
    private static Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Matches a whole markdown image token such as "![alt](url)".
     */
    private static Pattern extractImagePattern = Pattern.compile("!\\[.*]\\(.+\\)");
    /**
     * The lookbehind and lookahead keep only the URL between "](" and ")", so "![a](x.png)" yields
     * "x.png"; the lookbehind is bounded at {0,99999} because Java needs a maximum length there.
     */
    private static Pattern extractImageUrlPattern = Pattern.compile("(?<=!\\[.{0,99999}]\\()(.+)(?=\\))");
    /**
     * Matches a whole line holding at least one non-greedy "![...](...)" image token.
     */
    private static Pattern extractImageUrlPatternv2 = Pattern.compile(".*!\\[.*?\\]\\(.*?\\).*");
    /**
     * Matches a whole string made of 4-character Base64 groups, where the final group may end in
     * one or two '=' padding characters; an empty string does not match.
     */
    private static Pattern base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");

    /**
     * 描述：判断变量名是否含有中文
     * @param name
     * @return
     */
    public static boolean containChinese(String name) {
        try {
            // Uses find rather than matches, so a single ideograph anywhere in the name is enough.
            Matcher m = chinesePattern.matcher(name);
            if(!m.find()){
                return false;
            }
            return true;
        } catch (Exception e) {
            // A null name reaches here through the matcher call, and the method then returns
            // false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 描述：直接返回变量名，不做拼音转换
     * @param name
     * @return
     */
    public static String chinese2pinyin(String name) {
        return name;
    }

    /**
     * 描述：将拼音全拼重新转为中文
     * @param name
     * @return
     */
    public static String pinyin2chinese(String name, JSONObject json) {
        try {
            // Looks the name up as a key of the given JSON map and returns the mapped value; when
            // the key is absent or json is null, the name comes back unchanged because the
            // exception is swallowed.
            if(json.containsKey(name)){
                name = json.getString(name);
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Replaces every character whose UTF-8 form is longer than one byte with the first pinyin that
     * PinyinUtil returns, and keeps ASCII characters as they are; on any exception it returns the
     * input unchanged.
     */
    public static String filterChinese(String s) {
        try {
            StringBuffer sb = new StringBuffer();
            char[] chars = s.toCharArray();
            List<String> pinyins;
            for (char c : chars) {
                //UTF-8编码超过一个字节的字符转为拼音
                if(String.valueOf(c).getBytes(StandardCharsets.UTF_8).length > 1) {
                    pinyins = PinyinUtil.getPinyin(String.valueOf(c));
                    // Takes only the first reading, so characters with several pronunciations get
                    // one fixed spelling.
                    sb.append(pinyins.get(0));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 描述：过滤生产环境js文件中的console打印语句
     * @param content
     * @return
     */
    public static String filterConsole(String content) {
        try {
            // Each match is cut out and the matcher is rebuilt on the shortened string, because
            // the old matcher's indices no longer fit the new content; for example,
            // "a;console.info(x);b" becomes "a;b".
            Matcher m = filterConsolePattern.matcher(content);
            while(m.find()) {
                int start = m.start();
                int end = m.end();
                String tmp = content.substring(0, start) + content.substring(end);
                content = tmp;
                // 再次匹配
                m = filterConsolePattern.matcher(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 描述：判断js文件中是否包含console
     * @param content
     * @return
     */
    public static boolean containsConsole(String content) {
        // Plain substring test, so the word "console" inside a string literal or a longer
        // identifier also counts.
        if(content.contains("console")) {
            return true;
        }
        return false;
    }

    /**
     * 描述：把相对路径转为相对服务器的绝对路径
     * 格式化路径，去掉根路径以上到服务器的路径，返回服务器的相对路径
     * @param category
     * @param name
     * @return
     */
    public static String route(String category,String name){
        // Returns null unless category lies under the root path; otherwise it drops the leading
        // path segments that equal the root's and joins the rest with '/'.
        String rootPath = GCONST.getRootPath();
        if(category.startsWith(rootPath)){
            StringBuilder sb = new StringBuilder();
            String regex = "/";
            // The separator is chosen from category alone and is then used to split both category
            // and rootPath.
            if(category.contains("\\")){
                regex = "\\\\";
            }
            String[] cs = category.split(regex);
            String[] rs = rootPath.split(regex);
            int i = 0;
            if(cs.length > 0 && rs.length > 0){
                // With rootPath "/opt/web/" and category "/opt/web/cloudstore/app/a.js", the first
                // three segments ("", "opt", "web") match, and the loop below builds
                // "/cloudstore/app/a.js".
                for(; i < rs.length; i++){
                    if(!StringUtils.equals(cs[i], rs[i])){
                        break;
                    }
                }
                for(;i < cs.length; i++){
                    sb.append("/").append(cs[i]);
                }
            }
            String result = sb.toString();
            // A result without a dot is treated as a folder, so the file name is appended;
            // "/cloudstore/app" with name "a.js" becomes "/cloudstore/app" + File.separator +
            // "a.js".
            if(!result.contains(".")) {
                result += File.separator + name;
                return result;
            }
            return result;
        }
        return null;
    }

    /**
     * 描述：文件在服务器保存的绝对路径，不含文件名
     * @param route
     * @return
     */
    public static String getFilePath(String route){
        if(StringUtils.isBlank(route)){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Keeps every '/'-separated segment except the last, joined with File.separator and
        // prefixed with the root, so "a/b/c.js" gives root + "a" + sep + "b" + sep.
        String[] temp = route.split("/");
        int length = temp.length;
        for(int i = 0; i < length - 1; i++){
            sb.append(temp[i]).append(File.separator);
        }
        String res = GCONST.getRootPath() + sb.toString();
        return res;
    }

    /**
     * 描述：将js、css中的${appId}替换为rootFolder
     * @param rootFolder
     * @param content
     * @return
     */
    public static String replaceAppId(String rootFolder, String content) {
        if(StringUtils.isBlank(rootFolder) || StringUtils.isBlank(content)) {
            return content;
        }
        // regex需要对正则关键字符进行转义
        String regex = "\\$\\{appId\\}";
        // rootFolder is the replacement string of replaceAll, so any '$' or '\' in it is read as
        // regex replacement syntax.
        content = content.replaceAll(regex, rootFolder);
        return content;
    }

    /**
     * 描述：替换appRes路径
     * @param rootFolder
     * @param content
     * @return
     */
    public static String replaceAppRes(String rootFolder, String content) {
        if(StringUtils.isBlank(rootFolder) || StringUtils.isBlank(content)) {
            return content;
        }
        // ${appRes} becomes "/cloudstore/release/<rootFolder>/resources".
        String regex = "/cloudstore/release/" + rootFolder + "/resources";
        content = content.replaceAll("\\$\\{appRes\\}", regex);
        return content;
    }

    /**
     * 描述：检查ids中uuid的合法性，过滤掉不合规的uuid
     * @param ids
     * @return
     */
    public static String regulateIds(String ids) {
        if(ids == null){
            return ids;
        }
        // Keeps only entries exactly 32 characters long, each followed by a comma, so "<32
        // chars>,x" becomes "<32 chars>," and a string with no valid id becomes "".
        String[] idList = ids.split(",");
        if(idList == null || idList.length <= 0){
            return ids;
        }
        StringBuilder sb = new StringBuilder();
        for(String s : idList){
            if(s.length() == 32){
                sb.append(s).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 描述：将代码包裹到立即执行的函数中
     * @param content
     * @return
     */
    public static String writeJS(String content) {
        // 过滤"use strict";
        content = filterUseStrict(content);
        StringBuilder sb = new StringBuilder();
        // Wrapping the code in an immediately invoked function keeps its top-level var and
        // function declarations out of the global scope; for example, "var a=1;" becomes
        // "(function() {\nvar a=1;\n})();".
        sb.append("(function() {\n")
                .append(content)
                .append("\n")
                .append("})();");
        return sb.toString();
    }

    /**
     * 描述：过滤掉"use strict";
     * @param content
     * @return
     */
    public static String filterUseStrict(String content) {
        try {
            // Removes only the double-quoted form followed directly by a semicolon; 'use strict'
            // or a form without the semicolon stays.
            String regex = "\"use strict\"\\;";
            content = content.replaceAll(regex, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 创建文件夹路径,创建文件
     * @param path
     * @param name
     */
    public static File createFile(String path, String name) throws Exception {
        try {

            // 判断文件白名单（非法文件）
            List<String> allowTypes = EcodeUtil.legalFiles();
            // The name must have an extension on the EcodeUtil.legalFiles list and the path must
            // pass SecurityMethodUtil.isValidPath; otherwise the attempt is logged and an
            // EcodeException is thrown.
            if(!FileType.validateFileExt(name, allowTypes) || !SecurityMethodUtil.isValidPath(path)) {
                BaseBean bean = new BaseBean();

                bean.writeLog("Ecode Error! Trying to generate an illegal file");
                bean.writeLog("filename = " + name);
                bean.writeLog("filepath = " + path);
                throw new EcodeException(ExceptionEnum.ILLEGAL_FILE);
            }

            File file = new File(path);
            File code = null;

            // A path that already contains the name is taken as the full file path and only its
            // parent folders are made; otherwise the path is a folder and the file is created
            // inside it.
            if(path.contains(name)) {
                File par = file.getParentFile();
                if(!par.exists()) {
                    par.mkdirs();
                }
                code = new File(path);
            } else {
                if(!file.exists()) {
                    file.mkdirs();
                }
                code = new File(path, name);
            }

            if(!code.exists()) {
                FileUtils.touch(code);
            }

            return code;
        } catch (Exception e) {
            // Every exception, including the EcodeException thrown above, ends up here, so callers
            // get null instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    public static String fromatContent(String content) {
        return content;
    }

    /**
     * 获取文件内容
     * @param filePath
     * @return
     */
    public static String getFile(String filePath) {
        if(StringUtils.isBlank(filePath)) {
            return null;
        }
        File file = new File(filePath);
        // Returns null for a blank path, a missing path, a directory or a read error, so callers
        // cannot tell these cases apart.
        if(file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try {
            return FileUtils.readFileToString(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatFolderName(String name) {
        String regex1 = "\\(";
        String regex2 = "（";
        // Cuts the name at the first ASCII '(' and, failing that, at the first full-width '（', so
        // "demo(1)" gives "demo" and "(x)" gives "".
        if(name.contains(regex1)) {
            String[] strings = name.split(regex1);
            if(strings != null && strings.length > 0) {
                return strings[0];
            }
        }
        if(name.contains(regex2)) {
            String[] strings = name.split(regex2);
            if(strings != null && strings.length > 0) {
                return strings[0];
            }
        }
        return name;
    }

    /**
     * 返回文件后缀
     * @param name
     * @return
     */
    public static String getFileExtension(String name) {
        // Takes the part after the last dot, so "a.tar.gz" gives "gz" and "readme" gives null.
        String[] tit = name.split("\\.");
        if(tit.length > 1) {
            return tit[tit.length - 1];
        }
        return null;
    }

    /**
     * 返回文件标题
     * @param name
     * @return
     */
    public static String getFileName(String name) {
        // Takes the part before the first dot, so "a.tar.gz" gives "a" while a name without a dot
        // is returned whole.
        String[] tit = name.split("\\.");
        if(tit.length > 1) {
            name = tit[0];
        }
        return name;
    }

    /**
     * 描述：从路径中获取js或css文件的名称
     * @param route
     * @return
     */
    public static String getNameFromPath(String route) {
        String name = new File(route).getName();
        // A substring test at any index above zero, so "a.js", "a.css" and "a.json" all return the
        // name, but a name that begins with ".js" does not.
        if(name.indexOf(".js") > 0 || name.indexOf(".css") > 0) {
            return name;
        }
        return null;
    }

    /**
     * Inserts flowNum after the text before the first dot: "index.js" with 2 gives "index2.js",
     * "a.b.c" gives "a2.b.c", and "readme" with 3 gives "readme3"; a flowNum of zero or less
     * leaves the name unchanged.
     */
    public static String flowName(String name, int flowNum) {
        if(flowNum <= 0) {
            return name;
        }
        String[] s = name.split("\\.");
        if(s.length > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(s[0]).append(flowNum).append(name.substring(s[0].length()));
            name = sb.toString();
        } else {
            name += flowNum;
        }
        return name;
    }

    /**
     * Collects the argument of every ecodeSDK.imp call, each wrapped in commas:
     * "ecodeSDK.imp(A);ecodeSDK.imp(B)" gives ",A,,B,". All '(' characters are skipped, so nesting
     * is not tracked, and an argument without a closing ')' is dropped.
     */
    public static String impModule(String content) {
        StringBuilder result = new StringBuilder();
        char begin = '(';
        char end = ')';
        int index = -1;
        do {
            StringBuilder sb = new StringBuilder();
            index = content.indexOf("ecodeSDK.imp");
            if(index == -1) {
                break;
            }
            int start = index + "ecodeSDK.imp".length();
            for (int i = start; i < content.length(); i++) {
                char tmp = content.charAt(i);
                if(tmp == begin) {
                    continue;
                }
                if(tmp == end) {
                    result.append(",").append(sb.toString()).append(",");
                    sb.delete(0, sb.length());
                    break;
                }
                sb.append(content.charAt(i));
            }
            // Drops the text up to and including the "ecodeSDK.imp" just found, so the next
            // indexOf finds the following call; this is what lets the loop end.
            content = content.substring(start, content.length());
        } while(index > -1);
        return result.toString();
    }

    /**
     * Reads only the first ecodeSDK.exp call; it returns the text up to the first ')', the rest of
     * the content when there is no ')', or null when there is no call.
     */
    public static String expModule(String content) {
        char begin = '(';
        char end = ')';
        int index = content.indexOf("ecodeSDK.exp");
        if(index == -1) {
            return null;
        }
        int start = index + "ecodeSDK.exp".length();
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < content.length(); i++) {
            char tmp = content.charAt(i);
            if(tmp == begin) {
                continue;
            }
            if(tmp == end) {
                return sb.toString();
            }
            sb.append(content.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 描述：判断文件名称是否合法
     * @param name
     * @return
     */
    public static boolean regulatedName(String name) {
        // Any single listed punctuation character makes the name invalid; regulatedUploadName
        // below does the same but also rejects ASCII and full-width parentheses.
        Matcher m = namePattern.matcher(name);
        if(m.find()) {
            return false;
        }
        return true;
    }

    public static boolean regulatedUploadName(String name) {
        Matcher m = uploadNamePattern.matcher(name);
        if(m.find()) {
            return false;
        }
        return true;
    }

    /**
     * 描述：写入全局初始化的js文件或css文件
     * @param type
     * @param content
     * @param append
     * @throws Exception
     */
    public static void autoWriteInit(String type, String content, boolean append) throws Exception {
        if(StringUtils.isBlank(content)) {
            content = "";
        }
        String rootPath = GCONST.getRootPath();
        File init = null;
        // Only "js" and "css" choose a target file, INIT_JS or INIT_CSS under the root; a blank
        // content becomes "", so append adds nothing and an overwrite empties the file.
        if("js".equals(type)) {
            String initJsPath = rootPath + PathConst.INIT_JS;
            init = new File(initJsPath);
            FileUtils.touch(init);
        } else if("css".equals(type)) {
            String initCssPath = rootPath + PathConst.INIT_CSS;
            init = new File(initCssPath);
            FileUtils.touch(init);
        }
        FileUtils.writeStringToFile(init, content, append);
    }

    /**
     * 描述：将以","分割的字符串转为列表
     * @param ids
     * @return
     */
    public static List<String> string2List(String ids) {
        List<String> datas = new ArrayList<>();
        try {
            String[] idList = ids.split(",");
            for (String s : idList) {
                // Blank entries are dropped, but kept entries are not trimmed, so " a, ,b" gives
                // [" a", "b"].
                if(StringUtils.isNotBlank(s.trim())) {
                    datas.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 描述：list转为以","分割的string
     * @param list
     * @return
     */
    public static String list2string(List list) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Object obj : list) {
                // Each element is preceded by a comma, so [a, b] gives ",a,b" and an empty list
                // gives "".
                sb.append(",").append(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static List<String> hosts() {
        List<String> list = new ArrayList<>();
        BaseBean bean = new BaseBean();
        try {
            // Reads the comma-separated initial_hosts property of the weaver properties and drops
            // any ":port", so "host1:8080,host2" gives [host1, host2]; an exception returns
            // whatever was collected before it.
            String data = bean.getPropValue("weaver", "initial_hosts");
            String[] hs = data.split(",");
            if(hs != null && hs.length > 0) {
                for (String s : hs) {
                    if(s.contains(":")) {
                        String[] tmp = s.split(":");
                        s = tmp[0];
                    }
                    list.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String exportRegex(String name) {
        return name;
    }

    public static boolean agreedName(String name) {
        // Uses find, but the pattern is anchored, so the whole name must match.
        Matcher matcher = agreePattern.matcher(name);
        if(matcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean uuidCheck(String name) {
        Matcher matcher = uuidPattern.matcher(name);
        if(matcher.find()) {
            return true;
        }
        return false;
    }

    public static String exportResName(String name) {
        if(StringUtils.isBlank(name)) {
            return name;
        }
        // exportResName and importResName are a pair: exporting "img.png" gives "${img.png", and
        // importResName drops the first two characters to give "img.png" back; isResName tests for
        // that prefix.
        name = "${" + name;
        return name;
    }

    public static String importResName(String name) {
        // Assumes a name of at least two characters, as made by exportResName.
        name = name.substring(2, name.length());
        return name;
    }

    public static boolean isResName(String name) {
        return name.startsWith("${");
    }

    /**
     * 描述：在js、css内容后追加标明路径的注释
     * @param s1
     * @param s2
     * @return
     */
    public static String appendAnnotation(String s1, String s2) {
        try {
            StringBuilder sb = new StringBuilder();
            // Appends a new line and a block comment holding s2 as the file's path, which is valid
            // in both JS and CSS.
            sb.append(s1)
                    .append("\n")
                    .append("/* 路径：")
                    .append(s2)
                    .append(" */");
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }

    public static List<String> extractImage(String markdown) {
        List<String> imageList = new ArrayList<>();
        try {
            // Collects the URL of each markdown image in order; the greedy (.+) can run on to the
            // last ')' of the same line.
            Matcher m = extractImageUrlPattern.matcher(markdown);
            while(m.find()) {
                int start = m.start();
                int end = m.end();
                String tmp = markdown.substring(start, end);
                markdown.substring(end, markdown.length() - 1);
                imageList.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageList;
    }

    public static String replaceAllPortal(String replaceId, String content) {
        if (!StringUtils.isBlank(replaceId) && !StringUtils.isBlank(content)) {
            try {
                // regex需要对正则关键字符进行转义
                String regex = "\\$\\{featuredPortal\\}";
                // Turns each literal ${featuredPortal} into replaceId; replaceAllUuid below does
                // the reverse, and in both methods a failure returns the content unchanged.
                content = content.replaceAll(regex, replaceId);
            } catch (Exception e) {
            }
            return content;
        } else {
            return content;
        }
    }

    public static String replaceAllUuid(String replaceId, String content) {
        if (!StringUtils.isBlank(replaceId) && !StringUtils.isBlank(content)) {
            try {
                // replaceId is used as a regex, and the escaped replacement writes the literal
                // text ${featuredPortal}.
                content = content.replaceAll(replaceId, "\\$\\{featuredPortal\\}");
            } catch (Exception e) {
            }
            return content;
        } else {
            return content;
        }
    }

    /**
     * Walks the folder tree recursively and rewrites each non-blank js or css file as Base64 then
     * DES ciphertext; codeDecrypt must undo the steps in the opposite order.
     */
    public static void codeEncrypt(String path){
        try{
            List<String> exList = new ArrayList<>(Arrays.asList("js", "css"));
            File srcFile = new File(path);
            File[] files = srcFile.listFiles();
            for(File temp : files){
                if(temp.isFile()){
                    String tempName = temp.getName();
                    // The extension is the part between the first and second dot, so "a.js" is
                    // processed but "a.min.js" yields "min" and is skipped.
                    String extension = tempName.split("[.]")[1];
                    if(exList.contains(extension)){
                        String content = FileUtils.readFileToString(temp);
                        if(StringUtils.isNotBlank(content)){
                            //base64
                            content = Base64.encodeBase64String(content.getBytes(StandardCharsets.UTF_8));
                            new BaseBean().writeLog("base64加密：" + content);
                            //des
                            content = DESUtil.getInstance().encrypt(content);
                            new BaseBean().writeLog("des加密：" + content);
                            // Overwrites the file in place with the ciphertext.
                            FileUtils.writeStringToFile(temp, content, false);
                        }
                    }
                }else if(temp.isDirectory()){
                    codeEncrypt(temp.getAbsolutePath());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void codeDecrypt(String path){
        try{
            List<String> exList = new ArrayList<>(Arrays.asList("js", "css"));
            File srcFile = new File(path);
            File[] files = srcFile.listFiles();
            for(File temp : files){
                if(temp.isFile()){
                    String tempNmae = temp.getName();
                    String extension = tempNmae.split("[.]")[1];
                    if(exList.contains(extension)){
                        String content = FileUtils.readFileToString(temp);
                        if(StringUtils.isNotBlank(content)){
                            // DES is undone first and Base64 second, the reverse of codeEncrypt,
                            // and the UTF-8 bytes are then turned back into the source text.
                            content = DESUtil.getInstance().decrypt(content);
                            content = new String(Base64.decodeBase64(content.getBytes(StandardCharsets.UTF_8)), "UTF-8");
                            // Overwrites the file in place with the restored text.
                            FileUtils.writeStringToFile(temp, content, false);
                        }
                    }
                }else if(temp.isDirectory()){
                    codeDecrypt(temp.getAbsolutePath());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
