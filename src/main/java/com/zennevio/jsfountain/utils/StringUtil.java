/*
 * Tests whether a string is null, empty or, for isBlank, only whitespace, using
 * Character.isWhitespace.
 */
package com.zennevio.jsfountain.utils;

/**
 * 字符串判空工具。两个方法都接受null。
 */
public class StringUtil {

    /**
     * null、""或只含空白字符（含全角空格）时返回true。
     */
    public static boolean isBlank(String str) {
        if (str == null) return true;
        for (int i = 0; i < str.length(); i++) {
            // The first non-whitespace character ends the scan, so "  a" returns false after three
            // checks; an empty string skips the loop and counts as blank.
            if (!Character.isWhitespace(str.charAt(i))) return false;
        }
        return true;
    }

    /**
     * 只有null或""返回true，空白字符串返回false。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
