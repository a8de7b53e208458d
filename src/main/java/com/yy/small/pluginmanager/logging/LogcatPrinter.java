/*
 * Sends each level to android.util.Log after expanding the format with String.format, so
 * placeholders without matching arguments throw from the logging call itself.
 */
package com.yy.small.pluginmanager.logging;

import android.util.Log;

public class LogcatPrinter implements Logger.LogPrinter {
    @Override
    public void verbose(String tag, String format, Object... args) {
        Log.v(tag, String.format(format, args));
    }

    @Override
    public void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    @Override
    public void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    @Override
    public void warn(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    @Override
    public void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    @Override
    public void errorWithThrowable(String tag, String format, Throwable ex, Object... args) {
        // The throwable goes to Log.e separately, so its stack trace follows the formatted
        // message.
        Log.e(tag, String.format(format, args), ex);
    }
}
