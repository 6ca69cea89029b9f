/*
 * Checks app authorization codes against this installation's customer id, license and clock,
 * stores accepted codes in cloudstore_authorized and cloudstore_authlog, and later re-checks
 * stored codes to revoke ones that no longer pass. authorized parses and validates a code, then
 * uses findByAuthCode to either reuse an existing row or call insertAuthorized followed by
 * insertAuthLogByAppAuth, which feeds insertAuthLog. The realappid column holds comma-wrapped id
 * lists such as ",7,9,", and authCodeList builds its filter in that same shape. checkAuth and
 * initDevelop sweep effective rows and set failing ones to effective = 'n', while checkCode and
 * checkAuthDate hold the per-code test shared by checkAuth, developList, allowRelease and appList.
 * The class keeps no fields; each method opens its own RecordSet, so calls share state only
 * through the database tables.
 */
package com.pritavel.dev.dao;

import com.alibaba.fastjson.JSONObject;
import com.pritavel.dev.bean.AppAuth;
import com.pritavel.dev.bean.AuthLog;
import com.pritavel.dev.bean.Authorized;
import com.pritavel.dev.entry.PagingManager;
import com.pritavel.dev.exception.EcodeException;
import com.pritavel.dev.service.impl.ExceptionEnum;
import com.pritavel.dev.util.CodeEditUtil;
import com.pritavel.dev.util.DateUtil;
import com.pritavel.dev.util.LicenseUtil;
import com.module.portal.theme.util.PortalTsUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import weaver.conn.DBUtil;
import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;

/**
 * 应用商城管理后台授权相关类 定时监控授权情况等操作
 * */
public class AuthDao {
	/**
	 * 授权过程
	 * @param authCode 授权码(授权码中的一些必要信息必须校验)
	 * @param operateType 操作类型，日志中需要使用
	 * @throws Exception 校验不通过时抛出，授权过程结束
	 * */
	public void authorized(String authCode,String operateType,int userId)throws Exception{
		// A blank code is rejected before parsing, so AppAuth is only built from non-blank input.
		if(StringUtils.isBlank(authCode))
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		//解析授权码
		AppAuth appAuth = new AppAuth(authCode);
		// A parsed code without an app id is treated like a code that could not be read at all.
		if(appAuth==null||StringUtils.isBlank(appAuth.getAuthAppId()))
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		// These are the installation's own values; the code's customer id must equal curCid, and
		// its license field must contain curLicense.
		String curCid = LicenseUtil.getCid();//客户id
		String curLicense = LicenseUtil.getLicenseCode();//license
		// Date and time are plain strings and are compared with compareTo below, so the ordering
		// is lexical and relies on DateUtil and the code using the same fixed-width format.
		String date = DateUtil.getNowDate();//当前日期
		String time = DateUtil.getNowTime();//当前时间
		//从授权码中解析出来
		String authCusId = appAuth.getAuthCusId();//客户id
		// The required fields below (customer id, app id, license, date, time) all come from the
		// decoded code, and a blank in any of them ends the process with AUTH_ERROR.
		String authAppId = appAuth.getAuthAppId();//应用id
		String authDate = appAuth.getAuthDate();//日期
		String authTime = appAuth.getAuthTime();//时间
		String authType = appAuth.getAuthType();//类型
		String authLicense = appAuth.getAuthLicense();//license
		// The order number is only required for the submitApp operation; for other operate types
		// it may be blank.
		String authOrderNumber = appAuth.getAuthOrderNumber();//订单号
		String cloudAccount = appAuth.getCloudAccount();//客户云库标识
		
		//必要信息
		if(StringUtils.isBlank(authCusId)||
				StringUtils.isBlank(authAppId)||
				StringUtils.isBlank(authLicense)||
				StringUtils.isBlank(authDate)||
				StringUtils.isBlank(authTime))
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		// Only submitApp demands an order number; other operate types pass this check with a blank
		// one.
		if("submitApp".equals(operateType)&&StringUtils.isBlank(authOrderNumber))
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		//检验客户id是否一致
		if(!StringUtils.equals(authCusId, curCid))
			throw new EcodeException(ExceptionEnum.AUTH_CUSTOMER_MATCH_FAILED);

		//检验时间
		if(authDate.compareTo(date)<0||
				(authDate.compareTo(date)>=0&&authTime.compareTo(time)<=0))
			throw new EcodeException(ExceptionEnum.AUTH_EXPIRATION);
		
		//检验license
		if(StringUtils.isBlank(curLicense)||!authLicense.contains(curLicense))
			throw new EcodeException(ExceptionEnum.AUTH_LICENSE_ERROR);
		
		//检验全部通过，添加授权表中数据(若已有相同授权码的数据，则不需要添加)
		Authorized auth = findByAuthCode(authCode);
		
		// Ends up as the comma-wrapped id list that the develop step below receives.
		String realAppId = null;
		// A code that is already stored is neither inserted nor logged again; the newest matching
		// row returned by findByAuthCode is reused instead.
		if(auth==null){
			//插入授权数据
			auth = new Authorized();
			// Only app id, type, code and cloud account are set here, so insertAuthorized builds
			// the id list from its codefolder lookup, and the row's status column receives
			// whatever getStatus returns on this new entity.
			auth.setAuthAppId(authAppId);
			auth.setAuthType(authType);
			auth.setAuthCode(authCode);
			auth.setCloudAccount(cloudAccount);
			// For example, if codefolder rows 7 and 9 have initialappid equal to authAppId, this
			// returns ",7,9,".
			realAppId = insertAuthorized(auth);//返回值包含了参数的值和需要对该授权应用额外授权的值
			
			//添加授权日志
			insertAuthLogByAppAuth(appAuth, realAppId, authCode, operateType,userId);
			
			if("develop".equalsIgnoreCase(authType))//开发权限
				new CodeFolderDao().updateDevelop(realAppId, "y");
		}else{
			//同一个授权码沿用已有的授权应用
			realAppId = auth.getRealAppId();
			if(realAppId!=null&&realAppId.length()>=900){
			}
		}
		
		// For develop-type codes, CodeFolderDao.updateDevelop receives the comma-wrapped id list
		// and "y"; this line runs on both the new-row and the reused-row path.
		if("develop".equalsIgnoreCase(authType))//开发权限
			new CodeFolderDao().updateDevelop(realAppId, "y");
	}
	
	/**
	 * 根据授权码查找授权实体
	 * */
	public Authorized findByAuthCode(String authCode){
		// A blank code returns null without touching the database.
		if(StringUtils.isNotBlank(authCode)){
			RecordSet rs = new RecordSet();
			// Several rows can share one code; ordering by createdate and then createtime
			// descending puts the newest first, and only that row is mapped.
			rs.executeQuery("select * from cloudstore_authorized where authcode = ? order by createdate desc,createtime desc", authCode);
			if(rs.next()){
				Authorized au = new Authorized();
				au.setId(rs.getInt("id"));
				au.setAuthAppId(rs.getString("authappid"));
				au.setRealAppId(rs.getString("realappid"));
				au.setAuthType(rs.getString("authtype"));
				au.setAuthCode(rs.getString("authcode"));
				au.setCloudAccount(rs.getString("cloudaccount"));
				au.setStatus(rs.getString("status"));
				au.setCreateDate(rs.getString("createdate"));
				au.setCreateTime(rs.getString("createtime"));
				return au;
			}
		}
		// null means that no row matched, which authorized treats as a first-time code.
		return null;
	}
	
	/**
	 * 添加授权实体数据
	 * 返回字符串为 ,id,id, 形式的授权应用id(包含额外授权应用)，插入授权日志中要使用
	 * */
	public String insertAuthorized(Authorized auth) throws Exception{
		// A null entity is an error here, not a silent no-op.
		if(auth==null)
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		String authAppId = auth.getAuthAppId();//代理应用
		String authType = auth.getAuthType();//类型
		String authCode = auth.getAuthCode();//授权码
		String cloudAccount = auth.getCloudAccount();//客户云桥标识
		// Optional id supplied by the caller; when present it is placed first in the joined list.
		String addRealId = auth.getRealAppId();
		// Written to the row as given, so a null status is stored as null.
		String status = auth.getStatus();//可能为待审核
		String date = DateUtil.getNowDate();
		String time = DateUtil.getNowTime();
		
		//参数校验
		if(StringUtils.isBlank(authAppId)||StringUtils.isBlank(authType))
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		// effective is not among the inserted columns, so this statement does not set it.
		String sql = "insert into cloudstore_authorized "
				+ "(authappid,realappid,authtype,authcode,cloudaccount,status,createdate,createtime) "
				+ "values "
				+ "(?,?,?,?,?, ?,?,?)";
		
		//得到额外应用id
		RecordSet rs = new RecordSet();
		// Every codefolder row whose initialappid is the purchased app counts as an extra app
		// covered by the same code.
		rs.executeQuery("select id from cloudstore_codefolder where initialappid = ?", authAppId);
		// Ids are trimmed before joining so the stored list has no padding around them.
		List<String> list = new ArrayList<String>(1);
		while(rs.next())
			list.add(rs.getString("id").trim());
		
		if(list.size()==0){
			//代表购买的源应用没有新建的额外应用
		}
		
		//拼装
		StringBuilder sb = new StringBuilder();
		// The leading comma, together with the trailing comma after each id, wraps every id in
		// commas; for example addRealId "3" and folders 7 and 9 give ",3,7,9,".
		sb.append(",");
		
		//前台传值
		if(StringUtils.isNotBlank(addRealId))
			sb.append(addRealId).append(",");
		
		// Blank folder ids are skipped, so they never produce empty ",," slots in the list.
		for(String s : list){
			if(StringUtils.isNotBlank(s))
				sb.append(s).append(",");
		}
		
		//拼接后的值
		String realAppId = sb.toString();
		
		// The same date and time strings taken at entry fill createdate and createtime.
		rs.executeUpdate(sql, authAppId,realAppId,authType,authCode,cloudAccount,status,date,time);
		// With no extra id and no folders the result is just ",", which is not blank, so
		// insertAuthLogByAppAuth still logs it.
		return realAppId;
	}
	
	/**
	 * 为已有授权应用额外填充授权应用
	 * authorized为已有应用，realAppId为新添加的应用
	 * 返回字符串为当前新建应用的id
	 * */
	public String addRealAppId(Authorized auth,String realAppId) throws Exception{
		// A null entity is rejected because its code selects the row to extend.
		if(auth==null)
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		// Only authCode selects the row to update; the other fields read here take no part in the
		// update.
		String authAppId = auth.getAuthAppId();//代理应用
		String authType = auth.getAuthType();//类型
		String authCode = auth.getAuthCode();//授权码
		String cloudAccount = auth.getCloudAccount();
		String status = auth.getStatus();
		
		//参数校验
		if(StringUtils.isBlank(realAppId)||StringUtils.isBlank(authType))
			throw new EcodeException(ExceptionEnum.AUTH_ERROR);
		
		//取出已存在的授权应用
		RecordSet rs = new RecordSet();
		// If several rows share the code, only the first one returned is extended.
		rs.executeQuery("select id,realappid from cloudstore_authorized where authcode = ?", authCode);
		if(rs.next()){
			//存在则直接添加
			String rel = rs.getString("realappid").trim();
			// A stored list already ends with a comma, so appending id plus "," keeps the format;
			// for example ",7," plus "12" becomes ",7,12,".
			if(StringUtils.isNotBlank(rel)){
				rel += realAppId + ",";
				String sql = "update cloudstore_authorized set realappid = ? where authcode = ?";
				rs.executeUpdate(sql, rel,authCode);
				// The new id comes back unchanged whether or not a row was updated, so the result
				// does not tell the caller which case happened.
				return realAppId;
			}
		}
		
		return realAppId;
	}
	
	/**
	 * 根据appauth填充的内容来插入授权日志
	 * */
	public void insertAuthLogByAppAuth(AppAuth auth,String added,String authCode,String operateType,int userId)throws Exception{
		// A missing AppAuth or a blank id list skips logging without error, so the authorization
		// itself still succeeds.
		if(auth==null||StringUtils.isBlank(added))
			return;
		
		// Most fields are copied from the decoded code, userId and operateType come from the
		// caller, and requestId and description are not set here.
		AuthLog log = new AuthLog();
		log.setOperateType(operateType);//操作类型
		
		log.setAppId(auth.getAuthAppId());
		// added is the comma-wrapped list from insertAuthorized and is stored as the log's
		// realappid.
		log.setRealAppId(added);
		log.setUserId(userId);
		
		log.setOrderNumber(auth.getAuthOrderNumber());//订单号
		
		log.setAppName(auth.getAuthAppName());
		
		log.setApplicantId(auth.getApplicantId());//申请人id
		log.setApplicantName(auth.getApplicantName());//申请人姓名
		log.setApplicantDepart(auth.getApplicantDepart());//申请人部门
		log.setApplicantSub(auth.getApplicantSub());//申请人分部
		
		log.setCloudAccount(auth.getCloudAccount());//client标识
		//申请类型，与授权实体中类型一致
		log.setApplyType(auth.getAuthType());
		//授权应用的状态
		log.setApplyStatus(auth.getAuthStatus());
		
		log.setCustomerId(auth.getAuthCusId());//客户id
		log.setCustomerName(auth.getAuthCusName());//客户姓名
		
		log.setAuthCode(authCode);//授权码
		
		log.setDemoId(auth.getDemoId());
		
		log.setLicense(auth.getAuthLicense());
		
		// insertAuthLog can still drop this entry, for example when the code carried no order
		// number.
		insertAuthLog(log);
	}
	
	//==================authlog start===============================
	/**
	 * 插入授权日志
	 * */
	public void insertAuthLog(AuthLog log){
		//数据校验，不能为空：appId，realAppId，orderNumber，customerId，applyType
		int userId = log.getUserId();
		// The user and demo ids are ints, so they are always bound and never null.
		int demoId = log.getDemoId();
		
		String orderNumber = log.getOrderNumber();//订单号
		String appId = log.getAppId();//购买的应用
		String appName = log.getAppName();
		String realAppId = log.getRealAppId();//授权额外应用
		String customerId = log.getCustomerId();
		String customerName = log.getCustomerName();
		String cloudAccount = log.getCloudAccount();
		String applicantId = log.getApplicantId();
		String applicantName = log.getApplicantName();
		String applicantDepart = log.getApplicantDepart();
		String applicantSub = log.getApplicantSub();
		String license = log.getLicense();//客户license
		
		String applyType = log.getApplyType();//申请类型
		String applyStatus = log.getApplyStatus();//申请状态
		String descripton = log.getDescripton();
		
		String requestId = log.getRequestId();//这个为流程id
		
		String authCode = log.getAuthCode();//授权码
		String operateType = log.getOperateType();
		
		//创建和修改时间都为当前时间
		String date = DateUtil.getNowDate();
		// One timestamp fills both the create and the modify columns, so a new entry starts
		// unmodified.
		String time = DateUtil.getNowTime();
		
		// An entry missing any of these five fields is dropped silently; for example an
		// authorization under an operate type other than submitApp with a blank order number
		// produces no log row.
		if(StringUtils.isBlank(appId)||StringUtils.isBlank(realAppId)||StringUtils.isBlank(orderNumber)||StringUtils.isBlank(customerId)||StringUtils.isBlank(applyType))
			return;
		
		// There are 24 columns and 24 placeholders; date and time are bound twice in the argument
		// list, once for createdate/createtime and once for modifydate/modifytime.
		String sql = "insert into cloudstore_authlog "
				+ "(userid,demoid,ordernumber,appid,appname,realappid,customerid,"
				+ "customername,cloudaccount,applicantid,applicantname,"
				+ "applicantdepart,applicantsub,license,applytype,applystatus,requestid,authcode,"
				+ "description,operatetype,createdate,createtime,modifydate,modifytime) "
				+ "values "
				+ "(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";
		
		RecordSet rs = new RecordSet();
		// Insert failures are printed and swallowed, so logging never aborts the caller.
		try {
			rs.executeUpdate(sql, userId,demoId,orderNumber,appId,appName,realAppId,customerId,
					customerName,cloudAccount,applicantId,applicantName,applicantDepart,applicantSub,
					license,applyType,applyStatus,requestId,authCode,descripton,operateType,date,time,date,time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	//==================authlog end=================================
	
	/**
	 * 监控授权表是否有到期数据
	 * 到期的授权置为无效，删除对应的发布文件并禁用门户配置项
	 * */
	public void checkAuth(){
		// The whole sweep shares one try block, so a failure at any step prints the stack trace
		// and skips all later steps.
		try {
			List<String> fids = new ArrayList<String>(1);//有授权的应用id(包含额外授权)
			// Holds the id lists of rows whose code still passes, so a passing row can keep its
			// apps off the failed list.
			List<String> success = new ArrayList<String>(1);//授权成功的id
			
			StringBuilder authIdList = new StringBuilder();
			StringBuilder authAppIdList = new StringBuilder();
			
			RecordSetTrans rs = new RecordSetTrans();
			rs.setAutoCommit(true);
			
			//查找授权表中的数据，筛选条件：有效性和授权类型
			String selectSql = "select * from cloudstore_authorized where effective = ? and (authtype = ? or authtype = ? ) order by createdate desc,createtime desc";
			// Only effective temporary and permanent rows are checked here; develop rows are swept
			// by initDevelop.
			rs.executeQuery(selectSql,"y","temporary","permanent");
			while(rs.next()){
				//主键id
				String id = rs.getString("id");
				
				String appId = rs.getString("authappid");//授权应用id
				String realAppId = rs.getString("realappid");//额外授权应用id(包含源应用)
				String authType = rs.getString("authtype");//授权应用的类型
				
				String authCode = rs.getString("authcode");//授权码
				
				//未安装的不存在realAppId
				if(StringUtils.isNotBlank(realAppId)){
					//追加格式化数据
					fids.add(appId);
					fids.add(realAppId);
					
					//比较授权码和当前的应用id
					if(checkCode(appId, authCode)){
						// checkCode is given the row's authappid, so the code must name the
						// purchased app rather than any installed copy.
						success.add(realAppId);
					}else{
						// A failing row's primary key is queued for effective = 'n', and its id
						// list is queued for release-file removal.
						authIdList.append(id).append(","); 
						authAppIdList.append(realAppId).append(",");
					}
				}
			}
			
			//过期列表中去掉仍有有效授权的应用
			List<String> failed = CodeEditUtil.string2List(authAppIdList.toString());
			// failed is built from the joined id lists of failing rows, minus the values recorded
			// in success.
			failed.removeAll(success);
			
			//删除生成的发布文件
			if(failed.size()>0){
				// Release files are deleted only when something remains in failed.
				CodeEditDao dao = new CodeEditDao();
				dao.deleteReleaseFile(CodeEditUtil.list2string(failed), 1);
			}
				
			//更新授权表中的失效应用id
			List<String> params = new ArrayList<String>();
			// objects[0] is spliced into the IN clause, and params collects the values bound to
			// its placeholders.
			Object[] objects = DBUtil.transListIn(authIdList.toString(), params);
			
			//设置授权表为无效状态
			String update = "update cloudstore_authorized set effective = ? where id in ("+objects[0]+")";
			rs.executeUpdate(update, "n",params);
			
			//获取过期应用映射的所有配置项id并禁用
			StringBuilder portalIds = new StringBuilder();
			List<String> realAppIdList = new ArrayList<String>();
			
			// The same IN-list helper is reused with the failed ids to find the portal entries
			// mapped to those apps.
			Object[] realObjects = DBUtil.transListIn(CodeEditUtil.list2string(failed), realAppIdList);
			String sql  = "select refid from cloudstore_portal_ref where appid in ("+realObjects[0]+")";
			rs.executeQuery(sql,realAppIdList);
			while(rs.next()){
				// The refids are joined with trailing commas into the single string that
				// batchDisable receives.
				int id = rs.getInt("refid");
				portalIds.append(id).append(",");
			}
			
			PortalTsUtils portalTsUtils = new PortalTsUtils();
			//禁用门户配置项
			portalTsUtils.batchDisable(portalIds.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化开发权限
	 * 扫描授权表，禁用授权码已失效的开发权限
	 * */
	public void initDevelop(){
		// Any error outside the per-row parsing stops the sweep; it is printed and not rethrown.
		try {
			//查询授权表 初始开发列表
			String selectSql = "select id,authappid,realappid,authcode from cloudstore_authorized where authtype = ? and effective = ? order by createdate desc,createtime desc";
			// The current customer id, license and clock are read once and reused for every row.
			String curCid = LicenseUtil.getCid();
			String curLicense = LicenseUtil.getLicenseCode();
			String date = DateUtil.getNowDate();
			String time = DateUtil.getNowTime();
			
			// For each failing row, both authappid and the trimmed realappid are added, and these
			// become the codefolder ids whose develop flag is set to "n".
			List<String> orders = new ArrayList<String>(1);//需禁用开发的应用id(包含额外授权)
			// Primary keys of failing rows, each followed by a comma, for the effective = 'n'
			// update.
			StringBuilder authList = new StringBuilder();//已失效的id
			
			//查找授权表中的数据
			RecordSet rs = new RecordSet();
			rs.executeQuery(selectSql, "develop","y");
			while(rs.next()){
				int id = rs.getInt("id");//主键id
				String appId = rs.getString("authappid");//授权应用id
				String realAppId = rs.getString("realappid");
				String authcode = rs.getString("authcode");//授权码
				
				// A row with no code fails immediately, without attempting to parse it.
				if(StringUtils.isBlank(authcode)){
					authList.append(id).append(",");
					orders.add(appId);
					orders.add(realAppId.trim());
					continue;
				}
				
				// Parse and comparison errors are caught per row, so one bad code marks only its
				// own row and the scan continues.
				try {
					//解析授权码
					AppAuth appAuth = new AppAuth(authcode);
					// A parsed code without an app id fails the same way as a blank code.
					if(StringUtils.isBlank(appAuth.getAuthAppId())){
						authList.append(id).append(",");
						orders.add(appId);
						orders.add(realAppId.trim());
						continue;
					}
					
					String authCusId = appAuth.getAuthCusId();//客户id
					String authCusName = appAuth.getAuthCusName();
					String authAppId = appAuth.getAuthAppId();//应用id
					String authAppName = appAuth.getAuthAppName();
					String authType = appAuth.getAuthType();//类型
					String authLicense = appAuth.getAuthLicense();//license
					String authOrderNumber = appAuth.getAuthOrderNumber();//订单号
					String authDate = appAuth.getAuthDate();//日期
					String authTime = appAuth.getAuthTime();//时间
					
					//再次校验
					boolean flag = true;
					
					//appid
					if(!StringUtils.equals(authAppId, appId))
						flag = false;
					
					//license
					if(!authLicense.contains(curLicense))
						flag = false;
					
					//客户id
					if(!authCusId.equals(curCid))
						flag = false;
					
					//时间
					if(authDate.compareTo(date)<0||(authDate.compareTo(date)>=0&&authTime.compareTo(time)<=0))
						flag = false;
						
					// A row that passes every check is left untouched.
					if(flag){
						
					}else{
						//无权限
						authList.append(id).append(",");
						orders.add(appId);
						orders.add(realAppId.trim());
					}
					
				} catch (Exception e) {
					//解析异常
					authList.append(id).append(",");
					// The row still counts as failed after the trace is printed, so a code that
					// cannot be read loses develop rights.
					e.printStackTrace();
					
					//解析异常时同样禁用该授权的开发权限
					orders.add(appId);
					orders.add(realAppId.trim());
				}
			}
			
			// orders and authList are always filled together, so when orders is empty there is
			// also nothing to mark ineffective.
			if(orders.size()>0){
				//禁用权限应用
				List<String> params = new ArrayList<String>();
				// The joined order ids form the IN clause and its bound values, in the same way as
				// in checkAuth.
				Object[] objects = DBUtil.transListIn(CodeEditUtil.list2string(orders), params);
				String update = "update cloudstore_codefolder set develop = ? where id in ("+objects[0]+")";
				rs.executeUpdate(update, "n",params);
				
				//禁用授权表无效数据
				List<String> params2 = new ArrayList<String>();
				Object[] objects2 = DBUtil.transListIn(authList.toString(), params2);
				// The update string is reused for the second statement with its own parameter
				// list.
				update = "update cloudstore_authorized set effective = ? where id in ("+objects2[0]+")";
				rs.executeUpdate(update, "n",params2);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 校验当前授权码是否可用
	 * */
	public boolean checkCode(String appId,String authCode){
		// Any exception, for example a null license code or a null date field, makes the result
		// false instead of propagating.
		try {
			String date = DateUtil.getNowDate();//当前日期
			String time = DateUtil.getNowTime();//当前时间
			
			//解析授权码
			AppAuth appAuth = new AppAuth(authCode);
			if(StringUtils.isBlank(appAuth.getAuthAppId()))
				return false;
			
			String authCusId = appAuth.getAuthCusId();//客户id
			String authCusName = appAuth.getAuthCusName();
			String authAppId = appAuth.getAuthAppId();//应用id
			String authAppName = appAuth.getAuthAppName();
			String authType = appAuth.getAuthType();//类型
			String authLicense = appAuth.getAuthLicense();//license
			String authOrderNumber = appAuth.getAuthOrderNumber();//订单号
			String authDate = appAuth.getAuthDate();//日期
			String authTime = appAuth.getAuthTime();//时间
			
			// These are the four checks from authorized in positive form (same app, license
			// containment, same customer, and date/time); the date/time part is the exact negation
			// of authorized's expiry test.
			return StringUtils.equals(authAppId, appId)&&
					authLicense.contains(LicenseUtil.getLicenseCode())&&
					authCusId.equals(LicenseUtil.getCid())&&
					authDate.compareTo(date)>=0&&authTime.compareTo(time)>0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 实时获取可以编辑的应用列表
	 * 有权限的appId集合
	 * */
	public List<String> developList(){
		// Errors are printed, and whatever was collected before the failure is returned.
		List<String> list = new ArrayList<String>();
		try {
			//只校验授权码
			String selectSql = "select id,authappid,realappid,authcode from cloudstore_authorized where authtype = ? and effective = ? order by createdate desc,createtime desc";
			RecordSet rs = new RecordSet();
			// Only effective develop rows are considered.
			rs.executeQuery(selectSql, "develop" , "y");
			while(rs.next()){
				String id = rs.getString("id");//主键id
				String appId = rs.getString("appid");
				String realAppId = rs.getString("realappid");//realAppId
				String authcode = rs.getString("authcode");//授权码
				
				//验证授权码
				if(checkCode(realAppId, authcode))//实际的授权应用id
					list.add(realAppId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 该应用是否有权限发布
	 * 只要有一个授权码校验通过即可
	 * @param appId 实际更新的应用id
	 * */
	public boolean allowRelease(String appId){
		// A blank app id, or an id with no matching rows, yields false.
		if(StringUtils.isNotBlank(appId)){
			// Rows whose realappid list contains this id are fetched through authCodeList.
			List<Authorized> authList = authCodeList(appId);
			if(authList.size()>0){
				for(Authorized app : authList){
					try {
						String authAppId = app.getAuthAppId();
						String authCode = app.getAuthCode();
						// Each row is checked against its own authappid, so a single passing code
						// anywhere in the list is enough.
						boolean b = checkCode(authAppId, authCode);
						if(b)
							return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 某应用的授权列表
	 * 传递实际安装的应用id，realAppId
	 * */
	public List<Authorized> authCodeList(String realAppId){
		// A null id gives an empty list, while an empty string still goes on to build the filter
		// ",,".
		List<Authorized> authList = new ArrayList<Authorized>(1);
		
		if(realAppId==null)
			return authList;
		
		Authorized auth = new Authorized();
		// Wrapping, for example "12" into ",12,", matches the comma-wrapped format that
		// insertAuthorized stores; PagingManager.authList applies the filter.
		String realId = ","+realAppId+",";
		auth.setRealAppId(realId);
		
		return new PagingManager().authList(auth);
	}
	
	/**
	 * 查询授权日志列表
	 * */
	public List<AuthLog> logList(){
		// Every row of cloudstore_authlog becomes one AuthLog entry, and the list is empty when
		// the table is.
		List<AuthLog> logs = new ArrayList<AuthLog>(1);
		String cid = LicenseUtil.getCid();
		
		// The left joins keep log rows whose user matches neither table; both names are then null.
		String sql = "select log.*,hrm.lastname as name,hrmma.lastname as mname from cloudstore_authlog log "
				+ "left join hrmresource hrm on log.userid = hrm.id "
				+ "left join hrmresourcemanager hrmma on log.userid = hrmma.id ";
		
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql, cid);
		while(rs.next()){
			int id = rs.getInt("id");
			int userId = rs.getInt("userid");
			int demoId = rs.getInt("demoid");
			String orderNumber = rs.getString("ordernumber");
			String appId = rs.getString("appid");
			String appName = rs.getString("appname");
			String realAppId = rs.getString("realappid");
			String customerId = rs.getString("customerid");
			String customerName = rs.getString("customername");
			String cloudAccount = rs.getString("cloudaccount");
			String applicantId = rs.getString("applicantid");
			String applicantName = rs.getString("applicantname");
			String applicantDepart = rs.getString("applicantdepart");
			String applicantSub = rs.getString("applicantsub");
			String license = rs.getString("license");
			String applyType = rs.getString("applytype");
			String applyStatus = rs.getString("applystatus");
			String descripton = rs.getString("descripton");
			String requestId = rs.getString("requestid");
			String authCode = rs.getString("authcode");
			String operateType = rs.getString("operatetype");
			String createDate = rs.getString("createdate");
			String createTime = rs.getString("createtime");
			String modifyDate = rs.getString("modifydate");
			String modifyTime = rs.getString("modifytime");
			
			String name = rs.getString("name");
			String mname = rs.getString("mname");
			// When hrmresource gives no name, the hrmresourcemanager name is used instead, and
			// that may also be null.
			if(StringUtils.isBlank(name))
				name = mname;
			
			AuthLog log = new AuthLog();
			log.setId(id);
			log.setUserId(userId);
			log.setDemoId(demoId);
			log.setOrderNumber(orderNumber);
			log.setAppId(appId);
			log.setAppName(appName);
			log.setRealAppId(realAppId);
			log.setCustomerId(customerId);
			log.setCustomerName(customerName);
			log.setCloudAccount(cloudAccount);
			log.setApplicantId(applicantId);
			log.setApplicantName(applicantName);
			log.setApplicantDepart(applicantDepart);
			log.setApplicantSub(applicantSub);
			log.setLicense(license);
			log.setApplyType(applyType);
			log.setApplyStatus(applyStatus);
			log.setDescripton(descripton);
			log.setRequestId(requestId);
			log.setOperateType(operateType);
			log.setCreateDate(createDate);
			log.setCreateTime(createTime);
			log.setModifyDate(modifyDate);
			log.setModifyTime(modifyTime);
			
			// userName holds the resolved display name rather than the raw user id.
			log.setUserName(name);
			
			logs.add(log);
		}
		
		return logs;
	}
	
	/**
	 * 查询授权列表
	 * */
	public List<Authorized> authList(){
		// Reads every row regardless of effective or type; authCode is read but not copied onto
		// the entity.
		List<Authorized> authorizedList = new ArrayList<Authorized>();
		
		String sql = "select * from cloudstore_authorized";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql);
		int id;
		String authAppId;
		String realAppId;
		String authType;
		String authCode;
		String effective;
		String createDate;
		String createTime;
		while(rs.next()){
			id = rs.getInt("id");
			authAppId = rs.getString("authappid");
			realAppId = rs.getString("realappid");
			authType = rs.getString("authtype");
			authCode = rs.getString("authcode");
			effective = rs.getString("effective");
			createDate = rs.getString("createdate");
			createTime = rs.getString("createtime");
			
			Authorized authorized = new Authorized();
			authorized.setId(id);
			authorized.setAuthAppId(authAppId);
			authorized.setRealAppId(realAppId);
			authorized.setAuthType(authType);
			authorized.setEffective(effective);
			authorized.setCreateDate(createDate);
			authorized.setCreateTime(createTime);
			authorizedList.add(authorized);
		}
		
		return authorizedList;
	}
	
	/**
	 * 查询应用列表
	 * 根据有效授权判断应用的授权状态和到期日期
	 * */
	public JSONObject appList(){
		// Builds a map from codefolder id to an object with name, status, initialAppId and, for
		// covered apps, authDate.
		List<String> appIdList = new ArrayList<String>();
		
		JSONObject res = new JSONObject();
		// Only undeleted root-level folders with grand = "y" are listed as apps.
		String sql = "select id,name,flownum,initialappid from cloudstore_codefolder where deleted = 0 and parentid = ? and grand = ?";
		RecordSet rs = new RecordSet();
		rs.executeQuery(sql,"root","y");
		while(rs.next()){
			String appId = rs.getString("id");
			String initialAppId = rs.getString("initialappid");
			String name = rs.getString("name");
			int flownum = rs.getInt("flownum");
			
			JSONObject app = new JSONObject();
			app.put("name", CodeEditUtil.flowName(name, flownum));
			// Every app starts as "expired" and becomes "authorized" only when some effective row
			// both lists it and carries a passing code.
			app.put("status", "expired");//默认应用授权号到期
			app.put("initialAppId", initialAppId);
			
			// The entries are keyed by codefolder id, which is the same id that appears inside
			// realappid lists.
			res.put(appId, app);
			appIdList.add(appId);
		}
		
		List<Authorized> authList = new ArrayList<Authorized>();
		// Only effective rows are loaded, and the code is re-checked in memory below.
		sql = "select * from cloudstore_authorized where effective = 'y'";
		rs.executeQuery(sql);
		int id;
		String authAppId;
		String realAppId;
		String authCode;
		while(rs.next()){
			id = rs.getInt("id");
			authAppId = rs.getString("authappid");
			realAppId = rs.getString("realappid");
			authCode = rs.getString("authCode");
			
			Authorized authorized = new Authorized();
			authorized.setId(id);
			authorized.setAuthAppId(authAppId);
			authorized.setRealAppId(realAppId);
			authorized.setAuthCode(authCode);
			authList.add(authorized);
		}
		
		// The loop checks every app against every effective row.
		for(String appId : appIdList){//应用
			for(Authorized a : authList){
				String realAppId2 = a.getRealAppId();
				String authAppId2 = a.getAuthAppId();
				String authCode2 = a.getAuthCode();
				
				//模糊匹配，很耗费性能的
				if(realAppId2.contains(appId)){
					// A row whose code fails is skipped, so it neither marks the app nor sets its
					// date.
					String authDate = checkAuthDate(authAppId2,authCode2);
					if("expired".equals(authDate))
						continue;
					
					JSONObject app = res.getJSONObject(appId);
					//判断到期时间
					app.put("status", "authorized");
					String date = app.getString("authDate");
					
					String initialAppId = app.getString("initialAppId");
					if(StringUtils.equals(initialAppId, authAppId2)){//主应用
						// The latest expiry wins; a stored "2030-01-01" is replaced by a passing
						// "2031-06-30" because the new string compares greater or equal.
						if(StringUtils.isBlank(date))
							app.put("authDate", authDate);
						else
							if(authDate.compareTo(date)>=0)
								app.put("authDate", authDate);
						
						res.put(appId, app);
					}
				}
			}
		}
		
		// Apps that no passing row covers keep status "expired" and have no authDate.
		return res;
	}
	
	/**
	 * 校验授权码，有效时返回到期日期，否则返回expired
	 * */
	public String checkAuthDate(String appId,String authCode){
		// Runs the same test as checkCode, but returns the code's authDate on success, so callers
		// compare against the literal "expired".
		try {
			String date = DateUtil.getNowDate();//当前日期
			String time = DateUtil.getNowTime();//当前时间
			
			//解析授权码
			AppAuth appAuth = new AppAuth(authCode);
			if(StringUtils.isBlank(appAuth.getAuthAppId()))
				return "expired";
			
			String authCusId = appAuth.getAuthCusId();//客户id
			String authCusName = appAuth.getAuthCusName();
			String authAppId = appAuth.getAuthAppId();//应用id
			String authAppName = appAuth.getAuthAppName();
			String authType = appAuth.getAuthType();//类型
			String authLicense = appAuth.getAuthLicense();//license
			String authOrderNumber = appAuth.getAuthOrderNumber();//订单号
			String authDate = appAuth.getAuthDate();//日期
			String authTime = appAuth.getAuthTime();//时间
			
			boolean b = StringUtils.equals(authAppId, appId)&&
					authLicense.contains(LicenseUtil.getLicenseCode())&&
					authCusId.equals(LicenseUtil.getCid())&&
					authDate.compareTo(date)>=0&&authTime.compareTo(time)>0;
			if(b)
				return authDate;
			else
				return "expired";
		} catch (Exception e) {
			e.printStackTrace();
			// Parse and comparison errors also map to "expired", so appList treats an unreadable
			// code like an expired one.
			return "expired";
		}
	}
	
}
