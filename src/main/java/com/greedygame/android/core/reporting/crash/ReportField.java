/*
 * Names the fields a crash report can hold, each bound to a RequestConstants key that collected
 * values are stored under.
 */
package com.greedygame.android.core.reporting.crash;

import com.greedygame.android.core.network.RequestConstants;

/**
 * The fields of a crash report; toString() gives the field's key in the report's JSON.
 */
public enum ReportField {
    APP_VERSION_NAME(RequestConstants.APP_VERSION_NAME),
    APP_VERSION_CODE(RequestConstants.APP_VERSION),
    GAME_ID(RequestConstants.GAME_ID),
    SESSION_ID(RequestConstants.SESSION_ID),
    CAMPAIGN_ID(RequestConstants.CAMPAIGN_ID),
    PHONE_MODEL(RequestConstants.DEVICE_MODEL),
    ANDROID_VERSION(RequestConstants.ANDROID_VERSION),
    AI5(RequestConstants.AI5),
    SDK_N(RequestConstants.SDK_N),
    SDK_V(RequestConstants.SDK_V),
    IS_NON_FATAL(RequestConstants.NON_FATAL),
    TAG(RequestConstants.TAG),
    STACK_TRACE(RequestConstants.STACKTRACE),
    CRASH_TIMESTAMP(RequestConstants.CRASH_TS);

    private final String mKey;

    ReportField(String key) {
        mKey = key;
    }

    /**
     * Because toString returns the key, string concatenation or String.valueOf yields the key; use
     * name() to get the constant's Java name.
     */
    @Override
    public String toString() {
        return mKey;
    }
}
