/* Stand-in for the OA host's weaver.interfaces.datasource.BaseDataSource (the host is not available): a JDBC connection to a configured outside database. */
package weaver.interfaces.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import weaver.general.BaseBean;

public class BaseDataSource {

    private String type = "";
    private String iscluster = "";
    private String url = "";
    private String host = "";
    private String port = "";
    private String dbname = "";
    private String user = "";
    private String password = "";

    /** A new connection (the caller closes it) from url, or else from type/host/port/dbname; null when it cannot connect. */
    public Connection getConnection() {
        String jdbcUrl = url != null && url.trim().length() > 0 ? url.trim() : buildUrl();
        try {
            return DriverManager.getConnection(jdbcUrl, user, password);
        } catch (SQLException e) {
            new BaseBean().writeLog("BaseDataSource: cannot connect to " + jdbcUrl + ": " + e.getMessage());
            return null;
        }
    }

    private String buildUrl() {
        String t = type == null ? "" : type.toLowerCase();
        if (t.contains("sqlserver")) {
            return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + dbname;
        }
        if (t.contains("oracle")) {
            return "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbname;
        }
        if (t.contains("postgre")) {
            return "jdbc:postgresql://" + host + ":" + port + "/" + dbname;
        }
        return "jdbc:mariadb://" + host + ":" + port + "/" + dbname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIscluster(String iscluster) {
        this.iscluster = iscluster;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
