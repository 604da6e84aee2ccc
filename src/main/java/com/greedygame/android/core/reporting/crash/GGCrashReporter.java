package com.greedygame.android.core.reporting.crash;

import android.content.Context;
import android.util.Log;

/**
 * A minimal reporter so that the SDK's configuration compiles: it only logs each report. The crash
 * reporting part (collectors, CrashReporterService) replaces it.
 */
public class GGCrashReporter {

    private static final String TAG = "GGCrashReporter";

    public GGCrashReporter(Context context) {
    }

    public void crash(Throwable throwable, boolean isFatal, String tag, String campaignId) {
        Log.e(TAG, tag + (isFatal ? " fatal: " : ": ") + throwable, throwable);
    }

    public void crash(String message, boolean isFatal, String tag, String campaignId) {
        Log.e(TAG, tag + (isFatal ? " fatal: " : ": ") + message);
    }
}
