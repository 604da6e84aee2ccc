package com.greedygame.android.core.reporting.crash.model;

import com.greedygame.android.core.reporting.crash.CrashUtils;
import com.greedygame.android.core.reporting.crash.ReportField;

import java.util.EnumMap;

import org.json.JSONObject;

/**
 * Stores the crash dump of a Crash file, and serializes data to a JSON object when requested to
 *
 */
public final class CrashReportData extends EnumMap<ReportField, Element> {

    /**
     * Backed by an EnumMap, so entries iterate in ReportField declaration order and a null key is
     * rejected.
     */
    public CrashReportData() {
        super(ReportField.class);
    }

    public JSONObject toJSON() {
        return CrashUtils.toJson(this);
    }

    @Override
    public String toString() {
        // Builds the full JSON on every call, so logging a report pays the whole serialization
        // cost.
        return toJSON().toString();
    }

}
