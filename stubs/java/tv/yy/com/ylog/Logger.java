/*
 * Stand-in for the maker's logging library (tv.yy.com.ylog), which is not served: only the members
 * that the built code calls, written onto android.util.Log.
 */
package tv.yy.com.ylog;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
