/*
 * Replaces the SQL of generic mapper statements after MyBatis has registered them.
 * processConfiguration walks each registered statement once and picks those backed by a
 * ProviderSqlSource. process then finds the provider type on the mapper method and, if it extends
 * MapperTemplate, instantiates it reflectively. It calls the provider method of the same name and
 * writes the resulting SqlSource into the statement.
 */
package org.tellerix.avatar.mybatis.helper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.builder.annotation.ProviderSqlSource;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 为通用 Mapper 生成 SQL：在 Mapper 添加到{@link Configuration}之后调用{@link #processConfiguration(Configuration)}
 */
public class MapperHelper {

    private static final Logger log = LoggerFactory.getLogger(MapperHelper.class);

    /**
     * 处理全部以{@link MapperTemplate}为 Provider 的 MappedStatement，替换为生成的 SQL
     */
    public void processConfiguration(Configuration configuration) {
        // 同一个 MappedStatement 以全名和短名各存一次，短名冲突时存的不是 MappedStatement
        Set<MappedStatement> done = Collections.newSetFromMap(new IdentityHashMap<>());
        // The list is typed Object because entries are not all MappedStatement.
        for (Object object : new ArrayList<Object>(configuration.getMappedStatements())) {
            // Identity-set add is false the second time, so a statement stored under two keys is
            // processed once.
            if (object instanceof MappedStatement && done.add((MappedStatement) object)
                    && ((MappedStatement) object).getSqlSource() instanceof ProviderSqlSource) {
                process((MappedStatement) object);
            }
        }
    }

    private void process(MappedStatement ms) {
        // Example: …MybatisExample$ExampleArticleMapper.deleteByPrimaryKey splits at the last dot
        // into the mapper class name and deleteByPrimaryKey.
        String id = ms.getId();
        int dot = id.lastIndexOf('.');
        String methodName = id.substring(dot + 1);
        try {
            Class<?> mapperClass = Resources.classForName(id.substring(0, dot));
            Class<?> providerType = providerType(mapperClass, methodName);
            // Providers that are not MapperTemplate subclasses keep their original SqlSource.
            if (Objects.isNull(providerType) || !MapperTemplate.class.isAssignableFrom(providerType)) {
                return;
            }
            // Requires a public (Class, MapperHelper) constructor, which each MapperTemplate
            // subclass must declare.
            Object provider = providerType.getConstructor(Class.class, MapperHelper.class).newInstance(mapperClass, this);
            // The provider method must share the mapper method's name and take one
            // MappedStatement.
            String sql = (String) providerType.getMethod(methodName, MappedStatement.class).invoke(provider, ms);
            log.debug("{}: {}", id, sql);
            // The statement's own language driver parses the text, so #{id} placeholders become
            // parameter mappings.
            SqlSource sqlSource = ms.getLang().createSqlSource(ms.getConfiguration(), sql, null);
            // MappedStatement offers no setter for sqlSource, so it is written reflectively.
            SystemMetaObject.forObject(ms).setValue("sqlSource", sqlSource);
        } catch (ReflectiveOperationException e) {
            throw new BuilderException("生成 " + id + " 的 SQL 失败", e);
        }
    }

    /**
     * Scans public methods including inherited interface ones and returns the first provider
     * annotation type found on a method of that name, or null if none has one.
     */
    private static Class<?> providerType(Class<?> mapperClass, String methodName) {
        for (Method method : mapperClass.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof SelectProvider) return ((SelectProvider) annotation).type();
                if (annotation instanceof InsertProvider) return ((InsertProvider) annotation).type();
                if (annotation instanceof UpdateProvider) return ((UpdateProvider) annotation).type();
                if (annotation instanceof DeleteProvider) return ((DeleteProvider) annotation).type();
            }
        }
        return null;
    }
}
