/* Stand-in for the OA host's weaver.general.MathUtil (the host is not available): decimal arithmetic helpers. */
package weaver.general;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /** a / b rounded half-up to scale decimals; 0 when b is 0. */
    public static double div(int a, int b, int scale) {
        if (b == 0) {
            return 0;
        }
        return new BigDecimal(a).divide(new BigDecimal(b), Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }
}
