/*
 * Builds UPDATE statements that write every property of the entity back to its table and select
 * the row by its id. For each property from columnNameList it adds one SET clause. The column side
 * is converted with StrUtil.camelhumpToUnderline, lowercased and backquoted, while the #{...}
 * placeholder keeps the property name. Both methods currently produce the same SQL.
 */
package org.tellerix.avatar.mybatis.provider.base;

import java.util.Iterator;

import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.MappedStatement;
import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.helper.MapperTemplate;
import org.tellerix.avatar.mybatis.utils.StrUtil;

public class BaseUpdateProvider extends MapperTemplate {

    public BaseUpdateProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * SQL:
     * UPDATE table
     * SET `name` = #{name}, `code` = #{code}
     * WHERE id = #{id}
     *
     * @param ms MappedStatement
     * @return UPDATE SQL
     * <p>
     * 注意:简单实现
     */
    public String updateByPrimaryKey(MappedStatement ms) {

        final Class<?> entityClass = getEntityClass(ms);

        SQL sql = new SQL();
        sql.UPDATE(tableName(entityClass));
        Iterator<String> iterator = columnNameList(entityClass).iterator();
        while (iterator.hasNext()) {
            String column = iterator.next();
            // Each SET call adds one assignment and the builder joins them with commas, so the
            // properties name and code give SET `name` = #{name}, `code` = #{code}.
            sql.SET(String.format("`%s` = #{%s}", StrUtil.camelhumpToUnderline(column).toLowerCase(), column));

        }
        // The record must carry an id property, because #{id} is bound from it to pick the row.
        sql.WHERE("id = #{id}");
        return sql.toString();
    }

    /**
     * 当前与{@link #updateByPrimaryKey(MappedStatement)}相同,更新全部字段
     *
     * @param ms {@link MappedStatement}
     * @return sql
     */
    public String updateByPrimaryKeySelective(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        SQL sql = new SQL();
        sql.UPDATE(tableName(entityClass));

        Iterator<String> iterator = columnNameList(entityClass).iterator();
        while (iterator.hasNext()) {
            String column = iterator.next();
            sql.SET(String.format("`%s` = #{%s}", StrUtil.camelhumpToUnderline(column).toLowerCase(), column));

        }
        sql.WHERE("id = #{id}");
        return sql.toString();
    }

}
