/*
 * Formats, parses and converts java.util.Date values, and each conversion method works in the
 * JVM's default time zone. The three date-formatting methods return an empty string for null, and
 * the conversion methods return null for null. trimToHour and isSameDay build on the LocalDate and
 * LocalDateTime conversions. The date-key methods format the current time, and the shifted variant
 * moves it through a Calendar from toCalendar. parseDate tries a fixed list of patterns in turn.
 */
package org.tellerix.avatar.core.utils;

import java.io.Serializable;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.tellerix.avatar.core.consts.DatePattern;

@Slf4j
public class DateUtil implements Serializable {

    private static final long serialVersionUID = 4249692676895988193L;

    /**
     * parseDate tries these in this order, and the first pattern that parses the input wins.
     */
    private static final String[] PATTERNS = new String[]{
            "yyyy-MM-dd HH:mm:ss,SSS",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            DatePattern.NORM_DATE_PATTERN,
            DatePattern.NORM_TIME_PATTERN,
            "yyyyMMdd",
            "yyyy年MM月dd日",
            "yyyy年MM月dd日HH时mm分ss秒",
            "yyyy-MM",
            "yyyyMM",
            "yyyy/MM/dd",
            "MM/yyyy"};

    /**
     * now : yyyyMMddHHmmssSSS
     */
    public static String getTs() {
        return DatePattern.PURE_DATETIME_MS_FORMAT.format(new Date());
    }

    /**
     * now : yyyyMMdd
     */
    public static String getDateKey() {
        return DatePattern.PURE_DATE_FORMAT.format(new Date());
    }

    /**
     * now shifted by delta days : yyyyMMdd
     */
    public static String getDateKey(int delta) {
        // Calendar.add rolls over month and year borders, so a delta of -1 on the first day of a
        // month gives the last day of the previous month.
        Calendar cal = toCalendar(new Date());
        cal.add(Calendar.DATE, delta);
        return DatePattern.PURE_DATE_FORMAT.format(cal.getTime());
    }

    /**
     * now : yyyy-MM-dd
     */
    public static String getDate() {
        return formatDate(new Date());
    }


    public static Calendar toCalendar(Date date) {
        // Uses the same default zone as the LocalDate and LocalDateTime conversions, so the
        // calendar fields agree with them.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(ZoneId.systemDefault()), Locale.SIMPLIFIED_CHINESE);
        cal.setTime(date);
        return cal;
    }

    public static Date toDate(LocalDateTime dt) {
        // Null in gives null out, here and in the two conversions below.
        if (Objects.isNull(dt)) return null;
        return Date.from(dt.atZone(ZoneId.systemDefault()).toInstant());

    }

    public static LocalDate toLocalDate(Date date) {
        if (Objects.isNull(date)) return null;
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        if (Objects.isNull(date)) return null;
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    /**
     * 将日期的分钟和秒置为0
     */
    public static Date trimToHour(Date date) {
        if (Objects.isNull(date)) return null;
        // The hour is read in the default zone and applied again to the same local day, so
        // minutes, seconds and milliseconds all become zero: 10:47:13.500 turns into 10:00:00.000.
        int hour = toCalendar(date).get(Calendar.HOUR_OF_DAY);
        LocalDateTime dt = DateUtil.toLocalDate(date).atTime(hour, 0);
        return DateUtil.toDate(dt);
    }

    public static String formatDateTime(Date date) {
        if (Objects.isNull(date)) return "";
        return DatePattern.NORM_DATETIME_FORMAT.format(date);
    }

    public static String formatDate(Date date) {
        if (Objects.isNull(date)) return "";
        return DatePattern.NORM_DATE_FORMAT.format(date);
    }

    public static String formatTime(Date date) {
        if (Objects.isNull(date)) return "";
        return DatePattern.NORM_TIME_FORMAT.format(date);
    }

    public static String formatTimeMillis(long cost) {
        // Renders hours, minutes, seconds and milliseconds, so 3723004 ms gives 01:02:03.004.
        return DurationFormatUtils.formatDurationHMS(cost);
    }

    public static Boolean isSameDay(Date date1, Date date2) {
        LocalDate dt1 = DateUtil.toLocalDate(date1);
        LocalDate dt2 = DateUtil.toLocalDate(date2);
        // Compares calendar days in the default zone and ignores the time of day. A null on either
        // side gives false, never null.
        return Objects.nonNull(dt1) && Objects.nonNull(dt2) && dt1.isEqual(dt2);
    }

    public static Date parseDate(String str) {
        Date date = null;
        try {
            // On failure the error is logged and null is returned instead of an exception.
            date = DateUtils.parseDate(str, PATTERNS);
        } catch (ParseException e) {
            log.error("Parse date “{}” error.", str, e);
        }
        return date;
    }
}
