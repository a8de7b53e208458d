/*
 * Defines shared keys, a log tag and file-name parts for crash reporting; the uncaught-exception
 * file name is its key plus ".txt", giving uncaught_exception.txt.
 */
package com.duowan.yytv.config;

public class CrashConstants {
    public static final String TAG = "CrashHandler";

    public static final String KEY_VERSION_NAME = "versionName";

    public static final String KEY_VERSION_CODE = "versionCode";

    public static final String KEY_STACK_TRACE = "STACK_TRACE";

    public static final String KEY_UNCAUGHT_EXCEPTION = "uncaught_exception";

    public static final String CP_EXTENSION = ".cp";

    public static final String UNCAUGHT_EXCEPTION_FILE = KEY_UNCAUGHT_EXCEPTION + ".txt";
}
