/*
 * Counts word occurrences and merges counts, returning lists sorted by descending frequency. count
 * builds the first counts from raw words with exact-case grouping; countTerms re-merges entries
 * sharing an exact name; countTermsIgnoreCase runs countTerms and then groups by TermFrequency
 * itself, whose equals ignores case, to fold case variants together.
 */
package org.tellerix.avatar.core.tfidf;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 词语计数统计
 */

public class TermUtils {

    /**
     * 计算词语频率（区分大小写）
     * @param words 词语列表
     * @return 词频统计结果
     */
    public static List<TermFrequency> count(List<String> words) {

        // A null list gives an immutable empty list rather than an exception.
        if (Objects.isNull(words))
            return Collections.emptyList();

        // Blank and null words are dropped before trimming, so " a" and "a" count as the same
        // word. Ties keep the hash map's iteration order, because the reverse-order sort is
        // stable.
        return words.stream()
                .filter(StringUtils::isNotBlank)     // 去掉空值
                .map(String::trim)                   // 去掉词语前后空格
                .collect(
                        Collectors.groupingBy(Function.identity(), Collectors.counting())
                ).entrySet().stream()
                .map(entry -> new TermFrequency(entry.getKey(), entry.getValue()))
                .sorted(Collections.reverseOrder(Comparator.comparingLong(TermFrequency::getFreq)))
                .collect(Collectors.toList());
    }

    /**
     * 计算词语频率 (忽略大小写)
     */
    public static List<TermFrequency> countIgnoreCase(List<String> words) {
        // Example: "a", "A", "A", "A", " a" gives a=2 and A=3 from count, then one entry with freq
        // 5 whose name is whichever variant the grouping map kept.
        return countTermsIgnoreCase(count(words));
    }

    /**
     * 合并同类型词语 (区分大小写)
     * @param terms 词频列表
     * @return 合并后的列表
     */
    public static List<TermFrequency> countTerms(List<TermFrequency> terms) {

        if (Objects.isNull(terms))
            return Collections.emptyList();

        // Summing lets lists from several sources merge: [x=2, x=3] becomes [x=5].
        return terms.stream().collect(
                    Collectors.groupingBy(TermFrequency::getName,Collectors.summingLong(TermFrequency::getFreq))
                ).entrySet().stream()
                .map(entry-> new TermFrequency(entry.getKey(),entry.getValue()))
                .sorted(Collections.reverseOrder(Comparator.comparingLong(TermFrequency::getFreq)))
                .collect(Collectors.toList());

    }

    /**
     * 计算词频 (忽略大小写)
     * @param terms 词频列表
     * @return 合并后的列表
     */
    public static List<TermFrequency> countTermsIgnoreCase(List<TermFrequency> terms) {
        // The map keys are the fresh objects built by countTerms. The first variant seen becomes
        // the key and then has its freq overwritten with the group total, so the caller's input
        // objects are not modified.
        return countTerms(terms).stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.summingLong(TermFrequency::getFreq)))
                .entrySet().stream()
                .map(
                        entry -> {
                            TermFrequency tf = entry.getKey();
                            tf.setFreq(entry.getValue());
                            return tf;
                        }
                )
                .sorted(Collections.reverseOrder(Comparator.comparingLong(TermFrequency::getFreq)))
                .collect(Collectors.toList());
    }

    /**
     * Demo on mixed-case input: count gives A=3, a=2, b=2, BB=1, B=1, and the ignore-case variants
     * give 5, 3 and 1. The last two calls print empty lists.
     */
    public static void main(String[] args) {

        List<String> words = Arrays.asList(null, "", " ", "a", "A", "A", "A", " a", "b", "b", "BB","B");

        List<TermFrequency> terms = count(words);

        System.out.println(terms);
        System.out.println(countTerms(terms));
        System.out.println(countTermsIgnoreCase(terms));
        System.out.println(countIgnoreCase(words));
        System.out.println(count(Arrays.asList(null,"", " ")));
        System.out.println(count(null));

    }
}
