/* Stand-in for the OA host's weaver.interfaces.schedule.QuartzAPIImpl (the host is not available): runs BaseCronJobs on an in-memory Quartz scheduler, one job per point id with its cron expression. */
package weaver.interfaces.schedule;

import java.util.Properties;

import org.quartz.CronScheduleBuilder;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import weaver.general.BaseBean;

public class QuartzAPIImpl implements QuartzAPI {

    private static final String GROUP = "weaver.schedule";
    private static Scheduler scheduler;

    public QuartzAPIImpl() {
    }

    private static synchronized Scheduler scheduler() throws SchedulerException {
        if (scheduler == null) {
            Properties p = new Properties();
            p.setProperty("org.quartz.scheduler.instanceName", "weaverSchedule");
            p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
            p.setProperty("org.quartz.threadPool.threadCount", "2");
            p.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
            p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            scheduler = new StdSchedulerFactory(p).getScheduler();
            scheduler.start();
        }
        return scheduler;
    }

    private static JobKey key(BaseCronJob job) {
        String id = job.getPointid();
        if (id == null || id.length() == 0) {
            id = job.getClass().getName() + "@" + System.identityHashCode(job);
        }
        return new JobKey(id, GROUP);
    }

    /** Schedules job.execute() on its cron expression (replacing an earlier schedule of the same point). */
    public void startJob(BaseCronJob job) {
        if (job == null) {
            return;
        }
        try {
            Scheduler s = scheduler();
            JobKey key = key(job);
            s.deleteJob(key);
            JobDataMap data = new JobDataMap();
            data.put("job", job);
            JobDetail detail = JobBuilder.newJob(Runner.class).withIdentity(key).usingJobData(data).build();
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity(key.getName(), GROUP)
                    .withSchedule(CronScheduleBuilder.cronSchedule(job.getCronExpr())).build();
            s.scheduleJob(detail, trigger);
            job.setJobStatus("0");
        } catch (Exception e) {
            new BaseBean().writeLog(e);
        }
    }

    public void stopJob(BaseCronJob job) {
        if (job == null) {
            return;
        }
        try {
            scheduler().deleteJob(key(job));
            job.setJobStatus("1");
        } catch (SchedulerException e) {
            new BaseBean().writeLog(e);
        }
    }

    /** Quartz job that calls the BaseCronJob it carries. */
    @DisallowConcurrentExecution
    public static class Runner implements Job {
        public void execute(JobExecutionContext context) {
            Object job = context.getMergedJobDataMap().get("job");
            if (job instanceof CronJob) {
                try {
                    ((CronJob) job).execute();
                } catch (RuntimeException e) {
                    new BaseBean().writeLog(e);
                }
            }
        }
    }
}
