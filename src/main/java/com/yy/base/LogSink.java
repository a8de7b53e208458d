/*
 * Receives log output at five levels, verbose to error, plus an error form that also carries a
 * Throwable.
 */
package com.yy.base;

/**
 * 日志输出接口
 */
public interface LogSink {

        void logVerbose(String tag, String message);

        void logDebug(String tag, String message);

        void logInfo(String tag, String message);

        void logWarning(String tag, String message);

        void logError(String tag, String message);

        void logErrorWithThrowable(String tag, String message, Throwable t);

}
