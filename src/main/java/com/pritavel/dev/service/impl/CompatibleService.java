/*
 * Exports code folders into a zip package and imports such packages back into the database. Export
 * writes each folder's tree into a temporary directory, then describes the folders and their type
 * hierarchy as TreeType nodes in ecode.json. It zips that directory and returns the package name.
 * Import unzips an uploaded file and reads ecode.json by trying four formats in turn, then marks
 * which nodes already exist. It then walks the node tree: "type" nodes become FolderType rows, and
 * "folder" nodes are rebuilt from the unzipped directory of the same id, with version backups,
 * authorization records and optional release.
 */
package com.pritavel.dev.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.AppVersion;
import com.pritavel.dev.bean.Authorized;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.FolderType;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.AppVersionDao;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.FolderVersionDao;
import com.pritavel.dev.entry.AppAuthManager;
import com.pritavel.dev.entry.TreeType;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DESUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.LicenseUtil;
import com.pritavel.dev.util.ZipUtil;
import com.module.portal.theme.util.PortalTsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSetTrans;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.hrm.User;

/**
 * Holds no fields; every method creates the DAOs and services it needs, so calls share nothing
 * through the instance.
 */
public class CompatibleService {


    /**
     * Exports with the type hierarchy included and every folder node unlocked. Returns the package
     * name, or null for blank input.
     */
    public String export(String folderIds) throws Exception {
        return this.exportZip(folderIds, true, false, null, null);
    }

    /**
     * Same as the one-argument export, but marks every folder node written to ecode.json with the
     * given lock flag.
     */
    public String export(String folderIds, boolean islocked) throws Exception {
        return this.exportZip(folderIds, true, islocked, null, null);
    }

    /**
     * Builds the package in EXPORT_TMPFILE under a name made of the current millis followed by a
     * dash-free UUID; for example, time 123 and UUID abc give 123abc. That same name is returned
     * and passed to zipTmpFile, so callers locate the zip by it. replaceId and user are handed
     * unchanged to createCompleteTree for each folder.
     */
    public String exportZip(String folderIds, boolean withType, boolean islocked, String replaceId, User user) throws Exception {
        if (StringUtils.isBlank(folderIds)) {
            return null;
        }
        // Input made only of commas, such as ",", splits to an empty array, which this check turns
        // into null.
        String[] fids = folderIds.split(",");
        if (fids == null || fids.length == 0) {
            return null;
        }
        EcodeService service = new EcodeService();
        CodeEditDao editDao = new CodeEditDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        String rootPath = EcodeUtil.getRootPath();
        long timestamp = System.currentTimeMillis();
        // The UUID suffix keeps two exports started in the same millisecond from sharing a
        // directory.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String root = timestamp + uuid;
        String exportPath = rootPath + PathConst.EXPORT_TMPFILE + root;
        File tmpFile = new File(exportPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        // Ids are trimmed, so "a, b" works. An id whose folder does not exist gets no directory,
        // and ecodeList, which re-splits the same string, also drops it from the tree.
        for (int i = 0; i < fids.length; i++) {
            String id = fids[i].trim();
            boolean checkFolder = folderDao.checkFolderExist(id);
            if (checkFolder) {
                String targetPath = exportPath + File.separator + id;
                service.createCompleteTree(targetPath, id, replaceId, user);
            }
        }
        // ecode.json sits beside the per-folder directories at the package root, which is where
        // importCheck and importDemo look for it.
        String ecodePath = exportPath + File.separator + "ecode.json";
        File ecode = new File(ecodePath);
        if (!ecode.exists()) {
            FileUtils.touch(ecode);
        }
        // Each id yields its own chain from its top type down to the folder. Two folders in the
        // same type therefore produce two top-level nodes with the same id, which mergeTreeList
        // folds into one before the file is written.
        List<TreeType> typeList = ecodeList(folderIds, withType, islocked);
        typeList = mergeTreeList(typeList);
        writeEcode(ecode, typeList);
        // The zip is made before the directory is removed. A failed delete is only printed, so the
        // package name is still returned.
        editDao.zipTmpFile(exportPath, root);
        try {
            FileUtils.forceDelete(tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Packages the given apps as one project under typeId and writes ecode.json encrypted through
     * writeEcodeDes. Returns the package name under "root" and the plain JSON of the tree under
     * "ecodeJson". Returns null for a blank typeId. Throws EMPTY_PROJECT for an empty app list,
     * and OPERATING_NOT_PERMIT for two fixed type ids and for types flagged as official plugins.
     */
    public Map<String, Object> applyProject(User user, String typeId, List<String> appIds, String replaceId) throws Exception {
        if (StringUtils.isBlank(typeId)) {
            return null;
        }
        if (appIds.size() == 0) {
            throw new EcodeException(ExceptionEnum.EMPTY_PROJECT);
        }
        // These two fixed ids are refused outright; the query below also refuses any type whose
        // officialplugin column is "y". The first id is the same parent id typeTree gives folders
        // exported without type information.
        if ("f7dc85d3db774409b45d82b4f91668c6".equals(typeId) || "7e22d9ffce3f4fcf90711c368d0e5606".equals(typeId)) {
            throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
        }
        Map<String, Object> res = new HashMap<>(2);
        RecordSetTrans rs = new RecordSetTrans();
        rs.executeQuery("select officialplugin from cloudstore_foldertype where id = ?", typeId);
        if (rs.next()) {
            String officialPlugin = rs.getString("officialplugin");
            if ("y".equals(officialPlugin)) {
                throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
            }
        }
        boolean checkIfProject = false;
        String typeName = null;
        // Only name and flownum are used; CodeEditUtil.flowName combines them into the prefix of
        // the package directory. If no row matches, typeName stays null, and string concatenation
        // then gives a directory name starting with "null".
        String checkIfProjectSql = "select id,businesstype,name,flownum from cloudstore_foldertype where id = ? ";
        rs.executeQuery(checkIfProjectSql, typeId);
        if (rs.next()) {
            String businesstype = rs.getString("businesstype");
            String name = rs.getString("name");
            int flownum = rs.getInt("flownum");
            typeName = CodeEditUtil.flowName(name, flownum);
        }
        String folderName = "doc";
        String attribute = "doc";
        // The project must hold a non-deleted folder named doc with attribute doc. Otherwise the
        // else branch ends with EMPTY_PROJECT_DOC.
        rs.executeQuery("select id from cloudstore_codefolder where deleted = 0 and foldertype = ? and name = ? and attribute = ? ", typeId, folderName, attribute);
        if (rs.next()) {
            EcodeService service = new EcodeService();
            CodeEditDao editDao = new CodeEditDao();
            String rootPath = EcodeUtil.getRootPath();
            long timestamp = System.currentTimeMillis();
            // Unlike exportZip, the name is the flow name followed by the timestamp with no UUID;
            // for example, name P at time 123 gives P123.
            String root = typeName + timestamp;
            String exportPath = rootPath + PathConst.EXPORT_TMPFILE + root;
            File tmpFile = new File(exportPath);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            // Each app id is exported without the existence check exportZip makes; projectTree
            // later skips ids with no folder row.
            for (int i = 0; i < appIds.size(); i++) {
                String id = appIds.get(i).trim();
                String targetPath = exportPath + File.separator + id;
                service.createCompleteTree(targetPath, id, replaceId, user);
            }
            String ecodePath = exportPath + File.separator + "ecode.json";
            File ecode = new File(ecodePath);
            if (!ecode.exists()) {
                FileUtils.touch(ecode);
            }
            List<TreeType> typeList = new ArrayList<>();
            // A failure while building the tree is printed and leaves typeList empty, so the
            // package is still written, with an empty datas list.
            try {
                TreeType type = projectTree(typeId, appIds);
                if (type != null) {
                    typeList.add(type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the file is encrypted, an importer reads it through getEcodeDes, which
            // getEcode tries first.
            writeEcodeDes(ecode, typeList);
            editDao.zipTmpFile(exportPath, root);
            try {
                FileUtils.forceDelete(tmpFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            res.put("root", root);
            // The caller receives the same tree unencrypted, so it can be shown or stored without
            // decrypting the package.
            res.put("ecodeJson", JSON.toJSONString(typeList));
            return res;
        } else {
            Folder folder = new Folder();
            new CodeEditDao().importFolder(folder);
            throw new EcodeException(ExceptionEnum.EMPTY_PROJECT_DOC);
        }
    }



    /**
     * Writes the list as a JSON object with the single key datas, overwriting the file. Its shape,
     * an object whose datas value is an array of node objects, is what getEcodeJsonv0 parses back.
     * Any exception is printed and the method returns normally, so callers cannot tell that the
     * write failed.
     */
    public static void writeEcode(File file, List<TreeType> list) {
        ObjectOutputStream oo = null;
        FileOutputStream fos = null;
        try {
            JSONObject ecode = new JSONObject();
            JSONArray array = new JSONArray();
            for (TreeType tree : list) {
                String data = JSONObject.toJSONString(tree);
                array.add(data);
            }
            ecode.put("datas", list);
            FileUtils.writeStringToFile(file, ecode.toJSONString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (oo != null) {
                    oo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes {"datas": list}, encrypts that whole string with DESUtil, and stores the
     * ciphertext as the string value of a new datas key. This gives two layers, which getEcodeDes
     * removes in reverse order. As with writeEcode, failures are printed and not reported.
     */
    public static void writeEcodeDes(File file, List<TreeType> list) {
        ObjectOutputStream oo = null;
        FileOutputStream fos = null;
        try {
            JSONObject ecode = new JSONObject();
            ecode.put("datas", list);
            String json = ecode.toJSONString();
            json = DESUtil.getInstance().encrypt(json);
            JSONObject datas = new JSONObject();
            datas.put("datas", json);
            // The last argument false makes the write replace any existing content instead of
            // appending.
            FileUtils.writeStringToFile(file, datas.toJSONString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (oo != null) {
                    oo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the readers in a fixed order: encrypted, double-layer JSON, Java-serialized list, then
     * the single-layer datas array. Each reader returns null on any exception, so the first one
     * that parses wins, and null is returned only when all four fail.
     */
    public static List<TreeType> getEcode(File file) {
        List<TreeType> list = null;
        list = getEcodeDes(file);
        if (list == null) {
            list = getEcodeJson(file);
            if (list == null) {
                list = getEcodeObject(file);
                if (list == null) {
                    list = getEcodeJsonv0(file);
                    return list;
                }
            }
        }
        return list;
    }

    /**
     * @param file:
     * @apiNote: des
     * @return:
     */
    public static List<TreeType> getEcodeDes(File file) {
        // Expects {"datas": cipher}, where the decrypted text is itself {"datas": [ ... ]}. Each
        // array element is taken as a string and parsed into a TreeType. Any read, decrypt or
        // parse failure returns null, so getEcode moves on to the next format.
        try {
            List<TreeType> list = new ArrayList<>();
            String content = FileUtils.readFileToString(file);
            JSONObject res = JSON.parseObject(content);
            String des = res.getString("datas");
            des = DESUtil.getInstance().decrypt(des);
            JSONObject json = JSONObject.parseObject(des);
            String datas = json.getString("datas");
            JSONArray array = JSONArray.parseArray(datas);
            for (int i = 0; i < array.size(); i++) {
                String tmp = array.getString(i);
                TreeType type = JSON.parseObject(tmp, TreeType.class);
                list.add(type);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param file:
     * @apiNote:  json
     * @return:
     */
    public static List<TreeType> getEcodeJson(File file) {
        // Same double layer as getEcodeDes without decryption: the outer datas value must be a
        // JSON object string that holds an inner datas array. When the outer value is an array, as
        // writeEcode produces, parseObject fails and null is returned.
        try {
            List<TreeType> list = new ArrayList<>();
            String content = FileUtils.readFileToString(file);
            JSONObject res = JSON.parseObject(content);
            String des = res.getString("datas");
            JSONObject json = JSONObject.parseObject(des);
            String datas = json.getString("datas");
            JSONArray array = JSONArray.parseArray(datas);
            for (int i = 0; i < array.size(); i++) {
                String tmp = array.getString(i);
                TreeType type = JSON.parseObject(tmp, TreeType.class);
                list.add(type);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the single-layer form {"datas": [ ... ]} produced by writeEcode. An outer value that
     * is not an array makes parseArray throw, and the method returns null.
     */
    public static List<TreeType> getEcodeJsonv0(File file) {
        try {
            List<TreeType> list = new ArrayList<>();
            String content = FileUtils.readFileToString(file);
            JSONObject res = JSON.parseObject(content);
            String des = res.getString("datas");
            JSONArray array = JSONArray.parseArray(des);
            for (int i = 0; i < array.size(); i++) {
                String tmp = array.getString(i);
                TreeType type = JSON.parseObject(tmp, TreeType.class);
                list.add(type);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param file:
     * @apiNote:  object
     * @return:
     */
    public static List<TreeType> getEcodeObject(File file) {
        // Treats the whole file as one Java-serialized object. A JSON file fails when
        // ObjectInputStream reads the stream header, and null is returned.
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // The cast is unchecked, so a list with other element types only fails later, when an
            // element is used as a TreeType.
            List<TreeType> list = (List<TreeType>) ois.readObject();
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the uploaded file with this id into UPLOAD_TMPFILE under its stored file name, unzips
     * it there, and returns {"typeList": nodes}, each node marked by checkTreeList. Throws
     * IMAGEFILE_NOT_FOUND when the stream or the name is missing, and ILLEGAL_ZIP when the
     * extracted root has no ecode.json. The copied zip stays on disk for importDemo to unzip
     * again.
     */
    public Map<String, Object> importCheck(int fileId) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        CodeEditDao editDao = new CodeEditDao();
        try {
            String rootPath = EcodeUtil.getRootPath();
            is = ImageFileManager.getInputStreamById(fileId);
            // The stored name is needed both to place the copy and to let importDemo find the same
            // file later.
            String imageFileName = editDao.imageFileName(fileId);
            if (is == null || StringUtils.isBlank(imageFileName)) {
                throw new EcodeException(ExceptionEnum.IMAGEFILE_NOT_FOUND);
            }
            String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
            File upload = new File(tmpPath);
            if (!upload.exists()) {
                upload.mkdirs();
            }
            // If a file with this name already exists, the FileOutputStream below truncates and
            // overwrites it.
            File tmp = new File(tmpPath, imageFileName);
            if (!tmp.exists() || !tmp.isFile()) {
                FileUtils.touch(tmp);
            }
            fos = new FileOutputStream(tmp);
            byte[] b = new byte[1024];
            int length = -1;
            // Copies in 1024-byte chunks until read reports no more bytes.
            while ((length = is.read(b)) > 0) {
                fos.write(b, 0, length);
            }
            // Closed before unzipping so the archive is complete on disk when ZipUtil reads it;
            // the finally block closes it again.
            fos.close();
            String[] strs = imageFileName.split("[.]");
            String sourcePath = tmp.getPath();
            String targetPath = tmpPath;
            // ZipUtil.unzip returns the extraction directory. A trailing separator is added when
            // missing so that ecode.json can be appended directly.
            String root = ZipUtil.unzip(sourcePath, targetPath);
            if (!root.endsWith(File.separator)) {
                root += File.separator;
            }
            String ecodePath = root + "ecode.json";
            File ecodeFile = new File(ecodePath);
            JSONObject ecode = new JSONObject();
            if (ecodeFile.exists()) {
                List<TreeType> typeList = getEcode(ecodeFile);
                if (typeList == null) {
                    typeList = getEcode(ecodeFile);
                }
                // Setting exist on every folder and type node lets the caller choose, per folder,
                // whether to cover an existing one.
                typeList = checkTreeList(typeList);
                ecode.put("typeList", typeList);
            } else {
                throw new EcodeException(ExceptionEnum.ILLEGAL_ZIP);
            }
            return ecode;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param fileId
     * @apiNote: 导入案例
     */
    public void importDemo(int fileId, int userId, String impOp) throws Exception {
        // Runs importCheck first, which copies and unzips the upload and returns the checked tree.
        // It then unzips the same temporary zip again to get the root used for folder directories.
        // The checked tree drives the loop; the list read directly by getEcode is used only by
        // search, to copy a case type onto matching nodes.
        CodeEditDao editDao = new CodeEditDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        CodingService service = new CodingService();
        Map<String, Object> checks = importCheck(fileId);
        String imageFileName = editDao.imageFileName(fileId);
        String rootPath = EcodeUtil.getRootPath();
        String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
        File tmp = null;
        // zipName is the part before the first dot; for example, demo.v2.zip gives demo.
        String[] strs = imageFileName.split("\\.");
        String zipName = strs[0];
        tmp = new File(tmpPath, imageFileName);
        if (!tmp.exists() || !tmp.isFile()) {
            FileUtils.touch(tmp);
        }
        String sourcePath = tmp.getPath();
        String targetPath = tmpPath;
        // Unzipping again into the same target yields the directory that holds ecode.json and one
        // subdirectory per exported folder id.
        String root = ZipUtil.unzip(sourcePath, targetPath);
        if (!root.endsWith(File.separator)) {
            root += File.separator;
        }
        try {
            File ecodeFile = new File(root + "ecode.json");
            if (!ecodeFile.exists()) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_ZIP);
            }
            JSONObject ecode = new JSONObject();
            List<TreeType> originTypeList = null;
            if (ecodeFile.exists()) {
                originTypeList = getEcode(ecodeFile);
            }
            // impOp is expected to be a JSON object string; a parse error is printed and impParams
            // stays null.
            JSONObject impParams = null;
            try {
                if (StringUtils.isNotBlank(impOp)) {
                    impParams = JSONObject.parseObject(impOp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or missing list returns at once, before autoWriteInit runs and before the
            // temporary zip is deleted.
            List<TreeType> typeList = (List<TreeType>) checks.get("typeList");
            if (typeList == null || typeList.size() == 0) {
                return;
            }
            // Each top-level node has its own try, so a failing node is printed and the remaining
            // nodes are still imported.
            for (int i = 0; i < typeList.size(); i++) {
                try {
                    TreeType tree = typeList.get(i);
                    // search copies the case type from the first original node, and only when its
                    // id equals this node's id.
                    tree = search(tree, originTypeList);
                    String typeId = tree.getId();
                    String typeName = tree.getName();
                    typeName = CodeEditUtil.exportRegex(typeName);
                    String parentId = tree.getParentId();
                    String treeType = tree.getTreeType();
                    // A top-level folder gets a fresh id, so importing the same demo twice creates
                    // two folders. Its exported id goes into impParams as originFolderId and into
                    // initialAppId. importFolder then falls back to the directory of that exported
                    // id, because none exists under the new one.
                    if ("folder".equalsIgnoreCase(treeType)) {
                        tree.setId(EcodeUtil.uuid());
                        impParams.put("originFolderId", typeId);
                        tree.setInitialAppId(typeId);
                        importFolder(tree, root, userId, impParams);
                        String demoType = tree.getDemoType();
                        try {
                            if (StringUtils.isNotBlank(demoType)) {
                                // For the two portal demo types, a theme is saved under a new
                                // UUID, and the imported folder's stored portal id is replaced
                                // with it.
                                if ("portalTheme".equals(demoType) || "portalElementLib".equals(demoType)) {
                                    String portalUuid = EcodeUtil.uuid();
                                    String name = tree.getName();
                                    new PortalTsUtils().save("theme", name, portalUuid);
                                    CodeFolderDao folderDao = new CodeFolderDao();
                                    folderDao.replacePortalId(tree.getId(), portalUuid);
                                }
                            }
                            // If the package root also holds ecology_dev.zip, it is copied into
                            // the setup directory under CLOUDSTORE_ECODE. Failures here are
                            // printed and do not undo the folder import.
                            File devFile = new File(root + "ecology_dev.zip");
                            if (devFile.exists()) {
                                File toFile = new File(EcodeUtil.getRootPath() + PathConst.CLOUDSTORE_ECODE + "setup" + File.separator + "ecology_dev.zip");
                                FileUtils.copy(devFile, toFile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A top-level type node is inserted with its exported id, name and parent.
                        // Its children are then imported through the userId and impParams overload
                        // of importTypeList.
                        List<TreeType> children = tree.getChildren();
                        FolderType type = new FolderType();
                        type.setId(typeId);
                        type.setName(typeName);
                        type.setParentId(parentId);
                        typeDao.insertType(type);
                        importTypeList(children, root, userId, impParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // autoWriteInit runs once after all nodes, whether or not each node succeeded.
        service.autoWriteInit();
        try {
            // Only the copied zip is deleted here; the extracted directory is left in place.
            File tmpFolder = new File(root);
            if (tmpFolder.exists() && tmpFolder.isDirectory()) {

            }
            if (tmp.exists() && tmp.isFile()) {
                FileUtils.forceDelete(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses withType true and coverConfig false.
     */
    public List<TreeType> ecodeList(String folderIds, boolean islocked) {
        return ecodeList(folderIds, true, islocked, false);
    }

    /**
     * Keeps coverConfig false.
     */
    public List<TreeType> ecodeList(String folderIds, boolean withType, boolean islocked) {
        return ecodeList(folderIds, withType, islocked, false);
    }

    /**
     * @param folderIds
     * @param withType
     * @param islocked
     * @param coverConfig
     * @apiNote: 生成tree text
     * @return:
     */
    public List<TreeType> ecodeList(String folderIds, boolean withType, boolean islocked, boolean coverConfig) {
        // Checks the id list, then delegates to typeListTree, which repeats the same checks.
        // coverConfig is written onto each folder node; the autoRelease import path later passes
        // it to generateConfParams.
        if (StringUtils.isBlank(folderIds)) {
            return null;
        }
        String[] fids = folderIds.split(",");
        if (fids == null || fids.length <= 0) {
            return null;
        }
        return typeListTree(folderIds, withType, islocked, coverConfig);
    }

    /**
     * @param folderIds
     * @apiNote: 区分案例类型的ecodelist
     * @return:
     */
    public List<TreeType> typeListTree(String folderIds, boolean withType, boolean islocked, boolean coverConfig) {
        // Builds one node per trimmed id. Ids whose folder is missing, or whose build throws, are
        // dropped silently. The result can therefore be shorter than the id list, and it is an
        // empty list rather than null when every id is dropped.
        if (StringUtils.isBlank(folderIds)) {
            return null;
        }
        String[] fids = folderIds.split(",");
        if (fids == null || fids.length <= 0) {
            return null;
        }
        List<TreeType> typeList = new ArrayList<>();
        for (int i = 0; i < fids.length; i++) {
            try {
                String id = fids[i].trim();
                TreeType type = typeTree(id, withType, islocked, coverConfig);
                if (type != null) {
                    typeList.add(type);
                }
            } catch (Exception e) {
            }
        }
        return typeList;
    }

    /**
     * @param folderId
     * @apiNote: 区分案例类型的ecodetree
     * @return:
     */
    public TreeType typeTree(String folderId, boolean withType, boolean islocked, boolean coverConfig) {
        // With withType, returns the chain of type nodes from the topmost reachable ancestor down
        // to this folder, each type holding exactly one child. Without it, returns the bare folder
        // node. Returns null when the folder is missing, and an empty TreeType when its type row
        // is missing.
        CodeFolderDao folderDao = new CodeFolderDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        Folder origin = folderDao.getFolder(folderId);
        if (origin == null) {
            return null;
        }
        String fName = origin.getName();
        String caseVersion = origin.getCaseVersion();
        if (withType) {
            TreeType treeType = new TreeType();
            String typeId = origin.getFolderType();
            FolderType folderType = typeDao.get(typeId);
            if (folderType == null) {
                return treeType;
            }
            String typeName = folderType.getName();
            String parentId = folderType.getParentId();
            TreeType folder = new TreeType();
            folder.setTreeType("folder");
            folder.setId(folderId);
            folder.setParentId(typeId);
            folder.setHasChild(true);
            folder.setName(fName);
            folder.setLockFlag(islocked);
            folder.setCoverConfig(coverConfig);
            folder.setShareMd(origin.getShareMd());
            folder.setDebugMode(origin.getDebugMode());
            folder.setConfParams(folderDao.confParams(folderId));
            if (StringUtils.isNotBlank(caseVersion)) {
                folder.setCaseVersion(caseVersion);
            }
            List<TreeType> folderList = new ArrayList<>(1);
            folderList.add(folder);
            treeType.setTreeType("type");
            treeType.setId(typeId);
            treeType.setName(typeName);
            treeType.setParentId(parentId);
            treeType.setHasChild(true);
            treeType.setChildren(folderList);
            // A type directly under root, or with a blank parent, is returned as it is; for
            // example, folder F in type T under root gives T with child F.
            String pId = parentId;
            if ("root".equals(pId) || StringUtils.isBlank(pId)) {
                return treeType;
            }
            TreeType tmp = treeType;
            // Each pass wraps the current node in its parent type and moves pId up one level,
            // stopping at root or at a parent id that has no row. For example, F in T2 under T1
            // under root gives T1 with child T2, which holds F.
            while (!"root".equals(pId) || StringUtils.isBlank(pId)) {
                FolderType tempType = typeDao.get(pId);
                if (tempType == null) {
                    break;
                }
                String name = tempType.getName();
                String tmpId = tempType.getParentId();
                List<TreeType> types = new ArrayList<>();
                types.add(tmp);
                TreeType ft = new TreeType();
                ft.setTreeType("type");
                ft.setId(pId);
                ft.setName(name);
                ft.setChildren(types);
                ft.setParentId(tmpId);
                ft.setHasChild(true);
                pId = tmpId;
                tmp = ft;
            }
            return tmp;
        }
        // Without type information, the folder is attached to the first fixed id that applyProject
        // refuses, and caseVersion is not copied.
        TreeType folder = new TreeType();
        folder.setTreeType("folder");
        folder.setId(folderId);
        folder.setShareMd(origin.getShareMd());
        folder.setDebugMode(origin.getDebugMode());
        folder.setParentId("f7dc85d3db774409b45d82b4f91668c6");
        folder.setHasChild(true);
        folder.setName(fName);
        folder.setLockFlag(islocked);
        folder.setCoverConfig(coverConfig);
        folder.setConfParams(folderDao.confParams(folderId));
        return folder;
    }

    /**
     * Builds one type node under root holding a folder node for each app that exists. Each folder
     * node has businessId set to typeId and has lock and coverConfig off; missing apps are
     * skipped. Returns null for a blank type, a null or empty list, or an unknown type.
     */
    public TreeType projectTree(String typeId, List<String> appIds) {
        if (StringUtils.isBlank(typeId) || appIds == null || appIds.size() == 0) {
            return null;
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        FolderType folderType = typeDao.get(typeId);
        if (folderType == null) {
            return null;
        }
        List<TreeType> children = new ArrayList<>(appIds.size());
        for (String id : appIds) {
            TreeType folder = new TreeType();
            folder.setTreeType("folder");
            Folder origin = folderDao.getFolder(id);
            if (origin == null) {
                continue;
            }
            folder.setId(id);
            folder.setName(origin.getName());
            folder.setParentId(typeId);
            folder.setHasChild(true);
            folder.setLockFlag(false);
            folder.setCoverConfig(false);
            folder.setShareMd(origin.getShareMd());
            folder.setDebugMode(origin.getDebugMode());
            folder.setConfParams(folderDao.confParams(id));
            folder.setBusinessId(typeId);
            if (StringUtils.isNotBlank(origin.getCaseVersion())) {
                folder.setCaseVersion(origin.getCaseVersion());
            }
            children.add(folder);
        }
        TreeType type = new TreeType();
        type.setTreeType("type");
        type.setId(typeId);
        type.setName(folderType.getName());
        type.setHasChild(true);
        type.setParentId("root");
        type.setChildren(children);
        return type;
    }

    /**
     * @param children
     * @param unZipPath
     * @param userid
     * @param impParams
     * @apiNote: 导入treeList
     * @return:
     */
    public void importTypeList(List<TreeType> children, String unZipPath, int userid, JSONObject impParams) {
        // Sends each child by treeType to importFolder or importType, and importType recurses back
        // here for nested types. Each child has its own catch, so one failure does not stop its
        // siblings. Nodes of any other tree type are ignored.
        if (children == null || children.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < children.size(); i++) {
                try {
                    TreeType tree = children.get(i);
                    String treeType = tree.getTreeType();
                    if ("folder".equals(treeType)) {
                        importFolder(tree, unZipPath, userid, impParams);
                    } else if ("type".equals(treeType)) {
                        importType(tree, unZipPath, userid, impParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param folder
     * @param unZipPath
     * @param userId
     * @apiNote: 导入treeFolder
     * @return:
     */
    public void importFolder(TreeType folder, String unZipPath, int userId, JSONObject impParams) {
        // Imports one folder node from unZipPath. impParams holds options for each folder, keyed
        // by folder id, as a JSON string such as {"cover":"n","autoRelease":"y"}; it also holds
        // shared keys actionType, restoreId, recordVersion and originFolderId. An existing folder
        // is either backed up, deleted and rebuilt under the same id (cover, the default), or left
        // alone while a copy is imported under a new id. A new folder is built under its own id.
        CodeFolderDao folderDao = new CodeFolderDao();
        CodeEditDao editDao = new CodeEditDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        FolderVersionDao recordDao = new FolderVersionDao();
        String flag = "n";
        boolean lockFlag = folder.getLockFlag();
        boolean isApp = false;
        try {
            String id = folder.getId();
            String name = folder.getName();
            String folderType = folder.getParentId();
            String caseType = folder.getCaseType();
            isApp = "app".equalsIgnoreCase(caseType);
            // These defaults apply when impParams is null. When parsing fails partway, values
            // already read keep their new value. For example, if impParams has no entry for this
            // id, tmp is null and getString throws after actionType, restoreId and recordVersion
            // were read, so cover stays true and autoRelease false.
            boolean cover = true;
            boolean autoRelease = false;
            String originFolderId = null;
            String actioType = "importPreserve";
            String recordVersion = "y";
            int restoreId = 0;
            try {
                if (impParams != null) {
                    originFolderId = impParams.getString("originFolderId");
                    String check = impParams.getString(id);
                    actioType = impParams.containsKey("actionType") ? impParams.getString("actionType") : "importPreserve";
                    restoreId = impParams.containsKey("restoreId") ? impParams.getIntValue("restoreId") : 0;
                    recordVersion = impParams.containsKey("recordVersion") ? impParams.getString("recordVersion") : "y";
                    JSONObject tmp = JSONObject.parseObject(check);
                    String coverParam = tmp.getString("cover");
                    if ("n".equals(coverParam)) {
                        cover = false;
                    }
                    String autoReleaseParam = tmp.getString("autoRelease");
                    if ("y".equals(autoReleaseParam)) {
                        autoRelease = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The parent type must already exist, or the node is skipped without error. importType
            // meets this by inserting the type before importing its children.
            if (!typeDao.typeExist(folderType)) {
                return;
            }
            if (!unZipPath.endsWith(File.separator)) {
                unZipPath += File.separator;
            }
            String path = unZipPath + id;
            // Falls back to the directory of the folder's exported id, which is the case when
            // importDemo gave it a new id.
            if (!new File(path).exists()) {
                path = unZipPath + originFolderId;
            }
            // A fresh 32-character id is passed to recordForImport as the parent log id for this
            // import.
            String parentLogId = UUID.randomUUID().toString().replaceAll("-", "");
            boolean folderExist = true;
            Folder origin = folderDao.getFolder(id);
            if (origin == null) {
                folderExist = false;
                origin = new Folder();
                origin.setId(id);
            }
            // The stored row takes the package's values, but deleted and status come from the
            // existing row. A folder that was released and not deleted before the import is
            // therefore released again afterwards.
            origin.setFolderType(folderType);
            origin.setName(name);
            origin.setLockFlag(lockFlag);
            origin.setCaseType(caseType);
            origin.setInitialAppId(folder.getInitialAppId());
            origin.setShareMd(folder.getShareMd());
            origin.setDebugMode(folder.getDebugMode());
            origin.setCaseVersion(folder.getCaseVersion());
            boolean encrypted = folder.isEncrypted();
            origin.setEncrypted(encrypted);
            origin.setEncoded(folder.isEncoded());
            int deleted = origin.getDeleted();
            String status = origin.getStatus();
            boolean hasReleased = false;
            if (deleted == 0 && "released".equals(status)) {
                hasReleased = true;
            }
            // Existing configuration parameters are read before any delete, from the exported id
            // when one is given, so generateConfParams can combine them with the package's values.
            Map<String, Object> originConfParams = null;
            if (StringUtils.isNotBlank(originFolderId)) {
                originConfParams = folderDao.confParams(originFolderId);
            } else {
                originConfParams = folderDao.confParams(id);
            }
            Map<String, Object> newConfParams = folder.getConfParams();
            AppVersionDao appVersionDao = new AppVersionDao();
            if (isApp) {
                origin.setCaseType("app");
            }
            // Covering first backs up the folder: an autoPreserve version when actionType was
            // given, otherwise backupBeforeUpload. It then deletes the folder physically and
            // rebuilds it under the same id. If any step throws, the method logs and returns
            // before the config, version, auth and release steps.
            if (folderExist) {
                if (cover) {
                    flag = "y";
                    try {
                        // A recordVersion of "n" skips this backup and also the version recorded
                        // after the import.
                        if (!"n".equals(recordVersion)) {
                            if (impParams != null && impParams.containsKey("actionType")) {
                                AppVersion appVersion = new AppVersion();
                                appVersion.setAppId(id);
                                appVersion.setRestoreId(restoreId);
                                appVersion.setActionType("autoPreserve");
                                appVersionDao.backup(appVersion);
                            } else {
                                appVersionDao.backupBeforeUpload(id);
                            }
                        }
                        editDao.physicalDeleteFolder(id);
                        keepTreeFile(path, userId, origin);
                        recordDao.recordForImport(parentLogId, id, flag, userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new BaseBean().writeLog("ecode导入前备份出错 appId = " + id);
                        return;
                    }
                } else {
                    // Without cover, readTreeFile gives the copy a fresh id. Every step after this
                    // uses that id, so config, version and release apply to the copy and not to
                    // the existing folder.
                    String uid = readTreeFile(path, userId, origin);
                    id = uid;
                    recordDao.recordForImport(parentLogId, uid, flag, userId);
                }
            } else {
                keepTreeFile(path, userId, origin);
                recordDao.recordForImport(parentLogId, id, flag, userId);
            }
            // Records a version after the import with the chosen actionType, for example
            // importPreserve when none was given.
            if (!"n".equals(recordVersion)) {
                AppVersion appVersion = new AppVersion();
                appVersion.setAppId(id);
                appVersion.setActionType(actioType);
                appVersionDao.backup(appVersion);
            }
            // Authorization from the package is stored only for app folders, and only when
            // checkCode accepts the code, the customer id equals LicenseUtil.getCid() and the
            // license text contains the local license code. Any exception here, including one from
            // a missing license value, is printed and ignored.
            if (isApp) {
                try {
                    Map<String, Object> authInfo = folder.getAuthInfo();
                    if (authInfo != null) {
                        String authOrderNumber = (String) authInfo.get("orderNumber");
                        String authAppId = (String) authInfo.get("appId");
                        String authType = (String) authInfo.get("applyType");
                        String authCode = (String) authInfo.get("authCode");
                        String authCusId = (String) authInfo.get("customerId");
                        String authLicense = (String) authInfo.get("license");
                        Authorized authorized = new Authorized();
                        AuthDao authDao = new AuthDao();
                        authorized.setAuthAppId(authAppId);
                        authorized.setAuthType(authType);
                        authorized.setAuthCode(authCode);
                        authorized.setRealAppId(id);
                        if (authDao.checkCode(authAppId, authCode) && StringUtils.equals(authCusId, LicenseUtil.getCid()) && authLicense.contains(LicenseUtil.getLicenseCode())) {
                            authDao.insertAuthorized(authorized);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            folderDao.generateConfParams(id, originConfParams, newConfParams);
            // Release happens when the package asks for it or when the folder was released before;
            // app folders also need AppAuthManager.allowRelease to agree.
            if (autoRelease || hasReleased) {
                if (isApp) {
                    AppAuthManager authManager = new AppAuthManager();
                    if (authManager.allowRelease(id)) {
                        editDao.releaseFolder(id, null, userId);
                    }
                } else {
                    editDao.releaseFolder(id, null, userId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the type row first, so child folders pass importFolder's typeExist check, then
     * imports the children with the same options.
     */
    public void importType(TreeType type, String unZipPath, int userId, JSONObject impParams) {
        try {
            String id = type.getId();
            String name = type.getName();
            String parentId = type.getParentId();
            List<TreeType> children = type.getChildren();
            FolderTypeDao typeDao = new FolderTypeDao();
            FolderType tmp = new FolderType();
            tmp.setId(id);
            tmp.setName(name);
            tmp.setParentId(parentId);
            typeDao.insertType(tmp);
            importTypeList(children, unZipPath, userId, impParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards with a null pinyin.
     */
    public void importTypeList(List<TreeType> children, String unZipPath, boolean autoRelease) {
        importTypeList(children, unZipPath, autoRelease, null);
    }

    /**
     * @param children
     * @param unZipPath
     * @param autoRelease
     * @apiNote: 导入treeList
     * @return:
     */
    public void importTypeList(List<TreeType> children, String unZipPath, boolean autoRelease, JSONObject pinyin) {
        // Recursive walk for the autoRelease path. Every folder is imported with user id 1, and
        // pinyin is passed unchanged to every node. Each child has its own catch.
        if (children == null || children.size() == 0) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            try {
                TreeType tree = children.get(i);
                String treeType = tree.getTreeType();
                if ("folder".equals(treeType)) {
                    importFolder(tree, 1, unZipPath, autoRelease, pinyin);
                } else if ("type".equals(treeType)) {
                    importType(tree, unZipPath, autoRelease, pinyin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void importFolder(TreeType folder, int userId, String unZipPath, boolean autoRelease) {
        importFolder(folder, userId, unZipPath, autoRelease, null);
    }

    /**
     * Imports a folder for the automatic setup path. cover is fixed at true, so an existing folder
     * is always backed up with backupAutoPreserve, deleted and rebuilt. A version is always
     * recorded, with actionType taken from pinyin or defaulting to autoSetup. Unlike the impParams
     * overload, the node's coverConfig goes to generateConfParams, and app folders are released
     * without the allowRelease check.
     */
    public void importFolder(TreeType folder, int userId, String unZipPath, boolean autoRelease, JSONObject pinyin) {
        CodeFolderDao folderDao = new CodeFolderDao();
        CodeEditDao editDao = new CodeEditDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        FolderVersionDao recordDao = new FolderVersionDao();
        String flag = "n";
        boolean lockFlag = folder.getLockFlag();
        try {
            String id = folder.getId();
            String name = folder.getName();
            String folderType = folder.getParentId();
            boolean cover = true;
            if (!typeDao.typeExist(folderType)) {
                return;
            }
            if (!unZipPath.endsWith(File.separator)) {
                unZipPath += File.separator;
            }
            File file = new File(unZipPath);
            String path = unZipPath + id;
            String originId = null;
            try {
                // When no directory matches the id, the last 32-character subdirectory listed
                // under unZipPath is used and its name taken as the original id. listFiles gives
                // no defined order, so the choice is only predictable when the package holds one
                // such directory.
                if (!new File(path).exists()) {
                    File[] files = file.listFiles();
                    for (File f : files) {
                        if (f.isDirectory() && (f.getName().length() == 32)) {
                            originId = f.getName();
                            path = f.getPath();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String parentLogId = UUID.randomUUID().toString().replaceAll("-", "");
            boolean folderExist = true;
            Folder origin = folderDao.getFolder(id);
            if (origin == null) {
                folderExist = false;
                origin = new Folder();
                origin.setId(id);
            }
            origin.setLockFlag(lockFlag);
            origin.setInitialAppId(folder.getInitialAppId());
            origin.setShareMd(folder.getShareMd());
            origin.setDebugMode(folder.getDebugMode());
            origin.setCaseType(folder.getCaseType());
            origin.setEncrypted(folder.isEncrypted());
            origin.setEncoded(folder.isEncoded());
            origin.setCoverConfig(folder.isCoverConfig());
            origin.setCaseVersion(folder.getCaseVersion());
            boolean isApp = "app".equals(folder.getCaseType());
            Map<String, Object> originConfParams = null;
            if (StringUtils.isNotBlank(originId)) {
                originConfParams = folderDao.confParams(originId);
            } else {
                originConfParams = folderDao.confParams(id);
            }
            Map<String, Object> newConfParams = folder.getConfParams();
            boolean hasReleased = false;
            int deleted = origin.getDeleted();
            String status = origin.getStatus();
            if (deleted == 0 && "released".equals(status)) {
                hasReleased = true;
            }
            AppVersionDao appVersionDao = new AppVersionDao();
            String actionType = "autoSetup";
            // A null pinyin makes containsKey throw; the exception is caught and actionType stays
            // autoSetup.
            try {
                actionType = pinyin.containsKey("actionType") ? pinyin.getString("actionType") : "autoSetup";
            } catch (Exception e) {

            }
            if (folderExist) {
                if (cover) {
                    flag = "y";
                    try {
                        // The backup is taken before physicalDeleteFolder, so the previous content
                        // can still be restored if the rebuild from the package goes wrong.
                        appVersionDao.backupAutoPreserve(id);
                        origin.setFolderType(folderType);
                        origin.setName(name);
                        editDao.physicalDeleteFolder(id);
                        keepTreeFile(path, userId, origin, pinyin);
                        recordDao.recordForImport(parentLogId, id, flag, userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new BaseBean().writeLog("ecode自动安装补丁包/导入案例出错 appId = " + id);
                        return;
                    }
                } else {
                    origin.setName(name);
                    origin.setFolderType(folderType);
                    String uid = readTreeFile(path, userId, origin, pinyin);
                    id = uid;
                    recordDao.recordForImport(parentLogId, uid, flag, userId);
                }
            } else {
                origin.setFolderType(folderType);
                origin.setName(name);
                keepTreeFile(path, userId, origin, pinyin);
                recordDao.recordForImport(parentLogId, id, flag, userId);
            }
            // Combines the configuration read before the delete with the package's values,
            // following the node's coverConfig flag.
            folderDao.generateConfParams(id, folder.isCoverConfig(), originConfParams, newConfParams);
            AppVersion appVersion = new AppVersion();
            appVersion.setAppId(id);
            appVersion.setActionType(actionType);
            appVersionDao.backup(appVersion);
            if (isApp) {
                try {
                    Map<String, Object> authInfo = folder.getAuthInfo();
                    if (authInfo != null) {
                        String authOrderNumber = (String) authInfo.get("orderNumber");
                        String authAppId = (String) authInfo.get("appId");
                        String authType = (String) authInfo.get("applyType");
                        String authCode = (String) authInfo.get("authCode");
                        String authCusId = (String) authInfo.get("customerId");
                        String authLicense = (String) authInfo.get("license");
                        Authorized authorized = new Authorized();
                        AuthDao authDao = new AuthDao();
                        authorized.setAuthAppId(authAppId);
                        authorized.setAuthType(authType);
                        authorized.setAuthCode(authCode);
                        authorized.setRealAppId(id);
                        if (authDao.checkCode(authAppId, authCode) && StringUtils.equals(authCusId, LicenseUtil.getCid()) && authLicense.contains(LicenseUtil.getLicenseCode())) {
                            authDao.insertAuthorized(authorized);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // autoRelease comes from the caller for every folder in the walk; hasReleased keeps a
            // previously released folder released.
            if (autoRelease || hasReleased) {
                editDao.releaseFolder(id, null, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void importType(TreeType type, String unZipPath, boolean autoRelease) {
        importType(type, unZipPath, autoRelease, null);
    }

    /**
     * Inserts the type row before recursing, so child folders find their parent type in
     * importFolder.
     */
    public void importType(TreeType type, String unZipPath, boolean autoRelease, JSONObject pinyin) {
        try {
            String id = type.getId();
            String name = type.getName();
            String parentId = type.getParentId();
            List<TreeType> children = type.getChildren();
            String treeType = type.getTreeType();
            FolderTypeDao typeDao = new FolderTypeDao();
            FolderType tmp = new FolderType();
            tmp.setId(id);
            tmp.setName(name);
            tmp.setParentId(parentId);
            typeDao.insertType(tmp);
            importTypeList(children, unZipPath, autoRelease, pinyin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports a project package into the existing type realTypeId. Folders go through
     * importProjectFolder and nested types through importProjectType, all with the same target
     * type. There is no catch per child here, but both callees catch their own exceptions. Nothing
     * happens for an empty list or a blank realTypeId.
     */
    public void importProject(List<TreeType> children, int userId, String unZipPath, String realTypeId) {
        if (children == null || children.size() == 0 || StringUtils.isBlank(realTypeId)) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            TreeType tree = children.get(i);
            String treeType = tree.getTreeType();
            if ("folder".equals(treeType)) {
                importProjectFolder(tree, userId, unZipPath, realTypeId);
            } else if ("type".equals(treeType)) {
                importProjectType(tree, userId, unZipPath, realTypeId);
            }
        }
    }

    /**
     * Inserts the type with creator userId, the node's businessId and business type project, then
     * recurses with the same realTypeId. Folders below it are therefore placed in realTypeId, not
     * in this new type.
     */
    public void importProjectType(TreeType type, int userId, String unZipPath, String realTypeId) {
        try {
            String id = type.getId();
            String name = type.getName();
            String parentId = type.getParentId();
            List<TreeType> children = type.getChildren();
            FolderTypeDao typeDao = new FolderTypeDao();
            FolderType tmp = new FolderType();
            tmp.setId(id);
            tmp.setName(name);
            tmp.setCreater(userId);
            tmp.setParentId(parentId);
            tmp.setBusinessId(type.getBusinessId());
            tmp.setBusinessType("project");
            typeDao.insertType(tmp);
            importProject(children, userId, unZipPath, realTypeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always creates a new folder under a fresh app id inside realTypeId and never touches an
     * existing folder. The tree is read from the directory of the exported id. The import record,
     * config parameters and authorization use that exported id, while the folder row and the
     * importCloud version use the new appId.
     */
    public void importProjectFolder(TreeType folder, int userId, String unZipPath, String realTypeId) {
        CodeFolderDao folderDao = new CodeFolderDao();
        FolderVersionDao recordDao = new FolderVersionDao();
        String flag = "n";
        boolean lockFlag = folder.getLockFlag();
        try {
            String id = folder.getId();
            String name = folder.getName();
            String businessId = folder.getBusinessId();
            if (!unZipPath.endsWith(File.separator)) {
                unZipPath += File.separator;
            }
            File file = new File(unZipPath);
            String path = unZipPath + id;
            String parentLogId = UUID.randomUUID().toString().replaceAll("-", "");
            boolean isApp = "app".equals(folder.getCaseType());
            Map<String, Object> newConfParams = folder.getConfParams();
            AppVersionDao appVersionDao = new AppVersionDao();
            String actionType = "importCloud";
            String appId = EcodeUtil.uuid();
            Folder origin = new Folder();
            origin.setId(appId);
            origin.setName(name);
            origin.setLockFlag(lockFlag);
            origin.setInitialAppId(folder.getInitialAppId());
            origin.setShareMd(folder.getShareMd());
            origin.setDebugMode(folder.getDebugMode());
            origin.setCaseType(folder.getCaseType());
            origin.setEncrypted(folder.isEncrypted());
            origin.setEncoded(folder.isEncoded());
            origin.setCoverConfig(folder.isCoverConfig());
            origin.setFolderType(realTypeId);
            origin.setBusinessId(businessId);
            keepTreeFile(path, userId, origin);
            recordDao.recordForImport(parentLogId, id, flag, userId);
            folderDao.generateConfParams(id, folder.isCoverConfig(), null, newConfParams);
            AppVersion appVersion = new AppVersion();
            appVersion.setAppId(appId);
            appVersion.setActionType(actionType);
            appVersionDao.backup(appVersion);
            if (isApp) {
                try {
                    Map<String, Object> authInfo = folder.getAuthInfo();
                    if (authInfo != null) {
                        String authOrderNumber = (String) authInfo.get("orderNumber");
                        String authAppId = (String) authInfo.get("appId");
                        String authType = (String) authInfo.get("applyType");
                        String authCode = (String) authInfo.get("authCode");
                        String authCusId = (String) authInfo.get("customerId");
                        String authLicense = (String) authInfo.get("license");
                        Authorized authorized = new Authorized();
                        AuthDao authDao = new AuthDao();
                        authorized.setAuthAppId(authAppId);
                        authorized.setAuthType(authType);
                        authorized.setAuthCode(authCode);
                        authorized.setRealAppId(id);
                        if (authDao.checkCode(authAppId, authCode) && StringUtils.equals(authCusId, LicenseUtil.getCid()) && authLicense.contains(LicenseUtil.getLicenseCode())) {
                            authDao.insertAuthorized(authorized);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param treePath
     * @param folderId
     * @param userid
     * @param name
     * @throws Exception
     * @apiNote: 覆盖treefile
     */
    @Deprecated
    public void coverTreeFile(String treePath, String folderId, int userid, String parentLogId, String name) throws Exception {
        File treeFile = new File(treePath);
        if (!treeFile.exists()) {
            return;
        }
        if (StringUtils.isBlank(folderId)) {
            return;
        }
        CodeEditDao editDao = new CodeEditDao();
        editDao.updateFolderName(folderId, name, userid);
        editDao.coverTree(treeFile, folderId, userid, parentLogId, folderId);
    }

    /**
     * @param treePath
     * @param userid
     * @apiNote: 读取文件
     */
    public String readTreeFile(String treePath, int userid, Folder param) throws Exception {
        // Forwards with a null pinyin.
        return readTreeFile(treePath, userid, param, null);
    }

    /**
     * Creates a folder row under a fresh 32-character id, replacing any id on param, then reads
     * the tree into it and returns that id. param is modified in place, and a null param is
     * replaced by a new Folder. Returns null and writes nothing when treePath does not exist.
     */
    public String readTreeFile(String treePath, int userid, Folder param, JSONObject pinyin) throws Exception {
        File treeFile = new File(treePath);
        if (!treeFile.exists()) {
            return null;
        }
        CodeEditDao editDao = new CodeEditDao();
        String uid = UUID.randomUUID().toString().replaceAll("-", "");
        if (param == null) {
            param = new Folder();
        }
        param.setId(uid);
        param.setParentId("root");
        param.setUserid(userid);
        editDao.importFolder(param);
        editDao.readTreeFile(treeFile, uid, userid, pinyin, param.isEncrypted(), uid);
        return uid;
    }

    /**
     * @param treePath
     * @param userid
     * @apiNote: keep 读取文件
     */
    public void keepTreeFile(String treePath, int userid, Folder param) throws Exception {
        // Forwards with a null pinyin.
        keepTreeFile(treePath, userid, param, null);
    }

    /**
     * Like readTreeFile, but keeps param's own id, so the caller must set it first; this is how a
     * folder is rebuilt under its existing or exported id. A missing treePath returns silently
     * without creating the folder row.
     */
    public void keepTreeFile(String treePath, int userid, Folder param, JSONObject pinyin) throws Exception {
        File treeFile = new File(treePath);
        if (!treeFile.exists()) {
            return;
        }
        CodeEditDao editDao = new CodeEditDao();
        if (param == null) {
            param = new Folder();
        }
        param.setParentId("root");
        param.setUserid(userid);
        editDao.importFolder(param);
        editDao.readTreeFile(treeFile, param.getId(), userid, pinyin, param.isEncrypted(), param.getId());
    }

    /**
     * Sets exist on each folder node from checkFolderExist, and on each type node from typeExist
     * after first recursing into its children. The list is changed in place and also returned. A
     * failing node is printed and left unmarked.
     */
    public static List<TreeType> checkTreeList(List<TreeType> list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        for (int i = 0; i < list.size(); i++) {
            try {
                TreeType type = list.get(i);
                String id = type.getId();
                String treeType = type.getTreeType();
                if ("folder".equals(treeType)) {
                    type.setExist(folderDao.checkFolderExist(id));
                    list.set(i, type);
                } else if ("type".endsWith(treeType)) {
                    List<TreeType> children = type.getChildren();
                    children = checkTreeList(children);
                    type.setExist(typeDao.typeExist(id));
                    type.setChildren(children);
                    list.set(i, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * @param list:
     * @apiNote: 合并list
     * @return:
     */
    public List<TreeType> mergeTreeList(List<TreeType> list) {
        // Scans from the end. Each node whose id matches an earlier node has its children appended
        // to that earlier node and is removed, and the combined children are merged the same way.
        // For example, [T with A, T with B] becomes [T with A and B], and [R with T with A, R with
        // T with B] becomes [R with T with A and B], because the recursive call merges the two T
        // children.
        if (list == null || list.size() == 0) {
            return list;
        }
        int len = list.size();
        // Walking i downward keeps the indices below i valid after list.remove(i).
        for (int i = len - 1; i >= 0; i--) {
            TreeType right = list.get(i);
            String rightId = right.getId();
            List<TreeType> rightChildren = right.getChildren();
            for (int j = i - 1; j >= 0; j--) {
                TreeType left = list.get(j);
                String leftId = left.getId();
                List<TreeType> leftChildren = left.getChildren();
                if (StringUtils.equals(leftId, rightId)) {
                    leftChildren.addAll(rightChildren);
                    leftChildren = mergeTreeList(leftChildren);
                    left.setChildren(leftChildren);
                    list.set(j, left);
                    list.remove(i);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Exports every id returned by allFolderIds, with types and without locking.
     */
    public String allExport() throws Exception {
        CodeFolderDao folderDao = new CodeFolderDao();
        String ids = folderDao.allFolderIds();
        return this.export(ids);
    }

    /**
     * @param file
     * @apiNote:  写入代码片段内容
     * @return:
     */
    public void writeEcodeSys(File file) {
        // Stores the current code segment's source and compiled attachment contents as a
        // Java-serialized map, with keys content and compliedContent; readers of getEcodeSys must
        // use that exact spelling. Write failures are printed and not reported.
        Map<String, String> sysMap = new HashMap<>();
        CodeSegment code = new CodeSegment();
        CodeSegmentDao codeSegmentDao = new CodeSegmentDao();
        code = codeSegmentDao.getCodeSegment();
        String content = EcodeUtil.getAttachContent(code.getAttachmentId());
        String compiledContent = EcodeUtil.getAttachContent(code.getCompiledId());
        sysMap.put("content", content);
        sysMap.put("compliedContent", compiledContent);
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, false);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(sysMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads back the map written by writeEcodeSys. On any failure the error is printed and an
     * empty map is returned rather than null.
     */
    public Map<String, String> getEcodeSys(File file) {
        Map<String, String> map = new HashMap<>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            map = (Map<String, String>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Compares only the first element of list. When its id equals the tree's id, its caseType is
     * copied onto tree. A null or empty list throws inside the try and tree is returned unchanged.
     */
    public TreeType search(TreeType tree, List<TreeType> list) {
        try {
            TreeType type = list.get(0);
            if (StringUtils.equals(tree.getId(), type.getId())) {
                tree.setCaseType(type.getCaseType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tree;
    }


    /**
     * Adds a module folder with the given title and folderId, a blank parent and type, and the
     * user's id as owner. The mobileModeFunction demo type is skipped. Errors, including a null
     * user, are printed and not rethrown.
     */
    public void moduleToFolder(String demoType, User user, String folderId, String title) {
        try {
            if("mobileModeFunction".equals(demoType)){
              return;
            }
            Map<String, Object> params = new HashMap<>(5);
            params.put("name", title);
            params.put("parentId", "");
            params.put("typeId", "");
            params.put("userId", user.getUID());
            params.put("folderId", folderId);
            CodeEditDao codeEditDao = new CodeEditDao();
            codeEditDao.addModuleFolder(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
