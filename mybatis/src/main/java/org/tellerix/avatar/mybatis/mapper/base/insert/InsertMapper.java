package org.tellerix.avatar.mybatis.mapper.base.insert;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Options;
import org.tellerix.avatar.mybatis.provider.base.BaseInsertProvider;

/**
 * 插入记录,生成的主键回填到{@code id}
 *
 * @param <T>
 */
public interface InsertMapper<T, PK> {

    /**
     * 插入一条记录
     * @param record 待插入的记录
     */
    @InsertProvider(type = BaseInsertProvider.class, method = "dynamicSQL")
    @Options(useCache=false, useGeneratedKeys=true, keyProperty="id")
    int insert(T record);

}
