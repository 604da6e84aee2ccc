/*
 * Filters log calls against one static threshold that every caller shares. Each method checks the
 * rank of its own level against that threshold before it hands the message to android.util.Log.
 */
package com.zalteza.zapr.basesdk;

/**
 * The zapr SDKs' log. Messages go to Android's log when their level is at or above the level set with
 * setLogLevel (error by default); none silences them all.
 */
public class Log {

    public enum LOG_LEVEL { verbose, debug, info, warn, error, none }

    private static LOG_LEVEL sLogLevel = LOG_LEVEL.error;

    public static void setLogLevel(LOG_LEVEL logLevel) {
        sLogLevel = logLevel;
    }

    private static boolean isLoggable(LOG_LEVEL level) {
        // Compares ranks by declaration order. With the threshold at warn, warn and error pass and
        // verbose is dropped; at none, no level ranks high enough.
        return level.ordinal() >= sLogLevel.ordinal();
    }

    public static void v(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.verbose)) android.util.Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.warn)) android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable(LOG_LEVEL.error)) android.util.Log.e(tag, msg);
    }

    public static void printStackTrace(Throwable throwable) {
        // The trace goes to standard error through Throwable, not to Android's log, and is printed
        // only while error is still loggable.
        if (isLoggable(LOG_LEVEL.error)) throwable.printStackTrace();
    }
}
