/* Stand-in for the OA host's com.weaver.general.BaseBean (the host is not available): same settings and log as weaver.general.BaseBean. */
package com.weaver.general;

public class BaseBean extends weaver.general.BaseBean {

    public BaseBean() {
    }
}
