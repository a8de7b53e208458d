/*
 * Static logging facade that forwards every call unchanged to one process-wide LogPrinter,
 * initially a LogcatPrinter; setLogger replaces it for all later calls from every class.
 */
package com.yy.small.pluginmanager.logging;

public class Logger {
    private static LogPrinter logger = new LogcatPrinter();

    /**
     * A null argument is ignored and the current printer kept, so the field never becomes null.
     */
    public static void setLogger(final LogPrinter logger) {
        if (logger != null) {
            Logger.logger = logger;
        }
    }

    public static void verbose(String tag, String format, Object... args) {
        if (logger != null) {
            logger.verbose(tag, format, args);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        if (logger != null) {
            logger.debug(tag, format, args);
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (logger != null) {
            logger.info(tag, format, args);
        }
    }

    public static void warn(String tag, String format, Object... args) {
        if (logger != null) {
            logger.warn(tag, format, args);
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (logger != null) {
            logger.error(tag, format, args);
        }
    }

    /**
     * The throwable comes before the varargs, so it is never taken as a format argument.
     */
    public static void errorWithThrowable(String tag, String format, Throwable ex, Object... args) {
        if (logger != null) {
            logger.errorWithThrowable(tag, format, ex, args);
        }
    }

    /**
     * Implementations receive the raw format and arguments and do the formatting themselves, as
     * LogcatPrinter does with String.format.
     */
    public interface LogPrinter {
        void verbose(String tag, String format, Object... args);
        void debug(String tag, String format, Object... args);
        void info(String tag, String format, Object... args);
        void warn(String tag, String format, Object... args);
        void error(String tag, String format, Object... args);
        void errorWithThrowable(String tag, String format, Throwable ex, Object... args);
    }
}
