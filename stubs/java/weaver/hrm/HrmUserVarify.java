/* Stand-in for the OA host's weaver.hrm.HrmUserVarify (the host is not available): the signed-in User from the HTTP session, the sign-in check and the rights check. */
package weaver.hrm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import weaver.conn.RecordSet;
import weaver.systeminfo.systemright.CheckUserRight;

public class HrmUserVarify {

    /** Session attribute that holds the signed-in User. */
    public static final String SESSION_KEY = "weaver_user@bean";

    /** The User kept in the request's HTTP session, or null when nobody is signed in. */
    public static User getUser(HttpServletRequest request, HttpServletResponse response) {
        if (request == null) {
            return null;
        }
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        Object u = session.getAttribute(SESSION_KEY);
        return u instanceof User ? (User) u : null;
    }

    /** True when the user holds the right (e.g. "CodingOnline:Front-end"); the administrator holds every right. */
    public static boolean checkUserRight(String rightKey, User user) {
        return new CheckUserRight().checkUserRight(rightKey, user);
    }

    /**
     * Sign-in check: the id of the person whose loginid and password (stored as upper-case hex MD5)
     * match, the administrator (hrmresourcemanager) first, then active people of hrmresource; -1 otherwise.
     */
    public static int checkLogin(String loginid, String password) {
        if (loginid == null || loginid.trim().length() == 0 || password == null) {
            return -1;
        }
        String md5 = md5(password);
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id,password from hrmresourcemanager where loginid = ?", loginid.trim());
        while (rs.next()) {
            if (md5.equalsIgnoreCase(rs.getString("password"))) {
                return rs.getInt("id");
            }
        }
        rs.executeQuery("select id,password from hrmresource where loginid = ? and status in (0,1,2,3)", loginid.trim());
        while (rs.next()) {
            if (md5.equalsIgnoreCase(rs.getString("password"))) {
                return rs.getInt("id");
            }
        }
        return -1;
    }

    /** Upper-case hex MD5 of the UTF-8 bytes of s. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", Integer.valueOf(b & 0xff)));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
