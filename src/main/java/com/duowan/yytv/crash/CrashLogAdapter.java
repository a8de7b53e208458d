package com.duowan.yytv.crash;

import com.yy.sdk.crashreport.CrashLogger;

import tv.yy.com.ylog.YLog;

/**
 * Forwards the crash SDK's log calls to YLog, keeping the SDK's tag and message unchanged.
 */
class CrashLogAdapter implements CrashLogger {
    CrashLogAdapter() {
    }

    @Override
    public void verbose(String s, String s1) {
        YLog.verbose(s, s1);
    }

    @Override
    public void verbose(String s, String s1, Throwable throwable) {
        // The throwable is concatenated, so only its toString() is logged and the stack trace is
        // dropped. Only error() passes the throwable through to YLog.
        YLog.verbose(s, s1 + " throwable:" + throwable);
    }

    @Override
    public void debug(String s, String s1) {
        YLog.debug(s, s1);
    }

    @Override
    public void debug(String s, String s1, Throwable throwable) {
        YLog.debug(s, s1 + " throwable:" + throwable);
    }

    @Override
    public void info(String s, String s1) {
        YLog.info(s, s1);
    }

    @Override
    public void info(String s, String s1, Throwable throwable) {
        YLog.info(s, s1 + " throwable:" + throwable);
    }

    @Override
    public void warn(String s, String s1) {
        YLog.warn(s, s1);
    }

    @Override
    public void warn(String s, String s1, Throwable throwable) {
        YLog.warn(s, s1 + " throwable:" + throwable);
    }

    @Override
    public void warn(String s, Throwable throwable) {
        YLog.warn(s, "throwable:" + throwable);
    }

    @Override
    public void error(String s, String s1) {
        YLog.error(s, s1);
    }

    @Override
    public void error(String s, String s1, Throwable throwable) {
        // This is the only overload that hands the Throwable itself to YLog.
        YLog.error(s, s1, throwable);
    }
}
