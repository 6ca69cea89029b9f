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

    /** True only when weaverecode.properties names cluster hosts (key clusterhosts). */
    public boolean isCluster() {
        return new BaseBean().getPropValue("weaver", "initial_hosts").trim().length() > 0;
    }

    public void putObject(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            OBJECTS.remove(name);
        } else {
            OBJECTS.put(name, value);
        }
    }

    public Object getObject(String name) {
        return name == null ? null : OBJECTS.get(name);
    }

    public void removeObject(String name) {
        if (name != null) {
            OBJECTS.remove(name);
        }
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
