/*
 * Stand-in for the maker's logging library (tv.yy.com.ylog), which is not served: only the members
 * that the built code calls, written onto android.util.Log.
 */
package tv.yy.com.ylog;

import android.util.Log;

public final class YLog {
    private YLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void debugFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
