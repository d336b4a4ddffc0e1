/*
 * Checks TermUtils counting on one word list that holds null, empty, blank, padded and mixed-case
 * entries.
 */
package org.tellerix.avatar.core.tfidf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TermUtilsTest {

    private static Map<String, Long> asMap(List<TermFrequency> terms) {
        return terms.stream().collect(Collectors.toMap(TermFrequency::getName, TermFrequency::getFreq));
    }

    @Test
    void countsTermsWithAndWithoutCase() {
        List<String> words = Arrays.asList(null, "", " ", "a", "A", "A", "A", " a", "b", "b", "BB", "B");
        List<TermFrequency> terms = TermUtils.count(words);
        // Blank entries are dropped and " a" counts as a, so a totals 2; the first returned term
        // holds the top count, 3.
        assertEquals(Map.of("a", 2L, "A", 3L, "b", 2L, "BB", 1L, "B", 1L), asMap(terms));
        assertEquals(3L, terms.get(0).getFreq());
        // Ignoring case merges a with A (5) and b with B (3), keyed by the spelling seen more
        // often in each group of this data.
        assertEquals(Map.of("A", 5L, "b", 3L, "BB", 1L), asMap(TermUtils.countIgnoreCase(words)));
        assertEquals(Map.of("a", 4L), asMap(TermUtils.countTerms(List.of(new TermFrequency("a", 1L), new TermFrequency("a", 3L)))));
        assertTrue(TermUtils.count(null).isEmpty());
        TermUtils.main(new String[0]);
    }
}
