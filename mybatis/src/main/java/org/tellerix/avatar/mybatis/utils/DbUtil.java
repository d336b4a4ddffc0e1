/*
 * Creates a fresh MyBatis Configuration that maps underscored columns such as user_name onto
 * camel-case properties such as userName.
 */
package org.tellerix.avatar.mybatis.utils;

import org.apache.ibatis.session.Configuration;

public class DbUtil {

    /**
     * 获取mybatis 配置对象
     */
    public static Configuration getMyBatisConfig() {
        //开启下划线转驼峰映射
        Configuration myBatisConfig = new Configuration();
        myBatisConfig.setMapUnderscoreToCamelCase(true);
        return myBatisConfig;
    }

}
