/*
 * Builds relative file system paths under the cloudstore, spa and ecode directories by joining
 * names with File.separator, plus one download URL prefix. The paths are computed once, when the
 * class is initialized, with the running platform's separator. They read cloudstore/dev/init.js on
 * Unix and cloudstore\dev\init.js on Windows. Because File.separator is read at run time, these
 * are not compile-time constants and are not inlined into callers.
 */
package com.pritavel.dev.constant;

import java.io.File;

public class PathConst {

    /**
     * This URL prefix ends in fileid=, so an id is appended directly: with id 15 it gives
     * /weaver/weaver.file.FileDownload?fileid=15.
     */
    public static final String DOWNLOAD = "/weaver/weaver.file.FileDownload?fileid=";
	public static final String CLOUDSTORE = "cloudstore";
	public static final String CLOUDSTORE_DEV = "cloudstore" + File.separator + "dev";
	/**
	 * Directory constants that end with a separator take a file name by plain concatenation, for
	 * example CLOUDSTORE_IMPORT plus a.zip gives cloudstore/ecode/import/a.zip on Unix. CLOUDSTORE
	 * and CLOUDSTORE_DEV have no trailing separator and need one added.
	 */
	public static final String CLOUDSTORE_AUTORELEASE = "cloudstore" + File.separator + "autorelease" + File.separator;
	public static final String CLOUDSTORE_ECODE = "cloudstore" + File.separator + "ecode" + File.separator;
	public static final String CLOUDSTORE_IMPORT = CLOUDSTORE_ECODE + "import" + File.separator;
	public static final String CLOUDSTORE_IMPORTED = CLOUDSTORE_ECODE + "imported" + File.separator;
	public static final String INIT_JS = CLOUDSTORE + File.separator + "dev" + File.separator + "init.js";
	public static final String INIT_CSS = CLOUDSTORE + File.separator + "dev" + File.separator + "init.css";
	public static final String ECODE_JS = CLOUDSTORE + File.separator + "dev" + File.separator + "ecode.js";
	public static final String WEAJS_JS = CLOUDSTORE + File.separator + "dev" + File.separator + "weaJs.js";
	public static final String DEV_CONFIG_JS = CLOUDSTORE + File.separator + "dev" + File.separator + "config.js";
	public static final String DEV_ECODESDK_JS = CLOUDSTORE + File.separator + "dev" + File.separator + "ecodeSDK.js";
	public static final String CONFIG_JS = "spa" + File.separator + "coms" + File.separator +"ssoConfig" +File.separator + "config.js";
	public static final String CONFIG_BAK = "spa" + File.separator + "coms" + File.separator +"ssoConfig" +File.separator + "config.bak";
	public static final String DEFAULT_CATEGORY = CLOUDSTORE + File.separator + "release" + File.separator;
	public static final String UPLOAD_TMPFILE = CLOUDSTORE + File.separator + "system" + File.separator +"uploadTmpFile" + File.separator;
	public static final String DOWNLOAD_TMPFILE = CLOUDSTORE + File.separator + "system" + File.separator +"download" + File.separator;
	public static final String EXPORT_TMPFILE = CLOUDSTORE + File.separator + "system" + File.separator +"tmpFile" + File.separator;
	public static final String ECODE_BACKUP = CLOUDSTORE + File.separator + "system" + File.separator +"backup" + File.separator;
	public static final String EXPORT_TMPFILE_IMAGE = CLOUDSTORE + File.separator + "system" + File.separator +"tmpFile" + File.separator + "image" + File.separator;
	public static final String ECODE_VERSION = "ecode" + File.separator + "version.json";
}
