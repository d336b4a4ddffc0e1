/*
 * Finds time expressions in free text and turns them into dates. Text is normalised, then one
 * combined regex (standard date forms, 9 to 13 digit timestamps, and complex patterns loaded from
 * a classpath file) cuts it into fragments, merging matches that touch. Fragments become
 * TimeUnits, each resolved against the previous successful one. getLivePreviewTime picks one date
 * per text by frequency and merges the title's date with the content's time.
 */
package org.tellerix.avatar.core.time;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.tellerix.avatar.core.consts.DatePattern;
import org.tellerix.avatar.core.utils.DateUtil;
import org.tellerix.avatar.core.utils.ListUtil;
import org.tellerix.avatar.core.utils.RegexUtil;
import org.tellerix.avatar.core.utils.StringAlert;
import org.tellerix.avatar.core.utils.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 和{@link DateUtil}相比，可以解析文本中出现的时间的正则表达式，处理更加复杂的时间场景
 */
public class TimeNormalizer {

    private static final Logger log = LoggerFactory.getLogger(TimeNormalizer.class);
    /**
     * Built once in the static block. Its alternation order is standard forms, then timestamps,
     * then file patterns, and the first alternative that matches at a position wins.
     */
    protected static final Pattern TIME_PATTERN;
    private static final Pattern REGEX_NORM;
    private static final Pattern REGEX_TS;

    static {

        // 标准化时间表达式
        String[] normal = {
                // 09/2020
                "\\d{2}/\\d{4}",
                // 2022/02/05
                "\\d{4}/\\d{1,2}/\\d{1,2}",
                DatePattern.REGEX_NORM.pattern()
        };

        // 复杂时间表达式配置文件
        List<String> complex = Collections.emptyList();
        // Blank lines and lines starting with "#" are skipped. On a read error the complex part
        // stays empty and only the standard and timestamp forms remain.
        try (InputStream is = TimeNormalizer.class.getResourceAsStream("/timeExpr.txt")) {
            complex = IOUtils.readLines(is, StandardCharsets.UTF_8).stream()
                    .filter(StringUtils::isNotBlank)
                    .filter(line -> !line.startsWith("#"))
                    .map(String::trim)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            log.error("load timeExpr.txt error.", e);
        }

        // Each pattern is wrapped in its own group so that "|" separates whole patterns and not
        // pieces of them.
        String normalRegex = Arrays.stream(normal).map(p -> String.format("(%s)", p))
                .collect(Collectors.joining("|"));

        String complexRegex = complex.stream()
                .map(p -> String.format("(%s)", p))
                .collect(Collectors.joining("|"));

        // 9到13位的独立数字视为时间戳
        String tsRegex = "(?<!\\d)\\d{9,13}(?!\\d)";
        REGEX_NORM = Pattern.compile(normalRegex);
        REGEX_TS = Pattern.compile(tsRegex);
        // 忽略大小写
        TIME_PATTERN = Pattern.compile(String.format("%s|(%s)|%s", normalRegex, tsRegex, complexRegex), Pattern.CASE_INSENSITIVE);
    }


    /**
     * 判断给定的内容是否为正常形式的时间，如：2022-07-05, 2020-09-23 18:14:25
     *
     * @param str 待判定的字符串
     * @return 是否为特定形式的时间
     */
    public static boolean isNormal(String str) {
        return RegexUtil.isMatch(REGEX_NORM, str);
    }

    /**
     * 判定文本内容是否为时间戳（9到13位数字）
     * @param str 待判定的文本内容
     * @return 是否为时间戳
     */
    public static boolean isTimestamp(String str) {
        return RegexUtil.isMatch(REGEX_TS, str);
    }

    public static List<TimeUnit> parse(String text) {
        return parse(text, new Date());
    }

    public static List<TimeUnit> parse(String text, Date baseTime) {
        // The order matters: extraction relies on the text being normalised first, and
        // normalisation relies on the fragments being extracted first.
        text = preHandling(text);
        List<String> terms = extractTime(text);
        return normalizeTime(terms, baseTime);
    }

    private static String preHandling(String text) {
        // A null text becomes "", which yields no fragments and an empty result.
        text = StringUtils.defaultString(text, "");
        text = StringAlert.alert(text);
        // 替代全角数字
        text = StringUtil.toDigit(text);
        // 删除中文与字母数字之间的空格
        text = StringUtil.removeBlankBetweenCjkAndAlnum(text);
        // Blank removal runs before matching so that spacing differences do not split what would
        // otherwise be adjacent matches.
        text = StringUtil.removeRedundantBlank(text);
        return text;
    }

    /**
     * 用正则匹配文本中的时间片段，
     * 首尾相接的匹配合并为同一个片段，被其他内容隔开的匹配分为不同片段。
     */
    public static List<String> extractTime(String text) {

        // offset holds the end of the previous match. A match that starts exactly there is
        // appended to the current fragment. Any gap flushes it: matches at [0,10) and [10,16)
        // join, and one at [20,25) starts a new fragment.
        int offset = 0;
        StringBuilder sb = new StringBuilder();
        List<String> terms = new ArrayList<>();

        Matcher m = TIME_PATTERN.matcher(text);
        while (m.find()) {
            int start = m.start(0);
            int end = m.end(0);
            String tok = m.group(0);
            if (offset > 0 && start > offset) {
                terms.add(sb.toString());
                sb = new StringBuilder();
            }
            sb.append(tok);
            offset = end;
        }
        // Adds the last open fragment only if some match ended past position 0.
        if (offset > 0) {
            terms.add(sb.toString());
        }
        return terms;
    }

    /**
     * 将提取的文本内容转换成时间
     *
     * @param timeFragment 待解析的文本内容
     * @param baseTime     指定标准化时真实的时间的基准时间
     * @return 解析后的时间
     */
    private static List<TimeUnit> normalizeTime(List<String> timeFragment, Date baseTime) {
        // The base starts at baseTime and then moves to each successfully resolved unit, so a
        // later relative fragment resolves against the previous time found. Units whose time is
        // null are dropped and do not move the base.
        TimePoint oriPoint = new TimePoint(baseTime);
        List<TimeUnit> timeUnits = new ArrayList<>();
        List<String> processedTerms = termsPostProcess(timeFragment);
        for (String term : processedTerms) {
            TimeUnit unit = new TimeUnit(term, oriPoint);
            if (Objects.nonNull(unit.getTime())) {
                timeUnits.add(unit);
                oriPoint = new TimePoint(unit.getTime());
            }
        }
        return timeUnits;
    }

    /**
     * Takes the date from the title. If the title's time formats as "00:00:00" and the content's
     * does not, the content's time is used instead. Example: title "2022-07-05 00:00:00" and
     * content "2022-07-06 18:30:00" give 2022-07-05 18:30:00. When only one side yields a date,
     * that date is returned unchanged.
     */
    public static Date getLivePreviewTime(String title, String content, Date baseDateTime) {

        Date titleDateTime = getTime(title, baseDateTime);
        Date contentDateTime = getTime(content, baseDateTime);
        if (Objects.isNull(titleDateTime) && Objects.isNull(contentDateTime))
            return null;
        if (Objects.isNull(titleDateTime))
            return contentDateTime;
        if (Objects.isNull(contentDateTime))
            return titleDateTime;
        String finalTime = DateUtil.formatTime(titleDateTime);
        String contentTime = DateUtil.formatTime(contentDateTime);
        if ("00:00:00".equals(finalTime) && !"00:00:00".equals(contentTime))
            finalTime = contentTime;
        String finalDate = DateUtil.formatDate(titleDateTime);
        return DateUtil.parseDate(String.format("%s %s", finalDate, finalTime));
    }

    private static Date getTime(String text, Date baseTime) {

        // Both arguments must be non-null, so getLivePreviewTime throws on a null title or
        // content.
        if (Objects.isNull(text) || Objects.isNull(baseTime))
            throw new NullPointerException();

        List<TimeUnit> timeUnits = parse(text, baseTime);
        // 优先使用同时包含日和小时的时间点，没有时使用所有非空时间点
        List<TimeUnit> nonNullTimeUnits = timeUnits.stream().filter(timeUnit -> !timeUnit.getPoint().isEmpty()).collect(Collectors.toList());
        List<TimeUnit> fullTimeUnits = nonNullTimeUnits.stream().filter(timeUnit -> timeUnit.getPoint().isMoreImportant()).collect(Collectors.toList());
        List<TimeUnit> usefulTimeUnits = fullTimeUnits.isEmpty() ? nonNullTimeUnits : fullTimeUnits;
        List<Date> dates = usefulTimeUnits.stream().map(TimeUnit::getTime).collect(Collectors.toList());
        return selectTime(dates);
    }

    /**
     * Picks the most frequent date string and, separately, the most frequent non-midnight time
     * string, taking the latest on ties. Example: 07-05 10:00, 07-05 18:00 and 07-06 09:00 give
     * date 07-05 (two occurrences). All three times occur once, so 18:00:00 wins, giving 07-05
     * 18:00:00. The time may come from a different entry than the date.
     */
    private static Date selectTime(List<Date> dateTimes) {

        if (Objects.isNull(dateTimes) || dateTimes.isEmpty())
            return null;

        // 单一日期没有选择的余地
        if (dateTimes.size() == 1)
            return dateTimes.get(0);

        // 计算最高频日期的频率
        List<String> dateList = new ArrayList<>();
        dateTimes.forEach(date -> dateList.add(DateUtil.formatDate(date)));
        Map.Entry<String, Long> dateMaxNum = ListUtil.mode(dateList);
        // 统计所有频率
        Map<String, Long> dateFreq = ListUtil.frequency(dateList);
        // 选择频率与最高频率一致的日期
        List<String> dates = new ArrayList<>();
        for (Date timePoint : dateTimes) {
            String curDate = DateUtil.formatDate(timePoint);
            if (dateFreq.get(curDate).equals(dateMaxNum.getValue()))
                dates.add(curDate);
        }
        dates.sort(TimeNormalizer::compareTime);

        // 计算最高频时间的频率（忽略 00:00:00）
        List<Date> usefulDate = dateTimes.stream().filter(date -> !DateUtil.formatTime(date).equals("00:00:00")).collect(Collectors.toList());
        List<String> timeList = new ArrayList<>();
        usefulDate.forEach(date -> timeList.add(DateUtil.formatTime(date)));
        Map.Entry<String, Long> timeMaxNum = ListUtil.mode(timeList);
        // 统计所有频率
        Map<String, Long> timeFreq = ListUtil.frequency(timeList);
        // 选择频率与最高频率一致的时间
        List<String> times = new ArrayList<>();
        for (Date timePoint : dateTimes) {
            String curTime = DateUtil.formatTime(timePoint);
            // Midnight times were left out of the frequency map, so this guard skips them.
            if (timeFreq.containsKey(curTime)) {
                if (timeFreq.get(curTime).equals(timeMaxNum.getValue()))
                    times.add(curTime);
            }
        }
        times.sort(TimeNormalizer::compareTime);
        String finalDate = dates.isEmpty() ? "" : dates.get(dates.size() - 1);
        // 没有可用的时间时置为 00:00:00
        String finalTime = times.isEmpty() ? "00:00:00" : times.get(times.size() - 1);
        return DateUtil.parseDate(String.format("%s %s", finalDate, finalTime));
    }


    private static int compareTime(String t1, String t2) {

        // Compares numerically segment by segment, splitting on "-" or ":", so "2022-7-5" equals
        // "2022-07-05" and "9:00" sorts before "10:00". Only the shared leading segments are
        // compared.
        List<Integer> seg1 = Arrays.stream(t1.split("[-:]")).map(Integer::parseInt).collect(Collectors.toList());
        List<Integer> seg2 = Arrays.stream(t2.split("[-:]")).map(Integer::parseInt).collect(Collectors.toList());
        int length = Math.min(seg1.size(), seg2.size());

        for (int i = 0; i < length; i++) {
            if (!seg1.get(i).equals(seg2.get(i)))
                return seg1.get(i).compareTo(seg2.get(i));
        }
        return 0;
    }

    /**
     * 对某些特殊格式进行转换
     */
    private static List<String> termsPostProcess(List<String> oriTerms) {
        List<String> newTerms = new ArrayList<>();
        // Standalone period words such as "下午" carry no time of their own. Both "pm" and "PM" are
        // listed because the lookup is case-sensitive.
        List<String> texts = Arrays.asList("晚", "晚上", "夜间", "夜里", "今晚", "下午", "午后", "pm", "PM");
        String prefixTerm = "";
        for (String term : oriTerms) {
            // 单独的时段词作为前缀拼到下一个片段前面
            if (texts.contains(term)) {
                prefixTerm = term;
            } else {
                // ["下午", "3点"] becomes ["下午3点"]. Of two period words in a row, only the later one
                // is kept as the prefix.
                term = prefixTerm + term;
                prefixTerm = "";
                newTerms.add(term);
            }
        }
        // A period word at the very end has no following fragment, so it is kept alone.
        if (!prefixTerm.isEmpty())
            newTerms.add(prefixTerm);
        return newTerms;
    }

}
