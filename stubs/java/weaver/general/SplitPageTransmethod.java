/* Stand-in for the OA host's weaver.general.SplitPageTransmethod (the host is not available): builds the scheduled job of a schedulesetting row. */
package weaver.general;

import weaver.conn.RecordSet;
import weaver.interfaces.schedule.BaseCronJob;

public class SplitPageTransmethod {

    public SplitPageTransmethod() {
    }

    /**
     * The job of schedulesetting row pointid: an instance of its classpath (a BaseCronJob subclass;
     * a plain BaseCronJob when the class is unknown) carrying the point id, cron expression and run status.
     * Null when there is no such row.
     */
    public BaseCronJob getJobByPointId(String pointId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select pointid,classpath,cronexpr,runstatus from schedulesetting where pointid = ?", pointId);
        if (!rs.next()) {
            return null;
        }
        BaseCronJob job = null;
        String classpath = rs.getString("classpath").trim();
        if (classpath.length() > 0) {
            try {
                Object o = Class.forName(classpath).newInstance();
                if (o instanceof BaseCronJob) {
                    job = (BaseCronJob) o;
                } else {
                    rs.writeLog("schedule " + pointId + ": " + classpath + " is not a BaseCronJob");
                }
            } catch (Exception e) {
                rs.writeLog("schedule " + pointId + ": cannot create " + classpath + ": " + e);
            }
        }
        if (job == null) {
            job = new BaseCronJob();
        }
        job.setPointid(rs.getString("pointid"));
        job.setCronExpr(rs.getString("cronexpr"));
        job.setJobStatus(rs.getString("runstatus"));
        return job;
    }
}
