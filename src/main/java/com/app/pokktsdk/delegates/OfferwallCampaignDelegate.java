/*
 * Callback contract for offerwall outcomes.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

/**
 * Receives the offerwall's outcomes: coins earned, campaign checks and the closing of the offerwall.
 */
public interface OfferwallCampaignDelegate {

    void earnedCoins(int coins);

    /**
     * ShowOfferwallActivity calls this overload with the transaction id, then onOfferwallClosed.
     */
    void earnedCoins(int coins, String orderID);

    void onOfferwallCampaignCheck(Context context, boolean isAvailable);

    void onOfferwallClosed(Context context);

    void requestFailed(String error);
}
