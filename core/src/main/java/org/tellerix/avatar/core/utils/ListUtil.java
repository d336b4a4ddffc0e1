/*
 * Counting helpers: frequency groups equal elements and counts each group, and mode takes the
 * entry with the highest count from that map.
 */
package org.tellerix.avatar.core.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ListUtil {

    /**
     * 统计每个元素出现的次数
     */
    public static <T> Map<T, Long> frequency(List<T> list) {
        // A null list gives an empty map; null elements make groupingBy throw.
        if (Objects.isNull(list)) return Collections.emptyMap();
        return list.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    /**
     * 众数及其次数，列表为空时返回 null
     */
    public static <T> Map.Entry<T, Long> mode(List<T> list) {
        return frequency(list).entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .orElse(null);
    }
}
