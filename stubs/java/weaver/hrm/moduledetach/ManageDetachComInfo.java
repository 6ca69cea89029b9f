/* Stand-in for the OA host's weaver.hrm.moduledetach.ManageDetachComInfo (the host is not available): per-module "managed by subcompany" settings, read from <root>/WEB-INF/prop/moduledetach.properties (off when absent). */
package weaver.hrm.moduledetach;

import weaver.general.BaseBean;

/**
 * Keys: doc.detach / mm.detach ("1" or "true" = on), dftsubcomid, doc.dftsubcomid, mm.dftsubcomid (default subcompany ids).
 */
public class ManageDetachComInfo {

    private static final String FILE = "moduledetach";
    private final BaseBean bean = new BaseBean();

    public boolean isUseDocManageDetach() {
        return on("doc.detach");
    }

    public boolean isUseMmManageDetach() {
        return on("mm.detach");
    }

    public String getDftsubcomid() {
        return bean.getPropValue(FILE, "dftsubcomid");
    }

    public String getDocdftsubcomid() {
        return bean.getPropValue(FILE, "doc.dftsubcomid");
    }

    public String getMmdftsubcomid() {
        return bean.getPropValue(FILE, "mm.dftsubcomid");
    }

    private boolean on(String key) {
        String v = bean.getPropValue(FILE, key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
