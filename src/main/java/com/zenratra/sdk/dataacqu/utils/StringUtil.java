/*
 * Null-safe string checks. Blank treats whitespace-only strings like empty ones, so "  " is blank
 * but not empty.
 */
package com.zenratra.sdk.dataacqu.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
