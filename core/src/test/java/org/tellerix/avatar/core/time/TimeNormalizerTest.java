/*
 * Checks TimeNormalizer against fixed base dates by formatting each extracted unit's time. The
 * cases cover absolute and relative expressions, Chinese numerals, fields filled from the base or
 * set to their first value, timestamps, period words, chained fragments, text splitting,
 * live-preview times and the format checks.
 */
package org.tellerix.avatar.core.time;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.tellerix.avatar.core.utils.DateUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeNormalizerTest {

    // 星期五
    private static final Date BASE = DateUtil.parseDate("2022-07-01 10:00:00");
    // 星期三，日不是 1 号
    private static final Date MID_MONTH = DateUtil.parseDate("2024-03-13 09:20:00");

    private static List<String> parse(String text) {
        return parse(text, BASE);
    }

    /**
     * A null time formats to an empty string, so a unit without a time shows as "" rather than
     * failing.
     */
    private static List<String> parse(String text, Date base) {
        return TimeNormalizer.parse(text, base).stream()
                .map(unit -> DateUtil.formatDateTime(unit.getTime()))
                .collect(Collectors.toList());
    }

    @Test
    void parseTimesInText() {
        Map<String, String> cases = new LinkedHashMap<>();
        cases.put("会议定于2022-07-05 14:30:00召开", "2022-07-05 14:30:00");
        cases.put("发布于2020/09/23", "2020-09-23 00:00:00");
        cases.put("七月五日晚上八点半开播", "2022-07-05 20:30:00");
        cases.put("明天下午3点", "2022-07-02 15:00:00");
        cases.put("后天上午十点十五分", "2022-07-03 10:15:00");
        cases.put("昨天", "2022-06-30 00:00:00");
        cases.put("前天", "2022-06-29 00:00:00");
        cases.put("下周三", "2022-07-06 00:00:00");
        cases.put("周日", "2022-07-03 00:00:00");
        cases.put("星期五晚8点", "2022-07-01 20:00:00");
        cases.put("明年5月1日", "2023-05-01 00:00:00");
        cases.put("今晚 准时 8点", "2022-07-01 20:00:00");
        cases.put("20:30开始", "2022-07-01 20:30:00");
        cases.put("下午三点一刻", "2022-07-01 15:15:00");
        // No period word is present, so three quarters past three stays in the morning: 3×15 = 45
        // minutes.
        cases.put("三点三刻", "2022-07-01 03:45:00");
        cases.forEach((text, expected) -> assertEquals(List.of(expected), parse(text), text));
        assertTrue(parse("一句没有时间的话").isEmpty());
    }

    @Test
    void fieldsBelowTheSmallestStatedOneTakeTheirFirstValue() {
        Map<String, String> cases = new LinkedHashMap<>();
        cases.put("截止09/2020", "2020-09-01 00:00:00");
        cases.put("2023年3月", "2023-03-01 00:00:00");
        // 今年 takes 2024 from the base, and the missing day becomes 1, not the base's 13.
        cases.put("今年5月", "2024-05-01 00:00:00");
        cases.put("2023年", "2023-01-01 00:00:00");
        cases.put("12号", "2024-03-12 00:00:00");
        // Only the hour is stated, so the date comes from the base while minutes and seconds are
        // 0, not 09:20.
        cases.put("8点", "2024-03-13 08:00:00");
        cases.forEach((text, expected) -> assertEquals(List.of(expected), parse(text, MID_MONTH), text));
    }

    @Test
    void timestampsAreSecondsUpToTenDigitsElseMillis() {
        List<Date> times = TimeNormalizer.parse("时间戳1656640800 ; 1656640800000", BASE).stream()
                .map(TimeUnit::getTime).collect(Collectors.toList());
        // Ten digits are seconds and thirteen are milliseconds, so both name the same instant.
        assertEquals(List.of(new Date(1656640800000L), new Date(1656640800000L)), times);
    }

    @Test
    void periodWordsMoveHoursPastNoon() {
        assertEquals(List.of("2022-07-01 15:00:00"), parse("下午 3 点"));
        assertEquals(List.of("2022-07-01 21:00:00"), parse("9点PM"));
        assertEquals(List.of("2022-07-01 09:00:00"), parse("上午9点"));
        // 13 lies outside the evening range of 5 to 12, so no 12 is added.
        assertEquals(List.of("2022-07-01 13:00:00"), parse("晚上13点"));
        assertEquals(List.of("2022-07-01 13:00:00"), parse("中午1点吃饭"));
        assertEquals(List.of("2022-07-01 12:00:00"), parse("中午12点"));
        assertEquals(List.of("2022-07-01 02:00:00"), parse("夜里两点被吵醒"));
        // 晚上12点是当天结束的零点
        assertEquals(List.of("2022-07-02 00:00:00"), parse("晚上12点前提交"));
    }

    @Test
    void laterFragmentsResolveAgainstTheTimeBeforeThem() {
        // The second fragment counts from the first result: 07-02 plus two days is 07-04, not
        // 07-03.
        assertEquals(List.of("2022-07-02 00:00:00", "2022-07-04 00:00:00"), parse("明天 还有 后天"));
    }

    @Test
    void extractTimeGluesAdjacentMatchesOnly() {
        // The word between the two parts breaks them into separate fragments.
        assertEquals(List.of("7月5日晚上", "8点"), TimeNormalizer.extractTime("7月5日晚上 准时 8点"));
        assertTrue(TimeNormalizer.extractTime("没有").isEmpty());
    }

    @Test
    void livePreviewTakesTitleDateAndContentTime() {
        // The date comes from the title and the hour from the content.
        assertEquals("2022-07-05 20:00:00", DateUtil.formatDateTime(
                TimeNormalizer.getLivePreviewTime("7月5日直播预告", "晚上8点准时开播", BASE)));
        // 全部为零点时：取最高频中最晚的日期，时间置为 00:00:00
        assertEquals("2022-07-06 00:00:00", DateUtil.formatDateTime(
                TimeNormalizer.getLivePreviewTime("7月5日和7月6日", "没有时间", BASE)));
        assertEquals(null, TimeNormalizer.getLivePreviewTime("没有", "时间", BASE));
    }

    @Test
    void normalAndTimestampForms() {
        assertTrue(TimeNormalizer.isNormal("2022-07-05"));
        assertTrue(TimeNormalizer.isNormal("2020-09-23 18:14:25"));
        assertTrue(TimeNormalizer.isNormal("2020-09-23 18:14"));
        assertFalse(TimeNormalizer.isNormal("7月5日"));
        assertTrue(TimeNormalizer.isTimestamp("1656640800"));
        // Eight digits are not accepted as a timestamp.
        assertFalse(TimeNormalizer.isTimestamp("12345678"));
    }
}
