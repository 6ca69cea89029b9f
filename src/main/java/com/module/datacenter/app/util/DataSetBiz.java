/*
 * Reads table, view and column metadata from either the local connection pool or a data source
 * configured in DataSourceXML, through one JDBC Connection held by the instance. The constructor
 * opens that connection, and listTable, listField2 and getColumns each query DatabaseMetaData on
 * it and close it in their finally block. A second listing call on the same instance therefore
 * needs a new connection from getConnection(dsName) or setConnection. For SQL Server the schema
 * filter is the session's SCHEMA_NAME(). For DB2 and KingbaseES no schema filter is applied. Any
 * failure is rethrown as a RuntimeException with a fixed message.
 */
package com.module.datacenter.app.util;

import com.engine.edc.entity.EdcDataSourceField;
import com.engine.edc.entity.EdcDataSourceTable;
import com.engine.edc.util.EDCUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import weaver.conn.ConnectionPool;
import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.interfaces.datasource.BaseDataSource;
import weaver.servicefiles.DataSourceXML;
import weaver.systeminfo.SystemEnv;

/**
 * 数据中心-数据集-表信息、字段信息
 */
public class DataSetBiz {

    /**
     * Pool name given to the constructor, compared with DataSourceXML.SYS_LOCAL_POOLNAME to choose
     * between the local pool and a configured source.
     */
    private String dsName;
    /**
     * Shared by every listing method, and each of them closes it when it finishes.
     */
    private Connection connection;
    /**
     * Accumulates results across getTableByConnection calls, since it is only created in the
     * constructor and never emptied here.
     */
    private List<EdcDataSourceTable> tables;
    /**
     * Appended to by listField2, so repeated calls return the earlier columns as well.
     */
    private List<EdcDataSourceField> fields;
    private User user;

    public DataSetBiz(String dsName) {
        // Runs before dsName is assigned, so it works from the parameter. If no configured source
        // matches, connection stays null.
        getConnection(dsName);
        this.tables = new ArrayList<>();
        this.fields = new ArrayList<>();
        this.dsName = dsName;

    }

    /**
     * 获取表信息
     *
     * @return
     */
    public List<EdcDataSourceTable> listTable() {
        // For the local pool, a null pool name makes getUserName run SCHEMA_NAME() without naming
        // a pool.
        getTableByConnection(connection, dsName.equals(DataSourceXML.SYS_LOCAL_POOLNAME) ? null : dsName);
        return this.tables;
    }

    public List<EdcDataSourceField> listField2(String tableName, User user) {

        try {
            DatabaseMetaData meta = connection.getMetaData();
            // Matches the pattern to how the database stores names, for example "orders" becomes
            // "ORDERS".
            if (meta.storesUpperCaseIdentifiers()) {
                tableName = tableName.toUpperCase();
            }
            String dbname = meta.getDatabaseProductName();
            String username = getUserName(meta.getUserName(), dbname, dsName.equals(DataSourceXML.SYS_LOCAL_POOLNAME) ? null : dsName);
            ResultSet resultSet;
            // DB2 and KingbaseES are queried with a null schema pattern, so columns are matched by
            // table name in every schema.
            if (dbname.toLowerCase().contains("db2") || dbname.toLowerCase().contains("kingbasees")) {
                resultSet = meta.getColumns(null, null, tableName, "%");
            } else {
                resultSet = meta.getColumns(null, username, tableName, "%");
            }
            while (resultSet.next()) {
                EdcDataSourceField field = new EdcDataSourceField();
                String name = resultSet.getString("COLUMN_NAME");
                int dataType = resultSet.getInt("DATA_TYPE");//参考java.sql.Types
                String DECIMAL_DIGITS = resultSet.getString("DECIMAL_DIGITS");
                // DECIMAL, DOUBLE or FLOAT with a nonzero scale, for example DECIMAL_DIGITS "2",
                // gets label 514883. A scale of "0" or an empty scale falls back to label 607, the
                // same label used for INTEGER and NUMERIC.
                if (dataType == Types.DECIMAL || dataType == Types.DOUBLE || dataType == Types.FLOAT) {
                    if (
                            EDCUtil.isNotEmpty(DECIMAL_DIGITS) && !"0".equals(DECIMAL_DIGITS)
                    ) {
                        field.setType(SystemEnv.getHtmlLabelName(514883, user.getLanguage()));
                    } else {
                        field.setType(SystemEnv.getHtmlLabelName(607, user.getLanguage()));
                    }

                } else if (dataType == Types.INTEGER || dataType == Types.NUMERIC) {
                    // NUMERIC always gets label 607 here, whatever its DECIMAL_DIGITS value.
                    field.setType("" + SystemEnv.getHtmlLabelName(607, user.getLanguage()) + "");
                } else if (dataType == Types.DATE || dataType == Types.TIME) {
                    field.setType("" + SystemEnv.getHtmlLabelName(19736, user.getLanguage()) + "");
                } else if (dataType == Types.BLOB
                        || dataType == Types.CLOB
                        || dataType == Types.NCLOB
                        || dataType == Types.LONGVARCHAR
                        || dataType == Types.LONGNVARCHAR
                        ) {
                    field.setType("" + SystemEnv.getHtmlLabelName(514886, user.getLanguage()) + "");
                } else {
                    // Any JDBC type not listed above, such as VARCHAR, gets label 391259 in the
                    // user's language.
                    field.setType("" + SystemEnv.getHtmlLabelName(391259, user.getLanguage()) + "");
                }
                field.setName(name);
                field.setText(name);
                fields.add(field);
            }
            resultSet.close();
        } catch (Exception e) {
            throw new RuntimeException("获取数据库连接失败，请检查数据源配置是否正确!");
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return fields;
    }

    /**
     * 获取表字段下拉框
     *
     * @param tableName
     * @return
     */
    public List<String> getColumns(String tableName) {
        List<String> columns = new ArrayList<String>();

        try {
            DatabaseMetaData meta = connection.getMetaData();
            if (meta.storesUpperCaseIdentifiers()) {
                tableName = tableName.toUpperCase();
            }
            String dbname = meta.getDatabaseProductName();

            String username = getUserName(meta.getUserName(), dbname, dsName.equals(DataSourceXML.SYS_LOCAL_POOLNAME) ? null : dsName);
            ResultSet resultSet;
            if (dbname.toLowerCase().contains("db2") || dbname.toLowerCase().contains("kingbasees")) {  // 当数据库类型为DB2或者人大金仓  
                resultSet = meta.getColumns(null, null, tableName, "%");
            } else {
                resultSet = meta.getColumns(null, username, tableName, "%");
            }
            while (resultSet.next()) {
                EdcDataSourceField field = new EdcDataSourceField();
                String name = resultSet.getString("COLUMN_NAME");
                // Names are lower-cased, so "ORDER_ID" is returned as "order_id" for the dropdown.
                columns.add(name.toLowerCase());
            }
            resultSet.close();
        } catch (Exception e) {
            throw new RuntimeException("获取数据库连接失败，请检查数据源配置是否正确!");
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return columns;
    }

    /**
     * Returns the schema used to filter metadata. It is the JDBC user name, except on SQL Server,
     * where it is the result of SCHEMA_NAME() on the pool, or "dbo" when that query returns no row
     * or an empty value.
     */
    private String getUserName(String username, String dbname, String poolname) {
        RecordSet rs = new RecordSet();
        /** 修改sqlserver 表名和字段显示 **/
        if (dbname.indexOf("Microsoft SQL Server") > -1) {
            if (poolname != null && !poolname.isEmpty()) {
                // A named pool routes the query to that data source. Otherwise RecordSet uses its
                // default connection.
                rs.executeSql("select SCHEMA_NAME()", poolname);
            } else {
                rs.executeSql("select SCHEMA_NAME()");
            }
            if (rs.next()) {
                username = rs.getString(1);
            } else {
                username = "dbo";
            }
            if (username == null || username.isEmpty()) {
                username = "dbo";
            }
        }
        return username;
    }

    /**
     * 修改sqlserver 表名和字段显示 获取数据表
     *
     * @param connection
     * @param poolname
     */
    public void getTableByConnection(Connection connection, String poolname) {

        try {
            DatabaseMetaData meta = connection.getMetaData();
            String dbname = meta.getDatabaseProductName();
            String username = getUserName(meta.getUserName(), dbname, poolname);

            ResultSet resultSet;
            if (dbname.toLowerCase().contains("db2") || dbname.toLowerCase().contains("kingbasees")) {  // 当数据库类型为DB2或者人大金仓  
                // For DB2 and KingbaseES both the schema and the name patterns are null, so every
                // table and view in all schemas is listed.
                resultSet = meta.getTables(null, null, null, new String[]{"TABLE", "VIEW"});
            } else {
                resultSet = meta.getTables(null, username, "%", new String[]{"TABLE", "VIEW"});
            }
            while (resultSet.next()) {
                EdcDataSourceTable table = new EdcDataSourceTable();
                table.setName(resultSet.getString("TABLE_NAME"));
                table.setTableType(resultSet.getString("TABLE_TYPE"));
                table.setText(table.getName());
                tables.add(table);
            }
            resultSet.close();
        } catch (Exception e) {
            throw new RuntimeException("获取数据库连接失败，请检查数据源配置是否正确!");
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 切换数据源进行数据操作
     *
     * @param dsName
     */
    public void getConnection(String dsName) {
        // Cleared first so that a source missing from the configuration leaves null, not the
        // previous connection.
        connection = null;
        if (DataSourceXML.SYS_LOCAL_POOLNAME.equals(dsName)) {
            ConnectionPool cp = ConnectionPool.getInstance();
            connection = cp.getConnection();
        } else {
            DataSourceXML dataSourceXML = new DataSourceXML();
            List<String> pointArrayList = dataSourceXML.getPointArrayList();
            Hashtable dataHST = dataSourceXML.getDataHST();
            // Scans every configured point id. A return inside the lambda only skips to the next
            // id, so a match stops nothing, but ids are expected to be unique.
            pointArrayList.forEach(pointid -> {
                if (pointid == null || pointid.isEmpty()) {
                    return;
                }
                //根据数据源id查询数据源配置记录
                Hashtable detailHST = (Hashtable) dataHST.get(pointid);
                if (detailHST == null) {
                    return;
                }
                // 根据pointid获取数据源
                if (pointid.equals(dsName)) {
                    String dbtype = Util.null2String(detailHST.get("type"));
                    String iscluster = Util.null2String(detailHST.get("iscluster"));
                    // An empty iscluster setting defaults to "1".
                    iscluster = iscluster.equals("") ? "1" : iscluster;
                    String url = Util.null2String(detailHST.get("url"));
                    String host = Util.null2String(detailHST.get("host"));
                    String port = Util.null2String(detailHST.get("port"));
                    String DBname = Util.null2String(detailHST.get("dbname"));
                    String user = Util.null2String(detailHST.get("user"));
                    String password = Util.null2String(detailHST.get("password"));
                    //创建手动构建数据源对象
                    BaseDataSource baseDataSource = new BaseDataSource();
                    //根据数据源详细信息
                    baseDataSource.setType(dbtype);
                    baseDataSource.setIscluster(iscluster);
                    baseDataSource.setUrl(url);
                    baseDataSource.setHost(host);
                    baseDataSource.setPort(port);
                    baseDataSource.setDbname(DBname);
                    baseDataSource.setUser(user);
                    baseDataSource.setPassword(password);
                    // The connection is built from the configured type, URL, host, port, database
                    // name and credentials.
                    connection = baseDataSource.getConnection();//创建连接
                    return;
                }
            });
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Lets a caller supply a fresh connection after a listing method has closed the previous one.
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public List<EdcDataSourceTable> getTables() {
        return tables;
    }

    public void setTables(List<EdcDataSourceTable> tables) {
        this.tables = tables;
    }
}
