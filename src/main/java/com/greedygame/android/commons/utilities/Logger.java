/*
 * Static logging helpers that build each Android log tag from "GG", the caller's class label and
 * SDK_VERSION. The i and e methods always write, while d writes only when the shared DEBUG flag is
 * set, and checkDebug sets that flag from the platform's per-tag loggable setting. logProfiler
 * keeps one timestamp shared by all callers and reports the time since its previous call.
 */
package com.greedygame.android.commons.utilities;

import android.util.Log;

/**
 * Wrapper for the {@link Log} object
 * Allows for easy removal of Logs from code base
 * To print logs, please enable `adb shell setprop log.tag.GG_[MyClass] DEBUG`
 */
public class Logger {
    private static final String TAG_PREFIX = "GG";
    private static final String CHECK_DEBUG_PREFIX = "GG_";
    public static String SDK_VERSION = "";
    public static boolean DEBUG = false;

    /**
     * Set at class load, so the first logProfiler call measures from that moment.
     */
    private static long previousProfileTime = System.currentTimeMillis();

    public static void i(String CLASS, String logString) {
        Log.i(getTag(CLASS), logString);
    }

    public static void d(String CLASS, String logString) {
        if (DEBUG) {
            // Despite the method name, this writes at verbose level.
            Log.v(getTag(CLASS), logString);
        }
    }

    public static void d(String CLASS, String logString, Throwable e) {
        if (DEBUG) {
            Log.v(getTag(CLASS), "[ERROR] " + logString + "\n" + "Error: " + e.getLocalizedMessage());
        }
    }

    public static void logLargeString(String CLASS,String str) {
        // Splits recursively into 3000-character pieces, so 7000 characters log as 3000, 3000,
        // then 1000; unlike d, this is not gated by DEBUG.
        if(str.length() > 3000) {
            Log.v(getTag(CLASS), str.substring(0, 3000));
            logLargeString(CLASS, str.substring(3000));
        } else {
            Log.v(getTag(CLASS),str);
        }
    }

    public static void e(String CLASS, String logString) {
        Log.e(getTag(CLASS), logString);
    }

    public static void e(String CLASS,String logString, Exception e) {
        Log.e(getTag(CLASS), logString + "\nException: " + e.getMessage());
        e.printStackTrace();
    }

    private static String getTag(String CLASS) {
        // For example, CLASS "Ads" with SDK_VERSION "2" gives the tag "GG[Ads][2]".
        return TAG_PREFIX + "[" + CLASS + "][" + SDK_VERSION + "]";
    }

    public static void checkDebug(String CLASS) {
        // Overwrites the single global DEBUG flag, so the most recent call decides for every
        // class.
        DEBUG = Log.isLoggable(CHECK_DEBUG_PREFIX + CLASS, Log.DEBUG);
    }

    public static void logProfiler(String logMessage){
        long newProfileTime = System.currentTimeMillis();
        Log.d("PROFILE", logMessage + "\nTime difference: " + (newProfileTime - previousProfileTime) + " ms");
        previousProfileTime = newProfileTime;
    }
}
