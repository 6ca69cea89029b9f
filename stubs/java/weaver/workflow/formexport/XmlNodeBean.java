/* Stand-in for the OA host's weaver.workflow.formexport.XmlNodeBean (the host is not available): one table's rows as XML elements during a form export. */
package weaver.workflow.formexport;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class XmlNodeBean {

    private String eid = "";
    private String tablename = "";
    private String trunkid = "";
    private String parentid = "";
    private boolean needelement;
    private Element element;
    private List<Element> childs = new ArrayList<Element>();

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getTrunkid() {
        return trunkid;
    }

    public void setTrunkid(String trunkid) {
        this.trunkid = trunkid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public boolean isNeedelement() {
        return needelement;
    }

    public void setNeedelement(boolean needelement) {
        this.needelement = needelement;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public List<Element> getChilds() {
        return childs;
    }

    public void setChilds(List<Element> childs) {
        this.childs = childs;
    }
}
