/* Stand-in for the OA host's weaver.interfaces.cache.IntegrationCache (the host is not available): a keyed cache of integration objects. */
package weaver.interfaces.cache;

import weaver.interfaces.schedule.BaseCronJob;

public interface IntegrationCache {

    void addCache(String key, BaseCronJob job);

    Object getCacheByKey(String key);
}
