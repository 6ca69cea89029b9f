/*
 * Groups the string values used when applying for and recording authorizations. These are two
 * record types, validity terms, application statuses, action names, and the field keys for the
 * authorization, the applicant, the cloud account and version details. Each member is a String
 * literal constant, so the compiler copies its value into every class that uses it. After a value
 * changes, those classes must be recompiled or they keep the old string.
 */
package com.pritavel.dev.constant;

public class ApplyConst {

    public static final String TYPE_CASE = "case";
    public static final String TYPE_APP = "app";

    public static final String TEMPORARY = "temporary";
    public static final String DEVELOP = "develop";
    public static final String PERMANENT = "permanent";
    public static final String ACCESSIABLE = "accessiable";
    public static final String EXPIRED = "expired";

    /**
     * Status values are plain strings, so a status read from outside matches only when its
     * spelling and case equal these exactly under equals.
     */
    public static final String AUTHORIZED = "authorized";
    public static final String SUCCESSFUL = "successful";
    public static final String APPLYING = "applying";
    public static final String FAILED = "failed";

    public static final String APPLY_AUTH = "applyAuth";
    public static final String SUBMIT_APP_AUTH = "submitApp";
    public static final String SUBMIT_DEVELOP_AUTH = "submitDevelop";
    public static final String AUTH_DEMO_ID = "demoId";
    public static final String AUTH_CUS_ID = "authCusId";
    public static final String AUTH_CUS_NAME = "authCusName";
    public static final String AUTH_APP_ID = "authAppId";
    public static final String AUTH_APP_NAME = "authAppName";
    public static final String AUTH_DATE = "authDate";
    public static final String AUTH_TIME = "authTime";
    public static final String AUTH_TYPE = "authType";
    public static final String AUTH_STATUS = "authStatus";
    public static final String AUTH_LICENSE = "authLicense";
    public static final String AUTH_ORDER_NUMBER = "authOrderNumber";

    public static final String AUTH_APPLICANT_ID = "applicantId";
    public static final String AUTH_APPLICANT_ACCOUNT = "applicantAccount";
    public static final String AUTH_APPLICANT_NAME = "applicantName";
    public static final String AUTH_APPLICANT_DEPART = "applicantDepart";
    public static final String AUTH_APPLICANT_SUB = "applicantSub";

    public static final String AUTH_CLOUD_ACCOUNT = "cloudAccount";

    public static final String ECODE_VERSION = "ecodeVersion";
    public static final String ECOLOGY_KB = "ecologyKb";


}
