/* Stand-in for the OA host's weaver.general.TimeUtil (the host is not available): current date and time as the host's strings. */
package weaver.general;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss (the time starts at index 11). */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
