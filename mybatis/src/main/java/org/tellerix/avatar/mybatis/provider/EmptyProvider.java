/*
 * Provider that adds nothing to MapperTemplate; it only passes the mapper class and helper on to
 * the parent constructor.
 */
package org.tellerix.avatar.mybatis.provider;

import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.helper.MapperTemplate;

/**
 * 空的Provider
 *
 */
public class EmptyProvider extends MapperTemplate {

    public EmptyProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

}
