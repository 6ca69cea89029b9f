/*
 * Imports packaged applications from zip archives and exports applications back into zip packages.
 * The import methods (autoImport, importProject, scanUpgradePackage) copy or unzip an archive,
 * read its ecode.json into TreeType nodes through CompatibleService.getEcode, insert FolderType
 * rows and pass the child nodes to CompatibleService to import folders and files. The export
 * methods (both upgradePackage overloads) build one directory per application id holding code
 * files, an ecode.json from CompatibleService.ecodeList and a config.json, then zip the whole
 * working directory. No state is kept between calls: each method builds its own DAO and service
 * objects, and every path starts from EcodeUtil.getRootPath(). The private helpers move existing
 * database data aside before an import reuses an id that is already taken.
 */
package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodePlugin;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.FolderType;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.EcodePluginDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.ResourceDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.EcodeService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSetTrans;
import weaver.file.FileType;
import weaver.general.BaseBean;
import weaver.security.util.SecurityMethodUtil;

/**
 * 
 * ecode老版本兼容类
 * 
 *
 */
public class PluginManager {

	/**
	 * 扫描cloudstore目录
	 */
	public void scanEcode() {
		// Each file in the import directory goes through autoImport with its default settings. A
		// missing directory is created and the scan stops, because there is nothing to import yet.
		// Exceptions are only printed.
		try {
			String rootPath = EcodeUtil.getRootPath();
			String zipPath = rootPath + PathConst.CLOUDSTORE_IMPORT;
			File file = new File(zipPath);
			if (!file.exists()) {
				file.mkdirs();
				return;
			}
			File[] zips = file.listFiles();
			// listFiles can return null, so this is guarded. Subdirectories are passed on as well,
			// but autoImport rejects them.
			if (zips != null && zips.length > 0) {
				for (File zip : zips) {
					autoImport(zip);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void autoImport(File zip) {
		// Defaults: user 1 (the super admin, per the Javadoc), no target folder, no auto release,
		// keep the package's app id, and no clone.
		autoImport(zip , 1 , null , false , true , false);
	}

	/**
	 * 自动导入及发布，用于补丁包和消息中心平台应用等
	 * 
	 * @param zip
	 * @param userId 1 超管
	 * @param targetId 目标文件夹id，为空就表示保持不变
	 * @param autoRelease 是否自动发布
	 * @param keepAppId 是否保持应用id,用于消息中心如下情况：
	 * 			第一次安装，这里会自动生成应用id，然后配置基础信息，保存应用id
	 * 			第二次安装新版本，这次保持应用id不变，然后覆盖配置信息，第二次安装的配置信息覆盖掉第一次的
	 * 		所以这种情况应该保持应用id不变，好编辑基础信息
	 * @param clone 安装新版本的时候，保持应用id要带上此参数，否则安装完了就直接在原来目录下了，就不能克隆了
	 * @return
	 */
	public String autoImport(File zip , int userId , String targetId , boolean autoRelease , boolean keepAppId , boolean clone) {
		// Delegates to the full overload with no build-element params.
		return autoImport(zip , userId , targetId , autoRelease , keepAppId , clone , null);
	}
	
	/**
	 * 自动导入及发布，用于消息中心插件和平台应用等
	 * 
	 * @param zip
	 * @param userId 1 超管
	 * @param targetId 目标文件夹id，为空就表示保持不变
	 * @param autoRelease 是否自动发布
	 * @param keepAppId 是否保持应用id,用于消息中心如下情况：
	 * 			第一次安装，这里会自动生成应用id，然后配置基础信息，保存应用id
	 * 			第二次安装新版本，这次保持应用id不变，然后覆盖配置信息，第二次安装的配置信息覆盖掉第一次的
	 * 		所以这种情况应该保持应用id不变，好编辑基础信息
	 * @param clone 安装新版本的时候，保持应用id要带上此参数，否则安装完了就直接在原来目录下了，就不能克隆了
	 * @param params 具体构建元素(目前是消息中心使用到)中的配置文件
	 * @return 应用id
	 */
	public String autoImport(File zip , int userId , String targetId , boolean autoRelease , boolean keepAppId , boolean clone , JSONObject params) {
		// A null, missing or directory argument returns null before any file is moved.
		if (zip == null || !zip.exists() || zip.isDirectory()) {
			return null;
		}
		// Stays null until a "folder" node is handled. When a package has several folder nodes,
		// the id of the last one is returned.
		String appId = null;
		FolderTypeDao typeDao = new FolderTypeDao();
		CompatibleService compatibleService = new CompatibleService();
		BaseBean log = new BaseBean();
		try {
			String rootPath = EcodeUtil.getRootPath();
			String importedPath = rootPath + PathConst.CLOUDSTORE_IMPORTED;
			File tmp = new File(importedPath);
			if(!tmp.exists()){
				tmp.mkdirs();
			}
			// import的文件名称
			String name = zip.getName();
			// path refers to the original file until the copy succeeds. After that it refers to
			// the copy, and all later validation and unzipping use the copy.
			String path = zip.getPath();
			try {
				// If the copy fails, the method returns null before the source is deleted, so the
				// original archive stays where it is.
				String toPath = importedPath + name;
				File to = new File(toPath);
				FileUtils.touch(to);
				FileUtils.copy(zip, to);
				path = toPath;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try{
				// The source is removed even if the later validation rejects it. Delete failures
				// are swallowed, so an undeletable file will be picked up again by the next
				// scanEcode.
				FileUtils.forceDelete(zip);	
			}catch(Exception e){
			}
			// 进行文件判断，防止其被恶意篡改
			List<String> allowTypes = new ArrayList<String>();
			allowTypes.add(".zip");
			// The check uses the copied path and the original name, and only a ".zip" extension
			// passes. The empty branch means "accepted". Otherwise the details are logged and null
			// is returned.
			if(SecurityMethodUtil.isValidPath(path) && FileType.validateFileExt(name, allowTypes)){
			}else{
				log.writeLog("Ecode Plugin Error!");
				log.writeLog("path = " + path);
				log.writeLog("name = " + name);
				return null;
			}
			// 解压到工作目录
			String targetPath = rootPath + PathConst.UPLOAD_TMPFILE;
			// The unzipped root is the base directory for ecode.json and for every file lookup in
			// CompatibleService. The separator is appended so that plain string concatenation
			// builds valid child paths.
			String root = ZipUtil.unzip(path, targetPath);
			if (!root.endsWith(File.separator)) {
				root += File.separator;
			}
			String ecodePath = root + "ecode.json";
			File ecodeFile = new File(ecodePath);
			// An archive without ecode.json yields null, because appId has not been set at this
			// point.
			if (!ecodeFile.exists()) {
				return appId;
			}

			List<TreeType> typeList = CompatibleService.getEcode(ecodeFile);
			if (typeList == null || typeList.size() == 0) {
				return null;
			}
			// Each top-level node has its own try, so one failing node does not stop the import of
			// the others.
			for (int i = 0; i < typeList.size(); i++) {
				try {
					TreeType tree = typeList.get(i);
					String typeId = tree.getId();
					// The package's id is recorded as the initial app id before the branch below
					// may replace it.
					tree.setInitialAppId(typeId);
					String typeName = tree.getName();
					typeName = CodeEditUtil.exportRegex(typeName);
					String parentId = tree.getParentId();
					String treeType = tree.getTreeType();
					// "folder" nodes are applications. Any other tree type is imported as a
					// category row plus its children.
					if ("folder".equalsIgnoreCase(treeType)) {
						// keepAppId reuses the package id, so reinstalling overwrites the same
						// application. With clone, the existing app is first copied into its type
						// and physically deleted, which lets the import recreate it under the same
						// id.
						if (keepAppId) {
							appId = tree.getId();
							if (clone) {
								// 先复制再删除
								copyAndDeleteFolder(appId , userId);
							}
						} else {
							// Otherwise a fresh uuid is used, so the import becomes a new
							// application next to any existing one.
							appId = EcodeUtil.uuid();
							tree.setId(appId);
						}
						// targetId overrides the package's parent only when that type exists. An
						// unknown id leaves the parent from ecode.json unchanged.
						if (StringUtils.isNotBlank(targetId) && typeDao.typeExist(targetId)) {
							tree.setParentId(targetId);
						}
						compatibleService.importFolder(tree, userId, root, autoRelease, params);
					} else {
						// Category nodes are inserted with the package's own id, name and parent,
						// without creator or business fields, before their children are imported.
						List<TreeType> children = tree.getChildren();
						FolderType type = new FolderType();
						type.setId(typeId);
						type.setName(typeName);
						type.setParentId(parentId);
						typeDao.insertType(type);
						compatibleService.importTypeList(children, root, autoRelease, params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}

	/**
	 * 
	 * 从ecode目录下的文件导入项目
	 */
	public String importProject(File zip, int userId, String targetId, boolean clone) {
		// Same input guard as autoImport. The copy, delete, validate and unzip steps below also
		// follow autoImport, including the same null returns.
		if (zip == null || !zip.exists() || zip.isDirectory()) {
			return null;
		}
		// Holds the id assigned to the last "type" node. This is the project id returned to the
		// caller.
		String realTypeId = null;
		FolderTypeDao typeDao = new FolderTypeDao();
		CompatibleService compatibleService = new CompatibleService();
		BaseBean log = new BaseBean();
		try {
			String rootPath = EcodeUtil.getRootPath();
			String importedPath = rootPath + PathConst.CLOUDSTORE_IMPORTED;
			File tmp = new File(importedPath);
			if(!tmp.exists()){
				tmp.mkdirs();
			}
			// import的文件名称
			String name = zip.getName();
			String path = zip.getPath();
			try {
				String toPath = importedPath + name;
				File to = new File(toPath);
				FileUtils.touch(to);
				FileUtils.copy(zip, to);
				path = toPath;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try{
				FileUtils.forceDelete(zip);	
			}catch(Exception e){
			}
			// 进行文件判断，防止其被恶意篡改
			List<String> allowTypes = new ArrayList<String>();
			allowTypes.add(".zip");
			if(SecurityMethodUtil.isValidPath(path) && FileType.validateFileExt(name, allowTypes)){
			}else{
				log.writeLog("Ecode Plugin Error!");
				log.writeLog("path = " + path);
				log.writeLog("name = " + name);
				return null;
			}
			// 解压到工作目录
			String targetPath = rootPath + PathConst.UPLOAD_TMPFILE;
			String root = ZipUtil.unzip(path, targetPath);
			if (!root.endsWith(File.separator)) {
				root += File.separator;
			}
			String ecodePath = root + "ecode.json";
			File ecodeFile = new File(ecodePath);
			if (!ecodeFile.exists()) {
				return realTypeId;
			}

			List<TreeType> typeList = CompatibleService.getEcode(ecodeFile);
			if (typeList == null || typeList.size() == 0) {
				return null;
			}
			for (int i = 0; i < typeList.size(); i++) {
				try {
					TreeType tree = typeList.get(i);
					String typeId = tree.getId();
					tree.setInitialAppId(typeId);
					String typeName = tree.getName();
					typeName = CodeEditUtil.exportRegex(typeName);
					String parentId = tree.getParentId();
					// A blank parent becomes "root", so the inserted category sits at the top
					// level.
					if (StringUtils.isBlank(parentId)){
						parentId = "root";
					}
					String treeType = tree.getTreeType();
					// Only "type" (category) nodes are handled here. Every other node at this
					// level is silently skipped.
					if ("type".equalsIgnoreCase(treeType)) {
						// 是分类
						List<TreeType> children = tree.getChildren();
						FolderType type = new FolderType();
						type.setId(typeId);
						type.setName(typeName);
						type.setCreater(userId);
						type.setBusinessId(typeId);
						type.setParentId(parentId);
						type.setBusinessType("type");
						// targetId wins only when it names an existing type. Both fallback
						// branches keep the parentId already set above.
						if (StringUtils.isNotBlank(targetId)) {
							if(typeDao.typeExist(targetId)) {
								type.setParentId(targetId);
							} else {
								type.setParentId(parentId);
							}
						} else {
							type.setParentId(parentId);
						}
						// In clone mode the existing category with this id is moved to a new uuid
						// by backupTypeAndDelete. Its child types and apps move with it, which
						// frees the id for the new row. Example: type A exists with app X. After
						// the backup, the old row is B, X points to B, and a new empty A is
						// inserted.
						if (clone) {
							//克隆模式
							realTypeId = typeId;
							backupTypeAndDelete(typeId);
							type.setId(realTypeId);
							type.setBusinessId(typeId);
							typeDao.insertType(type);
						} else {
							//不克隆模式(保留原来的项目名称)
							realTypeId = EcodeUtil.uuid();
							type.setId(realTypeId);
							type.setBusinessId(typeId);
							typeDao.insertType(type);
						}
						// The children are imported under whichever id the row actually received,
						// not the package id.
						compatibleService.importProject(children, userId, root, realTypeId);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realTypeId;
	}
	

	/**
	 * 扫描cloudstore目录下的AutoRelease补丁包 、
	 */
	public void scanUpgradePackage() {
		// Scans the auto-release directory and installs each package through the single-file
		// overload, logging the start and end.
		BaseBean base = new BaseBean();
		base.writeLog("ecode自动安装补丁包 start");
		try {
			String rootPath = EcodeUtil.getRootPath();
			String path = rootPath + PathConst.CLOUDSTORE_AUTORELEASE;
			File file = new File(path);
			// A missing directory is created and the scan ends with nothing to do.
			if (!file.exists()) {
				file.mkdirs();
				return;
			}
			File[] list = file.listFiles();
			for (File f : list) {
				scanUpgradePackage(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		base.writeLog("ecode自动安装补丁包 end");
	}

	/**
	 * 导入file对应的zip包
	 * 
	 * @param file
	 */
	public void scanUpgradePackage(File file) {
		// Null and directory entries are skipped. Only plain files are treated as packages.
		if (file == null || file.isDirectory()) {
			return;
		}
		EcodePluginDao pluginDao = new EcodePluginDao();
		String modDate = DateUtil.getModDate(file);
		String modtime = DateUtil.getModTime(file);
		String names = file.getName();
		String paths = file.getPath();
		new BaseBean().writeLog("ecode scanUpgradePackage file = " + names);
		// Only file names that pass uuidCheck are processed. Any other file is ignored and left in
		// place.
		boolean check = CodeEditUtil.uuidCheck(names);
		if (!check) {
			return;
		}
		// The record built from name, full path, modification date/time and server IP is what
		// pluginDao.check evaluates. Its result alone decides whether the import below runs.
		EcodePlugin plugin = new EcodePlugin();
		plugin.setName(names);
		plugin.setCategory(paths);
		plugin.setModifyDate(modDate);
		plugin.setModifyTime(modtime);
		plugin.setHost(EcodeUtil.serverIp());
		// 检查是否存在
		boolean flag = pluginDao.check(plugin);
		new BaseBean().writeLog("ecode scanUpgradePackage check = " + flag);
		// 获取文件path ， 我们的file是 zip文件， 然后解压
		String from = file.getPath();
		String rootPath = EcodeUtil.getRootPath();
		// The package is extracted into EXPORT_TMPFILE even when check returned false.
		String to = rootPath + PathConst.EXPORT_TMPFILE;
		String root = null;
		try {
			root = ZipUtil.unzip(from, to);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The extracted root must lie under rootPath and contain the EXPORT_TMPFILE segment.
		// Anything else stops the install.
		if (root == null || !root.contains(rootPath) || !root.contains(PathConst.EXPORT_TMPFILE)) {
			return;
		}
		File files = new File(root);
		CompatibleService compatible = new CompatibleService();
		FolderTypeDao typeDao = new FolderTypeDao();
		// The last segment of the extracted root is the key read from config.json. Example: root
		// ".../abc" with config {"abc":{"autoRelease":"n"}} installs without release.
		String name = files.getName();
		String path = files.getPath();
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		// 读取ecode.json
		File ecodeJson = new File(path + "ecode.json");
		// 读取config
		File configJson = new File(path + "config.json");
		// 其他的东西，比如中文相关的
		File pinyinFile = new File(path + "pinyin.json");
		// 版本配置相关，
		File version = new File(path + "version.json");
		// ecode.json and config.json are required. pinyin.json is optional.
		if (!ecodeJson.exists() || !configJson.exists()) {
			return;
		}
		// The pinyin map doubles as the import params and is tagged with actionType "autoSetup"
		// whether or not the file exists.
		JSONObject pinyinJson = null;
		try {
			if (pinyinFile.exists()) {
				pinyinJson = JSON.parseObject(FileUtils.readFileToString(pinyinFile));
				pinyinJson.put("actionType", "autoSetup");
			} else {
				pinyinJson = new JSONObject();
				pinyinJson.put("actionType", "autoSetup");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 读ecode
			List<TreeType> typeList = CompatibleService.getEcode(ecodeJson);
			if (typeList == null || typeList.size() == 0) {
				return;
			}
			String config = FileUtils.readFileToString(configJson);
			// The raw config text is stored on the plugin record through setDatekey.
			plugin.setDatekey(config);
			JSONObject json = JSON.parseObject(config);
			String params = json.getString(name);
			json = JSON.parseObject(params);
			// Release is the default: only the exact value "n" disables it. A missing key gives
			// null, which still means release.
			boolean autoRelease = !"n".equals(json.getString("autoRelease"));
			// When check returned false, no node is imported, although the archive has already
			// been extracted.
			if (flag) {
				// 做导入
				for (int i = 0; i < typeList.size(); i++) {
					try {
						TreeType tree = typeList.get(i);
						String typeId = tree.getId();
						String typeName = tree.getName();
						String parentId = tree.getParentId();
						List<TreeType> children = tree.getChildren();
						FolderType type = new FolderType();
						type.setId(typeId);
						typeName = CodeEditUtil.exportRegex(typeName);
						type.setName(typeName);
						type.setParentId(parentId);
						// Categories keep their package ids unchanged, unlike the fresh-uuid path
						// in autoImport.
						typeDao.insertType(type);
						compatible.importTypeList(children, path, autoRelease, pinyinJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导出应用为插件包
	 * @param params 配置参数
	 * @param islocked 是否需要加锁
	 * @return 插件包的附件id
	 */
	public int upgradePackage(String params , boolean islocked) throws Exception {
		// A blank or empty JSON string returns -1 instead of an attachment id.
		if(StringUtils.isBlank(params)){
			return -1;
		}
		CompatibleService compatible = new CompatibleService();
		CodeFolderDao folderDao = new CodeFolderDao();
		long timestamp = System.currentTimeMillis();
		// The working directory name combines a timestamp and a uuid, so exports running at the
		// same time never share a directory.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		String rootPath = EcodeUtil.getRootPath();
		String zipPath = rootPath + PathConst.EXPORT_TMPFILE;
		String upPath = "ecology" + File.separator + PathConst.CLOUDSTORE_AUTORELEASE;
		String doPath = zipPath + timestamp + uuid;
		// Inside the package, files sit under "ecology" plus CLOUDSTORE_AUTORELEASE, the same
		// constant scanUpgradePackage scans under the root path.
		String completePath = doPath + File.separator + upPath;

		try {
			JSONObject json = JSON.parseObject(params);
			if (json == null || json.isEmpty()) {
				return -1;
			}
			Set<String> keys = json.keySet();
			Iterator<String> it = keys.iterator();
			
			while(it.hasNext()) {
				// Keys that are not uuid-formatted, or that name no existing folder, are skipped.
				String id = it.next();
				boolean res = EcodeUtil.uuidFormat(id);
				if(!res){
					continue;
				}
				// Membership in EcodeUtil.coverConfig is passed to ecodeList as its last flag.
				boolean coverConfig = EcodeUtil.coverConfig.contains(id);
				Object obj = json.get(id);
				Folder folder = folderDao.getFolder(id);
				if(folder == null){
					continue;
				}
				// 检查是否禁止导出该应用
				res = folderDao.checkGrand(id);
				if(res) {
					throw new EcodeException(ExceptionEnum.APP_EXPORT_FORBIDDEN);
				}
				// Each app gets completePath/id/, holding ecode.json, config.json, pinyin.json and
				// a code subdirectory also named id.
				String tmpPath = completePath + id + File.separator;
				String ecodeJson = tmpPath + "ecode.json";
				String configJson = tmpPath + "config.json"; // 配置信息
				String pinyinJson = tmpPath + "pinyin.json";
				String code = tmpPath + id;
				JSONObject pinyin = new JSONObject();
				try {
					// createCompleteTree fills the pinyin map while it writes files, so it must
					// run before pinyin.json is written.
					this.createCompleteTree(code, id, pinyin);
					File ecode = new File(ecodeJson);
					List<TreeType> typeList = compatible.ecodeList(id, true , islocked , coverConfig);
					typeList = compatible.mergeTreeList(typeList);
					CompatibleService.writeEcode(ecode, typeList);
					JSONObject jo = new JSONObject();
                    // config.json holds only this app's params, keyed by its id, which is the
                    // lookup form used by scanUpgradePackage(File).
                    jo.put(id, obj); 
                    File config = new File(configJson);
                    FileUtils.touch(config);
                    FileUtils.writeStringToFile(config, jo.toJSONString(), false);
                    File pyFile = new File(pinyinJson);
                    FileUtils.touch(pyFile);
                    FileUtils.writeStringToFile(pyFile, pinyin.toJSONString(), false);
                    String sourcePath = completePath + id;
                    String targetPath = completePath + id;
                    File source = new File(sourcePath);
                    File target = new File(targetPath + ".zip");
                    // Each app directory is zipped into id.zip beside it and then removed, so the
                    // outer archive holds one zip per app.
                    ZipUtil.zipFiles(target, "", source);
                    FileUtils.forceDelete(source);
				} catch (Exception e) {
					// A failure for one app is printed and the loop moves on to the next key.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Only EcodeException propagates. Any other error is printed, and the outer archive is
			// still built from whatever was written.
			if (e instanceof EcodeException) {
				throw e;
			}
			e.printStackTrace();
		}
		File from = new File(doPath);
		File to = new File(doPath + ".zip");
		// The whole working directory is zipped, stored as an attachment, and then both the
		// directory and the zip are deleted. The attachment id is returned.
		ZipUtil.zipFiles(to, "", from);
		FileUtils.forceDelete(from);
        int attachId = EcodeUtil.newAttachment(to);
        FileUtils.forceDelete(to);
        return attachId;
	}
	
	
	
	
	/**
	 * 生成升级包 如果不传参就传一个空的Map
	 * 
	 * @param folderIds
	 * @return
	 */
	public String upgradePackage(String folderIds, Map<String, Object> params) throws Exception {
		// folderIds must not be null. The length is zero only for input made solely of commas,
		// such as ",", because split drops trailing empty strings.
		String fids[] = folderIds.split(",");
		if (fids == null || fids.length == 0) {
			return null;
		}
		CompatibleService compatible = new CompatibleService();
		EcodeService ecodeService = new EcodeService();
		new CodeEditDao();
		CodeFolderDao folderDao = new CodeFolderDao();
		new FolderTypeDao();
		String rootPath = EcodeUtil.getRootPath();
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		// The working directory is the fixed cloudstore/system/tmpFile path that the returned URL
		// points to.
		String zipPath = rootPath + "cloudstore" + File.separator + "system" + File.separator + "tmpFile" + File.separator;
		String upPath = "ecology" + File.separator + "cloudstore" + File.separator + "autorelease" + File.separator;
		String doPath = zipPath + uuid;
		String completePath = doPath + File.separator + upPath;

		for (int i = 0; i < fids.length; i++) {
			String id = fids[i].trim();
			Folder folder = folderDao.getFolder(id);
			if (folder == null) {
				continue;
			}
			String tmpPath = completePath + id + File.separator;
			String ecodeJson = tmpPath + "ecode.json";
			String configJson = tmpPath + "config.json"; // 配置信息
			String code = tmpPath + id;
			try {
				// This uses EcodeService's tree builder, not the one in this class, so no pinyin
				// map or pinyin.json is produced.
				ecodeService.createCompleteTree(code, id);
				File ecode = new File(ecodeJson);
				List<TreeType> typeList = compatible.ecodeList(id, false);
				typeList = compatible.mergeTreeList(typeList);
				CompatibleService.writeEcode(ecode, typeList);
				JSONObject jo = new JSONObject();
				// The caller's map becomes this app's config entry, keyed by id. Pass an empty map
				// rather than null, as the Javadoc asks.
				jo.put(id, params);
				File config = new File(configJson);
				FileUtils.touch(config);
				FileUtils.writeStringToFile(config, jo.toJSONString(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File from = new File(doPath);
		File to = new File(doPath + ".zip");
		// The zip is kept and its web path is returned. Only the unzipped working directory is
		// deleted.
		ZipUtil.zipFiles(to, "", from);
		try {
			FileUtils.forceDelete(from);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "/cloudstore/system/tmpFile/" + uuid + ".zip";
		return url;
	}

	/**
	 * 这个相当于一个副本，里面是包含pinyin.json的复制
	 * 
	 * @param path
	 * @param folderId
	 */
	public void createCompleteTree(String path, String folderId, JSONObject pinyin) throws Exception {
		// A blank folderId writes nothing, and the recursion stops there.
		if (StringUtils.isBlank(folderId)) {
			return;
		}
		// The trailing separator lets the child names below be appended directly.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		File treeFile = new File(path);
		if (!treeFile.exists()) {
			treeFile.mkdirs();
		}
		CodeEditDao editDao = new CodeEditDao();
		ResourceDao resourceDao = new ResourceDao();
		// 查询文件夹下的数据信息
		List<Folder> folderList = editDao.folderOfFolder(folderId);
		// 查询文件夹下的文件信息
		List<CodeSegment> fileList = editDao.fileOfFolder(folderId);
		// 查询出resource
		List<EcodeResource> resourceList = resourceDao.list(folderId);
		// 创建文件
		if (fileList.size() > 0) {
			// Each segment except those with attribute "config" produces two files: its source
			// content and its compiled content.
			for (int i = 0; i < fileList.size(); i++) {
				CodeSegment code = fileList.get(i);
				String name = code.getName();
				String compiledName = "compiled_" + name;
				String attribute = code.getAttribute();
				if ("config".equals(attribute)) {
					continue;
				}
				int attId = code.getAttachmentId();
				int compiledId = code.getCompiledId();
				String state = code.getState();
				String content = EcodeUtil.getAttachContent(attId);
				String compiledContent = EcodeUtil.getAttachContent(compiledId);
				// Segments in "pre-state" get a compiled_prestate_ prefix instead of compiled_.
				if ("pre-state".equals(state)) {
					compiledName = "compiled_prestate_" + name;
				}
				String tmpName = compiledName;
				// Names are converted by chinese2pinyin for disk. The map stores each disk name
				// against its original name, so for segment N the keys are pinyin(N) and pinyin of
				// its compiled name.
				compiledName = CodeEditUtil.chinese2pinyin(compiledName);
				pinyin.put(compiledName , tmpName);
				String originName = name;
				name = CodeEditUtil.chinese2pinyin(name);
				pinyin.put(name, originName);
				File temp = CodeEditUtil.createFile(path, name);
				File tempCom = CodeEditUtil.createFile(path, compiledName);
				FileUtils.writeStringToFile(temp, content, false);
				FileUtils.writeStringToFile(tempCom, compiledContent, false);
			}
		}
		// 创建resource实体资源文件夹
		if (resourceList.size() > 0) {
			// Resource names go through exportResName and then pinyin. The file is copied from its
			// category path only if that path exists, but the name mapping is recorded either way.
			for (EcodeResource res : resourceList) {
				String name = res.getName();
				name = CodeEditUtil.exportResName(name);
				String originName = name;
				name = CodeEditUtil.chinese2pinyin(name);
				pinyin.put(name, originName);
				String category = res.getCategory();
				File from = new File(category);
				if (from.exists()) {
					FileUtils.copy(from, new File(path + name));
				}
			}
		}
		// 创建文件夹
		if (folderList.size() > 0) {
			// Subfolders marked "config" are skipped, and resource folders get the same
			// exportResName step. Each directory is created before recursing with the same map, so
			// the map is flat: a duplicate disk name at any level replaces the earlier entry.
			for (int i = 0; i < folderList.size(); i++) {
				Folder temp = folderList.get(i);
				String id = temp.getId();
				String name = temp.getName();
				String attribute = temp.getAttribute();
				if ("config".equals(attribute)) {
					continue;
				}
				if ("resource".equals(attribute)) {
					name = CodeEditUtil.exportResName(name);
				}
				String originName = name;
				name = CodeEditUtil.chinese2pinyin(name);
				pinyin.put(name, originName);
				String category = path + name;
				File fo = new File(category);
				if (!fo.exists()) {
					fo.mkdirs();
				}
				this.createCompleteTree(category, id, pinyin);
			}
		}
	}

	/**
	 * 根据appId复制出来分类项目，然后删除其物理文件夹
	 * @param appId
	 * @param userId
	 */
	private void copyAndDeleteFolder(String appId , int userId) {
		// Copies the app into its own type through copyFolder2Type with "n", then physically
		// deletes the folder. A missing folder does nothing. Errors are printed, not rethrown, so
		// autoImport continues even if the copy failed.
		try {
			CodeFolderDao folderDao = new CodeFolderDao();
			CodeSegmentDao segmentDao = new CodeSegmentDao();
			CodeEditDao editDao = new CodeEditDao();
			Folder origin = folderDao.getFolder(appId);
			if (origin != null) {
				segmentDao.copyFolder2Type(appId , origin.getFolderType() , "n" , userId);
				editDao.physicalDeleteFolder(appId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 自动导入项目时，复制分类项目到新的分类项目id，再删除原来的项目
	 * 复制 cloudstore_foldertype，并更新 cloudstore_foldertype , cloudstore_codefolder 中的引用
	 * @param typeId  项目id
	 */
	private void backupTypeAndDelete(String typeId) throws Exception{
		if (StringUtils.isBlank(typeId)) {
			return;
		}
		// Auto-commit is off, so the insert, both updates and the delete are committed together or
		// rolled back together.
		RecordSetTrans rs = new RecordSetTrans();
		rs.setAutoCommit(false);
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		try {
			// The new uuid becomes the id of the copied category row.
			String targetId = EcodeUtil.uuid();
			// 先复制分类
			String sql = "select * from cloudstore_foldertype where id = ?";
			rs.executeQuery(sql , new Object[] { typeId });
			// If no row has this id, nothing is written and nothing is committed.
			if (rs.next()) {
				String name = rs.getString("name");
				String status = rs.getString("status");
				String createDate = rs.getString("createdate");
				String createTime = rs.getString("createtime");
				String parentId = rs.getString("parentid");
				String businessId = rs.getString("businessid");
				String businessType = rs.getString("businesstype");
				String allowRelease = rs.getString("allowrelease");
				String caseVersion = rs.getString("caseversion");
				String cloudSharing = rs.getString("cloudsharing"); //未使用的字段
				String officialPlugin = rs.getString("officialplugin");
				int shownum = rs.getInt("shownum");
				int flownum = rs.getInt("flownum");
				int creater = rs.getInt("creater");
				// 后插入分类
				String insert = "insert into cloudstore_foldertype (id,name,shownum,flownum,creater,deleted,status,createdate,createtime,modifydate,modifytime,parentid,businessid,businesstype,officialplugin,allowrelease,caseversion) values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)";
				// All 17 columns are copied from the original, except deleted, which is forced to
				// 0, and the modify date/time, which are set to now.
				rs.executeUpdate(insert, 
								new Object[] { 	targetId,name,shownum,flownum,creater,
												0,status,createDate,createTime,date,
												time,parentId,businessId,businessType,officialPlugin,
												allowRelease,caseVersion });
				// 把父id是原来项目的指向新项目
				String updateType = "update cloudstore_foldertype set parentid = ? where parentid = ?";
				// Child categories of the old id are repointed to the copy.
				rs.executeUpdate(updateType , new Object[] {
						targetId , typeId
				});
				// 把相关应用的foldertype指向新项目
				String updateApp = "update cloudstore_codefolder set foldertype = ? where foldertype = ?";
				// Applications in the old category are moved to the copy.
				rs.executeUpdate(updateApp, new Object[] {
						targetId , typeId
				});
				// 然后删除原分类
				String delete = "delete from cloudstore_foldertype where id = ?";
				// Deleting the original frees typeId for importProject to insert the new row.
				rs.executeUpdate(delete, new Object[] { typeId });
				rs.commit();
			}
		} catch (Exception e) {
			// The rollback undoes any partial changes. The rethrown error is printed by
			// importProject's per-node catch, and that node is skipped.
			rs.rollback();
			throw e;
		}
	}
}
