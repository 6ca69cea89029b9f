/* Stand-in for the OA host's weaver.conn.mybatis.MyBatisFactory (the host is not available): a plain MyBatis SqlSessionFactory over the host database of weaver.properties (no mappers are registered). */
package weaver.conn.mybatis;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

import weaver.general.BaseBean;

public class MyBatisFactory {

    public static SqlSessionFactory sqlSessionFactory = build();

    private static String setting(String key, String def) {
        String v = System.getProperty(key);
        if (v == null || v.trim().length() == 0) {
            v = new BaseBean().getPropValue("weaver", key);
        }
        return v == null || v.trim().length() == 0 ? def : v.trim();
    }

    private static SqlSessionFactory build() {
        UnpooledDataSource ds = new UnpooledDataSource("org.mariadb.jdbc.Driver",
                setting("ecology.url", "jdbc:mariadb://localhost:3306/ecology"),
                setting("ecology.user", "ecology"), setting("ecology.password", "ecology"));
        Environment env = new Environment("ecology", new JdbcTransactionFactory(), ds);
        return new SqlSessionFactoryBuilder().build(new Configuration(env));
    }
}
