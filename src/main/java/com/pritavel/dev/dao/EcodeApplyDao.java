/*
 * Reads and writes application authorization records in the cloudstore_applylist table through
 * RecordSet queries, and checks the encoded authorization and develop codes stored there against
 * this installation's customer id and license. checkCode is the shared validator: checkAuth,
 * checkApply and developList run it on stored codes, while initDevelop applies the same rules
 * inline plus an order-number match. checkAuth and initDevelop act on codes that fail. checkAuth
 * passes app ids to CodeEditDao.deleteReleaseFile, and initDevelop switches develop rows back to
 * the temporary type. insert, update and updateApplyType write rows keyed by order number, and the
 * other readers map rows into EcodeApply objects or id lists.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.bean.AppAuth;
import com.pritavel.dev.bean.EcodeApply;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.LicenseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;

/**
 * Holds no fields; every method opens its own RecordSet, so methods share no state except the
 * database rows.
 */
public class EcodeApplyDao {

    /**
     * Loads every row of cloudstore_applylist, most recently modified first (by date, then time),
     * and copies the read columns into one new EcodeApply per row.
     */
    public List<EcodeApply> list(EcodeApply apply){
        List<EcodeApply> list = new ArrayList<EcodeApply>();
        try {
            String selectSql = "select * from cloudstore_applylist order by modifydate desc,modifytime desc";
            RecordSet rs = new RecordSet();
            rs.executeQuery(selectSql);
            while (rs.next()) {
                String id = rs.getString("id");
                String orderNumber = rs.getString("ordernumber");
                String demoId = rs.getString("demoid");
                String appId = rs.getString("appid");
                String appName = rs.getString("appname");
                float appPrice = rs.getFloat("appprice");
                String customerId = rs.getString("customerid");
                String customerName = rs.getString("customername");
                String applicantId = rs.getString("applicantid");
                String applicantAccount = rs.getString("applicantaccount");
                String applicantName = rs.getString("applicantname");
                String applicantDepart = rs.getString("applicantdepart");
                String applicantSub = rs.getString("applicantsub");
                String license = rs.getString("license");
                String applyType = rs.getString("applytype");
                String expirationDate = rs.getString("expirationdate");
                String applyStatus = rs.getString("applystatus");
                String description = rs.getString("description");
                String requestId = rs.getString("requestid");
                String authCode = rs.getString("authcode");
                String createDate = rs.getString("createdate");
                String createTime = rs.getString("createtime");
                String modifyDate = rs.getString("modifydate");
                String modifyTime = rs.getString("modifytime");

                EcodeApply app = new EcodeApply();
                app.setId(id);
                app.setOrderNumber(orderNumber);
                app.setDemoId(demoId);
                app.setAppId(appId);
                app.setAppName(appName);
                app.setAppPrice(appPrice);
                app.setCustomerId(customerId);
                app.setCustomerName(customerName);
                app.setApplicantId(applicantId);
                app.setApplicantAccount(applicantAccount);
                app.setApplicantName(applicantName);
                app.setApplicantDepart(applicantDepart);
                app.setApplicantSub(applicantSub);
                app.setLicense(license);
                app.setApplyType(applyType);
                app.setExpirationDate(expirationDate);
                app.setApplyStatus(applyStatus);
                app.setDescripton(description);
                app.setRequestId(requestId);
                app.setCreateDate(createDate);
                app.setCreateTime(createTime);
                app.setModifyDate(modifyDate);
                app.setModifyTime(modifyTime);

                list.add(app);
            }
        } catch (Exception e) {
            // A failure is only printed, so the caller gets the rows built before the error, or an
            // empty list.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Checks successful applications that have a realappid and sends the ids whose authorization
     * code does not pass checkCode to deletion of their released files.
     */
    public void checkAuth () {
        try {
            List<String> fids = new ArrayList<>(1);
            List<String> success = new ArrayList<>(1);
            RecordSet rs = new RecordSet();
            String selectSql = "select * from cloudstore_applylist where applystatus = ? order by modifydate desc,modifytime desc";
            rs.executeQuery(selectSql, new Object[]{"successful"});
            while (rs.next()) {
                String id = rs.getString("id");
                String appId = rs.getString("appid");
                String realAppId = rs.getString("realappid");
                String applyType = rs.getString("applytype");
                String orderNumber = rs.getString("ordernumber");
                String authCode = rs.getString("authcode");
                // Rows without a realappid are skipped. For the rest, both appid and realappid are
                // queued, and realappid is also recorded as passed when checkCode accepts authcode
                // for it.
                if (StringUtils.isNotBlank(realAppId)) {
                    fids.add(appId);
                    fids.add(realAppId);
                    if (checkCode(realAppId, authCode)) {
                        success.add(realAppId);
                    }
                }
            }

            // removeAll drops every queued entry equal to a passing realappid, duplicates
            // included, and an appid entry stays unless it equals such a realappid. Example: rows
            // (A, RA) passing and (B, RB) failing leave A, B and RB.
            fids.removeAll(success);
            if (fids.size() > 0) {
                CodeEditDao dao = new CodeEditDao();
                // The remaining ids go as one joined string, with the fixed argument 1, to
                // deleteReleaseFile; nothing is called when the list ends up empty.
                dao.deleteReleaseFile(CodeEditUtil.list2string(fids), 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-validates each develop-type row's developcode and downgrades the rows that fail. Customer
     * id, license and the current date and time are read once before the loop, so every row is
     * judged against the same values.
     */
    public void initDevelop() {
        try {
            String selectSql = "select appid,ordernumber,developcode from cloudstore_applylist where applytype = ? order by modifydate desc,modifytime desc";
            String curCid = LicenseUtil.getCid();
            String curLicense = LicenseUtil.getLicenseCode();
            String date = DateUtil.getNowDate();
            String time = DateUtil.getNowTime();
            List<String> orders = new ArrayList<>(1);
            RecordSet rs = new RecordSet();
            rs.executeQuery(selectSql,"develop");
            while (rs.next()) {
                String id = rs.getString("id");
                String appId = rs.getString("appid");
                String orderNumber = rs.getString("ordernumber");
                String developCode = rs.getString("developcode");
                boolean flag;
                // A blank developcode counts as a failure and queues the app id without decoding
                // anything.
                if (StringUtils.isBlank(developCode)) {
                    orders.add(appId);
                    continue;
                }

                try {
                    AppAuth appAuth = new AppAuth(developCode);
                    // A code that decodes without an app id is skipped, so that row is left
                    // unchanged rather than downgraded.
                    if(StringUtils.isBlank(appAuth.getAuthAppId())){
                        continue;
                    }

                    String authCusId = appAuth.getAuthCusId();
                    String authCusName = appAuth.getAuthCusName();
                    String authAppId = appAuth.getAuthAppId();
                    String authAppName = appAuth.getAuthAppName();
                    String authType = appAuth.getAuthType();
                    String authLicense = appAuth.getAuthLicense();
                    String authOrderNumber = appAuth.getAuthOrderNumber();
                    String authDate = appAuth.getAuthDate();
                    String authTime = appAuth.getAuthTime();

                    // flag starts true and any failing rule clears it; all rules are evaluated
                    // rather than stopping at the first failure.
                    flag = true;
                    if (!StringUtils.equals(authAppId,appId)) {
                        flag = false;
                    }

                    if (!StringUtils.equals(authOrderNumber,orderNumber)) {
                        flag = false;
                    }

                    // The current license code only has to appear as a substring of the code's
                    // license string, not equal it.
                    if (!authLicense.contains(curLicense)) {
                        flag = false;
                    }

                    if (!authCusId.equals(curCid)) {
                        flag = false;
                    }

                    // Expiry uses String.compareTo. The code fails when its date sorts before
                    // today, or when its time sorts at or before the current time while its date
                    // is today or later. With the auth date equal to today, an auth time equal to
                    // now already fails.
                    if (authDate.compareTo(date) < 0 || (authDate.compareTo(date) >= 0 && authTime.compareTo(time) <= 0)) {
                        flag = false;
                    }

                    if (!flag) {
                        orders.add(appId);
                    }

                } catch (Exception e) {
                    // A decoding or comparison error, such as a null license or customer id in the
                    // decoded code, also queues the app id.
                    e.printStackTrace();
                    orders.add(appId);
                }
            }

            if (orders.size() > 0) {
                List<String> params = new ArrayList<>();
                // The collected app ids are joined and passed to transListIn, whose objects[0] is
                // spliced into the IN clause while params receives the values to bind.
                Object[] objects = DBUtil.transListIn(CodeEditUtil.list2string(orders),params);
                String update = "update cloudstore_codefolder set develop = ?,developcode = ? where id in ("+objects[0]+")";
                rs.executeUpdate(update,"n",params);

                // Only rows of the current customer id are reset: developcode becomes empty and
                // applytype becomes temporary, so later develop-type scans no longer pick them up.
                update = "update cloudstore_applylist set developcode = ?,applytype = ? where customerid = ? and appid in ("+objects[0]+")";
                rs.executeUpdate(update,"","temporary",curCid,params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a row under a fresh id from EcodeUtil.uuid, with the created and modified stamps
     * both set to the current date and time.
     */
    public void insert(EcodeApply apply) throws Exception{
        String id = EcodeUtil.uuid();
        String orderNumber = apply.getOrderNumber();
        String demoId = apply.getDemoId();
        String appId = apply.getAppId();
        String realAppId = apply.getRealAppId();
        String appName = apply.getAppName();
        float appPrice = apply.getAppPrice();
        String customerId = apply.getCustomerId();
        String customerName = apply.getCustomerName();
        String applicantId = apply.getApplicantId();
        String applicantAccount = apply.getApplicantAccount();
        String applicantName = apply.getApplicantName();
        String applicantDepart = apply.getApplicantDepart();
        String applicantSub = apply.getApplicantSub();
        String license = apply.getLicense();
        String applyType = apply.getApplyType();
        String applyStatus = apply.getApplyStatus();
        String description = apply.getDescripton();
        String expirationDate = apply.getExpirationDate();
        String requestId = apply.getRequestId();
        String authCode = apply.getAuthCode();
        int userId = apply.getUserId();

        // orderNumber, demoId, appId and license are required; a blank one raises INVALID_PARAMS
        // before anything is written.
        if (StringUtils.isBlank(orderNumber) || StringUtils.isBlank(demoId) || StringUtils.isBlank(appId) || StringUtils.isBlank(license)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        String insertSql = this.insertSql();
        RecordSet rs = new RecordSet();
        // The 26 values must stay in the exact column order of insertSql; adding a column means
        // changing both lists and the placeholder count together.
        rs.executeUpdate(insertSql,new Object[]{id,orderNumber,demoId,appId,realAppId,appName,appPrice,customerId,customerName,applicantId,applicantAccount,applicantName,
        applicantDepart,applicantSub,license,applyType,expirationDate,applyStatus,description,requestId,authCode,userId,date,time,date,time});
    }

    /**
     * Overwrites status, type, customer, expiry, authcode and description on every row with this
     * order number and refreshes the modified stamp; no matching row means nothing changes.
     */
    public void update(EcodeApply apply) throws Exception{
        String orderNumber = apply.getOrderNumber();
        String applyStatus = apply.getApplyStatus();
        String customerId = apply.getCustomerId();
        String customerName = apply.getCustomerName();
        String applyType = apply.getApplyType();
        String expirationDate = apply.getExpirationDate();
        String authCode = apply.getAuthCode();
        String description = apply.getDescripton();

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        // Only these four fields are required; the customer fields, the type and the description
        // are written as given, even when blank or null.
        if (StringUtils.isBlank(orderNumber) || StringUtils.isBlank(applyStatus) || StringUtils.isBlank(expirationDate) || StringUtils.isBlank(authCode)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }

        String updateSql = "update cloudstore_applylist set applystatus=?,applyType=?,customerid=?,customername=?,expirationdate=?,authcode=?,description=?,modifydate=?,modifytime=? where ordernumber = ?";
        RecordSet rs = new RecordSet();
        rs.executeUpdate(updateSql,new Object[]{applyStatus,applyType,customerId,customerName,expirationDate,authCode,description,date,time,orderNumber});
    }

    /**
     * Sets type, expiry and develop code on all rows with this order number; expirationDate is not
     * checked, so it may be written blank.
     */
    public void updateApplyType(EcodeApply apply) throws Exception{
        String orderNumber = apply.getOrderNumber();
        String applyType = apply.getApplyType();
        String expirationDate = apply.getExpirationDate();
        String developCode = apply.getDevelopCode();

        String date = DateUtil.getNowDate();
        String time = DateUtil.getNowTime();

        if (StringUtils.isBlank(orderNumber) || StringUtils.isBlank(applyType) || StringUtils.isBlank(developCode)) {
            throw new EcodeException(ExceptionEnum.INVALID_PARAMS);
        }

        String updateSql = "update cloudstore_applylist set applytype=?,expirationdate=?,developcode=?,modifydate=?,modifytime=? where ordernumber = ?";
        RecordSet rs = new RecordSet();
        rs.executeUpdate(updateSql,new Object[]{applyType,expirationDate,developCode,date,time,orderNumber});
    }

    /**
     * Returns the non-blank authcode values of rows for this app id whose applytype column equals
     * successful, without validating them; a blank app id yields an empty list.
     */
    public List<String> getAuthCode(String appId) {
        List<String> list = new ArrayList<>(1);
        if (!StringUtils.isNotBlank(appId)) {
            return list;
        }

        String selectSql = "select authcode,applytype,expirationdate from cloudstore_applylist where appid = ? and applytype = ? ";
        RecordSet rs = new RecordSet();
        rs.executeQuery(selectSql, new Object[]{appId, "successful"});
        while (rs.next()) {
            String authCode = rs.getString("authcode");
            String applyType = rs.getString("applytype");
            String expirationDate = rs.getString("expirationdate");
            if (StringUtils.isNotBlank(authCode)){
                list.add(authCode);
            }
        }

        return list;
    }

    /**
     * @param appIds
     * @return key appId
     *         value boolean
     */
    public Map<String,Object> checkApply(String appIds) {
        // A null argument gives an empty map. Otherwise an id is marked true when one of its rows
        // with applytype successful has a non-blank authcode that passes checkCode.
        Map<String,Object> map = new HashMap<>(1);
        if(appIds == null){
            return map;
        }

        List<String> params = new ArrayList<>();
        Object[] objects = DBUtil.transListIn(appIds,params);
        String selectSql = "select appid,authcode,applytype,expirationdate from cloudstore_applylist where applytype = ? and appid in ("+objects[0]+")";
        RecordSet rs = new RecordSet();
        String date = DateUtil.getNowDate();
        rs.executeQuery(selectSql,"successful",params);
        while (rs.next()){
            String authCode = rs.getString("authcode");
            String appId = rs.getString("appid");
            String applyType = rs.getString("applytype");
            String expirationDate = rs.getString("expirationdate");
            if (StringUtils.isNotBlank(authCode) && checkCode(appId,authCode)) {
                map.put(appId,true);
            }
        }

        // Every requested id not yet marked true is then added as false, so each listed id gets an
        // entry. Example: ids A and B with only A's code passing give {A=true, B=false}.
        List<String> idList = CodeEditUtil.string2List(appIds);
        for (String s : idList) {
            if (map.containsKey(s)) {
                continue;
            }
            map.put(s,false);
        }

        return map;
    }

    /**
     * The column list and the 26 placeholders must match the value array built in insert.
     */
    private String insertSql(){
        return "insert into cloudstore_applylist (id,ordernumber,demoid,appid,realappid,appname,appprice,customerid,customername,applicantid,applicantaccount,applicantname,applicantdepart,applicantsub,license,applytype,expirationdate,applystatus,description,requestid,authcode,userid,createdate,createtime,modifydate,modifytime)" +
                " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?)";
    }

    /**
     * Returns the first row with this order number, filling only id, app id, order number,
     * customer id, status, type and authcode; a blank order number or no match returns null.
     */
    public EcodeApply find(String orderNumber) {
        if (StringUtils.isNotBlank(orderNumber)) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select * from cloudstore_applylist where ordernumber = ?",orderNumber);
            if (rs.next()) {
                EcodeApply apply = new EcodeApply();
                apply.setId(rs.getString("id"));
                apply.setAppId(rs.getString("appid"));
                apply.setOrderNumber(orderNumber);
                apply.setCustomerId(rs.getString("customerid"));
                apply.setApplyStatus(rs.getString("applystatus"));
                apply.setApplyType(rs.getString("applytype"));
                apply.setAuthCode(rs.getString("authcode"));
                return apply;
            }
        }
        return null;
    }

    /**
     * Lists successful applications of this app id for the customer id from LicenseUtil.getCid;
     * each carries only id, authcode, customer id and license.
     */
    public List<EcodeApply> authCodeList(String appId) {
        List<EcodeApply> applyList = new ArrayList<EcodeApply>(1);
        String cid = LicenseUtil.getCid();
        String sql = "select * from cloudstore_applylist where customerid = ? and appid = ? and applystatus = ?";
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql,cid,appId,"successful");
        while(rs.next()){
            String id = rs.getString("id");
            String authCode = rs.getString("authcode");
            String license = rs.getString("license");
            EcodeApply apply = new EcodeApply();
            apply.setId(id);
            apply.setAuthCode(authCode);
            apply.setCustomerId(cid);
            apply.setLicense(license);
            applyList.add(apply);
        }
        return applyList;
    }

    /**
     * Decodes authCode with AppAuth and accepts it only when its app id equals appId, its license
     * string contains this installation's license code, its customer id equals LicenseUtil.getCid
     * and it has not expired. Any exception, including a null field in the decoded code, is
     * printed and counts as rejection.
     */
    public boolean checkCode(String appId,String authCode) {
        try {
            String date = DateUtil.getNowDate();
            String time = DateUtil.getNowTime();
            AppAuth appAuth = new AppAuth(authCode);
            if(StringUtils.isBlank(appAuth.getAuthAppId())){
                return false;
            }

            String authCusId = appAuth.getAuthCusId();
            String authCusName = appAuth.getAuthCusName();
            String authAppId = appAuth.getAuthAppId();
            String authAppName = appAuth.getAuthAppName();
            String authType = appAuth.getAuthType();
            String authLicense = appAuth.getAuthLicense();
            String authOrderNumber = appAuth.getAuthOrderNumber();
            String authDate = appAuth.getAuthDate();
            String authTime = appAuth.getAuthTime();

            if (!StringUtils.equals(authAppId,appId)) {
                return false;
            }

            if (!authLicense.contains(LicenseUtil.getLicenseCode())) {
                return false;
            }

            if (!authCusId.equals(LicenseUtil.getCid())) {
                return false;
            }

            // Rejected when the code's date sorts before today, or when its time sorts at or
            // before now while its date is today or later. With the date equal to today, a time
            // one minute after now passes and a time equal to now fails.
            if (authDate.compareTo(date) < 0 || (authDate.compareTo(date) >= 0 && authTime.compareTo(time) <= 0)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the app ids of rows that are both successful and develop type whose developcode
     * passes checkCode, newest modification first; an error mid-scan returns the ids gathered so
     * far.
     */
    public List<String> developList(){
        List<String> list = new ArrayList<String>();
        try {
            String selectSql = "select id,appid,authcode,developcode from cloudstore_applylist where applystatus = ? and applytype = ? order by modifydate desc,modifytime desc";
            RecordSet rs = new RecordSet();
            rs.executeQuery(selectSql,"successful","develop");
            while (rs.next()) {
                String id  = rs.getString("id");
                String appId = rs.getString("appid");
                String developCode = rs.getString("developcode");

                boolean passed = checkCode(appId,developCode);
                if (passed) {
                    list.add(appId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
