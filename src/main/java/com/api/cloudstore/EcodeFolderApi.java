/*
 * Serves REST endpoints under /ecode/type that manage a tree of types and code folders: rendering
 * the tree, creating, renaming, pinning, deleting and recovering types, copying or cutting
 * folders, files and types, exporting and importing zip packages, toggling debug mode and building
 * upgrade packages. Every method follows the same pattern. It builds a result map with status and
 * api_status set to true, resolves the user from the request and returns hasRight false when the
 * user check fails. It then validates parameters, asks AuthorityManager for a permission string
 * where needed, and delegates to DAOs or services before serializing the map to JSON. Errors are
 * caught locally: an EcodeException contributes its enum's code and message, any other exception
 * contributes ERROR, and status stays true while api_status becomes false. DAOs and managers are
 * created per request, and several changes end with EcodeManager.updateSync.
 */
package com.api.cloudstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.bean.FolderType;
import com.pritavel.dev.bean.Permission;
import com.pritavel.dev.constant.PathConst;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.CodeSegmentDao;
import com.pritavel.dev.dao.EcodeTreeDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.PermissionDao;
import com.pritavel.dev.entry.AuthorityManager;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.entry.PluginManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.CodingService;
import com.pritavel.dev.service.impl.CompatibleService;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;
import com.weaver.general.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;

/**
 * Every route below is relative to /ecode/type. The class has no fields, so no state is shared
 * between requests apart from what the static EcodeManager calls hold.
 */
@Path("/ecode/type")
public class EcodeFolderApi {

//目录树渲染
@GET
@Path("/tree")
@Produces({MediaType.TEXT_PLAIN})
public String tree(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	// The map starts as a success. Later steps only add data or flip api_status to false, and
	// status stays true even on failure, so clients must read api_status to tell the outcome.
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		
		User user = HrmUserVarify.getUser(request, response);
		// A failed user check returns early with only status, api_status and hasRight false. It
		// carries no code or msg, unlike the exception paths.
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		CodeFolderDao folderDao = new CodeFolderDao();
		FolderTypeDao typeDao = new FolderTypeDao();
		
		String typeId = request.getParameter("typeId");
		String folderId = request.getParameter("folderId");
		EcodeTreeDao treeDao = new EcodeTreeDao();
		
		String orderBy = request.getParameter("orderBy");

		// Which view is returned depends on which ids are present. Neither id gives the root view,
		// only folderId gives a folder subtree, and only typeId gives a type subtree. Both ids
		// fall into the last branch. For example, typeId=5 with a blank folderId takes the third
		// branch.
		if(StringUtils.isBlank(folderId) && StringUtils.isBlank(typeId)) {
			
			// Only admins get the "system" folder. A non-admin response has no "system" or
			// "systemTime" key, only the type list.
			if(EcodeUtil.isAdmin(user)) {
				long bt1 = System.currentTimeMillis();				
				Folder folder = folderDao.systemFolder();
				long bt2 = System.currentTimeMillis();
				result.put("system", folder);
				// The timing string is built left to right: the long difference is computed first
				// and then concatenated. For example, bt1=1000 and bt2=1012 give "12ms".
				result.put("systemTime", bt2 - bt1 + "ms");
			}
			
			long bt1 = System.currentTimeMillis();
			// The type list is built for the given user, with null passed as the first argument to
			// typeList.
			List<FolderType> typeList = typeDao.typeList(null, user);
			long bt2 = System.currentTimeMillis();
			result.put("typeList", typeList);
			result.put("typeListTime", bt2 - bt1 + "ms");
		
		}else if(StringUtils.isBlank(typeId)) {
			
			long bt1 = System.currentTimeMillis();
			// putAll copies whatever keys folderTree returns straight into the top-level response,
			// so any returned key with the same name as a default (status, api_status) replaces
			// it.
			result.putAll(treeDao.folderTree(user, folderId));
			long bt2 = System.currentTimeMillis();
			result.put("folderTreeTime", bt2 - bt1 + "ms");
		
		}else if(StringUtils.isBlank(folderId)) {
			
			long bt1 = System.currentTimeMillis();
			// typeTree's map is merged the same way as folderTree's, and its timing goes under its
			// own key.
			result.putAll(treeDao.typeTree(user, typeId));
			long bt2 = System.currentTimeMillis();
			result.put("typeTreeTime", bt2 - bt1 + "ms");
		
		}else {
			// Supplying both ids is rejected without throwing: api_status false and the
			// INVALID_PARAMS code and message are set directly, and the method still reaches the
			// final return.
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.INVALID_PARAMS.getCode());
			result.put("msg", ExceptionEnum.INVALID_PARAMS.getMessage());
		}
		
		long time2 = System.currentTimeMillis();
		long time3 = System.currentTimeMillis();
		result.put("initTime", time3 - time2 + "ms");
	
	} catch (Exception e) {
		// Any exception from the DAOs lands here and is reported as the generic ERROR code. The
		// stack trace goes to standard error only.
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	
	return JSON.toJSONString(result);
}

@POST
@Path("/add")
@Produces({MediaType.TEXT_PLAIN})
public String add(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		String name = request.getParameter("name");
		String parentId = request.getParameter("parentId");
		
		// The opermitForbidden check runs only when parentId has UUID format. A forbidden parent
		// aborts with OPERATING_NOT_PERMIT before the blank and path checks. Non-UUID ids skip
		// this check.
		if(EcodeUtil.uuidFormat(parentId)) {
			if(EcodeUtil.opermitForbidden(parentId)) {
				throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
			}
		}
		
		// A blank parent means creating at the top level, which only admins may do. parentId is
		// rewritten to "root" first, so it passes the path check below and matches the root
		// comparison that follows.
		if(StringUtils.isBlank(parentId)) {
			parentId = "root";
			if(!EcodeUtil.isAdmin(user)) {
				result.put("hasRight", false);
				return JSON.toJSONString(result);
			}
		}
		
		// Both values go through SecurityMethodUtil.isValidPath, and a failure raises
		// ILLEGAL_PARAMS, which the EcodeException handler turns into code and msg.
		if(!SecurityMethodUtil.isValidPath(name) || !SecurityMethodUtil.isValidPath(parentId)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
		
		AuthorityManager authorityManager = new AuthorityManager();
		FolderTypeDao typeDao = new FolderTypeDao();
		
		// A non-root parent must exist, otherwise INVALID_PARAMS is raised. The user also needs
		// editable, deletable or configuration on that parent type; any other string, including
		// null, returns hasRight false.
		if(!"root".equals(parentId)) {
			FolderType parent = typeDao.get(parentId);
			if(parent == null) {
				throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
			}else {
				String permission = authorityManager.hasRightByType(parentId,user);
				if(!"editable".equals(permission) && !"deletable".equals(permission) && !"configuration".equals(permission)) {
					result.put("hasRight", false);
					return JSON.toJSONString(result);
				}
			}
			
		}
		
		FolderType type = new FolderType();
		type.setName(name);
		type.setCreater(user.getUID());
		type.setParentId(parentId);
		
		// insert returns the new type's id and records the client IP taken from the request.
		String id = typeDao.insert(type,EcodeUtil.clientIp(request));
		
		// The creator is granted configuration on the new type. The null folderId and the typeId
		// together make this a type-level grant, marked with status "creator". The grant is
		// written after the insert, so if PermissionDao.add throws, the type already exists and
		// the response reports ERROR.
		Permission per = new Permission();
		per.setFolderId(null);
		per.setTypeId(id);
		per.setObjectId(String.valueOf(user.getUID()));
		per.setObjectType("user");
		per.setPermission("configuration");
		per.setStatus("creator");
		
		PermissionDao dao = new PermissionDao();
		dao.add(per);
		
		// The new id is returned only when both the insert and the grant succeed.
		result.put("id", id);
	} catch (EcodeException e) {
		// An EcodeException carries its own enum, so the client sees the specific reason (for
		// example ILLEGAL_PARAMS) instead of the generic ERROR used in the next handler.
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/updateName")
@Produces({MediaType.TEXT_PLAIN})
public String updateName(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
        if(!EcodeUtil.checkUser(user)) {
            result.put("hasRight", false);
            return JSON.toJSONString(result);
        }
        String id = request.getParameter("id"); 
        String name = request.getParameter("name"); //校验合法
        // Both id and name are validated before the permission lookup, so a malformed id never
        // reaches AuthorityManager.
        if(!SecurityMethodUtil.isValidPath(id) || !SecurityMethodUtil.isValidPath(name)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        FolderTypeDao typeDao = new FolderTypeDao();
        AuthorityManager authorityManager = new AuthorityManager();
        String permission = authorityManager.hasRightByType(id,user);
        // Renaming accepts any of the three permission levels: editable, deletable or
        // configuration. Anything else returns hasRight false without touching the type.
        if(!"editable".equals(permission) && !"deletable".equals(permission) && !"configuration".equals(permission)) {
            result.put("hasRight", false);
            return JSON.toJSONString(result);
        }
        // The rename is attributed to the user's UID and client IP.
        typeDao.updateTypeName(id, name,user.getUID(),EcodeUtil.clientIp(request));
        
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/logicalDelete")
@Produces({MediaType.TEXT_PLAIN})
public String logicalDelete(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
    	if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
    	
        String id = request.getParameter("id");  //校验合法性
        
        // An invalid id raises ILLEGAL_PARAMS before any DAO is consulted.
        if(!SecurityMethodUtil.isValidPath(id)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        //验证是否官方插件目录，若是则禁止删除
        FolderTypeDao typeDao = new FolderTypeDao();
        // A type that isOfficialPlugin reports as official is refused with UNDELETABLE before
        // permissions are evaluated, so even a holder of configuration cannot delete it.
        if(typeDao.isOfficialPlugin(id)) {
        	throw new EcodeException(ExceptionEnum.UNDELETABLE);
        }
        
        int userId = user.getUID();
        AuthorityManager manager = new AuthorityManager();
		String permission = manager.hasRightByType(id,user);
      
      //根据是否开启数据权限判断可删除的权限
      if(!EcodeManager.dataAuthorityAlive()) {
    	  // With data authority off, configuration or deletable is enough. With it on (the else
    	  // branch), only deletable is accepted. For example, a user holding only "configuration"
    	  // can delete here but gets hasRight false when data authority is on.
    	  if("configuration".equals(permission) || "deletable".equals(permission)) {
    		  //顺带将所有下级文件夹也一起放至回收站(包括所有文件夹以及文件夹下的文件)
    	      typeDao.logicalDelete(id, userId,EcodeUtil.clientIp(request));
    	      // updateSync runs only after the delete has returned, so a throwing delete leaves
    	      // the sync step unrun.
    	      EcodeManager.updateSync();
    	  }else {
    		  result.put("hasRight", false);
              return JSON.toJSONString(result);
    	  }
        }else {
        	// This is the data-authority branch: only the exact string "deletable" passes.
        	if(!"deletable".equals(permission)) {
        		result.put("hasRight", false);
                return JSON.toJSONString(result);
        	}
			//顺带将所有下级文件夹也一起放至回收站(包括所有文件夹以及文件夹下的文件)
			typeDao.logicalDelete(id, userId,EcodeUtil.clientIp(request));
			EcodeManager.updateSync();
        }
        
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/physicalDelete")
@Produces({MediaType.TEXT_PLAIN})
public String physicalDelete(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
    	if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
    	
    	//只有管理员可进行物理删除
    	if(!EcodeUtil.isAdmin(user)) {
    		// Physical deletion is for admins only, and this check happens before the id is even
    		// read.
    		result.put("hasRight", false);
    		return JSON.toJSONString(result);
    	}
    	
        String id = request.getParameter("id");  //校验合法性
        
        if(!SecurityMethodUtil.isValidPath(id)) {
			throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        //验证是否官方插件目录，若是则禁止删除
        FolderTypeDao typeDao = new FolderTypeDao();
        // Official plugin types are protected here the same way as in logical deletion.
        if(typeDao.isOfficialPlugin(id)) {
        	throw new EcodeException(ExceptionEnum.UNDELETABLE);
        }
        
        int userId = user.getUID();
        AuthorityManager manager = new AuthorityManager();
		// The permission is always fetched but is used only in the data-authority branch below.
		String permission = manager.hasRightByType(id,user);
      
      //开启数据权限时需校验可删除的权限
      if(!EcodeManager.dataAuthorityAlive()) {
    	  //顺带将所有下级文件夹也一起删除(包括所有文件夹以及文件夹下的文件)
    	  typeDao.physicalDelete(id, userId);
          // With data authority off, being an admin is sufficient and the permission string is not
          // consulted.
          EcodeManager.updateSync();
      }else {
    	//顺带将所有下级文件夹也一起删除(包括所有文件夹以及文件夹下的文件)
			if(!"configuration".equals(permission) && !"deletable".equals(permission)) {
        		// With data authority on, configuration or deletable is required. Unlike the
        		// logical delete's data-authority branch, configuration alone is accepted here.
        		result.put("hasRight", false);
                return JSON.toJSONString(result);
        	}else {
        		typeDao.physicalDelete(id, userId);
                EcodeManager.updateSync();
        	}
        }
        
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/logicalRecover")
@Produces({MediaType.TEXT_PLAIN})
public String logicalRecover(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
    	if(!EcodeUtil.checkUser(user)) {
            result.put("hasRight", false);
            return JSON.toJSONString(result);
        }
    	String id = request.getParameter("id");  //校验合法性
        if(!SecurityMethodUtil.isValidPath(id)) {
	        throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        int userId = user.getUID();
    	FolderTypeDao typeDao = new FolderTypeDao();
    	AuthorityManager manager = new AuthorityManager();
    	// Recovery requires configuration or deletable regardless of whether data authority is on.
    	String permission = manager.hasRightByType(id,user);
    	// Any other permission value, including null, returns hasRight false before logicalRecover
    	// runs. Unlike the delete endpoints, recovery is not followed by updateSync.
    	if(!"configuration".equals(permission) && !"deletable".equals(permission)) {
    		result.put("hasRight", false);
    		return JSON.toJSONString(result);
    	}
    	//顺带将所有下级文件夹也一起恢复(包括所有文件夹以及文件夹下的文件)
    	typeDao.logicalRecover(id, userId);
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/topping")
@Produces({MediaType.TEXT_PLAIN})
public String topping(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
    try {
    	User user = HrmUserVarify.getUser(request, response);
    	if(!EcodeUtil.checkUser(user)) {
    		result.put("hasRight", false);
    		return JSON.toJSONString(result);
    	}
    	String id = request.getParameter("id");  //校验合法性
        if(!SecurityMethodUtil.isValidPath(id)) {
	        throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        FolderTypeDao typeDao = new FolderTypeDao();
        
        AuthorityManager manager = new AuthorityManager();
        // Pinning a type accepts the same three permission levels as renaming.
        String permission = manager.hasRightByType(id,user);
        if(!"editable".equals(permission) && !"deletable".equals(permission) && !"configuration".equals(permission)) {
            result.put("hasRight", false);
            return JSON.toJSONString(result);
        }
        // Only the id is passed to topping; the user and IP are not recorded for this operation.
        typeDao.topping(id);
        
	}catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/copyFile")
@Produces({MediaType.TEXT_PLAIN})
public String copyFile(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		String id = request.getParameter("id"); 
        String folderId = request.getParameter("folderId");  //校验合法性
        // id names the code file to copy and folderId the destination. Both must pass path
        // validation.
        if(!SecurityMethodUtil.isValidPath(id) || !SecurityMethodUtil.isValidPath(folderId)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        CodeFolderDao folderDao = new CodeFolderDao();
        // Copying into a default folder, or copying a default file, is refused with
        // OPERATING_NOT_PERMIT. The folder check runs first, so a request that fails both gets the
        // same error.
        boolean isDefaultFolder = folderDao.isDefaultFolder(folderId);
        if(isDefaultFolder) {
        	throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
        }
        
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        boolean isDefaultFile = segmentDao.isDefaultFile(id);
        if(isDefaultFile) {
        	throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
        }
        
        // The copy is attributed to the user's UID and client IP, and no updateSync follows it.
        segmentDao.copyFile(id,folderId,user.getUID(),EcodeUtil.clientIp(request));
	}catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/copyFolder")
@Produces({MediaType.TEXT_PLAIN})
public String copyFolder(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		int uid = user.getUID();
		String folderId = request.getParameter("folderId"); //复制的文件夹
        String targetId = request.getParameter("targetId");  //目标文件夹ID或者分布类型ID
        String cutting = request.getParameter("cutting");  //是否为剪切
        
        if(!SecurityMethodUtil.isValidPath(folderId) || !SecurityMethodUtil.isValidPath(targetId)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        CodeSegmentDao segmentDao = new CodeSegmentDao();
        CodeFolderDao folderDao = new CodeFolderDao();
        FolderTypeDao typeDao = new FolderTypeDao();
        
        //判断如果是默认文件夹则不进行移动
        Folder folder = folderDao.getFolder(folderId);
        // A missing source folder gives INVALID_PARAMS. Folders whose attribute is "resource" or
        // "config" cannot be copied or moved.
        if(folder == null) {
        	throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }else {
        	String attribute = folder.getAttribute();
        	if("resource".equals(attribute) || "config".equals(attribute)) {
        		throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
        	}
        }
        
        // A source folder whose grand flag is "y" is also refused.
        if("y".equals(folder.getGrand())) {
        	throw new EcodeException(ExceptionEnum.OPERATING_NOT_PERMIT);
        }
        // Only a cut (cutting exactly "y") checks the source side. The top-level folder of the
        // source must not be locked (LOCKED_FOLDER otherwise), and the user needs editable,
        // deletable or configuration on that top-level folder. A plain copy, with cutting "n" or
        // absent, skips both checks.
        if("y".equals(cutting)) {
        	String rootFolder = folderDao.getRootFolder(folderId);
        	if(folderDao.islocked(rootFolder)) {
        		throw new EcodeException(ExceptionEnum.LOCKED_FOLDER);
        	}
        	String permission = new AuthorityManager().hasRightByFolder(rootFolder, user);
        	if(!"editable".equals(permission) && !"deletable".equals(permission) && !"configuration".equals(permission)) {
        		result.put("hasRight", false);
        		return JSON.toJSONString(result);
        	}
        }
        
        // writeFile decides whether updateSync runs at the end. It becomes true only when
        // autoRelease reports true for the folder that received the copy.
        boolean writeFile = false,folderExist = false;
        
        if(StringUtils.isNotBlank(targetId)) {
        	
        	// The source folder's sub-id list serves as a guard against placing the folder inside
        	// its own subtree.
        	List<String> subIdList = folderDao.getSubIdList(folderId);

        	// If the target is in the source's sub-id list, the request fails with ILLEGAL_COPY
        	// before anything is written.
        	if(subIdList.contains(targetId)) {
        		throw new EcodeException(ExceptionEnum.ILLEGAL_COPY);
        	}
        	
        	//注意：此处判断targetId是否为种子分布类型ID或者文件夹ID
        	boolean typeExist = typeDao.typeExist(targetId);
        	// The target may be a type id or a folder id, and both lookups run on the same value.
        	folderExist = folderDao.checkFolderExist(targetId);
        	
        	// If neither lookup finds the id, the request fails with INVALID_PARAMS.
        	if(!typeExist && !folderExist) {
        		throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        	}else {
	        	// The two checks are independent ifs. Only a folder target can set writeFile, so
	        	// copying into a type never triggers updateSync.
	        	if(typeExist) {
	        		segmentDao.copyFolder2Type(folderId,targetId, cutting,uid);
	            }
	            if(folderExist) {
	            	segmentDao.copyFolder2Folder(folderId,targetId, cutting,uid);
	            	//判断是否写入临时文件
					writeFile = folderDao.autoRelease(targetId);
	            }
        	}
        	
        }else {
        	// Without a target, the source id alone goes to copyFolder, and autoRelease is checked
        	// on the source folder instead.
        	segmentDao.copyFolder(folderId, cutting,uid);
        	writeFile = folderDao.autoRelease(folderId);
        }

        // Sync runs only when auto-release applies to the folder that received the copy.
        if(writeFile) {
			EcodeManager.updateSync();
		}
        
	}catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

/**
 * 
 * 复制种子分布类型至目标分布类型下
 * @param request
 * @param response
 * @return
 */
@POST
@Path("/copyType")
@Produces({MediaType.TEXT_PLAIN})
public String copyType(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		int userId = user.getUID();
		String typeId = request.getParameter("typeId"); 
        String targetId = request.getParameter("targetId");  //校验合法性
        String cutting = request.getParameter("cutting");
        
        if(!SecurityMethodUtil.isValidPath(typeId) || !SecurityMethodUtil.isValidPath(targetId)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        FolderTypeDao typeDao = new FolderTypeDao();
        
        // If the target type is in the id list returned for the source type, the copy is refused
        // with ILLEGAL_COPY.
        List<String> subIdList = typeDao.getTypeIdList(typeId);
        if(subIdList.contains(targetId)) {
    		throw new EcodeException(ExceptionEnum.ILLEGAL_COPY);
    	}
        
        // cutting is passed through unchanged, so its interpretation (copy or move) is left
        // entirely to FolderTypeDao.copyType.
        typeDao.copyType(typeId, targetId, cutting,userId);
        
        
	}catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

/**
 * 
 * 配置种子分布类型的自动发布开关
 * @param request
 * @param response
 * @return
 */
@POST
@Path("/allowRelease")
@Produces({MediaType.TEXT_PLAIN})
public String allowRelease(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		String typeId = request.getParameter("typeId"); 
        String allowRelease = request.getParameter("allowRelease");  //校验合法性
        
        // Only typeId is validated. allowRelease is forwarded as received, possibly null.
        if(!SecurityMethodUtil.isValidPath(typeId)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
        
        FolderTypeDao typeDao = new FolderTypeDao();

        // The switch value reaches allowRelease without any permission lookup in this method.
        typeDao.allowRelease(typeId, allowRelease);
		
	}catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}
	
/**
 * 
 * 导出源码
 * @param request
 * @param response
 * @return
 */
@POST
@Path("/export")
@Produces({MediaType.TEXT_PLAIN})
public String export(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
        String folderIds = request.getParameter("folderIds");  //校验合法性
        String islocked = request.getParameter("islocked");
        
        // Only the exact string "y" marks the export as locked. "true" counts as false here,
        // unlike in upgradePackage.
        boolean islockedFlag = "y".equals(islocked) ? true:false;
        
        // folderIds is validated as one comma-separated string before it is split.
        if(!SecurityMethodUtil.isValidPath(folderIds)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}

        // For example, "a,b" yields two ids. Each is checked with checkGrand, and any match aborts
        // the whole export with APP_EXPORT_FORBIDDEN before a zip is generated.
        String[] id = folderIds.split(",");
        CodeFolderDao folderDao = new CodeFolderDao();
        //判断如果存在应用级文件夹，则不允许导出
        for(String folderId:id) {
        	boolean res = folderDao.checkGrand(folderId);
        	if(res) {
        		throw new EcodeException(ExceptionEnum.APP_EXPORT_FORBIDDEN);
        	}
        }
        
        String rootPath =  EcodeUtil.getRootPath();
        
        //组合数据，导出压缩包
        CompatibleService compatibleService = new CompatibleService();
         
        // The service builds the zip and returns its base name without the ".zip" extension. A
        // blank name is reported as ILLEGAL_PARAMS.
        String urlName = compatibleService.export(folderIds,islockedFlag);
        
        if(StringUtils.isBlank(urlName)) {
   		 	throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
        }else {
        	String zipName = urlName + ".zip";
        	
        	// The path is formed by plain concatenation of rootPath, the export temp folder
        	// constant and the zip name, so any separators must already be part of those values.
        	String url =rootPath + PathConst.EXPORT_TMPFILE + zipName;
        	
        	File file = new File(url);
        	
        	// exportZipName may supply a display name for the archive. When it does, the zip is
        	// moved to that name and registered as an attachment, and both paths are then deleted.
        	// Otherwise the generated file is registered under its own name and left on disk.
        	String name = new CodeFolderDao().exportZipName(folderIds);
        	
        	if(StringUtils.isNotBlank(name)) {
        		String newZip = rootPath + PathConst.EXPORT_TMPFILE + name;
        		File newFile = new File(newZip);
        		// An earlier file with the same display name is removed first, so the rename does
        		// not collide with it.
        		if(newFile.exists()) {
        			FileUtils.forceDelete(newFile);
        		}
        		
        		file.renameTo(newFile);
        		
        		// newAttachment stores the file and returns an id, which becomes the download
        		// reference. This must happen before the deletions below remove the file.
        		int attachId = EcodeUtil.newAttachment(newFile);

        		//删除临时文件和源码文件
        		FileUtils.forceDelete(file);
        		FileUtils.forceDelete(newFile);
        		
        		// The URL is a relative path ending in the attachment id. For example, attachId 42
        		// produces a link ending in "fileid=42".
        		String download = "/weaver/weaver.file.FileDownload?fileid=" + attachId;
        		result.put("url", download);
        		
        		// Returning here skips the fallback registration below, so each export registers
        		// exactly one attachment.
        		return JSON.toJSONString(result);
        	}

        	
        	// This is the fallback when no display name is available: the generated zip is
        	// registered as is.
        	int attachId = EcodeUtil.newAttachment(file);
        	String download = "/weaver/weaver.file.FileDownload?fileid=" + attachId;
        	result.put("url", download);
        }
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/importCheck")
@Produces({MediaType.TEXT_PLAIN})
public String importCheck(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		CompatibleService compatibleService = new CompatibleService();
		
		// fileId defaults to 0 when the parameter is missing or not numeric.
		int fileId = Util.getIntValue(request.getParameter("fileId"),0);
		
		// The service's map replaces the prepared result entirely, so status and api_status are
		// written again. Keys the service returns with those names are overwritten.
		result = compatibleService.importCheck(fileId);
		result.put("status", true);
		result.put("api_status", true);
		} catch (EcodeException e) {
			e.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", e.getExceptionEnum().getCode());
			result.put("msg", e.getExceptionEnum().getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

@POST
@Path("/importDemo")
@Produces({MediaType.TEXT_PLAIN})
public String importDemo(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		CompatibleService compatibleService = new CompatibleService();
		
		// Here fileId is parsed with the single-argument getIntValue, without the explicit 0
		// default used in importCheck.
		int fileId = Util.getIntValue(request.getParameter("fileId"));
		String impOp = request.getParameter("impOp");
		// impOp must pass path validation. It is then parsed as JSON and its actionType is forced
		// to "importPreserve". If parsing fails, the error is printed and the original string is
		// passed on unchanged.
		if(!SecurityMethodUtil.isValidPath(impOp)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}else {
			try {
				JSONObject impJson = JSON.parseObject(impOp);
				
				impJson.put("actionType", "importPreserve");
				
				impOp = impJson.toJSONString();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The import runs under the current user's UID, and updateSync follows only if it returns
		// without throwing.
		compatibleService.importDemo(fileId,user.getUID(),impOp);
		
		EcodeManager.updateSync();
		
		} catch (EcodeException e) {
			e.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", e.getExceptionEnum().getCode());
			result.put("msg", e.getExceptionEnum().getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			result.put("status", true);
			result.put("api_status", false);
			result.put("code", ExceptionEnum.ERROR.getCode());
			result.put("msg", ExceptionEnum.ERROR.getMessage());
		}
		return JSON.toJSONString(result);
	}

@POST
@Path("/openDebug")
@Produces({MediaType.TEXT_PLAIN})
public String openDebug(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		int userId = user.getUID();
		String folderIds = request.getParameter("folderIds");
		String debugMode = request.getParameter("debugMode");
		
		CodeFolderDao folderDao = new CodeFolderDao();
		// Only "y" opens and only "n" closes debug mode. Any other value, including null, does
		// nothing and still reports success.
		if("y".equals(debugMode)) {
			folderDao.openDebug(folderIds,userId);
		}else if("n".equals(debugMode)) {
			folderDao.closeDebug(folderIds,userId);
		}
		
    }catch (Exception e) {
		// There is no separate EcodeException handler here, so every failure is reported with the
		// generic ERROR code.
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
    return JSON.toJSONString(result);
}

/**
 * 根据文件夹生成升级包
 * @param request
 * @param response
 * @return
 */
@POST
@Path("upgradePackage")
@Produces({MediaType.TEXT_PLAIN})
public String upgradePackage(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		String params = request.getParameter("params");
		String islocked = request.getParameter("islocked");
		
		// "y", "true" and any casing of "true" all count as locked through Boolean.parseBoolean.
		// For example, "TRUE" gives true, while "1" or null give false.
		boolean islockedFlag = "y".equals(islocked) || "true".equals(islocked) || Boolean.parseBoolean(islocked);
		
		PluginManager plugin = new PluginManager();
		
		// params is handed to PluginManager as the raw request string, and the returned attachment
		// id is turned into a download link.
		int attachId = plugin.upgradePackage(params,islockedFlag);
		
		String download = "/weaver/weaver.file.FileDownload?fileid=" + attachId;
    	// Despite the key name, attachId holds the download URL, not the numeric id.
    	result.put("attachId", download);
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

/**
 * 后开发模式
 * @param request
 * @param response
 * @return
 */
@POST
@Path("caseUpgradePackage")
@Produces({MediaType.TEXT_PLAIN})
public String caseUpgradePackage(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		FolderTypeDao typeDao = new FolderTypeDao();
		
		String typeId = request.getParameter("typeId");
		String autoRelease = request.getParameter("autoRelease");
		String islocked = request.getParameter("islocked");
		
		// Unlike upgradePackage, only the exact "y" counts as locked here.
		boolean islockedFlag = "y".equals(islocked) ? true:false;
		
		// The parameter object is built on the server from every sub-folder of the type. For
		// example, ids [a, b] with autoRelease "y" give
		// {"a":{"autoRelease":"y"},"b":{"autoRelease":"y"}}. An empty list yields "{}".
		List<String> list = typeDao.allSubFolder(typeId);
		
		JSONObject params = new JSONObject();
		
		for(String id:list) {
			// The constructor argument is only an initial capacity; each entry holds a single
			// autoRelease key.
			JSONObject jo = new JSONObject(3);
			jo.put("autoRelease", autoRelease);
			params.put(id, jo);
		}
		
		PluginManager plugin = new PluginManager();
		
		// The generated JSON goes to the same PluginManager call that upgradePackage uses with
		// client-supplied params.
		int attachId = plugin.upgradePackage(params.toJSONString(),islockedFlag);
		
		String download = "/weaver/weaver.file.FileDownload?fileid=" + attachId;
    	result.put("attachId", download);
		
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("setPreStateOrder")
@Produces({MediaType.TEXT_PLAIN})
public String setReleaseOrder(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		String appId = request.getParameter("appId");
		// preStateOrder falls back to 10000 when it is absent or cannot be parsed as a float.
		float order = Util.getFloatValue(request.getParameter("preStateOrder"),10000);
		
		// appId must be non-blank, otherwise INVALID_PARAMS is raised before anything is stored.
		if(StringUtils.isBlank(appId)) {
			throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
		}
		
		CodeFolderDao folderDao = new CodeFolderDao();
		
		folderDao.setPreStateOrder(appId, order);
		
		CodingService service = new CodingService();
		
		// autoWriteInit is invoked only after the new order has been stored by setPreStateOrder.
		service.autoWriteInit();
		
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("code", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@GET
@Path("/allExport")
@Produces({MediaType.TEXT_PLAIN})
public String allExport(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
        
        String rootPath =  EcodeUtil.getRootPath();
        
        //组合数据，导出压缩包
        CompatibleService service = new CompatibleService();
         
        // allExport takes no parameters and returns the zip base name, or a blank value, which is
        // reported as INVALID_PARAMS.
        String urlName = service.allExport();
        
        if(StringUtils.isBlank(urlName)) {
   		 	throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }else {
        	String zipName = urlName + ".zip";
        	
        	String url =rootPath + PathConst.EXPORT_TMPFILE + zipName;
        	
        	File file = new File(url);
        	
        	// The generated zip is registered under its own name and is not deleted afterwards.
        	int attachId = EcodeUtil.newAttachment(file);
        	
        	String download = "/weaver/weaver.file.FileDownload?fileid=" + attachId;
        	result.put("url", download);
        }
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		// This endpoint, allImport and shieldInit report errors under "errCode" instead of "code",
		// so clients must read both keys.
		result.put("errCode", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("errCode", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}

@POST
@Path("/allImport")
@Produces({MediaType.TEXT_PLAIN})
public String allImport(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		CompatibleService compatibleService = new CompatibleService();
		
		int fileId = Util.getIntValue(request.getParameter("fileId"));
		String impOp = request.getParameter("impOp");
		// impOp is forwarded exactly as received. Unlike importDemo, no actionType is injected.
		if(!SecurityMethodUtil.isValidPath(impOp)) {
		    throw new EcodeException(ExceptionEnum.ILLEGAL_PARAMS);
		}
		
		compatibleService.importDemo(fileId,user.getUID(),impOp);
		
		// Sync runs only after the import has returned without throwing.
		EcodeManager.updateSync();
		
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("errCode", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("errCode", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
	
}

//屏蔽初始化
@POST
@Path("/shieldInit")
@Produces({MediaType.TEXT_PLAIN})
public String shieldInit(@Context HttpServletRequest request,@Context HttpServletResponse response) {
	Map<String, Object> result = new HashMap<String, Object>();
	result.put("status", true);
	result.put("api_status", true);
	try {
		User user = HrmUserVarify.getUser(request, response);
		if(!EcodeUtil.checkUser(user)) {
			result.put("hasRight", false);
			return JSON.toJSONString(result);
		}
		
		String init = EcodeManager.getValue("system", "shieldInit");
		
		String appId = request.getParameter("appId");
		
		CodingService service = new CodingService();
		// appId is forwarded as received, possibly null, to CodingService.shieldInit. A failure
		// there yields errCode and msg rather than code.
		service.shieldInit(appId);
	} catch (EcodeException e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("errCode", e.getExceptionEnum().getCode());
		result.put("msg", e.getExceptionEnum().getMessage());
	}catch (Exception e) {
		e.printStackTrace();
		result.put("status", true);
		result.put("api_status", false);
		result.put("errCode", ExceptionEnum.ERROR.getCode());
		result.put("msg", ExceptionEnum.ERROR.getMessage());
	}
	return JSON.toJSONString(result);
}
}
