/* Stand-in for the OA host's com.weaver.formmodel.gateway.constant.ApiCreateWay (the host is not available): how an API came into the system (stored with it). */
package com.weaver.formmodel.gateway.constant;

public enum ApiCreateWay {
    /** made in the designer */
    CREATE,
    /** brought in from an export package */
    IMPORT
}
