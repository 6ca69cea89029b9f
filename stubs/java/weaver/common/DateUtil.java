/* Stand-in for the OA host's weaver.common.DateUtil (the host is not available): current date-time strings. */
package weaver.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getFullDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Now as yyyyMMddHHmmss (for names). */
    public static String getNowDateTimeStr() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
