/*
 * Builds INSERT statements for the entity class resolved from each mapped statement, using the
 * MyBatis SQL builder. Each method takes the table name and property list from the MapperTemplate
 * helpers. It then pairs every property with a backquoted, lowercased column name and a
 * #{property} placeholder, so MyBatis binds values from the record by property name. Both methods
 * currently emit the same full-column insert.
 */
package org.tellerix.avatar.mybatis.provider.base;

import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.MappedStatement;
import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.helper.MapperTemplate;
import org.tellerix.avatar.mybatis.utils.StrUtil;

/**
 * 插入操作 - 构造插入SQL
 *
 */
public class BaseInsertProvider extends MapperTemplate {

    public BaseInsertProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * SQL:
     * &nbsp;&nbsp;&nbsp;&nbsp;INSERT INTO table
     * &nbsp;&nbsp;&nbsp;&nbsp;VALUES (column)
     *
     * @param ms 执行方法
     * @return INSERT SQL
     */
    public String insert(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);

        SQL sql = new SQL();

        sql.INSERT_INTO(tableName(entityClass));

        for (String columnName : columnNameList(entityClass)) {
            // VALUES is called once per property; the builder keeps the column and placeholder
            // lists apart and renders them as INSERT INTO t (`a`, `b`) VALUES (#{a}, #{b}).
            sql.VALUES("`" + StrUtil.camelhumpToUnderline(columnName).toLowerCase() + "`",
                    String.format("#{%s}", columnName));
        }

        // 返回 SQL 字符串
        return sql.toString();
    }

    /**
     * 当前与{@link #insert(MappedStatement)}相同,插入全部字段
     *
     * @param ms {@link MappedStatement}
     * @return insert SQL
     */
    public String insertSelective(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        SQL sql = new SQL();

        sql.INSERT_INTO(tableName(entityClass));

        for (String columnName : columnNameList(entityClass)) {
            sql.VALUES("`" + StrUtil.camelhumpToUnderline(columnName).toLowerCase() + "`",
                    String.format("#{%s}", columnName));
        }
        return sql.toString();
    }

}
