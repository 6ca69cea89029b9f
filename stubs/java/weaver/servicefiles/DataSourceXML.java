/* Stand-in for the OA host's weaver.servicefiles.DataSourceXML (the host is not available): the extra data sources configured in <root>/WEB-INF/service/datasource.xml. */
package weaver.servicefiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import weaver.general.BaseBean;
import weaver.general.GCONST;

/**
 * datasource.xml: &lt;datasources&gt;&lt;datasource id="pointid"&gt;&lt;type&gt;mysql&lt;/type&gt;&lt;iscluster/&gt;&lt;url/&gt;&lt;host/&gt;
 * &lt;port/&gt;&lt;dbname/&gt;&lt;user/&gt;&lt;password/&gt;&lt;/datasource&gt;...&lt;/datasources&gt;. No file: no extra data sources.
 */
public class DataSourceXML {

    /** Name standing for the host's own database (weaver.conn.ConnectionPool). */
    public static final String SYS_LOCAL_POOLNAME = "$ECOLOGY_SYS_LOCAL_POOLNAME";

    private static final String[] KEYS = {"type", "iscluster", "url", "host", "port", "dbname", "user", "password"};

    private final List<String> pointArrayList = new ArrayList<String>();
    private final Hashtable<String, Hashtable<String, String>> dataHST = new Hashtable<String, Hashtable<String, String>>();

    public DataSourceXML() {
        File file = new File(GCONST.getRootPath() + "WEB-INF" + File.separator + "service" + File.separator + "datasource.xml");
        if (!file.isFile()) {
            return;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(file);
            NodeList list = doc.getElementsByTagName("datasource");
            for (int i = 0; i < list.getLength(); i++) {
                Element ds = (Element) list.item(i);
                String id = ds.getAttribute("id").trim();
                if (id.length() == 0 || dataHST.containsKey(id)) {
                    continue;
                }
                Hashtable<String, String> detail = new Hashtable<String, String>();
                for (String key : KEYS) {
                    detail.put(key, childText(ds, key));
                }
                pointArrayList.add(id);
                dataHST.put(id, detail);
            }
        } catch (Exception e) {
            new BaseBean().writeLog("DataSourceXML: cannot read " + file + ": " + e);
        }
    }

    /** Ids of the configured data sources, in file order. */
    public List<String> getPointArrayList() {
        return pointArrayList;
    }

    /** Id -> Hashtable of type, iscluster, url, host, port, dbname, user, password ("" when not set). */
    public Hashtable getDataHST() {
        return dataHST;
    }

    private static String childText(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }
}
