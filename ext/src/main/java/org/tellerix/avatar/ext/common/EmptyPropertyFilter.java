/*
 * fastjson property filter that keeps a property only if it holds something. A value is dropped
 * when it is null, an empty CharSequence, Collection or Map.
 */
package org.tellerix.avatar.ext.common;

import com.alibaba.fastjson.serializer.PropertyFilter;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * 序列化时忽略 null 和空值（空字符串、空集合、空 Map），请求体只保留已设置的字段
 */
public class EmptyPropertyFilter implements PropertyFilter {

    @Override
    public boolean apply(Object object, String name, Object value) {
        // Returning false omits the property; for example an unset stream flag vanishes from the
        // JSON.
        if (Objects.isNull(value)) return false;
        if (value instanceof CharSequence) return ((CharSequence) value).length() > 0;
        if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
        if (value instanceof Map) return !((Map<?, ?>) value).isEmpty();
        // Other values, including 0 and false, are kept.
        return true;
    }
}
