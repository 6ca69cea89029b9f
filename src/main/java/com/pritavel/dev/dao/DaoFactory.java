package com.pritavel.dev.dao;

import com.pritavel.dev.service.TableDao;
import com.pritavel.dev.service.impl.MysqlDao;
import com.pritavel.dev.service.impl.OracleDao;
import com.pritavel.dev.service.impl.SqlServerDao;

import weaver.conn.RecordSet;

/**
 * 根据数据库类型获取 dao
 */
public class DaoFactory {

	/**
	 * One factory and three shared daos serve all callers, so the daos must not keep per-call
	 * state.
	 */
	private static final DaoFactory factory = new DaoFactory();

	private final TableDao mysqlDao = new MysqlDao();

	private final TableDao oracleDao = new OracleDao();

	private final TableDao sqlServerDao = new SqlServerDao();

	private DaoFactory() {
	}

	public static DaoFactory getInstance() {
		return factory;
	}

	public TableDao getDao() {
		// The type is read on every call. Any other type, including null, falls back to the MySQL
		// dao.
		String dbType = new RecordSet().getDBType();
		if ("oracle".equalsIgnoreCase(dbType)) {
			return oracleDao;
		}
		if ("sqlserver".equalsIgnoreCase(dbType)) {
			return sqlServerDao;
		}
		return mysqlDao;
	}
}
