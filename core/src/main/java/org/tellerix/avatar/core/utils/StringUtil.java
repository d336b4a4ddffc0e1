/*
 * Groups independent string helpers built on Apache Commons, Guava and the RegexUtil, DateUtil and
 * StringConverter classes of this package. getImageFileName combines RegexUtil extraction with a
 * DateUtil timestamp prefix. Some helpers map null to an empty string before working on it.
 */
package org.tellerix.avatar.core.utils;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.tellerix.avatar.core.consts.Patterns;

public class StringUtil {
    /**
     * Matches a single allowed character. \p{Alnum} covers only ASCII letters and digits here,
     * since no UNICODE_CHARACTER_CLASS flag is set.
     */
    public static final Pattern FILE_NAME_PATTERN = Pattern.compile("[\\p{Alnum}_.-]");

    public static String getImageFileName(String name) {
        // Example: " My Photo.Final.JPG " becomes my-photo.final.jpg and keeps only allowed chars.
        // Every dot but the last is then dropped, giving my-photofinal.jpg and a result of
        // <timestamp>-my-photofinal.jpg.
        String text = Optional.ofNullable(name).orElse("").trim().toLowerCase().replaceAll("\\s+", "-");
        String namePart = StringUtils.join(RegexUtil.extract(FILE_NAME_PATTERN, text), "");
        // Reversing makes replaceFirst hit the last dot, which is parked as # while the other dots
        // are removed. # works as the marker because FILE_NAME_PATTERN never keeps it.
        namePart = StringUtils.reverse(namePart).replaceFirst("\\.", "#").replace(".", "");
        namePart = StringUtils.reverse(namePart).replaceFirst("#", ".");
        return StringUtils.isEmpty(namePart) ? DateUtil.getTs() : String.format("%s-%s", DateUtil.getTs(), namePart);
    }

    /**
     * 移除多余空字符
     */
    public static String removeRedundantBlank(String str) {
        // "  a \t b " becomes "a b": both ends are trimmed and each whitespace run is replaced by
        // one space.
        return CharMatcher.whitespace().trimAndCollapseFrom(str, ' ');
    }

    /**
     * 汉字和字母、数字间多余的空字符
     */
    public static String removeBlankBetweenCjkAndAlnum(String str) {
        // Each replacement keeps capture groups 1 and 2 and drops whatever the pattern matched
        // between them. Each order needs its own pass.
        str = Patterns.CJK_ALNUM.matcher(str).replaceAll("$1$2");
        str = Patterns.ALNUM_CJK.matcher(str).replaceAll("$1$2");
        return str;
    }

    /**
     * text中的中文数字转成阿拉伯数字
     */
    public static String toDigit(String text) {
        return StringConverter.cnNumberConverter(text);
    }

    public static int hashToInt(String str, int m) {
        int hash = 0;
        str = StringUtils.defaultString(str);
        for (int i = 0; i < str.length(); i++) {
            // Reducing mod m at every step keeps hash in [0, m) for positive m. For "ab" and m =
            // 7, 97 % 7 = 6, then (6 * 31 + 98) % 7 = 4. m = 0 throws ArithmeticException.
            hash = (hash * 31 + str.charAt(i)) % m;
        }
        return hash;
    }

    /**
     * Index of the ')' matching the '(' at beginIndex, or -1 if there is none.
     */
    public static int searchMatchBracket(String text, int beginIndex) {
        // beginIndex must lie inside text, or charAt throws.
        if (text.charAt(beginIndex) != '(') return -1;
        int stats = 1;
        int endIndex;
        for (endIndex = beginIndex + 1; endIndex < text.length(); endIndex++) {
            if (text.charAt(endIndex) == '(') {
                stats++;
            }
            if (text.charAt(endIndex) == ')') {
                stats--;
            }

            // stats counts the open parentheses: for "f(a(b))c" and beginIndex 1 it reaches 0 at
            // index 6.
            if (stats == 0) break;
        }
        // If the loop ends without balancing, endIndex equals text.length() and -1 is returned.
        if (endIndex < text.length()) return endIndex;
        return -1;
    }

    public static String toCamelCase(String text) {
        // USER_NAME becomes UserName. The first word is capitalized as well, and empty pieces from
        // doubled underscores add nothing.
        return Arrays.asList(text.toLowerCase().split("_")).stream()
                .map(StringUtils::capitalize)
                .collect(Collectors.joining());
    }


    /**
     * string按字符分割，如果失败则为空字符串
     */
    public static List<String> split(Splitter splitter, String text) {
        // A blank input is split as an empty string. Whether that yields one empty element depends
        // on the splitter's omitEmptyStrings setting.
        return Lists.newArrayList(splitter.split(StringUtils.defaultIfBlank(text, "")));
    }

    /**
     * 保留偶数位置字符
     */
    public static String evenOnly(String str) {
        char[] chars = StringUtils.defaultString(str).toCharArray();
        // Rounds up so that odd lengths keep the last char: "abcde" keeps a, c and e from indexes
        // 0, 2 and 4.
        int len = chars.length / 2 + chars.length % 2;
        char[] even = new char[len];
        for(int i = 0 ; i < len ; i++) {
            even[i] = chars[2 * i];
        }
        return new String(even);
    }

}
