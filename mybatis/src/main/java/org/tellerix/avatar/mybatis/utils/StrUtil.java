/*
 * Turns a camel-case name into one with an underscore before each uppercase letter after the
 * first, leaving every letter's case as it was.
 */
package org.tellerix.avatar.mybatis.utils;

public class StrUtil {

    /**
     * 驼峰转下划线，大小写保持不变，如：userName → user_Name
     */
    public static String camelhumpToUnderline(String str) {
        StringBuilder sb = new StringBuilder(str.length() + 4);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The i > 0 check keeps a leading capital from getting an underscore, so "UserInfo"
            // gives "User_Info".
            if (i > 0 && Character.isUpperCase(c)) {
                sb.append('_');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
