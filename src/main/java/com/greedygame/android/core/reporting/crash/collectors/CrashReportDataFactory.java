/*
 * Gathers a crash report by asking six collectors, in a fixed order, for every field each can
 * supply. The caller's throwable, non-fatal flag, tag and campaign id reach them through their
 * constructors.
 */
package com.greedygame.android.core.reporting.crash.collectors;

import android.content.Context;

import com.greedygame.android.core.reporting.crash.ReportField;
import com.greedygame.android.core.reporting.crash.model.CrashReportData;
import com.greedygame.android.core.reporting.crash.util.PackageManagerWrapper;

import java.util.EnumSet;
import java.util.Set;

/**
 * Builds a crash report from every collector.
 */
public final class CrashReportDataFactory {
    /**
     * The preferences file where the campaign manager keeps campaign_id and random.
     */
    private static final String EXPOSED_PREF_NAME = "GreedyGameExposed";

    private final Context mContext;

    public CrashReportDataFactory(Context context) {
        mContext = context;
    }

    public CrashReportData createCrashData(Throwable throwable, boolean nonFatal, String tag, String campaignId) {
        // A new set of collectors per report; if two supply the same field, the later one's put
        // comes last.
        Collector[] collectors = {
                new PackageManagerCollector(new PackageManagerWrapper(mContext)),
                new ResourceCollector(mContext),
                new SharedPreferencesCollector(mContext, EXPOSED_PREF_NAME, campaignId),
                new SimpleValuesCollector(mContext, nonFatal, tag),
                new StacktraceCollector(throwable),
                new TimeCollector()};
        // Every field is allowed here; each collector's shouldCollect still decides, field by
        // field, whether it takes part.
        Set<ReportField> fields = EnumSet.allOf(ReportField.class);
        CrashReportData report = new CrashReportData();
        for (Collector collector : collectors) {
            for (ReportField field : collector.canCollect()) {
                if (collector.shouldCollect(fields, field)) {
                    // collect runs only for fields the collector both offers and agrees to take.
                    report.put(field, collector.collect(field));
                }
            }
        }
        return report;
    }
}
