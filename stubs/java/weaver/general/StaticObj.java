/* Stand-in for the OA host's weaver.general.StaticObj (the host is not available): the node's in-memory registry of shared objects, and whether the host runs as a cluster. */
package weaver.general;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StaticObj {

    private static final StaticObj INSTANCE = new StaticObj();
    private static final Map<String, Object> OBJECTS = new ConcurrentHashMap<String, Object>();

    private StaticObj() {
    }

    public static StaticObj getInstance() {
        return INSTANCE;
    }

    /** True only when weaver.properties names the cluster nodes (key initial_hosts). */
    public boolean isCluster() {
        return new BaseBean().getPropValue("weaver", "initial_hosts").trim().length() > 0;
    }

    public Object getObject(String name) {
        return name == null ? null : OBJECTS.get(name);
    }

    /** The object registered under fullname when it is of the given type, else null. */
    public static Object getServiceByFullname(String fullname, Class<?> type) {
        Object o = INSTANCE.getObject(fullname);
        if (o == null || (type != null && !type.isInstance(o))) {
            return null;
        }
        return o;
    }
}
