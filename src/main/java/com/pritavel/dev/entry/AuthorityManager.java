/*
 * Answers permission questions for code resources with a level string, and answers menu-right
 * questions with a boolean. Each of the three level methods returns "deletable" for anyone when
 * EcodeManager.dataAuthorityAlive() is false. When it is true, admins get "configuration" and
 * other users get whatever PermissionDao.hasRight returns, keyed by resource uuid or folder type
 * id. A caught exception yields null. checkUserRight checks a named menu right for the user, then
 * for the accounts that belong to that user.
 */
package com.pritavel.dev.entry;

import com.pritavel.dev.bean.Folder;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.dao.FolderTypeDao;
import com.pritavel.dev.dao.PermissionDao;
import com.pritavel.dev.util.EcodeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import weaver.hrm.User;
import weaver.systeminfo.setting.HrmUserSettingComInfo;
import weaver.systeminfo.systemright.CheckUserRight;

public class AuthorityManager {
    /**
     * 校验资源访问权限，返回权限级别
     * @param uuid
     * @param creater
     * @param user
     * @return 权限级别，出错时为 null
     */
    public String hasRight(String uuid,int creater,User user){

        if (EcodeManager.dataAuthorityAlive()){
            try{
                if (EcodeUtil.isAdmin(user)){
                    return "configuration";
                }

                int uid = user.getUID();
                // 创建人拥有最高权限
                if (creater == uid){
                    return "configuration";
                }

                PermissionDao dao = new PermissionDao();
                return dao.hasRight(uuid,user);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        return "deletable";

    }

    /**
     * Permission is looked up by the folder's type id, not its app id, so every folder of one type
     * shares the same access. If no folder is found, the resulting NullPointerException is caught
     * and null is returned.
     */
    public String hasRightByFolder(String appId,User user){
        try {
            if (EcodeManager.dataAuthorityAlive()){
                if (EcodeUtil.isAdmin(user)){
                    return "configuration";
                }

                CodeFolderDao folderDao = new CodeFolderDao();
                new FolderTypeDao();
                Folder folder = folderDao.getFolder(appId);
                String typeId = folder.getFolderType();

                PermissionDao dao = new PermissionDao();
                return dao.hasRight(typeId,user);
            }
            return "deletable";
        }catch (Exception e){e.printStackTrace();}
        return null;

    }

    /**
     * Same flow as hasRightByFolder, but the caller already supplies the folder type id.
     */
    public String hasRightByType(String typeId,User user){
        try{
            if (EcodeManager.dataAuthorityAlive()){
                if (EcodeUtil.isAdmin(user)){
                    return "configuration";
                }

                PermissionDao dao = new PermissionDao();
                return dao.hasRight(typeId,user);
            }
            return "deletable";
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 菜单权限-规则 权限信息设置相关规则验证
     * @param processname
     * @param user
     * @return
     */
    public static boolean checkUserRight(String processname,User user){
        // If the user lacks the right and their belongtoshow setting is "1", each belong-to
        // account is tried until one passes. For example, if A is denied and B is denied but C is
        // allowed, the result is true.
        CheckUserRight ck = new CheckUserRight();
        boolean hasRight = ck.checkUserRight(processname, user);
        if (!hasRight){
            String belongtoshow = "";
            try{
                HrmUserSettingComInfo hrmUserSettingComInfo = new HrmUserSettingComInfo();
                belongtoshow = hrmUserSettingComInfo.getBelongtoshowByUserId(String.valueOf(user.getUID()));
            }catch (Exception e){
            }
            if(belongtoshow.equals("1")){
                List lsUser = User.getBelongtoUsersByUserId(user.getUID());
                if(lsUser != null){
                    Iterator iterator = lsUser.iterator();
                    while (iterator.hasNext()){
                        Object tmpUser = iterator.next();

                        hasRight = ck.checkUserRight(processname, (User) tmpUser);
                        if (hasRight){
                            break;
                        }

                    }
                }
            }
        }

        return hasRight;
    }

    public List<String> authorizedAppId(User user){
        List<String> list = new ArrayList<String>(10);
        new PermissionDao();

        return list;
    }
}
