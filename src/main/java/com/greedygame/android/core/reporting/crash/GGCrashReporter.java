/*
 * Turns a throwable with its tag and campaign id into a report string and starts the sending
 * service with it under the "error_info" extra.
 */
package com.greedygame.android.core.reporting.crash;

import android.content.Context;

import com.greedygame.android.core.reporting.crash.collectors.CrashReportDataFactory;

/**
 * Collects a crash report and hands it to CrashReporterService, which sends it.
 */
public class GGCrashReporter {

    private final Context mContext;

    public GGCrashReporter(Context context) {
        // Only the application context is kept, so a passed-in Activity is not held by the
        // reporter.
        mContext = context.getApplicationContext();
    }

    public void crash(Throwable throwable, boolean isFatal, String tag, String campaignId) {
        // isFatal is negated because the factory asks whether the crash is non-fatal.
        String report = new CrashReportDataFactory(mContext).createCrashData(throwable, !isFatal, tag, campaignId).toString();
        mContext.startService(CrashReporterService.getIntent(mContext).putExtra("error_info", report));
    }

    /**
     * A message is reported as a throwable carrying it.
     */
    public void crash(String message, boolean isFatal, String tag, String campaignId) {
        crash(new Throwable(message), isFatal, tag, campaignId);
    }
}
