/*
 * Bootstraps and maintains the front-end development workspace. On startup, init() checks
 * persistent flags held by EcodeManager and runs one-time steps: creating dev files, seeding or
 * re-merging the system config, registering system scripts as attachments, migrating attachments
 * and resources, and syncing official plugin folder types. The init writers assemble init.js in a
 * fixed order (SDK script, weaJs script, compiled config.js passed through CodeEditUtil.writeJS,
 * stored segment init content) and pass css straight through. Change detection compares file
 * modification date and time with values checked by CodeSegmentDao. Most methods log failures;
 * autoRecoverConfig, autoMergeConfig and reInitSystem rethrow.
 */
package com.pritavel.dev.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.FolderType;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.ResourceDao;
import com.pritavel.dev.dao.SourceCodeDao;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.entry.PagingManager;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.LicenseUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;
import weaver.general.BaseBean;

/**
 * Holds no fields, so each method builds its own DAOs and shares state only through EcodeManager,
 * the file system and the database; instances can be created freely and methods called
 * independently.
 */
public class CodingService {

	/**
	 * Startup entry point; the whole body sits in one try, so an exception in any step is logged
	 * and every later step is skipped, including plugin sync, temp cleanup and the log4j check.
	 */
	public void init() {
		CodeFolderDao folderDao = new CodeFolderDao();
		try {
			boolean init = false;
			// A missing systeminit key leaves init false, so the first-run block executes; a
			// present value is cast directly to Boolean.
			Map values = EcodeManager.getValues();
			if (values.containsKey("systeminit")) {
				init = (Boolean) values.get("systeminit");
			}
			// 安装过程配置文件初始化
			if (!init) {
				// 初始化配置文件
				this.initDev();
				// A non-blank sysConfig id means the system config folder already exists, so only
				// reInitSystem runs. Otherwise config.js is backed up first, because
				// initSystemFolder stores its current content and autoMergeConfig then overwrites
				// it with ecode.js.
				String id = folderDao.getSysConfig();
				if (StringUtils.isNotBlank(id)) {
					this.reInitSystem(id);
				} else {
					this.configBak();
					this.initSystemFolder();
					this.autoMergeConfig();
				}
				// Runs after either branch; init.js is then rebuilt from the current config, and
				// EcodeManager.setInitValue is called last, so an exception in any earlier step
				// skips it and leaves the first-run block to execute again on the next start.
				this.initSystemFile();
				this.autoWriteInit("js");
				EcodeManager.setInitValue();
			}
			// 备份附件到attach
			String value = EcodeManager.getValue("newBackup", "init");
			// The backup runs once per newBackup/init flag; the flag is written only after
			// backUpAllAttachNew returns, so a thrown backup is retried on the next start.
			if (!"y".equals(value)) {
				SourceCodeDao dao = new SourceCodeDao();
				dao.backUpAllAttachNew();
				EcodeManager.setValue("newBackup", "init", "y");
			}

			// 历史资源恢复到文档中
			this.resource2attachment();

			// 初始化后台配置文件夹
			this.initConfFolder();

			CodeSegmentDao segmentDao = new CodeSegmentDao();
			// Runs on every start, with no flag guard, unlike the flagged steps around it.
			segmentDao.initRootFolder();

			// 初始化官方插件
			this.initOfficialPluginv2();
			
			// 删除临时文件
			this.deleteTempFile();
			// 检测log4j配置
			String name = EcodeUtil.getLog4jProp("log4j.logger.cloudstore");
			// Reads the cloudstore logger property and hands its value to the check; it is the
			// final step, so it is skipped when anything above throws.
			EcodeUtil.checkLog4jProp(name);
			
		} catch (Exception e) {
			new BaseBean().writeLog("ecode init error");
			e.printStackTrace();
		}
	}

	/**
	 * 删除空间目录临时文件
	 */
	public void deleteTempFile(){
		// Empties the upload, download and export temp directories under the root path but keeps
		// the directories themselves; a missing path or a non-directory is passed over.
		try {
			String rootPath = EcodeUtil.getRootPath();
			String path1 = rootPath + PathConst.UPLOAD_TMPFILE;
			String path2 = rootPath + PathConst.DOWNLOAD_TMPFILE;
			String path3 = rootPath + PathConst.EXPORT_TMPFILE;
			File folder = new File(path1);
			if (folder.exists() && folder.isDirectory()) {
				File[] tmpFile = folder.listFiles();
				for(File f : tmpFile){
					FileUtils.forceDelete(f);
				}
			}
			// All three directories share one try, so a failed deletion in an earlier directory
			// stops the later ones from being cleared.
			folder = new File(path2);
			if (folder.exists() && folder.isDirectory()) {
				File[] tmpFile = folder.listFiles();
				for(File f : tmpFile){
					FileUtils.forceDelete(f);
				}
			}
			folder = new File(path3);
			if (folder.exists() && folder.isDirectory()) {
				File[] tmpFile = folder.listFiles();
				for(File f : tmpFile){
					FileUtils.forceDelete(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建开发目录及init.js、init.css文件
	 */
	public void initDev() {
		String rootPath = EcodeUtil.getRootPath();
		try {
			// mkdirs also creates any missing parent directories of the dev folder.
			File cloudstoreDev = new File(rootPath + PathConst.CLOUDSTORE_DEV);
			if (!cloudstoreDev.exists()) {
				cloudstoreDev.mkdirs();
			}
			String initJsPath = rootPath + PathConst.INIT_JS;
			String initCssPath = rootPath + PathConst.INIT_CSS;
			File js = new File(initJsPath);
			File css = new File(initCssPath);
			// Existing init files are left untouched so content written by earlier runs survives;
			// only missing ones are created empty.
			if (!js.exists()) {
				FileUtils.touch(js);
			}
			if (!css.exists()) {
				FileUtils.touch(css);
			}
		} catch (Exception e) {
			new BaseBean().writeLog("ecode initDev error");
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds both init.js and init.css. When system/shieldInit is y, recoverInit rebuilds
	 * init.js without any segment init content and init.css is not written at all.
	 */
	public void autoWriteInit() {
		boolean shield = "y".equals(EcodeManager.getValue("system", "shieldInit"));
		if(shield) {
			this.recoverInit();
			return;
		}
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		try {
			String initContent = segmentDao.getInitContent("js");
			// Parts are joined in a fixed order, each followed by a newline, and blank parts are
			// skipped; for example, with only config and init content present the output is
			// config, newline, init, newline.
			StringBuilder data = new StringBuilder();
			String ecodeSDKContent = this.ecodeSDKContent();
			String weaJsContent = this.weaJsContent();
			String configContent = this.getConfigContent();
			if (StringUtils.isNotBlank(ecodeSDKContent)) {
				data.append(ecodeSDKContent).append("\n");
			}
			if (StringUtils.isNotBlank(weaJsContent)) {
				data.append(weaJsContent).append("\n");
			}
			if (StringUtils.isNotBlank(configContent)) {
				// The config part is the compiled attachment of config.js from the database,
				// converted by writeJS before it is appended.
				configContent = CodeEditUtil.writeJS(configContent);
				data.append(configContent).append("\n");
			}
			if (StringUtils.isNotBlank(initContent)) {
				data.append(initContent).append("\n");
			}
			CodeEditUtil.autoWriteInit("js", data.toString(),false);
			initContent = segmentDao.getInitContent("css");
			// A blank css result is turned into an empty string so init.css is still rewritten,
			// clearing earlier content.
			if (StringUtils.isBlank(initContent)) {
				initContent = "";
			}
			CodeEditUtil.autoWriteInit("css", initContent,false);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode autoWriteInit error");
			e.printStackTrace();
		}
	}

	/**
	 * Same assembly as autoWriteInit, but the js segment content comes from getInitContentByAppId
	 * for the given appId, while css still takes all init css. It has no catch, so failures reach
	 * the caller.
	 */
	public void shieldInit(String appId) throws Exception {
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		String initContent = segmentDao.getInitContentByAppId(appId);
		StringBuilder data = new StringBuilder();
		String ecodeSDKContent = this.ecodeSDKContent();
		String weaJsContent = this.weaJsContent();
		String configContent = this.getConfigContent();
		if (StringUtils.isNotBlank(ecodeSDKContent)) {
			data.append(ecodeSDKContent).append("\n");
		}
		if (StringUtils.isNotBlank(weaJsContent)) {
			data.append(weaJsContent).append("\n");
		}
		if (StringUtils.isNotBlank(configContent)) {
			configContent = CodeEditUtil.writeJS(configContent);
			data.append(configContent).append("\n");
		}
		if (StringUtils.isNotBlank(initContent)) {
			data.append(initContent).append("\n");
		}
		CodeEditUtil.autoWriteInit("js", data.toString(),false);
		initContent = segmentDao.getInitContent("css");
		if (StringUtils.isBlank(initContent)) {
			initContent = "";
		}
		CodeEditUtil.autoWriteInit("css", initContent,false);
	}

	/**
	 * Writes init.js from only the SDK, weaJs and compiled config parts, leaving out all segment
	 * init content; init.css is not touched. Both autoWriteInit variants use it when shielding is
	 * on.
	 */
	public void recoverInit() {
		try {
			StringBuilder data = new StringBuilder();
			String ecodeSDKContent = this.ecodeSDKContent();
			String weaJsContent = this.weaJsContent();
			String configContent = this.getConfigContent();
			if (StringUtils.isNotBlank(ecodeSDKContent)) {
				data.append(ecodeSDKContent).append("\n");
			}
			if (StringUtils.isNotBlank(weaJsContent)) {
				data.append(weaJsContent).append("\n");
			}
			if (StringUtils.isNotBlank(configContent)) {
				configContent = CodeEditUtil.writeJS(configContent);
				data.append(configContent).append("\n");
			}

			CodeEditUtil.autoWriteInit("js", data.toString(),false);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode autoWriteInit error");
			e.printStackTrace();
		}
	}

	/**
	 * Builds both init files exactly as autoWriteInit() does but never consults shieldInit, so
	 * segment init content is included even while shielding is on.
	 */
	public void filterInit() {
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		try {
			String initContent = segmentDao.getInitContent("js");
			StringBuilder data = new StringBuilder();
			String ecodeSDKContent = this.ecodeSDKContent();
			String weaJsContent = this.weaJsContent();
			String configContent = this.getConfigContent();
			if (StringUtils.isNotBlank(ecodeSDKContent)) {
				data.append(ecodeSDKContent).append("\n");
			}
			if (StringUtils.isNotBlank(weaJsContent)) {
				data.append(weaJsContent).append("\n");
			}
			if (StringUtils.isNotBlank(configContent)) {
				configContent = CodeEditUtil.writeJS(configContent);
				data.append(configContent).append("\n");
			}
			if (StringUtils.isNotBlank(initContent)) {
				data.append(initContent).append("\n");
			}
			CodeEditUtil.autoWriteInit("js", data.toString(),false);
			initContent = segmentDao.getInitContent("css");
			if (StringUtils.isBlank(initContent)) {
				initContent = "";
			}
			CodeEditUtil.autoWriteInit("css", initContent,false);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode autoWriteInit error");
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds only the file for the given type: js gets the full assembled content, css gets the
	 * raw segment css, and any other type writes nothing. The shield check precedes the type test,
	 * so with shielding on a css request rebuilds init.js instead.
	 */
	public void autoWriteInit(String type) {
		boolean shield = "y".equals(EcodeManager.getValue("system", "shieldInit"));
		if(shield) {
			this.recoverInit();
			return;
		}
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		try {
			String initContent = segmentDao.getInitContent(type);
			if ("js".equals(type)) {
				StringBuilder data = new StringBuilder();
				String ecodeSDKContent = this.ecodeSDKContent();
				String weaJsContent = this.weaJsContent();
				String configContent = this.getConfigContent();
				if (StringUtils.isNotBlank(ecodeSDKContent)) {
					data.append(ecodeSDKContent).append("\n");
				}
				if (StringUtils.isNotBlank(weaJsContent)) {
					data.append(weaJsContent).append("\n");
				}
				if (StringUtils.isNotBlank(configContent)) {
					configContent = CodeEditUtil.writeJS(configContent);
					data.append(configContent).append("\n");
				}
				if (StringUtils.isNotBlank(initContent)) {
					data.append(initContent).append("\n");
				}
				CodeEditUtil.autoWriteInit(type, data.toString(),false);
			} else if ("css".equals(type)) {
				// Unlike the no-argument version, blank css content is not replaced with an empty
				// string here; it is passed on as getInitContent returned it.
				CodeEditUtil.autoWriteInit(type, initContent,false);
			}

		} catch (Exception e) {
			new BaseBean().writeLog("ecode autoWriteInit " + type + " error");
			e.printStackTrace();
		}
	}

	/**
	 * Restores config.js on disk from the compiled config attachment in the database; a blank
	 * result empties the file. Errors are logged and rethrown.
	 */
	public void autoRecoverConfig() throws Exception {
		try {
			String rootPath = EcodeUtil.getRootPath();
			String configPath = rootPath + PathConst.CONFIG_JS;
			File configFile = new File(configPath);
			if (!configFile.exists()) {
				FileUtils.touch(configFile);
			}
			String content = this.getConfigContent();
			StringBuilder data = new StringBuilder();
			if (StringUtils.isBlank(content)) {
				content = "";
			}
			data.append(content);
			FileUtils.writeStringToFile(configFile, data.toString(), false);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode autoRecoverConfig error");
			throw e;
		}
	}

	/**
	 * 合并所有配置到config.js文件中
	 * 
	 * @throws Exception
	 */
	public void autoMergeConfig() throws Exception {
		try {
			String rootPath = EcodeUtil.getRootPath();
			String configPath = rootPath + PathConst.CONFIG_JS;
			File configFile = new File(configPath);
			if (!configFile.exists()) {
				FileUtils.touch(configFile);
			}
			StringBuilder data = new StringBuilder();
			// config.js is replaced by the text of ecode.js plus a trailing newline; if ecode.js
			// is missing, config.js becomes a single newline.
			String ecodeContent = this.ecodeContent();
			if (StringUtils.isBlank(ecodeContent)) {
				ecodeContent = "";
			}
			data.append(ecodeContent).append("\n");
			FileUtils.writeStringToFile(configFile, data.toString(), false);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode autoMergeConfig error");
			// Rethrown after logging, so in init's first-run block the remaining steps, including
			// initSystemFile and the init flag, are skipped.
			throw e;
		}
	}

	/**
	 * 初始化系统配置目录,规定目录id
	 */
	public void initSystemFolder() {
		CodeEditDao editDao = new CodeEditDao();
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		try {
			// Creates the system config folder and saves the current config.js text as a new
			// attachment registered as a code record in that folder.
			String folderId = editDao.insertSysConfigFolder("系统配置");
			String name = "config.js";
			// Read before init calls autoMergeConfig, so the stored attachment keeps the pre-merge
			// spa configuration.
			String originContent = this.spaConfigContent();
			int attachId = EcodeUtil.newAttachment(name, originContent);
			int type = 1;
			CodeSegment code = new CodeSegment();
			code.setId(null);
			code.setFolderId(folderId);
			code.setName(name);
			code.setAttachmentId(attachId);
			// The same attachment serves as source and compiled id, so getConfigContent returns
			// this original text until the record is recompiled.
			code.setCompiledId(attachId);
			code.setCreater(1);
			code.setType(type);
			code.setViewAttr(2);
			code.setState(null);
			editDao.importCode(code);
			segmentDao.setAttribute(folderId);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode initSystemFolder error");
			e.printStackTrace();
		}
	}

	public void initSystemFile() {
		CodeEditDao editDao = new CodeEditDao();
		try {
			String rootPath = EcodeUtil.getRootPath();
			// Each of the four scripts is registered only when no system record with its name
			// exists and the file is on disk; its text becomes a new attachment stored with the
			// file's modification date and time.
			String ecodeId = editDao.getSystemId("ecode.js");
			String weaId = editDao.getSystemId("weaJs.js");
			String ecodeSDKId = editDao.getSystemId("ecodeSDK.js");
			String devConfigId = editDao.getSystemId("devConfig.js");
			// A blank id means no record yet; an existing record is left as it is even if the file
			// changed since.
			if (StringUtils.isBlank(ecodeId)) {
				File file = new File(rootPath + PathConst.ECODE_JS);
				// A missing file is skipped without a record, so a later call can still register
				// it once the file appears.
				if (file.exists()) {
					String ecodeContent = FileUtils.readFileToString(file);
					String modDate = DateUtil.getModDate(file);
					String modTime = DateUtil.getModTime(file);
					int attachId = EcodeUtil.newAttachment("ecode.js", ecodeContent);
					editDao.insertSystemFile("ecode.js", "js", attachId, modDate, modTime);
				}
			}
			if (StringUtils.isBlank(weaId)) {
				File file = new File(rootPath + PathConst.WEAJS_JS);
				if (file.exists()) {
					String weaContent = FileUtils.readFileToString(file);
					String modDate = DateUtil.getModDate(file);
					String modTime = DateUtil.getModTime(file);
					int attachId = EcodeUtil.newAttachment("weaJs.js", weaContent);
					editDao.insertSystemFile("weaJs.js", "js", attachId, modDate, modTime);
				}
			}
			if (StringUtils.isBlank(ecodeSDKId)) {
				File file = new File(rootPath + PathConst.DEV_ECODESDK_JS);
				if (file.exists()) {
					String weaContent = FileUtils.readFileToString(file);
					String modDate = DateUtil.getModDate(file);
					String modTime = DateUtil.getModTime(file);
					int attachId = EcodeUtil.newAttachment("ecodeSDK.js", weaContent);
					editDao.insertSystemFile("ecodeSDK.js", "js", attachId, modDate, modTime);
				}
			}
			if (StringUtils.isBlank(devConfigId)) {
				File file = new File(rootPath + PathConst.DEV_CONFIG_JS);
				if (file.exists()) {
					String weaContent = FileUtils.readFileToString(file);
					String modDate = DateUtil.getModDate(file);
					String modTime = DateUtil.getModTime(file);
					int attachId = EcodeUtil.newAttachment("devConfig.js", weaContent);
					editDao.insertSystemFile("devConfig.js", "js", attachId, modDate, modTime);
				}
			}
		} catch (Exception e) {
			new BaseBean().writeLog("ecode initSystemFolder error");
			e.printStackTrace();
		}
	}

	/**
	 * 更新配置,读取spas的配置
	 */
	public void updateConfig() {
		// Re-merges ecode.js into config.js when config.js is missing or blank, or when
		// ecodeChanged reports that ecode.js's modification date or time differs from the stored
		// one.
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		String rootPath = EcodeUtil.getRootPath();
		String ecodePath = rootPath + PathConst.ECODE_JS;
		File ecodeFile = new File(ecodePath);
		try {
			String content = this.spaConfigContent();
			if (StringUtils.isBlank(content)) {
				this.autoMergeConfig();
			} else {
				// Timestamps come from ecode.js even though the blank test is on config.js; for
				// example, a non-blank config.js with an unchanged ecode.js leads to no write.
				String modDate = DateUtil.getModDate(ecodeFile);
				String modTime = DateUtil.getModTime(ecodeFile);
				boolean changed = segmentDao.ecodeChanged("ecode.js", modDate, modTime);
				if (changed) {
					this.autoMergeConfig();
					// The stored time is updated only after the merge returns, so a failed merge
					// is retried on the next call.
					segmentDao.updateEcodeTime("ecode.js", modDate, modTime);
				}
			}
		} catch (Exception e) {
			new BaseBean().writeLog("ecode updateConfig error");
			e.printStackTrace();
		}
	}

	/**
	 * weaJs.js或ecodeSDK.js有变动时重新生成init.js
	 */
	public void updateInit() {
		// Checks weaJs.js and ecodeSDK.js separately, recording each new timestamp as soon as a
		// change is seen, then rebuilds init.js once if either changed.
		CodeSegmentDao segmentDao = new CodeSegmentDao();
		String rootPath = EcodeUtil.getRootPath();
		String weaJsPath = rootPath + PathConst.WEAJS_JS;
		String ecodeSDKPath = rootPath + PathConst.DEV_ECODESDK_JS;
		File weaJsFile = new File(weaJsPath);
		File ecodeSDKFile = new File(ecodeSDKPath);
		try {
			String modDate = DateUtil.getModDate(weaJsFile);
			String modTime = DateUtil.getModTime(weaJsFile);
			// Both checks always execute, with no short circuit, so both stored timestamps are
			// refreshed in the same pass.
			boolean weaFlag = segmentDao.ecodeChanged("weaJs.js", modDate, modTime);
			if (weaFlag) {
				segmentDao.updateEcodeTime("weaJs.js", modDate, modTime);
			}
			modDate = DateUtil.getModDate(ecodeSDKFile);
			modTime = DateUtil.getModTime(ecodeSDKFile);
			boolean ecFlag = segmentDao.ecodeChanged("ecodeSDK.js", modDate, modTime);
			if (ecFlag) {
				segmentDao.updateEcodeTime("ecodeSDK.js", modDate, modTime);
			}
			if(weaFlag || ecFlag) {
				// autoWriteInit catches its own errors, so a rebuild failure is only logged there
				// while the new timestamps stay recorded.
				this.autoWriteInit("js");
			}
		} catch (Exception e) {
			new BaseBean().writeLog("ecode updateConfig error");
			e.printStackTrace();
		}
	}

	/**
	 * Chains three lookups: system config folder id, the config.js record inside it, then that
	 * record's compiled attachment id, whose content is returned.
	 */
	public String getConfigContent() {
		CodeEditDao editDao = new CodeEditDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		String id = folderDao.getSysConfig();
		String configId = editDao.getSysConfigFileId(id, "config.js");
		int compiledId = editDao.getCompiledId(configId);
		String content = EcodeUtil.getAttachContent(compiledId);
		return content;
	}

	public String ecodeContent() {
		String path = EcodeUtil.getRootPath() + PathConst.ECODE_JS;
		File file = new File(path);
		if (file.exists()) {
			// Returns the file text, or null when the file is absent; autoMergeConfig treats null
			// and blank alike through isBlank.
			String content = FileUtils.readFileToString(file);
			return content;
		}
		return null;
	}

	public String weaJsContent() {
		String path = EcodeUtil.getRootPath() + PathConst.WEAJS_JS;
		File file = new File(path);
		if (file.exists()) {
			// Null when absent; the init builders drop it through isNotBlank.
			String content = FileUtils.readFileToString(file);
			return content;
		}
		return null;
	}

	public String ecodeSDKContent() {
		String path = EcodeUtil.getRootPath() + PathConst.DEV_ECODESDK_JS;
		File file = new File(path);
		if (file.exists()) {
			// Null when absent; the init builders drop it through isNotBlank.
			String content = FileUtils.readFileToString(file);
			return content;
		}
		return null;
	}

	/**
	 * Unlike the other readers, a present file yields a string starting with a newline, with the
	 * content appended only if not blank; for example, a file of only spaces returns one newline.
	 * Null when the file is missing.
	 */
	public String devConfigContent() {
		String path = EcodeUtil.getRootPath() + PathConst.DEV_CONFIG_JS;
		File file = new File(path);
		if (file.exists()) {
			StringBuilder data = new StringBuilder();
			data.append("\n");
			String content = FileUtils.readFileToString(file);
			if (StringUtils.isNotBlank(content)) {
				data.append(content);
			}
			return data.toString();
		}
		return null;
	}

	/**
	 * Reads config.js from disk, not the database copy used by getConfigContent; null if the file
	 * is absent.
	 */
	public String spaConfigContent() {
		String path = EcodeUtil.getRootPath() + PathConst.CONFIG_JS;
		File file = new File(path);
		if (file.exists()) {
			String content = FileUtils.readFileToString(file);
			return content;
		}
		return null;
	}

	/**
	 * 备份spas配置
	 */
	public void configBak() {
		// Copies config.js onto the backup path, creating either file if missing, so an absent
		// config.js yields an empty backup reflecting the state at this call.
		String rootPath = EcodeUtil.getRootPath();
		String config = rootPath + PathConst.CONFIG_JS;
		String bak = rootPath + PathConst.CONFIG_BAK;
		try {
			File configFile = new File(config);
			File bakFile = new File(bak);
			if (!configFile.exists()) {
				FileUtils.touch(configFile);
			}
			if (!bakFile.exists()) {
				FileUtils.touch(bakFile);
			}
			FileUtils.copy(configFile, bakFile);
		} catch (Exception e) {
			new BaseBean().writeLog("ecode init configBak error");
			e.printStackTrace();
		}
	}

	/**
	 * 系统配置目录已存在时,删除系统文件并重新合并配置
	 */
	public void reInitSystem(String id) throws Exception {
		// Does nothing for a blank id; otherwise calls deleteSystemFile and then regenerates
		// config.js from ecode.js. Errors are logged and rethrown, so init's first-run block stops
		// before initSystemFile and the init flag.
		try {
			if (StringUtils.isNotBlank(id)) {
				CodeEditDao editDao = new CodeEditDao();
				editDao.deleteSystemFile();
				this.autoMergeConfig();
				new BaseBean().writeLog("ecode reInitSystem start end ");
			}
		} catch (Exception e) {
			new BaseBean().writeLog("ecode reInitSystem error");
			throw e;
		}
	}

	public void initRes() {
		try {
			CodeFolderDao folderDao = new CodeFolderDao();
			// Selects top-level folders (parent 'root', deleted 0), excluding the system config
			// folder, so that folder never gets a resource folder here.
			String select = "select id from cloudstore_codefolder where parentid = ? and deleted = ? and id != ?";
			RecordSet rs = new RecordSet();
			String sysId = folderDao.getSysConfig();
			rs.executeQuery(select, "root", 0, sysId);
			while (rs.next()) {
				String id = rs.getString("id");
				// A resource folder is added only where hasResFolder reports none, so repeated
				// runs do not add duplicates.
				boolean hasRes = folderDao.hasResFolder(id);
				if (!hasRes) {
					folderDao.addResourceFolder(id);
				}
			}
			// Reached only when the loop finishes without an exception; a failure skips the
			// completion mark.
			EcodeManager.setInitRes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化平台管理配置文件夹
	 */
	public void initConfFolder() {
		try {
			// The flag is set before initAllConfFolder runs, so if that call throws, the step is
			// not retried on the next start.
			String flag = EcodeManager.getValue("config", "init");
			if (!"y".equals(flag)) {
				EcodeManager.setValue("config", "init", "y");
				CodeFolderDao folderDao = new CodeFolderDao();
				folderDao.initAllConfFolder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化配置加载目录
	 */
	public void initConfLoad() {
		try {
			// The flag is set before initAllConfLoad runs, so a thrown load initialisation is not
			// retried on the next start.
			String flag = EcodeManager.getValue("configLoad", "init");
			if (!"y".equals(flag)) {
				EcodeManager.setValue("configLoad", "init", "y");
				CodeFolderDao folderDao = new CodeFolderDao();
				folderDao.initAllConfLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 迁移附件到数据库
	 */
	public void attachment2db() {
		// Runs the migration with no flag check and sets attachment2db/init afterwards; there is
		// no catch, so a failure propagates and leaves the flag unset.
		EcodeManager manager = new EcodeManager();
		manager.attachment2db();
		EcodeManager.setValue("attachment2db", "init", "y");
	}

	public void resource2attachment() {
		try {
			String value = EcodeManager.getValue("resource2db", "init");
			if (!"y".equals(value)) {
				long s1 = System.currentTimeMillis();
				ResourceDao dao = new ResourceDao();
				new PagingManager();
				// Copies the listed segments with batchInsert, then queries again; the flag is set
				// only when the second list is empty, so any rows still listed make the step run
				// on the next start.
				List segList = dao.segList();
				dao.batchInsert(segList);
				segList = dao.segList();
				if (segList.size() == 0) {
					EcodeManager.setValue("resource2db", "init", "y");
				}
				long s2 = System.currentTimeMillis();
				new BaseBean().writeLog("ecode恢复上传代码列表 耗时：" + (s2 - s1) + "ms");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAttach() {
		try {
			long start = System.currentTimeMillis();
			ResourceDao dao = new ResourceDao();
			// Repairs records lacking an attachment id in one batch when any exist; the count and
			// elapsed time are logged even when the count is zero.
			List noAttachList = dao.noAttachList();
			if (noAttachList.size() > 0) {
				PagingManager manager = new PagingManager();
				manager.batchUpdateAttach(noAttachList);
			}
			long end = System.currentTimeMillis();
			new BaseBean().writeLog("ecode修复附件id为空的" + noAttachList.size() + "条数据。耗时：" + (end - start) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initLicense() {
		try {
			new BaseBean().writeLog("ecode initLicense start...");
			String type = "license";
			String datakey = EcodeUtil.serverIp();
			String value = LicenseUtil.getLicenseCode();
			String serverNodes = new BaseBean().getPropValue("weaver", "initial_hosts");
			// The license code is stored under type license, keyed by this server's IP, only when
			// initial_hosts is configured. Both branches write the same value, so it is written
			// when missing or different and skipped when equal.
			if (StringUtils.isNotBlank(serverNodes)) {
				String val = EcodeManager.getValue(type, datakey);
				if (StringUtils.isBlank(val)) {
					EcodeManager.setValue(type, datakey, value);
				} else if (!StringUtils.equals(val, value)) {
					EcodeManager.setValue(type, datakey, value);
				}
			}
			new BaseBean().writeLog("ecode initLicense end...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ensures three fixed folder-type rows exist: a root under 'root' and two children under it.
	 * Each is inserted through FolderTypeDao only when a lookup by id on the autocommit-off
	 * RecordSetTrans finds nothing.
	 */
	public void initOfficialPlugin() {
		try {
			String root = "7e22d9ffce3f4fcf90711c368d0e5606";
			String rootName = "官方插件";
			String cloudstore = "eca181b66f894514a8cd1f53d267cae2";
			String cloudstoreName = "云商店";
			String commonPlugin = "eca181b66f894514a8cd1f53d267cae1";
			String commonPluginName = "公共插件";
			String sql = "select id from cloudstore_foldertype where id = ?";
			RecordSetTrans rs = new RecordSetTrans();
			rs.setAutoCommit(false);
			rs.executeQuery(sql, root);
			if (!rs.next()) {
				FolderType type = new FolderType();
				type.setId(root);
				type.setName(rootName);
				type.setParentId("root");
				type.setOfficialPlugin("y");
				FolderTypeDao typeDao = new FolderTypeDao();
				typeDao.insertType(type);
			}
			rs.executeQuery(sql, cloudstore);
			if (!rs.next()) {
				FolderType type = new FolderType();
				type.setId(cloudstore);
				type.setName(cloudstoreName);
				type.setParentId(root);
				type.setOfficialPlugin("y");
				FolderTypeDao typeDao = new FolderTypeDao();
				typeDao.insertType(type);
			}
			rs.executeQuery(sql, commonPlugin);
			if (!rs.next()) {
				FolderType type = new FolderType();
				type.setId(commonPlugin);
				type.setName(commonPluginName);
				type.setParentId(root);
				type.setOfficialPlugin("y");
				FolderTypeDao typeDao = new FolderTypeDao();
				typeDao.insertType(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initOfficialPluginv2() {
		RecordSetTrans rs = new RecordSetTrans();
		try {
			// Syncs official plugin folder types from a JSON file under WEB-INF/prop. The root
			// object gives the root id and name, and its children array gives each child's id,
			// name and shownum. Without the file nothing changes.
			String path = EcodeUtil.getRootPath() + "WEB-INF" + File.separator + "prop" + File.separator + "weaverecode_plugin.json";
			File file = new File(path);
			if(file.exists()) {
				String date = DateUtil.getNowDate();
				String time = DateUtil.getNowTime();
				String datas = FileUtils.readFileToString(file);
				JSONObject root = JSON.parseObject(datas);
				String rootId = root.getString("id");
				String rootName = root.getString("name");
				String children = root.getString("children");
				// Autocommit is off so every statement below is committed once at the end, or
				// rolled back together in the catch.
				rs.setAutoCommit(false);
				String find = "select id,name from cloudstore_foldertype where deleted = 0 and id = ?";
				String insert = "insert into cloudstore_foldertype (id,name,shownum,flownum,creater,deleted,status,createdate,createtime,modifydate,modifytime,parentid,businessid,businesstype,officialplugin) values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";
				String updateName = "update cloudstore_foldertype set name = ?,shownum = ? where id = ?";
				String delete = "delete from cloudstore_foldertype where id = ?";
				// 插入根节点
				rs.executeQuery(find, rootId);
				if(!rs.next()) {
					// The root row gets parent 'root', businessid equal to its own id and creator
					// 1; an existing root is left as is, including its name.
					rs.executeUpdate(insert, rootId, rootName, 0, 0, 1, 0, null, date, time, date, time, "root", rootId, "type", "y");
				}
				JSONArray array = JSONArray.parseArray(children);
				for(int i = 0; i < array.size(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String id = obj.getString("id");
					String name = obj.getString("name");
					String shownum = obj.getString("shownum");
					rs.executeQuery(find, id);
					if(rs.next()) {
						String curName = rs.getString("name");
						// An existing child is updated only when its name differs; a change to
						// shownum alone is not applied.
						if(!name.equals(curName)) {
							rs.executeUpdate(updateName, name, shownum, id);
						}
					} else {
						// The lookup ignores rows with deleted other than 0, so for an id that
						// passes uuidFormat any such leftover row is removed before the insert,
						// avoiding a clash on the same id.
						if(EcodeUtil.uuidFormat(id)) {
							rs.executeUpdate(delete, id);
						}
						// New children are parented to the root id from the file and use their own
						// id as businessid.
						rs.executeUpdate(insert, id, name, shownum, 0, 1, 0, null, date, time, date, time, rootId, id, "type", "y");
					}
				}
				
				String update = "update cloudstore_foldertype set name = ?, shownum = ?, officialplugin = ? where id = ?";
				// After the JSON sync, two fixed rows get their name, order and officialplugin
				// values set whatever the file says.
				rs.executeUpdate(update, "云商店", 0, "y", "eca181b66f894514a8cd1f53d267cae2");
				rs.executeUpdate(update, "公共组件", 1, "y", "eca181b66f894514a8cd1f53d267cae1");
				
				delete = "delete from cloudstore_foldertype where id = ?";
				// One fixed row is removed before the single commit that covers every insert,
				// update and delete above.
				rs.executeUpdate(delete, "0c9d208a671e430a8907d83dece9adca");
				rs.commit();
			}
		} catch (Exception e) {
			rs.rollback();
			e.printStackTrace();
		}
	}
	
}
