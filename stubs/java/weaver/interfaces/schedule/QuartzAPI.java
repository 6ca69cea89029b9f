/* Stand-in for the OA host's weaver.interfaces.schedule.QuartzAPI (the host is not available): starts and stops scheduled jobs. */
package weaver.interfaces.schedule;

public interface QuartzAPI {

    void startJob(BaseCronJob job);

    void stopJob(BaseCronJob job);
}
