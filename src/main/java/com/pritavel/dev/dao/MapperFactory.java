/*
 * Singleton factory whose getMapper reads the database type through a RecordSet, opens a MyBatis
 * session and closes it again in the finally block, then returns the mapper variable as it stands.
 */
package com.pritavel.dev.dao;

import com.pritavel.dev.service.SqlMapper;

import org.apache.ibatis.session.SqlSession;

import weaver.conn.RecordSet;
import weaver.conn.mybatis.MyBatisFactory;

/**
 * dao mapper 工厂类
 */
public class MapperFactory {

	private static MapperFactory mf = new MapperFactory();
	
	public static MapperFactory getInstance(){
		return mf;
	}
	
	public SqlMapper getMapper(){
		SqlMapper mapper = null;
		SqlSession sqlSession = null;
		
		try {
			RecordSet rs = new RecordSet();
			String dbType = rs.getDBType();
			
			// Passing true opens the session in auto-commit mode.
			sqlSession = MyBatisFactory.sqlSessionFactory.openSession(true);
			//未按数据库类型设置mapper，返回值始终为null
			if("sqlserver".equalsIgnoreCase(dbType) || "mysql".equalsIgnoreCase(dbType)
					|| "oracle".equalsIgnoreCase(dbType)){
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlSession.close();
		}
		
		return mapper;
	}
}
