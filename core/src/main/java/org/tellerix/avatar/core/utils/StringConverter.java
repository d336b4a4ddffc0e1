/*
 * Rewrites Chinese numerals in text as Arabic digits through a chain of regex passes, each reading
 * the previous pass's output. The first five passes turn Chinese-numeral matches into digits with
 * word2Num. The last four use Integer.parseInt to fold digits joined by 十, 百, 千 and 万 into single
 * numbers, running from the smallest unit to the largest. The Patterns constants decide which
 * substrings each pass touches; the code here only converts what they match.
 */
package org.tellerix.avatar.core.utils;

import java.util.regex.Matcher;

import org.tellerix.avatar.core.consts.Patterns;

public class StringConverter {

    /**
     * Chinese number to arab number.
     */
    protected static String cnNumberConverter(String text) {
        // One buffer is reused: after each pass its text feeds a new matcher and then setLength(0)
        // clears it.
        StringBuffer sb = new StringBuffer();

        Matcher m = Patterns.TEN_THOUSAND_CN_NUMBER.matcher(text);
        while (m.find()) {
            // A match such as 三万五 splits into 三 and 五 and becomes 3 * 10000 + 5 * 1000 = 35000, so
            // the digit after 万 counts as thousands.
            String[] parts = m.group().split("万");
            int num = word2Num(parts[0]) * 10000 + word2Num(parts[1]) * 1000;
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);

        m = Patterns.THOUSAND_CN_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            String[] parts = m.group().split("千");
            // Same scheme one unit down: 两千三 gives 2 * 1000 + 3 * 100 = 2300.
            int num = word2Num(parts[0]) * 1000 + word2Num(parts[1]) * 100;
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);

        m = Patterns.HUNDRED_CN_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            String[] parts = m.group().split("百");
            // 五百六 gives 5 * 100 + 6 * 10 = 560.
            int num = word2Num(parts[0]) * 100 + word2Num(parts[1]) * 10;
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);

        m = Patterns.TEN_CN_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            // The whole match goes through word2Num, so a match that is not one listed word
            // becomes -1.
            m.appendReplacement(sb, Integer.toString(word2Num(m.group())));
        }
        m.appendTail(sb);

        m = Patterns.WEEK_CN_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            m.appendReplacement(sb, Integer.toString(word2Num(m.group())));
        }
        m.appendTail(sb);

        m = Patterns.TEN_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            // String.split drops trailing empty strings, and that sets the case. 十 gives no parts,
            // 3十 gives [3], 十5 gives ["", 5] and 3十5 gives [3, 5], producing 10, 30, 15 and 35. A
            // 0 before 十 also counts as 10.
            String[] parts = m.group().split("十");
            int num = 0;
            if (0 == parts.length) { // 10
                num += 10;
            } else if (1 == parts.length) { // x十 -> 10x
                // Integer.parseInt throws NumberFormatException unless the text before 十 is Arabic
                // digits.
                int parsedNum = Integer.parseInt(parts[0]);
                num += 0 == parsedNum ? 10 : 10 * parsedNum;
            } else if (2 == parts.length) {
                num += "".equals(parts[0]) || 0 == Integer.parseInt(parts[0]) ? 10 : 10 * Integer.parseInt(parts[0]);
                num += Integer.parseInt(parts[1]);
            }
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);

        m = Patterns.HUNDRED_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            // 5百 gives 500 and 5百20 gives 520, because the part after 百 is added without scaling.
            String[] parts = m.group().split("百");
            int num = 0;
            if (1 == parts.length) {
                num += Integer.parseInt(parts[0]) * 100;
            } else if (2 == parts.length) {
                num += Integer.parseInt(parts[0]) * 100;
                num += Integer.parseInt(parts[1]);
            }
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);


        m = Patterns.THOUSAND_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            // 2千300 gives 2300, and 2千 alone gives 2000.
            String[] parts = m.group().split("千");
            int num = 0;
            if (1 == parts.length) {
                num += Integer.parseInt(parts[0]) * 1000;
            } else if (2 == parts.length) {
                num += Integer.parseInt(parts[0]) * 1000;
                num += Integer.parseInt(parts[1]);
            }
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);

        m = Patterns.TEN_THOUSAND_NUMBER.matcher(sb.toString());
        sb.setLength(0);
        while (m.find()) {
            // 3万2000 gives 32000. Because this pass runs last, it sees numbers the 百 and 千 passes
            // have already folded.
            String[] parts = m.group().split("万");
            int num = 0;
            if (1 == parts.length) {
                num += Integer.parseInt(parts[0]) * 10000;
            } else if (2 == parts.length) {
                num += Integer.parseInt(parts[0]) * 10000;
                num += Integer.parseInt(parts[1]);
            }
            m.appendReplacement(sb, Integer.toString(num));
        }
        m.appendTail(sb);

        return sb.toString();
    }

    private static int word2Num(String s) {
        // Accepts one Chinese or Arabic digit. 两 is another 2, and 天, 日 and 末 count as 7. Anything
        // else yields -1.
        switch (s) {
            case "零":
            case "0":
                return 0;
            case "\u4e00":
            case "1":
                return 1;
            case "二":
            case "两":
            case "2":
                return 2;
            case "三":
            case "3":
                return 3;
            case "四":
            case "4":
                return 4;
            case "五":
            case "5":
                return 5;
            case "六":
            case "6":
                return 6;
            case "七":
            case "天":
            case "日":
            case "末":
            case "7":
                return 7;
            case "八":
            case "8":
                return 8;
            case "九":
            case "9":
                return 9;
        }
        return -1;
    }

}
