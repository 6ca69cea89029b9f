/*
 * Exports chosen code folders as a zip and checks an uploaded zip before import. export builds a
 * uniquely named temp folder, lets createCompleteTree write each folder's code files, compiled
 * copies, resources and subfolders from stored attachments, adds an ecode.json listing, zips the
 * folder and then deletes it. importCheck goes the other way: it stores the upload under the
 * upload temp folder, unzips it and reads ecode.json to report which folder ids already exist, or
 * asks the DAO when that file is absent. The tree builders recurse through folderOfFolder, so a
 * folder's whole subtree lands under one path.
 */
package com.pritavel.dev.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.CodeSegment;
import com.pritavel.dev.bean.EcodeResource;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeEditDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.ResourceDao;
import com.pritavel.dev.entry.TreeType;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.pritavel.dev.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import weaver.file.ImageFileManager;
import weaver.hrm.User;

public class EcodeService {

	/**
	 * Returns the generated root name, eCoding- followed by 32 hex characters, which also names
	 * the zip made by zipTmpFile; ids that fail checkFolderExist get no tree, but the whole id
	 * string still goes to ecodeList.
	 */
	public String export(String folderIds, int userid) throws EcodeException,
			Exception {
		String[] fids = folderIds.split(",");
		if (fids == null || fids.length == 0) {
			return null;
		}
		CompatibleService cps = new CompatibleService();
		EcodeService service = new EcodeService();
		CodeEditDao editDao = new CodeEditDao();
		CodeFolderDao folderDao = new CodeFolderDao();

		String rootPath = EcodeUtil.getRootPath();
		String prefix = "eCoding-";
		// Dashes are stripped so the UUID gives 32 hex characters, keeping each export folder and
		// zip name unique.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		String root = prefix + uuid;

		String exportPath = rootPath + PathConst.EXPORT_TMPFILE + root;
		File tmpFile = new File(exportPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

		for (int i = 0; i < fids.length; i++) {
			// Ids are trimmed, so "3, 5" yields the ids 3 and 5.
			String id = fids[i].trim();
			boolean checkFolder = folderDao.checkFolderExist(id);
			if (checkFolder) {
				String targetPath = exportPath + File.separator + id;
				// Each folder's tree goes under exportPath/id, and its stored resources folder is
				// then copied into that same path.
				service.createCompleteTree(targetPath, id);
				String fromPath = rootPath + PathConst.DEFAULT_CATEGORY + id
						+ File.separator + "resources";
				String toPath = targetPath + File.separator;
				File from = new File(fromPath);
				File to = new File(toPath);
				FileUtils.copy(from, to);
			}
		}
		// ecode文件
		String ecodePath = exportPath + File.separator + "ecode.json";
		File ecode = new File(ecodePath);
		if (!ecode.exists()) {
			FileUtils.touch(ecode);
		}
		// The listing comes from the same id string and is merged before writing; ecode.json has
		// to be written before zipping so it ends up inside the zip.
		List<TreeType> typeList = cps.ecodeList(folderIds, false);
		typeList = cps.mergeTreeList(typeList);
		CompatibleService.writeEcode(ecode, typeList);

		// Zipping must come before the delete below; a failed delete is only printed, so the
		// caller still gets root.
		editDao.zipTmpFile(exportPath, root);

		try {
			FileUtils.forceDelete(tmpFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;
	}

	/**
	 * 根据文件夹id递归创建目录
	 * 
	 * @param path
	 * @param folderId
	 * @throws Exception
	 */
	public void createCompleteTree(String path, String folderId)
			throws Exception {
		// Null replaceId and user mean content is written unchanged.
		createCompleteTree(path, folderId, null, null);
	}

	/**
	 * 根据文件夹id递归创建目录，同时指定替换id
	 * 
	 * @param path
	 * @param folderId
	 * @param replaceId
	 * @param user
	 * @throws Exception
	 */
	public void createCompleteTree(String path, String folderId,
			String replaceId, User user) throws Exception {
		if (StringUtils.isBlank(folderId)) {
			return;
		}
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		File treeFile = new File(path);
		if (!treeFile.exists()) {
			treeFile.mkdirs();
		}
		CodeEditDao editDao = new CodeEditDao();
		ResourceDao resourceDao = new ResourceDao();

		// 查询子目录、代码文件和资源
		List<Folder> folderList = editDao.folderOfFolder(folderId, user);
		List<CodeSegment> fileList = editDao.fileOfFolder(folderId, user);
		List<EcodeResource> resourceList = resourceDao.list(folderId);

		// 代码文件，并且生成compiled文件
		for (int i = 0; i < fileList.size(); i++) {
			CodeSegment code = fileList.get(i);
			String name = code.getName();
			int attId = code.getAttachmentId();
			int compiledId = code.getCompiledId();
			String state = code.getState();

			String content = EcodeUtil.getAttachContent(attId);
			String compiledContent = EcodeUtil.getAttachContent(compiledId);

			// 创建代码文件
			File temp = CodeEditUtil.createFile(path, name);
			// 生成compiled文件
			String compiledName = "compiled_" + name;
			// A pre-state file gets a different compiled name, e.g. a.js gives
			// compiled_prestate_a.js instead of compiled_a.js.
			if ("pre-state".equals(state)) {
				compiledName = "compiled_prestate_" + name;
			}
			File tempCom = CodeEditUtil.createFile(path, compiledName);

			// 需要替换的id
			if (StringUtils.isNotBlank(replaceId)) {
				// When replaceId is set, both the source and the compiled content go through
				// replaceAllUuid.
				content = CodeEditUtil.replaceAllUuid(replaceId, content);
				compiledContent = CodeEditUtil.replaceAllUuid(replaceId,
						compiledContent);
			}

			// 写入文件
			FileUtils.writeStringToFile(temp, content, false);
			FileUtils.writeStringToFile(tempCom, compiledContent, false);
		}
		// 资源文件
		for (EcodeResource res : resourceList) {
			String name = res.getName();
			name = CodeEditUtil.exportResName(name);
			String category = res.getCategory();
			// The resource's category holds its file path on disk; resources whose file is missing
			// are skipped without error.
			File from = new File(category);
			if (from.exists()) {
				FileUtils.copy(from, new File(path + name));
			}
		}

		// 子目录
		for (int i = 0; i < folderList.size(); i++) {
			Folder temp = folderList.get(i);
			String id = temp.getId();
			String name = temp.getName();
			String attribute = temp.getAttribute();

			// config-不输出 resource-名称经exportResName转换
			if ("config".equals(attribute)) {
				continue;
			} else if ("resource".equals(attribute)) {
				name = CodeEditUtil.exportResName(name);
			}
			String category = path + name;
			File fo = new File(category);
			if (!fo.exists()) {
				fo.mkdirs();
			}
			// replaceId and user are carried down to every level.
			createCompleteTree(category, id, replaceId, user);
		}
	}

	/**
	 * 根据文件夹id递归创建目录，不跳过config目录
	 * 
	 * @param path
	 * @param folderId
	 * @throws Exception
	 */
	public void createCompleteTreeNoType(String path, String folderId)
			throws Exception {
		if (StringUtils.isBlank(folderId)) {
			return;
		}
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		File treeFile = new File(path);
		if (!treeFile.exists()) {
			treeFile.mkdirs();
		}
		CodeEditDao editDao = new CodeEditDao();
		ResourceDao resourceDao = new ResourceDao();

		// 查询子目录、代码文件和资源
		List<Folder> folderList = editDao.folderOfFolder(folderId);
		List<CodeSegment> fileList = editDao.fileOfFolder(folderId);
		List<EcodeResource> resourceList = resourceDao.list(folderId);

		// 代码文件，并且生成compiled文件
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				CodeSegment code = fileList.get(i);
				String name = code.getName();
				int attId = code.getAttachmentId();
				int compiledId = code.getCompiledId();
				String state = code.getState();

				String content = EcodeUtil.getAttachContent(attId);
				String compiledContent = EcodeUtil.getAttachContent(compiledId);

				// 创建代码文件
				File temp = CodeEditUtil.createFile(path, name);
				// 生成compiled文件
				String compiledName = "compiled_" + name;
				if ("pre-state".equals(state)) {
					compiledName = "compiled_prestate_" + name;
				}
				File tempCom = CodeEditUtil.createFile(path, compiledName);

				FileUtils.writeStringToFile(temp, content, false);
				FileUtils.writeStringToFile(tempCom, compiledContent, false);
			}
		}

		// 资源文件
		if (resourceList.size() > 0) {
			for (EcodeResource res : resourceList) {
				String name = res.getName();
				name = CodeEditUtil.exportResName(name);
				String category = res.getCategory();
				File from = new File(category);
				if (from.exists()) {
					FileUtils.copy(from, new File(path + name));
				}
			}
		}

		// 子目录
		if (folderList.size() > 0) {
			for (int i = 0; i < folderList.size(); i++) {
				Folder temp = folderList.get(i);
				String id = temp.getId();
				String name = temp.getName();
				String attribute = temp.getAttribute();

				if ("resource".equals(attribute)) {
					name = CodeEditUtil.exportResName(name);
				}
				String category = path + name;
				File fo = new File(category);
				if (!fo.exists()) {
					fo.mkdirs();
				}
				createCompleteTree(category, id);
			}
		}
	}

	/**
	 * 导入时，判断文件是否存在，或者读取ecode.json文件
	 * 
	 * @param fileId
	 * @return
	 * @throws Exception
	 */
	public List<Folder> importCheck(int fileId) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		CodeFolderDao folderDao = new CodeFolderDao();
		CodeEditDao editDao = new CodeEditDao();
		List<Folder> result = new ArrayList<Folder>();
		try {
			String rootPath = EcodeUtil.getRootPath();
			is = ImageFileManager.getInputStreamById(fileId);
			String imageFileName = editDao.imageFileName(fileId);
			if (is == null || StringUtils.isBlank(imageFileName)) {
				throw new Exception("imageFile not found");
			}
			// 先保存到临时文件夹，然后进行解压
			String tmpPath = rootPath + PathConst.UPLOAD_TMPFILE;
			File upload = new File(tmpPath);
			if (!upload.exists()) {
				upload.mkdirs();
			}
			File tmp = new File(tmpPath, imageFileName);
			// Rejects stored names such as ../x.zip that would resolve outside the upload folder.
			if (!isInsideFolder(upload, tmp)) {
				throw new Exception("illegal imageFile name");
			}
			if (!tmp.exists() || !tmp.isFile()) {
				FileUtils.touch(tmp);
			}
			fos = new FileOutputStream(tmp);
			byte[] b = new byte[1024];
			int length = -1;
			while ((length = is.read(b)) > 0) {
				fos.write(b, 0, length);
			}
			// 解压后的路径
			String sourcePath = tmp.getPath();
			String targetPath = tmpPath;
			// unzip returns the extracted root, which gets a trailing separator so ecode.json can
			// be appended.
			String root = ZipUtil.unzip(sourcePath, targetPath);
			if (!root.endsWith(File.separator)) {
				root += File.separator;
			}
			String ecodePath = root + "ecode.json";
			File ecodeFile = new File(ecodePath);
			if (ecodeFile.exists()) {
				String content = FileUtils.readFileToString(ecodeFile);
				JSONObject jo = JSON.parseObject(content);
				String datas = jo.getString("datas");
				JSONObject list = JSON.parseObject(datas);

				Set<String> array = list.keySet();
				for (String s : array) {
					String name = list.getString(s);
					Folder folder = new Folder();
					folder.setId(s);
					folder.setName(name);
					boolean fileExist = folderDao.checkFolderExist(s);
					if (fileExist) {
						folder.setExist(true);
					}
					result.add(folder);
				}
			} else {
				// Without ecode.json the list comes from the DAO's own check of the file id.
				result = editDao.importCheck(fileId);
			}
		} catch (Exception e) {
			// Errors are rethrown unchanged; the finally block still closes both streams and only
			// prints close failures.
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Canonical paths resolve .. and links first; the separator appended to the folder path keeps
	 * a sibling such as upload2/a from matching the folder upload.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}
}
