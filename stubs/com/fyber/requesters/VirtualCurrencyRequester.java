// Stand-in for the Fyber SDK (an ad service, not rebuilt): asks for the virtual currency a rewarded video earned,
// once the video has played (the ad's screen hands it on).
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.currency.VirtualCurrencyResponse;

import java.util.HashMap;
import java.util.Map;

public class VirtualCurrencyRequester {

    private static final Map<String, VirtualCurrencyRequester> byAd = new HashMap<String, VirtualCurrencyRequester>();
    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /**
     * This is ignored here, so no reward notification is shown, unlike Fyber.
     */
    public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
        return this;
    }

    static void offer(String adId, VirtualCurrencyRequester requester) {
        byAd.put(adId, requester);
    }

    /** The requester of the ad that the intent plays, if any. */
    public static VirtualCurrencyRequester forAd(Intent intent) {
        return byAd.remove(intent.getStringExtra("adId"));
    }

    public void earned(double coins) {
        callback.onSuccess(new VirtualCurrencyResponse(coins));
    }
}
