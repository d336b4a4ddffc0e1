/*
 * Static helpers that fetch cached Patterns from RegexCache and run them against strings, treating
 * a null string as empty.
 */
package org.tellerix.avatar.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegexUtil {

    public static Pattern get(String rule) {
        return RegexCache.get(rule, 0);
    }

    public static Pattern get(String rule, int flags) {
        return RegexCache.get(rule, flags);
    }

    /**
     * Collects every non-overlapping match in order: for pattern \d+ and "a12b3" the result is 12
     * then 3.
     */
    public static List<String> extract(Pattern p, String str) {
        List<String> rs = new ArrayList<>();
        Matcher m = match(p, str);
        while(m.find()) {
            rs.add(m.group());
        }
        return rs;
    }

    /**
     * hasMatch looks for a match anywhere, while isMatch needs the whole string to match: for \d+
     * on "a12" the first is true and the second false.
     */
    public static boolean hasMatch(Pattern p, String str) {
        return match(p, str).find();
    }

    public static boolean isMatch(Pattern p, String str) {
        return match(p, str).matches();
    }

    private static Matcher match(Pattern p, String str) {
        return p.matcher(StringUtils.defaultString(str , ""));
    }
}
