/*
 * Pairs a word with its count, with equality and hash based only on the name, ignoring case and
 * freq, so instances can key a map that merges case variants of one word.
 */
package org.tellerix.avatar.core.tfidf;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@AllArgsConstructor
public class TermFrequency {

    @Getter
    @Setter
    // 词语
    private String name;

    @Getter
    @Setter
    // 词频
    private Long freq;

    /**
     * 重写equals方法，使得计算词语频率时对词不区分大小写
     * @param o 另一个对象
     * @return 是否相同
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TermFrequency that = (TermFrequency) o;
        // Two nulls are equal, which matches hashCode returning 0 for a null name.
        return name != null ? name.equalsIgnoreCase(that.name) : that.name == null;
    }

    /**
     * 重写hashCode方法，计算词语频率时对词不区分大小写
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // Lower-casing before hashing keeps hashCode consistent with the case-insensitive equals.
        return name != null ? name.toLowerCase().hashCode() : 0;
    }
}
