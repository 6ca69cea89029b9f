/*
 * Collects the string vocabulary of the code editor back end: operation names and their variants,
 * on and off switch values, database names, file extensions and fixed file names, web paths,
 * regular-expression placeholder patterns, permission codes and business type names. The class
 * holds no state and no behavior. Every value is a literal compile-time constant that the compiler
 * inlines into callers, so changing one requires recompiling its users. Some names share one
 * value, so equals cannot tell those constants apart once the string has been stored or sent.
 */
package com.pritavel.dev.constant;

public class CodeConst {

    /**
     * Each operation is a base name followed by camel-case variants that add a target or
     * sub-action, for example insert with File gives insertFile.
     */
    public static final String INSERT = "insert";
    public static final String INSERT_FILE = "insertFile";
    public static final String INSERT_FOLDER = "insertFolder";
    public static final String INSERT_TYPE = "insertType";

    public static final String UPDATE = "update";
    public static final String UPDATE_NAME = "updateName";
    public static final String UPDATE_CONTENT = "updateContent";

    /**
     * Switch-style settings pair a base name with an Open and a Close variant, as SHARE,
     * DEBUG_MODE and FILTER_CONSOLE do below.
     */
    public static final String PRE_LOADING = "preLoading";
    public static final String PRE_LOADING_OPEN = "preLoadingOpen";
    public static final String PRE_LOADING_CLOSE = "preLoadingClose";

    /**
     * Deletion has a logical and a physical form for each of file, folder and type, giving six
     * variants.
     */
    public static final String DELETE = "delete";
    public static final String DELETE_FILE_LOGICALLY = "deleteFileLogically";
    public static final String DELETE_FILE_PHYSICALLY = "deleteFilePhysically";
    public static final String DELETE_FOLDER_LOGICALLY = "deleteFolderLogically";
    public static final String DELETE_FOLDER_PHYSICALLY = "deleteFolderPhysically";
    public static final String DELETE_TYPE_LOGICALLY = "deleteTypeLogically";
    public static final String DELETE_TYPE_PHYSICALLY = "deleteTypePhysically";

    public static final String TOPPING = "topping";
    public static final String TOPPING_FILE = "toppingFile";
    public static final String TOPPING_FOLDER = "toppingFolder";
    public static final String TOPPING_TYPE = "toppingType";

    public static final String COPY = "copy";
    public static final String COPY_FILE = "copyFile";
    public static final String COPY_FOLDER = "copyFolder";
    public static final String COPY_TYPE = "copyType";

    public static final String CUT = "cut";
    public static final String CUT_FILE = "cutFile";
    public static final String CUT_FOLDER = "cutFolder";
    public static final String CUT_TYPE = "cutType";

    public static final String PUBLISH = "publish";
    public static final String UNPUBLISH = "unpublish";
    public static final String PUBLISH_ALLOW = "publishAllow";
    public static final String PUBLISH_FORBIDDEN = "publishForbidden";

    public static final String SHARE = "share";
    public static final String SHARE_OPEN = "shareOpen";
    public static final String SHARE_CLOSE = "shareClose";

    /**
     * DEBUG_MODE holds the same text as DEBUGMODE further down, so either constant matches a
     * stored debugMode value.
     */
    public static final String DEBUG_MODE = "debugMode";
    public static final String DEBUG_MODE_OPEN = "debugModeOpen";
    public static final String DEBUG_MODE_CLOSE = "debugModeClose";

    public static final String FILTER_CONSOLE = "filterConsole";
    public static final String FILTER_CONSOLE_OPEN = "filterConsoleOpen";
    public static final String FILTER_CONSOLE_CLOSE = "filterConsoleClose";

    public static final String EXPORT = "export";
    public static final String EXPORT_UPGRADE_PACKAGE = "exportUpgradePackage";
    public static final String SHARED_CASE = "sharedCase";
    public static final String SHARED_CASE_SUBMIT = "sharedCaseSubmit";
    public static final String SHARED_CASE_IMPORT = "sharedCaseImport";
    public static final String UPLOAD = "upload";
    public static final String RELEASE = "release";
    public static final String RECOVER = "recover";
    public static final String REVERT = "revert";
    public static final String INPORT = "import";
    public static final String FILE = "file";
    public static final String FOLDER = "folder";
    public static final String TYPE = "type";
    public static final String EXPORT_TREE = "tree";
    /**
     * Database names are lowercase, so matching with equals needs input in the same case.
     */
    public static final String MYSQL = "mysql";
    public static final String ORACLE = "oracle";
    public static final String SQLSERVER = "sqlserver";
    public static final String CONSOLE = "console";
    public static final String SYSTEM = "system";
    public static final String INIT = "init";
    public static final String SYNC = "sync";
    public static final String DEBUG = "debug";
    public static final String DEBUGMODE = "debugMode";
    public static final String ATTACHMENT2DB = "attachment2db";
    public static final String NEWBACKUP = "newBackup";
    public static final String RESOURCE2DB = "resource2db";
    public static final String READDBFIRST = "readdbfirst";
    public static final String DATAAUTHORITY = "dataAuthority";
    public static final String LICENSE = "license";

    public static final String DEVELOPAUTH = "developAuth";
    public static final String SHIELDINIT = "shieldInit";

    public static final String UNDELETABLE = "undeletable";
    public static final String ROOTID = "root";
    public static final String RELEASED_FILE = "releasedFile";
    /**
     * Extensions appear both bare and with the leading dot. For example, "app.js".endsWith(DOT_JS)
     * is true and "appjs".endsWith(DOT_JS) is false, while "appjs".endsWith(JS) would be true.
     */
    public static final String JS = "js";
    public static final String CSS = "css";
    public static final String MD = "md";
    public static final String JSON = "json";
    public static final String DOT_JS = ".js";
    public static final String DOT_CSS = ".css";
    public static final String DOT_MD = ".md";
    public static final String DOT_JSON = ".json";
    public static final String INDEX_JS = "index.js";
    public static final String INDEX_CSS = "index.css";
    public static final String ORDERBY = "orderby";
    public static final String PROHIBITED_PATH = "prohibited";
    public static final String AVAILABLE_PATH = "available";
    public static final String RELEASED_STATUS = "released";
    /**
     * Each config file name has a matching default file name. The _ID constants below are separate
     * key names, not file names, and carry no extension.
     */
    public static final String CONFIG = "config.js";
    public static final String CONFIG_DEFAULT = "config_default.js";
    public static final String CONFIG_LOAD = "configLoad.js";
    public static final String CONFIG_LOAD_DEFAULT = "configLoad_default.js";
    public static final String CONFIG_JSON = "config.json";
    public static final String CONFIG_JSON_DEFAULT = "config_default.json";
    public static final String CONFIG_ID = "config_id";
    public static final String CONFIG_DEFAULT_ID = "config_default_id";
    public static final String CONFIG_LOAD_ID = "configLoad_id";
    public static final String CONFIG_LOAD_DEFAULT_ID = "configLoad_default_id";
    public static final String CONFIG_JSON_ID = "configJson_id";
    public static final String CONFIG_JSON_DEFAULT_ID = "configJson_default_id";
    public static final String WEAJS = "weaJs.js";
	public static final String ECODE = "ecode.js";
	public static final String ECODESDK = "ecodeSDK.js";
    public static final String DEVCONFIG = "devConfig.js";

    /**
     * Web paths use forward slashes and a leading slash on every platform, unlike the
     * File.separator paths in PathConst. EXPORT_URL ends with a slash so a file name can be
     * appended directly, while DEFAULT_URL and DEFAULT_CUSTOM_URL need one added.
     */
    public static final String DEFAULT_URL = "/cloudstore/release";
    public static final String DEFAULT_CUSTOM_URL = "/cloudstore/custom";
    public static final String EXPORT_URL = "/cloudstore/system/tmpFile/";
    /**
     * These are prefixes joined before a name: EXPORT_JS_COMPILED plus index.js gives
     * compiled_index.js. Because compiled_prestate_ also begins with compiled_, a startsWith check
     * on the shorter prefix matches both.
     */
    public static final String EXPORT_JS_COMPILED= "compiled_";
    public static final String EXPORT_JS_PRE_STATE= "compiled_prestate_";
    public static final String ECODING_PREFIX = "eCoding-";
	/**
	 * Appended after a name, this suffix gives, for example, config.js_bak.
	 */
	public static final String BAK_BEFORE_COVER = "_bak";

    /**
     * Each URL repeats its file name as a separate literal, /cloudstore/dev/ plus INITJS, so
     * renaming a file means editing both constants.
     */
    public static final String INITJS = "init.js";
    public static final String INITJS_URL = "/cloudstore/dev/init.js";
    public static final String INITCSS = "init.css";
    public static final String INITCSS_URL = "/cloudstore/dev/init.css";

    public static final String SYS_FOLDER = "系统配置";
    public static final String PRE_STATE = "pre-state";
    public static final String POST_STATE = "post-state";
    public static final String USER = "user";
    public static final String ALL = "all";
    public static final String MINE = "mine";
    public static final String APP = "app";
    public static final String ZIP = "zip";
    /**
     * Single-letter flags are case-sensitive under equals, so y and Y differ.
     */
    public static final String YES = "y";
    public static final String NO = "n";
    public static final String ECODE_IMP = "ecodeSDK.imp";
    public static final String ECODE_EXP = "ecodeSDK.exp";
    /**
     * These are regular expressions, not literal text: the backslashes escape the dollar sign and
     * braces. So "x${appId}y".replaceAll(APPID, "abc") gives "xabcy", while the literal
     * String.replace would search for the backslashes themselves and find nothing.
     */
    public static final String APPID = "\\$\\{appId\\}";
    public static final String APPRES = "\\$\\{appRes\\}";
    public static final String APPJSON = "\\$\\{appJson\\}";
    /**
     * Line feed only, without a carriage return.
     */
    public static final String NEWLINE = "\n";

    public static final String RESOURCE = "resource";
    public static final String ATTRIBUTE_CONF = "config";
    public static final String ATTRIBUTE_CONF_LOAD = "configLoad";
    public static final String ATTRIBUTE_NONCODE = "non-code";

    public static final String RESOURCES = "resources";
    /**
     * RESOURCES_FLAG is the literal ${ for contains or indexOf, and RESOURCES_FLAG_PATTERN is its
     * escaped form for split or replaceAll. An unescaped ${ given to a Java regex fails to compile
     * because the brace is read as a repetition.
     */
    public static final String RESOURCES_FLAG = "${";
    public static final String RESOURCES_FLAG_PATTERN = "\\$\\{";
    /**
     * This regex matches "use strict"; including the quotes and semicolon. The backslash before
     * the semicolon escapes a non-letter, which Java regex accepts, so it matches the same text as
     * a plain semicolon would.
     */
    public static final String USE_STRICT = "\"use strict\"\\;";
    /**
     * Permission codes take the form name:operation, separated by one colon, and are compared as
     * exact text, case included.
     */
    public static final String ACCESS_RIGHT = "CodingOnline:Front-end";
    public static final String ACCESS_ECODESYSTEM = "CodingOnlineAdmin:Front-end";
    public static final String ACCESS_TEMPLATE_EDIT = "SystemTemplate:Edit";
    public static final String ACCESS_HOMEPAGE = "homepage:Maint";
    public static final String ACCESS_FORM_MANAGER = "FormManage:All";
    public static final String ACCESS_DOCMOULD_EDIT = "DocMouldEdit:Edit";
    public static final String ACCESS_FORM_SETTING = "edc:formEnCodeSetting";
    public static final String ACCESS_EXCEL_SETTING = "edc:excelSetting";
    public static final String ACCESS_MOBILEMODE = "MobileModeSet:All";
    public static final String CLOUDSTORE_APP_REPORT_FIND = "CloudStoreAppReport:find";
    public static final String CLOUDSTORE_APP_REPORT_MANAGE = "CloudStoreAppReport:manage";
    public static final String CASEID = "01d05961c5b84c68b7a95a8b856e2aef"; //案例库根目录id
    public static final String APPLYING = "applying";
    public static final String SHARED = "shared";
    public static final String TO_SHARE = "toShare";
    public static final String THEME = "theme";
    public static final String DEMOTYPE = "workflow";
    public static final String WORKFLOW_CHART = "workflowChart";
    public static final String WORKFLOW_STYLE = "workflowStyle";
    public static final String PORTAL_THEME = "portalTheme";
    public static final String DOC_VIEW_TEMPLATE = "docViewTemplate";
    public static final String DATACENTER_APP = "dataCenterApp";
    public static final String DATACENTER_FORM = "dataCenterForm";
    public static final String PORTAL_ELEMENT_LIB = "portalElementLib";
    public static final String ELEMENT_STYLE_LIB = "portalElementStyleLib";
    public static final String MOBILEMODE_SKIN = "mobileModeSkin";
    public static final String MOBILEMODE_TEMPLATE = "mobileModeTemplate";
    public static final String MOBILEMODE_FUNCTION = "mobileModeFunction";
    public static final String MOBILEMODE_API = "mobileModeApi";
    public static final String MOBILEMODE_APP = "mobileModeApp";
    public static final String FORMMODE = "formMode";
    public static final String FORMMODE_APP = "formModeApp";
    public static final String FORMMODE_SCENE = "formModeScene";
    /**
     * MODIFYDATE_ and MODIFYTIME_ start with an underscore because they are suffixes: a prefix
     * such as file joined with them gives file_modifydate.
     */
    public static final String BIG = "big";
    public static final String SMALL = "small";
    public static final String MODIFYDATE_ = "_modifydate";
    public static final String MODIFYTIME_ = "_modifytime";
    public static final String FEATURED_PORTAL = "\\$\\{featuredPortal\\}";
    /**
     * This carries the same text as TYPE, so a stored type value matches both constants.
     */
    public static final String BUSINESSTYPE_TYPE = "type";
    public static final String BUSINESSTYPE_PROJECT = "project";
}
