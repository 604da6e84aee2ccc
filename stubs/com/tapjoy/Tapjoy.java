// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): connected with an SDK key, it serves placements'
// content; a placement's video plays at once and earns REWARD (the currency set on the network's dashboard),
// reported on the main thread to the video, currency and view listeners set.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    public static final int REWARD = 10;
    public static final String CURRENCY = "coins";

    static final Handler main = new Handler(Looper.getMainLooper());
    static TJEarnedCurrencyListener earnedCurrencyListener;
    static TJViewListener viewListener;
    static TJVideoListener videoListener;
    private static boolean connected;
    private static int balance;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, String> flags, final TJConnectListener listener) {
        connected = sdkKey != null && sdkKey.length() > 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (connected) listener.onConnectSuccess();
                else listener.onConnectFailure();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Answers from an in-memory balance that starts at 0 each run and only earn() raises; the SDK
     * asks Tapjoy's servers for the user's balance.
     */
    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
            }
        });
    }

    static void earn() {
        balance += REWARD;
        if (earnedCurrencyListener != null) earnedCurrencyListener.onEarnedCurrency(CURRENCY, REWARD);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void setTapjoyViewListener(TJViewListener listener) {
        viewListener = listener;
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
