/*
 * Names grantee kinds and permission levels along with their negated forms. OBJECT_LIST holds
 * user, role and department but not creator, and PERMISSION_LIST holds readonly, editable and
 * deletable but not configuration.
 */
package com.pritavel.dev.constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionConst {

    public static final int ROLEID = 2398;
    public static final String CREATOR = "creator";
    /**
     * The label is enclosed in full-width parentheses.
     */
    public static final String CREATOR_DESC = "（创建者）";
    public static final String USER = "user";
    public static final String ROLE = "role";
    public static final String DEPARTMENT = "department";

    public static final String READONLY = "readonly";
    public static final String EDITABLE = "editable";
    public static final String DELETABLE = "deletable";
    public static final String CONFIGURATION = "configuration";

    public static final String UNACCESSIABLE = "unaccessible";
    public static final String UNEDITABLE = "uneditable";
    public static final String UNDELETABLE = "undeletable";
    /**
     * final fixes only the reference. Each list is a modifiable ArrayList copy, so an add or
     * remove by any caller changes it for every user of the class.
     */
    public static final List<String> OBJECT_LIST = new ArrayList<>(Arrays.asList(USER, ROLE, DEPARTMENT));
    public static final List<String> PERMISSION_LIST = new ArrayList<>(Arrays.asList(READONLY, EDITABLE, DELETABLE));

}
