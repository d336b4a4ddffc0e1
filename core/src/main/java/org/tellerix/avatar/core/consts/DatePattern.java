/*
 * Shared date pattern strings, FastDateFormat formatters built from them, and a regex for standard
 * date-time text. Interface fields are implicitly public static final, so every caller shares the
 * same formatter instances.
 */
package org.tellerix.avatar.core.consts;

import java.util.regex.Pattern;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * 定义日期格式常量，格式化器线程安全
 */
public interface DatePattern {

    // Pattern Variables
    String NORM_DATE_PATTERN = "yyyy-MM-dd";
    String NORM_TIME_PATTERN = "HH:mm:ss";
    String NORM_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    String PURE_DATE_PATTERN = "yyyyMMdd";
    String PURE_DATETIME_MS_PATTERN = "yyyyMMddHHmmssSSS";

    // Format Variables
    FastDateFormat NORM_DATETIME_FORMAT = FastDateFormat.getInstance(NORM_DATETIME_PATTERN);
    /**
     * getInstance(pattern) uses the default time zone and locale in effect when the interface is
     * initialized.
     */
    FastDateFormat NORM_DATE_FORMAT = FastDateFormat.getInstance(NORM_DATE_PATTERN);
    FastDateFormat NORM_TIME_FORMAT = FastDateFormat.getInstance(NORM_TIME_PATTERN);
    FastDateFormat PURE_DATE_FORMAT = FastDateFormat.getInstance(PURE_DATE_PATTERN);
    FastDateFormat PURE_DATETIME_MS_FORMAT = FastDateFormat.getInstance(PURE_DATETIME_MS_PATTERN);

    /**
     * 标准形式的时间，如：2022-07-05, 2020-09-23 18:14:25, 2020-09-23 18:14
     */
    Pattern REGEX_NORM = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2})?)?");

}
