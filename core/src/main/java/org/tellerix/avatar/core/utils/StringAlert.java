/*
 * Normalizes characters through a lookup table with one slot per char value, built once in the
 * static block. A zero slot means no mapping, so alert returns that character unchanged; any other
 * slot holds the replacement. print builds rows of 16 consecutive char values from a range.
 */
package org.tellerix.avatar.core.utils;

import java.util.ArrayList;
import java.util.List;

public class StringAlert {

    /**
     * Indexed directly by char, so every value from 0 to 0xFFFF has a slot.
     */
    private static final char[] CHARCOVER = new char[65536];

    static {
        // Each range is shifted by a fixed offset: in the first, 0xFF01 + 0x10 maps to 0x21 + 0x10
        // = 0x31. The three nine-char ranges starting at 0x2776, 0x2780 and 0x278A each map onto
        // 0x31 to 0x39.
        for(int i = 0 ; i < CHARCOVER.length ; i++) {
            if ((i >= 0xFF01) && (i <= 0xFF5E)) {
                CHARCOVER[i] = (char) (i - 0xFF01 + 0x21);
            }
            if ((i >= 0x2776) && (i <= 0x277E)) {
                CHARCOVER[i] = (char) (i - 0x2776 + 0x31);
            }
            if ((i >= 0x2780) && (i <= 0x2788)) {
                CHARCOVER[i] = (char) (i - 0x2780 + 0x31);
            }
            if ((i >= 0x278A) && (i <= 0x2792)) {
                CHARCOVER[i] = (char) (i - 0x278A + 0x31);
            }
            if ((i >= 0xFF41) && (i < 0xFF41 + 26)) {
                CHARCOVER[i] = (char) (i - 0xFF41 + 0x61);
            }
        }

        // These single assignments after the loop set or overwrite individual slots, and the later
        // write wins.
        CHARCOVER[0x3000] = (char) 0x20;
        CHARCOVER[0x3002] = (char) 0x2e;
        CHARCOVER[0x2022] = (char) 0xb7;

        CHARCOVER[0x3016] = (char) 0x5b;
        CHARCOVER[0x3017] = (char) 0x5d;

        CHARCOVER[0x3010] = (char) 0x5b;
        CHARCOVER[0x3011] = (char) 0x5d;

        CHARCOVER[0xFE54] = (char) 0x3b;
        CHARCOVER[0xFE55] = (char) 0x3a;
        CHARCOVER[0xFE56] = (char) 0x3f;
        CHARCOVER[0xFE57] = (char) 0x21;

        CHARCOVER[0xFE5F] = (char) 0x23;
        CHARCOVER[0xFE60] = (char) 0x26;
        CHARCOVER[0xFE61] = (char) 0x2a;
        CHARCOVER[0xFE62] = (char) 0x2b;
        CHARCOVER[0xFE63] = (char) 0x2d;
        CHARCOVER[0xFE64] = (char) 0x3c;
        CHARCOVER[0xFE65] = (char) 0x3e;

        CHARCOVER[0xFE69] = (char) 0x24;
        CHARCOVER[0xFE6A] = (char) 0x25;
        CHARCOVER[0xFE6B] = (char) 0x40;

        // 形近字
        CHARCOVER[0x0435] = (char) 0x65; // е<>e
        CHARCOVER[0x0430] = (char) 0x61; // а<>a
        CHARCOVER[0x043F] = (char) 0x6E; // п<>n
        CHARCOVER[0x03A0] = (char) 0x6E; // Π<>n
        CHARCOVER[0x0433] = (char) 0x72; // г<>r
        CHARCOVER[0x0410] = (char) 0x41; // А<>A
    }

    @SuppressWarnings("restriction")
    public static char alert(char s) {
        // A char with no mapping, including 0 itself, comes back as it is.
        char c = CHARCOVER[s];
        return c > 0 ? c : s;
    }

    public static String alert(String str) {
        // Null becomes an empty string. Otherwise the result has the same length, since each char
        // maps to exactly one char.
        if(str == null) return "";
        char[] chars = new char[str.length()];
        for(int i = 0 ; i < chars.length ; i++) {
            char c = CHARCOVER[str.charAt(i)];
            chars[i] = c > 0 ? c : str.charAt(i);
        }
        return new String(chars);
    }

    /**
     * [start, end)
     */
    public static List<String> print(int start, int end) {
        List<String> rs = new ArrayList<>();
        char[] chars = new char[0x10];
        int i;
        for(i = start ; i < end ; i++) {
            // Each char goes to slot i % 16, so rows align to multiples of 16 and unfilled slots
            // stay 0. print(0x41, 0x61) gives a row with slot 0 empty then 0x41..0x4F, a full row
            // 0x50..0x5F, and a last row holding only 0x60.
            chars[i % 0x10] = (char)i;
            if((i + 1) % 0x10 == 0) {
                rs.add(new String(chars));
                chars = new char[0x10];
            }
        }
        // Emits the last partial row when the loop stopped off a multiple of 16.
        if(i % 0x10 != 0) {
            rs.add(new String(chars));
        }
        return rs;
    }

}
