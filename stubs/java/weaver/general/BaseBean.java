/* Stand-in for the OA host's weaver.general.BaseBean (the host is not available): settings from <root>/WEB-INF/prop/<file>.properties and a log file under <root>/log/. */
package weaver.general;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class BaseBean {

    private static final Map<String, Object[]> PROPS = new ConcurrentHashMap<String, Object[]>();
    private static final Object LOG_LOCK = new Object();

    public BaseBean() {
    }

    /** Value of key in <root>/WEB-INF/prop/<file>.properties (UTF-8), "" when the file or key is missing. */
    public String getPropValue(String file, String key) {
        return readProp(file, key);
    }

    static String readProp(String file, String key) {
        if (file == null || key == null) {
            return "";
        }
        File f = new File(GCONST.getRootPath() + "WEB-INF" + File.separator + "prop" + File.separator + file + ".properties");
        if (!f.isFile()) {
            return "";
        }
        long stamp = f.lastModified();
        Object[] cached = PROPS.get(f.getPath());
        Properties p;
        if (cached != null && ((Long) cached[0]).longValue() == stamp) {
            p = (Properties) cached[1];
        } else {
            p = new Properties();
            try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                p.load(r);
            } catch (Exception e) {
                return "";
            }
            PROPS.put(f.getPath(), new Object[]{Long.valueOf(stamp), p});
        }
        String v = p.getProperty(key);
        return v == null ? "" : v.trim();
    }

    /** Appends the message (or a throwable with its stack trace) to <root>/log/ecology.log. */
    public void writeLog(Object msg) {
        log(getClass().getName(), msg);
    }

    static void log(String source, Object msg) {
        String text;
        if (msg instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) msg).printStackTrace(new PrintWriter(sw));
            text = sw.toString();
            System.err.println(source + ": " + text);
        } else {
            text = String.valueOf(msg);
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + source + " - " + text;
        synchronized (LOG_LOCK) {
            try {
                File dir = new File(GCONST.getRootPath() + "log");
                dir.mkdirs();
                try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "ecology.log"), true), StandardCharsets.UTF_8)) {
                    w.write(line);
                    w.write(System.lineSeparator());
                }
            } catch (Exception e) {
                System.err.println(line);
            }
        }
    }
}
