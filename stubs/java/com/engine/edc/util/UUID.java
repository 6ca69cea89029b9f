/* Stand-in for the OA host's com.engine.edc.util.UUID (the host is not available): random keys for new rows. */
package com.engine.edc.util;

public class UUID {

    /** A new random key: 32 lower-case hex digits. */
    public static String randomKey() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
