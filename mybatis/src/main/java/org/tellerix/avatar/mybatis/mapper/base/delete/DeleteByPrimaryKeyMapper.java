/*
 * Mapper contract for deleting one row by its primary key; the SQL comes from BaseDeleteProvider
 * and the int result is the affected-row count.
 */
package org.tellerix.avatar.mybatis.mapper.base.delete;

import org.apache.ibatis.annotations.DeleteProvider;
import org.tellerix.avatar.mybatis.provider.base.BaseDeleteProvider;

public interface DeleteByPrimaryKeyMapper<T, PK> {

    /***
     * 根据主键删除
     * @param id 主键id
     */
    @DeleteProvider(type = BaseDeleteProvider.class, method = "dynamicSQL")
    int deleteByPrimaryKey(PK id);
}
