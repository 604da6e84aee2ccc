/*
 * Keeps a bounded in-memory buffer of recent log lines, shared by all threads, and prints to
 * Logcat. Printing of info and debug lines depends on the shouldLog flag, while errors always
 * print. getLog and exportLog read the buffer back as text.
 */
package com.app.pokktsdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log: printed while debugging is on (errors always), and kept so that exportLog can write it
 * to a file.
 */
public class Logger {

    private static final String TAG = "Tellalin";
    /**
     * Once this many lines are kept, each new line drops the oldest.
     */
    private static final int KEPT_LINES = 500;
    /**
     * The list is guarded by synchronizing on itself in keep and getLog, so the list may be
     * written from task threads and the main thread.
     */
    private static final List<String> lines = new ArrayList<String>();
    private static boolean shouldLog = false;

    /**
     * The context is not used; only the flag is stored.
     */
    public static void setShouldLog(Context context, boolean shouldPrint) {
        shouldLog = shouldPrint;
    }

    public static boolean isDebug() {
        return shouldLog;
    }

    public static void i(String message) {
        if (shouldLog) Log.i(TAG, message);
        // The line is kept whether or not it was printed, so an export holds debug lines even with
        // printing off.
        keep("I " + message);
    }

    public static void d(String message) {
        if (shouldLog) Log.d(TAG, message);
        keep("D " + message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        keep("E " + message);
    }

    public static void printStackTrace(Throwable e) {
        printStackTrace("", e);
    }

    public static void printStackTrace(String message, Throwable e) {
        Log.e(TAG, message, e);
        // Only the exception's toString is kept, not its stack trace. The full trace goes to
        // Logcat only.
        keep("E " + message + " " + e);
    }

    /** Writes the kept log to tellalin_log.txt in the app's external files folder and shows where. */
    public static void exportLog(Activity activity) {
        File file = new File(activity.getExternalFilesDir(null), "tellalin_log.txt");
        try {
            // Any write error is caught below and logged, never thrown to the caller.
            FileWriter writer = new FileWriter(file);
            writer.write(getLog());
            writer.close();
            Toast.makeText(activity, "Log exported to " + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            printStackTrace("Could not export the log", ex);
        }
    }

    /** The kept log, one line a message. */
    public static String getLog() {
        StringBuilder log = new StringBuilder();
        synchronized (lines) {
            for (String line : lines) log.append(line).append("\n");
        }
        return log.toString();
    }

    private static void keep(String line) {
        synchronized (lines) {
            // For example, the 501st message removes the first, so the buffer always holds the
            // latest 500.
            if (lines.size() == KEPT_LINES) lines.remove(0);
            lines.add(line);
        }
    }
}
