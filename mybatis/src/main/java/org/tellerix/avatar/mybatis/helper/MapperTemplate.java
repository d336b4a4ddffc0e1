/*
 * Base for SQL providers. MapperHelper constructs each subclass with the mapper interface and
 * itself, then calls the method named after the mapper method. The helpers derive the entity
 * class, table name and column list, and can replace a statement's result maps.
 */
package org.tellerix.avatar.mybatis.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.tellerix.avatar.mybatis.annotation.Transient;
import org.tellerix.avatar.mybatis.utils.StrUtil;

/**
 * Provider 的基类：MyBatis 在添加 Mapper 时只查找{@link #dynamicSQL(Object)}，
 * 真正的 SQL 由{@link MapperHelper}调用与 Mapper 方法同名的方法生成
 */
public abstract class MapperTemplate {

    protected final Class<?> mapperClass;

    protected final MapperHelper mapperHelper;

    /**
     * Signature must match the reflective constructor lookup in MapperHelper.
     */
    public MapperTemplate(Class<?> mapperClass, MapperHelper mapperHelper) {
        this.mapperClass = mapperClass;
        this.mapperHelper = mapperHelper;
    }

    /**
     * 占位方法，{@link MapperHelper}处理之后不会再被调用
     */
    public String dynamicSQL(Object record) {
        // The returned text is ignored; MapperHelper replaces it before any execution.
        return "dynamicSQL";
    }

    /**
     * Mapper 接口绑定的实体类型，即 {@code XxxMapper extends InsertMapper<T, PK>} 中的 T
     */
    public Class<?> getEntityClass(MappedStatement ms) {
        // Takes the first generic interface whose first type argument is a concrete class. A
        // mapper with only raw or type-variable interfaces throws below.
        for (Type type : mapperClass.getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                Type entity = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (entity instanceof Class) {
                    return (Class<?>) entity;
                }
            }
        }
        throw new BuilderException("无法获取 " + ms.getId() + " 的实体类型");
    }

    /**
     * 表名：实体类名转小写下划线，如 UserInfo → user_info
     */
    public String tableName(Class<?> entityClass) {
        // Relies on StrUtil inserting underscores before capitals; lowercasing then normalizes
        // case.
        return StrUtil.camelhumpToUnderline(entityClass.getSimpleName()).toLowerCase();
    }

    /**
     * 实体的字段名，不含静态字段和{@link Transient}字段
     */
    public List<String> columnNameList(Class<?> entityClass) {
        List<String> columns = new ArrayList<>();
        // Own declared fields only; superclass fields are not included. Example: ExampleArticle
        // gives id, title and createTime, without draft.
        for (Field field : entityClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Transient.class)) {
                columns.add(field.getName());
            }
        }
        return columns;
    }

    /**
     * 查询结果映射到实体类型
     */
    protected void setResultType(MappedStatement ms, Class<?> entityClass) {
        // No explicit mappings, so columns map to properties automatically; the -Inline suffix
        // keys the map off the statement id.
        ResultMap resultMap = new ResultMap.Builder(ms.getConfiguration(), ms.getId() + "-Inline", entityClass,
                new ArrayList<>()).build();
        // resultMaps has no public setter; it is replaced with a single map for the entity.
        SystemMetaObject.forObject(ms).setValue("resultMaps", Collections.singletonList(resultMap));
    }

}
