/*
 * Generic insert, delete, update and select over annotated entity objects. ObjectUtils builds the
 * SQL text and, in a separate call, the matching positional values by reflecting on the entity's
 * declared fields; each method here runs them through a new RecordSet. Placeholders line up with
 * values only because both ObjectUtils calls walk the fields in the same order and apply the same
 * null test. Non-null fields act as filters for delete and select and as SET columns for update,
 * and extra caller parameters always go after the entity's own values.
 */
package com.weldelin.util.database;

import com.weldelin.util.object.ObjectUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import weaver.conn.RecordSet;

public class DataBaseUtils {
    private static final Log logger = LogFactory.getLog(DataBaseUtils.class);

    /**
     * @param t 需要插入的实体类
     * @return 是否插入成功
     */
    public static <T> boolean insertEntity(T t) {
        RecordSet rs = new RecordSet();
        String sql = ObjectUtils.getInsertSql(t);
        List<Object> list = ObjectUtils.getInsetFieldValue(t);
        // The values are passed as one List inside the Object array, not spread as separate
        // arguments.
        return rs.executeUpdate(sql, new Object[]{list});
    }

    /**
     * @param list 需要批量插入的实体类列表
     * @return 是否插入成功
     */
    public static <T> boolean insertEntityWithBatch(List<T> list) {
        // A null or empty list logs an error and returns false without touching the database.
        if (list != null && list.size() > 0) {
            List<List> params = new ArrayList<List>();
            for (T t : list) {
                List<Object> tlist = ObjectUtils.getInsetFieldValue(t);
                params.add(tlist);
            }
            RecordSet rs = new RecordSet();
            // The SQL comes from the first element only; insert SQL lists every declared field
            // whatever its value, so one statement fits every element of that class.
            String sql = ObjectUtils.getInsertSql(list.get(0));
            return rs.executeBatchSql(sql, params);
        } else {
            logger.error("can not insert entity:list is empty");
        }

        return false;
    }

    public static <T> boolean deleteEntity(T t) {
        RecordSet rs = new RecordSet();
        String sql = ObjectUtils.getDeleteSql(t);
        // Only non-null field values are bound, matching the column=? terms getDeleteSql emits for
        // the same fields; an entity with every field null gives a DELETE with no WHERE clause.
        List<Object> list = ObjectUtils.getDeleteFieldValue(t);
        return rs.executeUpdate(sql, new Object[]{list});
    }

    public static <T> boolean deleteEntity(T t, String sqlWhere, Object... params) {
        RecordSet rs = new RecordSet();
        String sql = ObjectUtils.getDeleteSql(t, sqlWhere);
        // Extra params are appended after the entity's values because sqlWhere is appended after
        // the generated filter terms.
        List<Object> list = ObjectUtils.getDeleteFieldValue(t);
        if (params != null) {
            for (Object param : params) {
                list.add(param);
            }
        }
        return rs.executeUpdate(sql, new Object[]{list});
    }

    public static <T> boolean deleteEntityWithBatch(List<T> list) {
        if (list != null && list.size() > 0) {
            // Entities are grouped by their generated SQL because the WHERE clause depends on
            // which fields are non-null; LinkedHashMap runs the groups in first-seen order.
            // Example: two entities filtering on id and one filtering on name give two groups and
            // two batch runs.
            Map<String, List<List>> groups = new LinkedHashMap<String, List<List>>();
            for (T t : list) {
                String tsql = ObjectUtils.getDeleteSql(t);
                List<List> params = groups.get(tsql);
                if (params == null) {
                    params = new ArrayList<List>();
                    groups.put(tsql, params);
                }
                List<Object> tlist = ObjectUtils.getDeleteFieldValue(t);
                params.add(tlist);
            }
            RecordSet rs = new RecordSet();
            boolean result = true;
            for (Map.Entry<String, List<List>> entry : groups.entrySet()) {
                // The batch call comes before the && so every group still runs after a failure,
                // while result stays false once any group fails.
                result = rs.executeBatchSql(entry.getKey(), entry.getValue()) && result;
            }
            return result;
        } else {
            logger.error("can not insert entity:list is empty");
        }

        return false;
    }

    public static <T> boolean updateEntity(T t) {
        RecordSet rs = new RecordSet();
        String sql = ObjectUtils.getUpdateSql(t);
        // Values come in SET order with the @Id value moved last, matching the trailing WHERE id=?
        // of getUpdateSql.
        List<Object> list = ObjectUtils.getUpdateFieldValue(t);
        return rs.executeUpdate(sql, new Object[]{list});
    }

    public static <T> boolean updateEntity(T t, String sqlWhere, Object... params) {
        RecordSet rs = new RecordSet();
        String sql = ObjectUtils.getUpdateSql(t, sqlWhere);
        // Extra params go after the id value because sqlWhere is appended after the id condition.
        List<Object> list = ObjectUtils.getUpdateFieldValue(t);
        if (params != null) {
            for (Object param : params) {
                list.add(param);
            }
        }
        return rs.executeUpdate(sql, new Object[]{list});
    }

    public static <T> boolean updateEntityWithBatch(List<T> list) {
        if (list != null && list.size() > 0) {
            // Grouped by SQL for the same reason as the delete batch: the SET list changes with
            // which fields are non-null.
            Map<String, List<List>> groups = new LinkedHashMap<String, List<List>>();
            for (T t : list) {
                String tsql = ObjectUtils.getUpdateSql(t);
                List<List> params = groups.get(tsql);
                if (params == null) {
                    params = new ArrayList<List>();
                    groups.put(tsql, params);
                }
                List<Object> tlist = ObjectUtils.getUpdateFieldValue(t);
                params.add(tlist);
            }
            RecordSet rs = new RecordSet();
            boolean result = true;
            for (Map.Entry<String, List<List>> entry : groups.entrySet()) {
                result = rs.executeBatchSql(entry.getKey(), entry.getValue()) && result;
            }
            return result;
        } else {
            logger.error("can not insert entity:list is empty");
        }

        return false;
    }

    public static <T> List<T> selectEntity(T t) {
        // The probe entity's runtime class is the type built for each row; the cast holds because
        // getClass returns the class of t.
        Class<T> clazz = (Class<T>) t.getClass();
        String sql = ObjectUtils.getSelectSql(t);
        List<Object> list = ObjectUtils.getSelectFieldValue(t);
        // The value list reaches the varargs parameter as a single element, so newInstance
        // receives it wrapped in an Object array.
        return ObjectUtils.newInstance(clazz, sql, list);
    }

    public static <T> List<T> selectEntity(T t, String sqlWhere, Object... params) {
        Class<T> clazz = (Class<T>) t.getClass();
        String sql = ObjectUtils.getSelectSql(t, sqlWhere);
        List<Object> list = ObjectUtils.getSelectFieldValue(t);
        if (params != null) {
            for (Object param : params) {
                list.add(param);
            }
        }
        return ObjectUtils.newInstance(clazz, sql, list);
    }
}
