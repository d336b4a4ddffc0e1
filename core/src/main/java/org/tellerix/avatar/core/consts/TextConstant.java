/*
 * Shared separator strings and preconfigured Guava splitters, joiners and a matcher, so callers
 * reuse one consistent way of cutting and joining comma, slash, token and line delimited text.
 */
package org.tellerix.avatar.core.consts;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

/**
 * 定义文本常量
 */
public interface TextConstant {

    // Common Variables
    String COMMA_GUTTER  = ",";
    String SLASH_GUTTER = "/";

    // Guava Variables
    CharMatcher SLASH_MATCHER = CharMatcher.anyOf( SLASH_GUTTER );
    Splitter COMMA_SPLITTER = Splitter.on( COMMA_GUTTER ).omitEmptyStrings().trimResults();
    Splitter SLASH_SPLITTER = Splitter.on( SLASH_GUTTER ).omitEmptyStrings().trimResults();
    /**
     * Splits on any one of the half-width or full-width colons and commas or the enumeration
     * comma; blank pieces are dropped after trimming.
     */
    Splitter TOKEN_SPLITTER = Splitter.on( CharMatcher.anyOf(":：,，、") ).omitEmptyStrings().trimResults();
    /**
     * Each of \r and \n is its own separator, so "a\r\nb" leaves an empty middle piece that
     * omitEmptyStrings discards.
     */
    Splitter LINE_SPLITTER = Splitter.on( CharMatcher.anyOf("\r\n") ).omitEmptyStrings().trimResults();
    Joiner COMMA_JOINER = Joiner.on( COMMA_GUTTER ).skipNulls();
    Joiner.MapJoiner MAP_JOINER = Joiner.on(", ").withKeyValueSeparator(" = ");

}
