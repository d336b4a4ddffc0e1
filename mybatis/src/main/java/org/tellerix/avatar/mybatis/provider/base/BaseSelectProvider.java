/*
 * Builds SELECT statements for the mapper methods of the same names, against the table of the
 * entity class resolved from each mapped statement. Methods that return entity rows first pass
 * that class to setResultType. The min, max and count queries skip this, since SelectCountMapper
 * declares them as returning long. Placeholders match the mapper's @Param names: ${pkName} is
 * spliced into the SQL text, while #{...} values become bound JDBC parameters.
 */
package org.tellerix.avatar.mybatis.provider.base;

import org.apache.ibatis.jdbc.SQL;
import org.apache.ibatis.mapping.MappedStatement;
import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.helper.MapperTemplate;

/**
 * 查询
 *
 */
public class BaseSelectProvider extends MapperTemplate {

    public BaseSelectProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    /**
     * 通过主键查询Entity对象
     * SQL:
     * &nbsp;&nbsp;&nbsp;&nbsp;SELECT * FROM table WHERE id = #{id}
     *
     * @param ms ms
     * @return sql
     */
    public String selectByPrimaryKey(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);

        return new SQL()
                .SELECT("*")
                .FROM(tableName(entityClass))
                .WHERE("id = #{id}")
                .toString();
    }

    /**
     * 查询全部结果
     *
     * @param ms ms
     * @return sql
     */
    public String selectAll(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);

        return new SQL()
                .SELECT("*")
                .FROM(tableName(entityClass))
                .toString();
    }

    /**
     * 查询 id 主键 列表
     *
     * @param ms ms
     * @return sql
     */
    public String selectAllIds(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);

        return new SQL()
                .SELECT("id")
                .FROM(tableName(entityClass))
                .toString();
    }

    /**
     * 分页查询
     *
     * @param ms ms
     * @return sql
     */
    public String selectByPage(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);
        // The table gets the alias a, and the query has no WHERE or limit, so it selects every
        // row.
        return new SQL()
                .SELECT("a.*")
                .FROM(tableName(entityClass) + " a")
                .toString();
    }

    /**
     * 分页查询,按 id 递增取 offsetId 之后的 pageSize 条
     *
     * @param ms ms
     * @return sql
     */
    public String selectByPageV2(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);
        // Keyset paging: with offsetId 100 and pageSize 20 it returns up to 20 rows whose id
        // exceeds 100, in id order, and the last id returned serves as the next offsetId. The
        // limit is appended as text after the built ORDER BY.
        return new SQL()
                .SELECT("*")
                .FROM(tableName(entityClass))
                .WHERE("id > #{offsetId}")
                .ORDER_BY("id")
                .toString().concat(" limit #{pageSize}");
    }

    /**
     * 查询最小Id
     *
     * @param ms ms
     * @return sql
     */
    public String selectMinId(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        // ${pkName} is replaced by the column name as plain text before the statement is prepared,
        // since a bound parameter cannot name a column.
        return new SQL()
                .SELECT("MIN(${pkName})")
                .FROM(tableName(entityClass))
                .toString();
    }

    /**
     * 查询最大Id
     *
     * @param ms ms
     * @return sql
     */
    public String selectMaxId(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        return new SQL()
                .SELECT("MAX(${pkName})")
                .FROM(tableName(entityClass))
                .toString();
    }

    /**
     * 查询Id区间内的条数
     *
     * @param ms ms
     * @return sql
     */
    public String selectCountBetweenId(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        // BETWEEN is inclusive at both ends: minId 1 and maxId 100 count every row whose key lies
        // in 1 through 100.
        return new SQL()
                .SELECT("COUNT(${pkName})")
                .FROM(tableName(entityClass))
                .WHERE("${pkName} BETWEEN #{minId} AND #{maxId}")
                .toString();
    }

    /**
     * 分页查询流式查询
     *
     * @param ms ms
     * @return sql
     */
    public String selectPageByStream(MappedStatement ms) {
        final Class<?> entityClass = getEntityClass(ms);
        setResultType(ms, entityClass);
        // MySQL-style limit with the offset first: offset 40 and limit 20 return rows 41 to 60.
        // The mapper pairs this query with a forward-only result set and fetchSize
        // Integer.MIN_VALUE, which makes the MySQL driver stream rows to the ResultHandler one at
        // a time.
        return new SQL()
                .SELECT("*")
                .FROM(tableName(entityClass))
                .toString()
                .concat(" limit #{offset} , #{limit} ");
    }

}
