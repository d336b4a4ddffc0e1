/*
 * Runs a few core utilities and prints their results: case-insensitive term counts, time
 * expressions resolved against a fixed base, Chinese numerals turned into digits, token splitting,
 * yesterday's date key and a generated id.
 */
package org.tellerix.avatar.example;

import java.util.Arrays;
import java.util.Date;

import org.tellerix.avatar.core.consts.TextConstant;
import org.tellerix.avatar.core.tfidf.TermUtils;
import org.tellerix.avatar.core.time.TimeNormalizer;
import org.tellerix.avatar.core.utils.DateUtil;
import org.tellerix.avatar.core.utils.IDUtil;
import org.tellerix.avatar.core.utils.StringUtil;

/**
 * core 示例：词频、中文时间表达式、字符串与日期工具、ID
 */
public class CoreExample {

    public static void main(String[] args) {
        System.out.println(TermUtils.countIgnoreCase(Arrays.asList("Java", "java", "SQL", "java")));

        // A fixed base keeps relative words such as 明天 reproducible.
        Date base = DateUtil.parseDate("2022-07-01 10:00:00");
        TimeNormalizer.parse("明天下午3点开会", base).forEach(unit -> System.out.println(DateUtil.formatDateTime(unit.getTime())));
        System.out.println(DateUtil.formatDateTime(TimeNormalizer.getLivePreviewTime("7月5日直播预告", "晚上8点准时开播", base)));

        System.out.println(StringUtil.toDigit("三百二十五人，十五天"));
        System.out.println(StringUtil.split(TextConstant.TOKEN_SPLITTER, "北京：上海，广州、深圳"));
        System.out.println(DateUtil.getDateKey(-1));

        // generateId throws until init has run on the shared instance.
        IDUtil.instance.init();
        System.out.println(IDUtil.instance.generateId());
    }
}
