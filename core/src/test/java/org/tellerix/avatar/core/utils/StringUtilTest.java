/*
 * Checks StringUtil's numeral conversion, whitespace handling, splitters and joiners, file-name
 * and bracket helpers, and StringAlert's character normalization.
 */
package org.tellerix.avatar.core.utils;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.tellerix.avatar.core.consts.TextConstant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringUtilTest {

    @Test
    void toDigitReadsChineseNumbers() {
        // Pure Chinese 三百五 reads as 350, and 周日, 星期天 and 周末 all become day 7.
        assertEquals("35000 3500 350 10 15 35 325 23000 325 周7 星期7 周7",
                StringUtil.toDigit("三万五 三千五 三百五 十 十五 三十五 3百25 2万3000 三百二十五 周日 星期天 周末"));
        // With an Arabic digit, 3百5 reads as 305, unlike 三百五.
        assertEquals("2点 305", StringUtil.toDigit("两点 3百5"));
        // 零后的“二十”仍读作 20
        assertEquals("2024年 1050", StringUtil.toDigit("两千零二十四年 一千零五十"));
    }

    @Test
    void blanksAreRemovedOrCollapsed() {
        // Only blanks between a Han character and a letter or digit are removed; the blank between
        // a and b stays.
        assertEquals("下午3点a b", StringUtil.removeBlankBetweenCjkAndAlnum("下午 3 点 a b"));
        assertEquals("a b", StringUtil.removeRedundantBlank("  a \t b "));
    }

    @Test
    void splittersAndJoiners() {
        assertEquals(List.of("a", "b", "c"), StringUtil.split(TextConstant.TOKEN_SPLITTER, "a：b， c、"));
        assertEquals(List.of("x", "y"), StringUtil.split(TextConstant.LINE_SPLITTER, "x\r\ny\n"));
        // Leading, trailing and doubled separators leave no empty items, items are trimmed, and
        // blank input gives an empty list.
        assertEquals(List.of("p", "q"), StringUtil.split(TextConstant.SLASH_SPLITTER, "/p//q/"));
        assertTrue(StringUtil.split(TextConstant.COMMA_SPLITTER, " ").isEmpty());
        assertEquals("a,c", TextConstant.COMMA_JOINER.join(Arrays.asList("a", null, "c")));
        assertEquals("k = v", TextConstant.MAP_JOINER.join(ImmutableMap.of("k", "v")));
    }

    @Test
    void otherStringHelpers() {
        // The name is a 17-digit stamp plus the lower-cased base name with spaces as hyphens and
        // inner dots dropped; 图片 leaves only the stamp.
        assertTrue(StringUtil.getImageFileName("My Photo.v2.JPG").matches("\\d{17}-my-photov2\\.jpg"));
        assertTrue(StringUtil.getImageFileName("图片").matches("\\d{17}"));
        // Returns the index of the bracket that closes the one at index 1, or -1 when none does.
        assertEquals(6, StringUtil.searchMatchBracket("f(a(b))", 1));
        assertEquals(-1, StringUtil.searchMatchBracket("f(a(b)", 1));
        assertEquals("UserName", StringUtil.toCamelCase("USER_NAME"));
        assertEquals("ace", StringUtil.evenOnly("abcde"));
        assertEquals(("ab".hashCode()) % 7, StringUtil.hashToInt("ab", 7));
    }

    @Test
    void alertNormalizesLookAlikeCharacters() {
        assertEquals("AB12 [x].", StringAlert.alert("ＡＢ１❷\u3000【ｘ】。"));
        assertEquals('e', StringAlert.alert('\u0435'));
        assertEquals("", StringAlert.alert(null));
    }
}
