/*
 * Reflection-based mapping between plain entity classes and SQL. Table and column names come from
 * the @Table and @Column annotations, falling back to the class and field names, and @Id marks the
 * key that updates filter on. Each SQL builder and its matching value extractor walk
 * getDeclaredFields in the same order with the same null test, which keeps each ? paired with its
 * value in DataBaseUtils. Query rows map back to entities by reading every column as a string, and
 * maps map by Java field name. Reflection errors are printed to standard error rather than thrown.
 */
package com.weldelin.util.object;

import com.weldelin.anno.Column;
import com.weldelin.anno.Id;
import com.weldelin.anno.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import weaver.conn.RecordSet;

public class ObjectUtils {

    private static final Log logger = LogFactory.getLog(ObjectUtils.class);

    /**
     * 获取对应数据库表名
     *
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> String getTableName(Class<T> clazz) {
        String tableName;
        // A missing @Table or an empty value both fall back to the simple class name. Example:
        // @Table("") on a class Foo gives Foo.
        Table table = clazz.getAnnotation(Table.class);
        if (null != table) {
            tableName = table.value();
            if ("".equalsIgnoreCase(tableName)) {
                tableName = clazz.getSimpleName();
            }
        } else {
            tableName = clazz.getSimpleName();
        }
        return tableName;
    }

    /**
     * 获取对应数据表列名
     *
     * @param field
     * @return
     */
    public static String getColumnName(Field field) {
        String columnName;
        // A missing @Column or an empty value both fall back to the Java field name, so
        // unannotated fields use their own names as columns.
        Column column = field.getAnnotation(Column.class);
        if (null != column) {
            columnName = column.value();
            if ("".equalsIgnoreCase(columnName)) {
                columnName = field.getName();
            }
        } else {
            columnName = field.getName();
        }
        return columnName;
    }

    /**
     * 判断是否为Id字段
     *
     * @param field
     * @return
     */
    public static boolean isId(Field field) {
        // Only the presence of @Id matters, since the annotation has no members.
        Id column = field.getAnnotation(Id.class);
        if (null != column) {
            return true;
        }
        return false;
    }

    /**
     * 由map生成实体对象
     */
    public static <T> T newInstance(Map<String, Object> map, Class<T> clazz) {
        // A null map returns null, and so does a class that cannot be instantiated through its
        // no-argument constructor.
        if (map != null) {
            try {
                T t = clazz.newInstance();
                // Keys must be Java field names declared directly on clazz, not @Column names or
                // inherited fields; an unknown key is printed and skipped, and the other entries
                // are still set.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    try {
                        // 获取字段名
                        Field fieldTag = clazz.getDeclaredField(entry.getKey());
                        // Values are stored as they are, so a value whose type does not fit the
                        // field makes Field.set throw IllegalArgumentException, which is not
                        // caught here.
                        fieldTag.setAccessible(true);
                        // 设置t字段的值
                        fieldTag.set(t, entry.getValue());
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
                return t;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 执行查询并将结果映射为实体列表
     */
    public static <T> List<T> newInstance(Class<T> clazz, String sql, Object... params) {
        RecordSet rs = new RecordSet();
        // The params array is given to RecordSet unchanged; callers in DataBaseUtils pass their
        // value list as its single element.
        rs.executeQuery(sql, params);
        List<T> list = new ArrayList<T>();
        // Every declared field is filled from the row by its column name as a String, so each
        // field must accept a String or Field.set throws IllegalArgumentException.
        Field[] fields = clazz.getDeclaredFields();
        // getDeclaredFields returns an array, possibly empty, so the loop runs once per result row
        // and builds one new entity for each.
        while (fields != null && rs.next()) {
            try {
                // An entity that cannot be instantiated leaves its row out of the list while later
                // rows are still mapped.
                T t = clazz.newInstance();
                for (Field field : fields) {
                    field.setAccessible(true);
                    field.set(t, rs.getString(getColumnName(field)));
                }
                list.add(t);

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * 字段值集合
     *
     * @param t
     * @param <T>
     * @return
     */
    public static <T> List<Object> getInsetFieldValue(T t) {
        // Every declared field is taken, nulls included, in declaration order, matching the full
        // column list of getInsertSql.
        Field[] fields = t.getClass().getDeclaredFields();
        List<Object> params = new ArrayList<Object>();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    params.add(field.get(t));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return params;
        }

        return null;
    }

    /**
     * 字段值集合
     *
     * @param t
     * @param <T>
     * @return
     */
    public static <T> List<Object> getDeleteFieldValue(T t) {
        // Only non-null values are kept, in the same order and under the same test as the WHERE
        // terms of getDeleteSql. Example: id=5, name=null, age=3 gives [5, 3] for WHERE id=? AND
        // age=?.
        Field[] fields = t.getClass().getDeclaredFields();
        List<Object> params = new ArrayList<Object>();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(t);
                    if (value != null) {
                        params.add(value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return params;
        }

        return null;
    }

    /**
     * 字段值集合
     *
     * @param t
     * @param <T>
     * @return
     */
    public static <T> List<Object> getUpdateFieldValue(T t) {
        // Non-null non-id values come first in field order, and the @Id value is appended last to
        // match the trailing WHERE id=?. Example: @Id id=7, name="a", age=null gives ["a", 7].
        Field[] fields = t.getClass().getDeclaredFields();
        List<Object> params = new ArrayList<Object>();
        Object idValue = null;
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(t);
                    if (value != null) {
                        // If more than one @Id field is non-null, the last one in field order is
                        // used, as in getUpdateSql.
                        if (isId(field)) {
                            idValue = value;
                        } else {
                            params.add(value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (idValue != null) {
                params.add(idValue);
            }
            return params;
        }

        return null;
    }

    /**
     * 字段值集合
     *
     * @param t
     * @param <T>
     * @return
     */
    public static <T> List<Object> getSelectFieldValue(T t) {
        // Kept under the same non-null test and order as the WHERE terms of getSelectSql.
        Field[] fields = t.getClass().getDeclaredFields();
        List<Object> params = new ArrayList<Object>();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(t);
                    if (value != null) {
                        params.add(value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return params;
        }

        return null;
    }

    /**
     * 生成insert语句
     *
     * @param t
     * @return 返回插入语句
     */
    public static <T> String getInsertSql(T t) {
        // Example: fields id and name on class T give INSERT INTO T ( id,name ) VALUES ( ?,? ),
        // with one placeholder per declared field.
        String tableName = getTableName(t.getClass());
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer values = new StringBuffer();
        sqlBuffer.append(" INSERT INTO ").append(tableName).append(" ( ");
        Field[] fields = t.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                sqlBuffer.append(getColumnName(field)).append(",");
                values.append("?").append(",");
            }
            // deleteCharAt drops the trailing comma of both lists; the class needs at least one
            // declared field, otherwise values is empty and deleteCharAt(-1) throws
            // StringIndexOutOfBoundsException.
            sqlBuffer.deleteCharAt(sqlBuffer.length() - 1).append(" ) ")
                    .append(" VALUES ").append(" ( ")
                    .append(values.deleteCharAt(values.length() - 1))
                    .append(" ) ");
            return sqlBuffer.toString();
        }

        return null;

    }

    /**
     * 生成delete语句
     *
     * @param t
     * @return 返回删除语句
     */
    public static <T> String getDeleteSql(T t) {
        String tableName = getTableName(t.getClass());
        StringBuffer sqlBuffer = new StringBuffer();
        // whereFlag makes WHERE appear once, before the first non-null field only.
        boolean whereFlag = false;
        sqlBuffer.append(" DELETE FROM ").append(tableName);
        Field[] fields = t.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(t);
                    if (value != null) {
                        if (!whereFlag) {
                            sqlBuffer.append(" WHERE ");
                            whereFlag = true;
                        }
                        // Each non-null field adds column=? AND, so the WHERE columns follow field
                        // order.
                        sqlBuffer.append(getColumnName(field)).append("=").append("?").append(" AND ");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Cutting four characters removes "AND " and leaves one trailing space. Example: id=5
            // with other fields null gives DELETE FROM T WHERE id=?.
            if (whereFlag) {
                // 去掉末尾多余的AND
                sqlBuffer.setLength(sqlBuffer.length() - 4);
            }

            return sqlBuffer.toString();
        }

        return null;
    }

    public static <T> String getDeleteSql(T t, String sqlWhere) {
        StringBuilder deleteSql = new StringBuilder();
        // sqlWhere is raw SQL appended after the generated filter, so any ? it holds must be bound
        // after the entity's values, which is how DataBaseUtils orders its params.
        deleteSql.append(getDeleteSql(t));

        if (StringUtils.isNotBlank(sqlWhere)) {
            // An existing WHERE means at least one field was non-null, so the extra condition is
            // joined with AND instead of starting a new clause.
            if (-1 != deleteSql.indexOf(" WHERE ")) {
                deleteSql.append(" AND ").append(sqlWhere);
            } else {
                deleteSql.append(" WHERE ").append(sqlWhere);
            }
        }

        return deleteSql.toString();
    }

    /**
     * 生成update语句
     *
     * @param t
     * @return 返回更新语句
     */
    public static <T> String getUpdateSql(T t) {
        String tableName = getTableName(t.getClass());
        StringBuffer sqlBuffer = new StringBuffer();
        String id = null;
        sqlBuffer.append(" UPDATE ").append(tableName).append(" SET ");
        Field[] fields = t.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(t);
                    if (value != null) {
                        // The @Id column is held back so it can become the WHERE condition instead
                        // of a SET assignment.
                        if (isId(field)) {
                            id = getColumnName(field);
                        } else {
                            sqlBuffer.append(getColumnName(field)).append("=").append("?").append(",");
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Removes the trailing comma; when every non-id field is null there is no comma, so
            // the trailing space of " SET " is removed instead and no assignments are left.
            sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
            // Without a non-null @Id field no WHERE is added here, though the sqlWhere overload
            // can still add one. Example: @Id id=7, name="a", age=null gives UPDATE T SET name=?
            // WHERE id=?.
            if (id != null) {
                sqlBuffer.append(" WHERE ").append(id).append("=").append("?");
            }

            return sqlBuffer.toString();
        }

        return null;

    }

    public static <T> String getUpdateSql(T t, String sqlWhere) {
        StringBuilder updateSql = new StringBuilder();
        updateSql.append(getUpdateSql(t));

        // A blank sqlWhere leaves the generated statement unchanged; otherwise it joins with AND
        // after an id condition or starts a WHERE clause.
        if (StringUtils.isNotBlank(sqlWhere)) {
            if (-1 != updateSql.indexOf(" WHERE ")) {
                updateSql.append(" AND ").append(sqlWhere);
            } else {
                updateSql.append(" WHERE ").append(sqlWhere);
            }
        }

        return updateSql.toString();
    }

    /**
     * 生成select语句
     *
     * @param t
     * @return 返回查询语句
     */
    public static <T> String getSelectSql(T t) {
        String tableName = getTableName(t.getClass());
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer values = new StringBuffer();
        sqlBuffer.append(" SELECT ");
        Field[] fields = t.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Object value = field.get(t);
                    if (value != null) {
                        // Non-null fields build the filter, but every field, null or not, is
                        // listed among the selected columns so newInstance can fill each one.
                        values.append(getColumnName(field)).append("=").append("?").append(" AND ");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                sqlBuffer.append(getColumnName(field)).append(",");
            }
            sqlBuffer.deleteCharAt(sqlBuffer.length() - 1)
                    .append(" FROM ")
                    .append(tableName);

            if (values.length() > 0) {
                // The substring drops the trailing "AND " the same way getDeleteSql does. Example:
                // id="3", name=null gives SELECT id,name FROM T WHERE id=?.
                sqlBuffer.append(" WHERE ").append(values.substring(0, values.length() - 4));
            }

            return sqlBuffer.toString();
        }

        return null;
    }

    public static <T> String getSelectSql(T t, String sqlWhere) {
        StringBuilder selectSql = new StringBuilder();
        selectSql.append(getSelectSql(t));

        // As with delete and update, sqlWhere joins with AND when a filter already exists and
        // starts a WHERE clause otherwise.
        if (StringUtils.isNotBlank(sqlWhere)) {
            if (-1 != selectSql.indexOf(" WHERE ")) {
                selectSql.append(" AND ").append(sqlWhere);
            } else {
                selectSql.append(" WHERE ").append(sqlWhere);
            }
        }

        return selectSql.toString();
    }
}
