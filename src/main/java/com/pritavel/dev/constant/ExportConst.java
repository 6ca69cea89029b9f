/*
 * Names the keys and file names used in export data: version and company details, license values,
 * type and folder identifiers with their lists, and two JSON file names. Each is a literal
 * constant inlined into callers at compile time.
 */
package com.pritavel.dev.constant;

public class ExportConst {

    public static final String ECOLOGY_VERSION = "ecologyVersion";
    public static final String ECODE_VERSION = "ecodeVersion";
    public static final String COMPANY_NAME = "companyName";
    public static final String CID = "cid";
    public static final String DATAS = "datas";
    public static final String LICENSE = "license";
    public static final String CURRENT_LICENSE = "currentLicense";
    public static final String TYPEID = "typeId";

    public static final String TYPENAME = "typeName";
    public static final String TYPELIST = "typeList";
    public static final String FOLDERID = "folderId";
    public static final String FOLDERNAME = "folderName";
    public static final String FOLDERLIST = "folderList";
    public static final String ECODE_JSON = "ecode.json";
    public static final String ECODE_SYSTEM_JSON = "ecodeSystem.json";
}
