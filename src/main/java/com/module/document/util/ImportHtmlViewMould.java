/*
 * Imports document view templates from a zip archive into the DocMould table. The archive comes
 * either from a path on disk or from a stored image file id. toImport picks a subcompany, copies
 * the archive into a new UUID-named folder under ExportHtmlViewMould's root path and unzips it.
 * Each top-level directory is then handled in one of two ways: any nested zips inside it are each
 * imported as one template, and a directory with none is imported itself. getDataPath finds the
 * folder that holds "datas", and doImport reads the name and content files, stores pictures
 * through getPic, inserts the row and looks up its id. Each temporary folder created is recorded
 * and removed in a finally block.
 */
package com.module.document.util;

import com.pritavel.dev.dao.EcodeModuleDao;
import com.weaver.system.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

import weaver.conn.RecordSet;
import weaver.docs.mould.DocMouldComInfo;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.TimeUtil;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.hrm.company.SubCompanyComInfo;
import weaver.hrm.moduledetach.ManageDetachComInfo;

public class ImportHtmlViewMould extends BaseBean {
	
	/**
	 * Delegates with an empty cloud path, no template name and a null user, so the template name
	 * comes from the archive's name file.
	 */
	public Map<String, String> toImport(int fileid, int subcompanyid) {
		return toImport(fileid, "", subcompanyid, "", null);
	}
	
	public Map<String, String> toImport(int fileid, int subcompanyid, String mouldName){
		return toImport(fileid, "", subcompanyid, mouldName, null);
	}
	
    /**
     * Passing -1 as the file id makes the main method read the archive from cloudFilepath instead
     * of the image file store.
     */
    public Map<String, String>  toImport(String cloudFilepath, int subcompanyid, String mouldName, User user){
    	return toImport(-1, cloudFilepath, subcompanyid, mouldName, user);
    }

	/**
	 * The returned map always has "status" ("1" success, "0" failure) and on failure usually a
	 * "msg" text.
	 */
	public Map<String, String> toImport(int fileid, String cloudFilepath, int subcompanyid, String mouldName, User user) {
        //是否开启了文档分部
        SubCompanyComInfo subCompanyComInfo = new SubCompanyComInfo();
        String defaultSubCompanyId = "";

        ManageDetachComInfo detachComInfo = new ManageDetachComInfo();
        boolean isUseDocManageDetach = detachComInfo.isUseDocManageDetach();
        defaultSubCompanyId = isUseDocManageDetach ? detachComInfo.getDocdftsubcomid() : "0";
        String subcompanyId = "";
        // A subcompany is only resolved when document detach is on and the caller passed no
        // positive id.
        if (isUseDocManageDetach && subcompanyid <= 0) {
            // subcompanyId is still blank here, so the rights lookup in the else branch runs only
            // when no default subcompany is configured.
            if (!StringUtils.isBlank(subcompanyId) || !StringUtils.isBlank(defaultSubCompanyId)) {

            } else {
                String subcompanyIds = null;
                try {
                    subcompanyIds = subCompanyComInfo.getRightSubCompany(user.getUID(),
                            "DocSecCategoryAdd:Add",  -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!StringUtils.isBlank(subcompanyIds)) {
                    // Takes the first id of a comma list, e.g. "12,34" gives "12".
                    subcompanyId = subcompanyIds.contains(",") ? subcompanyIds.substring(0, subcompanyIds.indexOf(",")) : subcompanyIds;
                }
            }

            if (StringUtils.isBlank(subcompanyId) && !StringUtils.isBlank(defaultSubCompanyId)) {
                subcompanyId=defaultSubCompanyId;
            }
            subcompanyid = Util.getIntValue(subcompanyId);
        }

        Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("status", "0");
		InputStream is = null;
		ExportHtmlViewMould ehvm = new ExportHtmlViewMould();
		// A file id of -1 with a non-empty path reads from disk; anything else loads the archive
		// through ImageFileManager.
		if(fileid == -1 && !cloudFilepath.isEmpty()){
			File file = new File(cloudFilepath);
			String name = file.getName().toLowerCase();
	    	
	    	if(!name.endsWith(".zip")){
	    		dataMap.put("msg", "不是压缩包文件!");
				return dataMap;
	    	}
	    	try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			ImageFileManager ifm = new ImageFileManager();
			ifm.getImageFileInfoById(fileid);
	    	String name = ifm.getImageFileName().toLowerCase();
	    	
	    	if(!name.endsWith(".zip")){
	    		dataMap.put("msg", "不是压缩包文件!");
				return dataMap;
	    	}
	    	is = ifm.getInputStream();
		}
		
		// A FileNotFoundException above leaves the stream null, so that case ends here.
		if(is == null){
			dataMap.put("msg", "没找到该文件!");
			return dataMap;
		}

		String rootPath = ehvm.getRootPath();
		// A random folder name keeps concurrent imports from sharing or deleting each other's
		// files.
		String folderName = UUID.randomUUID().toString();
		String folderPath = rootPath + File.separator + folderName;
		List<String> folderPaths = new ArrayList<String>();
		try {
			File folder = new File(folderPath);
			folder.mkdirs();
			// Paths are recorded as soon as they exist so the finally block removes them even when
			// a later step fails.
			folderPaths.add(folderPath);
			
			boolean flag = ehvm.writeFile(is, folderPath + File.separator + folderName + ".zip");
			folderPaths.add(folderPath + File.separator + folderName + ".zip");
			
			if(!flag){
				dataMap.put("msg", "压缩包临时文件生成失败!");
				return dataMap;
			}
			int errSize = 0;
			int successSize = 0;
			ZipUtils.unZip(folderPath + File.separator + folderName + ".zip", folderPath);
			File file = new File(folderPath);
			File[] files = file.listFiles();
			// Template names are matched to nested archives in order. For "A,B" with three nested
			// zips, the names used are A, B, B, because an index past the end reuses the last
			// name.
			String[] mouldnameList = mouldName.split(",");
            int nameLen = mouldnameList.length;
            int i = 0;
            String mouldname = mouldName;
			for(File f : files){
				String filename = f.getName();
				// Skips the copied archive itself and any loose files; only directories are
				// searched.
				if(filename.equals(folderName + ".zip") || !f.isDirectory()){
					continue;
				}
				boolean fromCloud = false;
				for(File f2 : f.listFiles()){
					String filename2 = f2.getName().toLowerCase();
					if(filename2.endsWith(".zip")){
						fromCloud = true;
						folderPath = rootPath + File.separator + UUID.randomUUID().toString();
						File f0 = new File(folderPath);
						f0.mkdirs();
						folderPaths.add(folderPath);
						ZipUtils.unZip(f2.getAbsolutePath(), folderPath);
						// An empty result here makes doImport report that no "datas" folder was
						// found.
						folderPath = getDataPath(folderPath);
						if(i > nameLen-1){
                            mouldname = mouldnameList[nameLen-1];
                        } else {
                            mouldname = mouldnameList[i];
                        }
						Map<String, String> _dataMap = doImport(folderPath, subcompanyid, mouldname);
						i++;
						if (null != _dataMap) {
							if("1".equals(_dataMap.get("status"))){
								successSize++;
							} else {
								writeLog("^^^^^^^^^^ImportHtmlViewMould(doImport)^^^^^^^^(" + folderPath + ")" + _dataMap);
								errSize++;
							}
						}

						// Status reflects the running totals, so one failed nested import keeps
						// status "0" for the rest of the run, with a message such as "成功:2,失败:1".
						if(errSize > 0){
							dataMap.put("status", "0");
							dataMap.put("msg", "成功:" + successSize + ",失败:" + errSize);
						} else {
							dataMap.put("status", "1");

							try {
                                // Registers each successfully imported template in a module
                                // folder; errors here are printed and do not change the import
                                // status.
                                String moduleId = _dataMap.get("mouldid");
                                String moduleName = _dataMap.get("name");
                                if(StringUtils.isNotBlank(moduleId)){
                                    int mid = Integer.valueOf(moduleId);
                                    EcodeModuleDao ecodeModuleDao = new EcodeModuleDao();
                                    ecodeModuleDao.importToFolder(mid, moduleName,"docViewTemplate",user);
								}
							} catch (Exception e){
							    e.printStackTrace();
							}
                        }
					}
				}
				// A directory without nested zips is imported as a single template under the full
				// mouldName and returned at once. Later directories and the cache removal below
				// are then not reached, though the finally block still cleans up.
				if(!fromCloud){
					folderPath = getDataPath(f.getAbsolutePath());
					return doImport(folderPath, subcompanyid, mouldName);
				}
			}
			
			// Drops cached template data after the nested imports so that lookups see the new
			// rows.
			DocMouldComInfo dmc = new DocMouldComInfo();
			dmc.removeDocMouldCache();
			return dataMap;
		} catch (Exception e) {
			writeLog("^^^^^^^^^ImportHtmlViewMould(doImport)^^^^^^^^^^^e=" + e);
			e.printStackTrace();
		} finally {
			for(String filePath : folderPaths){
				delTempFile(filePath);
			}
		}  
		// Reached only when an exception was caught above.
		dataMap.put("msg", "导入异常!");
		return dataMap;
	}
	
    /**
     * Deletes only paths under the export root path; anything else, null or empty is ignored.
     * Directories are removed recursively.
     */
    public void delTempFile(String filepath) {
    	writeLog("^^^^^^^^delTempFile(" + filepath + ")^^^^^^^^");
    	if(filepath == null || filepath.isEmpty()){
    		return;
    	}
    	
    	if(!filepath.startsWith((new ExportHtmlViewMould()).getRootPath())){
    		return;
    	}
    	
    	File file = new File(filepath);
    	if(file.exists()){
    		try {
    			if(file.isDirectory()){
    				FileUtils.deleteDirectory(file);
    			} else {
    				file.delete();
    			}
			} catch (Exception e) {
				writeLog("^^^^^^^^^ImportHtmlViewMould(delTempFile)^^^^^^^^^^^e=" + e);
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Depth-first search that returns the parent of the first directory named "datas". For
     * example, root/pkg/datas gives root/pkg. Files, and trees without one, give "". Which match
     * wins depends on listFiles order.
     */
    public String getDataPath(String filepath){
    	File f = new File(filepath);
    	if(f.isDirectory() && f.getName().equals("datas")){
    		return f.getParent();
    	}
    	
    	if(f.isFile()){
    		return "";
    	}
    	
    	File[] files = f.listFiles();
    	for(File file : files){
    		String datasPath = getDataPath(file.getAbsolutePath());
    		if(!datasPath.isEmpty()){
    			return datasPath;
    		}
    	}
    	return "";
    }
    
    /**
     * Expects the folder that contains "datas". Fails with status "0" if the path is empty or
     * either the name file or the content file is missing.
     */
    public Map<String, String> doImport(String folderPath, int subcompanyid, String mouldName){
    	Map<String, String> dataMap = new HashMap<String, String>();
    	if(folderPath.isEmpty()){
    		dataMap.put("msg", "压缩包中未找到datas!");
    		dataMap.put("status", "0");
    		writeLog("^^^^^^^doImport(" + folderPath + ")^^^^^^^^^^^");
			return dataMap;
    	}
    	folderPath += File.separator + "datas";
    	
    	File nameFile = new File(folderPath + File.separator + ExportHtmlViewMould.MOULD_NAME);
    	File txtFile = new File(folderPath + File.separator + ExportHtmlViewMould.CONTENT_NAME);
    	
    	if(!(nameFile.exists() && txtFile.exists())){
    		dataMap.put("msg", "压缩包中未找到模板文件!");
    		dataMap.put("status", "0");
    		writeLog("^^^^^^^doImport(" + folderPath + ")^^^^^^^^^^^");
			return dataMap;
    	}
    	
    	// A caller-supplied name takes precedence over the name stored in the archive.
    	if(mouldName == null || mouldName.isEmpty()){
    		mouldName = getTxt(nameFile);
    	}
    	String mouldTxt = getTxt(txtFile);
    	
    	mouldTxt = getPic(mouldTxt, folderPath);
    	
    	String date = TimeUtil.getCurrentDateString();
		RecordSet rs = new RecordSet();
		// The subcompany column is only written when a positive id is given.
		if(subcompanyid > 0){
			rs.executeUpdate("insert into DocMould(mouldname,mouldType,lastModTime,mouldtext,subcompanyid) values(?,?,?,?,?)", new Object[] {mouldName, 0, date, mouldTxt, subcompanyid});
		} else {
			rs.executeUpdate("insert into DocMould(mouldname,mouldType,lastModTime,mouldtext) values(?,?,?,?)", new Object[] {mouldName, 0, date, mouldTxt});
		}
		
		String mouldid = "";
		// The new id is found by name and the current date, newest first, so the highest matching
		// id is taken when same-named templates were added the same day.
		String sql = "select id from DocMould where mouldname=? and lastModTime = ? order by id desc";
		rs.executeQuery(sql, new Object[] {mouldName, date});
		
		if(rs.next()){
			mouldid = Util.null2String(rs.getString("id"));
		}

		dataMap.put("status", "1");
		dataMap.put("mouldid", mouldid);
        dataMap.put("name", mouldName);
		return dataMap;
    }
    
    /**
     * Reads the whole file in 2048-byte chunks and decodes it as UTF-8; any error is logged and
     * yields "".
     */
    public String getTxt(File file){
    	InputStream is = null;
    	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
    	try {
    		is = new FileInputStream(file);

			int n = 0;
			byte[] b = new byte[2048];
			while((n = is.read(b)) != -1){
				bytestream.write(b, 0, n);
			}
			byte[] data = bytestream.toByteArray();
			bytestream.flush();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			writeLog("^^^^^^^getTxt^^^^^^^^e=" +e);
			return "";
		} finally{
			try {
				bytestream.close();
			} catch (Exception e) {}
			try {
				if(is != null){
					is.close();
				}
			} catch (Exception e2) {}
		}
    }
    
    /**
     * Stores each picture file in the folder as an image file and replaces every occurrence of its
     * file name in the text with a download URL. For example, "a.png" saved as id 57 becomes
     * "/weaver/weaver.file.FileDownload?fileid=57". A picture that fails is logged and its name is
     * left unchanged.
     */
    public String getPic(String txt, String folderPath){
    	File folder = new File(folderPath);
    	File[] files = folder.listFiles();
    	ExportHtmlViewMould ehvm = new ExportHtmlViewMould();
    	for(File file : files){
    		String filename = file.getName();
    		if(!ehvm.isPic(filename)){
    			continue;
    		}
    		InputStream is = null;
        	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        	try {
        		is = new FileInputStream(file);

    			int n = 0;
    			byte[] b = new byte[2048];
    			while((n = is.read(b)) != -1){
    				bytestream.write(b, 0, n);
    			}
    			byte[] data = bytestream.toByteArray();
    			bytestream.flush();
    			
    			ImageFileManager ifm = new ImageFileManager();
    			ifm.setData(data);
    			ifm.setImagFileName(filename);
    			int fileid = ifm.saveImageFile();
    			// Replacement is plain text matching, so the file name is swapped wherever it
    			// appears in the template text.
    			txt = txt.replace(filename, "/weaver/weaver.file.FileDownload?fileid="+fileid);
    		} catch (Exception e) {
    			e.printStackTrace();
    			writeLog("^^^^^^^getPic^^^^^^^^e=" +e);
    		} finally{
    			try {
    				bytestream.close();
    			} catch (Exception e) {}
    			try {
    				if(is != null){
    					is.close();
    				}
    			} catch (Exception e2) {}
    		}
    	}
    	return txt;
    }
}
