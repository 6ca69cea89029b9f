/* Stand-in for the OA host's weaver.interfaces.schedule.BaseCronJob (the host is not available): a scheduled job as configured in schedulesetting (point id, cron expression, status); subclasses do the work in execute(). */
package weaver.interfaces.schedule;

public class BaseCronJob implements CronJob {

    private String pointid = "";
    private String cronExpr = "";
    private String jobStatus = "1";

    /** The base job has no work of its own; the classes named in schedulesetting.classpath override this. */
    public void execute() {
    }

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public String getCronExpr() {
        return cronExpr;
    }

    public void setCronExpr(String cronExpr) {
        this.cronExpr = cronExpr;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }
}
