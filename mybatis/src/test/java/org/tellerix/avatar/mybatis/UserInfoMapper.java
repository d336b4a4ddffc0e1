/*
 * Test mapper for UserInfo. It combines the library's insert, select-by-key, delete-by-key and
 * count interfaces with its own methods. Each of its own methods names a Base provider class and
 * that class's dynamicSQL method instead of carrying SQL. MapperHelperTest fixes the results each
 * method must give.
 */
package org.tellerix.avatar.mybatis;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.tellerix.avatar.mybatis.mapper.base.delete.DeleteByPrimaryKeyMapper;
import org.tellerix.avatar.mybatis.mapper.base.insert.InsertMapper;
import org.tellerix.avatar.mybatis.mapper.base.select.SelectByPrimaryKeyMapper;
import org.tellerix.avatar.mybatis.mapper.base.select.SelectCountMapper;
import org.tellerix.avatar.mybatis.provider.base.BaseInsertProvider;
import org.tellerix.avatar.mybatis.provider.base.BaseSelectProvider;
import org.tellerix.avatar.mybatis.provider.base.BaseUpdateProvider;

public interface UserInfoMapper extends InsertMapper<UserInfo, Long>, SelectByPrimaryKeyMapper<UserInfo, Long>,
        DeleteByPrimaryKeyMapper<UserInfo, Long>, SelectCountMapper<UserInfo, Long> {

    /**
     * The paging test inserts its rows through this method and then relies on their consecutive
     * ids.
     */
    @InsertProvider(type = BaseInsertProvider.class, method = "dynamicSQL")
    int insertSelective(UserInfo record);

    @UpdateProvider(type = BaseUpdateProvider.class, method = "dynamicSQL")
    int updateByPrimaryKey(UserInfo record);

    /**
     * The test only checks that it updates one row, the same as the full update.
     */
    @UpdateProvider(type = BaseUpdateProvider.class, method = "dynamicSQL")
    int updateByPrimaryKeySelective(UserInfo record);

    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    List<UserInfo> selectAll();

    /**
     * The test expects only the id column to be filled.
     */
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    List<UserInfo> selectAllIds();

    /**
     * Takes no paging arguments. With five rows in the table, the test expects all five back.
     */
    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    List<UserInfo> selectByPage();

    @SelectProvider(type = BaseSelectProvider.class, method = "dynamicSQL")
    List<UserInfo> selectByPageV2(@Param("offsetId") long offsetId, @Param("pageSize") int pageSize);
}
