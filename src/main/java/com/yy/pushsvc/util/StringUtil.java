/*
 * Formats an exception's class, message and stack trace as one string through android.util.Log; a
 * null exception gives an empty string.
 */
package com.yy.pushsvc.util;

import android.util.Log;

public class StringUtil {
    /**
     * The exception with its stack trace, as one string.
     */
    public static String exception2String(Exception e) {
        return Log.getStackTraceString(e);
    }
}
