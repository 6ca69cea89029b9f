/*
 * Produces DES-encrypted authorization payloads and manages scheduled jobs. authKey and
 * generateAppKey build a JSON object from LicenseUtil's customer id, company name and license
 * list, merge in CodeFolderDao.releaseDatas(), and encrypt the JSON text. The private schedule
 * helpers stop or restart a Quartz job registered under "schedule." plus a point id. They keep
 * schedulesetting.runstatus and the IntegrationCache4Schedule entry in step, with 0 written on
 * start and 1 on stop. checking reads released root folders and the successful applications that
 * match them for this customer.
 */
package com.pritavel.dev.entry;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.dao.AuthDao;
import com.pritavel.dev.dao.CodeFolderDao;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.DESUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.LicenseUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronExpression;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.general.SplitPageTransmethod;
import weaver.general.StaticObj;
import weaver.interfaces.cache.IntegrationCache;
import weaver.interfaces.cache.impl.IntegrationCache4Schedule;
import weaver.interfaces.schedule.BaseCronJob;
import weaver.interfaces.schedule.CronJob;
import weaver.interfaces.schedule.QuartzAPI;
import weaver.interfaces.schedule.QuartzAPIImpl;

public class AppAuthManager {

    public boolean allowRelease(String appId){
        return new AuthDao().allowRelease(appId);
    }

    /**
     * Prints the customer id and company name to standard output. The name is URL-encoded as UTF-8
     * so non-ASCII characters survive inside the encrypted JSON.
     */
    public String authKey() throws Exception{
        String cid = LicenseUtil.getCid();
        System.out.println("cid = " + cid);
        String cName = LicenseUtil.getCompanyName();
        System.out.println("cName = " + cName);
        String license = LicenseUtil.licenseList();

        JSONObject json = new JSONObject();
        json.put("authCusId",cid);
        json.put("authCusName",URLEncoder.encode(cName,"UTF-8"));
        json.put("authLicense",license);
        json.put("ecodeVersion", EcodeUtil.ecodeVersion());
        json.put("ecologyKb", EcodeUtil.ecologyVersion());


        // putAll runs after the fixed keys, so any same-named key returned by releaseDatas
        // replaces the value set above.
        json.putAll(new CodeFolderDao().releaseDatas());
        return DESUtil.getInstance().encrypt(json.toJSONString());

    }

    /**
     * A blank appId throws EcodeException with INVALID_PARAMS. Compared with authKey, the payload
     * adds authAppId and carries no version fields.
     */
    public String generateAppKey(String appId) throws Exception{
        if (StringUtils.isBlank(appId)){
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }
        String cid = LicenseUtil.getCid();
        String cName = LicenseUtil.getCompanyName();
        String license = LicenseUtil.licenseList();

        JSONObject json = new JSONObject();
        json.put("authAppId",appId);
        json.put("authCusId",cid);
        json.put("authCusName",URLEncoder.encode(cName,"UTF-8"));
        json.put("authLicense",license);

        json.putAll(new CodeFolderDao().releaseDatas());
        return DESUtil.getInstance().encrypt(json.toJSONString());
    }

    /**
     * true starts or restarts the job, applying cron if it is non-null; false stops it.
     */
    private void schedule(boolean started,String pointId,String cron){
        if (started)
            start(pointId, cron);
        else
            stop(pointId);
    }

    /**
     * Marks runstatus 1 twice: once through updateJobStatus, which also updates the cache, and
     * again by direct SQL. The returned flag comes from that last update.
     */
    private boolean stop(String pointId) {

        RecordSet rs = new RecordSet();
        QuartzAPI api = new QuartzAPIImpl();
        BaseCronJob cronJob = (BaseCronJob) StaticObj.getServiceByFullname("schedule." + pointId, CronJob.class);
        api.stopJob(cronJob);
        updateJobStatus("1", pointId, null);

        String sql = " update schedulesetting set runstatus = '1'  where pointid = ?";
        return rs.executeUpdate(sql,pointId);
    }

    /**
     * If no job service is registered under the point id, the job is built from the point id and
     * cached. The job is stopped before being started so that a running job picks up a new cron
     * expression.
     */
    private boolean start(String pointId, String cron) {

        RecordSet rs = new RecordSet();
        QuartzAPI api = new QuartzAPIImpl();
        BaseCronJob cronJob = (BaseCronJob) StaticObj.getServiceByFullname("schedule." + pointId, CronJob.class);
        IntegrationCache cache = new IntegrationCache4Schedule();
        if (cronJob ==null){
            cronJob = new SplitPageTransmethod().getJobByPointId(pointId);
            cache.addCache(pointId, cronJob);
        }

        if (Objects.nonNull(cron)){
            cronJob.setCronExpr(cron);
        }

        api.stopJob(cronJob);
        api.startJob(cronJob);

        updateJobStatus("0", pointId, cron);
        String sql = " update schedulesetting set runstatus = 0  where pointid = ? ";
        return rs.executeUpdate(sql,pointId);
    }

    /**
     * Three cases: a null cron writes only runstatus; a valid expression such as "0 0 2 * * ?"
     * saves cronexpr and status; an invalid one such as "abc" forces status to "1" and keeps the
     * old cronexpr. The cached job then gets the same final status and is stored back.
     */
    private void updateJobStatus(String status, String pointId, String cron) {
        RecordSet rs = new RecordSet();
        if(Objects.isNull(cron)){
            rs.executeUpdate("UPDATE schedulesetting SET runstatus=? WHERE pointid=?",status,pointId);
        }else if(!CronExpression.isValidExpression(cron)){
            status = "1";
            rs.executeUpdate("UPDATE schedulesetting SET runstatus=? WHERE pointid=?",status,pointId);
        }else {
            rs.executeUpdate("UPDATE schedulesetting SET cronexpr=?,runstatus=? WHERE pointid=?",cron,status,pointId);
        }

        IntegrationCache cache = new IntegrationCache4Schedule();
        BaseCronJob baseCronJob = (BaseCronJob) cache.getCacheByKey(pointId);
        baseCronJob.setJobStatus(status);
        cache.addCache(pointId,baseCronJob);
    }

    public static boolean checking() {
        try {
            String cid = LicenseUtil.getCid();
            RecordSet rs = new RecordSet();

            StringBuilder sb = new StringBuilder();
            // Collects ids of non-deleted, released root folders flagged grand = 'y' as a
            // comma-joined string such as "12,15,".
            String select = "select id from cloudstore_codefolder where deleted = ? and status = ? and parentid = ? and grand = ? ";
            rs.executeQuery(select,0,"released","root","y");
            while (rs.next()){
                String id = rs.getString("id");
                sb.append(id).append(",");
            }

            List<String> params = new ArrayList<String>();
            Object[] objects = DBUtil.transListIn(sb.toString(), params);

            // objects[0] returned by DBUtil.transListIn is spliced into the SQL text as the IN
            // list. params goes to executeQuery as the bind values after the apply type and
            // customer id.
            String sql = "select appid,authcode from cloudstore_applylist where applytype = ? and customerid = ? and appid in ("+objects[0]+")";

            rs.executeQuery(sql,"successful",cid,params);
            while (rs.next()){
                rs.getString("appid");
                String authCode = rs.getString("authcode");

                if (StringUtils.isNotBlank(authCode)){
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private static boolean checkAuth(){



        return false;
    }

}
