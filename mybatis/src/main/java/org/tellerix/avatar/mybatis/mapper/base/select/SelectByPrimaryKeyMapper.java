package org.tellerix.avatar.mybatis.mapper.base.select;

import org.apache.ibatis.annotations.SelectProvider;
import org.tellerix.avatar.mybatis.provider.base.BaseSelectProvider;

/**
 * Mapper for one row by primary key; the row is returned as the entity type T.
 */
public interface SelectByPrimaryKeyMapper<T, PK> {

    /**
     * 根据主键{@code id}查询,返回{@link T}
     *
     * @param id - 主键Id
     * @return {@link T}
     */
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    T selectByPrimaryKey(PK id);
}
