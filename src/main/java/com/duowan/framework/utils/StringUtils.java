/*
 * Parses a long after trimming whitespace, so " 42 " gives 42, while null or malformed input gives
 * 0.
 */
package com.duowan.framework.utils;

public class StringUtils {
    /**
     * 0 for null or anything that is not a number.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
