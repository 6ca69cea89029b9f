/* Stand-in for the OA host's weaver.security.util.SecurityMethodUtil (the host is not available): path check and XML parsers without external entities. */
package weaver.security.util;

import java.util.Locale;

import org.dom4j.io.SAXReader;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

public class SecurityMethodUtil {

    private static final String GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /** False when the path (or name) has a ".." segment, an encoded one, or a NUL character; null or "" is harmless. */
    public static boolean isValidPath(String path) {
        if (path == null || path.length() == 0) {
            return true;
        }
        if (path.indexOf('\0') >= 0 || path.toLowerCase(Locale.ROOT).contains("%2e%2e")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    /** Turns off external entities and external DTDs of a dom4j reader. */
    public static void setReaderFeature(SAXReader reader) throws SAXException {
        reader.setFeature(GENERAL_ENTITIES, false);
        reader.setFeature(PARAMETER_ENTITIES, false);
        reader.setFeature(LOAD_EXTERNAL_DTD, false);
    }

    /** A jdom builder with external entities and external DTDs off. */
    public static SAXBuilder getSaxBuilderFeatureForWorkflow() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature(GENERAL_ENTITIES, false);
        builder.setFeature(PARAMETER_ENTITIES, false);
        builder.setFeature(LOAD_EXTERNAL_DTD, false);
        builder.setExpandEntities(false);
        return builder;
    }
}
