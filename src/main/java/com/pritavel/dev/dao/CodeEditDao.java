/*
 * Manages the code editor's files and folders. Files live in cloudstore_codesegment, folders in
 * cloudstore_codefolder and per-file history in cloudstore_codeversion, while source and compiled
 * text are stored as attachments referenced by id. Each write method checks names, existence,
 * locks and read-only flags, changes rows (often inside a RecordSetTrans transaction), logs
 * through FolderVersionDao and marks the owning app (root folder) as modified. When the app's
 * status is "released", its output is rebuilt through EcodeFileDao.generateFile or
 * CodingService.autoWriteInit. The class also builds folder trees from flat query results, exports
 * apps into a zip holding a source tree, and imports such zips back as new folders or merges them
 * into existing ones.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.CodeNumConst;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.file.FileType;
import weaver.file.ImageFileManager;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;

/**
 * 文件管理相关的接口
 *
 */
public class CodeEditDao {

    /**
     * 创建新的文件
     *
     * @param params {@link Map}
     * @return 文件id
     * @throws EcodeException 异常
     */
    public String addFile(Map<String, Object> params) throws EcodeException {
        // Validates the request, then inside a transaction creates a source attachment and a
        // compiled attachment and inserts one file row. After commit it logs the insert, marks the
        // app modified and rebuilds released output. It returns the new file id. An EcodeException
        // is rethrown after rollback; any other exception is printed after rollback, and the
        // method then returns null.
        CodeFolderDao folderDao = new CodeFolderDao();
        String folderId = Util.null2String(params.get("folderId"));
        // The cast unboxes directly, so params must hold userId as an Integer. A missing key fails
        // with NullPointerException and a String value fails with ClassCastException, both before
        // any validation runs.
        int userId = (Integer) params.get("userId");
        String name = Util.null2String(params.get("name"));
        String clientIp = Util.null2String(params.get("clientIp"));
        String type = Util.null2String(params.get("type"));
        String content = Util.null2String(params.get("content"));
        String compiledContent = Util.null2String(params.get("compiledContent"));

        // A flow number of 0 means the plain display name. It only changes below when a file with
        // the same display name already exists in the folder. The state stays empty for every file
        // created here.
        int flowNum = 0;
        int deleted = 0;
        String state = "";

        //首先要确保文件名合法性
        if (StringUtils.isBlank(name)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }

        // The checks run in a fixed order: blank name, illegal characters, then the reserved
        // "compiled_" prefix. The export format writes compiled companions under that prefix and
        // the import skips them, so a user file with that prefix could not round-trip.
        if (!CodeEditUtil.regulatedName(name)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
        }
        if (name.startsWith("compiled_")) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PREFIX);
        }
        // The check ignores case, so "JS" passes. The value is stored as fileextension exactly as
        // the caller sent it.
        if (!"js".equalsIgnoreCase(type) && !"css".equalsIgnoreCase(type) && !"md".equalsIgnoreCase(type)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_EXTENSION);
        }
        String fileExtension = type;
        // The type always replaces whatever extension was typed, and split keeps only the text
        // before the first dot. For example "lib.util.txt" with type "js" becomes "lib.js".
        if (name.contains(".")) {
            name = name.split("\\.")[0];
        }
        name = name + "." + type;

        // The target folder must exist and must not be one of the default folders that
        // CodeFolderDao.isDefaultFolder protects.
        boolean folderExist = folderDao.checkFolder(folderId);
        if (!folderExist) {
            //判断目标文件夹是否存在
            throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
        }

        boolean isDefaultFolder = folderDao.isDefaultFolder(folderId);
        if (isDefaultFolder) {
            throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
        }
        // The comparison uses display names, which are each stored name combined with its flow
        // number. If "demo.js" already exists, fileFlowNum scans upward from 0 for the first free
        // number, and that number is stored alongside the plain name.
        boolean nameExist = checkFileNameExist(folderId, name);
        if (nameExist) {
            //同名文件存在时需要获取流水号
            flowNum = fileFlowNum(folderId, name);
        }
        // A new file starts at version 1. updateName and updateFile raise the version by one on
        // each change.
        int newVersion = 1;

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        // The statement has 24 placeholders in four rows of five plus four. The value array in
        // executeUpdate below must keep exactly this column order.
        String insertFileSql = "insert into cloudstore_codesegment (id,folderid,version,name,attachmentid,compiledid,"
                + "fileextension,category,flownum,creater,deleted,status,type,viewattr,attribute,"
                + "createdate,createtime,modifydate,modifytime,impmodule,expmodule,rootfolder,mergenum,state) "
                + "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";


        // The service is needed only after commit, for rewriting system or pre-state output.
        CodingService service = new CodingService();
        //事务开启
        RecordSetTrans recordSet = new RecordSetTrans();
        // With auto-commit off, the row insert becomes visible only at commit below. A failure
        // before commit is undone in the catch blocks by rollback.
        recordSet.setAutoCommit(false);
        try {
            // New ids are random UUIDs with the dashes removed, giving 32 hex characters. The
            // folder and import code use the same id format.
            String filecode = UUID.randomUUID().toString().replaceAll("-", "");

            int userFile = 0;
            // A viewAttr of 2 marks the file editable, and checkFileReadOnly treats only 1 as
            // read-only. userFile 0 is written into the type column, where 1 would mark a system
            // file.
            int viewAttr = 2;
            String category = null;
            String attribute = "user";

            //根据父文件夹的类型判断文件类型
            String sql = "select attribute from cloudstore_codefolder where id = ?";
            // The parent folder's attribute decides the file's attribute. A "system" parent makes
            // this a system file that is rewritten through autoWriteInit after commit. A "config"
            // parent accepts only files whose extension is exactly "js". Any other parent leaves
            // the attribute as "user".
            recordSet.executeQuery(sql, new Object[]{folderId});
            boolean systemFolder = false;
            if (recordSet.next()) {
                String folderAttribute = recordSet.getString("attribute");
                if ("system".equals(folderAttribute)) {
                    //设置为系统文件
                    attribute = "system";
                    systemFolder = true;
                } else if ("config".equals(folderAttribute)) {
                    //配置文件
                    if (!"js".equals(fileExtension)) {
                        //配置目录不能创建非js文件
                        throw new EcodeException(ExceptionEnum.ILLEGAL_ADD);
                    }
                    attribute = "config";
                }
            }

            //建立附件对e-Coding内容进行保存
            content = CodeEditUtil.fromatContent(content);
            // The source and compiled text are stored as two separate attachments, both under the
            // final display name. These ids fill attachmentid and compiledid, and later reads
            // (getFiles, updateFile) load the text back through them.
            int attachmendid = EcodeUtil.newAttachment(name, content);
            compiledContent = CodeEditUtil.fromatContent(compiledContent);

            int compiledId = EcodeUtil.newAttachment(name, compiledContent);
            // The import and export module lists are derived from the source text and stored on
            // the row. getFiles later reads them back into CodeSegment.
            String impModule = CodeEditUtil.impModule(content);
            String expModule = CodeEditUtil.expModule(content);
            //获取所属应用
            String rootFolder = folderDao.getRootFolder(folderId);
            // Besides the derived values, the row gets a null category, a null status and mergenum
            // CodeNumConst.MID. getFiles orders by mergenum ascending, so this value sets where
            // the file falls in the release text before sortFolder reorders it.
            recordSet.executeUpdate(insertFileSql, new Object[]{
                    filecode, folderId, newVersion, name,
                    attachmendid, compiledId, fileExtension, category, flowNum, userId,
                    deleted, null, userFile, viewAttr, attribute,
                    date, time, date, time, impModule, expModule, rootFolder, CodeNumConst.MID, state
            });

            //名称确定后输入为displayName
            name = CodeEditUtil.flowName(name, flowNum);
            // Commit happens before the log entry and the output rebuild, so the later steps work
            // against a stored row. Note that name has just become the display name, which is the
            // form used in the log.
            recordSet.commit();
            String contentId = "";
            // contentId stays an empty string when no positive attachment id came back, so the log
            // never records "0" as content.
            if (attachmendid > 0) {
                contentId = String.valueOf(attachmendid);
            }
            FolderVersionDao recordDao = new FolderVersionDao();
            // The log entry and the modified flag are both keyed by the app (root folder) id, not
            // by the folder that directly holds the file.
            recordDao.recordForInsertFile(rootFolder, filecode, name, contentId, userId);

            //增加已修改状态
            folderDao.openModifiedStatus(rootFolder);

            // With no compiled text there is nothing new to publish, so the method returns right
            // after logging.
            if (StringUtils.isBlank(compiledContent)) {
                return filecode;
            }
            //系统目录下的文件直接写回
            if (systemFolder) {
                // Files in a system folder are rewritten through autoWriteInit for their
                // extension, whatever the app's release status.
                service.autoWriteInit(fileExtension);
                return filecode;
            }
            //同步更新对应目录的文件
            boolean hasReleased = hasReleased(rootFolder);
            if (hasReleased) {
                //预释放特殊处理
                if ("pre-state".equals(state)) {
                    // state was set to an empty string at the top of the method, so for a file
                    // created here the else branch, generateFile, is the one taken.
                    if (StringUtils.isNotBlank(compiledContent)) {
                        service.autoWriteInit(fileExtension);
                    }
                } else {
                    EcodeFileDao fileDao = new EcodeFileDao();
                    fileDao.generateFile(rootFolder, fileExtension, userId);
                }
            }
            return filecode;
        } catch (EcodeException e) {
            // Rolling back and rethrowing lets validation errors raised inside the try, such as
            // ILLEGAL_ADD for a config folder, reach the caller unchanged.
            recordSet.rollback();
            throw e;
        } catch (Exception e) {
            //出现异常要及时回滚
            recordSet.rollback();
            e.printStackTrace();
        }
        // This line is reached only after a non-EcodeException failure has been rolled back and
        // printed.
        return null;
    }


    /**
     * 更新文件名称
     *
     * @param params Map
     * @return 原附件id
     * @throws Exception
     */
    public int updateName(Map<String, Object> params) throws EcodeException, Exception {
        // Renames a file in place. It validates the name, keeps the stored extension, picks a free
        // flow number, raises the version by one, and updates the row and logs in one transaction.
        // It returns the attachment id the file had before the call; the row's attachment id is
        // left as it was.
        String id = Util.null2String(params.get("id"));
        String name = Util.null2String(params.get("name"));
        String clientIp = Util.null2String(params.get("clientIp"));
        // userId arrives as any type and goes through its string form, so both Integer and String
        // values are accepted.
        int userId = Util.getIntValue(Util.null2String(params.get("userId")));

        if (StringUtils.isBlank(name)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
        }
        //文件名称包含非法字符
        if (!CodeEditUtil.regulatedName(name)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
        }
        //文件名称以compiled_开头
        if (name.startsWith("compiled_")) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PREFIX);
        }
        // The existence check ignores soft-deleted files. The getters that follow read the row
        // without a deleted filter.
        boolean fileExist = checkFileExist(id);

        if (!fileExist) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_CODE);
        }
        // Folder, display name and attachment id are read before any change. The rename log needs
        // the old display name and the old attachment id.
        String folderId = getFolderId(id);
        String originName = getName(id);
        int originAttach = getAttachmentId(id);

        // originName is a display name that includes any flow suffix. Sending the same display
        // name back makes the method a no-op that returns the current attachment id.
        if (StringUtils.equals(name, originName)) {
            return getAttachmentId(id);
        }

        // This flow number is computed on the name as typed. When the typed name has no extension,
        // it is computed again below after the extension is appended.
        boolean nameExist = checkFileNameExist(folderId, name);
        int flowNum = 0;
        if (nameExist) {
            flowNum = fileFlowNum(folderId, name);
        }
        // The read-only check comes after the flow-number lookup but before any write, so a
        // read-only file is never changed.
        boolean readOnly = checkFileReadOnly(id);
        if (readOnly) {
            throw new EcodeException(ExceptionEnum.READ_ONLY);
        }

        // The transaction object is created here, but auto-commit is only switched off inside the
        // try, right before the update.
        RecordSetTrans recordSet = new RecordSetTrans();
        int version = getVersion(id);
        // A typed extension must equal the stored one. For example, renaming "a.js" to "b.css"
        // throws ILLEGAL_EXTENSION, while "b" becomes "b.js".
        String fileExtension = CodeEditUtil.getFileExtension(name);
        //防止名称修改导致文件类型意外更改
        String originExtension = getFileExtension(id);
        if (name.contains(".")) {
            if (!StringUtils.equals(fileExtension, originExtension)) {
                throw new EcodeException(ExceptionEnum.ILLEGAL_EXTENSION);
            }
        } else {
            // Once the extension is appended, the name is compared again. For example, typing
            // "demo" for a file shown as "demo.js" returns at once without writing.
            name = name + "." + originExtension;
            if (StringUtils.equals(name, originName)) {
                return originAttach;
            }
            flowNum = checkFileNameExist(folderId, name) ? fileFlowNum(folderId, name) : 0;
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        //更新后版本加1
        version = version + 1;
        // The new version is the stored version plus one, as read through getVersion. getVersion
        // returns 1 when the row is missing.
        int newVersion = version;

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        try {
            String content = getContent(id);
            content = CodeEditUtil.fromatContent(content);
            // A new attachment is made from the current content under the new name. The row update
            // below does not change attachmentid.
            int havaUpdate = EcodeUtil.newAttachment(name, content);

            recordSet.setAutoCommit(false);
            // Only name, flownum, version and modify time change. folderid and both attachment ids
            // stay as they were.
            String updateVersionSql = "update cloudstore_codesegment set name=?,flownum=?,version=?,modifydate=?,modifytime=? where id=?";
            recordSet.executeUpdate(updateVersionSql, new Object[]{
                    name, flowNum, newVersion, date, time, id
            });
            //对外重命名
            name = CodeEditUtil.flowName(name, flowNum);

            // The app id for the log is resolved from the file's current folder.
            String rootFolder = folderDao.getRootFolder(folderId);
            FolderVersionDao recordDao = new FolderVersionDao();
            // The log records the old and new display names with the original attachment id. The
            // new content id is null because the content did not change.
            recordDao.recordForUpdateFile(rootFolder, id, originName, name, String.valueOf(originAttach), null, userId);
            // The log call runs before commit, so an EcodeException thrown while logging still
            // rolls back the rename in the catch below.
            recordSet.commit();
            return originAttach;
        } catch (EcodeException e) {
            recordSet.rollback();
            throw e;
        } catch (Exception e) {
            // Other exceptions are printed and rethrown to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更改文件夹
     *
     * @param id       String
     * @param folderId String
     * @throws Exception
     */
    public void updateFolderOfFile(String id, String folderId) throws EcodeException, Exception {
        // Moves a file to another folder. Blank ids, or a target equal to the current folder,
        // return silently without any change. The target must exist, must not already hold the
        // same display name, and the file must not be read-only. Only folderid and modify time
        // change; the version is not raised and nothing is logged.
        if (StringUtils.isBlank(folderId) || StringUtils.isBlank(id)) {
            return;
        }

        boolean fileExist = checkFileExist(id);

        if (!fileExist) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_CODE);
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        // The stored folder id is compared as a plain string, so passing the current folder id is
        // a no-op.
        String originFolderId = getFolderId(id);
        if (StringUtils.equals(folderId, originFolderId)) {
            return;
        }
        boolean folderExist = folderDao.checkFolder(folderId);
        if (!folderExist) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
        }
        // The file's display name, including any flow suffix, is checked against the target's
        // display names. A clash is rejected with ALREADY_EXIST instead of being given a new flow
        // number.
        boolean nameExist = checkFileNameExist(folderId, getName(id));
        if (nameExist) {
            throw new EcodeException(ExceptionEnum.ALREADY_EXIST);
        }
        // Unlike updateFile, this path does not check whether the app is locked.
        boolean readOnly = checkFileReadOnly(id);
        if (readOnly) {
            throw new EcodeException(ExceptionEnum.READ_ONLY);
        }

        RecordSetTrans recordSet = new RecordSetTrans();

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        try {
            recordSet.setAutoCommit(false);
            // The update runs in its own transaction and is committed right after.
            String updateVersionSql = "update cloudstore_codesegment set folderid=?,modifydate=?,modifytime=? where id=?";
            recordSet.executeUpdate(updateVersionSql, new Object[]{
                    folderId, date, time, id
            });

            recordSet.commit();
        } catch (EcodeException e) {
            recordSet.rollback();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更新源码内容，版本加1
     *
     * @param params 请求参数
     * @return attachmentId
     * @throws Exception
     */
    public int updateFile(Map<String, Object> params, CodeSegment code) throws Exception {
        // Saves new content for a file whose CodeSegment the caller has already loaded. The row
        // update and version log are committed in a transaction. After that, and outside it, the
        // content is backed up and released output is rebuilt. It returns the new attachment id,
        // or the original one when the source is unchanged.
        if (code == null) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_CODE);
        }
        String id = Util.null2String(params.get("id"));
        String clientIp = Util.null2String(params.get("clientIp"));
        String content = Util.null2String(params.get("content"));
        String compiledContent = Util.null2String(params.get("compiledContent"));
        int userId = Util.getIntValue(Util.null2String(params.get("userId")));

        if (StringUtils.isBlank(id)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }

        // Only the folder DAO and the service are used further down.
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        CodingService service = new CodingService();
        //如果目录被锁定，提示并退出
        String appId = code.getRootFolder();
        // A locked app rejects every content save before any attachment is created.
        boolean isLocked = folderDao.islocked(appId);
        if (isLocked) {
            //抛出异常目录被锁定
            throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
        }
        // The read-only test reads viewAttr from the passed segment rather than from the database.
        // It applies the same rule as checkFileReadOnly: 1 means read-only.
        int viewAttr = code.getViewAttr();
        if (1 == viewAttr) {
            throw new EcodeException(ExceptionEnum.READ_ONLY);
        }

        String fileExtension = code.getFileExtension();
        String rootFolder = code.getRootFolder();
        // The base version comes from the caller's segment. If the segment is stale, the version
        // written is the stale value plus one.
        int version = code.getCurrentVersion();
        String name = code.getName();
        String state = code.getState();

        int originAttach = code.getAttachmentId();
        //更新后版本加1
        version = version + 1;
        int newVersion = version;

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        //事务开启
        RecordSetTrans recordSet = new RecordSetTrans();
        // The release status is read before the transaction, and it is used after commit to decide
        // how output is rebuilt.
        boolean hasReleased = hasReleased(rootFolder);
        int attachmentId = 0;
        int compiledId = 0;
        try {
            //检查文件内容是否已经更改
            String originContent = EcodeUtil.getAttachContent(originAttach);
            // Only the source text is compared. A request with identical source but different
            // compiled text returns the original attachment id and writes nothing.
            if (StringUtils.equals(originContent, content)) {
                return originAttach;
            }

            //建立附件对e-Coding内容进行保存
            attachmentId = EcodeUtil.newAttachment(name, content);
            //建立附件对编译内容进行保存
            if (StringUtils.isNotBlank(compiledContent)) {
                // When the compiled text is blank, compiledId stays 0 and 0 is written into
                // compiledid, so the file no longer refers to its earlier compiled attachment.
                compiledId = EcodeUtil.newAttachment(name, compiledContent);
            }

            // Auto-commit is switched off only after the attachments exist. A rollback undoes the
            // row update but not the attachment creation.
            recordSet.setAutoCommit(false);
            String impModule = CodeEditUtil.impModule(content);
            String expModule = CodeEditUtil.expModule(content);

            String updateVersionSql = "";
            // Both attachment ids, version, modify time and both module lists are replaced
            // together in one statement, so the row never points at new source with old module
            // lists.
            updateVersionSql = "update cloudstore_codesegment set attachmentid=?,compiledid=?,version=?,modifydate=?,modifytime=?,impmodule=?,expmodule=? where id=?";
            recordSet.executeUpdate(updateVersionSql, new Object[]{
                    attachmentId, compiledId, newVersion, date, time, impModule, expModule, id
            });
            FolderVersionDao recordDao = new FolderVersionDao();
            // The log uses the same name on both sides and records the original and the new
            // attachment ids. Version history can therefore show a diff between them.
            recordDao.recordForUpdateFile(rootFolder, id, name, name, String.valueOf(originAttach), String.valueOf(attachmentId), userId);
            recordSet.commit();
        } catch (Exception e) {
            recordSet.rollback();
            throw e;
        }

        try {
            // Everything in this second try runs after commit. Failures are printed and swallowed,
            // so a failed backup or rebuild still leaves the save committed and returns the new
            // id.
            EcodeManager.backup(attachmentId, content, compiledId, compiledContent);

            // Files in state "non-code" are stored and backed up but never trigger an output
            // rebuild.
            if ("non-code".equals(state)) {
                return attachmentId;
            }
            //如果是系统文件地址，则解析并生成
            String systemFolderId = folderDao.getSysConfig();
            // The system config app is always rewritten through autoWriteInit. For a released app,
            // pre-state and config files are rewritten that way too, while the other files
            // regenerate the app's output through generateFile.
            if (StringUtils.equals(rootFolder, systemFolderId)) {
                service.autoWriteInit(fileExtension);
            } else if (hasReleased) {
                if ("pre-state".equals(state) || "config".equals(state)) {
                    service.autoWriteInit(fileExtension);
                } else {
                    EcodeFileDao fileDao = new EcodeFileDao();
                    fileDao.generateFile(rootFolder, fileExtension, userId);
                }
            }
        } catch (Exception e) {
            //不应影响主体功能
            e.printStackTrace();
        }
        return attachmentId;
    }

    /**
     * 获取目录下所有子目录，添加到list
     *
     * @param folderId String
     * @return 目录id的list
     */
    public List<String> getFolderIdList(String folderId) {
        // Returns the folder id followed by all non-deleted descendants, depth first. For example,
        // A with children B and C, where B has child D, gives [A, B, D, C]. Sibling order follows
        // the child query, which has no ORDER BY.
        List<String> idList = new ArrayList<>();

        idList = getSubFolder(folderId, idList);
        return idList;
    }

    /**
     * 递归获取目录及其子目录
     */
    public List<String> getSubFolder(String folderId, List<String> idList) {

        // A blank id adds nothing, so the recursion also stops quietly on a blank child id.
        if (StringUtils.isBlank(folderId)) {
            return idList;
        }
        // The folder is added before its children (pre-order). This depends on parentid links
        // forming a tree without cycles, because no visited set is kept.
        idList.add(folderId);

        // Each level costs one query, so a tree of N folders runs N child queries.
        List<String> tmpList = subFolderIdList(folderId);
        for (int i = 0; i < tmpList.size(); i++) {
            getSubFolder(tmpList.get(i), idList);
        }
        return idList;
    }


    public List<String> subFolderIdList(String pid) {

        // Only direct children with deleted = 0 are returned. Soft-deleted subfolders, and
        // everything below them, are left out of getFolderIdList.
        List<String> tmpList = new ArrayList<>();

        if (StringUtils.isBlank(pid)) {
            return tmpList;
        }

        RecordSet rs = new RecordSet();
        String sql = "select id from cloudstore_codefolder where deleted = ? and parentid = ?";
        rs.executeQuery(sql, new Object[]{0, pid});
        while (rs.next()) {
            String id = rs.getString("id");
            tmpList.add(id);
        }
        return tmpList;
    }

    /**
     * 判断文件是否存在
     *
     * @return
     */
    public boolean checkFileExist(String id) {
        // Soft-deleted files count as missing here.
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from cloudstore_codesegment where deleted = ? and id = ?", new Object[]{0, id});
        if (rs.next()) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件名是否存在
     *
     * @param folderId String
     * @param name     String
     * @return
     */
    public boolean checkFileNameExist(String folderId, String name) {
        // The match is exact and case-sensitive against display names, which are name plus flow
        // suffix, of the folder's non-deleted files only.
        List<String> nameList = fileNameList(folderId);
        if (nameList.contains(name)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为系统文件，type为1为系统文件
     *
     * @param id
     * @return
     */
    public boolean checkSysFile(String id) {
        // A type of 1 marks a system file. A missing row returns false.
        RecordSet rs = new RecordSet();
        rs.executeQuery("select type from cloudstore_codesegment where id = ?", new Object[]{id});
        if (rs.next()) {
            int type = rs.getInt("type");
            if (1 == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为系统文件夹，type为1为系统文件夹
     *
     * @param folderId
     * @return
     */
    public boolean checkSysFolder(String folderId) {
        // The same type-1 rule applied to folders. logicalDeleteFolder uses it to refuse deleting
        // system folders.
        RecordSet rs = new RecordSet();
        rs.executeQuery("select type from cloudstore_codefolder where id = ?", new Object[]{folderId});
        if (rs.next()) {
            int type = rs.getInt("type");
            if (1 == type) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断文件是否能修改
     *
     * @param id
     * @return true 不能修改
     */
    public boolean checkFileReadOnly(String id) {
        // A viewattr of 1 means read-only. A missing row returns false, so unknown ids pass this
        // check.
        RecordSet rs = new RecordSet();
        rs.executeQuery("select viewattr from cloudstore_codesegment where id = ?", new Object[]{id});
        if (rs.next()) {
            int viewAttr = rs.getInt("viewattr");
            if (1 == viewAttr) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查目标目录下是否存在同名文件夹
     *
     * @param parentId 父目录id
     * @param typeId   目录类型
     * @param name     文件夹名称
     * @return 是否存在
     */
    public boolean checkFolderNameExists(String parentId, String typeId, String name) {
        // The sibling name list comes from CodeFolderDao, scoped by parent and folder type, so the
        // same name under a different type does not count as a clash.
        CodeFolderDao folderDao = new CodeFolderDao();
        List<String> nameList = folderDao.folderNameList(parentId, typeId);
        if (nameList.contains(name)) {
            return true;
        }
        return false;
    }


    /**
     * 获取文件夹下所有文件的显示名称
     *
     * @return 文件名称集合
     */
    public List<String> fileNameList(String folderId) {
        // Builds display names from name and flownum for non-deleted files directly in the folder.
        // The same list feeds checkFileNameExist and fileFlowNum, which keeps the clash check and
        // the flow-number choice consistent.
        RecordSet rs = new RecordSet();
        List<String> result = new ArrayList<>();
        String sql = "select name,flownum from cloudstore_codesegment where deleted = ? and folderid = ? ";
        rs.executeQuery(sql, new Object[]{0, folderId});

        while (rs.next()) {
            String name = rs.getString("name");
            int flowNum = rs.getInt("flownum");
            result.add(CodeEditUtil.flowName(name, flowNum));
        }
        return result;
    }


    /**
     * 查询代码块
     */
    public CodeSegment selectSegmentByid(String id) {

        // Loads one non-deleted file in a non-deleted folder, together with its current version
        // row and its folder. It returns null for a blank id or when no row matches.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        // The id is set before the query, but the segment is only returned when a row is found.
        CodeSegment segment = new CodeSegment();
        List<Map<String, Object>> historicContent = new ArrayList<>();
        segment.setId(id);
        //查询代码块本身相关属性
        RecordSet recordSet = new RecordSet();
        //先从最新的内容中读起
        String sql = "select cc.id,cc.folderid,cc.version as currentversion,cc.fileextension,cc.name,cc.compiledid,cc.category," +
                "cc.attachmentid,cc.flownum,cc.creater,cc.createdate,cc.createtime,cc.modifydate,cc.modifytime,cc.type as systype,cc.viewattr," +
                "cv.id as versionId,cv.userid,cv.filecode,cv.lastversion,cv.operatingdate,cv.operatingtime," +
                "cf.name as foldername,cf.flownum as folderFlownum," +
                "cf.parentid from cloudstore_codesegment cc left join cloudstore_codeversion cv " +
                "on cv.version = cc.version and cv.filecode = cc.id " +
                "left join cloudstore_codefolder cf on cc.folderid = cf.id " +
                "where cc.deleted = ? and cf.deleted = ? and cc.id=?";
        // The version join matches on the file's current version, so at most the current history
        // row is attached. Because the WHERE clause filters cf.deleted, a file whose folder is
        // missing or deleted yields no row.
        recordSet.executeQuery(sql, new Object[]{0, 0, id});
        if (recordSet.next()) {

            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            // Both the file name and the folder name are turned into display names with their own
            // flow numbers.
            name = CodeEditUtil.flowName(name, flowNum);
            String folderName = recordSet.getString("foldername");
            int folderFlownum = recordSet.getInt("folderFlownum");
            folderName = CodeEditUtil.flowName(folderName, folderFlownum);
            // The source text is loaded from the attachment. For compiled text, only the id is set
            // on the segment.
            int attachmentId = recordSet.getInt("attachmentId");
            int compiledId = recordSet.getInt("compiledid");
            String content = EcodeUtil.getAttachContent(attachmentId);

            segment.setCurrentVersion(recordSet.getInt("currentversion"));
            segment.setCreater(recordSet.getInt("creater"));
            segment.setFolderId(recordSet.getString("folderid"));
            segment.setFolderName(folderName);
            segment.setFileExtension(recordSet.getString("fileextension"));
            segment.setName(name);
            segment.setFlowNum(flowNum);
            segment.setAttachmentId(attachmentId);
            segment.setContent(content);
            segment.setCompiledId(recordSet.getInt("compiledid"));
            segment.setCategory(recordSet.getString("category"));
            segment.setCurrentVersion(recordSet.getInt("currentversion"));
            segment.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
            segment.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));

            segment.setViewAttr(recordSet.getInt("viewattr"));
            segment.setType(recordSet.getInt("systype"));

            // historicContent holds a single map for the current version only.
            // selectCompleteSegmentById replaces it with the full history.
            Map<String, Object> data = new HashMap<>(10);

            data.put("versionId", recordSet.getString("versionId"));
            data.put("userid", recordSet.getInt("userid"));
            data.put("version", recordSet.getInt("version"));
            data.put("lastVersion", recordSet.getInt("lastversion"));
            data.put("fileCode", recordSet.getString("filecode"));
            historicContent.add(data);
            segment.setHistoricContent(historicContent);
            // getHistoricVersion lists every stored version number, newest first.
            segment.setHistoricVersion(getHistoricVersion(id));
            return segment;
        }
        return null;
    }

    /**
     * 需要携带历史版本的详细内容
     *
     * @param id String
     * @return CodeSegment
     */
    public CodeSegment selectCompleteSegmentById(String id) {

        // Same lookup as selectSegmentByid, but history becomes one map per version including its
        // content, which costs one attachment read per version.
        CodeSegment segment = selectSegmentByid(id);
        if (null != segment) {
            segment.setHistoricContent(getHistoricVersionDetail(id));
        }
        return segment;
    }

    /**
     * 获取历史的版本号
     *
     * @param id String
     * @return version List
     */
    public List<Integer> getHistoricVersion(String id) {
        // Version numbers come back in descending order, so element 0 is the newest stored
        // version.
        List<Integer> versionList = new ArrayList<>();

        RecordSet recordSet = new RecordSet();
        String sql = "select version from cloudstore_codeversion where filecode = ? order by version desc";
        recordSet.executeQuery(sql, new Object[]{id});
        while (recordSet.next()) {
            versionList.add(recordSet.getInt("version"));
        }
        return versionList;
    }

    /**
     * 获取历史详细内容
     *
     * @param id String
     * @return 版本详情 list
     */
    public List<Map<String, Object>> getHistoricVersionDetail(String id) {
        // Each row yields a map with version metadata and the attachment content. Content is read
        // per row, so large histories load every stored body.
        List<Map<String, Object>> historicVersion = new ArrayList<>();

        RecordSet recordSet = new RecordSet();
        String sql = "select id,userid,filecode,name,attachmentid,"
                + "compiledid,version,lastversion,"
                + "operatingdate,operatingtime from cloudstore_codeversion where filecode = ? order by version desc";
        recordSet.executeQuery(sql, new Object[]{id});
        while (recordSet.next()) {
            int attachmentId = recordSet.getInt("attachmentId");
            Map<String, Object> versionMap = new HashMap<>(12);
            versionMap.put("id", recordSet.getString("id"));
            versionMap.put("userid", recordSet.getInt("userid"));
            versionMap.put("fileCode", recordSet.getString("filecode"));
            versionMap.put("name", recordSet.getString("name"));
            versionMap.put("attachmentId", attachmentId);
            // Content comes from attachmentid. Only the compiled id is recorded, not the compiled
            // text.
            versionMap.put("content", EcodeUtil.getAttachContent(attachmentId));

            versionMap.put("compiledId", recordSet.getInt("compiledid"));
            versionMap.put("version", recordSet.getInt("version"));
            versionMap.put("lastVersion", recordSet.getInt("lastversion"));

            versionMap.put("operatingDate", recordSet.getString("operatingdate"));
            versionMap.put("operatingTime", recordSet.getString("operatingtime"));
            historicVersion.add(versionMap);
        }
        return historicVersion;
    }

    /**
     * 通过逻辑删除的方式，删除指定文件或恢复，deleted 0恢复,1表示删除
     *
     * @throws Exception
     */
    public void logicalOperationFile(String id, int deleted) throws Exception {
        // Sets the file's deleted flag: 1 removes, 0 restores. A blank id, or any other flag
        // value, returns silently.
        if (StringUtils.isBlank(id)) {
            return;
        }
        if (deleted != 0 && deleted != 1) {
            return;
        }
        //系统文件不允许删除
        boolean sysFile = checkSysFile(id);
        // The system-file check runs for both delete and restore, so a type-1 file cannot be
        // restored through this method either.
        if (sysFile) {
            throw new Exception("Prohibit deletion of system files");
        }
        RecordSetTrans recordSetTrans = new RecordSetTrans();
        recordSetTrans.setAutoCommit(false);

        String updateSql = "update cloudstore_codesegment set deleted = ? where id = ? ";
        try {
            recordSetTrans.executeUpdate(updateSql, new Object[]{deleted, id});
            recordSetTrans.commit();
        } catch (Exception e) {
            recordSetTrans.rollback();
            throw e;
        }
    }


    /**
     * 删除文件并保存删除记录
     *
     * @param id       文件id
     * @param userId   用户id
     * @param clientIp ip
     * @throws Exception
     */
    public void logicalDeleteFile(String id, int userId, String clientIp) throws Exception {
        // Soft-deletes a file. Order: app lock check, flag update (committed in its own
        // transaction), output rebuild, then log entry and modified flag. A blank id returns
        // silently.
        if (StringUtils.isBlank(id)) {
            return;
        }
        // Name, extension and attachment id are read before the flag changes, so the log keeps the
        // values of the deleted file.
        String originName = getName(id);
        String fileExtension = getFileExtension(id);
        CodingService service = new CodingService();
        CodeFolderDao folderDao = new CodeFolderDao();
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        int originAttach = getAttachmentId(id);
        int deleted = 1;

        // The app id used for the lock check, the rebuild and the log comes from the segment's
        // root folder.
        CodeSegment code = segmentDao.get(id);
        String appId = code.getRootFolder();
        boolean islocked = folderDao.islocked(appId);
        if (islocked) {
            //抛出异常目录被锁定
            throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
        }

        //文件已经变为非激活状态
        logicalOperationFile(id, deleted);

        // For files CodeSegmentDao reports as system files, autoWriteInit rewrites their output,
        // and the method returns before the log entry and the modified flag are written.
        boolean sysFile = segmentDao.checkSystemFile(id);
        if (sysFile) {
            //存在系统文件不需要对所属目录进行预发布
            service.autoWriteInit(fileExtension);
            return;
        }
        // For released apps, init files reported by checkInitFile are rewritten through
        // autoWriteInit, and other files regenerate the app output. Because the flag is already 1,
        // the deleted file is left out of the rebuilt output.
        boolean hasRelease = hasReleased(appId);
        if (hasRelease) {
            boolean initFile = segmentDao.checkInitFile(id);
            if (initFile) {
                //删除预释放文件
                service.autoWriteInit(fileExtension);
            } else {
                EcodeFileDao fileDao = new EcodeFileDao();
                fileDao.generateFile(appId, fileExtension, userId);
            }
        }
        // Logging and the modified flag run only after the rebuild. An exception in the rebuild
        // leaves the file deleted but unlogged.
        FolderVersionDao recordDao = new FolderVersionDao();
        recordDao.recordForDeleteFile(appId, id, originName, String.valueOf(originAttach), userId);
        folderDao.openModifiedStatus(appId);

    }


    /**
     * 恢复文件
     *
     * @param id     文件id
     * @param userid 用户ID
     */
    public void logicalRecoverFile(String id, int userid) throws Exception {
        // Restores a soft-deleted file, then rebuilds released output and logs the recovery.
        // Unlike deletion, it does not check the app lock or set the modified flag.
        if (StringUtils.isBlank(id)) {
            return;
        }
        int deleted = 0;
        // The flag is cleared first, so the file is included again when generateFile rebuilds the
        // output.
        logicalOperationFile(id, deleted);
        CodeFolderDao folderDao = new CodeFolderDao();
        String folderId = getFolderId(id);
        String fileExtension = getFileExtension(id);
        String rootFolderId = folderDao.getRootFolder(folderId);
        CodingService service = new CodingService();

        CodeSegmentDao segmentDao = new CodeSegmentDao();
        // The app id is resolved from the file's folder rather than from a stored root folder.
        boolean hasRelease = hasReleased(rootFolderId);
        if (hasRelease) {
            boolean initFile = segmentDao.checkInitFile(id);
            if (initFile) {
                //预释放文件写回
                service.autoWriteInit(fileExtension);
            } else {
                EcodeFileDao fileDao = new EcodeFileDao();
                fileDao.generateFile(rootFolderId, fileExtension, userid);
            }
        }

        // The recovery log carries only the app, the file id and the user.
        FolderVersionDao recordDao = new FolderVersionDao();
        recordDao.recordForRecoverFile(rootFolderId, id, userid);
    }

    /**
     * 物理删除文件
     *
     * @param id
     * @throws Exception
     */
    public void physicalDeleteFile(String id) throws Exception {
        // Permanently removes the file row and all of its version rows in one transaction. System
        // files (type 1) are refused. The attachment records themselves are not touched here.
        if (StringUtils.isBlank(id)) {
            return;
        }
        //系统文件不允许删除
        boolean sysFile = checkSysFile(id);
        if (sysFile) {
            throw new Exception("Prohibit deletion of system files");
        }
        // Both deletes share the transaction, so a failure on either one rolls back both.
        RecordSetTrans recordSetTrans = new RecordSetTrans();
        recordSetTrans.setAutoCommit(false);
        String deleteFileSql = "delete from cloudstore_codesegment where id = ? ";
        String deleteFileDetailSql = "delete from cloudstore_codeversion where filecode = ? ";

        try {
            recordSetTrans.executeUpdate(deleteFileSql, new Object[]{id});
            recordSetTrans.executeUpdate(deleteFileDetailSql, new Object[]{id});
            recordSetTrans.commit();
        } catch (Exception e) {
            recordSetTrans.rollback();
            throw e;
        }
    }


    /**
     * 创建文件夹
     *
     * @param params Map
     * @return String 文件夹ID
     * @throws Exception
     */
    public String addFolder(Map<String, Object> params) throws EcodeException, Exception {
        // Creates a folder. A blank parent makes it a top-level app under "root", with shownum one
        // past the current maximum. A nested folder keeps shownum 0. The insert is not
        // transactional, and afterwards the method logs the insert and marks the app modified.
        String name = Util.null2String(params.get("name"));
        String parentId = Util.null2String(params.get("parentId"));
        String typeId = Util.null2String(params.get("typeId"));
        String clientIp = Util.null2String(params.get("clientIp"));
        int creater = Util.getIntValue(Util.null2String(params.get("userId")));
        //默认parentId为root，文件夹显示排序为0
        CodeFolderDao folderDao = new CodeFolderDao();
        RecordSet recordSet = new RecordSet();
        int shownum = 0;
        // A given parent must exist and must not be a default folder, mirroring addFile.
        if (StringUtils.isNotBlank(parentId)) {
            boolean folderExist = folderDao.checkFolder(parentId);
            if (!folderExist) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            boolean isDefaultFolder = folderDao.isDefaultFolder(parentId);
            if (isDefaultFolder) {
                throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
            }
        } else {
            // The literal "root" is the stored parent of top-level apps. Readers such as
            // folderList turn it back into an empty parent id.
            parentId = "root";
            shownum = folderDao.maxShownum(parentId) + 1;
        }

        // The character check runs after the parent checks.
        if (!CodeEditUtil.regulatedName(name)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
        }
        String conf = "config";

        // Names starting with "resource" or "config" are reserved. The test is case-sensitive, so
        // "Config" passes.
        if (name.startsWith("resource") || name.startsWith(conf) || name.startsWith(conf.toLowerCase())) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
        }
        FolderTypeDao typeDao = new FolderTypeDao();
        // Only top-level folders get a type. Blank means a hard-coded default type id; otherwise
        // the type must exist. Nested folders keep typeId as passed, without validation.
        if ("root".equals(parentId)) {
            if (StringUtils.isBlank(typeId)) {
                typeId = "f7dc85d3db774409b45d82b4f91668c6";
            } else {
                boolean typeExist = typeDao.typeExist(typeId);
                if (!typeExist) {
                    throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
                }
            }
        }
        //同级同名文件夹通过流水号区分
        int flowNum = folderDao.folderFlowNum(parentId, typeId, name);
        // The flow number is computed among siblings with the same parent and type. userFolder 0
        // goes into the type column, so the new folder is not a system folder.
        int userFolder = 0;
        int viewAttr = 2;

        String attribute = "user";
        //系统目录下的文件夹设置为系统属性
        boolean systemFolder = folderDao.checkSystemFolder(parentId);
        // A folder created under a system folder inherits the attribute "system".
        if (systemFolder) {
            attribute = "system";
        }
        String insertSql = "insert into cloudstore_codefolder (id,name,parentid,description,creater,flownum,"
                + "deleted,status,type,viewattr,shownum,attribute,createdate,createtime,modifydate,modifytime,foldertype) "
                + "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";

        // The folder id is a fresh random UUID without dashes, the same format as file ids.
        String folderId = UUID.randomUUID().toString().replaceAll("-", "");
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        int deleted = 0;

        // The 17 values follow the column list. description and status are null, and deleted is 0.
        recordSet.executeUpdate(insertSql, new Object[]{
                folderId, name, parentId, null, creater,
                flowNum, deleted, null, userFolder, viewAttr,
                shownum, attribute, date, time, date, time, typeId
        });

        // Only a new top-level app receives the general configuration set up by CodeFolderDao.
        if ("root".equals(parentId)) {
            folderDao.generalConfiguration(folderId);
        }

        FolderVersionDao recordDao = new FolderVersionDao();
        // The app id is resolved after the insert, so the log and the modified flag belong to the
        // folder's app.
        String rootFolder = folderDao.getRootFolder(folderId);
        recordDao.recordForInsertFolder(rootFolder, folderId, name, creater);

        //打开已修改状态
        folderDao.openModifiedStatus(rootFolder);
        return folderId;
    }


    /**
     * 获取所有的文件夹
     *
     * @param params {@link Map}
     * @return 文件夹列表
     */
    public List<Folder> folderList(Map<String, Object> params) {
        // Returns every non-deleted folder as a flat list, with no ORDER BY. A parent of "root"
        // becomes an empty string, so callers treat a blank parent as top level.
        List<Folder> folderList = new ArrayList<>();
        RecordSet recordSet = new RecordSet();
        String selectSql = "select id,name,flownum,parentid,description,status,createdate,createtime,"
                + "modifydate,modifytime,type,viewattr,attribute from cloudstore_codefolder where deleted = ? ";
        // The params argument is not used by the query.
        recordSet.executeQuery(selectSql, new Object[]{0});
        while (recordSet.next()) {
            Folder folder = new Folder();
            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            name = CodeEditUtil.flowName(name, flowNum);
            folder.setId(recordSet.getString("id"));
            folder.setName(name);
            folder.setFlowNum(flowNum);
            String parentId = recordSet.getString("parentid");
            // Turning "root" into "" here matches getAllFolder and getAllDeletedFolder, and
            // getChild relies on that blank parent.
            if ("root".equals(parentId)) {
                parentId = "";
            }
            folder.setParentId(parentId);
            folder.setType(recordSet.getInt("type"));
            folder.setViewAttr(recordSet.getInt("viewattr"));
            folder.setStatus(recordSet.getString("status"));
            folder.setAttribute(recordSet.getString("attribute"));
            folder.setDescription(recordSet.getString("description"));

            folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
            folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
            folderList.add(folder);
        }
        return folderList;
    }


    /**
     * 获取释放的文件内容
     *
     * @param appId         String
     * @param fileExtension String
     * @return 拼接后的编译内容
     */
    public String getFiles(String appId, String fileExtension) {
        // Builds one release text for an app and extension. The config loader text comes first,
        // then the compiled text of each ordinary file, each followed by a newline, in the order
        // returned by CodeSegmentDao.sortFolder. Soft-deleted and pre-state files are left out.
        List<CodeSegment> businessList = new ArrayList<>();
        RecordSet recordSet = new RecordSet();
        StringBuilder code = new StringBuilder();
        StringBuilder confCode = new StringBuilder();

        // Both loader slots start as null, and they stay null if no matching config file is found.
        String configLoad = null;
        String configLoadDefault = null;
        //根据配置决定从数据库还是文件读取编译内容
        boolean readDbFirst = EcodeManager.readDbFirst();
        // The query filters by app and extension and orders by mergenum. sortFolder reorders the
        // list afterwards.
        String sql = "select * from cloudstore_codesegment where deleted = ? and rootfolder = ? and fileextension = ? order by mergenum asc";
        recordSet.executeQuery(sql, new Object[]{0, appId, fileExtension});
        while (recordSet.next()) {
            //预释放文件不参与拼接
            String state = recordSet.getString("state");
            // The file's state and attribute decide whether it is skipped, captured as a loader,
            // or concatenated.
            String attribute = recordSet.getString("attribute");
            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            int mergenum = recordSet.getInt("mergenum");

            name = CodeEditUtil.flowName(name, flowNum);
            int attachmentId = recordSet.getInt("attachmentId");
            int compiledId = recordSet.getInt("compiledid");
            // Pre-state files are excluded from the release text. CodingService.autoWriteInit
            // handles them instead.
            if (StringUtils.equals(state, "pre-state")) {
                continue;
            }
            // Within config or non-code files, only configLoad.js and configLoad_default.js are
            // captured separately. Any other config file falls through and is concatenated like a
            // normal file.
            if ("config".equals(attribute) || "non-code".equals(attribute)) {
                if (StringUtils.equals(name, "configLoad.js")) {
                    String c = readDbFirst ? EcodeUtil.getAttachContentFromDb(compiledId) : EcodeUtil.getAttachContentFromFile(compiledId);
                    // The literal text "null" counts as empty, so a stored "null" does not end up
                    // in the output.
                    configLoad = c != null && !"null".equals(c) ? c : "";
                    continue;
                } else if (StringUtils.equals(name, "configLoad_default.js")) {
                    String c = readDbFirst ? EcodeUtil.getAttachContentFromDb(compiledId) : EcodeUtil.getAttachContentFromFile(compiledId);
                    configLoadDefault = c != null && !"null".equals(c) ? c : "";
                    continue;
                }
            }
            // Ordinary files are collected with their metadata, because sortFolder may order them
            // by fields such as mergenum and the module lists.
            CodeSegment file = new CodeSegment();
            String compiledContent = readDbFirst ? EcodeUtil.getAttachContentFromDb(compiledId) : EcodeUtil.getAttachContentFromFile(compiledId);
            file.setId(recordSet.getString("id"));
            file.setCurrentVersion(recordSet.getInt("version"));
            file.setName(name);
            file.setFlowNum(flowNum);
            file.setMergeNum(mergenum);
            file.setAttachmentId(attachmentId);
            file.setContent(EcodeUtil.getAttachContent(attachmentId));
            file.setCompiledId(compiledId);
            file.setCompiledContent(compiledContent);
            file.setFileExtension(recordSet.getString("fileextension"));
            file.setExpModule(recordSet.getString("expmodule"));
            file.setImpModule(CodeEditUtil.string2List(recordSet.getString("impmodule")));
            file.setCreater(recordSet.getInt("creater"));
            file.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
            file.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
            businessList.add(file);
        }

        CodeSegmentDao segmentDao = new CodeSegmentDao();
        // The final concatenation order is whatever sortFolder returns, not the SQL order.
        businessList = segmentDao.sortFolder(businessList);

        // Every file adds its compiled text plus "\n". Two files "a" and "b" give "a\nb\n".
        for (int i = 0; i < businessList.size(); i++) {
            //拼接index.js时带上compiledContent
            code.append(businessList.get(i).getCompiledContent()).append("\n");
        }

        //优先使用configLoad.js，不存在时使用默认配置
        if (StringUtils.isBlank(configLoad)) {
            // configLoad.js wins. For example, a blank configLoad.js with a default of "X" makes
            // the output start with "X".
            configLoad = configLoadDefault;
        }
        // When both loader files are missing or blank, the prefix is empty rather than "null".
        if (StringUtils.isBlank(configLoad)) {
            configLoad = "";
        }
        // confCode starts empty, so the result is the loader text followed directly by the joined
        // file text.
        return confCode.append(configLoad).append(code).toString();
    }

    /**
     * 生成的内容进行拼接
     *
     * @param folderId      String
     * @param fileExtension String
     * @return 源码内容，经过处理
     * @throws Exception
     */
    public String releasingContent(String folderId, String fileExtension) throws Exception {
        // Returns "" for a blank folder id and null when no app can be resolved. releaseFolder
        // turns both into empty content.
        if (StringUtils.isBlank(folderId)) {
            return "";
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        String appId = folderDao.getRootFolder(folderId);
        // The app id scopes which files are gathered, while folderId is passed to the processing
        // steps below.
        if (StringUtils.isBlank(appId)) {
            return null;
        }

        // The content always covers the whole app, even when folderId is a subfolder.
        String businessCode = getFiles(appId, fileExtension);

        //对源码进行处理，目录处于调试模式时不过滤console
        if (EcodeManager.debug() && !folderDao.debugMode(folderId)) {
            // Console statements are stripped when EcodeManager.debug() is true and the folder is
            // not in debug mode. Otherwise they are kept.
            businessCode = CodeEditUtil.filterConsole(businessCode);
        }
        // App-id and resource placeholders are replaced after filtering, keyed by folderId.
        businessCode = CodeEditUtil.replaceAppId(folderId, businessCode);
        businessCode = CodeEditUtil.replaceAppRes(folderId, businessCode);

        // Only JS is passed through writeJS, and the test ignores case. CSS and other text is
        // returned as processed.
        if ("js".equalsIgnoreCase(fileExtension)) {
            return CodeEditUtil.writeJS(businessCode);
        }
        return businessCode;
    }

    /**
     * 获取全部目录的树结构
     *
     * @return
     */
    public List<Folder> folderTree() {
        // Builds the complete folder tree. getChild attaches each file to its folder and nests
        // folders under their parents, and the top-level ones are then picked out.
        List<Folder> folderList = getAllFolder();
        List<CodeSegment> files = getAllFile();

        // getChild removes matched files from files and returns all folders, nested ones included.
        // Nesting is expressed through each folder's child list.
        List<Folder> params = getChild(folderList, files);
        folderList = new ArrayList<>();
        // The scan runs backward and the result is reversed afterwards, so top-level folders keep
        // the shownum order from getAllFolder. The "root" test is redundant after getAllFolder,
        // which already blanks that parent.
        for (int i = params.size() - 1; i >= 0; i--) {
            Folder folder = params.get(i);
            if (folder != null && (StringUtils.equals("root", folder.getParentId()) || StringUtils.isBlank(folder.getParentId()))) {
                folderList.add(params.get(i));
            }
        }
        // Reversing restores the input order after the backward scan.
        Collections.reverse(folderList);
        return folderList;
    }

    /**
     * 某个目录下的树结构
     *
     * @return
     */
    public List<Folder> fTree(String folderId) {
        // A blank id falls back to the whole tree. Otherwise the result is a one-element list with
        // that folder and its attached subtree, or an empty list when the id is unknown or
        // deleted.
        if (StringUtils.isBlank(folderId)) {
            return folderTree();
        }
        List<Folder> folderList = getAllFolder();
        List<CodeSegment> files = getAllFile();
        // The whole tree is built even for one folder, so the cost is the same as folderTree.
        List<Folder> params = getChild(folderList, files);

        folderList = new ArrayList<>();
        for (int i = params.size() - 1; i >= 0; i--) {
            Folder folder = params.get(i);
            // The first match returns at once, so the reverse below only ever runs on an empty
            // list.
            if (StringUtils.equals(folder.getId(), folderId)) {
                folderList.add(folder);
                return folderList;
            }
        }
        Collections.reverse(folderList);
        return folderList;
    }

    /**
     * 获取所有的文件夹
     *
     * @return
     */
    public List<Folder> getAllFolder() {
        // Loads every non-deleted folder in display order: shownum, then creation date and time,
        // then name and flow number.
        CodeFolderDao folderDao = new CodeFolderDao();
        List<Folder> folderList = new ArrayList<>();
        RecordSet recordSet = new RecordSet();
        // The trailing "1=1" has no effect on the result.
        String sql = "SELECT id,name,parentid,description,flownum,shownum,creater,status,createdate,createtime," +
                "modifydate,modifytime,type,viewattr,attribute FROM cloudstore_codefolder WHERE 1=1 and deleted = ? order by shownum asc,createdate,createtime,name,flownum asc";
        recordSet.executeQuery(sql, new Object[]{0});

        while (recordSet.next()) {
            String id = recordSet.getString("id");
            if (StringUtils.isNotBlank(id)) {
                Folder folder = new Folder();
                folder.setId(id);
                // Each row runs its own getRootFolder and hasChild lookups, so the cost grows with
                // the number of folders.
                folder.setRootFolder(folderDao.getRootFolder(id));
                folder.setHasChild(folderDao.hasChild(id));
                String parentId = recordSet.getString("parentid");
                // Top-level folders get a blank parent, which getChild and folderTree treat as the
                // tree roots.
                if ("root".equals(parentId)) {
                    parentId = "";
                }
                String name = recordSet.getString("name");
                int flowNum = recordSet.getInt("flowNum");
                name = CodeEditUtil.flowName(name, flowNum);

                folder.setParentId(parentId);
                folder.setType(recordSet.getInt("type"));
                folder.setViewAttr(recordSet.getInt("viewattr"));
                folder.setName(name);
                folder.setFlowNum(flowNum);
                folder.setShownum(recordSet.getInt("shownum"));
                folder.setUserid(recordSet.getInt("creater"));
                folder.setStatus(recordSet.getString("status"));
                folder.setAttribute(recordSet.getString("attribute"));

                folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
                folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
                folderList.add(folder);
            }
        }

        return folderList;
    }

    /**
     * 获取所有未删除的文件
     *
     * @return
     */
    public List<CodeSegment> getAllFile() {
        // Loads every non-deleted file with display name, root folder and metadata, in the same
        // ordering scheme as getAllFolder.
        CodeFolderDao folderDao = new CodeFolderDao();
        List<CodeSegment> files = new ArrayList<>();
        RecordSet recordSet = new RecordSet();
        String sql = "SELECT id,folderid,version,flownum,shownum,mergenum,name,fileextension,attachmentid,creater," +
                "createdate,createtime,modifydate,modifytime,type,viewattr,state,attribute FROM cloudstore_codesegment where deleted = ? order by shownum asc,createdate,createtime,name,flownum asc ";
        recordSet.executeQuery(sql, new Object[]{0});
        while (recordSet.next()) {
            CodeSegment file = new CodeSegment();
            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            name = CodeEditUtil.flowName(name, flowNum);
            String folderId = recordSet.getString("folderid");
            // The root folder is resolved per file through CodeFolderDao, which is one extra
            // lookup for each row.
            String rootFolder = folderDao.getRootFolder(folderId);
            file.setId(recordSet.getString("id"));
            file.setFolderId(folderId);
            file.setRootFolder(rootFolder);

            file.setType(recordSet.getInt("type"));
            file.setViewAttr(recordSet.getInt("viewattr"));
            file.setName(name);
            file.setState(recordSet.getString("state"));
            file.setAttribute(recordSet.getString("attribute"));
            file.setFlowNum(flowNum);
            file.setMergeNum(recordSet.getInt("mergenum"));
            file.setFileExtension(recordSet.getString("fileextension"));
            file.setCreater(recordSet.getInt("creater"));
            file.setCurrentVersion(recordSet.getInt("version"));
            file.setAttachmentId(recordSet.getInt("attachmentid"));

            file.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
            file.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));

            files.add(file);
        }
        return files;
    }


    /**
     * 获取子目录
     *
     * @param params 全部目录
     * @return 顶层目录
     */
    public List<Folder> getChild(List<Folder> params) {

        // Nests folders by comparing each pair once (i, then each j below i). If j's parent is i,
        // j joins i's children; otherwise, if i's parent is j, i joins j's children. Work grows
        // with the square of the folder count. For example, [A (blank parent), B (parent A)] at
        // i=1, j=0 puts B under A.
        for (int i = params.size() - 1; i >= 0; i--) {
            Folder folder = params.get(i);
            String id = folder.getId();
            String parentId = folder.getParentId();
            List<Folder> child = folder.getChild();
            // Existing child lists are appended to rather than replaced, so this expects fresh
            // Folder objects. Running it twice on the same objects would list children twice.
            if (child == null) {
                child = new ArrayList<>();
            }
            // Only indices below i are visited, so each unordered pair is examined exactly once.
            for (int j = i - 1; j >= 0; j--) {
                Folder folderTmp = params.get(j);
                String idTmp = folderTmp.getId();
                String parentIdTmp = folderTmp.getParentId();
                List<Folder> childTmp = folderTmp.getChild();
                if (childTmp == null) {
                    childTmp = new ArrayList<>();
                }
                // Because both directions are tested in one visit, parents and children can appear
                // in any order in the input.
                if (StringUtils.equals(id, parentIdTmp)) {
                    child.add(folderTmp);
                    folder.setChild(child);
                    folder.setHasChild(true);
                    params.set(i, folder);
                } else if (StringUtils.equals(parentId, idTmp)) {
                    // The same Folder object is shared between the list and its parent's child
                    // list, so later changes to it show in both places.
                    childTmp.add(folder);
                    folderTmp.setChild(childTmp);
                    folderTmp.setHasChild(true);
                    params.set(j, folderTmp);
                }
            }
        }
        // Only folders with a blank parent are returned, collected while scanning backward, so
        // they come out in reverse input order.
        List<Folder> result = new ArrayList<>();

        // Nested folders are reachable only through their parents' child lists in the result.
        for (int i = params.size() - 1; i >= 0; i--) {
            Folder folder = params.get(i);
            if (folder != null && StringUtils.isBlank(folder.getParentId())) {
                result.add(params.get(i));
            }
        }
        return result;
    }

    /**
     * 获取目录下的所有文件和目录的树结构
     *
     * @param params 目录集合
     * @param files  文件集合
     * @return 目录集合
     */
    public List<Folder> getChild(List<Folder> params, List<CodeSegment> files) {
        // First pass: each folder collects the files whose folderId matches it. Matched files are
        // removed from the caller's list, so afterwards that list holds only files whose folder is
        // not in params.
        for (int i = 0; i < params.size(); i++) {
            Folder folder = params.get(i);
            List<CodeSegment> fileList = folder.getFiles();
            if (fileList == null) {
                fileList = new ArrayList<>();
            }
            // Files are scanned backward, so within one folder they are added in reverse input
            // order.
            for (int j = files.size() - 1; j >= 0; j--) {
                CodeSegment file = files.get(j);
                String folderId = file.getFolderId();
                if (StringUtils.equals(folderId, folder.getId())) {
                    fileList.add(file);
                    folder.setFiles(fileList);
                    params.set(i, folder);
                    // The removal is safe because the scan runs backward, which leaves unvisited
                    // indices unchanged.
                    files.remove(j);
                }
            }
        }

        // Second pass: the same pairwise nesting as getChild(List). Here the full list is
        // returned, and the caller picks out the top-level entries.
        for (int i = params.size() - 1; i >= 0; i--) {
            Folder folder = params.get(i);
            String id = folder.getId();
            String parentId = folder.getParentId();
            List<Folder> child = folder.getChild();
            if (child == null) {
                child = new ArrayList<>();
            }
            for (int j = i - 1; j >= 0; j--) {
                Folder folderTmp = params.get(j);
                String idTmp = folderTmp.getId();
                String parentIdTmp = folderTmp.getParentId();
                List<Folder> childTmp = folderTmp.getChild();
                if (childTmp == null) {
                    childTmp = new ArrayList<>();
                }
                if (StringUtils.equals(id, parentIdTmp)) {
                    child.add(folderTmp);
                    folder.setChild(child);
                    folder.setHasChild(true);
                    params.set(i, folder);
                } else if (StringUtils.equals(parentId, idTmp)) {

                    childTmp.add(folder);
                    folderTmp.setChild(childTmp);
                    folderTmp.setHasChild(true);
                    params.set(j, folderTmp);
                }
            }
        }
        // The returned list still holds every folder, including those already nested under a
        // parent.
        return params;
    }


    /**
     * 已删除的目录树，只能对该目录和存在的孩子进行操作
     * <p>
     * 1、修改子节点
     * 2、修改目标节点
     * 3、将终点存在的子节点删掉
     *
     * @param params 目录集合
     * @return 树的最高层节点
     */
    public List<Folder> getDeletedChild(List<Folder> params, List<CodeSegment> files) {
        // Builds the recycle-bin tree. Deleted files attach to deleted folders, and deleted
        // folders nest under deleted parents. Any folder found to be a child is marked with status
        // "child" and removed at the end, leaving only the topmost deleted folders. A deleted
        // folder whose parent is still live stays top level.
        int length = params.size();
        for (int i = 0; i < length; i++) {
            Folder folder = params.get(i);
            List<CodeSegment> fileList = folder.getFiles();
            if (fileList == null) {
                fileList = new ArrayList<>();
            }
            for (int j = files.size() - 1; j >= 0; j--) {
                CodeSegment file = files.get(j);
                String folderId = file.getFolderId();
                if (StringUtils.equals(folderId, folder.getId())) {
                    fileList.add(file);
                    folder.setFiles(fileList);
                    params.set(i, folder);
                    files.remove(j);
                }
            }
        }

        // length is captured before any removal, and the list only shrinks in the final loop, so
        // every index stays valid here.
        for (int i = length - 1; i >= 0; i--) {
            Folder folder = params.get(i);
            String id = folder.getId();
            String parentId = folder.getParentId();
            List<Folder> child = folder.getChild();
            if (child == null) {
                child = new ArrayList<>();
            }
            for (int j = i - 1; j >= 0; j--) {
                Folder folderTmp = params.get(j);
                String idTmp = folderTmp.getId();
                String parentIdTmp = folderTmp.getParentId();
                List<Folder> childTmp = folderTmp.getChild();
                if (childTmp == null) {
                    childTmp = new ArrayList<>();
                }
                //修改父节点
                if (StringUtils.equals(id, parentIdTmp)) {
                    child.add(folderTmp);
                    folder.setChild(child);
                    folder.setHasChild(true);
                    params.set(i, folder);
                    // The status field is used as a marker. A folder that becomes a child loses
                    // its original status.
                    folderTmp.setStatus("child");
                    params.set(j, folderTmp);
                }
                //修改子节点
                else if (StringUtils.equals(parentId, idTmp)) {
                    childTmp.add(folder);
                    folderTmp.setChild(childTmp);
                    folderTmp.setHasChild(true);
                    params.set(j, folderTmp);
                    // In this branch the current folder itself is the child, so it is the one
                    // marked.
                    folder.setStatus("child");
                    params.set(i, folder);
                }
            }
        }

        // Removing backward keeps the unvisited indices stable while the marked children are
        // dropped.
        for (int i = length - 1; i >= 0; i--) {
            if ("child".equals(params.get(i).getStatus())) {
                params.remove(i);
            }
        }

        return params;
    }

    /**
     * 文件夹更改名称
     *
     * @param folderId   String
     * @param folderName String
     * @throws Exception
     */
    public void updateFolderName(String folderId, String folderName, int userId) throws Exception {

        // Renames a folder. Blank or illegal names are rejected, and the same name is a no-op.
        // Otherwise a flow number is recomputed among siblings of the same type, and the row is
        // updated without a transaction or a log entry.
        if (StringUtils.isBlank(folderName)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        if (!CodeEditUtil.regulatedName(folderName)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
        }

        CodeFolderDao folderDao = new CodeFolderDao();
        RecordSet recordSet = new RecordSet();

        boolean folderExist = folderDao.checkFolder(folderId);
        // The parent is read before the existence check, and the flow-number lookup needs it.
        String parentId = folderDao.getParentId(folderId);
        if (!folderExist) {
            throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
        }

        String originName = folderDao.getName(folderId);
        String typeId = folderDao.getFolderType(folderId);
        // An unchanged name returns before any flow-number query or write.
        if (StringUtils.equals(originName, folderName)) {
            return;
        }
        // If a sibling of the same type already uses the name, a non-zero flow number keeps the
        // display names distinct.
        int flownum = folderDao.folderFlowNum(parentId, typeId, folderName);

        // Only name, flownum and modify time change.
        String updateSql = "update cloudstore_codefolder set name=?,flownum=?,modifydate=?,modifytime=? where id=?";
        recordSet.executeUpdate(updateSql, new Object[]{
                folderName, flownum, DateUtil.getNowDate(), DateUtil.getNowTime(), folderId
        });
    }

    /**
     * 文件夹更改位置
     *
     * @param folderId String
     * @param parentId String
     * @throws Exception
     */
    public void updateParentFolder(String folderId, String parentId) throws Exception {

        // Moves a folder under a new parent. A blank parent makes it top level ("root"). Both
        // folders must exist, and moving to the current parent is a no-op. A same-type sibling
        // with the same name rejects the move instead of renumbering.
        CodeFolderDao folderDao = new CodeFolderDao();
        RecordSet recordSet = new RecordSet();

        boolean folderExist = folderDao.checkFolder(folderId);
        if (!folderExist) {
            throw new Exception("folder does not exist");
        }
        if (StringUtils.isNotBlank(parentId)) {

            folderExist = folderDao.checkFolder(parentId);
            if (!folderExist) {
                throw new Exception("parent folder does not exists");
            }
        } else {
            // Top-level folders are stored with the literal parent "root".
            parentId = "root";
        }

        String originParentId = folderDao.getParentId(folderId);
        // This compares stored parent ids, so a top-level folder moved with a blank parent is
        // caught here as unchanged.
        if (StringUtils.equals(originParentId, parentId)) {
            return;
        }
        //同级文件夹名称重复检查
        boolean nameEixst = checkFolderNameExists(parentId, folderDao.getFolderType(folderId), folderDao.getName(folderId));
        // Plain Exceptions with English messages are thrown here, not EcodeException codes.
        if (nameEixst) {
            throw new Exception("folder already exists");
        }

        // Only parentid and modify time are written, with no transaction and no log entry.
        String updateSql = "update cloudstore_codefolder set parentid=?,modifydate=?,modifytime=? where id=?";
        recordSet.executeUpdate(updateSql, new Object[]{
                parentId, DateUtil.getNowDate(), DateUtil.getNowTime(), folderId
        });
    }

    /**
     * 批量操作目录和子目录及其文件，逻辑操作
     */
    public void logicalOperationFolder(String folderId, int deleted) throws Exception {
        // Sets the deleted flag on a folder, its descendants and the files in all of them, in one
        // transaction. Files are updated before folders. A blank id, or a flag other than 0 or 1,
        // returns silently.
        if (StringUtils.isBlank(folderId)) {
            return;
        }
        if (deleted != 0 && deleted != 1) {
            return;
        }

        RecordSetTrans recordSetTrans = new RecordSetTrans();
        // Descendants are gathered through subFolderIdList, which lists only children with deleted
        // = 0.
        List<String> folderIdList = getFolderIdList(folderId);
        List<String> folderParamList = new ArrayList<>();
        //生成目录sql查询
        StringBuilder sb = new StringBuilder();
        // The ids are joined with trailing commas, for example "a,b," for two folders.
        for (int i = 0; i < folderIdList.size(); i++) {
            sb.append(folderIdList.get(i)).append(",");
        }
        // The comma-joined ids go to DBUtil.transListIn together with an empty list. Element 0 of
        // its result is spliced into the IN (...) of the generated SQL.
        Object[] folderObjects = DBUtil.transListIn(sb.toString(), folderParamList);

        // The file lookup has no deleted filter, so files of every state in these folders are
        // included.
        String selectFileSql = selectFileSql(folderObjects[0]);
        List<String> fileIdList = new ArrayList<>();
        try {
            recordSetTrans.executeQuery(selectFileSql, new Object[]{folderParamList});
            while (recordSetTrans.next()) {
                String id = recordSetTrans.getString("id");
                fileIdList.add(id);
            }
            List<String> fileParamList = new ArrayList<>();
            StringBuilder ss = new StringBuilder();
            for (int i = 0; i < fileIdList.size(); i++) {
                ss.append(fileIdList.get(i)).append(",");
            }
            // The file ids go through the same conversion as the folder ids.
            Object[] fileObjects = DBUtil.transListIn(ss.toString(), fileParamList);

            //生成相应sql
            String updateFolderSql = updateDeletedOfFolderSql(folderObjects[0]);
            String updateFileSql = updateDeletedOfFileSql(fileObjects[0]);
            //先更新文件状态
            recordSetTrans.setAutoCommit(false);
            // Both updates run between setAutoCommit(false) and commit, so files and folders
            // change together or not at all.
            recordSetTrans.executeUpdate(updateFileSql, new Object[]{deleted, fileParamList});
            recordSetTrans.executeUpdate(updateFolderSql, new Object[]{deleted, folderParamList});
            recordSetTrans.commit();
        } catch (Exception e) {
            recordSetTrans.rollback();
            throw e;
        }
    }

    /**
     * 删除文件夹并保存删除记录
     *
     * @param folderId String
     * @param userId   int
     * @throws Exception
     */
    public void logicalDeleteFolder(String folderId, int userId) throws Exception {
        // Convenience overload that passes a null client IP.
        logicalDeleteFolder(folderId, userId, null);
    }

    /**
     * 删除文件夹并保存删除记录
     *
     * @param folderId String
     * @param userId   int
     * @throws Exception
     */
    public void logicalDeleteFolder(String folderId, int userId, String clientIp) throws Exception {
        // Soft-deletes a folder and its contents, then fixes released output. For a subfolder, the
        // flags are set first and the app output is rebuilt from what remains. For an app root,
        // the released index files are emptied first and the flags are set afterwards. System
        // folders (type 1) are refused.
        if (StringUtils.isBlank(folderId)) {
            return;
        }
        int deleted = 1;

        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();

        //系统文件夹不允许删除
        boolean sysFolder = checkSysFolder(folderId);
        // The refusal uses an EcodeException code, unlike the plain Exception used for system
        // files.
        if (sysFolder) {
            throw new EcodeException(ExceptionEnum.PROHIBIT_DELETION);
        }

        // The app id and the pre-state check are both taken before any flag changes, so they
        // reflect the folder's contents before deletion.
        String rootFolder = folderDao.getRootFolder(folderId);
        boolean root = true;
        //是否存在预释放的文件
        boolean containsPreState = segmentDao.containsPreStateFile(folderId);
        // Only subfolders are flagged here. For a root folder, flagging waits until its output has
        // been emptied.
        if (!StringUtils.equals(rootFolder, folderId)) {
            root = false;
            logicalOperationFolder(folderId, deleted);
        }
        //删除目录下的资源文件
        ResourceDao resourceDao = new ResourceDao();
        // Resource records of the folder are removed whether or not the app is released.
        resourceDao.deleteFromFolder(folderId);
        boolean hasRelease = hasReleased(rootFolder);
        if (hasRelease) {
            String rootPath = EcodeUtil.getRootPath();
            // Released output lives at the root path, plus DEFAULT_CATEGORY, plus the app id and a
            // separator, holding index.js and index.css.
            String path = rootPath + PathConst.DEFAULT_CATEGORY + rootFolder + File.separator;
            String jsPath = path + "index.js";
            String cssPath = path + "index.css";
            if (root) {
                try {
                    // Errors while emptying the files are printed and ignored, so deletion of the
                    // app continues.
                    FileUtils.writeStringToFile(new File(jsPath), "", false);
                    FileUtils.writeStringToFile(new File(cssPath), "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //拼接文件内容
                String jsContent = releasingContent(rootFolder, "js");
                String cssContent = releasingContent(rootFolder, "css");

                // The contents were built after the subfolder was flagged, and getFiles reads only
                // deleted = 0 rows, so the removed files are left out of the rewritten output.
                generate(jsPath, "index.js", jsContent);
                generate(cssPath, "index.css", cssContent);
            }
        }
        // The root folder is flagged only after its release files have been emptied.
        if (root) {
            logicalOperationFolder(folderId, deleted);
        }
        // Pre-state files are rewritten by autoWriteInit instead of the index files, so that
        // rewrite runs here when any existed.
        if (hasRelease && containsPreState) {
            CodingService service = new CodingService();
            service.autoWriteInit();
        }
        // The log records the deleting user against the app and folder.
        FolderVersionDao recordDao = new FolderVersionDao();
        recordDao.recordForDeleteFolder(rootFolder, folderId, null, userId);
    }

    /**
     * 恢复文件夹
     *
     * @param folderId String
     * @param userid   用户ID
     * @throws Exception
     */
    public void logicalRecoverFolder(String folderId, int userid) throws Exception {
        // Restores a folder and its contents, rebuilds both JS and CSS for a released app, runs
        // autoWriteInit when pre-state files are present, and logs the recovery.
        CodeFolderDao folderDao = new CodeFolderDao();
        if (StringUtils.isBlank(folderId)) {
            return;
        }
        int deleted = 0;
        // The flags are cleared first, so the rebuild and the pre-state check see the restored
        // files.
        logicalOperationFolder(folderId, deleted);
        String rootFolderId = folderDao.getRootFolder(folderId);
        boolean hasRelease = hasReleased(rootFolderId);
        // Unlike deletion, the restore always rebuilds both extensions through generateFile.
        if (hasRelease) {
            //文件还原生成
            EcodeFileDao fileDao = new EcodeFileDao();
            // The rebuild is keyed by the app id, not the restored folder, so the whole app output
            // is regenerated.
            fileDao.generateFile(rootFolderId, "js", userid);
            fileDao.generateFile(rootFolderId, "css", userid);
        }
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        // Pre-state files are checked after restoring, within the restored folder only.
        boolean containsPreState = segmentDao.containsPreStateFile(folderId);
        if (hasRelease && containsPreState) {
            CodingService service = new CodingService();
            service.autoWriteInit();
        }

        FolderVersionDao recordDao = new FolderVersionDao();
        recordDao.recordForRecoverFolder(rootFolderId, folderId, userid);
    }

    /**
     * 物理删除文件夹,以及其中的文件
     *
     * @param folderId String
     * @throws Exception
     */
    public void physicalDeleteFolder(String folderId) throws Exception {
        // Permanently deletes a folder, its descendants and the files in them. For a folder whose
        // status is "released", the release output is emptied first and autoWriteInit runs after
        // the commit.
        if (StringUtils.isBlank(folderId)) {
            return;
        }
        // The release status is read on the given folder itself, so the output is only emptied
        // when a released app root is removed.
        boolean hasReleased = hasReleased(folderId);
        if (hasReleased) {
            //清空释放的文件
            deleteReleaseFile(folderId, 1);
        }
        RecordSetTrans recordSetTrans = new RecordSetTrans();
        // The descendant list uses the same non-deleted-only traversal as logicalOperationFolder.
        List<String> folderIdList = getFolderIdList(folderId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < folderIdList.size(); i++) {
            sb.append(folderIdList.get(i)).append(",");
        }
        List<String> folderParamList = new ArrayList<>();
        Object[] folderObjects = DBUtil.transListIn(sb.toString(), folderParamList);

        String selectFileSql = selectFileSql(folderObjects[0]);
        List<String> fileIdList = new ArrayList<>();
        try {
            recordSetTrans.executeQuery(selectFileSql, new Object[]{folderParamList});
            while (recordSetTrans.next()) {
                String id = recordSetTrans.getString("id");
                fileIdList.add(id);
            }
            StringBuilder file = new StringBuilder();
            for (int i = 0; i < fileIdList.size(); i++) {
                sb.append(fileIdList.get(i)).append(",");
            }

            List<String> fileParamList = new ArrayList<>();

            Object[] fileObjects = DBUtil.transListIn(file.toString(), fileParamList);
            //生成删除版本记录的sql
            String deleteFileDetailSql = deleteFileDetailSql(fileObjects[0]);


            String deleteFileSql = deleteFileSql(folderObjects[0]);
            String deleteFolderSql = deleteFolderSql(folderObjects[0]);

            // File rows are deleted by folder id, then folder rows by id, and both are committed
            // together.
            recordSetTrans.executeUpdate(deleteFileSql, new Object[]{folderParamList});
            recordSetTrans.executeUpdate(deleteFolderSql, new Object[]{folderParamList});
            recordSetTrans.commit();

            // Resource records are removed only after the commit has succeeded.
            ResourceDao resourceDao = new ResourceDao();
            resourceDao.deleteFromFolder(folderId);

            if (hasReleased) {
                CodingService service = new CodingService();
                service.autoWriteInit();
            }
        } catch (Exception e) {
            recordSetTrans.rollback();
            throw e;
        }
    }

    /**
     * 回收站展示
     *
     * @return
     */
    public List<Folder> trashList(List<CodeSegment> files) {
        // Builds the recycle-bin tree from deleted folders. getDeletedChild removes the deleted
        // files it attaches from the caller's list, so afterwards that list holds deleted files
        // whose folder is still live, which the caller can show as loose entries.
        List<Folder> folderList = getAllDeletedFolder();
        // The returned list holds only the topmost deleted folders, each carrying its deleted
        // subfolders and files.
        List<Folder> datas = getDeletedChild(folderList, files);
        if (datas == null) {
            datas = new ArrayList<>();
        }


        if (files == null) {
            files = new ArrayList<>();
        }
        return datas;
    }

    /**
     * 清空回收站，不可恢复
     *
     * @throws Exception
     */
    public void clearTrash() throws Exception {
        // Permanently empties the recycle bin in one transaction. Version rows of deleted files go
        // first, then every deleted file row and every deleted folder row.
        RecordSetTrans rs = new RecordSetTrans();
        try {
            rs.setAutoCommit(false);
            // The ids are read inside the same transaction that then deletes them.
            String selectFileIdSql = "select id from cloudstore_codesegment where deleted = ?";
            rs.executeQuery(selectFileIdSql, new Object[]{1});
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString("id")).append(",");
            }
            List<String> params = new ArrayList<>();
            Object[] objects = DBUtil.transListIn(sb.toString(), params);

            String deleteVersionSql = deleteFileDetailSql(objects[0]);
            // File and folder deletes filter on deleted = 1 directly, and do not depend on the id
            // list built above.
            String deleteFileSql = "delete from cloudstore_codesegment where deleted = ?";
            String deleteFolderSql = "delete from cloudstore_codefolder where deleted = ?";
            rs.executeUpdate(deleteVersionSql, new Object[]{params});
            rs.executeUpdate(deleteFileSql, new Object[]{1});
            rs.executeUpdate(deleteFolderSql, new Object[]{1});
            rs.commit();
        } catch (Exception e) {
            rs.rollback();
            throw e;
        }
    }

    /**
     * 获取删除的目录
     *
     * @return List
     */
    public List<Folder> getAllDeletedFolder() {
        // Loads soft-deleted folders ordered by name and id, blanking a "root" parent just as
        // getAllFolder does.
        List<Folder> folderList = new ArrayList<>();
        CodeFolderDao folderDao = new CodeFolderDao();
        RecordSet recordSet = new RecordSet();
        String sql = "SELECT id,name,parentid,description,flownum,creater,createdate,createtime," +
                "modifydate,modifytime FROM cloudstore_codefolder WHERE 1=1 and deleted = ? order by name,id asc";
        recordSet.executeQuery(sql, new Object[]{1});

        while (recordSet.next()) {
            String id = recordSet.getString("id");
            if (StringUtils.isNotBlank(id)) {
                Folder folder = new Folder();
                folder.setId(id);
                // hasChild runs per folder, so the cost grows with the number of deleted folders.
                folder.setHasChild(folderDao.hasChild(id));
                String parentId = recordSet.getString("parentid");
                if ("root".equals(parentId)) {
                    parentId = "";
                }
                String name = recordSet.getString("name");
                int flowNum = recordSet.getInt("flowNum");
                name = CodeEditUtil.flowName(name, flowNum);
                folder.setParentId(parentId);
                folder.setName(name);
                folder.setFlowNum(flowNum);
                folder.setUserid(recordSet.getInt("creater"));
                folder.setStatus(recordSet.getString("status"));
                folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
                folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
                folderList.add(folder);
            }
        }
        return folderList;
    }

    /**
     * 获取所有被删除的文件
     *
     * @return
     */
    public List<CodeSegment> getAllDeletedFile() {
        // Loads soft-deleted files with display names, ordered by name then flow number, for
        // trashList and getDeletedChild.
        List<CodeSegment> files = new ArrayList<>();
        RecordSet recordSet = new RecordSet();
        String sql = "SELECT id,folderid,version,flownum,name,fileextension,attachmentid,creater " +
                "FROM cloudstore_codesegment where deleted = ? order by name,flownum asc ";
        recordSet.executeQuery(sql, new Object[]{1});
        while (recordSet.next()) {
            CodeSegment file = new CodeSegment();
            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            name = CodeEditUtil.flowName(name, flowNum);

            file.setId(recordSet.getString("id"));
            file.setFolderId(recordSet.getString("folderid"));
            file.setName(name);
            file.setFlowNum(flowNum);
            file.setFileExtension(recordSet.getString("fileextension"));
            file.setCreater(recordSet.getInt("creater"));
            file.setCurrentVersion(recordSet.getInt("version"));
            file.setAttachmentId(recordSet.getInt("attachmentid"));
            files.add(file);
        }
        return files;
    }


    /**
     * 释放结果检测
     */
    public String releaseCheck(String path) throws Exception {
        // A blank path returns null. Otherwise the path is resolved through
        // CodeEditUtil.getFilePath and the file text is returned.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        // The resolved path, not the raw argument, is what gets read.
        String filePath = CodeEditUtil.getFilePath(path);
        String res = CodeEditUtil.getFile(filePath);
        return res;
    }

    /**
     * 默认生成项目的产物
     *
     * @param folderId   目录id
     * @param jsContent  拼接后的内容
     * @param cssContent 拼接后的内容
     * @param userId     用户id
     * @throws Exception
     */
    public void defRelease(String folderId, String jsContent, String cssContent, int userId) throws Exception {

        // Writes the default release (index.js and index.css) for a top-level app. A non-root
        // folder makes the method throw.
        CodeFolderDao folderDao = new CodeFolderDao();
        //判断是否为根目录
        boolean rootFolder = folderDao.checkRootFolder(folderId);
        if (!rootFolder) {
            throw new Exception("only the root directory can release files");
        }

        String rootPath = EcodeUtil.getRootPath();
        // The output directory is the root path, plus DEFAULT_CATEGORY, plus the folder id,
        // matching the path used by logicalDeleteFolder and deleteReleaseFile.
        String defaultFilePath = rootPath + PathConst.DEFAULT_CATEGORY + folderId;
        //产生js,css文件
        generate(defaultFilePath, "index.js", jsContent);
        // generate creates the directory when it is missing and overwrites existing files.
        generate(defaultFilePath, "index.css", cssContent);
    }

    /**
     * 按指定路径释放文件
     *
     * @param folderId   String
     * @param path       String
     * @param jsContent  String
     * @param cssContent String
     * @param userid     用户ID
     * @throws Exception
     */
    public void customRelease(String folderId, String path, String jsContent, String cssContent, int userid) throws Exception {
        // Writes release files to custom routes for a top-level app. path is a comma-separated
        // list, and each route's file name decides whether it gets the JS or the CSS text.
        CodeFolderDao folderDao = new CodeFolderDao();
        //判断是否为根目录
        boolean rootFolder = folderDao.checkRootFolder(folderId);
        if (!rootFolder) {
            throw new Exception("only the root directory can release files");
        }
        // Null contents become empty strings, so every route gets a file even when a content is
        // missing.
        if (jsContent == null) {
            jsContent = "";
        }
        if (cssContent == null) {
            cssContent = "";
        }

        // The routes are split on commas. For example, "a/index.js,b/index.css" gives two targets.
        String[] ps = path.split(",");
        for (int i = 0; i < ps.length; i++) {
            String route = ps[i];
            String name = CodeEditUtil.getNameFromPath(route);
            if (StringUtils.isBlank(name)) {
                // A blank name returns from the whole method, so later routes in the list are not
                // written.
                return;
            }
            String content = "";
            // The match is a substring position test, not an exact suffix check. ".js" is tested
            // before ".css".
            if (name.indexOf(".js") > 0) {
                content = jsContent;
            } else if (name.indexOf(".css") > 0) {
                content = cssContent;
            } else {
                return;
            }

            // Each route is resolved through getFilePath before the file is written.
            String filePath = CodeEditUtil.getFilePath(route);
            generate(filePath, name, content);
        }
    }


    /**
     * 释放编译结果
     *
     * @param folderIds 文件目录
     * @param path      释放目录
     * @param userid    用户ID
     * @throws Exception
     */
    public void releaseFolder(String folderIds, String path, int userid) throws Exception {
        // Releases each listed app: builds its JS and CSS text, writes the default output,
        // restores missing resource files, and marks the app "released". A single autoWriteInit
        // follows at the end.
        ResourceDao resourceDao = new ResourceDao();
        // The list is trimmed and split on commas, and blank entries are skipped.
        String[] ids = folderIds.trim().split(",");
        for (String folderId : ids) {
            if (StringUtils.isBlank(folderId)) {
                continue;
            }
            //拼接文件内容
            String jsContent = releasingContent(folderId, "js");
            // releasingContent can return null or "", and both are turned into an empty string
            // just below.
            String cssContent = releasingContent(folderId, "css");
            //判空，需要考虑content为null的情况
            if (StringUtils.isBlank(jsContent)) {
                jsContent = "";
            }
            if (StringUtils.isBlank(cssContent)) {
                cssContent = "";
            }
            //默认释放产物生成
            defRelease(folderId, jsContent, cssContent, userid);
            try {
                // Resource files that already exist on disk are skipped. A missing one is passed
                // to FileUtils.touch with its attachment id.
                List<EcodeResource> resList = resourceDao.listByAppId(folderId);
                for (EcodeResource res : resList) {
                    int aid = res.getAttachId();
                    String category = res.getCategory();
                    File file = new File(category);
                    // The stored category is used directly as the file path of the resource.
                    if (file.exists()) {
                        continue;
                    }
                    FileUtils.touch(aid, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The status becomes "released" only after the output has been written. defRelease
            // throws for non-root ids, which stops the loop before this line.
            updateReleaseStatus(folderId);
        }
        //自动写回
        CodingService service = new CodingService();
        // A single autoWriteInit runs after all apps are released, not once per app.
        service.autoWriteInit();
    }

    /**
     * 产物释放
     *
     * @param name     文件名称
     * @param content  文件内容
     * @param path     释放路径
     * @param folderId 文件目录id
     * @throws Exception
     */
    public void release(String name, String content, String path, String folderId) throws Exception {
        // Convenience overload that passes user id 1.
        release(name, content, path, folderId, 1);
    }

    public void release(String name, String content, String path, String folderId, int userid) throws Exception {

        // Blank name or blank content writes nothing, unlike generate, which writes an empty file.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(content)) {
            return;
        }
        generate(path, name, content);
    }

    /**
     * 创建文件，检测目录是否存在
     */
    public void generate(String path, String name, String content) throws Exception {
        // Null content is written as an empty file.
        if (content == null) {
            content = "";
        }
        File tmp = new File(path);
        tmp.setWritable(true);
        // Missing parent directories are created before the file is made.
        if (!tmp.exists()) {
            tmp.mkdirs();
        }
        // CodeEditUtil.createFile produces the target file inside path.
        File file = CodeEditUtil.createFile(path, name);
        // With ownerOnly set to false, the standard File API makes the file writable for all users
        // where the platform allows it.
        file.setWritable(true, false);
        // The false flag means overwrite, not append, so a repeated release replaces the previous
        // output.
        FileUtils.writeStringToFile(file, content, false);
    }

    /**
     * Reads the stored file name of an uploaded attachment, or null when there is none.
     * importCheck and importDemo build their temporary paths from it.
     */
    public String imageFileName(int attachId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select imagefilename from ImageFile where imagefileid = ?", new Object[]{attachId});
        if (rs.next()) {
            return rs.getString("imagefilename");
        }
        return null;
    }


    /**
     * 清空释放的index.js和index.css，并取消释放状态
     *
     * @param folderIds
     * @throws Exception
     */
    public void deleteReleaseFile(String folderIds, int userId) throws Exception {

        // Empties the released index.js and index.css of each listed app and cancels its release
        // status. Blank input throws.
        if (StringUtils.isBlank(folderIds)) {
            throw new Exception("Invalid params");
        }
        String[] ids = folderIds.split(",");
        if (ids == null || ids.length <= 0) {
            throw new Exception("Invalid params");
        }
        CodeFolderDao folderDao = new CodeFolderDao();

        String rootPath = EcodeUtil.getRootPath();

        String path = rootPath + PathConst.DEFAULT_CATEGORY;

        for (String fid : ids) {
            // Only ids in UUID format touch the disk, so malformed entries cannot point at other
            // directories. The full string is still passed to cancelRelease.
            if (EcodeUtil.uuidFormat(fid)) {
                String category = path + fid + File.separator;
                File indexJs = new File(category + "index.js");
                File indexCss = new File(category + "index.css");
                File resources = new File(category + "resources");
                // Files that do not exist are not created. Existing ones are truncated to empty.
                if (indexJs.exists()) {
                    FileUtils.writeStringToFile(indexJs, "", false);
                }
                if (indexCss.exists()) {
                    FileUtils.writeStringToFile(indexCss, "", false);
                }
                if (resources.exists()) {
                    //resources目录暂不处理
                }
            }
        }
        // cancelRelease receives the original comma-separated string.
        folderDao.cancelRelease(folderIds);
    }

    /**
     * 获取下级目录
     *
     * @param folderId 目录id
     * @return 目录集合
     */
    public List<Folder> folderOfFolder(String folderId) {
        // Convenience overload with no user, so permission lookup runs without one.
        return folderOfFolder(folderId, null);
    }

    /**
     * 获取下级目录
     *
     * @param folderId 目录id
     * @return 目录集合
     */
    public List<Folder> folderOfFolder(String folderId, User user) {
        // Lists the direct, non-deleted child folders of a folder. The first system (type 1) child
        // comes first, then the rest. A blank folder id means the top level ("root").
        CodeFolderDao folderDao = new CodeFolderDao();
        AuthorityManager authority = new AuthorityManager();
        List<Folder> folderList = new ArrayList<>();
        // Top-level apps are stored with parent "root", so a blank id has to map to it before
        // querying.
        if (StringUtils.isBlank(folderId)) {
            folderId = "root";
        }
        String appId = folderDao.getRootFolder(folderId);
        boolean lockFlag = folderDao.islocked(appId);
        String typePermission = null;
        // A locked app yields "readonly". Otherwise AuthorityManager decides. If that lookup
        // throws, the permission stays null and listing continues.
        try {
            if (lockFlag) {
                typePermission = "readonly";
            } else {
                typePermission = authority.hasRightByFolder(appId, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecordSet recordSet = new RecordSet();
        //系统文件夹永远排在第一
        String sql = "select * from cloudstore_codefolder where type = ? and deleted = ? and parentid = ? order by shownum asc,createdate asc,createtime asc";

        // Only the first type-1 child by shownum, then creation time, is lifted to the front.
        // Further system children appear in the second query in normal order.
        recordSet.executeQuery(sql, new Object[]{1, 0, folderId});
        String sysId = "";
        // The system folder's id is remembered so the second query can exclude it.
        if (recordSet.next()) {
            Folder folder = new Folder();

            String id = recordSet.getString("id");
            sysId = id;
            String parentId = recordSet.getString("parentid");
            if ("root".equals(parentId)) {
                parentId = "";
            }

            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            name = CodeEditUtil.flowName(name, flowNum);

            String shareMd = recordSet.getString("sharemd");

            folder.setId(id);
            folder.setShareMd(shareMd);
            folder.setRootFolder(folderDao.getRootFolder(id));
            folder.setHasChild(folderDao.hasChild(id));
            folder.setName(name);
            folder.setType(recordSet.getInt("type"));
            folder.setViewAttr(recordSet.getInt("viewattr"));
            folder.setAttribute(recordSet.getString("attribute"));
            folder.setFlowNum(flowNum);
            folder.setShownum(recordSet.getInt("shownum"));
            folder.setParentId(parentId);
            folder.setDescription(recordSet.getString("description"));
            folder.setUserid(recordSet.getInt("creater"));
            folder.setStatus(recordSet.getString("status"));
            folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
            folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
            folder.setDebugMode(recordSet.getString("debugmode"));
            folder.setAllowRelease(recordSet.getString("allowrelease"));
            folder.setCurrentPermission(typePermission);
            folderList.add(folder);
        }

        // Excluding sysId keeps the lifted system folder from being listed twice.
        if (StringUtils.isNotBlank(sysId)) {
            sql = "select * from cloudstore_codefolder where id != ? and deleted = ? and parentid = ? order by shownum asc,createdate,createtime asc";
            recordSet.executeQuery(sql, new Object[]{sysId, 0, folderId});
        } else {
            sql = "select * from cloudstore_codefolder where deleted = ? and parentid = ? order by shownum asc,createdate,createtime asc";
            recordSet.executeQuery(sql, new Object[]{0, folderId});
        }
        // Each row runs getRootFolder and hasChild lookups, as in getAllFolder.
        while (recordSet.next()) {
            String attribute = recordSet.getString("attribute");
            if ("config".equals(attribute)) {
            }
            Folder folder = new Folder();
            String id = recordSet.getString("id");
            String rootFolder = folderDao.getRootFolder(id);
            String parentId = recordSet.getString("parentid");
            if ("root".equals(parentId)) {
                parentId = "";
            }
            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            name = CodeEditUtil.flowName(name, flowNum);

            String shareMd = recordSet.getString("sharemd");

            folder.setId(id);
            folder.setShareMd(shareMd);
            folder.setRootFolder(rootFolder);
            folder.setHasChild(folderDao.hasChild(id));
            folder.setName(name);
            folder.setType(recordSet.getInt("type"));
            folder.setViewAttr(recordSet.getInt("viewattr"));
            folder.setFlowNum(flowNum);
            folder.setShownum(recordSet.getInt("shownum"));
            folder.setParentId(parentId);
            folder.setAttribute(attribute);
            folder.setDescription(recordSet.getString("description"));
            folder.setUserid(recordSet.getInt("creater"));
            folder.setStatus(recordSet.getString("status"));
            folder.setCreTime(recordSet.getString("createdate") + " " + recordSet.getString("createtime"));
            folder.setModTime(recordSet.getString("modifydate") + " " + recordSet.getString("modifytime"));
            folder.setDebugMode(recordSet.getString("debugmode"));
            folder.setAllowRelease(recordSet.getString("allowrelease"));
            folderList.add(folder);
        }
        return folderList;
    }


    /**
     * 获取目录下的文件
     *
     * @param folderId 目录id
     * @return CodeSegment list
     */
    public List<CodeSegment> fileOfFolder(String folderId) {
        // Convenience overload with no user.
        return fileOfFolder(folderId, null);
    }

    /**
     * 获取目录下的文件
     *
     * @param folderId 目录id
     * @return CodeSegment list
     */
    public List<CodeSegment> fileOfFolder(String folderId, User user) {
        // Lists the non-deleted files directly in a folder, with display names and metadata. Each
        // entry gets the same permission as the listing computes for the folder's app.
        List<CodeSegment> fileList = new ArrayList<>();
        // Files are never stored directly under "root", so blank or "root" returns an empty list.
        if (StringUtils.isBlank(folderId) || "root".equals(folderId)) {
            return fileList;
        }
        AuthorityManager authority = new AuthorityManager();
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        folderDao.getFolder(folderId);
        String appId = folderDao.getRootFolder(folderId);

        String typePermission = null;
        // The lock makes files "readonly". Otherwise AuthorityManager decides, and a failed lookup
        // leaves the permission null.
        try {

            boolean lockFlag = folderDao.islocked(appId);
            if (lockFlag) {
                typePermission = "readonly";
            } else {
                typePermission = authority.hasRightByFolder(appId, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RecordSet recordSet = new RecordSet();
        String sql = "select id,version,name,attachmentid,compiledid,fileextension,creater,flownum,shownum,"
                + "createdate,createtime,modifydate,modifytime,type,viewattr,state,attribute,mergenum"
                + " from cloudstore_codesegment"
                + " where deleted = ? "
                + "and folderid = ? "
                + "order by shownum asc,createdate asc,createtime asc";
        // Results are ordered by shownum, then creation date and time.
        recordSet.executeQuery(sql, new Object[]{0, folderId});
        while (recordSet.next()) {
            CodeSegment file = new CodeSegment();
            String name = recordSet.getString("name");
            int flowNum = recordSet.getInt("flownum");
            name = CodeEditUtil.flowName(name, flowNum);

            String id = recordSet.getString("id");
            // The root folder is looked up per file through CodeSegmentDao.
            String rootFolder = segmentDao.getRootFolder(id);
            file.setId(id);
            file.setRootFolder(rootFolder);
            file.setName(name);
            file.setViewAttr(recordSet.getInt("viewattr"));
            file.setType(recordSet.getInt("type"));
            file.setFlowNum(flowNum);
            file.setMergeNum(recordSet.getInt("mergenum"));
            file.setShowNum(recordSet.getInt("shownum"));
            file.setState(recordSet.getString("state"));
            file.setAttribute(recordSet.getString("attribute"));
            file.setFileExtension(recordSet.getString("fileextension"));
            file.setCurrentVersion(recordSet.getInt("version"));
            file.setFolderId(folderId);
            file.setCreater(recordSet.getInt("creater"));
            file.setAttachmentId(recordSet.getInt("attachmentid"));
            file.setCompiledId(recordSet.getInt("compiledid"));
            file.setCreTime(recordSet.getString("createdate") + " "
                    + recordSet.getString("createtime"));
            file.setModTime(recordSet.getString("modifydate") + " "
                    + recordSet.getString("modifytime"));
            // Every file in the list carries the permission computed once above.
            file.setCurrentPermission(typePermission);
            fileList.add(file);
        }
        return fileList;
    }

    /**
     * 获取目录下同名文件可用的流水号，同一文件夹下文件名必须唯一
     *
     * @param folderId String
     * @return 文件流水号(用于文件名称显示)
     */
    public int fileFlowNum(String folderId, String name) {
        // Returns the lowest flow number whose display name is not taken in the folder. Any
        // exception is printed and yields 0.
        try {

            List<String> nameList = fileNameList(folderId);

            int i = 0;
            String tmp = "";
            // The do-while tries flowName(name, 0), 1, 2, and so on. If numbers 0 and 1 are taken,
            // i ends at 3 and the method returns 2.
            do {
                tmp = CodeEditUtil.flowName(name, i);
                i++;
            } while (nameList.contains(tmp));

            // i has already been incremented past the free number, hence the minus one.
            return i - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the name list fails.
        return 0;
    }


    /**
     * 判断是否已经释放
     */
    public boolean hasReleased(String folderId) {
        // Only the exact status "released" counts. A missing folder returns false.
        RecordSet rs = new RecordSet();
        rs.executeQuery("select status from cloudstore_codefolder where id = ?", new Object[]{folderId});
        if (rs.next()) {
            String status = rs.getString("status");
            if ("released".equals(status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新释放的状态
     */
    public void updateReleaseStatus(String folderId) throws Exception {
        // Marks the folder "released" and stamps the modify time. This is the status hasReleased
        // tests.
        RecordSet rs = new RecordSet();
        rs.executeUpdate("update cloudstore_codefolder set status = ?,modifydate = ?,modifytime = ? where id = ?",
                new Object[]{"released", DateUtil.getNowDate(), DateUtil.getNowTime(), folderId});
    }

    /**
     * 导出文件
     *
     * @param folderIds 目录ID
     * @return 打包后的名称
     * @throws Exception
     */
    public String export(String folderIds, int userid) throws Exception {
        // Exports apps into a zip under the export temp directory and returns the archive's base
        // name, without ".zip". For each id it copies the released output to <root>/<id>/<id> and
        // writes a source tree to <root>/<id>/tree/<folder name>/. importCheck and importDemo
        // expect this layout.
        if (StringUtils.isBlank(folderIds)) {
            throw new Exception("Invalid params");
        }
        String[] ids = folderIds.split(",");
        if (ids == null || ids.length <= 0) {
            throw new Exception("Invalid params");
        }
        // The archive name is "eCoding-" plus a 32-character UUID, so parallel exports do not
        // collide.
        String prefix = "eCoding-";
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String root = prefix + uuid;

        List<String> folderNonExists = new ArrayList<>();
        String rootPath = EcodeUtil.getRootPath();

        // All ids share one temporary working directory, which is deleted after zipping.
        String exportPath = rootPath + PathConst.EXPORT_TMPFILE + root;
        File tmpFile = new File(exportPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        String targetPath;
        CodeFolderDao folderDao = new CodeFolderDao();

        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            String folderName = folderDao.getName(id);
            // The released output directory is read from the same location where defRelease
            // writes.
            String sourcePath = rootPath + PathConst.DEFAULT_CATEGORY + id;
            //标记不存在释放产物的目录
            File source = new File(sourcePath);
            // Ids without a release directory are noted, and the export continues so their tree is
            // still written.
            if (!source.exists() || !source.isDirectory()) {
                folderNonExists.add(id);
            }

            // Each app gets its own subdirectory named by its id. Import reads that name back as
            // the folder id.
            targetPath = exportPath + File.separator + id;

            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            //创建完整的树结构,根据folder名称创建相应的目录
            String treePath = targetPath + File.separator + "tree" + File.separator + folderName + File.separator;
            // The released copy goes into a directory named by the id again, giving <id>/<id>.
            String releasedFolder = targetPath + File.separator + id;
            File copyFrom = new File(sourcePath);
            File copyTo = new File(releasedFolder);
            if (!copyTo.exists()) {
                copyTo.mkdirs();
            }
            if (copyFrom.exists()) {
                try {
                    FileUtils.copy(copyFrom, copyTo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The tree holds source files plus compiled_ and compiled_prestate_ companions, which
            // readTreeFile and coverTree know how to pair.
            createCompleteTree(treePath, id);
        }
        //最后压缩生成的目录，删除掉原来的目录
        zipTmpFile(exportPath, root);

        // Removing the working directory is best effort. A failure is printed and the archive name
        // is still returned.
        try {
            FileUtils.forceDelete(tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 根据文件路径生成压缩包
     *
     * @param tmpFile String
     * @param name    压缩包名称
     * @return 文件大小
     * @throws Exception
     */
    public long zipTmpFile(String tmpFile, String name) throws Exception {
        // Zips the given directory into <name>.zip inside the export temp directory and returns
        // the archive size in bytes. A missing source directory returns 0 without creating
        // anything.
        File src = new File(tmpFile);
        if (!src.exists() || !src.isDirectory()) {
            return 0;
        }
        String exportPath = EcodeUtil.getRootPath() + PathConst.EXPORT_TMPFILE;

        File[] files = {src};
        File export = new File(exportPath);
        if (!export.exists()) {
            export.mkdirs();
        }
        // The archive name must pass the extension allow-list below, where ".zip" is one of the
        // accepted types.
        String zipName = name + ".zip";
        File target = new File(exportPath + zipName);
        List<String> allowTypes = new ArrayList<>();
        allowTypes.add(".zip");
        allowTypes.add(".js");
        allowTypes.add(".json");
        allowTypes.add(".css");

        // A name failing the extension check, or a target path that SecurityMethodUtil rejects,
        // stops the export with an exception.
        if (!FileType.validateFileExt(zipName, allowTypes) || !SecurityMethodUtil.isValidPath(target.getPath())) {
            throw new Exception("Invalid file extension or outPath");
        }
        // The empty base passed to zipFiles puts the source directory at the top of the archive.
        ZipUtil.zipFiles(target, "", files);

        // The size is read after zipping finishes.
        long size = target.length();

        String url = "/cloudstore/system/tmpFile/" + zipName;
        return size;
    }

    /**
     * 根据目录树结构创建目录
     *
     * @param treePath 输出目录
     * @throws EcodeException
     * @throws Exception
     */
    public void createCompleteTree(String treePath, String folderId) throws EcodeException, Exception {

        // Recursively writes one folder's files and subfolders under treePath. Each source file is
        // written under its display name, and its compiled text goes beside it as compiled_<name>,
        // or compiled_prestate_<name> for pre-state files.
        if (!treePath.endsWith(File.separator)) {
            treePath += File.separator;
        }
        // The listings are the permission-aware ones with no user, run again for every level of
        // the recursion.
        List<Folder> folderList = folderOfFolder(folderId);
        List<CodeSegment> fileList = fileOfFolder(folderId);

        //输出原始文件和编译后的文件，编译后的文件名添加相应的前缀
        File treeFile = new File(treePath);
        if (!treeFile.exists()) {
            treeFile.mkdirs();
        }

        // An empty folder still gets its directory, created just above, before returning.
        if ((folderList.size() == 0) && (fileList.size() == 0)) {
            return;
        }


        // Source and compiled text are both read from attachments. A file with no compiled
        // attachment id gets whatever getAttachContent returns for it.
        for (int i = 0; i < fileList.size(); i++) {
            CodeSegment code = fileList.get(i);
            String name = code.getName();

            int attId = code.getAttachmentId();
            int compiledId = code.getCompiledId();
            String state = code.getState();
            String content = EcodeUtil.getAttachContent(attId);
            String compiledContent = EcodeUtil.getAttachContent(compiledId);
            File temp = CodeEditUtil.createFile(treePath, name);
            String compiledName = "compiled_" + name;
            // The prestate prefix lets import restore the "pre-state" mark.
            if ("pre-state".equals(state)) {
                compiledName = "compiled_prestate_" + name;
            }
            File tempCom = CodeEditUtil.createFile(treePath, compiledName);
            FileUtils.writeStringToFile(temp, content, false);
            FileUtils.writeStringToFile(tempCom, compiledContent, false);
        }
        // Subfolders become directories named by their display names and are filled recursively.
        for (int i = 0; i < folderList.size(); i++) {
            Folder temp = folderList.get(i);
            String id = temp.getId();
            String name = temp.getName();
            String category = treePath + name;
            File fo = new File(category);
            if (!fo.exists()) {
                fo.mkdirs();
            }
            createCompleteTree(category, id);
        }

    }

    /**
     * 创建目录树
     */
    public void createSingleTree(String path, String folderId) throws Exception {
        // Writes only source files under their display names, recursing into subfolders. Unlike
        // createCompleteTree, it returns before creating a directory for an empty folder.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        List<Folder> folderList = folderOfFolder(folderId);
        List<CodeSegment> fileList = fileOfFolder(folderId);

        // An empty folder produces no directory at all.
        if ((folderList.size() == 0) && (fileList.size() == 0)) {
            return;
        }

        File tmp = new File(path);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        // Files are written under the plain display name, with no compiled companions.
        for (int i = 0; i < fileList.size(); i++) {
            CodeSegment code = fileList.get(i);
            String name = code.getName();
            int attId = code.getAttachmentId();
            String content = EcodeUtil.getAttachContent(attId);
            String category = path + name;
            File temp = new File(category);
            FileUtils.writeStringToFile(temp, content, false);
        }
        for (int i = 0; i < folderList.size(); i++) {
            Folder temp = folderList.get(i);
            String id = temp.getId();
            String name = temp.getName();
            String category = path + name;
            File fo = new File(category);
            if (!fo.exists()) {
                fo.mkdirs();
            }
            createSingleTree(category, id);
        }
    }

    /**
     * 创建编译内容的目录树
     */
    public void createSingleCompiledTree(String path, String folderId) throws Exception {
        // Same walk as createSingleTree, but each file holds the compiled text under the plain
        // display name.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        List<Folder> folderList = folderOfFolder(folderId);
        List<CodeSegment> fileList = fileOfFolder(folderId);

        if ((folderList.size() == 0) && (fileList.size() == 0)) {
            return;
        }

        File tmp = new File(path);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        // The compiled attachment id replaces the source one, so readers see compiled output with
        // the original names.
        for (CodeSegment code : fileList) {
            String name = code.getName();
            int attId = code.getCompiledId();
            String content = EcodeUtil.getAttachContent(attId);
            String category = path + name;
            File temp = new File(category);
            FileUtils.writeStringToFile(temp, content, false);
        }
        for (Folder f : folderList) {
            String id = f.getId();
            String name = f.getName();
            String category = path + name;
            File fo = new File(category);
            if (!fo.exists()) {
                fo.mkdirs();
            }
            createSingleCompiledTree(category, id);
        }

    }

    /**
     * 内容导入
     *
     * @param fileId 文件id
     * @throws Exception
     */
    public void importDemo(int fileId, int userid, String impOp) throws Exception {
        // Imports an export zip previously uploaded as an attachment. importCheck saves and unzips
        // it. impOp is a JSON map from each top-level id directory to an option: blank or absent
        // skips it, "y" overwrites an existing folder, and any other value imports a fresh copy.
        // Afterwards autoWriteInit runs and the unzipped directory is removed.
        FolderVersionDao recordDao = new FolderVersionDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        CodingService service = new CodingService();
        // The flag is shared across loop iterations. After the first overwrite it stays "y" for
        // entries logged later in the same call.
        String flag = "n";
        //导入检测
        importCheck(fileId);
        //检测成功，有解压后的成员
        String imageFileName = imageFileName(fileId);
        String rootPath = EcodeUtil.getRootPath();

        String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
        JSONObject params = null;
        File tmp = null;
        try {
            // A null or empty option map returns before any folder is touched.
            params = JSON.parseObject(impOp);
            if (params == null || params.isEmpty()) {
                return;
            }
        } catch (Exception e) {
            throw e;
        }
        // The unzip directory is named after the text before the first dot of the upload name. For
        // example "pkg.v2.zip" gives "pkg".
        String[] strs = imageFileName.split("\\.");
        String zipName = strs[0];

        tmp = new File(tmpPath, imageFileName);
        // The zip is normally already present from importCheck, so this extraction runs only when
        // the file is missing.
        if (!tmp.exists() || !tmp.isFile()) {
            FileUtils.touch(tmp);
            ZipUtil.unzip(tmp.getPath(), tmpPath);
        }
        // The unzipped root is expected to hold one directory per exported app id.
        String unZipPath = tmpPath + zipName;
        File unZipFile = new File(unZipPath);
        if (unZipFile.exists() && unZipFile.isDirectory()) {

            //根据前端传递的选项决定添加或覆盖
            File[] files = unZipFile.listFiles();
            for (File f : files) {
                try {
                    String path = f.getPath();
                    //类型为文件夹的id
                    String id = f.getName();
                    // Options are looked up by directory name, which is the app id written by
                    // export.
                    String param = Util.null2String(params.get(id));
                    if (StringUtils.isBlank(param)) {
                        continue;
                    }
                    boolean cover = false;
                    // The overwrite option is compared ignoring case, so "Y" also overwrites.
                    if ("y".equalsIgnoreCase(param)) {
                        cover = true;
                    }

                    String nextZipPath = path;
                    // The app's display name is the first entry under the tree directory.
                    String folderName = readZipFile(nextZipPath);
                    String treePath = path + File.separator + "tree";
                    String releasedPath = nextZipPath + File.separator + id;

                    // Existence is checked on the exported id, which decides between restoring
                    // with that id, overwriting, or copying.
                    boolean exists = folderDao.checkFolder(id);
                    //根据导入文件树结构生成根目录路径
                    String rootFolderPath = treePath + File.separator + folderName;
                    // A fresh log id groups the records of this one import entry.
                    String parentLogId = UUID.randomUUID().toString().replaceAll("-", "");
                    // A missing app is recreated with its original id under the hard-coded default
                    // folder type.
                    if (!exists) {
                        //在文件夹不存在的情况下，直接增加文件夹等信息
                        keepTreeFile(rootFolderPath, id, userid, "f7dc85d3db774409b45d82b4f91668c6");
                        recordDao.recordForImport(parentLogId, id, flag, userid);
                    } else {
                        // Overwriting merges the imported tree into the existing app through
                        // coverTreeFile. If the app was released, it is released again.
                        if (cover) {
                            flag = "y";
                            //保留原有的树结构，同名文件内容覆盖
                            coverTreeFile(rootFolderPath, id, userid, parentLogId);
                            //对原始文件夹进行文件生成
                            boolean hasRelease = hasReleased(id);
                            // Re-release is needed because coverTree changes attachments without
                            // rebuilding output.
                            if (hasRelease) {
                                releaseFolder(id, null, userid);
                            }
                            recordDao.recordForImport(parentLogId, id, flag, userid);
                        } else {
                            //创建新的文件夹
                            String uid = readTreeFile(rootFolderPath, userid, "f7dc85d3db774409b45d82b4f91668c6");
                            recordDao.recordForImport(parentLogId, uid, flag, userid);
                        }

                    }

                } catch (Exception e) {
                    // A failure on one entry is printed, and the remaining entries are still
                    // imported.
                    e.printStackTrace();
                }
            }
        }
        // autoWriteInit runs once after all entries, whatever their outcome.
        service.autoWriteInit();

        //仅将解压出的文件夹删除
        try {
            // Only the unzipped directory is removed, and the uploaded zip in the temp directory
            // stays.
            File tmpFolder = new File(unZipPath);
            if (tmpFolder.exists() && tmpFolder.isDirectory()) {
                FileUtils.forceDelete(tmpFolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导入前数据解析，校验导入的文件树目录结构
     *
     * @param fileId 文件id
     * @throws Exception
     */
    public List<Folder> importCheck(int fileId) throws Exception {
        // Saves the uploaded attachment to the upload temp directory, unzips it, and describes
        // each top-level entry as a Folder: id is the directory name, exist reports whether that
        // id is present, and name comes from the tree directory. Throws when no entries are found.
        // Both streams are closed in finally.
        InputStream is = null;
        FileOutputStream fos = null;
        File tmp = null;
        List<Folder> datas = new ArrayList<>();
        try {
            CodeFolderDao folderDao = new CodeFolderDao();
            //在数据库中获取到文件信息
            is = ImageFileManager.getInputStreamById(fileId);
            String imageFileName = imageFileName(fileId);
            if (is == null || StringUtils.isBlank(imageFileName)) {
                throw new Exception("imageFile not found");
            }
            String rootPath = EcodeUtil.getRootPath();

            String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
            String[] strs = imageFileName.split("\\.");
            String zipName = strs[0];
            File upload = new File(tmpPath);
            if (!upload.exists()) {
                upload.mkdirs();
            }
            tmp = new File(tmpPath, imageFileName);
            if (!tmp.exists() || !tmp.isFile()) {
                FileUtils.touch(tmp);
            }

            // The output stream overwrites any earlier file with the same upload name.
            fos = new FileOutputStream(tmp);

            // The upload is copied in 1024-byte chunks until read reports no more data.
            byte[] b = new byte[1024];
            int length = -1;
            while ((length = is.read(b)) > 0) {
                fos.write(b, 0, length);
            }

            String unZipPath = tmpPath + zipName;
            // Extraction happens into the upload temp directory, and its top folder is read back
            // through unZipPath.
            ZipUtil.unzip(tmp.getPath(), tmpPath);

            //获取最外层文件夹的名称
            File unZipFile = new File(unZipPath);
            if (unZipFile.exists() && unZipFile.isDirectory()) {
                File[] files = unZipFile.listFiles();
                // Each top-level directory becomes one candidate folder, keyed by its name as an
                // id.
                for (File f : files) {
                    Folder folder = new Folder();
                    String uuid = f.getName();
                    folder.setId(uuid);
                    folder.setExist(false);
                    // exist tells the caller whether importing would restore or overwrite an
                    // existing folder.
                    boolean fileExist = folderDao.checkFolderExist(uuid);
                    if (fileExist) {
                        folder.setExist(true);
                    }

                    File[] temp = f.listFiles();
                    // The name is taken only when the directory has more than one entry, as in the
                    // export layout, which holds the <id> copy and tree.
                    if (temp.length > 1) {
                        for (File t : temp) {
                            String name = t.getName();
                            if (StringUtils.equals(name, "tree")) {
                                File[] s1 = t.listFiles();
                                if (s1 != null && s1.length > 0) {
                                    folder.setName(s1[0].getName());
                                    break;
                                }
                            }
                        }
                    }
                    datas.add(folder);
                }
            }
            // An archive with no usable entries is rejected as INVALID_PARAMS.
            if (datas.size() <= 0) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Closing errors are printed so they do not replace an exception already in
                // flight.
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
        return datas;
    }

    /**
     * 文件解析
     *
     * @param unZipPath String
     * @throws Exception
     */
    public String readZipFile(String unZipPath) throws Exception {


        //对tree和源码依次读取
        File file = new File(unZipPath);
        // Returns the name of the first entry under <path>/tree, or null when the path or tree is
        // missing.
        if (!file.exists()) {
            return null;
        }
        String fileName = file.getName();
        String treePath = unZipPath + File.separator + "tree";
        String releasedPath = unZipPath + File.separator + fileName;

        File treeFile = new File(treePath);
        // The File API does not guarantee listing order, so with several entries under tree the
        // chosen name is not defined.
        File[] files = treeFile.listFiles();
        if (files != null && files.length > 0) {
            //文件夹只有一个，目录结构只有一个
            String folderName = files[0].getName();
            return folderName;
        }
        return null;
    }

    /**
     * Returns the name of the first entry in the given directory, or null. It follows the same
     * ordering caveat as readZipFile.
     */
    public String getFileName(String unZipPath) throws Exception {
        File file = new File(unZipPath);
        if (!file.exists()) {
            return null;
        }

        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            //文件夹只有一个，目录结构只有一个
            String folderName = files[0].getName();
            return folderName;
        }
        return null;
    }

    /**
     * 读取树文件，以新的id创建根目录，再读取源码创建文件
     *
     * @param treePath 目录树根路径
     * @param userid   用户ID
     * @throws Exception
     */
    public String readTreeFile(String treePath, int userid, String folderType) throws Exception {
        //读取导入的文件夹根目录
        File treeFile = new File(treePath);
        // Imports a tree as a brand-new top-level app with a random id, named after the tree
        // directory, and returns that id. A missing path returns null.
        if (!treeFile.exists()) {
            return null;
        }

        String rootName = treeFile.getName();
        // exportRegex is applied to the directory name before it becomes the folder name.
        rootName = CodeEditUtil.exportRegex(rootName);

        //生成区别于原始目录的id
        String uid = UUID.randomUUID().toString().replaceAll("-", "");
        // The new folder gets the given type and user, under "root".
        Folder folder = new Folder();
        folder.setId(uid);
        folder.setName(rootName);
        folder.setParentId("root");
        folder.setUserid(userid);
        folder.setFolderType(folderType);
        // importFolder inserts the root before readTreeFile adds children under it.
        importFolder(folder);
        readTreeFile(treeFile, uid, userid);
        return uid;
    }

    /**
     * Like readTreeFile(String, ...), but keeps the original id. importFolder first removes a
     * recycled folder with that id, so an app sitting in the trash is replaced.
     */
    public void keepTreeFile(String treePath, String originUid, int userid, String folderType) throws Exception {
        //读取导入的文件夹根目录
        File treeFile = new File(treePath);
        if (!treeFile.exists()) {
            return;
        }
        String rootName = treeFile.getName();
        rootName = CodeEditUtil.exportRegex(rootName);

        //保留原始ID
        Folder folder = new Folder();
        // Reusing the exported id lets links built on the app id keep working after import.
        folder.setId(originUid);
        folder.setName(rootName);
        folder.setParentId("root");
        folder.setUserid(userid);
        folder.setFolderType(folderType);
        // The children are imported with the original id as both parent and app id.
        importFolder(folder);
        readTreeFile(treeFile, originUid, userid);
    }

    /**
     * 用导入的树结构覆盖原始的树结构，目录和文件的修改都需要记录
     *
     * @param treePath 文件树根路径
     * @param userid   用户ID
     * @throws Exception
     */
    public void coverTreeFile(String treePath, String folderId, int userid, String parentLogId) throws Exception {
        //读取导入的文件夹根目录
        File treeFile = new File(treePath);
        // Merges an imported tree into an existing app. The root is renamed to the imported name,
        // and coverTree then updates matching files and adds missing ones.
        if (!treeFile.exists()) {
            return;
        }
        // A blank target id stops the merge before any rename.
        if (StringUtils.isBlank(folderId)) {
            return;
        }

        String rootName = treeFile.getName();
        rootName = CodeEditUtil.exportRegex(rootName);
        //更新根目录名称
        updateFolderName(folderId, rootName, userid);
        // The app id passed down is the target folder itself, so new files record it as their root
        // folder.
        coverTree(treeFile, folderId, userid, parentLogId, folderId);
    }

    /**
     * Convenience overload: no pinyin map, no decryption, and the parent doubles as the app id.
     */
    public void readTreeFile(File treeFile, String parentId, int userid) throws Exception {
        readTreeFile(treeFile, parentId, userid, null, false, parentId);
    }

    /**
     * 目录结构读取
     *
     * @param parentId 父节点
     * @param userid   用户ID
     * @throws Exception
     */
    public void readTreeFile(File treeFile, String parentId, int userid, JSONObject pinyin, boolean encrypted, String appId) throws Exception {
        // Walks one imported directory. Subdirectories become folders (resource-named ones get the
        // attribute "resource") and are walked in turn. Compiled companions are skipped, resource
        // files are copied into the app's resources directory, and js, css, md and json files
        // become code rows. A failure on one entry is printed and the walk moves on.
        if (!treeFile.exists()) {
            return;
        }
        if (StringUtils.isBlank(parentId)) {
            return;
        }

        // An empty or unreadable directory ends this level quietly.
        File[] treeFiles = treeFile.listFiles();
        if (treeFiles == null || treeFiles.length == 0) {
            return;
        }

        //信息解析，数据库存储，每个文件均产生唯一id
        ResourceDao resourceDao = new ResourceDao();
        CodeFolderDao folderDao = new CodeFolderDao();

        String path = treeFile.getPath();
        // Every entry gets its own random id, whether it turns out to be a folder or a file.
        for (File f : treeFiles) {
            try {
                String name = f.getName();
                //可能存在拼音的情况，需要进行中文的替换
                name = CodeEditUtil.pinyin2chinese(name, pinyin);
                // The id is generated before the type is known and is used for whichever record is
                // created.
                String uid = UUID.randomUUID().toString().replaceAll("-", "");
                // Folders are inserted before recursing, so children always find their parent row.
                if (f.isDirectory()) {
                    String attribute = "";
                    // Resource-named directories are renamed through importResName and marked
                    // "resource".
                    if (CodeEditUtil.isResName(name)) {
                        name = CodeEditUtil.importResName(name);
                        attribute = "resource";
                    }
                    Folder folder = new Folder();
                    folder.setId(uid);
                    folder.setName(name);
                    folder.setParentId(parentId);
                    folder.setUserid(userid);
                    folder.setFolderType(null);
                    folder.setAttribute(attribute);
                    importFolder(folder);

                    readTreeFile(f, uid, userid, pinyin, encrypted, appId);
                } else {


                    //中间语言文件跳过
                    if (name.startsWith("compiled_")) {
                        // Compiled companions are read when their source file is handled, so they
                        // are not imported on their own.
                        continue;
                    }

                    // The extension decides whether the file is imported as code.
                    String ext = CodeEditUtil.getFileExtension(name);
                    List<String> csist = new ArrayList<String>(Arrays.asList("js", "css", "md", "json"));
                    EcodeUtil.imageList();
                    List<String> legist = EcodeUtil.legalFiles();


                    // Resource-named files are copied only when their extension is on EcodeUtil's
                    // legal-file list. Other resource files are ignored.
                    if (CodeEditUtil.isResName(name)) {
                        //资源文件复制到根目录下的resources中并记录
                        if (FileType.validateFileExt(name, legist)) {
                            name = CodeEditUtil.importResName(name);
                            // The target lies under the app's release directory in resources, with
                            // a subpath taken from the parent folder.
                            String rootPath = EcodeUtil.getRootPath();
                            String rootFolder = folderDao.getRootFolder(parentId);
                            String cusPath = resourceDao.filePath(parentId);
                            // For example, an app "abc" gives
                            // <root>/<DEFAULT_CATEGORY>abc/resources/ plus the folder's subpath
                            // and the file name.
                            String outPath = rootPath + PathConst.DEFAULT_CATEGORY + rootFolder + File.separator + "resources" + File.separator;
                            String category = outPath + cusPath;

                            File tmp = new File(category);
                            if (!tmp.exists()) {
                                tmp.mkdirs();
                            }
                            category += name;
                            // The route is computed from the final file path and stored for later
                            // lookup.
                            String route = CodeEditUtil.route(category, name);
                            File file = new File(category);
                            FileUtils.copy(f, file);
                            // The copied file also becomes an attachment, so releaseFolder can
                            // restore it if it goes missing on disk.
                            int attachmentId = EcodeUtil.newAttachment(file);
                            //资源文件记录
                            EcodeResource resource = new EcodeResource();
                            resource.setAttachId(attachmentId);
                            resource.setParentId(parentId);
                            resource.setName(name);
                            resource.setFileSize(file.length());
                            resource.setCategory(category);
                            resource.setRoute(route);
                            resourceDao.add(resource);
                        }
                    } else if (csist.contains(ext)) {
                        // Code files start as editable user files. Resource-named ones become
                        // read-only resources.
                        String attribute = "user";
                        int viewAttr = 2;
                        if (CodeEditUtil.isResName(name)) {
                            name = CodeEditUtil.importResName(name);
                            attribute = "resource";
                            viewAttr = 1;
                        }
                        String content = FileUtils.readFileToString(f);
                        String compiledName = "compiled_" + name;
                        String compiledPreName = "compiled_prestate_" + name;
                        String preState = "";

                        // The compiled text is taken from compiled_<name>, or else from
                        // compiled_prestate_<name>, which also marks the file "pre-state". When
                        // neither exists, compiled text and state stay empty.
                        File compiledFile = new File(path + File.separator + compiledName);
                        String compiledContent = "";
                        if (compiledFile.exists()) {
                            compiledContent = FileUtils.readFileToString(compiledFile);
                        } else {
                            compiledFile = new File(path + File.separator + compiledPreName);
                            if (compiledFile.exists()) {
                                preState = "pre-state";
                                compiledContent = FileUtils.readFileToString(compiledFile);
                            }
                        }
                        //内容导入时进行解密
                        if (encrypted && !name.endsWith("md")) {
                            // Decoding is skipped for names ending in "md". If it throws partway,
                            // the values decoded so far are kept.
                            try {
                                content = EcodeUtil.desCode(content);
                                compiledContent = EcodeUtil.desCode(compiledContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Source and compiled text each become a new attachment and are backed up
                        // before the row is inserted.
                        int attachId = EcodeUtil.newAttachment(name, content);
                        int compiledId = EcodeUtil.newAttachment(name, compiledContent);
                        EcodeManager.backup(attachId, content, compiledId, compiledContent);
                        CodeSegment code = new CodeSegment();
                        code.setId(uid);
                        code.setFolderId(parentId);
                        code.setName(name);
                        code.setAttachmentId(attachId);
                        code.setCompiledId(compiledId);
                        code.setCreater(userid);
                        code.setState(preState);
                        code.setType(0);
                        code.setAttribute(attribute);
                        code.setViewAttr(viewAttr);
                        //插入代码块记录
                        code.setRootFolder(appId);
                        // The row's root folder is the appId passed unchanged down the recursion.
                        importCode(code);
                    }
                }
            } catch (Exception e) {
                // A failing entry is printed, and the siblings after it are still imported.
                e.printStackTrace();
            }
        }
    }


    /**
     * Merges an imported directory into existing folder parentId. The first pass pairs files by
     * display name and updates changed content, and pairs directories by name and recurses into
     * them. The second pass imports every unmatched entry as new. Existing items not present in
     * the import are left alone.
     */
    public void coverTree(File treeFile, String parentId, int userid, String parentLogId, String appId) throws Exception {
        if (StringUtils.isBlank(parentId) || !treeFile.exists()) {
            return;
        }

        CodeFolderDao folderDao = new CodeFolderDao();
        FolderVersionDao versionDao = new FolderVersionDao();
        // A second DAO instance is used for getAttachmentId and hasReleased, and it behaves like
        // this one.
        CodeEditDao editDao = new CodeEditDao();

        // The existing children are loaded once per level and consumed as they are matched.
        List<Folder> folderList = folderOfFolder(parentId);
        List<CodeSegment> fileList = fileOfFolder(parentId);

        File[] treeFiles = treeFile.listFiles();
        // The array is copied into a mutable list so matched entries can be removed. Both passes
        // iterate backward so removal does not shift unvisited indices.
        List<File> fs = new ArrayList<>(Arrays.asList(treeFiles));
        if (fs.size() == 0) {
            return;
        }
        String path = treeFile.getPath();


        //先完成对同名文件的覆盖和同名目录的递归
        for (int t = fs.size() - 1; t >= 0; t--) {
            // Errors on one entry are printed, and the pass continues.
            try {
                File f = fs.get(t);
                String name = f.getName();
                //通过名字精确匹配
                if (f.isFile()) {
                    //跳过中间语言文件
                    if (name.startsWith("compiled_")) {
                        continue;
                    }
                    // Existing files are scanned backward for the same removal reason.
                    for (int i = fileList.size() - 1; i >= 0; i--) {
                        CodeSegment c = fileList.get(i);
                        String id = c.getId();
                        String fileName = c.getName();
                        // The imported name must equal the existing display name, flow suffix
                        // included, to count as the same file.
                        if (StringUtils.equals(name, fileName)) {
                            String content = FileUtils.readFileToString(f);
                            String compiledName = "compiled_" + name;
                            String compiledPresName = "compiled_prestate_" + name;
                            // Companions are looked for in the same imported directory, plain
                            // compiled first, then prestate.
                            File compiledFile = new File(path + File.separator + compiledName);
                            File compiledPresFile = new File(path + File.separator + compiledPresName);
                            String compiledContent = "";
                            if (compiledFile.exists()) {
                                compiledContent = FileUtils.readFileToString(compiledFile);
                            } else if (compiledPresFile.exists()) {
                                compiledContent = FileUtils.readFileToString(compiledPresFile);
                            }
                            // Only the source text is compared. An unchanged source leaves the
                            // compiled attachment as it was.
                            int originAttachId = editDao.getAttachmentId(id);
                            String originContent = EcodeUtil.getAttachContent(originAttachId);
                            //内容有更新时生成新附件并记录
                            if (!StringUtils.equals(originContent, content)) {
                                // New attachments are created only when the source changed.
                                int attachId = EcodeUtil.newAttachment(name, content);
                                int compiledId = EcodeUtil.newAttachment(name, compiledContent);

                                EcodeManager.backup(attachId, content, compiledId, compiledContent);
                                // updateAttachId swaps both attachment ids without raising the
                                // version.
                                updateAttachId(id, attachId, compiledId);
                                // The change is logged under the import's log id as a file update,
                                // with old and new attachment ids.
                                versionDao.recordForSub(parentLogId, id, "file", "update", name, name, originAttachId + "", attachId + "", userid);
                            }
                            // Matched entries leave both lists, so the second pass sees only new
                            // files and folders.
                            fileList.remove(i);
                            fs.remove(t);
                        }
                    }
                } else {
                    //如果存在同名文件夹，则对文件夹继续递归
                    for (int i = folderList.size() - 1; i >= 0; i--) {
                        Folder folder = folderList.get(i);
                        String id = folder.getId();

                        //已释放的根目录重新释放
                        if (folderDao.checkRootFolder(id) && editDao.hasReleased(id)) {
                            // This runs for every existing child folder that is a released root,
                            // before the name comparison, on each directory entry visited.
                            releaseFolder(id, null, userid);
                        }
                        String folderName = folder.getName();
                        // Directories are matched by display name, and a match recurses with the
                        // same log id and app id.
                        if (StringUtils.equals(folderName, name)) {
                            coverTree(f, id, userid, parentLogId, appId);
                            folderList.remove(i);
                            fs.remove(t);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //导入该目录下没有的file及folder
        for (int t = fs.size() - 1; t >= 0; t--) {
            // Second pass: every entry not matched above is imported as new.
            try {
                File f = fs.get(t);
                String name = f.getName();
                String uid = UUID.randomUUID().toString().replaceAll("-", "");
                if (f.isFile()) {
                    //跳过中间语言文件
                    if (name.startsWith("compiled_")) {
                        continue;
                    }

                    String content = FileUtils.readFileToString(f);
                    String compiledName = "compiled_" + name;
                    String compiledPredName = "compiled_prestate_" + name;
                    File compiledFile = new File(path + File.separator + compiledName);
                    String compiledContent = "";
                    String preState = "";
                    // The companion lookup is the same as in readTreeFile, including the pre-state
                    // mark.
                    if (compiledFile.exists()) {
                        compiledContent = FileUtils.readFileToString(compiledFile);
                    } else {
                        compiledFile = new File(path + File.separator + compiledPredName);
                        if (compiledFile.exists()) {
                            preState = "pre-state";
                            compiledContent = FileUtils.readFileToString(compiledFile);
                        }
                    }
                    int attachId = EcodeUtil.newAttachment(name, content);
                    int compiledId = EcodeUtil.newAttachment(name, compiledContent);

                    EcodeManager.backup(attachId, content, compiledId, compiledContent);
                    CodeSegment code = new CodeSegment();
                    code.setId(uid);
                    code.setFolderId(parentId);
                    code.setName(name);
                    code.setAttachmentId(attachId);
                    code.setCompiledId(compiledId);
                    code.setCreater(userid);
                    code.setState(preState);
                    code.setRootFolder(appId);
                    // insertCode forces a user file (type 0) that is editable (viewAttr 2) before
                    // inserting.
                    insertCode(code);
                    versionDao.recordForSub(parentLogId, uid, "file", "insert", null, name, null, attachId + "", userid);
                } else {

                    //导入不存在的文件夹，全部进行记录
                    Folder folder = new Folder();
                    // New folders are logged as inserts, and their contents go through
                    // readTreeFile without per-item logging.
                    folder.setId(uid);
                    folder.setName(name);
                    folder.setParentId(parentId);
                    folder.setUserid(userid);
                    folder.setFolderType(null);
                    importFolder(folder);

                    //然后进行子递归操作
                    readTreeFile(f, uid, userid);
                    //对动作进行记录
                    versionDao.recordForSub(parentLogId, uid, "folder", "insert", null, name, null, null, userid);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 导入目录
     *
     * @param folder 目录
     */
    public void importFolder(Folder folder) {
        // Inserts a folder row from a Folder bean in one transaction. Any recycled folder (deleted
        // = 1) with the same id is deleted first. A blank id returns silently. Failures are
        // printed and rolled back, not rethrown.
        String uid = folder.getId();
        if (StringUtils.isBlank(uid)) {
            return;
        }
        CodeFolderDao folderDao = new CodeFolderDao();

        String name = folder.getName();
        String parentId = folder.getParentId();
        String typeId = folder.getFolderType();
        String shareMd = folder.getShareMd();
        String attribute = folder.getAttribute();

        String caseType = folder.getCaseType();
        String initialAppId = folder.getInitialAppId();
        String debugMode = folder.getDebugMode();
        String caseVersion = folder.getCaseVersion();
        String businessId = folder.getBusinessId();

        // debugmode is normalised to "y" or "n", and anything other than "y" in any case becomes
        // "n".
        debugMode = "y".equalsIgnoreCase(debugMode) ? "y" : "n";

        String grand = "n";
        // A case type of "app" sets grand to "y".
        if ("app".equals(caseType)) {
            grand = "y";
        }
        boolean lockFlag = folder.getLockFlag();
        String islocked = lockFlag ? "y" : "n";

        // A blank attribute marks the folder as "import".
        if (StringUtils.isBlank(attribute)) {
            attribute = "import";
        }
        int userID = folder.getUserid();
        // The flow number and shownum are computed among the parent's current children, so
        // imported siblings with the same name stay distinct.
        int flowNum = folderDao.folderFlowNum(parentId, typeId, name);
        int shownum = folderDao.maxShownum(parentId) + 1;

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        String sql = "insert into cloudstore_codefolder (id,name,parentid,description,creater,flownum,shownum,"
                + "deleted,depth,status,createdate,createtime,modifydate,modifytime,attribute,foldertype,sharemd,"
                + "islocked,grand,initialappid,debugmode,caseversion,businessId"
                + ") values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)";

        // Only a recycled folder is removed. A live folder with the same id stays, so the insert
        // then fails and is rolled back.
        String deleteSql = "delete from cloudstore_codefolder where id = ? and deleted = ?";
        RecordSetTrans rs = new RecordSetTrans();
        try {
            //新增前先删除回收站中同id的目录
            rs.setAutoCommit(false);
            // Delete and insert share the transaction, so a failed insert also restores the
            // recycled row.
            rs.executeUpdate(deleteSql, new Object[]{uid, 1});
            rs.executeUpdate(sql, new Object[]{
                    uid, name, parentId, null,
                    userID, flowNum, shownum, 0, 0,
                    null, date, time, date, time,
                    attribute, typeId, shareMd, islocked, grand,

                    initialAppId, debugMode, caseVersion, businessId
            });
            rs.commit();
        } catch (Exception e) {
            // The exception is printed, and the method returns normally.
            e.printStackTrace();
            rs.rollback();
        }
    }

    /**
     * 只接受与源码相关的内容
     *
     * @param code
     */
    public void insertCode(CodeSegment code) {

        // A null segment is ignored.
        if (code != null) {
            //默认设置为用户文件
            code.setType(0);
            // Type 0 and viewAttr 2 overwrite whatever the caller set, making the row an editable
            // user file.
            code.setViewAttr(2);
            importCode(code);
        }
    }

    /**
     * 导入文件内容，插入到表cloudstore_codesegment中
     *
     * @param code
     */
    public void importCode(CodeSegment code) {
        // Inserts a code row for an imported file. It returns silently when the name is blank, the
        // extension is not exactly js, css or md, or the folder is missing. Insert errors are
        // printed.
        String uid = code.getId();
        if (StringUtils.isBlank(uid)) {
            uid = UUID.randomUUID().toString().replaceAll("-", "");
        }
        String folderId = code.getFolderId();
        String name = code.getName();


        int attachId = code.getAttachmentId();
        int compiledId = code.getCompiledId();
        int userid = code.getCreater();
        int sysType = code.getType();
        int viewAttr = code.getViewAttr();
        String state = code.getState();


        String rootFolder = code.getRootFolder();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        int flowNum = 0;
        int deleted = 0;
        // version is set to 1, the same value as newVersion below.
        int version = 1;

        if (StringUtils.isBlank(name)) {
            return;
        }
        // The extension test is case-sensitive, so "A.JS" is not imported.
        String type = CodeEditUtil.getFileExtension(name);
        if (!"js".equals(type) && !"css".equals(type) && !"md".equals(type)) {
            return;
        }

        // The folder check prevents rows pointing at folders that do not exist.
        CodeFolderDao folderDao = new CodeFolderDao();
        //判断目标文件夹是否存在
        boolean folderExist = folderDao.checkFolder(folderId);
        if (!folderExist) {
            return;
        }
        // A clash with an existing display name gives the file the next free flow number.
        boolean nameExist = checkFileNameExist(folderId, name);
        if (nameExist) {
            //同名文件存在时需要获取流水号
            flowNum = fileFlowNum(folderId, name);
        }
        int newVersion = 1;
        int lastVersion = 1;

        // The statement has 23 placeholders, matching the value array below.
        String insertFileSql = "insert into cloudstore_codesegment (id,folderid,version,name,attachmentid,compiledid,"
                + "fileextension,category,flownum,creater,deleted,status,createdate,createtime,modifydate,modifytime,type,viewattr,state,"
                + "impmodule,expmodule,rootfolder,mergenum) "
                + "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?)";
        RecordSet rs = new RecordSet();
        try {
            // The row id is a newly generated UUID, separate from the id carried by the segment.
            String filecode = UUID.randomUUID().toString().replaceAll("-", "");
            String content = EcodeUtil.getAttachContent(attachId);
            String impModule = CodeEditUtil.impModule(content);
            String expModule = CodeEditUtil.expModule(content);
            // The module lists are derived from the stored source attachment. mergenum is set to
            // 0.
            rs.executeUpdate(insertFileSql, new Object[]{
                    filecode, folderId, newVersion, name, attachId, compiledId, type, null, flowNum, userid,
                    deleted, null, date, time, date, time, sysType, viewAttr, state, impModule, expModule, rootFolder, 0
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统文件的导入，通用性函数
     */
    public String insertSystemFile(String name, String fileExtension, int attachId, String modDate, String modTime) {
        // Inserts a system file under the folder id "system", with deleted = 1, type 1 and creator
        // 1. getSystemId and deleteSystemFile look rows up by the same folder id and deleted
        // value.
        CodeFolderDao folderDao = new CodeFolderDao();
        RecordSet recordSet = new RecordSet();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        int flowNum = 0;
        // Because deleted is 1, these rows stay out of every query that filters on deleted = 0.
        int deleted = 1;
        int newVersion = 1;
        //规定为1,系统文件标志
        int sysType = 1;
        // The file is editable (viewAttr 2), even though it is a system file.
        int viewAttr = 2;

        String insertFileSql = "insert into cloudstore_codesegment (id,folderid,version,name,attachmentid,compiledid,"
                + "fileextension,category,flownum,creater,deleted,status,createdate,createtime,modifydate,modifytime,type,viewattr,"
                + "impmodule,expmodule,rootfolder,mergenum) "
                + "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";
        try {
            String filecode = UUID.randomUUID().toString().replaceAll("-", "");
            // The source attachment is also stored as the compiled attachment.
            String folderId = "system";
            String content = EcodeUtil.getAttachContent(attachId);
            String impModule = CodeEditUtil.impModule(content);

            String expModule = CodeEditUtil.expModule(content);
            String rootFolder = folderDao.getRootFolder(folderId);
            // The modify date and time come from the caller, while the creation stamp is now.
            recordSet.executeUpdate(insertFileSql, new Object[]{
                    filecode, folderId, newVersion, name, attachId, attachId, fileExtension, null, flowNum, 1,
                    deleted, null, date, time, modDate, modTime, sysType, viewAttr, impModule, expModule, rootFolder, 0
            });
            return filecode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Finds a system file id by name among rows with folder id "system" and deleted = 1, or
     * returns null.
     */
    public String getSystemId(String name) {
        RecordSet rs = new RecordSet();
        String selectSql = "select id from cloudstore_codesegment  where folderid = ? and deleted = ? and name = ? ";
        rs.executeQuery(selectSql, new Object[]{"system", 1, name});
        if (rs.next()) {
            String id = rs.getString("id");
            return id;
        }
        return null;
    }

    /**
     * Removes all system file rows written by insertSystemFile. Errors are printed.
     */
    public void deleteSystemFile() {
        try {
            RecordSet rs = new RecordSet();
            String sql = "delete from cloudstore_codesegment where folderid = ? and deleted = ?";
            rs.executeUpdate(sql, new Object[]{"system", 1});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces both attachment ids and the modify stamp. The version is not changed.
     */
    public void updateAttachId(String id, int attachId, int compiledId) throws Exception {
        RecordSet rs = new RecordSet();
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        String sql = "update cloudstore_codesegment set attachmentid = ?, compiledid = ?, modifydate = ?, modifytime = ? where id = ?";
        rs.executeUpdate(sql, new Object[]{attachId, compiledId, date, time, id});
    }

    /**
     * 根据名称获取系统文件
     *
     * @param folderId String
     * @param name     String
     * @return 文件ID
     */
    public String getSysConfigFileId(String folderId, String name) {
        // Finds a file by folder, attribute "system", type 1 and exact name, or returns null.
        RecordSet rs = new RecordSet();
        String sql = "select id from cloudstore_codesegment where folderid = ? and attribute = ? and type = ? and name = ?";
        rs.executeQuery(sql, new Object[]{folderId, "system", 1, name});
        if (rs.next()) {
            return rs.getString("id");
        }
        return null;
    }

    /**
     * 系统文件夹插入
     *
     * @return 文件夹ID
     */
    public String insertSysConfigFolder(String name) {
        // Inserts a top-level system folder with a random id and returns that id.
        String uid = UUID.randomUUID().toString().replaceAll("-", "");

        String parentId = "root";
        int creater = 1;
        int flowNum = 0;
        // shownum CodeNumConst.MIN places the folder by that constant in shownum ordering.
        int shownum = CodeNumConst.MIN;
        int deleted = 0;
        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        //规定为系统文件类型
        int type = 1;
        // With type 1, folderOfFolder lifts the folder to the front and checkSysFolder blocks its
        // deletion.
        int viewAttr = 2;
        RecordSet rs = new RecordSet();
        String sql = "insert into cloudstore_codefolder (id,name,parentid,description,creater,flownum,shownum,deleted,depth,status,createdate,createtime,modifydate,modifytime,type,viewattr,attribute) values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";
        rs.executeUpdate(sql, new Object[]{
                uid, name, parentId, null, creater,
                flowNum, shownum, deleted, 0, null,
                date, time, date, time, type, viewAttr, "system"});
        return uid;
    }

    /**
     * 标记文件
     *
     * @param id       文件id
     * @param type     文件标记
     * @param userId   用户id
     * @param clientIp ip地址
     * @throws Exception
     */
    public void markFile(String id, String type, int userId, String clientIp) throws Exception {
        // Sets or clears a file's mark. A blank type clears it, and the only other value accepted
        // is "pre-state" in any case. Afterwards the released output is rebuilt and the app marked
        // modified.
        if (StringUtils.isBlank(type)) {
            type = "";
        } else if (!"pre-state".equalsIgnoreCase(type)) {

            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }

        // Soft-deleted or unknown files are rejected as INVALID_PARAMS.
        boolean fileExists = checkFileExist(id);
        if (!fileExists) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        CodeSegmentDao segmentDao = new CodeSegmentDao();


        // The extension and app are read before the mark changes, so both rebuild steps target the
        // right output.
        String fileExtension = getFileExtension(id);
        String rootFolder = segmentDao.getRootFolder(id);

        // The mark is stored as passed, without a transaction.
        updateFileRemark(id, type);

        // For a released app, both autoWriteInit and generateFile run, so the file moves between
        // the normal output and the pre-release output.
        if (hasReleased(rootFolder)) {
            CodingService service = new CodingService();
            service.autoWriteInit(fileExtension);
            EcodeFileDao fileDao = new EcodeFileDao();
            fileDao.generateFile(rootFolder, fileExtension, userId);
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        // The modified flag is set whether or not the app is released.
        folderDao.openModifiedStatus(rootFolder);
    }

    /**
     * 更新文件标记
     *
     * @param id   文件ID
     * @param type 文件标记类型
     * @throws Exception
     */
    public void updateFileRemark(String id, String type) throws Exception {
        // Writes the state column directly, with no validation here.
        RecordSet rs = new RecordSet();
        String sql = "update cloudstore_codesegment set state=? where id=?";
        rs.executeUpdate(sql, new Object[]{type, id});
    }

    /**
     * This getter and those below read the row without a deleted filter. A missing row gives null,
     * or 0 for the attachment and compiled ids.
     */
    public String getFileExtension(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select fileextension from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            return recordSet.getString("fileextension");
        }
        return null;
    }

    /**
     * Returns the raw state, such as "pre-state", "non-code" or empty.
     */
    public String getState(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select state from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            return recordSet.getString("state");
        }
        return null;
    }

    /**
     * Same type-1 rule as checkSysFile.
     */
    public boolean isSysFile(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select type from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            int type = recordSet.getInt("type");
            if (type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when the row is missing, the version a new file starts with.
     */
    public int getVersion(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select version from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            return recordSet.getInt("version");
        }
        return 1;
    }

    /**
     * 获取附件id
     *
     * @param id 文件id
     * @return 附件ID
     */
    public int getAttachmentId(String id) {
        // Returns 0 when the row is missing. The content helpers receive 0 in that case.
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select attachmentid from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            return recordSet.getInt("attachmentid");
        }
        return 0;
    }

    /**
     * Returns the display name, which is name combined with flownum, the form every name
     * comparison in this class uses.
     */
    public String getName(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select name,flownum from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            String name = recordSet.getString("name");
            int flownum = recordSet.getInt("flownum");
            return CodeEditUtil.flowName(name, flownum);
        }
        return null;
    }

    /**
     * Reads the source text through the row's attachment id.
     */
    public String getContent(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select attachmentid from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            int attachmentId = recordSet.getInt("attachmentid");
            return EcodeUtil.getAttachContent(attachmentId);
        }
        return null;
    }

    /**
     * Returns 0 when the row is missing.
     */
    public int getCompiledId(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select compiledid from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            return recordSet.getInt("compiledid");
        }
        return 0;
    }

    /**
     * Returns null when the row is missing.
     */
    public String getFolderId(String id) {
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery("select folderid from cloudstore_codesegment where id = ?", new Object[]{id});
        if (recordSet.next()) {
            return recordSet.getString("folderid");
        }
        return null;
    }

    /**
     * 根据用户id获取用户名称
     *
     * @param id
     * @return
     */
    public String getUserName(int id) {
        // Looks in HrmResource first and falls back to HrmResourceManager. Returns an empty string
        // when neither has the id.
        String name = "";
        RecordSet rs = new RecordSet();
        String sql = "select lastname from HrmResource where id = ?";
        rs.executeQuery(sql, new Object[]{id});
        if (rs.next()) {
            name = rs.getString("lastname");
        } else {
            // The same RecordSet is reused for the fallback query.
            sql = "select lastname from HrmResourceManager where id = ?";
            rs.executeQuery(sql, new Object[]{id});
            if (rs.next()) {
                name = rs.getString("lastname");
            }
        }
        return name;
    }

    /**
     * Looks only in HrmResourceManager, and returns an empty string when the id is missing.
     */
    public String getAdminName(int id) {
        String name = "";
        RecordSet rs = new RecordSet();
        String sql = "select lastname from HrmResourceManager where id = ?";
        rs.executeQuery(sql, new Object[]{id});
        if (rs.next()) {
            name = rs.getString("lastname");
        }
        return name;
    }


    //in条件的sql拼接
    public String selectFileSql(Object object) {
        // The builders below splice the given fragment into IN (...). Callers pass element 0 of
        // DBUtil.transListIn's result and bind the filled list.
        return "select * from cloudstore_codesegment where folderid in (" + object + ")";
    }

    public String selectFolderSql(Object object) {
        // Same splice for folder ids.
        return "select * from cloudstore_codefolder where id in (" + object + ")";
    }

    public String deleteFileDetailSql(Object object) {
        // Removes the version rows of the given file ids.
        return "delete from cloudstore_codeversion  where filecode in (" + object + ")";
    }

    public String deleteFileSql(Object object) {
        // Removes every file row in the given folders, with no deleted filter.
        return "delete from cloudstore_codesegment where folderid in (" + object + ")";
    }

    public String deleteFolderSql(Object object) {
        // Removes the given folder rows.
        return "delete from cloudstore_codefolder where id in (" + object + ")";
    }

    public String updateDeletedOfFolderSql(Object object) {
        // The first placeholder is the deleted flag, and the spliced fragment follows it.
        return "update cloudstore_codefolder set deleted = ? where id in (" + object + ")";
    }

    public String updateDeletedOfFileSql(Object object) {
        // Same as above, for file rows by id.
        return "update cloudstore_codesegment set deleted = ? where id in (" + object + ")";
    }

    public String updateCategorySql(Object object) {
        // Sets status to 1 and binds category as the first parameter.
        return "update cloudstore_codesegment set status=1,category=? where id in (" + object + ")";
    }

    public String getFolderIdsSql(Object object) {
        // Binds deleted and fileextension before the spliced folder list.
        return "select id,version,name,flownum,compiledid,fileextension,creater,attachmentid,createdate,createtime,"
                + "modifydate,modifytime,type,viewattr,state from cloudstore_codesegment where deleted = ? and fileextension = ? and folderid in (" + object + ")";
    }

    /**
     * 从数据库中获取资源目录的ID
     *
     * @param parentId 上级目录id
     * @return 资源目录ID
     */
    public String getRecourceId(String parentId) {
        // Returns the first non-deleted child folder with attribute "resource", or an empty
        // string.
        String sql = "select id from cloudstore_codefolder where parentid = ? and deleted = 0 and attribute = ?";
        RecordSet recordSet = new RecordSet();
        recordSet.executeQuery(sql, new Object[]{parentId, "resource"});
        String id = "";
        if (recordSet.next()) {
            id = recordSet.getString("id");
        }
        return id;
    }

    public String addModuleFolder(Map<String, Object> params) throws EcodeException, Exception {
        // Like addFolder, but the caller supplies the folder id. An id that already exists is
        // returned at once without any other check, so repeated calls are harmless.
        String name = Util.null2String(params.get("name"));
        String parentId = Util.null2String(params.get("parentId"));
        String typeId = Util.null2String(params.get("typeId"));
        String clientIp = Util.null2String(params.get("clientIp"));
        String folderId = Util.null2String(params.get("folderId"));
        int creater = Util.getIntValue(Util.null2String(params.get("userId")));
        //自定义文件夹ID
        if (StringUtils.isBlank(folderId)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        CodeFolderDao folderDao = new CodeFolderDao();
        // Existence is judged by id only. Name, parent and type of an existing folder are not
        // compared.
        boolean folderExists = folderDao.checkFolder(folderId);
        //目录的存在只根据ID检测
        if (folderExists) {
            // Returning early skips logging and the modified flag for a folder that is already
            // there.
            return folderId;
        }
        //默认parentId为root，文件夹显示排序为0
        RecordSet recordSet = new RecordSet();
        int shownum = 0;
        if (StringUtils.isNotBlank(parentId)) {
            boolean folderExist = folderDao.checkFolder(parentId);
            if (!folderExist) {
                throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
            }
            boolean isDefaultFolder = folderDao.isDefaultFolder(parentId);
            if (isDefaultFolder) {
                throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
            }
        } else {
            // A blank parent makes the folder top level, with shownum one past the current
            // maximum, as in addFolder.
            parentId = "root";
            shownum = folderDao.maxShownum(parentId) + 1;
        }
        if (!CodeEditUtil.regulatedName(name)) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
        }
        String conf = "config";

        if (name.startsWith("resource") || name.startsWith(conf) || name.startsWith(conf.toLowerCase())) {
            throw new EcodeException(ExceptionEnum.ILLEGAL_NAME);
        }
        FolderTypeDao typeDao = new FolderTypeDao();
        if ("root".equals(parentId)) {
            if (StringUtils.isBlank(typeId)) {
                // The same hard-coded default type id as in addFolder applies to new top-level
                // folders.
                typeId = "f7dc85d3db774409b45d82b4f91668c6";
            } else {
                boolean typeExist = typeDao.typeExist(typeId);
                if (!typeExist) {
                    throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
                }
            }
        }
        //同级同名文件夹通过流水号区分
        int flowNum = folderDao.folderFlowNum(parentId, typeId, name);
        int userFolder = 0;
        int viewAttr = 2;

        String attribute = "user";
        //系统目录下的文件夹设置为系统属性
        boolean systemFolder = folderDao.checkSystemFolder(parentId);
        if (systemFolder) {
            attribute = "system";
        }
        String insertSql = "insert into cloudstore_codefolder (id,name,parentid,description,creater,flownum,"
                + "deleted,status,type,viewattr,shownum,attribute,createdate,createtime,modifydate,modifytime,foldertype) "
                + "values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();
        int deleted = 0;

        // Same 17-value insert as addFolder, but with the caller's folder id.
        recordSet.executeUpdate(insertSql, new Object[]{
                folderId, name, parentId, null, creater,
                flowNum, deleted, null, userFolder, viewAttr,
                shownum, attribute, date, time, date, time, typeId
        });

        if ("root".equals(parentId)) {
            folderDao.generalConfiguration(folderId);
        }

        FolderVersionDao recordDao = new FolderVersionDao();
        String rootFolder = folderDao.getRootFolder(folderId);
        recordDao.recordForInsertFolder(rootFolder, folderId, name, creater);

        //打开已修改状态
        folderDao.openModifiedStatus(rootFolder);
        return folderId;
    }


}
