/*
 * Turns one time expression into a date. Text of 9 to 13 digits is read as a timestamp. Otherwise
 * regexes fill point.tunit slots 0 to 5 (year, month, day, hour, minute, second, with -1 read as
 * unstated) in a fixed order where later matches overwrite earlier ones. Relative words count from
 * the base point, and period words move the hour. The constructor runs parse once; time is null
 * when no slot was filled.
 */
package org.tellerix.avatar.core.time;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.ToString;
import org.tellerix.avatar.core.utils.DateUtil;

/**
 * 时间单元：把{@link TimeNormalizer}提取的一个时间片段解析为时间点，
 * 片段最小的已说明字段之上未说明的年、月、日取自基准时间，之下的取首值
 */
@Getter
@ToString
public class TimeUnit {

    private static final Pattern TIMESTAMP = Pattern.compile("^\\d{9,13}$");
    // 2022-07-05、2022/07/05
    private static final Pattern YMD = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");
    // 09/2020
    private static final Pattern MONTH_YEAR = Pattern.compile("(?<!\\d)(\\d{1,2})/(\\d{4})");
    private static final Pattern YEAR = Pattern.compile("(\\d{4})年");
    private static final Pattern MONTH = Pattern.compile("(\\d{1,2})月");
    private static final Pattern DAY = Pattern.compile("(\\d{1,2})[日号]");
    // 8点、8点半、3点1刻（一刻为15分）、10点15分、10点15分30秒
    private static final Pattern HOUR = Pattern.compile("(\\d{1,2})[点时](?:(半)|(\\d)刻|(\\d{1,2})分?(?:(\\d{1,2})秒)?)?");
    // 14:30、14:30:00
    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");
    private static final Pattern RELATIVE_YEAR = Pattern.compile("([今明去前后])年");
    private static final Pattern RELATIVE_DAY = Pattern.compile("大前天|前天|昨[天日]|今[天日]|今晚|明[天日]|大后天|后天");
    private static final Pattern WEEK = Pattern.compile("([上下本这]?)(?:周|星期|礼拜)([1-7])");
    // 下午等时段中 12 点以前的钟点要加 12
    private static final List<String> AFTERNOON = Arrays.asList("下午", "午后", "pm");
    // 晚上、夜里等时段只移动 5 到 12 点，晚上12点为当天结束的零点；1 到 4 点不变
    private static final List<String> EVENING = Arrays.asList("晚", "夜间", "夜里");

    private final String expression;

    private final TimePoint point = new TimePoint();

    private final Date time;

    public TimeUnit(String expression, TimePoint basePoint) {
        this.expression = expression;
        parse(Objects.toString(expression, ""), basePoint);
        this.time = point.isEmpty() ? null : point.toDate(basePoint);
    }

    private void parse(String exp, TimePoint base) {
        // Ten digits or fewer are seconds and longer is milliseconds, so 1656640800 becomes
        // 1656640800000 ms, the same instant as the 13-digit form.
        if (TIMESTAMP.matcher(exp).matches()) {
            // 10位以内为秒，超过为毫秒
            long ts = Long.parseLong(exp);
            TimePoint tp = new TimePoint(new Date(exp.length() <= 10 ? ts * 1000 : ts));
            // point is final, so the timestamp's fields are copied into it, and the return skips
            // every text rule.
            System.arraycopy(tp.tunit, 0, point.tunit, 0, point.tunit.length);
            return;
        }
        Matcher m = YMD.matcher(exp);
        // A full year-month-day wins over month/year. MONTH_YEAR's lookbehind keeps it from
        // starting in the middle of a longer number.
        if (m.find()) {
            set(0, m.group(1));
            set(1, m.group(2));
            set(2, m.group(3));
        } else if ((m = MONTH_YEAR.matcher(exp)).find()) {
            set(1, m.group(1));
            set(0, m.group(2));
        }
        // Runs after the numeric date so that explicit 年, 月 and 日 matches below still overwrite
        // relative results: 明年5月1日 from 2022 gives 2023-05-01.
        parseRelative(exp, base);
        if ((m = YEAR.matcher(exp)).find()) set(0, m.group(1));
        if ((m = MONTH.matcher(exp)).find()) set(1, m.group(1));
        if ((m = DAY.matcher(exp)).find()) set(2, m.group(1));
        // A colon clock wins over the 点 form, and absent groups leave slots unset. In the 点 form,
        // 半 gives 30 minutes and N刻 gives 15×N, so 3点3刻 is 03:45.
        if ((m = CLOCK.matcher(exp)).find()) {
            set(3, m.group(1));
            set(4, m.group(2));
            set(5, m.group(3));
        } else if ((m = HOUR.matcher(exp)).find()) {
            set(3, m.group(1));
            set(4, Objects.nonNull(m.group(2)) ? "30"
                    : Objects.nonNull(m.group(3)) ? String.valueOf(15 * Integer.parseInt(m.group(3))) : m.group(4));
            set(5, m.group(5));
        }
        // 最小的已说明字段决定精度：只说明年或月时，其下的月、日取首值
        if (point.tunit[2] == -1 && point.tunit[3] == -1) {
            // Runs only when neither day nor hour is stated: a lone year gets month 1, then any
            // month gets day 1, so 2023年 gives 2023-01-01.
            if (point.tunit[1] == -1 && point.tunit[0] != -1) point.tunit[1] = 1;
            if (point.tunit[1] != -1) point.tunit[2] = 1;
        }
        String lower = exp.toLowerCase();
        int hour = point.tunit[3];
        // && binds before ||, so each word group keeps its own hour range, and 12 is added at most
        // once. 下午3点 gives 15 and 晚上12点 gives 24, while 夜里2点 and 中午12点 stay as they are.
        if (hour != -1 && (hour < 12 && AFTERNOON.stream().anyMatch(lower::contains)
                || hour >= 5 && hour <= 12 && EVENING.stream().anyMatch(lower::contains)
                || hour < 11 && lower.contains("中午"))) {
            point.tunit[3] += 12;
        }
    }

    /**
     * 相对时间：明年、后天、下周3 等，以基准时间推算
     */
    private void parseRelative(String exp, TimePoint base) {
        // Starts from the base date. A year word sets only the year, while a day word sets the
        // whole date and returns, so a day word beats a week word.
        Calendar cal = DateUtil.toCalendar(base.toDate(base));
        Matcher m = RELATIVE_YEAR.matcher(exp);
        if (m.find()) {
            point.tunit[0] = cal.get(Calendar.YEAR) + yearDelta(m.group(1));
        }
        m = RELATIVE_DAY.matcher(exp);
        if (m.find()) {
            cal.add(Calendar.DATE, dayDelta(m.group()));
            setDate(cal);
            return;
        }
        m = WEEK.matcher(exp);
        if (m.find()) {
            // 一周从周一开始
            int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            int weeks = "上".equals(m.group(1)) ? -1 : "下".equals(m.group(1)) ? 1 : 0;
            // The shift is weeks×7 + target − today: 下周3 from Friday 2022-07-01 adds 7+3−5 = 5
            // days, giving 2022-07-06.
            cal.add(Calendar.DATE, weeks * 7 + Integer.parseInt(m.group(2)) - weekday);
            setDate(cal);
        }
    }

    private static int yearDelta(String word) {
        switch (word) {
            case "前":
                return -2;
            case "去":
                return -1;
            case "明":
                return 1;
            case "后":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 今天, 今日 and 今晚 fall through to 0 and keep the base date.
     */
    private static int dayDelta(String word) {
        switch (word) {
            case "大前天":
                return -3;
            case "前天":
                return -2;
            case "昨天":
            case "昨日":
                return -1;
            case "明天":
            case "明日":
                return 1;
            case "后天":
                return 2;
            case "大后天":
                return 3;
            default:
                return 0;
        }
    }

    private void setDate(Calendar cal) {
        point.tunit[0] = cal.get(Calendar.YEAR);
        point.tunit[1] = cal.get(Calendar.MONTH) + 1;
        point.tunit[2] = cal.get(Calendar.DAY_OF_MONTH);
    }

    private void set(int index, String value) {
        if (Objects.nonNull(value)) {
            point.tunit[index] = Integer.parseInt(value);
        }
    }
}
