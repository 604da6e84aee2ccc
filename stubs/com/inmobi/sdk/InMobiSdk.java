// Stand-in for the InMobi SDK (an ad service, not rebuilt): initialized with the account id, which ads need.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    private static String accountId;

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    public static void init(Context context, String account) {
        accountId = account;
    }

    public static boolean isInitialized() {
        return accountId != null && accountId.length() > 0;
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static String getVersion() {
        // A fixed string here, not the SDK's version as the real call gives.
        return "stand-in";
    }
}
