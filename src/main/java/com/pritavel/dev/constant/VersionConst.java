/*
 * Holds string keys for version requests or records, the action type values for saved versions,
 * and four change labels. As literal constants they are inlined into calling classes, so changing
 * a value requires recompiling those callers.
 */
package com.pritavel.dev.constant;

public class VersionConst {

    public static final String ACTION_TYPE = "actionType";
    public static final String RESTORE_ID = "restoreId";
    public static final String RECORD_VERSION = "recordVersion";
    public static final String TYPE_MANUAL_PRESERVE = "manualPreserve";
    public static final String TYPE_AUTO_PRESERVE = "autoPreserve";
    public static final String TYPE_IMPORT_PRESERVE = "importPreserve";
    public static final String TYPE_IMPORT_CLOUD = "importCloud";
    public static final String TYPE_AUTO_SETUP = "autoSetup";
    public static final String TYPE_AFTER_CLONE = "afterClone";
    public static final String TYPE_RESTORE = "restore";

    public static final String ADDITIONAL = "additional";
    public static final String MODIFIED = "modified";
    public static final String DELETED = "deleted";
    public static final String CONSTANT = "constant";

}
