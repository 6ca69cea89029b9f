/*
 * Turns stored file ids into encrypted download codes and back. EncodeFileid gives each
 * imagefileid one uuid in file_download_permission, builds userid_uuid_time, DES-encrypts it and
 * prefixes "a". DncodeFileid strips that first character, decrypts, and maps the uuid back to the
 * imagefileid. The request and string variants decide whether a value is such a code or a plain id
 * list, while addData and deleteData keep rows of download_check_permission.
 */
package com.module.document.util;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weaver.conn.RecordSet;
import weaver.docs.docs.util.DesUtils;
import weaver.general.Util;
import weaver.hrm.HrmUserVarify;
import weaver.hrm.User;

public class DocDownloadCheckUtil {
	public Boolean addData(Map<String,Object> params){
		Boolean result=false;
		String imagefileid = Util.null2String(params.get("imagefileid"));
		String module = Util.null2String(params.get("module"));
		String checkid = Util.null2String(params.get("checkid"));
		String Sql="insert into download_check_permission(imagefileid,module,checkid) values (?,?,?)";
		RecordSet rs=new RecordSet();
		// Returns whether executeUpdate succeeded for the one inserted row.
		result=rs.executeUpdate(Sql, new Object[]{imagefileid, module, checkid});
		return result;
	}
	public Boolean deleteData(String imagefileid,String module,String checkid){
		Boolean result=false;
		String Sql="delete from download_check_permission where imagefileid=? and module=? and checkid=?";
		RecordSet rs=new RecordSet();
		result=rs.executeUpdate(Sql, new Object[]{imagefileid, module, checkid});
		return result;
	}
	public static String checkPermission(String imagefileid,User user){
		String result="";
		result=EncodeFileid(imagefileid,user);
		return result;
	}
	/**
	 * Same as the user overload, with the user resolved from the request and response.
	 */
	public static String checkPermission(String fileid,HttpServletRequest request,HttpServletResponse response){
		String result="";
		User user = HrmUserVarify.getUser(request, response);
		result=EncodeFileid(fileid,user);
		return result;
	}
	public static int getFileidByUUid(String uuid){
		int fileid=-1;
		String sql="select imagefileid from file_download_permission where uuid = ?";
		RecordSet rs=new RecordSet();
		rs.executeQuery(sql, new Object[]{uuid});
		// Stays -1 when no row matches the uuid or the stored id is not an integer.
		if(rs.next()){
			fileid=Util.getIntValue(rs.getString("imagefileid"),-1);
		}
		return fileid;
	}
    public static int getDownloadfileid(String fileCode){
        int result = -1;
        result = Util.getIntValue(DncodeFileid(fileCode));
        return result;
    }
    
    public static String getDownloadfileidstr(String fileCode){
        String result = "-1";
        // A value of at least 11 characters with no comma is treated as an encoded code; shorter
        // values and comma lists come back unchanged as plain ids.
        if(fileCode.length()>=11 && !fileCode.contains(",")){
        	result=Util.null2String(DncodeFileid(fileCode));
        	return result;
        }
        return fileCode;
    }
    
	public static String getDownloadfileid(HttpServletRequest request){
		RecordSet rs = new RecordSet();
		String result = "-1";
		
		// fieldids is read only when fileid is absent or empty.
		String fileCode = Util.null2s(request.getParameter("fileid"), "");
		if("".equals(fileCode)){
			fileCode = Util.null2s(request.getParameter("fieldids"), "");
		}
		rs.writeLog("weaver-149->getDownloadfileid+fileCode:"+fileCode);
		if(fileCode.length()>=11 && !fileCode.contains(",")){
			   if("".equals(fileCode)){
		            return result;
		        }
		        return DncodeFileid(fileCode);
		}else{
			return fileCode;
		}
    }
    
    public static String DncodeFileid(String fileCode){
	   
	   RecordSet rs = new RecordSet();
       String result = "-1";
       String userid="";
       String uuid="";
       String date="";
       // Drops the one-character prefix that EncodeFileid adds before encrypting.
       fileCode=fileCode.substring(1);
       DesUtils des=null;
       try
       {
           des = new DesUtils();
           fileCode = des.decrypt(fileCode);
           
	
			 rs.writeLog("weaver-163->getDownloadfileid+fileCode:"+fileCode); 
			 // Only the uuid is used for the lookup; userid and time are just logged. With one
			 // underscore the index 2 access throws, the catch prints it, and the result stays
			 // "-1"; with none the uuid stays empty.
			 if(fileCode.contains("_")){
				  userid=Util.null2s(fileCode.split("_")[0], "null");
				  uuid=Util.null2s(fileCode.split("_")[1], "");
				  date=Util.null2s(fileCode.split("_")[2], "");
			 }
			rs.writeLog("weaver-169->getDownloadfileid+userid:"+userid); 
			rs.writeLog("weaver-169->getDownloadfileid+uuid:"+uuid); 
			rs.writeLog("weaver-169->getDownloadfileid+date:"+date); 
			 result = getFileidByUUid(uuid)+"";
			 rs.writeLog("weaver-169->getDownloadfileid+result:"+result); 
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       return result;
   }
	
   public static String EncodeFileid(String imagefileid,User user){
       String result="";
       
       String SimgSQl = "select uuid from file_download_permission where imagefileid = ?";
       RecordSet rs=new RecordSet();
       rs.executeQuery(SimgSQl, new Object[]{imagefileid});
       String uuid="";
       if(rs.next()){
       	uuid=Util.null2s(rs.getString("uuid"), "");
       }
       // One uuid per imagefileid: an existing one is reused, otherwise a random one is created
       // and inserted.
       if("".equals(uuid)||uuid == null){
       	uuid=UUID.randomUUID().toString();
       	String IimgSql="insert into file_download_permission(imagefileid,uuid) values(?,?)";
       	rs.executeUpdate(IimgSql, new Object[]{imagefileid, uuid});
       }

	    Calendar today = Calendar.getInstance();
        // Year and month are zero-padded but hour and minute are not, so 9:05 appends "95" after
        // the year and month.
        String currentyear = Util.add0(today.get(Calendar.YEAR), 4);
		String currentmonth = Util.add0(today.get(Calendar.MONTH) + 1, 2);
        int currenthour = today.get(Calendar.HOUR_OF_DAY);
        int currentminute = today.get(Calendar.MINUTE);
        String userid = "";
        if(user!=null){
        	userid=user.getUID()+"";
        }else{
        	// Without a user the id part is the text null.
        	userid="null";
        }
        
		String authCode = userid +"_"+uuid+"_" 
		            +currentyear +currentmonth + currenthour + currentminute;
		
		DesUtils des = null;
		try
		{
			des = new DesUtils();
		}
		catch (Exception e) {
		}
		try
		{
			result = des.encrypt(authCode);
		}
		catch (Exception e) {
		}
		// DncodeFileid removes this first character before decrypting.
		result = "a"+result;
		return result;
   }
}
