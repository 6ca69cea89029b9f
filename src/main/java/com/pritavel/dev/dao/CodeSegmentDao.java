/*
 * Stores, reads and reorganises the code files kept in the cloudstore_codesegment table, whose
 * text lives in attachments referenced by the attachmentid and compiledid columns. getInitContent
 * and getInitContentByAppId join each file to its project folder and build one script: system
 * files first, then config files, then other pre-state files, each headed by its path from
 * fileRoute and passed through dealJsCode. The copy methods insert new folder rows and walk a
 * folder tree through copyTree, which copies file rows, resource files on disk and subfolders in
 * turn. The mergenum methods keep a per-project order in which a file that exports a module is
 * numbered below the files that import it, using the three fixed numbers in CodeNumConst as
 * starting places. sortFolder(List) and the checkOrder methods apply the same rule in memory to a
 * list of CodeSegment objects.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.constant.CodeNumConst;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.general.BaseBean;

/**
 * Holds no fields; every method opens its own RecordSet or RecordSetTrans, so instances can be
 * created freely, as several methods here do with new CodeSegmentDao().
 */
public class CodeSegmentDao {

	/**
	 * 根据id查询代码段
	 * 
	 * @param id
	 * @return
	 */
	public CodeSegment get(String id) {
		// A blank id returns null without touching the database, the same result as an id with no
		// matching row.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		RecordSet recordSet = new RecordSet();
		String sql = "select * from cloudstore_codesegment where deleted = ? and id=?";
		// Only rows with deleted = 0 are found, so a logically deleted file also yields null here.
		recordSet.executeQuery(sql, new Object[] { 0, id });
		if (recordSet.next()) {
			CodeSegment segment = new CodeSegment();
			segment.setId(id);
			String name = recordSet.getString("name");
			String createDate = recordSet.getString("createdate");
			String createTime = recordSet.getString("createtime");
			String modifyDate = recordSet.getString("modifydate");
			String modifyTime = recordSet.getString("modifytime");
			int flowNum = recordSet.getInt("flownum");
			// The display name combines the stored name with flownum, the number that tells apart
			// files of the same name in one folder.
			name = CodeEditUtil.flowName(name, flowNum);
			int version = recordSet.getInt("version");
			int attachmentId = recordSet.getInt("attachmentid");
			int compiledId = recordSet.getInt("compiledid");
			// The source text is fetched from the attachment before the object is filled, so a
			// read failure stops the method before any segment is returned.
			String content = EcodeUtil.getAttachContent(attachmentId);
			segment.setCurrentVersion(recordSet.getInt("version"));
			segment.setCreater(recordSet.getInt("creater"));
			segment.setFolderId(recordSet.getString("folderid"));
			segment.setFileExtension(recordSet.getString("fileextension"));
			segment.setName(name);
			segment.setCurrentVersion(version);
			segment.setFlowNum(flowNum);
			segment.setAttachmentId(attachmentId);
			segment.setCompiledId(compiledId);
			segment.setContent(content); // 内容不作处理，原样返回
			segment.setCompiledId(recordSet.getInt("compiledid"));
			segment.setCategory(recordSet.getString("category"));
			// Date and time are kept in separate columns and are joined with one space to give the
			// creation and modification stamps.
			segment.setCreTime(createDate + " " + createTime);
			segment.setModTime(modifyDate + " " + modifyTime);
			segment.setViewAttr(recordSet.getInt("viewattr"));
			segment.setType(recordSet.getInt("type"));
			segment.setRootFolder(recordSet.getString("rootfolder"));
			segment.setState(recordSet.getString("state"));
			segment.setAttribute(recordSet.getString("attribute"));
			segment.setExpModule(recordSet.getString("expmodule"));
			return segment;
		}
		return null;
	}

	/**
	 * 逻辑删除 文件。
	 * 
	 * @param ids
	 *            文件ID，可为多个
	 * @throws Exception
	 */
	public void logicalDelete(String ids) throws Exception {
		RecordSet rs = new RecordSet();
		List<String> params = new ArrayList<String>();
		// transListIn fills params with the separate ids from the comma string and returns the
		// placeholder list in objects[0], which is spliced into the IN clause while params is
		// bound as values.
		Object[] objects = DBUtil.transListIn(ids, params);
		// A blank string or one that yields no ids is rejected, so the update never runs with an
		// empty IN list.
		if (!StringUtils.isBlank(ids) && params.size() > 0) {
			String sql = "update cloudstore_codesegment set deleted = ? where id in (" + objects[0] + ")";
			// Rows are only flagged with deleted = 1; they stay in the table and logicalRecover
			// sets the flag back to 0.
			rs.executeUpdate(sql, new Object[] { 1, params });
		} else {
			// Callers receive INVALID_PARAMS rather than a silent no-op when nothing could be
			// parsed from ids.
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
	}

	/**
	 * 逻辑恢复 文件
	 * 
	 * @param ids
	 *            文件ID，可为多个
	 * @throws Exception
	 */
	public void logicalRecover(String ids) throws Exception {
		RecordSet rs = new RecordSet();
		List<String> params = new ArrayList<String>();
		Object[] objects = DBUtil.transListIn(ids, params);
		if (!StringUtils.isBlank(ids) && params.size() > 0) {
			String sql = "update cloudstore_codesegment set deleted = ? where id in (" + objects[0] + ")";
			// Mirror of logicalDelete, writing 0 into the same flag for the same parsed id list.
			rs.executeUpdate(sql, new Object[] { 0, params });
		} else {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
	}

	/**
	 * 文件属性为系统属性，属于不可变属性，按文件ID检查属性是不是系统属性
	 * 
	 * @param id
	 * @return
	 */
	public boolean checkSystemFile(String id) {
		RecordSet rs = new RecordSet();
		// The deleted flag is not checked, so a deleted file whose attribute is system still
		// reports true.
		String sql = "select attribute from cloudstore_codesegment where id = ?";
		rs.executeQuery(sql, new Object[] { id });
		if (rs.next()) {
			String attribute = rs.getString("attribute");
			// Only the exact value system counts; a missing row or any other attribute gives
			// false.
			if ("system".equals(attribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文件在预发布代码段中，按文件ID检查
	 * 
	 * @param id
	 * @return
	 */
	public boolean checkInitFile(String id) {
		// System files count as init files without a further lookup; only other files are checked
		// for the pre-state state.
		boolean systemFile = checkSystemFile(id);
		if (systemFile) {
			return systemFile;
		}
		CodeEditDao editDao = new CodeEditDao();
		String state = editDao.getState(id);
		// The state comes from CodeEditDao.getState, and only the exact value pre-state qualifies.
		if ("pre-state".equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 默认的系统属性
	 * 
	 * @param folderId
	 * @throws Exception
	 */
	public void setAttribute(String folderId) throws Exception {
		RecordSet rs = new RecordSet();
		// Marks every file whose folderid equals the given id; files in its subfolders are not
		// matched by this statement.
		String sql = "update cloudstore_codesegment set attribute = ? where folderId = ?";
		rs.executeUpdate(sql, new Object[] { "system", folderId });
	}

	/**
	 * 获取全部 初始化代码，注释其中的console.
	 * 
	 * @param extension
	 *            文件后缀
	 * @return
	 * @throws Exception
	 */
	public String getInitContent(String extension) throws Exception {
		try {
			// In debug mode console output is filtered by default; the flag is recomputed for each
			// row from its project's debugmode.
			boolean debug = EcodeManager.debug();
			boolean filterConsole = debug;// debug模式下过滤console
			StringBuilder systemCode = new StringBuilder();
			StringBuilder configCode = new StringBuilder();
			StringBuilder businessCode = new StringBuilder();
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			boolean readdbfirst = EcodeManager.readDbFirst();

			RecordSet rs = new RecordSet();
			/* 只查询 预发布状态 或者 系统文件 或者 配置文件 */
			String sql = "select a.id,a.name,a.flownum,a.attribute,a.state,a.type,a.compiledid,a.rootfolder,f.debugmode,f.prestateorder from cloudstore_codesegment a left join cloudstore_codefolder f on a.rootfolder = f.id where a.deleted = ? and a.fileextension = ? "
					+ "and ((a.attribute = ? and a.type != ?) or (f.status = ? and ((a.attribute = ? and a.type = ?) or (a.state = ?)))) "
					+ "order by prestateorder asc";// 按项目 预发布顺序 排序
			// Bound in order: not deleted, the extension, system files whose type is not 1
			// (whatever their folder), or files of a released project that are either config files
			// of type 1 or in pre-state. The left join keeps system files that have no project
			// row, and rows come in project prestateorder.
			rs.executeQuery(sql, new Object[] { 0, extension, "system", 1, "released", "config", 1, "pre-state" });
			while (rs.next()) {
				String id = rs.getString("id");
				String attribute = rs.getString("attribute");
				String state = rs.getString("state");
				int type = rs.getInt("type");
				int flownum = rs.getInt("flownum");
				String name = rs.getString("name");
				name = CodeEditUtil.flowName(name, flownum);
				String appId = rs.getString("rootfolder");
				// Rows outside pre-state whose attribute is config or non-code add nothing; the
				// next check also drops non-code rows that are in pre-state.
				if (!StringUtils.equals(state, "pre-state") && ("config".endsWith(attribute) || "non-code".equals(attribute))) {
					continue;
				}
				if ("non-code".equals(attribute)) {
					continue;
				}
				boolean debugFlag = false;
				try {
					// A project with debugmode y keeps its console output: with debug true and
					// debugmode y, filterConsole becomes false for that row only. The try block
					// keeps a failed column read from ending the loop.
					debugFlag = "y".equals(rs.getString("debugmode"));
					filterConsole = debug && !debugFlag;
				} catch (Exception e) {
					e.printStackTrace();
				}
				int compiledId = rs.getInt("compiledid");
				// The full type, folder and file path is built for each row and used as the
				// annotation placed on the code.
				String fileRoute = segmentDao.fileRoute(id);
				// readDbFirst decides whether the compiled content is read from the database or
				// from the attachment file; only the compiled version goes into the init script.
				String content = readdbfirst ? EcodeUtil.getAttachContentFromDb(compiledId) : EcodeUtil.getAttachContentFromFile(compiledId);
				// Three buckets decide where a row goes: system files whose type is not 1, config
				// files in pre-state, and any other pre-state file with code. Empty system and
				// business content is skipped.
				if ("system".equals(attribute) && type != 1) {
					if (EcodeUtil.isNotBlankCode(content)) {
						/* 根据文件完整路径添加备注 */
						content = CodeEditUtil.appendAnnotation(content, fileRoute);
						content = dealJsCode(content, extension, appId, filterConsole);
						systemCode.append(content).append("\n");
					}
				} else if ("config".equals(attribute) && "pre-state".equals(state)) {
					if (EcodeUtil.isBlankCode(content)) {
						// A config file with no compiled code falls back to the compiled
						// config_default.js of the same project; when that is empty too the row is
						// skipped.
						content = configSampleOfFolderCompiled(appId);// 拷贝一份配置模板过来
						if (EcodeUtil.isBlankCode(content)) {
							continue;// 模板也是空的则跳过
						} else {// 替换备注
							// The annotation path gets config_default.js appended so the output
							// shows that the template was used instead of the file's own code.
							fileRoute = fileRoute + " config_default.js";
						}
					}
					content = CodeEditUtil.appendAnnotation(content, fileRoute);
					content = dealJsCode(content, extension, appId, filterConsole);
					configCode.append(content).append("\n");
				} else if ("pre-state".equals(state) && EcodeUtil.isNotBlankCode(content)) {
					content = CodeEditUtil.appendAnnotation(content, fileRoute);
					content = dealJsCode(content, extension, appId, filterConsole);
					businessCode.append(content).append("\n");
				}
			}
			// The buckets are joined in fixed order, system then config then business, so a
			// project's config code always comes before its business code whatever the query
			// order; within a bucket the prestateorder order is kept.
			return systemCode.append(configCode).append(businessCode).toString();
		} catch (Exception e) {
			// Any failure is rethrown unchanged; nothing partial is returned.
			throw e;
		}
	}

	/**
	 * Same assembly as getInitContent but limited to one project through the rootfolder condition
	 * and fixed to js files. A blank appId is rejected before any query.
	 */
	public String getInitContentByAppId(String appId) throws Exception {
		if (StringUtils.isBlank(appId)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		try {
			StringBuilder systemCode = new StringBuilder();
			StringBuilder configCode = new StringBuilder();
			StringBuilder businessCode = new StringBuilder();
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			boolean readdbfirst = EcodeManager.readDbFirst();
			boolean debug = EcodeManager.debug();
			boolean filterConsole = debug;

			RecordSet rs = new RecordSet();
			/* 只查询 预发布状态 或者 系统文件 或者 配置文件 */
			String sql = "select a.id,a.name,a.flownum,a.attribute,a.state,a.type,a.compiledid,a.rootfolder,f.debugmode,f.prestateorder from cloudstore_codesegment a left join cloudstore_codefolder f on a.rootfolder = f.id where a.rootfolder = ? and a.deleted = ? and a.fileextension = ? "
					+ "and ((a.attribute = ? and a.type != ?) or (f.status = ? and ((a.attribute = ? and a.type = ?) or (a.state = ?)))) "
					+ "order by prestateorder asc";// 按项目 预发布顺序 排序
			// With the extension fixed to js, dealJsCode always applies writeJS and, when enabled,
			// the console filter.
			String extension = "js";
			// The project id is bound first because the rootfolder condition comes first in this
			// WHERE clause; the rest matches getInitContent.
			rs.executeQuery(sql, new Object[] { appId, 0, extension, "system", 1, "released", "config", 1, "pre-state" });
			while (rs.next()) {
				String id = rs.getString("id");
				String attribute = rs.getString("attribute");
				String state = rs.getString("state");
				int type = rs.getInt("type");
				int flownum = rs.getInt("flownum");
				String name = rs.getString("name");
				name = CodeEditUtil.flowName(name, flownum);
				if (!StringUtils.equals(state, "pre-state") && ("config".endsWith(attribute) || "non-code".equals(attribute))) {
					continue;
				}
				if ("non-code".equals(attribute)) {
					continue;
				}
				boolean debugFlag = false;
				try {
					debugFlag = "y".equals(rs.getString("debugmode"));
					filterConsole = debug && !debugFlag;
				} catch (Exception e) {
					e.printStackTrace();
				}
				int compiledId = rs.getInt("compiledid");
				String fileRoute = segmentDao.fileRoute(id);
				String content = readdbfirst ? EcodeUtil.getAttachContentFromDb(compiledId) : EcodeUtil.getAttachContentFromFile(compiledId);
				if ("system".equals(attribute) && type != 1) {
					if (EcodeUtil.isNotBlankCode(content)) {
						/* 根据文件完整路径添加备注 */
						content = CodeEditUtil.appendAnnotation(content, fileRoute);
						// The argument appId is used for replacement here, which equals every
						// row's rootfolder because the query is limited to that project.
						content = dealJsCode(content, extension, appId, filterConsole);
						systemCode.append(content).append("\n");
					}
				} else if ("config".equals(attribute) && "pre-state".equals(state)) {
					if (EcodeUtil.isBlankCode(content)) {
						content = configSampleOfFolderCompiled(appId);// 拷贝一份配置模板过来
						if (EcodeUtil.isBlankCode(content)) {
							continue;// 模板也是空的则跳过
						} else {// 替换备注
							fileRoute = fileRoute + " config_default.js";
						}
					}
					content = CodeEditUtil.appendAnnotation(content, fileRoute);
					content = dealJsCode(content, extension, appId, filterConsole);
					configCode.append(content).append("\n");
				} else if ("pre-state".equals(state) && EcodeUtil.isNotBlankCode(content)) {
					content = CodeEditUtil.appendAnnotation(content, fileRoute);
					content = dealJsCode(content, extension, appId, filterConsole);
					businessCode.append(content).append("\n");
				}
			}
			return systemCode.append(configCode).append(businessCode).toString();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 处理代码 并加上 替换AppId的代码段
	 * 
	 * @param code
	 * @param extension
	 * @return
	 */
	private String dealJsCode(String code, String extension, String appId, boolean filterConsole) {
		// Only js code gets console filtering and writeJS; other extensions such as css go
		// straight to the id and resource replacement.
		if ("js".equals(extension)) {
			if (filterConsole) {// 对代码作处理
				code = CodeEditUtil.filterConsole(code);
			}
			code = CodeEditUtil.writeJS(code);
		}
		// Project id and resource replacement run for every extension, using the appId given by
		// the caller.
		code = CodeEditUtil.replaceAppId(appId, code);
		code = CodeEditUtil.replaceAppRes(appId, code);
		return code;
	}

	/**
	 * 检查文件夹下所有文件，是否包含预发布状态的文件（包括子文件夹，递归）。
	 * 
	 * @param folderId
	 * @return
	 */
	public boolean containsPreStateFile(String folderId) {
		// A blank folder id answers false without a query.
		if (StringUtils.isBlank(folderId)) {
			return false;
		}
		RecordSet rs = new RecordSet();
		CodeEditDao editDao = new CodeEditDao();
		// The folder id list from CodeEditDao is joined with commas, leaving a trailing comma, and
		// handed to transListIn to build the IN clause.
		List<String> folderIdList = editDao.getFolderIdList(folderId);

		List<String> folderParamList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < folderIdList.size(); i++) {
			sb.append(folderIdList.get(i)).append(",");
		}
		Object[] folderObjects = DBUtil.transListIn(sb.toString(), folderParamList);

		String selectFileSql = "select state from cloudstore_codesegment where deleted = ? and folderid in (" + folderObjects[0] + ")";
		// Returns true at the first non-deleted file in pre-state; folders with no files give
		// false.
		rs.executeQuery(selectFileSql, new Object[] { 0, folderParamList });
		while (rs.next()) {
			String state = rs.getString("state");
			if ("pre-state".equals(state)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 恢复代码
	 * 
	 * @param id
	 * @param content
	 * @throws Exception
	 */
	public void recoverFile(String id, String content, String compiledContent, int userid) throws Exception {
		// Writes new attachments for the given content, raises the version in a transaction, then
		// refreshes generated output according to the kind of file. A blank id or a file that no
		// longer exists throws before anything is written.
		CodeEditDao editDao = new CodeEditDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		if (StringUtils.isBlank(id)) {
			throw new Exception("Invalid ID");
		}
		boolean fileExist = editDao.checkFileExist(id);
		if (!fileExist) {
			throw new Exception("The origin file has been deleted");
		}
		RecordSetTrans recordSet = new RecordSetTrans();
		int version = editDao.getVersion(id);
		String name = editDao.getName(id);
		String fileExtension = editDao.getFileExtension(id);
		// The stored version plus one is written; a file at version 3 becomes version 4.
		version++;
		int newVersion = version;
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		try {
			// Content is normalised by fromatContent and stored as a new attachment, so each
			// recovery creates new attachment ids and leaves the old ones in place.
			content = CodeEditUtil.fromatContent(content);
			int attachmendid = EcodeUtil.newAttachment(name, content);
			int compiledId = 0;
			// Compiled content is optional; when blank compiledId stays 0 and the second statement
			// leaves the compiledid column as it was.
			if (StringUtils.isNotBlank(compiledContent)) {// 可能为null
				compiledContent = CodeEditUtil.fromatContent(compiledContent);
				compiledId = EcodeUtil.newAttachment(name, compiledContent);
			}
			// Autocommit is switched off so the update runs inside the transaction committed just
			// after it.
			recordSet.setAutoCommit(false);

			String updateVersionSql = "";
			if (compiledId > 0) {
				updateVersionSql = "update cloudstore_codesegment set attachmentid=?,compiledid=?,version=?,modifydate=?,modifytime=? where id=?";

				recordSet.executeUpdate(updateVersionSql, new Object[] { attachmendid, compiledId, newVersion, date, time, id });
			} else {
				updateVersionSql = "update cloudstore_codesegment set attachmentid=?,version=?,modifydate=?,modifytime=? where id=?";

				recordSet.executeUpdate(updateVersionSql, new Object[] { attachmendid, newVersion, date, time, id });
			}
			// The row update is committed before the follow-up steps, so the regeneration below
			// runs against the new version.
			recordSet.commit();
			String folderId = editDao.getFolderId(id);
			String rootFolder = folderDao.getRootFolder(folderId);
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			// 检查是否是系统配置文件，如果是，则合并配置到初始化代码
			String systemFolderId = folderDao.getSysConfig();
			String configId = editDao.getSysConfigFileId(systemFolderId, "config.js");
			CodingService service = new CodingService();
			if (StringUtils.equals(configId, id)) {// 是系统配置文件，则合并到初始化代码中
				service.autoMergeConfig();
				return;
			}
			/* 有可能是 系统文件，配置文件或者预发布文件 */
			boolean sysFile = segmentDao.checkSystemFile(id);
			String state = editDao.getState(id);
			// Pre-state or system files rewrite the init code. For other files, only those not in
			// post-state trigger regeneration of the project's files, and only when the project
			// has been released; post-state files get no regeneration.
			if (!StringUtils.equals(state, "pre-state") && !sysFile) {
				if (!StringUtils.equals(state, "post-state")) {
					boolean hasReleased = editDao.hasReleased(rootFolder);
					if (hasReleased) {
						EcodeFileDao fileDao = new EcodeFileDao();
						fileDao.generateFile(rootFolder, fileExtension, userid);
					}
				}
			} else {
				service.autoWriteInit();
			}
		} catch (Exception e) {
			// Any failure rolls back the transaction and rethrows the original exception.
			recordSet.rollback();
			throw e;
		}
	}

	/**
	 * 恢复文件名
	 * 
	 * @param id
	 * @param name
	 * @throws Exception
	 */
	public void recoverName(String id, String name, int userid) throws Exception {
		// Renames a file by writing a new version whose name, flownum and attachment change. A
		// blank name throws INVALID_PARAMS and a missing file ILLEGAL_FILE.
		CodeEditDao editDao = new CodeEditDao();
		if (StringUtils.isBlank(name)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		boolean fileExist = editDao.checkFileExist(id);
		if (!fileExist) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_FILE);
		}
		String folderId = editDao.getFolderId(id);
		String originName = editDao.getName(id);
		editDao.getAttachmentId(id);
		// An unchanged name returns without writing, so the version is not raised.
		if (StringUtils.equals(name, originName)) {
			return;// 文件名没有改变
		}
		editDao.checkFileNameExist(folderId, name);
		// The flow number is computed for the new name inside the same folder, so a name already
		// used there gets a distinguishing number.
		int flowNum = editDao.fileFlowNum(folderId, name);
		RecordSetTrans recordSet = new RecordSetTrans();
		int version = editDao.getVersion(id);
		String fileExtension = CodeEditUtil.getFileExtension(name);
		String originExtension = editDao.getFileExtension(id);
		// The extension may not change: renaming a.js to b.css throws ILLEGAL_EXTENSION before any
		// attachment is created.
		if (!StringUtils.equals(fileExtension, originExtension)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_EXTENSION);
		}
		int lastVersion = version;
		version++;
		int newVersion = version;
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		try {
			// The current content is copied into a new attachment under the new name; the old
			// attachment is left untouched.
			String content = editDao.getContent(id);
			content = CodeEditUtil.fromatContent(content);
			int attachmendid = EcodeUtil.newAttachment(name, content);

			recordSet.setAutoCommit(false);

			String updateVersionSql = "update cloudstore_codesegment set name=?,attachmentid=?,flownum=?,version=?,modifydate=?,modifytime=? where id=?";

			// Name, attachment, flownum and the raised version are written together in one
			// transaction.
			recordSet.executeUpdate(updateVersionSql, new Object[] { name, attachmendid, flowNum, newVersion, date, time, id });
			recordSet.commit();
		} catch (Exception e) {
			// The transaction is rolled back and the exception rethrown.
			recordSet.rollback();
			throw e;
		}
	}

	/**
	 * 某个项目下的 排序号的最大值
	 * 
	 * @param rootFolder
	 * @return
	 */
	public int maxShownum(String rootFolder) {
		// Highest shownum among the project's non-deleted files; 0 is returned only when the query
		// gives no row.
		RecordSet rs = new RecordSet();
		String sql = "select max(shownum) as num from cloudstore_codesegment where deleted = ? and rootfolder = ? ";
		rs.executeQuery(sql, new Object[] { 0, rootFolder });
		if (rs.next()) {
			return rs.getInt("num");
		}
		return 0;
	}

	/**
	 * 某个项目下的 排序号的最小值
	 * 
	 * @param rootFolder
	 * @return
	 */
	public int minShownum(String rootFolder) {
		// Lowest shownum among the project's non-deleted files, with the same fallback as
		// maxShownum.
		RecordSet rs = new RecordSet();
		String sql = "select min(shownum) as num from cloudstore_codesegment where deleted = ? and rootfolder = ? ";
		rs.executeQuery(sql, new Object[] { 0, rootFolder });
		if (rs.next()) {
			return rs.getInt("num");
		}
		return 0;
	}

	/**
	 * 该项目下 mergeNum的最小值
	 * 
	 * @param rootFolder
	 *            项目的ID
	 * @return
	 */
	public int minMergenum(String rootFolder) {
		// Lowest mergenum among the project's non-deleted files.
		RecordSet rs = new RecordSet();
		String sql = "select min(mergenum) as num from cloudstore_codesegment where deleted = ? and rootfolder = ? ";
		rs.executeQuery(sql, new Object[] { 0, rootFolder });
		if (rs.next()) {
			int num = rs.getInt("num");
			// A value of -1 is treated as no result and replaced by MID_START.
			if (num != -1) {
				return num;
			}
		}
		return CodeNumConst.MID_START;
	}

	/**
	 * 该项目下 mergeNum的最大值
	 * 
	 * @param rootFolder
	 *            项目的ID
	 * @return
	 */
	public int maxMergenum(String rootFolder) {
		// Highest mergenum among the project's non-deleted files; -1 is treated as no result and
		// replaced by MID_END.
		RecordSet rs = new RecordSet();
		String sql = "select max(mergenum) as num from cloudstore_codesegment where deleted = ? and rootfolder = ? ";
		rs.executeQuery(sql, new Object[] { 0, rootFolder });
		if (rs.next()) {
			int num = rs.getInt("num");
			if (num != -1) {
				return num;
			}
		}
		return CodeNumConst.MID_END;
	}

	/**
	 * 该项目下 导出了指定导入模块的文件中 mergeNum的最大值
	 * 
	 * @param rootFolder
	 *            项目的ID
	 * @return
	 */
	public int maxMergenum(String rootFolder, List<String> impModule) {
		// Highest mergenum among the project's files that export any of the given modules; an
		// empty list returns MID without a query.
		try {
			int length = impModule.size();
			if (length == 0) {
				return CodeNumConst.MID;
			}
			RecordSet rs = new RecordSet();
			StringBuilder sb = new StringBuilder();
			List<Object> params = new ArrayList<Object>();
			params.add(0);
			params.add(rootFolder);
			String sql = "select max(mergenum) as num from cloudstore_codesegment ";
			String sqlwhere = " where deleted = ? and rootfolder = ? ";
			sb.append(sql).append(sqlwhere);
			sb.append(" and (");
			// For modules [a, b, c] the clause becomes expmodule = ? or expmodule = ? or expmodule
			// = ? with params 0, rootFolder, a, b, c, so the last module is added after the loop
			// without a trailing or.
			for (int i = 0; i < length - 1; i++) {
				sb.append(" expmodule = ?");
				params.add(impModule.get(i));
				sb.append(" or ");
			}
			sb.append(" expmodule = ? )");
			params.add(impModule.get(length - 1));
			rs.executeQuery(sb.toString(), params.toArray());
			if (rs.next()) {
				int num = rs.getInt("num");
				if (num != -1) {
					return num;
				}
			}
		} catch (Exception e) {
			// Errors, including a null module list, are printed and the method falls back to MID.
			e.printStackTrace();
		}
		return CodeNumConst.MID;
	}

	/**
	 * 在该项目下，导入了指定模块的文件中 最小的序号
	 * 
	 * @param rootFolder
	 *            项目的ID
	 * @return
	 */
	public int minMergenum(String rootFolder, String expModule) {
		// Lowest mergenum among the project's files that import the given module; a blank module
		// name returns MID_END.
		try {
			if (StringUtils.isBlank(expModule)) {
				return CodeNumConst.MID_END;
			}
			RecordSet rs = new RecordSet();
			StringBuilder sb = new StringBuilder();
			String sql = "select min(mergenum) as num from cloudstore_codesegment ";
			String sqlwhere = " where deleted = ? and rootfolder = ? and ";
			sb.append(sql).append(sqlwhere).append(" impmodule like ?");
			// The pattern %,name,% matches only when the module name sits between commas in
			// impmodule: x matches ,a,x, but not a stored value without surrounding commas.
			rs.executeQuery(sb.toString(), new Object[] { 0, rootFolder, "%," + expModule + ",%" });
			if (rs.next()) {
				int num = rs.getInt("num");
				if (num != -1) {
					return num;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CodeNumConst.MID_END;
	}

	/**
	 * 获取文件对应的项目ID
	 * 
	 * @param id
	 * @return
	 */
	public String getRootFolder(String id) {
		// Returns null when no row has this id; the deleted flag is not checked.
		RecordSet rs = new RecordSet();
		String sql = "select rootfolder from cloudstore_codesegment where id = ?";
		rs.executeQuery(sql, new Object[] { id });
		if (rs.next()) {
			return rs.getString("rootfolder");
		}
		return null;
	}

	/**
	 * 是否 包含导入模块
	 * 
	 * @param content
	 * @return
	 */
	public boolean imp(String content) {
		// A plain substring search, so the marker also counts when it appears inside a comment or
		// string literal.
		if (content.indexOf("ecodeSDK.imp") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否 包含 导出模块
	 * 
	 * @param content
	 * @return
	 */
	public boolean exp(String content) {
		// Same substring rule as imp, for the export marker.
		if (content.indexOf("ecodeSDK.exp") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 按mergeNum从小到大读取项目下文件的合并顺序及导入导出模块
	 * 
	 * @param rootFolder
	 */
	public void sortFolder(String rootFolder) {
		// Loads id, mergenum and module columns of the project's non-deleted files in mergenum
		// order into CodeSegment objects.
		List<CodeSegment> segments = new ArrayList<CodeSegment>();
		RecordSet rs = new RecordSet();
		String selectSql = "select id,mergenum,impmodule,expmodule from cloudstore_codesegment where deleted = ? and rootfolder = ? order by mergenum asc";
		rs.executeQuery(selectSql, new Object[] { 0, rootFolder });
		while (rs.next()) {
			CodeSegment setm = new CodeSegment();
			String id = rs.getString("id");
			int mergeNum = rs.getInt("mergenum");
			String impModule = rs.getString("impmodule");
			String expModule = rs.getString("expmodule");
			// split on a,b gives [a, b]; an empty string gives one empty element, so the list has
			// at least one entry for any non-null value.
			String[] strings = impModule.split(",");
			List<String> impList = new ArrayList<String>();
			if (strings.length > 0) {
				for (String s : strings) {
					impList.add(s);
				}
			}
			setm.setId(id);
			setm.setMergeNum(mergeNum);
			setm.setExpModule(expModule);
			setm.setImpModule(impList);
			segments.add(setm);
		}

		int len = segments.size();
		for (int i = len - 1; i >= 1; i--) {
			CodeSegment left = segments.get(i - 1);
			CodeSegment right = segments.get(i);
			if (left.getMergeNum() == right.getMergeNum()) {
				String expModuleL = left.getExpModule();
				List<String> impListL = left.getImpModule();
				if (!StringUtils.isBlank(expModuleL) || impListL.size() != 0) {
					String expModuleR = right.getExpModule();
					List<String> impListR = right.getImpModule();
					if (StringUtils.isBlank(expModuleR) && impListR.size() == 0) {
					}
				}
			}
		}
	}

	/**
	 * 给代码段分配rootFolder的值
	 */
	public void initRootFolder() {
		// Fills rootfolder for non-deleted files that lack one, taking the root of each file's
		// folder.
		try {
			RecordSet rs = new RecordSet();
			String dbType = rs.getDBType();
			String selectSql = "select id,folderid,rootfolder from cloudstore_codesegment where deleted = ? and rootfolder is null";
			// MySQL keeps an empty string distinct from NULL, so its query also matches rows with
			// an empty rootfolder.
			if ("mysql".equalsIgnoreCase(dbType)) {
				selectSql = "select id,folderid,rootfolder from cloudstore_codesegment where deleted = ? and (rootfolder is null or rootfolder = '')";
			}
			rs.executeQuery(selectSql, new Object[] { 0 });
			CodeFolderDao folderDao = new CodeFolderDao();
			while (rs.next()) {
				String id = rs.getString("id");
				String folderId = rs.getString("folderid");
				String rootfolder = rs.getString("rootfolder");
				if (StringUtils.isBlank(rootfolder)) {
					// Each row is updated on its own; an exception ends the loop, leaving rows
					// already updated in place.
					rootfolder = folderDao.getRootFolder(folderId);
					updateRootFolder(id, rootfolder);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新rootFolder的值
	 * 
	 * @param id
	 * @param rootFolder
	 */
	public void updateRootFolder(String id, String rootFolder) throws Exception {
		// Sets the project id of one file row; no other column changes.
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_codesegment set rootfolder = ? where id = ?";
		rs.executeUpdate(sql, new Object[] { rootFolder, id });
	}

	/**
	 * 复制文件夹到新的位置(项目)
	 * 
	 * @param folderId
	 * @param targetId
	 */
	public void copyFolder2Folder(String folderId, String targetId, String cutting, int userid) throws EcodeException, Exception {
		// Copies or moves a folder under another folder. The source must be given, the target must
		// exist, and a project folder (one that is its own root) cannot be copied or moved.
		CodeFolderDao folderDao = new CodeFolderDao();
		if (StringUtils.isBlank(folderId)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		boolean folderExist = folderDao.checkFolderExist(targetId);
		if (!folderExist) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		String rootFrom = folderDao.getRootFolder(folderId);
		if (StringUtils.equals(rootFrom, folderId)) {// 项目不允许复制或者剪切
			throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
		}
		// Any cutting value other than y is treated as a copy.
		if (!"y".equals(cutting)) {
			cutting = "n";
		}
		RecordSet rs = new RecordSet();
		// The new folder id is a random UUID with its dashes removed, 32 hexadecimal characters.
		String rootId = UUID.randomUUID().toString().replaceAll("-", "");
		String selectRootSql = "select * from cloudstore_codefolder where id = ?";
		rs.executeQuery(selectRootSql, new Object[] { folderId });
		if (rs.next()) {
			String id = rs.getString("id");
			String name = rs.getString("name");
			String parentId = targetId;
			String description = rs.getString("description");
			// The flow number is computed for the name under the target folder, so a name clash
			// there gets a distinguishing number.
			int flowNum = folderDao.folderFlowNum(parentId, null, name);
			int deleted = 0;
			int depth = rs.getInt("depth");
			String status = null;
			int type = rs.getInt("type");
			int viewAttr = rs.getInt("viewattr");
			int version = 1;
			// The copy gets showNum one above the source, version 1 and no status.
			int showNum = rs.getInt("shownum") + 1;
			String attribute = rs.getString("attribute");
			if ("y".equals(cutting)) {
				// Moving keeps the folder id and only changes its parent and flownum; its files
				// keep their rows.
				cuttingFolder(id, parentId, flowNum, null);
			} else {
				insertFolder(rootId, name, parentId, description, flowNum, deleted, depth, status, type, viewAttr, version, showNum, attribute, userid, null);
				// Copied files are assigned to the target's project, which copyTree writes into
				// each new file row.
				String newAppId = folderDao.getRootFolder(targetId);
				copyTree(folderId, rootId, userid, newAppId);
			}
		}
	}

	/**
	 * 复制文件夹到文档分类库中
	 * 
	 * @param folderId
	 * @param targetId
	 * @param cutting
	 * @param userId
	 * @throws EcodeException
	 * @throws Exception
	 */
	public void copyFolder2Type(String folderId, String targetId, String cutting, int userId) throws EcodeException, Exception {
		// Same as the five-argument form with no client address.
		copyFolder2Type(folderId, targetId, cutting, userId, null);
	}

	/**
	 * 复制文件夹到文档分类库中
	 * 
	 * @param folderId
	 * @param targetId
	 * @param userId
	 * @throws EcodeException
	 * @throws Exception
	 */
	public void copyFolder2Type(String folderId, String targetId, String cutting, int userId, String clientIp) throws EcodeException, Exception {
		// Copies or moves a folder to the top level of a folder type; both ids must be non-blank
		// and the type must exist.
		if (StringUtils.isBlank(folderId) || StringUtils.isBlank(targetId)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		if (!"y".equals(cutting)) {
			cutting = "n";
		}
		FolderTypeDao typeDao = new FolderTypeDao();
		boolean typeExist = typeDao.typeExist(targetId);
		if (!typeExist) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		CodeFolderDao folderDao = new CodeFolderDao();
		RecordSet rs = new RecordSet();
		String rootId = UUID.randomUUID().toString().replaceAll("-", "");
		String selectRootSql = "select * from cloudstore_codefolder where id = ?";
		rs.executeQuery(selectRootSql, new Object[] { folderId });
		if (rs.next()) {
			String id = rs.getString("id");
			String name = rs.getString("name");
			// The copy is placed at the root level with its type given by targetId and its type
			// column reset to 0.
			String parentId = "root";
			String description = rs.getString("description");
			int flowNum = folderDao.folderFlowNum("root", targetId, name);
			int deleted = 0;
			int depth = rs.getInt("depth");
			String status = null;
			int type = 0;
			int viewAttr = rs.getInt("viewattr");
			int version = 1;
			int showNum = rs.getInt("shownum") + 1;
			String attribute = rs.getString("attribute");
			if ("y".equals(cutting)) {
				// Moving reattaches the existing folder to root under the target type;
				// cuttingFolder turns the null parent into root.
				cuttingFolder(id, null, flowNum, targetId);
			} else {
				insertFolder(rootId, name, parentId, description, flowNum, deleted, depth, status, type, viewAttr, version, showNum, attribute, userId, targetId);
				// The new folder becomes its own project: its id is passed as the app id for all
				// copied files, then generalConfiguration runs for it.
				copyTree(folderId, rootId, userId, rootId);
				folderDao.generalConfiguration(rootId);
			}
		}
	}

	/**
	 * 复制文件夹
	 * 
	 * @param folderId
	 * @param userid
	 * @throws EcodeException
	 * @throws Exception
	 */
	public void copyFolder(String folderId, String cutting, int userid) throws EcodeException, Exception {
		// Copies a folder next to itself, keeping the source's parent and folder type; the folder
		// must exist.
		CodeFolderDao folderDao = new CodeFolderDao();
		if (StringUtils.isBlank(folderId)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		boolean folderExist = folderDao.checkFolderExist(folderId);
		if (!folderExist) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		// A move request returns at once and changes nothing.
		if ("y".equals(cutting)) {
			return;/* 剪切不作处理 */
		} else {
			cutting = "n";
		}
		RecordSet rs = new RecordSet();
		String rootId = UUID.randomUUID().toString().replaceAll("-", "");
		String selectRootSql = "select * from cloudstore_codefolder where id = ?";
		rs.executeQuery(selectRootSql, new Object[] { folderId });
		if (rs.next()) {
			String name = rs.getString("name");
			String parentId = rs.getString("parentId");
			String folderType = rs.getString("folderType");
			String description = rs.getString("description");
			// The flow number is computed for the name within the same parent and type, so the
			// copy gets a distinguishing number.
			int flowNum = folderDao.folderFlowNum(parentId, folderType, name);
			int deleted = 0;
			int depth = rs.getInt("depth");
			String status = null;
			int type = rs.getInt("type");
			int viewAttr = rs.getInt("viewattr");
			int version = 1;
			int showNum = rs.getInt("shownum") + 1;
			String attribute = rs.getString("attribute");
			insertFolder(rootId, name, parentId, description, flowNum, deleted, depth, status, type, viewAttr, version, showNum, attribute, userid, folderType);
			// The new folder's own id is passed as the app id, so the copied files record the copy
			// as their project.
			copyTree(folderId, rootId, userid, rootId);
		}
	}

	/**
	 * 拷贝整个文件夹
	 * 
	 * @param folderId
	 * @param newId
	 * @param newAppId
	 *            记录复制文件对应的appId
	 * @throws Exception
	 */
	public void copyTree(String folderId, String newId, int userId, String newAppId) throws Exception {
		// Recursive copy of one folder level into newId: first its non-deleted files, then its
		// resources, then its non-deleted subfolders, each copied by a recursive call. One
		// RecordSetTrans serves the three queries in turn, so each loop finishes before the next
		// query replaces its results.
		CodeFolderDao folderDao = new CodeFolderDao();

		String selectFolder = "select * from cloudstore_codefolder where deleted = ? and parentid = ?";
		String selectCode = "select * from cloudstore_codesegment where deleted = ? and folderid = ?";
		String selectRes = "select * from cloudstore_resource where parentid = ?";
		RecordSetTrans rs = new RecordSetTrans();
		rs.setAutoCommit(false);
		rs.executeQuery(selectCode, new Object[] { 0, folderId });
		int deleted = 0;
		// An exception on one item is printed and the loop moves on, so a copy can finish with
		// some items missing.
		while (rs.next()) {
			try {
				String nextId = UUID.randomUUID().toString().replaceAll("-", "");
				String newFolderId = newId;
				int version = 1;
				String name = rs.getString("name");
				String fileExtension = rs.getString("fileextension");
				String category = rs.getString("category");
				int attachmentId = rs.getInt("attachmentid");
				int compiledId = rs.getInt("compiledid");
				int flowNum = rs.getInt("flownum");
				String status = rs.getString("status");
				// The copy reuses the source's attachment and compiled ids, so both rows point at
				// the same stored content. Version resets to 1, type to 0, and shownum and
				// mergenum rise by one.
				int type = 0;
				int viewAttr = rs.getInt("viewattr");
				String state = rs.getString("state");
				String attribute = rs.getString("attribute");
				int shownum = rs.getInt("shownum") + 1;
				int mergeNum = rs.getInt("mergenum") + 1;
				String impModule = rs.getString("impmodule");
				String expModule = rs.getString("expmodule");
				// insertFile rejects names that fail the name check; that exception is caught per
				// file below.
				insertFile(nextId, newFolderId, version, name, fileExtension, category, userId, attachmentId, compiledId, flowNum, deleted, status, type, viewAttr, state, attribute, shownum, mergeNum, impModule, expModule, newAppId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rs.executeQuery(selectRes, new Object[] { folderId });
		while (rs.next()) {
			try {
				String nextId = UUID.randomUUID().toString().replaceAll("-", "");
				String name = rs.getString("name");
				String extension = rs.getString("extension");
				rs.getString("parentid");
				String category = rs.getString("category");
				rs.getString("route");
				String status = rs.getString("status");
				String originId = rs.getString("originid");
				int flownum = rs.getInt("flownum");
				int shownum = rs.getInt("shownum");
				int attachid = rs.getInt("attachid");
				int size = rs.getInt("filesize");
				// The category column holds the resource's file path on disk; resources whose file
				// no longer exists are not copied.
				File from = new File(category);
				if (from.exists()) {
					ResourceDao resourceDao = new ResourceDao();

					String rootPath = EcodeUtil.getRootPath();
					String rootId = folderDao.getRootFolder(newId);
					String cusPath = resourceDao.filePath(folderId);
					// The target directory is the root path, the default category, the new
					// folder's project id and resources, followed by the path resourceDao builds
					// for the source folder.
					String outPath = rootPath + PathConst.DEFAULT_CATEGORY + rootId + File.separator + "resources" + File.separator;
					String newCategory = outPath + cusPath;
					File to = new File(newCategory);
					if (!to.exists()) {
						to.mkdirs();
					}
					// The new record's category is the file path inside the new directory, and its
					// route is derived from it.
					newCategory = newCategory + name;
					String newRoute = CodeEditUtil.route(newCategory, name);
					EcodeResource res = new EcodeResource();
					res.setId(nextId);
					res.setName(name);
					res.setExtension(extension);
					res.setParentId(newId);
					res.setCategory(newCategory);
					res.setRoute(newRoute);
					res.setStatus(status);
					res.setFlowNum(flownum);
					res.setShowNum(shownum);
					res.setAttachId(attachid);
					res.setFileSize(size);
					res.setOriginId(originId);
					// The disk copy runs before the record is added, so a copy failure leaves no
					// record for the resource.
					FileUtils.copy(from, to);
					resourceDao.add(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		rs.executeQuery(selectFolder, new Object[] { 0, folderId });
		while (rs.next()) {
			try {
				String nextId = UUID.randomUUID().toString().replaceAll("-", "");
				String oldId = rs.getString("id");
				String name = rs.getString("name");
				String parentId = newId;
				String description = rs.getString("description");
				// Flow numbers for subfolders are computed under the new parent; depth is written
				// as 0.
				int flowNum = folderDao.folderFlowNum(parentId, null, name);
				int depth = 0;
				String status = null;
				int type = rs.getInt("type");
				int viewAttr = rs.getInt("viewattr");
				int version = 1;
				int showNum = rs.getInt("shownum") + 1;
				String attribute = rs.getString("attribute");
				insertFolder(nextId, name, newId, description, flowNum, deleted, depth, status, type, viewAttr, version, showNum, attribute, userId, null);
				// The recursion uses its own RecordSetTrans, so iterating this level's subfolder
				// rows is not disturbed.
				copyTree(oldId, nextId, userId, newAppId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The inserts themselves are committed inside insertFile and insertFolder on their own
		// RecordSetTrans, so this commit does not group them.
		rs.commit();
	}

	/**
	 * 插入文件夹记录
	 * 
	 * @param id
	 * @param name
	 * @param parentId
	 * @param description
	 * @param flowNum
	 * @param deleted
	 * @throws Exception
	 */
	public void insertFolder(String id, String name, String parentId, String description, int flowNum, int deleted, int depth, String status, int type, int viewAttr, int version, int showNum, String attribute, int userid, String folderType) throws Exception {
		// Creation and modification stamps are set to the same current date and time.
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSetTrans rs = new RecordSetTrans();
		rs.setAutoCommit(false);
		// Nineteen placeholders, grouped in fives, follow the column list in order.
		String insertFolder = "insert into cloudstore_codefolder (id,name,parentid,description,flownum,deleted,depth,status,type,viewattr,version,shownum,attribute,createdate,createtime,modifydate,modifytime,creater,foldertype)"
				+ " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";

		rs.executeUpdate(insertFolder, new Object[] { id, name, parentId, description, flowNum, deleted, depth, status, type, viewAttr, version, showNum, attribute, date, time, date, time, userid, folderType });
		rs.commit();
	}

	/**
	 * 剪切文件夹
	 * 
	 * @param id
	 * @param parentId
	 *            为空时设为root
	 * @param flownum
	 */
	public void cuttingFolder(String id, String parentId, int flownum, String folderType) {
		// A blank id does nothing; a blank parent places the folder at root.
		if (StringUtils.isBlank(id)) {
			return;
		}
		if (StringUtils.isBlank(parentId)) {
			parentId = "root";
		}
		try {
			RecordSet rs = new RecordSet();
			// foldertype is always overwritten, so passing null clears it.
			String sql = "update cloudstore_codefolder set flownum=?,foldertype=?,parentid=?,modifydate=?,modifytime=? where id=?";
			rs.executeUpdate(sql, new Object[] { flownum, folderType, parentId, DateUtil.getNowDate(), DateUtil.getNowTime(), id });
		} catch (Exception e) {
			// Failures are printed only; the caller gets no exception.
			e.printStackTrace();
		}
	}

	/**
	 * 插入代码记录
	 * 
	 * @param id
	 * @param folderId
	 * @throws Exception
	 */
	private void insertFile(String id, String folderId, int version, String name, String fileExtension, String category, int creater, int attachId, int compiledId, int flowNum, int deleted, String status, int type, int viewAttr, String state, String attribute, int showNum, int mergeNum, String impModule, String expModule, String rootFolder) throws Exception {
		// The name is checked before anything is written; a rejected name throws a plain
		// Exception.
		if (!CodeEditUtil.regulatedName(name)) {
			throw new Exception("Special characters are not allowed");
		}
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		RecordSetTrans rs = new RecordSetTrans();
		// Twenty-five placeholders match the column list in order, the same order as
		// insertSegmentSql.
		String insertFile = "insert into cloudstore_codesegment (id,folderid,version,name,fileextension,category,creater,attachmentid,compiledid,flownum,deleted,status,type,viewattr,state,attribute,shownum,mergenum,impModule,expModule,rootFolder,createdate,createtime,modifydate,modifytime)"
				+ " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";

		rs.executeUpdate(insertFile, new Object[] { id, folderId, version, name, fileExtension, category, creater, attachId, compiledId, flowNum, deleted, status, type, viewAttr, state, attribute, showNum, mergeNum, impModule, expModule, rootFolder, date, time, date, time });
		// The row is committed right away, separate from any caller's transaction.
		rs.commit();
	}

	/**
	 * 系统模块的修改时间是否与指定时间不同
	 * 
	 * @param date
	 * @param time
	 * @return
	 */
	public boolean ecodeChanged(String name, String date, String time) {
		// Matches a row in folder system whose deleted flag is 1, so these rows never appear in
		// the deleted = 0 queries elsewhere. Returns false only when both stored date and time
		// equal the given ones; a missing row or any difference gives true.
		RecordSet rs = new RecordSet();
		String selectSql = "select id,modifydate,modifytime from cloudstore_codesegment where folderid = ? and deleted = ? and name = ?";
		rs.executeQuery(selectSql, new Object[] { "system", 1, name });
		if (rs.next()) {
			String modifydate = rs.getString("modifydate");
			String modifytime = rs.getString("modifytime");
			if (StringUtils.equals(date, modifydate) && StringUtils.equals(time, modifytime)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新ecodesdk模块一个固定的修改时间作为版本号
	 * 
	 * @param date
	 * @param time
	 */
	public void updateEcodeTime(String name, String date, String time) {
		// Writes the given date and time into the first matching row of folder system with deleted
		// 1; a missing row changes nothing and errors are logged.
		RecordSet rs = new RecordSet();
		String selectSql = "select id from cloudstore_codesegment where folderid = ? and deleted = ? and name = ?";
		String updateSql = "update cloudstore_codesegment set modifydate = ?, modifytime = ? where id = ?";
		try {
			rs.executeQuery(selectSql, new Object[] { "system", 1, name });
			if (rs.next()) {
				String id = rs.getString("id");
				rs.executeUpdate(updateSql, new Object[] { date, time, id });
			}
		} catch (Exception e) {
			new BaseBean().writeLog("ecode updateEcodeTime error");
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件对应的合并顺序
	 * 
	 * @param id
	 * @return
	 */
	public int getMergeNum(String id) {
		// Returns 0 when no row has this id.
		RecordSet rs = new RecordSet();
		rs.executeQuery("select mergenum from cloudstore_codesegment where id = ?", new Object[] { id });
		if (rs.next()) {
			return rs.getInt("mergenum");
		}
		return 0;
	}

	/**
	 * 根据文件获取 依赖关系
	 *
	 * @param id
	 * @return
	 */
	public String getImpModule(String id) {
		// Returns the raw comma string; callers split it with string2List. Null when the id is
		// unknown.
		RecordSet rs = new RecordSet();
		rs.executeQuery("select impmodule from cloudstore_codesegment where id = ?", new Object[] { id });
		if (rs.next()) {
			return rs.getString("impmodule");
		}
		return null;
	}

	/**
	 * 获取文件对应的导出模块
	 * 
	 * @param id
	 * @return
	 */
	public String getExpModule(String id) {
		// Returns the single export module name, or null when the id is unknown.
		RecordSet rs = new RecordSet();
		rs.executeQuery("select expmodule from cloudstore_codesegment where id = ?", new Object[] { id });
		if (rs.next()) {
			return rs.getString("expmodule");
		}
		return null;
	}

	/**
	 * 文件的 mergeNum 设为中间序号
	 * 
	 * @param id
	 */
	public void midMergeNum(String id) {
		// Places a file at MID, the slot for files with neither imports nor exports; errors are
		// printed only.
		try {
			RecordSet rs = new RecordSet();
			String sql = "update cloudstore_codesegment set mergenum = ? where id = ?";
			rs.executeUpdate(sql, new Object[] { CodeNumConst.MID, id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件的 mergeNum 设为头的序号
	 * 
	 * @param id
	 */
	public void midStartMergeNum(String id) {
		// Places a file at MID_START, the slot used for exporting files.
		try {
			RecordSet rs = new RecordSet();
			String sql = "update cloudstore_codesegment set mergenum = ? where id = ?";
			rs.executeUpdate(sql, new Object[] { CodeNumConst.MID_START, id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件的 mergeNum 设为尾的序号
	 * 
	 * @param id
	 */
	public void midEndMergeNum(String id) {
		// Places a file at MID_END, the slot used for files that only import.
		try {
			RecordSet rs = new RecordSet();
			String sql = "update cloudstore_codesegment set mergenum = ? where id = ?";
			rs.executeUpdate(sql, new Object[] { CodeNumConst.MID_END, id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据依赖导入关系 更新 代码段的序号
	 * 
	 * @param id
	 * @param num
	 */
	public void updateMergeNum(String id, int num) {
		// A blank id does nothing; errors are printed and not thrown.
		if (StringUtils.isBlank(id)) {
			return;
		}
		try {
			RecordSet rs = new RecordSet();
			String sql = "update cloudstore_codesegment set mergenum = ? where id = ? ";
			rs.executeUpdate(sql, new Object[] { num, id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化 所有 代码段的序号
	 * 
	 * @param rootFolder
	 */
	public void intMergeNum(String rootFolder) {
		// Renumbers all js files of a project in two passes. The first puts files with neither
		// imports nor exports at MID, files that only import at MID_END, and every file with an
		// export at MID_START.
		if (StringUtils.isBlank(rootFolder)) {
			return;
		}
		new CodeFolderDao();
		new CodeEditDao();
		new RecordSet();
		try {
			// getFiles resolves the project again from the given id, so passing the project id
			// returns the whole project.
			List<CodeSegment> files = getFiles(rootFolder, "js");
			for (CodeSegment code : files) {
				try {
					code.getMergeNum();
					String id = code.getId();
					String expModule = code.getExpModule();
					List<String> impModule = code.getImpModule();
					int length = impModule.size();
					if (StringUtils.isBlank(expModule) && length == 0) {// 没有 导入模块和 导出模块的
						midMergeNum(id);// 放在中间
						continue;
					}
					if (StringUtils.isBlank(expModule) && length > 0) {
						midEndMergeNum(id);
						continue;
					}
					midStartMergeNum(id);
				} catch (Exception e) {

				}
			}
			// 对同时有导入和导出模块的文件重新计算序号
			files = getFilesByNum(rootFolder, "js", CodeNumConst.MID_START);
			for (CodeSegment code : files) {
				try {
					code.getMergeNum();
					String id = code.getId();
					code.getExpModule();
					List<String> impModule = code.getImpModule();
					int length = impModule.size();
					if (length > 0) {
						checkMergeNum(rootFolder, id);
					}
				} catch (Exception e) {

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确保导出模块的合并编号比导入它的文件的合并编号更小
	 * 
	 * @param rootFolder
	 * @param id
	 */
	public void checkMergeNum(String rootFolder, String id) {
		// Sets one file's mergenum by the imports and exports stored in its row, relative to the
		// rest of the project.
		if (StringUtils.isBlank(id) || StringUtils.isBlank(rootFolder)) {
			return;
		}
		try {
			String impModule = getImpModule(id);
			String expModule = getExpModule(id);
			List<String> impModuleList = CodeEditUtil.string2List(impModule);
			int length = impModuleList.size();
			if (StringUtils.isBlank(expModule) && length == 0) {// 没有 导入模块和 导出模块的
				midMergeNum(id);
			} else if (StringUtils.isNotBlank(expModule) && length == 0) {
				// Export only: one below the project's lowest number, so the file comes before
				// every other file.
				int num = minMergenum(rootFolder) - 1;
				updateMergeNum(id, num);
			} else if (StringUtils.isBlank(expModule) && length > 0) {
				// Import only: the project's highest number, which places the file at the end.
				int num = maxMergenum(rootFolder);
				updateMergeNum(id, num);
			} else {// 两者都有的
				// max is the highest number among files exporting a module this file imports; min
				// is the lowest among files importing this file's export.
				int max = maxMergenum(rootFolder, impModuleList);
				int min = minMergenum(rootFolder, expModule);
				// With max 10 and min 15 the gap is wide enough and the file gets 11.
				if (max + 1 < min) {// 值合适的
					int num = max + 1;
					updateMergeNum(id, num);
				} else if (max + 1 == min) {// 值不合适，把 >= min 的序号往后推1位
					int num = max + 1;
					increaseByNum(rootFolder, min);
					updateMergeNum(id, num);
				} else if (max == min) {// 值不合适，把 < max 的序号及导入模块对应的文件往前推
					int num = max - 1;
					decreaseByNum(rootFolder, max);
					decreaseByImpModule(rootFolder, impModuleList);
					updateMergeNum(id, num);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确保导出模块的合并编号比导入它的文件的合并编号更小
	 * 
	 * @param id
	 */
	public void checkMergeNum(String id) {
		// Looks up the project from the file row; an unknown id gives null and the two-argument
		// form then returns without change.
		if (StringUtils.isBlank(id)) {
			return;
		}
		String rootFolder = getRootFolder(id);
		checkMergeNum(rootFolder, id);
	}

	/**
	 * 把大于等于 num 的 mergeNum 放后( +1 )
	 * 
	 * @param num
	 */
	public void increaseByNum(String roorFolder, int num) {
		// Adds one to every non-deleted number of the project that is at or above num, in its own
		// transaction rolled back on error.
		if (StringUtils.isBlank(roorFolder)) {
			return;
		}
		RecordSetTrans rs = new RecordSetTrans();
		try {
			rs.setAutoCommit(false);
			String sql = "update cloudstore_codesegment set mergenum = mergenum + 1 where deleted = ? and rootfolder = ? and mergenum >= ?";
			rs.executeUpdate(sql, new Object[] { 0, roorFolder, num });
			rs.commit();
		} catch (Exception e) {
			rs.rollback();
			e.printStackTrace();
		}
	}

	/**
	 * 把小于 num 的 mergeNum 推前( -2 )
	 * 
	 * @param num
	 */
	public void decreaseByNum(String rootFolder, int num) {
		// Subtracts two from every non-deleted number of the project below num, in its own
		// transaction rolled back on error.
		if (StringUtils.isBlank(rootFolder)) {
			return;
		}
		RecordSetTrans rs = new RecordSetTrans();
		try {
			rs.setAutoCommit(false);
			String sql = "update cloudstore_codesegment set mergenum = mergenum - 2 where deleted = ? and rootfolder = ? and mergenum < ?";
			rs.executeUpdate(sql, new Object[] { 0, rootFolder, num });
			rs.commit();
		} catch (Exception e) {
			rs.rollback();
			e.printStackTrace();
		}
	}

	/**
	 * 把导入模块对应的最大 mergeNum 的文件推前( -2 )
	 * 
	 * @param impModule
	 */
	public void decreaseByImpModule(String rootFolder, List<String> impModule) {
		// Finds the files that hold the highest number among exporters of the given modules and
		// lowers each by two.
		if (StringUtils.isBlank(rootFolder)) {
			return;
		}
		RecordSetTrans rs = new RecordSetTrans();
		try {
			rs.setAutoCommit(false);
			int length = impModule.size();
			if (length == 0) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			List<Object> params = new ArrayList<Object>();
			// Bind values run outer deleted and project, then inner deleted and project, then one
			// entry per module, matching the placeholder order of the query with its subquery.
			params.add(0);
			params.add(rootFolder);
			params.add(0);
			params.add(rootFolder);
			String sql = "select id from cloudstore_codesegment where deleted = ? and rootfolder = ? and mergenum = ( select max(mergenum) as num from cloudstore_codesegment ";
			String sqlwhere = " where deleted = ? and rootfolder = ? ";
			sb.append(sql).append(sqlwhere);
			sb.append(" and (");
			for (int i = 0; i < length - 1; i++) {
				sb.append(" expmodule = ?");
				params.add(impModule.get(i));
				sb.append(" or ");
			}
			sb.append(" expmodule = ? )");
			params.add(impModule.get(length - 1));
			sb.append(")");
			rs.executeQuery(sb.toString(), params.toArray());
			while (rs.next()) {
				String id = rs.getString("id");
				// minus2 uses its own RecordSet, so these updates take effect apart from this
				// transaction.
				minus2(id);
			}
			rs.commit();
		} catch (Exception e) {
			rs.rollback();
			e.printStackTrace();
		}
	}

	/**
	 * 将 mergeNum 减2
	 */
	public void minus2(String id) {
		// Lowers a file's number by two by id alone; the project is not checked.
		if (StringUtils.isBlank(id)) {
			return;
		}
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_codesegment set mergenum = mergenum - 2 where id = ?";
		rs.executeUpdate(sql, new Object[] { id });
	}

	/**
	 * 获取 依赖排序所需的 必备字段
	 * 
	 * @param folderId
	 * @param fileExtension
	 * @return
	 */
	public List<CodeSegment> getFiles(String folderId, String fileExtension) {
		// Resolves the project from any folder id and lists its non-deleted files of the given
		// extension in mergenum order; a folder without a project gives an empty list.
		CodeFolderDao folderDao = new CodeFolderDao();
		List<CodeSegment> result = new ArrayList<CodeSegment>();
		String rootFolder = folderDao.getRootFolder(folderId);
		if (StringUtils.isBlank(rootFolder)) {
			return result;
		}
		RecordSet recordSet = new RecordSet();
		String sql = "select id,name,flownum,mergenum,impmodule,expmodule,attachmentid,compiledid from cloudstore_codesegment where deleted = ? and rootfolder = ? and fileextension = ? order by mergenum asc";
		recordSet.executeQuery(sql, new Object[] { 0, rootFolder, fileExtension });
		while (recordSet.next()) {
			CodeSegment file = new CodeSegment();
			String id = recordSet.getString("id");
			String name = recordSet.getString("name");
			String impModule = recordSet.getString("impmodule");
			String expModule = recordSet.getString("expmodule");
			int flowNum = recordSet.getInt("flownum");
			int mergenum = recordSet.getInt("mergenum");
			int attachmentId = recordSet.getInt("attachmentid");
			int compiledId = recordSet.getInt("compiledid");
			name = CodeEditUtil.flowName(name, flowNum);
			file.setId(id);
			file.setName(name);
			file.setFlowNum(flowNum);
			file.setMergeNum(mergenum);
			file.setAttachmentId(attachmentId);
			file.setCompiledId(compiledId);
			// impmodule is turned into a list so callers can count imports directly.
			file.setImpModule(CodeEditUtil.string2List(impModule));
			file.setExpModule(expModule);
			result.add(file);
		}
		return result;
	}

	/**
	 * 获取 依赖排序所需的 必备字段
	 * 
	 * @param folderId
	 * @param fileExtension
	 * @return
	 */
	public List<CodeSegment> getFilesByNum(String folderId, String fileExtension, int mergeNum) {
		// Like getFiles but only files at exactly the given mergenum, and without attachment ids.
		CodeFolderDao folderDao = new CodeFolderDao();
		List<CodeSegment> result = new ArrayList<CodeSegment>();
		String rootFolder = folderDao.getRootFolder(folderId);
		if (StringUtils.isBlank(rootFolder)) {
			return result;
		}
		RecordSet recordSet = new RecordSet();
		String sql = "select id,name,flownum,mergenum,impmodule,expmodule from cloudstore_codesegment where deleted = ? and rootfolder = ? and fileextension = ? and mergenum = ?";
		recordSet.executeQuery(sql, new Object[] { 0, rootFolder, fileExtension, mergeNum });
		while (recordSet.next()) {
			CodeSegment file = new CodeSegment();
			String id = recordSet.getString("id");
			String name = recordSet.getString("name");
			String impModule = recordSet.getString("impmodule");
			String expModule = recordSet.getString("expmodule");
			int flowNum = recordSet.getInt("flownum");
			int mergenum = recordSet.getInt("mergenum");
			name = CodeEditUtil.flowName(name, flowNum);
			file.setId(id);
			file.setName(name);
			file.setFlowNum(flowNum);
			file.setMergeNum(mergenum);
			file.setImpModule(CodeEditUtil.string2List(impModule));
			file.setExpModule(expModule);
			result.add(file);
		}
		return result;
	}

	/**
	 * 文件按 依赖关系排序
	 * 
	 * @param list
	 */
	public List<CodeSegment> sortFolder(List<CodeSegment> list) {
		// Returns exporters without imports first, then files with neither, then files with both
		// in dependency order, then importers without exports. An empty input is returned as is.
		List<CodeSegment> result = new ArrayList<CodeSegment>();
		try {
			int length = list.size();
			if (length == 0) {
				return list;
			}
			List<CodeSegment> midList = new ArrayList<CodeSegment>();
			List<CodeSegment> startList = new ArrayList<CodeSegment>();
			List<CodeSegment> endList = new ArrayList<CodeSegment>();

			// Walking from the end lets remove(i) drop an item without shifting unvisited indices;
			// each bucket therefore holds its files in reverse of the input order.
			for (int i = length - 1; i >= 0; i--) {// 从后面开始筛选
				CodeSegment code = list.get(i);
				code.getMergeNum();
				String expModule = code.getExpModule();
				List<String> impModule = code.getImpModule();
				// A null import list counts as no imports.
				int len = impModule != null ? impModule.size() : 0;
				if (StringUtils.isBlank(expModule) && len == 0) {// 没有 导入模块和 导出模块的
					midList.add(code);
					// The input list is changed in place, so after the loop it holds only the
					// files that both import and export.
					list.remove(i);
					continue;
				}
				if (StringUtils.isNotBlank(expModule) && len == 0) {
					startList.add(code);
					list.remove(i);
					continue;
				}
				if (StringUtils.isBlank(expModule) && len > 0) {
					endList.add(code);
					list.remove(i);
					continue;
				}
			}

			list = checkOrderV2(list);

			result.addAll(startList);
			result.addAll(midList);
			result.addAll(list);
			result.addAll(endList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 调整顺序 v1版
	 * 
	 * @param list
	 * @throws Exception
	 */
	public List<CodeSegment> checkOrder(List<CodeSegment> list) throws Exception {
		// One pass over all pairs: when a later file exports a module an earlier one imports, the
		// two swap. For [B importing a, A exporting a], A and B swap to give [A, B].
		try {
			int length = list.size();
			for (int i = length - 1; i >= 0; i--) {
				CodeSegment codei = list.get(i);
				String expModulei = codei.getExpModule();
				List<String> impModulei = codei.getImpModule();
				for (int j = i - 1; j >= 0; j--) {
					CodeSegment codej = list.get(j);
					String expModulej = codej.getExpModule();
					List<String> impModulej = codej.getImpModule();
					boolean checkImpExp = checkImpExp(expModulei, impModulej);
					boolean illegal = checkImpExp(expModulej, impModulei);
					// Two files that each import the other's export raise ILLEGAL_IMP_EXP, which
					// this method catches and prints, returning the list as it stands.
					if (checkImpExp && illegal) {
						throw new EcodeException(ExceptionEnum.ILLEGAL_IMP_EXP);
					}
					if (checkImpExp) {
						list = swap(i, j, list);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 调整顺序 v2版
	 * 
	 * @param list
	 * @throws Exception
	 */
	public List<CodeSegment> checkOrderV2(List<CodeSegment> list) throws Exception {
		// Scans from the end for the first pair in the wrong order, swaps it and stops both loops;
		// the list then gets a full pass from checkOrder. A list with no such pair is returned
		// unchanged.
		boolean flag = false;
		try {
			int length = list.size();
			for (int i = length - 1; i >= 0; i--) {
				CodeSegment codei = list.get(i);
				String expModulei = codei.getExpModule();
				List<String> impModulei = codei.getImpModule();
				for (int j = i - 1; j >= 0; j--) {
					CodeSegment codej = list.get(j);
					String expModulej = codej.getExpModule();
					List<String> impModulej = codej.getImpModule();
					boolean checkImpExp = checkImpExp(expModulei, impModulej);
					boolean illegal = checkImpExp(expModulej, impModulei);
					if (checkImpExp && illegal) {
						throw new EcodeException(ExceptionEnum.ILLEGAL_IMP_EXP);
					}
					if (checkImpExp) {
						list = swap(i, j, list);
						flag = true;
					}
					if (flag) {
						break;
					}
				}
				if (flag) {
					break;
				}
			}
			if (flag) {
				return checkOrder(list);
			}
			return list;
		} catch (Exception e) {
			// On failure the list is returned in its current order.
			e.printStackTrace();
			return list;
		}
	}

	/**
	 * 导入模块中是否包含该导出模块
	 * 
	 * @param expModule
	 * @param impModule
	 * @return
	 */
	public boolean checkImpExp(String expModule, List<String> impModule) {
		// A blank export never matches; otherwise the names must be equal exactly. A null import
		// list is caught and gives false.
		try {
			if (StringUtils.isBlank(expModule)) {
				return false;
			}
			for (String s : impModule) {
				if (StringUtils.equals(expModule, s)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 交换
	 * 
	 * @param i
	 * @param j
	 * @param list
	 */
	public List<CodeSegment> swap(int i, int j, List<CodeSegment> list) {
		// Swaps in place and returns the same list; an index out of range is printed and the list
		// returned unchanged.
		try {
			CodeSegment tmp = list.get(i);
			list.set(i, list.get(j));
			list.set(j, tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 拷贝文件内容到指定位置
	 * 
	 * @param id
	 * @param folderId
	 * @param userId
	 * @throws Exception
	 */
	public void copyFile(String id, String folderId, int userId, String clientIp) throws Exception {
		// Copies one file row to a folder, which must exist if given; with no folder the copy
		// lands beside the source.
		if (StringUtils.isBlank(id)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		CodeFolderDao folderDao = new CodeFolderDao();
		CodeEditDao editDao = new CodeEditDao();
		if (StringUtils.isNotBlank(folderId)) {
			boolean exist = folderDao.checkFolderExist(folderId);
			if (!exist) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}
		}
		RecordSet rs = new RecordSet();
		String selectSql = "select * from cloudstore_codesegment where id = ?";
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		String state = null;
		String extension = null;
		String rootFolder = null;
		int attachId = 0;
		// 把文件内容拷贝至新文件中
		rs.executeQuery(selectSql, new Object[] { id });
		if (rs.next()) {
			if (StringUtils.isBlank(folderId)) {// 未指定目录时复制到原目录下
				folderId = rs.getString("folderid");
			}
			int version = 1;
			String name = rs.getString("name");
			String status = rs.getString("status");
			String impModule = rs.getString("impModule");
			String expModule = rs.getString("expModule");
			// The project is taken from the target folder, so a copy into another project is
			// numbered and regenerated there.
			rootFolder = folderDao.getRootFolder(folderId);
			state = rs.getString("state");
			String attribute = rs.getString("attribute");
			extension = rs.getString("fileextension");
			rs.getInt("creater");
			attachId = rs.getInt("attachmentid");
			int compiledId = rs.getInt("compiledid");
			int type = rs.getInt("type");
			int viewattr = rs.getInt("viewattr");
			rs.getInt("shownum");
			int mergenum = rs.getInt("mergenum");
			// Flow number is computed for the name in the target folder; the attachments are
			// shared, version resets to 1 and mergenum, state and modules are kept.
			int flownum = editDao.fileFlowNum(folderId, name);
			int deleted = 0;
			String filecode = UUID.randomUUID().toString().replaceAll("-", "");
			String insertFileSql = "insert into cloudstore_codesegment (id,folderid,version,name,attachmentid,compiledid,fileextension,category,flownum,creater,deleted,status,type,viewattr,attribute,createdate,createtime,modifydate,modifytime,impmodule,expmodule,rootfolder,mergenum,state)"
					+ " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
			// Twenty-four placeholders, in an order that differs from insertSegmentSql.
			rs.executeUpdate(insertFileSql, new Object[] { filecode, folderId, version, name, attachId, compiledId, extension, null, flownum, userId, deleted, status, type, viewattr, attribute, date, time, date, time, impModule, expModule, rootFolder, mergenum, state });
		}
		// When the project has been released, a pre-state copy rewrites the init code for its
		// extension, any other rewrites the project's files, and the sync state is updated.
		boolean hasReleased = editDao.hasReleased(rootFolder);
		if (hasReleased) {
			if (StringUtils.equals(state, "pre-state")) {
				CodingService service = new CodingService();
				service.autoWriteInit(extension);
			} else {
				EcodeFileDao fileDao = new EcodeFileDao();
				fileDao.generateFile(rootFolder, extension, userId);
			}
			EcodeManager.updateSync();
		}
	}

	/**
	 * 新增代码段文件
	 * 
	 * @param code
	 * @throws Exception
	 */
	public String add(CodeSegment code) throws Exception {
		// Inserts a new file or updates an existing one of the same name in the folder; returns
		// the id of the row written.
		if (code == null) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
		CodeFolderDao folderDao = new CodeFolderDao();
		String folderId = code.getFolderId();
		String name = code.getName();
		String extension = code.getFileExtension();
		String content = code.getContent();
		String attribute = code.getAttribute();
		String compiledContent = code.getCompiledContent();
		String filecode = UUID.randomUUID().toString().replaceAll("-", "");
		String impModule = CodeEditUtil.impModule(content);
		String expModule = CodeEditUtil.expModule(content);
		String rootFolder = getRootFolder(folderId);
		int deleted = 0;
		int viewAttr = code.getViewAttr();
		int flowNum = 0;
		int userID = code.getCreater();
		int type = 0;
		// Names with special characters or the compiled_ prefix are refused.
		if (!CodeEditUtil.regulatedName(name)) {// 特殊字符
			throw new EcodeException(ExceptionEnum.ILLEGAL_SPECIAL_CHARACTER);
		}
		if (name.startsWith("compiled_")) {// 特殊前缀
			throw new EcodeException(ExceptionEnum.ILLEGAL_PREFIX);
		}
		String state = "";
		if (StringUtils.isBlank(name)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
		// js and md are accepted as they are, css files always start in pre-state, and any other
		// extension throws ILLEGAL_EXTENSION.
		if (!"js".equalsIgnoreCase(extension)) {
			if ("css".equalsIgnoreCase(extension)) {
				state = "pre-state";// css都添加 预发布状态
			} else if (!"md".equalsIgnoreCase(extension)) {
				throw new EcodeException(ExceptionEnum.ILLEGAL_EXTENSION);
			}
		}
		// Everything from the first dot on is dropped and the extension is added back:
		// main.test.js with extension js becomes main.js.
		if (name.indexOf(".") > -1) {
			name = name.split("\\.")[0];
		}
		// 在此添加扩展名
		name = name + "." + extension;
		boolean folderExist = folderDao.checkFolder(folderId);
		if (!folderExist) {
			throw new EcodeException(ExceptionEnum.NOT_EXIST_FOLDER);
		}
		int newVersion = 1;
		int lastVersion = 0;
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		content = CodeEditUtil.fromatContent(content);
		// Both attachments are created before the lookup, so the update and the insert path each
		// point at fresh attachments.
		int attachmentId = EcodeUtil.newAttachment(name, content);
		compiledContent = CodeEditUtil.fromatContent(compiledContent);
		int compiledId = EcodeUtil.newAttachment(name, compiledContent);
		String selectSql = "select id,attachmentid from cloudstore_codesegment where folderid = ? and deleted = ? and name = ? and flownum = ?";
		String insertFileSql = "insert into cloudstore_codesegment (id,folderid,version,name,attachmentid,compiledid,fileextension,category,flownum,creater,deleted,status,type,viewattr,attribute,createdate,createtime,modifydate,modifytime,impmodule,expmodule,rootfolder,mergenum,state)"
				+ " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
		String updateSql = "update cloudstore_codesegment set attachmentid=?,compiledid=?,type=?,viewattr=?,attribute=?,impmodule=?,expmodule=?,state=?,modifydate=?,modifytime=? where id=?";

		RecordSet rs = new RecordSet();
		try {
			FolderVersionDao recordDao = new FolderVersionDao();
			// flowNum is always 0 here, so only the unnumbered file of this name in the folder is
			// found and updated.
			rs.executeQuery(selectSql, new Object[] { folderId, 0, name, flowNum });
			if (rs.next()) {
				String id = rs.getString("id");
				int originContent = rs.getInt("attachmentid");
				// The update path leaves the version as it is and records the change through
				// FolderVersionDao.
				rs.executeUpdate(updateSql, new Object[] { attachmentId, compiledId, type, viewAttr, attribute, impModule, expModule, state, date, time, id });
				// 记录一条更新记录
				recordDao.recordForUpdateFile(rootFolder, filecode, name, name, String.valueOf(originContent), String.valueOf(attachmentId), userID);
				return id;
			} else {
				// New rows start at version 1 and mergenum MID.
				rs.executeUpdate(insertFileSql, new Object[] { filecode, folderId, newVersion, name, attachmentId, compiledId, extension, null, flowNum, userID, deleted, null, type, viewAttr, attribute, date, time, date, time, impModule, expModule, rootFolder, CodeNumConst.MID, state });
				name = CodeEditUtil.flowName(name, flowNum);
				// 记录一条插入记录
				recordDao.recordForInsertFile(rootFolder, filecode, name, String.valueOf(attachmentId), userID);

				return filecode;
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Collects non-deleted md files from the folder ids that getSubIdList returns, with id and
	 * display name only; an empty id list returns an empty list without a query.
	 */
	public List mdList(String folderId) {
		List<CodeSegment> codes = new ArrayList<CodeSegment>();
		CodeFolderDao folderDao = new CodeFolderDao();
		List subIds = folderDao.getSubIdList(folderId);
		String ids = StringUtils.join(subIds.toArray(), ",");
		if (subIds.size() > 0) {
			List<String> params = new ArrayList<String>();
			Object[] objects = DBUtil.transListIn(ids, params);
			String sql = "select id,name,flownum from cloudstore_codesegment where deleted = ? and fileextension = ? and folderid in (" + objects[0] + ")";
			RecordSet rs = new RecordSet();
			rs.executeQuery(sql, new Object[] { 0, "md", params });
			while (rs.next()) {
				String id = rs.getString("id");
				int flownum = rs.getInt("flownum");
				String name = rs.getString("name");
				name = CodeEditUtil.flowName(name, flownum);
				CodeSegment code = new CodeSegment();
				code.setId(id);
				code.setName(name);
				codes.add(code);
			}
		}
		return codes;
	}

	/**
	 * 获取md列表（带文本内容）
	 * 
	 * @param appId
	 * @return
	 */
	public List mdListWithContent(String appId) {
		// Lists the project's non-deleted md files with their text; a failed read leaves that
		// file's content null.
		List<CodeSegment> codes = new ArrayList<CodeSegment>();
		String sql = "select id,name,flownum,attachmentid from cloudstore_codesegment where deleted = ? and fileextension = ? and rootfolder = ? ";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, new Object[] { 0, "md", appId });
		while (rs.next()) {
			String id = rs.getString("id");
			int flownum = rs.getInt("flownum");
			String name = rs.getString("name");
			name = CodeEditUtil.flowName(name, flownum);
			int attachmentId = rs.getInt("attachmentid");
			String content = null;
			try {
				content = EcodeUtil.getAttachContent(attachmentId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CodeSegment code = new CodeSegment();
			code.setId(id);
			code.setName(name);
			code.setContent(content);
			codes.add(code);
		}
		return codes;
	}

	/**
	 * 获取md列表（已按应用id分类）
	 * 
	 * @param appIdList
	 * @return
	 */
	public List<CodeSegment> mdList(List<String> appIdList) {
		// Returns an empty list for a null or empty input; each entry carries its project id so
		// callers can group the results.
		List<CodeSegment> codes = new ArrayList<CodeSegment>();
		if (appIdList == null || appIdList.size() == 0) {
			return codes;
		}
		List<String> params = new ArrayList<String>();
		Object[] objects = DBUtil.transListIn(CodeEditUtil.list2string(appIdList), params);
		String sql = "select id,name,flownum,attachmentid,rootfolder from cloudstore_codesegment where deleted = ? and fileextension = ? and rootfolder in (" + objects[0] + ")";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, new Object[] { 0, "md", params });
		while (rs.next()) {
			String id = rs.getString("id");
			int flownum = rs.getInt("flownum");
			String appId = rs.getString("rootfolder");
			String name = rs.getString("name");
			name = CodeEditUtil.flowName(name, flownum);
			int attachmentId = rs.getInt("attachmentid");
			String content = null;
			try {
				content = EcodeUtil.getAttachContent(attachmentId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CodeSegment code = new CodeSegment();
			code.setId(id);
			code.setName(name);
			code.setContent(content);
			code.setRootFolder(appId);
			codes.add(code);
		}
		return codes;
	}

	/**
	 * Returns the file's attachment text, or null when no row has this id; the deleted flag is not
	 * checked.
	 */
	public String mdContent(String id) {
		String sql = "select attachmentid from cloudstore_codesegment where id = ?";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, new Object[] { id });
		if (rs.next()) {
			int attach = rs.getInt("attachmentid");
			String content = EcodeUtil.getAttachContent(attach);
			return content;
		}
		return null;
	}

	/**
	 * 查找中间表 所有数据（未删除的文件）
	 * 
	 * @return
	 */
	public Set attachList() {
		// Gathers every attachment and compiled id referenced by non-deleted files; ids of 0 or
		// less are left out, and the set merges ids shared by copied files.
		String sql = "select attachmentid,compiledid from cloudstore_codesegment where deleted = ?";
		Set<Integer> set = new HashSet<Integer>();
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, new Object[] { 0 });
		while (rs.next()) {
			int attachmentId = rs.getInt("attachmentid");
			int compiledId = rs.getInt("compiledid");
			if (attachmentId > 0) {
				set.add(attachmentId);
			}
			if (compiledId > 0) {
				set.add(compiledId);
			}
		}
		return set;
	}

	/**
	 * 返回文件的路径
	 * 
	 * @param id
	 * @return
	 */
	public String fileRoute(String id) {
		// Builds the path of a file as type names, folder names and the file name, joined with
		// slashes: for type Tools, folders app and sub, and a.js it returns Tools/app/sub/a.js.
		try {
			CodeFolderDao folderDao = new CodeFolderDao();
			FolderTypeDao typeDao = new FolderTypeDao();
			StringBuilder fids = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			String sql = "select folderid,name,flownum,rootfolder from cloudstore_codesegment where id = ?";
			RecordSet rs = new RecordSet();
			rs.executeQuery(sql, new Object[] { id });
			String folderId = null;
			String rootFolder = null;
			String name = null;
			if (rs.next()) {
				rootFolder = rs.getString("rootfolder");
				folderId = rs.getString("folderid");
				name = rs.getString("name");
				int flownum = rs.getInt("flownum");
				name = CodeEditUtil.flowName(name, flownum);
			}
			// The same RecordSet is handed to getParIdList and then reused for every query below.
			List<String> parFids = folderDao.getParIdList(folderId, rs);// 文件夹绝对路径
			String idsFol = CodeEditUtil.list2string(parFids);
			List<String> listFol = new ArrayList<String>(5);
			Object[] objects = DBUtil.transListIn(idsFol, listFol);
			// The folder names are put in order by creation date and time, not by their parent
			// links.
			String sqlFol = "select name,flownum from cloudstore_codefolder where id in (" + objects[0] + ") order by createdate asc,createtime asc";
			rs.executeQuery(sqlFol, new Object[] { listFol });
			while (rs.next()) {
				fids.append(CodeEditUtil.flowName(rs.getString("name"), rs.getInt("flownum"))).append("/");
			}
			String folderType = null;
			// The folder type is read from the file's project folder.
			rs.executeQuery("select foldertype from cloudstore_codefolder where id = ?", new Object[] { rootFolder });
			if (rs.next()) {
				folderType = rs.getString("foldertype");
			}

			List<String> parTids = typeDao.getParIdList(folderType, rs);// 文档分类库路径
			idsFol = CodeEditUtil.list2string(parTids);
			listFol = new ArrayList<String>(5);
			objects = DBUtil.transListIn(idsFol, listFol);
			sqlFol = "select name,flownum from cloudstore_foldertype where id in (" + objects[0] + ") order by createdate asc,createtime asc";
			rs.executeQuery(sqlFol, new Object[] { listFol });
			while (rs.next()) {
				tids.append(CodeEditUtil.flowName(rs.getString("name"), rs.getInt("flownum"))).append("/");
			}
			tids.append(fids).append(name);
			return tids.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取 项目下配置文件相关内容
	 * 
	 * @param appId
	 * @param extension
	 * @return
	 */
	public List<CodeSegment> confSegments(String appId, String extension) {
		// Lists the project's non-deleted config files of the given extension in mergenum order,
		// with source and compiled content loaded.
		List<CodeSegment> result = new ArrayList<CodeSegment>();

		RecordSet rs = new RecordSet();
		String sql = "select id,name,version,attachmentId,compiledid from cloudstore_codesegment where deleted = ? and rootfolder = ? and fileextension = ? and attribute = ? order by mergenum asc";
		rs.executeQuery(sql, new Object[] { 0, appId, extension, "config" });
		while (rs.next()) {
			CodeSegment file = new CodeSegment();
			String name = rs.getString("name");
			int attachmentId = rs.getInt("attachmentId");
			int compiledId = rs.getInt("compiledid");
			String compiledContent = EcodeUtil.getAttachContent(compiledId);
			file.setId(rs.getString("id"));
			file.setCurrentVersion(rs.getInt("version"));
			file.setName(name);
			file.setAttachmentId(attachmentId);
			file.setContent(EcodeUtil.getAttachContent(attachmentId));
			file.setCompiledId(compiledId);
			file.setCompiledContent(compiledContent);
			file.setFileExtension(extension);
			result.add(file);
		}
		return result;
	}

	/**
	 * 是否是 配置文件或非代码文件
	 * 
	 * @param id
	 * @return
	 */
	public boolean isDefaultFile(String id) {
		// True for config or non-code files; a missing row gives false.
		RecordSet rs = new RecordSet();
		String sql = "select attribute from cloudstore_codesegment where id = ?";
		rs.executeQuery(sql, new Object[] { id });
		if (rs.next()) {
			String attribute = rs.getString("attribute");
			if ("config".equals(attribute) || "non-code".equals(attribute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 应用下的配置文件段
	 * 
	 * @param appId
	 * @return
	 */
	public CodeSegment configOfFolder(String appId) {
		// Finds the project's config.js with flownum 0; when none exists an empty CodeSegment is
		// returned, never null.
		CodeSegment code = new CodeSegment();
		RecordSet rs = new RecordSet();
		String sql = "select attachmentid,compiledid from cloudstore_codesegment where rootfolder = ? and deleted = ? and attribute = ? and name = ? and flownum = ?";
		rs.executeQuery(sql, new Object[] { appId, 0, "config", "config.js", 0 });
		if (rs.next()) {
			int attachmentId = rs.getInt("attachmentid");
			int compiledId = rs.getInt("compiledid");
			code.setAttachmentId(attachmentId);
			code.setCompiledId(compiledId);
			code.setContent(EcodeUtil.getAttachContent(attachmentId));
			code.setCompiledContent(EcodeUtil.getAttachContent(compiledId));
		}
		return code;
	}

	/**
	 * 应用下的配置文件段 返回 编译后的内容
	 * 
	 * @param appId
	 * @return
	 */
	public String configOfFolderCompiled(String appId) {
		// Compiled text of the project's config.js, or null when it has none.
		RecordSet rs = new RecordSet();
		String sql = "select compiledid from cloudstore_codesegment where rootfolder = ? and deleted = ? and attribute = ? and name = ? and flownum = ?";
		rs.executeQuery(sql, new Object[] { appId, 0, "config", "config.js", 0 });
		if (rs.next()) {
			return EcodeUtil.getAttachContent(rs.getInt("compiledid"));
		}
		return null;
	}

	/**
	 * 应用下的默认配置文件段 config_default.js
	 * 
	 * @param appId
	 * @return
	 */
	public CodeSegment configSampleOfFolder(String appId) {
		// Finds config_default.js, stored with the non-code attribute; an empty CodeSegment comes
		// back when it is missing.
		CodeSegment code = new CodeSegment();
		RecordSet rs = new RecordSet();
		String sql = "select attachmentid,compiledid from cloudstore_codesegment where rootfolder = ? and deleted = ? and attribute = ? and name = ? and flownum = ?";
		rs.executeQuery(sql, new Object[] { appId, 0, "non-code", "config_default.js", 0 });
		if (rs.next()) {
			int attachmentId = rs.getInt("attachmentid");
			int compiledId = rs.getInt("compiledid");
			code.setAttachmentId(attachmentId);
			code.setCompiledId(compiledId);
			code.setContent(EcodeUtil.getAttachContent(attachmentId));
			code.setCompiledContent(EcodeUtil.getAttachContent(compiledId));
		}
		return code;
	}

	/**
	 * 应用下的默认配置文件段 config_default.js 返回编译后的内容
	 * 
	 * @param appId
	 * @return
	 */
	public String configSampleOfFolderCompiled(String appId) {
		// getInitContent uses this compiled template when a config file's own code is blank; null
		// when the project has none.
		RecordSet rs = new RecordSet();
		String sql = "select compiledid from cloudstore_codesegment where rootfolder = ? and deleted = ? and attribute = ? and name = ? and flownum = ?";
		rs.executeQuery(sql, new Object[] { appId, 0, "non-code", "config_default.js", 0 });
		if (rs.next()) {
			return EcodeUtil.getAttachContent(rs.getInt("compiledid"));
		}
		return null;
	}

	/**
	 * 代码段的插入语句
	 * 
	 * @return
	 */
	public String insertSegmentSql() {
		// Same twenty-five columns and order as insertFile, so values can be bound in that
		// sequence.
		return "insert into cloudstore_codesegment (id,folderid,version,name,fileextension,category,creater,attachmentid,compiledid,flownum,deleted,status,type,viewattr,state,attribute,shownum,mergenum,impModule,expModule,rootFolder,createdate,createtime,modifydate,modifytime)"
				+ " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";
	}

	/**
	 * 系统代码段
	 * 
	 * @return
	 */
	public CodeSegment getCodeSegment() {
		// Takes the first row with the system attribute, with no deleted or project filter; null
		// when none exists.
		CodeSegment code = new CodeSegment();
		String sql = "select id, attachmentid, compiledid from cloudstore_codesegment where attribute = ?";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, new Object[] { "system" });
		if (rs.next()) {
			int attachmentId = rs.getInt("attachmentid");
			int compiledId = rs.getInt("compiledid");
			code.setAttachmentId(attachmentId);
			code.setCompiledId(compiledId);
			return code;
		}
		return null;
	}

	/**
	 * 更新 系统内置代码
	 * 
	 * @param attachmentId
	 * @param compiledId
	 */
	public void updateConfig(int attachmentId, int compiledId) {
		// Every row with the system attribute receives the same two attachment ids.
		RecordSet rs = new RecordSet();
		String sql = "update cloudstore_codesegment set attachmentid = ?, compiledid = ? where attribute = ?";
		rs.executeQuery(sql, new Object[] { attachmentId, compiledId, "system" });
	}

	/**
	 * 更新指定文件的引用文件ID
	 * 
	 * @param id
	 * @param attachId
	 * @param compiledId
	 */
	public void updateFile(String id, int attachId, int compiledId) {
		// A blank id does nothing; the modification stamp is refreshed and errors are printed
		// only.
		if (StringUtils.isBlank(id)) {
			return;
		}
		try {
			RecordSet rs = new RecordSet();
			String updateSql = "update cloudstore_codesegment set attachmentid=?,compiledid=?,modifydate=?,modifytime=? where id=?";
			rs.executeUpdate(updateSql, new Object[] { attachId, compiledId, DateUtil.getNowDate(), DateUtil.getNowTime(), id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载配置文件内容
	 * 
	 * @param appId
	 * @return
	 */
	public Map<String, Object> configJson(String appId) {
		// Looks up a non-code file whose id equals appId; the map holds a configJson entry only
		// when one is found.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(appId)) {
			RecordSet recordSet = new RecordSet();
			String sql = "select * from cloudstore_codesegment where attribute = ? and id = ? and deleted = ?";
			recordSet.executeQuery(sql, new Object[] { "non-code", appId, 0 });
			while (recordSet.next()) {
				int attachmentId = recordSet.getInt("attachmentid");
				jsonMap.put("configJson", EcodeUtil.getAttachContent(attachmentId));
			}
		}
		return jsonMap;
	}

	/**
	 * 获取config.json文件的内容
	 * 
	 * @param rootFolder
	 * @return
	 */
	public String getConfigJson(String rootFolder) {
		// Returns the text of the project's config.json, an empty string when absent; with several
		// rows the last one read wins.
		String res = "";
		RecordSet recordSet = new RecordSet();
		String sql = "select * from cloudstore_codesegment where rootfolder = ? and attribute = ? and fileExtension = ? and deleted = ? and name = ?";
		recordSet.executeQuery(sql, new Object[] { rootFolder, "non-code", "json", 0, "config.json" });
		while (recordSet.next()) {
			int attachmentId = recordSet.getInt("attachmentid");
			res = EcodeUtil.getAttachContent(attachmentId);
		}
		return res;
	}
}
