/*
 * Routes the crash report SDK's logger calls to YLog at the same level, so SDK messages land in
 * the app's own log.
 */
package com.duowan.yytv.crash;

import com.yy.sdk.crashreport.CrashLogger;

import tv.yy.com.ylog.YLog;

class CrashLogAdapter implements CrashLogger {
    CrashLogAdapter() {
    }

    @Override
    public void verbose(String tag, String message) {
        YLog.verbose(tag, message);
    }

    @Override
    public void verbose(String tag, String message, Throwable throwable) {
        // The throwable is joined by string concatenation, so only its toString text is kept, with
        // no stack trace; a null throwable prints as "null".
        YLog.verbose(tag, message + " throwable:" + throwable);
    }

    @Override
    public void debug(String tag, String message) {
        YLog.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        YLog.debug(tag, message + " throwable:" + throwable);
    }

    @Override
    public void info(String tag, String message) {
        YLog.info(tag, message);
    }

    @Override
    public void info(String tag, String message, Throwable throwable) {
        YLog.info(tag, message + " throwable:" + throwable);
    }

    @Override
    public void warn(String tag, String message) {
        YLog.warn(tag, message);
    }

    @Override
    public void warn(String tag, String message, Throwable throwable) {
        YLog.warn(tag, message + " throwable:" + throwable);
    }

    @Override
    public void warn(String tag, Throwable throwable) {
        // With no message, the logged text is just "throwable:" followed by the throwable's string
        // form.
        YLog.warn(tag, "throwable:" + throwable);
    }

    @Override
    public void error(String tag, String message) {
        YLog.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        // This is the only overload that hands the throwable to YLog as its own argument instead
        // of folding it into the message.
        YLog.error(tag, message, throwable);
    }
}
