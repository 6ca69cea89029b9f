/* Stand-in for the OA host's weaver.interfaces.schedule.CronJob (the host is not available): a job the host's scheduler runs. */
package weaver.interfaces.schedule;

public interface CronJob {

    void execute();
}
