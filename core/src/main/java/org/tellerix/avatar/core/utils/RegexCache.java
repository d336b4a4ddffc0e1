/*
 * Keeps compiled Patterns in a lazily created BaseCache, keyed by the pair of rule text and flag
 * bits, so the same rule with different flags is a separate key. The cache is built once, under a
 * lock, on first use.
 */
package org.tellerix.avatar.core.utils;

import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.tellerix.avatar.core.cache.BaseCache;

/**
 * 正则缓存使用
 */
public class RegexCache {

    /**
     * It is volatile so that the double-checked locking in getCache publishes the fully built
     * cache to other threads.
     */
    private volatile static BaseCache<Regex, Pattern> cache;

    private RegexCache() {

    }

    private static BaseCache<Regex, Pattern> getCache() {
        if(Objects.isNull(cache)) {
            // The second null check inside the lock stops two racing threads from each creating a
            // cache.
            synchronized(RegexCache.class){
                if(Objects.isNull(cache)) {
                    cache = new BaseCache<>();
                }
            }
        }
        return cache;
    }

    protected static Pattern get(String rule, int flags) {
        // A null rule throws NullPointerException and an empty one throws
        // IllegalArgumentException, both before the cache is touched.
        Validate.notNull(rule, "rule can not be null!");
        Validate.notEmpty(rule, "rule can not be empty string!");
        Regex regex = new Regex(rule, flags);
        // The lambda that compiles the pattern is handed to the cache as the loader for this key.
        return getCache().get(regex, () -> Pattern.compile(rule, flags));
    }


    private static class Regex {

        private String rule;

        private int flags;

        public Regex(String rule, int flags) {
            this.rule = rule;
            this.flags = flags;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Regex regex = (Regex) o;

            // equals and hashCode both use rule and flags, so they stay consistent. rule is never
            // null here because get validates it first.
            return flags == regex.flags && rule.equals(regex.rule);
        }

        @Override
        public int hashCode() {
            int result = rule.hashCode();
            result = 31 * result + flags;
            return result;
        }
    }


}
