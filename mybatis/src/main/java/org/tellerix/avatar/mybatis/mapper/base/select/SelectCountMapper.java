package org.tellerix.avatar.mybatis.mapper.base.select;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.mapping.ResultSetType;
import org.apache.ibatis.session.ResultHandler;
import org.tellerix.avatar.mybatis.provider.base.BaseSelectProvider;

/**
 * 根据给定的条件 查询 条数
 */
public interface SelectCountMapper<T, PK> {

    /**查询最小Id*/
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    long selectMinId(@Param("pkName") String pkName);

    /**查询最大Id*/
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    long selectMaxId(@Param("pkName") String pkName);

    /**查询Id区间内的条数*/
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    long selectCountBetweenId(@Param("minId") long minId, @Param("maxId") long maxId, @Param("pkName") String pkName);

    /**分页查询流式查询*/ //主要用于流式查询
    @Options(resultSetType = ResultSetType.FORWARD_ONLY, fetchSize = Integer.MIN_VALUE)
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    void selectPageByStream(ResultHandler<T> resultHandler,@Param("offset") int offset, @Param("limit") int limit);

}
