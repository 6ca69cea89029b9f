/*
 * Imports form definitions from a zip package. The package is unzipped, with any nested zips
 * unpacked into the same folder. Each data file found under a "datas" directory is parsed as XML,
 * its top-level elements are indexed by id in trunkNodeMap, and parseXmlContent replays them
 * through a FormDataInsert in a fixed order. If the replay throws, rollbackInsertData uses the ids
 * and table names that FormDataInsert recorded to delete what was inserted.
 * createCloudStoreZipFile stages a stored file as the zip, and the folder holding the zip is
 * deleted when the import ends.
 */
package com.module.workflow.form.service;

import com.google.common.base.Strings;
import com.weaver.system.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import weaver.conn.RecordSet;
import weaver.file.FileUpload;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;
import weaver.system.SystemComInfo;
import weaver.systeminfo.SystemEnv;
import weaver.workflow.formimport.FormDataInsert;
import weaver.workflow.workflow.BillComInfo;
import weaver.workflow.workflow.WorkflowBillComInfo;

public class FormImportServices {
	/**
	 * Must be set through setUser before an import; it is dereferenced both to build
	 * FormDataInsert and to look up the error label.
	 */
	private User user;
	private String remoteAddr = "";
	/**
	 * 压缩包存放的子目录
	 */
	private String uuidPath = "formFile";
	/**
	 * Top-level elements of the current data file, keyed by their id attribute; the map is cleared
	 * for each file.
	 */
	private Map<String, Element> trunkNodeMap = new HashMap<String, Element>();

	/**
	 * Returns "status" plus either "formid" or "errormsg". Each data file overwrites these keys,
	 * so the result reflects the last file that wrote them. If every file lacks formbase, the map
	 * stays empty.
	 */
	public Map<String, Object> importFormFromCloudStore(String filePath) {
		Map<String, Object> importResult = new HashMap<String, Object>();
		if (Strings.isNullOrEmpty(filePath)) {
			importResult.put("status", false);
			importResult.put("errormsg", "import fail, The filePath is:" + filePath);
			return importResult;
		}
		String parentPath = null;
		InputStream is = null;
		try {
			new BaseBean().writeLog("importFormFromCloudStore filePath=" + filePath);
			File zipFile = new File(filePath);
			if (!zipFile.exists() || Strings.isNullOrEmpty(filePath)) {
				importResult.put("status", false);
				importResult.put("errormsg", "import fail, The zipFile not exists,filePath:" + filePath);
				return importResult;
			}
			// This folder holds the zip and its extracted contents; the finally block deletes it
			// even after an early return below this point.
			parentPath = zipFile.getParent();
			List<String> dataFielPath = dataFielPath(zipFile);
			if (dataFielPath == null || dataFielPath.isEmpty()) {
				importResult.put("status", false);
				importResult.put("errormsg", "datafilePath is empty, The filePath is" + filePath);
				return importResult;
			}
			for (String file : dataFielPath) {
				new BaseBean().writeLog("importFormFromCloudStore file=" + file);
				is = new BufferedInputStream(new FileInputStream(file));
				new BaseBean().writeLog("importFormFromCloudStore file2=" + file);
				if (is == null) {
					continue;
				}
				// The builder comes from the workflow security helper rather than a plain new
				// SAXBuilder().
				SAXBuilder builder = weaver.security.util.SecurityMethodUtil.getSaxBuilderFeatureForWorkflow();
				Document xml = builder.build(is);
				Element root = xml.getRootElement();
				List<Element> childs = root.getChildren();
				trunkNodeMap.clear();
				for (Element trunknode : childs) {
					// A trunk whose tablename is workflow_base makes the whole import fail. The
					// outer catch reports the generic label 84440 text and returns at once.
					if (trunknode.getAttribute("tablename") != null && "workflow_base".equals(Util.null2String(trunknode.getAttribute("tablename").getValue()))) {
						throw new Exception();
					}
					// When two trunks share an id, the last one wins.
					trunkNodeMap.put(trunknode.getAttributeValue("id"), trunknode);
				}

				// A new FormDataInsert per data file, so a rollback only undoes that file's
				// inserts.
				FormDataInsert formdata = new FormDataInsert(user.getUID(), user.getLanguage(), remoteAddr);
				try {
					boolean status = parseXmlContent(formdata);
					if (status) {
						importResult.put("status", true);
						importResult.put("formid", formdata.getNewformid());
					}
					// Bill caches are cleared after a run that did not throw, even one that
					// returned false.
					new BillComInfo().removeBillCache();
					new WorkflowBillComInfo().removeWorkflowBillCache();
				} catch (Exception e) {
					// After the rollback, the exception message is reported and the loop moves on
					// to the next data file.
					rollbackInsertData(formdata);
					importResult.put("status", false);
					importResult.put("errormsg", e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			importResult.put("status", false);
			importResult.put("errormsg", SystemEnv.getHtmlLabelName(84440, user.getLanguage()));
			return importResult;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (!Strings.isNullOrEmpty(parentPath)) {
				deleteDir(parentPath);
			}
		}
		return importResult;
	}

	/**
	 * Returns false, inserting nothing, when formbase is absent. A missing trunk of any other kind
	 * yields an empty placeholder, so its step does nothing. Select items and special fields are
	 * inserted right after their parent field, and updateBillFieldsChild runs once after all
	 * fields are in.
	 */
	private boolean parseXmlContent(FormDataInsert formdata) throws Exception {
		// getTrunkNode never returns null, so a missing trunk makes getChild return null here
		// instead of throwing.
		Element formbase = this.getTrunkNode("formbase").getChild("formbase");
		if (formbase == null) {
			return false;
		}
		formdata.setBillNameLabelid(formbase);

		List<Element> htmllabelindexs = getTrunkNode("labelindex").getChildren("labelindex");
		for (Element el : htmllabelindexs) {
			formdata.insertHtmlLabelIndex(el);
			List<Element> htmllabelinfos = el.getChildren("labelinfo");
			for (Element infoel : htmllabelinfos) {
				formdata.insertHtmlLabelInfo(infoel);
			}
		}

		formdata.insertFormOrBillBase(formbase);

		List<Element> formfieldlabels = getTrunkNode("formfieldlable").getChildren("formfieldlable");
		for (Element el : formfieldlabels) {
			formdata.parseFormFieldlabel(el);
		}

		List<Element> billdetailtables = getTrunkNode("detailtable").getChildren("detailtable");
		for (Element el : billdetailtables) {
			formdata.insertFormOrBillDetailTable(el);
		}

		List<Element> billfields = getTrunkNode("field").getChildren("field");
		for (Element el : billfields) {
			formdata.insertFormOrBillField(el);
			List<Element> selectitems = el.getChildren("selectitem");
			for (Element itemel : selectitems) {
				formdata.insertSelectItem(itemel);
			}
			List<Element> specialfields = el.getChildren("specialfield");
			for (Element specialel : specialfields) {
				formdata.insertSpecialField(specialel);
			}
		}
		formdata.updateBillFieldsChild();

		List<Element> formdetailinfos = this.getTrunkNode("formdetailinfo").getChildren("formdetailinfo");
		for (Element el : formdetailinfos) {
			formdata.insertFormDetailInfo(el);
		}

		List<Element> formhtmllayouts = this.getTrunkNode("formhtmllayout").getChildren("formhtmllayout");
		for (Element el : formhtmllayouts) {
			formdata.insertFormHtmlLayout(el);
		}
		// 表单控制属性部分
		List<Element> formfieldattrs = this.getTrunkNode("formfieldattr").getChildren("formfieldattr");
		for (Element el : formfieldattrs) {
			formdata.insertFormFieldAttr(el);
		}
		List<Element> formdetailgroupattrs = this.getTrunkNode("formdetailgroupattr").getChildren("formdetailgroupattr");
		for (Element el : formdetailgroupattrs) {
			formdata.insertFormDetailGroupAttr(el);
		}
		return true;
	}

	/**
	 * Always returns true. A non-empty label list starts with a comma; for example, ",5,8" becomes
	 * "5,8" for the IN clauses.
	 */
	private boolean rollbackInsertData(FormDataInsert formdata) {
		RecordSet rs = new RecordSet();
		String insertlabelids = formdata.getInsertlabelids();
		if (insertlabelids.startsWith(",")) {
			insertlabelids = insertlabelids.substring(1);
			rs.executeSql("delete from htmllabelindex where id in (" + insertlabelids + ")");
			rs.executeSql("delete from htmllabelinfo where indexid in (" + insertlabelids + ")");
		}

		int oldformid = formdata.getOldformid();
		int oldisbill = formdata.getOldisbill();
		int newformid = formdata.getNewformid();
		String maintable = formdata.getMaintable();
		// When there is no old form id or main table, only the label rows are removed.
		if (oldformid == 0 || "".equals(maintable)) {
			return true;
		} else if (oldformid > 0 && oldisbill == 1) {// 若为加到现有单据，删除本次新增的字段
			// The comma-separated ids are split, and empty pieces are skipped. Each added column
			// is dropped from the main table before its field row is deleted.
			String insertfieldids = formdata.getInsertfieldids();
			String[] insertfieldArr = insertfieldids.split(",");
			for (String insertfieldid : insertfieldArr) {
				if ("".equals(insertfieldid)) {
					continue;
				}
				rs.executeSql("select fieldname from workflow_billfield where billid=" + newformid + " and id=" + insertfieldid);
				if (rs.next()) {
					rs.executeSql("alter table " + maintable + " drop column " + rs.getString("fieldname"));
					rs.executeSql("delete from workflow_billfield where billid=" + newformid + " and id=" + insertfieldid);
				}
			}
		} else {// 新建单据，或加入不在本系统的单据，需把数据全部删除一遍
			// Collects the main table plus every detail table recorded for the new bill.
			List<String> allcreatetable = new ArrayList<>();
			allcreatetable.add(maintable);
			rs.executeSql("select tablename from workflow_billdetailtable where billid=" + newformid);
			while (rs.next()) {
				allcreatetable.add(rs.getString("tablename"));
			}

			for (String tablename : allcreatetable) {
				// Names are cut to 30 characters. The sequence name keeps the first 27 and adds
				// "_Id", and the trigger name keeps the first 24 and adds "_Id_Tr", so both stay
				// within 30. For example, a 35-character name gives a 30-character table and a
				// 30-character sequence name.
				tablename = tablename.length() > 30 ? tablename.substring(0, 30) : tablename;
				String tableseq = tablename.length() > 27 ? tablename.substring(0, 27) : tablename;
				tableseq += "_Id";
				String tabletri = tablename.length() > 24 ? tablename.substring(0, 24) : tablename;
				tabletri += "_Id_Tr";
				rs.executeSql("drop table " + tablename);
				// On Oracle only, the sequence and the trigger are dropped if user_sequences or
				// user_triggers lists them.
				if ("oracle".equalsIgnoreCase(rs.getDBType())) {
					rs.executeSql("select 1 from user_sequences where upper(sequence_name)=upper('" + tableseq + "')");
					if (rs.next()) {
						rs.executeSql("drop sequence " + tableseq);
					}
					rs.executeSql("select 1 from user_triggers where upper(trigger_name)=upper('" + tabletri + "')");
					if (rs.next()) {
						// When the original database type is "jc", the trigger drop names the
						// table with "on".
						if ("jc".equalsIgnoreCase(rs.getOrgindbtype())) {
							rs.executeSql("drop trigger " + tabletri + " on " + tablename);
						} else {
							rs.executeSql("drop trigger " + tabletri);
						}
					}
				}
			}
			// Child rows go first, because these subqueries find their field ids in
			// workflow_billfield, which is cleared below.
			rs.executeSql("delete from workflow_selectitem where fieldid in (select id from workflow_billfield where billid=" + newformid + ") and isbill=1");
			rs.executeSql("delete from workflow_specialfield where fieldid in (select id from workflow_billfield where billid=" + newformid + ") and isbill=1");
			rs.executeSql("delete from workflow_formdetailinfo where formid=" + newformid);
			rs.executeSql("delete from workflow_nodehtmllayout where formid=" + newformid + " and isbill=1");
			rs.executeSql("delete from workflow_nodeform_form where formid=" + newformid + " and isbill=1");
			rs.executeSql("delete from workflow_nodeformgroup_form where formid=" + newformid + " and isbill=1");

			rs.executeSql("delete from workflow_billfield where billid=" + newformid);
			rs.executeSql("delete from workflow_billdetailtable where billid=" + newformid);
			rs.executeSql("delete from workflow_bill where id=" + newformid);
		}
		return true;
	}

	/**
	 * A placeholder "virtualnode" has no children, so callers get empty lists.
	 */
	private Element getTrunkNode(String eid) {
		if (trunkNodeMap.containsKey(eid)) {
			return trunkNodeMap.get(eid);
		}
		return new Element("virtualnode");
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	/**
	 * Returns an empty list when the file is not a zip, and null when the extract folder is
	 * missing or cannot be listed. The package is extracted to a sibling folder named after the
	 * zip without ".zip", and any zips found there are unpacked into the same folder.
	 */
	private List<String> dataFielPath(File zipFile) throws Exception {
		List<String> allDataPath = new ArrayList<>();

		String zipFilePath = zipFile.getAbsolutePath();
		new BaseBean().writeLog("1、zipFilePath ==" + zipFilePath);

		if(ZipUtils.checkZip(zipFilePath)){
			String zipFileName = zipFile.getName();
		     if(zipFileName.endsWith(".zip")){
		     	zipFileName = zipFileName.replace(".zip", "");
		     }
			String unZipFilePath = zipFile.getParentFile().getAbsolutePath();
			if(unZipFilePath.endsWith(String.valueOf(File.separatorChar))){
				unZipFilePath = unZipFilePath + zipFileName;
			}else{
				unZipFilePath = unZipFilePath + File.separatorChar + zipFileName;
			}
		     
		    new BaseBean().writeLog("2、unZipFilePath ==" + unZipFilePath);
			ZipUtils.unZip(zipFilePath, unZipFilePath);
			File unZipFile = new File(unZipFilePath);
			if(!unZipFile.exists()){
				return null;
			}
			File[] appZips = unZipFile.listFiles();
			if(appZips == null){
				return null;
			}
			for(File appZip : appZips){
				new BaseBean().writeLog("3、appZip：" + appZip.getAbsolutePath());
				if(ZipUtils.checkZip(appZip.getAbsolutePath())){
					ZipUtils.unZip(appZip.getAbsolutePath(), unZipFilePath);
				}
			}
			
			File[] files = unZipFile.listFiles();
			if(files == null){
				return null;
			}
			for(File f : files){
				String dataPath = findDataPath(f);
				if(!Strings.isNullOrEmpty(dataPath)){
					allDataPath.add(dataPath);
				}
			}
		}
		return allDataPath;
	}
	
	/**
	 * Searches depth-first. The first directory whose path ends in "datas" yields its first listed
	 * entry, and File.listFiles fixes no order. Returns "" when no such directory is found.
	 */
	private String findDataPath(File file){
		if(file.exists() && file.isDirectory()){
			String fileName = file.getAbsolutePath();
			File[] listFiles = file.listFiles();
			if(fileName.endsWith("datas")){
				return listFiles[0].getAbsolutePath();
			}else{
				for(File f : listFiles){
					String path = findDataPath(f);
					if(!Strings.isNullOrEmpty(path)){
						return path;
					}
				}
			}
		}
		
		return "";
	}
	

	/**
	 * get cloud store zip file
	 */
	public File createCloudStoreZipFile(String fileId) {

		InputStream inputStream = ImageFileManager.getInputStreamById(Util.getIntValue(fileId));
		if (inputStream == null)
			return null;

		SystemComInfo syscominfo = new SystemComInfo();
		// Always the same path, formFile/formFile.zip, so each call overwrites the previous zip;
		// the import later deletes this formFile folder.
		String floderPath = FileUpload.getCreateDir(syscominfo.getFilesystem()) + uuidPath + File.separatorChar + "formFile.zip";

		File file = null;
		OutputStream os = null;
		try {
			file = new File(floderPath);
			if (!file.exists()) {
				File parentFile = file.getParentFile();
				parentFile.mkdirs();
				file.createNewFile();
			}

			os = new FileOutputStream(floderPath);
			int n = 0;
			byte[] b = new byte[2048];
			// Copies the stream in 2048-byte chunks until read returns -1.
			while ((n = inputStream.read(b)) != -1) {
				os.write(b, 0, n);
			}
			os.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
			try {
				inputStream.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Deletes contents first, because a directory can only be removed once it is empty. When
	 * listFiles returns null, a single delete is attempted.
	 */
	private void deleteDir(String dirPath) {
		File file = new File(dirPath);
		if (file.isFile()) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (files == null) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					deleteDir(files[i].getAbsolutePath());
				}
				file.delete();
			}
		}
	}
}
