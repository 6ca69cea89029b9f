/* Stand-in for the OA host's com.engine.mobilemode.constant.FunctionType (the host is not available): kinds of mobile-mode script functions. */
package com.engine.mobilemode.constant;

public enum FunctionType {
    /** user-defined functions kept in function_custom.xml */
    custom,
    /** system functions without a declared type */
    other
}
