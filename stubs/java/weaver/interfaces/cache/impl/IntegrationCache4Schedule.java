/* Stand-in for the OA host's weaver.interfaces.cache.impl.IntegrationCache4Schedule (the host is not available): the JVM-wide cache of scheduled jobs by point id. */
package weaver.interfaces.cache.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import weaver.interfaces.cache.IntegrationCache;
import weaver.interfaces.schedule.BaseCronJob;

public class IntegrationCache4Schedule implements IntegrationCache {

    private static final Map<String, BaseCronJob> JOBS = new ConcurrentHashMap<String, BaseCronJob>();

    public void addCache(String key, BaseCronJob job) {
        if (key == null) {
            return;
        }
        if (job == null) {
            JOBS.remove(key);
        } else {
            JOBS.put(key, job);
        }
    }

    public Object getCacheByKey(String key) {
        return key == null ? null : JOBS.get(key);
    }
}
