/* Stand-in for the OA host's weaver.hrm.User (the host is not available): the signed-in person, read from hrmresource or (for the administrator) hrmresourcemanager. */
package weaver.hrm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weaver.conn.RecordSet;

public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private int uid = -1;
    private String lastname = "";
    private String firstname = "";
    private int userSubCompany1;
    private int language = 7;
    private String seclevel = "";
    private boolean admin;

    public User() {
    }

    public User(int uid) {
        this.uid = uid;
    }

    /** The person with id uid (hrmresourcemanager first, then hrmresource), or null when there is none. */
    public static User getUser(int uid) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id,lastname,subcompanyid1 from hrmresourcemanager where id = ?", uid);
        if (rs.next()) {
            User u = fill(rs);
            u.admin = true;
            return u;
        }
        rs.executeQuery("select id,lastname,firstname,subcompanyid1,seclevel from hrmresource where id = ?", uid);
        if (rs.next()) {
            User u = fill(rs);
            u.firstname = rs.getString("firstname");
            u.seclevel = rs.getString("seclevel");
            return u;
        }
        return null;
    }

    private static User fill(RecordSet rs) {
        User u = new User(rs.getInt("id"));
        u.lastname = rs.getString("lastname");
        u.userSubCompany1 = Math.max(rs.getInt("subcompanyid1"), 0);
        u.language = 7;
        return u;
    }

    /** The secondary accounts of a person (hrmresource rows whose belongto is userId). */
    public static List getBelongtoUsersByUserId(int userId) {
        List<User> list = new ArrayList<User>();
        RecordSet rs = new RecordSet();
        rs.executeQuery("select id from hrmresource where belongto = ? and id <> ? and status in (0,1,2,3) order by id", userId, userId);
        List<Integer> ids = new ArrayList<Integer>();
        while (rs.next()) {
            ids.add(Integer.valueOf(rs.getInt("id")));
        }
        for (Integer id : ids) {
            User u = getUser(id.intValue());
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    public int getUID() {
        return uid;
    }

    public String getLastname() {
        return lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getUsername() {
        return lastname;
    }

    public int getUserSubCompany1() {
        return userSubCompany1;
    }

    public int getLanguage() {
        return language;
    }

    public String getSeclevel() {
        return seclevel;
    }

    /** True for the system administrator (a row of hrmresourcemanager). */
    public boolean isAdmin() {
        return admin;
    }

}
