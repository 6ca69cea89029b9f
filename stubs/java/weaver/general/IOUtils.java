/* Stand-in for the OA host's weaver.general.IOUtils (the host is not available): stream helpers. */
package weaver.general;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /** All bytes of the stream (read to its end; the caller closes it). */
    public static byte[] toBytes(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no input stream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
