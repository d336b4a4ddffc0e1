/*
 * Regex constants for reading Chinese numerals, digit-and-unit mixtures and week-day words, and
 * for finding the whitespace between Han characters and letters or digits.
 */
package org.tellerix.avatar.core.consts;

import java.util.regex.Pattern;

/**
 * 定义文本处理用的正则常量
 */
public interface Patterns {

    // 中文数字：三万五、三千五、三百五，后面不能再跟数字或更小的单位
    Pattern TEN_THOUSAND_CN_NUMBER = Pattern.compile("[一二两三四五六七八九]万[一二两三四五六七八九](?![零一二两三四五六七八九千百十])");
    Pattern THOUSAND_CN_NUMBER = Pattern.compile("[一二两三四五六七八九]千[一二两三四五六七八九](?![零一二两三四五六七八九百十])");
    Pattern HUNDRED_CN_NUMBER = Pattern.compile("[一二两三四五六七八九]百[一二两三四五六七八九](?![零一二两三四五六七八九十])");
    // 单个中文数字：零到九
    Pattern TEN_CN_NUMBER = Pattern.compile("[零一二两三四五六七八九]");
    // 周日、星期天、礼拜天、周末中的“日、天、末”
    Pattern WEEK_CN_NUMBER = Pattern.compile("(?<=周|星期|礼拜)[天日末]");

    // 数字与单位混写：十、十5、3十、3十5、2千02十4（十前的数字紧跟在零后）、3百25、2千5、2万3000
    Pattern TEN_NUMBER = Pattern.compile("\\d?十\\d?(?!\\d)");
    /**
     * Unlike TEN_NUMBER, these need a digit before the unit and have no lookahead, so every digit
     * after the unit is taken.
     */
    Pattern HUNDRED_NUMBER = Pattern.compile("\\d+百\\d*");
    Pattern THOUSAND_NUMBER = Pattern.compile("\\d+千\\d*");
    Pattern TEN_THOUSAND_NUMBER = Pattern.compile("\\d+万\\d*");

    // 汉字与字母数字之间的空白
    Pattern CJK_ALNUM = Pattern.compile("(\\p{IsHan})\\s+(\\p{Alnum})");
    /**
     * Without UNICODE_CHARACTER_CLASS, \p{Alnum} covers ASCII letters and digits only.
     */
    Pattern ALNUM_CJK = Pattern.compile("(\\p{Alnum})\\s+(\\p{IsHan})");

}
