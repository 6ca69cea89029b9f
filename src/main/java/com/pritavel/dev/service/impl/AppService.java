/*
 * Builds the directory tree of an app version and marks each entry as additional, modified,
 * constant or deleted against another version. A version comes either from a stored archive id or
 * from a directory path. An archive is copied to a temp file under the root path and unzipped.
 * readTree then finds ecode.json, takes its first folder entry as the root, and readFile fills
 * that root from the appId subdirectory on disk. compare checks its inputs, and mergeTree walks
 * both trees by child name and type, writing statuses onto the current tree. Trees are changed in
 * place and returned.
 */
package com.pritavel.dev.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.entry.TreeType;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

import weaver.file.ImageFileManager;

public class AppService {
    /**
     * Equal ids return the current tree after a single read, with no merge, so it keeps the
     * statuses readFile gave it.
     */
    public TreeType compare(String appId, int currentId, int lastId, String status) throws Exception {
        TreeType currentTree = readTree(currentId, appId, status);
        if (currentId == lastId) {
            return currentTree;
        } else {
            TreeType lastTree = readTree(lastId, appId, status);
            return compare(appId, currentTree, lastTree);
        }
    }

    public TreeType compare(String appId, String currentPath, String lastPath, String status) throws Exception {
        TreeType currentTree = readTree(currentPath, appId, status);
        // Paths are compared as plain strings, so one directory written with and without a
        // trailing separator is read twice and merged.
        if (StringUtils.equals(currentPath, lastPath)) {
            return currentTree;
        } else {
            TreeType lastTree = readTree(lastPath, appId, status);
            return compare(appId, currentTree, lastTree);
        }
    }

    public TreeType compare(String appId, TreeType currentTree, TreeType lastTree) throws Exception {
        // appId is only checked for blank here, after both trees have already been read.
        if (StringUtils.isBlank(appId)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        return compare(currentTree, lastTree);
    }

    /**
     * 读取一个注册应用的目录树
     */
    public TreeType readTree(int appVersionId, String appId, String status) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        CodeEditDao codeDao = new CodeEditDao();
        try {
            String rootPath = EcodeUtil.getRootPath();
            // A missing stored file or a blank recorded name yields null, which compare turns into
            // APP_VERSION_NOT_EXISTS when it is the current version.
            inputStream = ImageFileManager.getInputStreamById(appVersionId);
            String imageFileName = codeDao.imageFileName(appVersionId);
            if (inputStream == null || StringUtils.isBlank(imageFileName)) {
                return null;
            }

            // 生成临时文件然后解压读取目录树
            String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
            File dir = new File(tmpPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The temp file takes the stored file name, and the output stream below truncates any
            // earlier copy with that name.
            File fp = new File(tmpPath, imageFileName);
            if (!fp.exists()) {
                FileUtils.touch(fp);
            }

            fileOutputStream = new FileOutputStream(fp);
            byte[] b = new byte[1024];
            int length = -1;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; a zero-length
            // read also ends the loop.
            while ((length = inputStream.read(b)) > 0) {
                fileOutputStream.write(b, 0, length);
            }
            // Closed before unzipping so every byte is flushed; closing it again in finally has no
            // further effect.
            fileOutputStream.close();

            // 解压文件
            String sourcePath = fp.getPath();
            String targetPath = tmpPath;
            // The path returned by the unzip helper is used as the directory that should hold
            // ecode.json.
            String emptyZipPath = ZipUtil.unzip(sourcePath, targetPath);
            return readTree(emptyZipPath, appId, status);
        } catch (Exception e) {
            // Any failure while fetching, copying or unzipping is printed and becomes a null tree.
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TreeType readTree(String path, String appId, String status) {
        // A trailing separator is added so "ecode.json" and appId can be appended directly; a null
        // path throws here.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        CompatibleService cpService = new CompatibleService();
        // 查找ecode.json并读取
        String ecodePath = path + "ecode.json";
        File ecodeFile = new File(ecodePath);
        if (ecodeFile.exists()) {
            List<TreeType> list = cpService.getEcode(ecodeFile);
            TreeType root = readList(list);// 获取第一个folder节点作为根目录
            if (root != null) {
                // Files are read from the appId subdirectory beside ecode.json, not from the
                // directory that holds ecode.json.
                String cate = path + appId;
                root = readFile(cate, root, status);
                return root;
            }
        }
        return null;
    }

    /**
     * 从ecode.json中读取目录树
     */
    public TreeType readList(List<TreeType> treeTypeList) {
        try {
            // Depth-first search for the first entry typed "folder". A non-folder entry that has
            // children returns its subtree's answer, null included, so later siblings are tried
            // only after earlier non-folder entries with no children. A null list is caught and
            // gives null.
            for (TreeType treeType : treeTypeList) {
                if ("folder".equals(treeType.getTreeType())) {
                    return treeType;
                } else {
                    List<TreeType> child = treeType.getChildren();
                    if (child != null) {
                        return readList(child);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将磁盘上的目录结构转换为树结构
     */
    public TreeType readFile(String path, TreeType treeType, String status) {
        try {
            // A blank status defaults to "additional", which every folder and file node read from
            // disk then carries.
            if (StringUtils.isBlank(status)) {
                status = "additional";
            }

            TreeType tree = null; // 目录树
            File filePath = new File(path);

            List<TreeType> folderChildTT = new ArrayList<TreeType>();
            try {
                // 提取配置信息
                Map<String, Object> confParams = treeType.getConfParams();
                // When the root has config.js and config_default.js settings, their content goes
                // into a synthetic "config" folder of two file nodes, all marked "constant" and
                // placed first among the children. If either entry is absent or not a JSONObject,
                // the lookup or cast throws, the error is caught, and no config folder is added.
                if (confParams != null) {
                    JSONObject settingJson = (JSONObject) confParams.get("config.js");
                    JSONObject settingDefaultJson = (JSONObject) confParams.get("config_default.js");

                    String settingContent = settingJson.getString("content");
                    String settingDefaultContent = settingDefaultJson.getString("content");
                    TreeType configTreeType = new TreeType();
                    configTreeType.setTreeType("file");
                    configTreeType.setId(EcodeUtil.uuid());
                    configTreeType.setContent(settingContent);
                    configTreeType.setName("config.js");
                    configTreeType.setStatus("constant");

                    TreeType configDefaultTreeType = new TreeType();
                    configDefaultTreeType.setTreeType("file");
                    configDefaultTreeType.setId(EcodeUtil.uuid());
                    configDefaultTreeType.setContent(settingDefaultContent);
                    configDefaultTreeType.setName("config_default.js");
                    configDefaultTreeType.setStatus("constant");

                    TreeType configFolderTreeType = new TreeType();
                    configFolderTreeType.setTreeType("folder");
                    configFolderTreeType.setId(EcodeUtil.uuid());
                    configFolderTreeType.setName("config");
                    configFolderTreeType.setStatus("constant");
                    List<TreeType> tempChildList = new ArrayList<>(2);
                    tempChildList.add(configTreeType);
                    tempChildList.add(configDefaultTreeType);
                    configFolderTreeType.setChildren(tempChildList);
                    folderChildTT.add(configFolderTreeType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing directory leaves only the config folder, if one was built, as children.
            if (filePath.exists()) {
                File[] files = filePath.listFiles();
                for (File fp : files) {
                    String fileName = fp.getName();
                    // Entries whose names start with "compiled_" are left out of the tree.
                    if (fileName.startsWith("compiled_")) {
                        continue;
                    }

                    boolean isResourceFolder = false;
                    // Every "${" is stripped from the shown name, so "${res" becomes "res". For a
                    // file the flag limits which content is read below; for a directory it changes
                    // only the name, and its children are read normally.
                    if (fileName.startsWith("${")) { // 资源文件夹
                        fileName = fileName.replaceAll("\\$\\{", "");
                        isResourceFolder = true;
                    }
                    if (fp.isDirectory()) { // 如果是文件夹则递归获取其所有子节点
                        tree = new TreeType();
                        tree.setTreeType("folder");
                        tree.setName(fileName);
                        // The recursion fills the new folder's children, and status and id are
                        // then set on the node it returns.
                        tree = readFile(fp.getPath(), tree, status);

                        tree.setStatus(status);
                        tree.setId(EcodeUtil.uuid());
                        folderChildTT.add(tree);
                    } else if (fp.isFile()) { // 如果是文件则生成叶节点
                        tree = new TreeType();
                        String md5;
                        // This MD5 hex digest is what mergeTree compares first; try-with-resources
                        // closes the stream even when hashing fails.
                        try (FileInputStream fis = new FileInputStream(fp)) {
                            md5 = DigestUtils.md5Hex(fis);
                        }

                        tree.setTreeType("file");
                        tree.setName(fileName);
                        tree.setMd5(md5);
                        tree.setStatus(status);
                        // Such files keep their content only for .js, .css and .md names; any
                        // other file gets a digest but no content.
                        if (isResourceFolder) { // 如果是resource文件夹，则只对js,css,md文件读取内容
                            if (fileName.endsWith(".js") || fileName.endsWith(".css") || fileName.endsWith(".md")) {
                                tree.setContent(FileUtils.readFileToString(fp));
                            }
                        } else {
                            tree.setContent(FileUtils.readFileToString(fp));
                        }
                        tree.setId(EcodeUtil.uuid());
                        folderChildTT.add(tree);
                    }
                }
            }

            // Replaces the node's children with the config folder, if built, followed by the disk
            // entries in listFiles order.
            treeType.setChildren(folderChildTT);
        } catch (Exception e) {
            // A failure before the children are set leaves them as they were, and the node is
            // still returned.
            e.printStackTrace();
        }

        return treeType;
    }

    public TreeType readFile(String path, TreeType treeType) {
        return readFile(path, treeType, "additional");
    }

    /**
     * 比较两个树形目录结构
     *
     * @param current 当前版本
     * @param last    上一版本
     * @throws EcodeException 当前版本不存在时
     */
    public TreeType compare(TreeType current, TreeType last) throws EcodeException {
        // A missing current version is an error, while a missing last version returns the current
        // tree with its read-time statuses.
        if (current == null) {
            throw new EcodeException(ExceptionEnum.APP_VERSION_NOT_EXISTS);
        }
        if (last == null) {
            return current;
        }
        current = mergeTree(current, last);
        return current;
    }

    /**
     * t1 is the current tree and t2 the last one. Children are paired by equal type and name:
     * matched folders become "constant" and recurse. A matched file stays "constant" when both
     * MD5s are non-blank and equal, or both are blank with equal content. Otherwise it becomes
     * "modified" and keeps the last content as its old content.
     */
    public TreeType mergeTree(TreeType t1, TreeType t2) {
        try {
            String t1Name = t1.getName();
            List<TreeType> t1Child = t1.getChildren();
            String t2Name = t2.getName();
            List<TreeType> t2Child = t2.getChildren();
            if (!StringUtils.equals(t1Name, t2Name)) {
            }
            List<TreeType> list = new ArrayList<>(1);
            List<TreeType> t1Del = new ArrayList<>(1);
            List<TreeType> t2Del = new ArrayList<>(1);
            // Every pair is compared, costing c*l checks for c current and l last children, and a
            // duplicate name on either side can match more than once.
            for (TreeType t1c : t1Child) {
                String t1cName = t1c.getName();
                String t1cTyp = t1c.getTreeType();
                for (TreeType t2c : t2Child) {
                    String t2cName = t2c.getName();
                    String t2cTyp = t2c.getTreeType();
                    if (StringUtils.equals(t1cTyp, t2cTyp) && StringUtils.equals(t1cName, t2cName)) {
                        if ("folder".equals(t1cTyp)) {
                            // 通过递归比较两个文件夹
                            t1c.setStatus("constant");
                            t2c.setStatus("constant");
                            t1c = mergeTree(t1c, t2c);
                            t1Del.add(t1c);
                            t2Del.add(t2c);
                            list.add(t1c);
                        } else if ("file".equals(t1cTyp)) {
                            // 直接比较两个文件
                            String t1cMd5 = t1c.getMd5();
                            String t2cMd5 = t2c.getMd5();
                            boolean mergeAble = false;
                            // Example: digests "x" and "x" merge. When one digest is blank and the
                            // other is not, the two never merge even with equal content, so the
                            // file is marked modified.
                            if (StringUtils.isNotBlank(t1cMd5) && StringUtils.isNotBlank(t2cMd5)
                                    && t1cMd5.equals(t2cMd5)) {
                                mergeAble = true;
                            }
                            if (StringUtils.isBlank(t1cMd5) && StringUtils.isBlank(t2cMd5) &&
                                    StringUtils.equals(t1c.getContent(), t2c.getContent())) {
                                mergeAble = true;
                            }
                            if (mergeAble) {
                                t1c.setStatus("constant");
                                t1Del.add(t1c);
                                t2Del.add(t2c);
                                list.add(t1c);
                            } else {
                                t1c.setStatus("modified");
                                t1c.setOldContent(t2c.getContent());
                                t1Del.add(t1c);
                                t2Del.add(t2c);
                                list.add(t1c);
                            }
                        }
                    }
                }
            }

            // removeAll strips the matched entries out of both original child lists, so whatever
            // remains in t1 is new and whatever remains in t2 was removed.
            t1Child.removeAll(t1Del);
            t2Child.removeAll(t2Del);
            for (TreeType t1c : t1Child) {
                t1c.setStatus("additional");// 新增的文件
                // New entries get an empty old content.
                t1c.setOldContent("");
                list.add(t1c);
            }
            // Entries found only in the last version are appended as "deleted", so the merged list
            // holds matched entries first, then added ones, then deleted ones.
            for (TreeType t2c : t2Child) {
                t2c.setStatus("deleted");// 已经删除的文件
                list.add(t2c);
            }
            // The merged list replaces t1's children, so nodes taken from t2 as deleted now sit
            // under t1 as well.
            t1.setChildren(list);
        } catch (Exception e) {
            // Any failure, such as a null child list on either side, is printed, and t1 is
            // returned with whatever statuses were set before it.
            e.printStackTrace();
        }

        return t1;
    }
}
