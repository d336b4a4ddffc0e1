/*
 * Generates the delete-by-key statement: MapperHelper calls deleteByPrimaryKey with the statement
 * and receives DELETE SQL for the entity's table.
 */
package org.tellerix.avatar.mybatis.provider.base;

import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.MappedStatement;
import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.helper.MapperTemplate;

/**
 * 删除
 *
 */
public class BaseDeleteProvider extends MapperTemplate {

    /**
     * Needed by MapperHelper's reflective instantiation.
     */
    public BaseDeleteProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * 通过主键删除
     * SQL:
     * &nbsp;&nbsp;&nbsp;&nbsp;DELETE FROM table WHERE id = #{id}
     *
     * @param ms ms
     * @return sql
     */
    public String deleteByPrimaryKey(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        // Always filters on a column named id bound to parameter id, whatever the entity's fields;
        // for ExampleArticle this yields a DELETE on example_article.
        return new SQL()
                .DELETE_FROM(tableName(entityClass))
                .WHERE("id = #{id}")
                .toString();
    }

}
