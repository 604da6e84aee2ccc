/*
 * Hosts the Fyber ad screen. onCreate reads the AdConfig and Network passed as extras and finds
 * the matching FyberNetwork. It then starts that network's prepared Intent for a result.
 * onActivityResult turns the returned engagement status into Tellalin reward callbacks. Each path
 * that finishes the activity clears the stored intent with setIntent(null, ...), reports
 * onAdClosed and calls finish; onDestroy clears the intent again.
 */
package com.tellalin.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;

public class FyberActivity extends Activity {

    private static final String TAG = FyberActivity.class.getName();
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the Fyber result.
     */
    private static final int REQUEST_ID_FYBER = 8796;
    private AdConfig adConfig;
    private Network network;
    private FyberNetwork fyberNetwork;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_ID_FYBER) {

                try {
                    // If data is null this throws; the catch logs it and the finally block still
                    // closes the ad.
                    final String result = data.getStringExtra("ENGAGEMENT_STATUS");

                    if ("CLOSE_FINISHED".equals(result)) {
                        Log.i(FyberNetwork.TAG, "The video has finished after completing. The user will be rewarded.");
                        TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(this, network, adConfig);
                    } else if ("CLOSE_ABORTED".equals(result)) {
                        Log.i(FyberNetwork.TAG, "Video has been skipped");
                        TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(this, network, adConfig);
                    } else if ("ERROR".equals(result)) {
                        Log.i(FyberNetwork.TAG, "The video was interrupted or failed to play due to an error.");
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {

                    // Runs for every status, including exceptions, so each Fyber result ends with
                    // the intent cleared and exactly one onAdClosed.
                    if (fyberNetwork != null) {
                        fyberNetwork.setIntent(null, adConfig.isRewarded());
                    }

                    TellalinCustomNetworkAdDelegate.onAdClosed(this, false, network, adConfig);
                    finish();
                }

            } else {

                if (fyberNetwork != null) {
                    fyberNetwork.setIntent(null, adConfig.isRewarded());
                }

                TellalinCustomNetworkAdDelegate.onAdClosed(this, false, network, adConfig);
                finish();
            }
        } else {

            if (fyberNetwork != null) {
                fyberNetwork.setIntent(null, adConfig.isRewarded());
            }

            TellalinCustomNetworkAdDelegate.onAdClosed(this, false, network, adConfig);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isReward = false;

        try {

            adConfig = (AdConfig) getIntent().getSerializableExtra("adRequestInfo");
            isReward = adConfig.isRewarded();
            network = (Network) getIntent().getSerializableExtra("network");

            // The network is found by name in the shared network map and cast. A wrong type or a
            // missing intent throws, and the catch reports a close instead.
            fyberNetwork = (FyberNetwork) TellalinState.getNetworkFromMap(network.getName());
            Intent intent = fyberNetwork.getIntent(isReward);
            startActivityForResult(intent, REQUEST_ID_FYBER);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

            if (fyberNetwork != null) {
                fyberNetwork.setIntent(null, isReward);
            }

            TellalinCustomNetworkAdDelegate.onAdClosed(this, false, network, adConfig);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fyberNetwork != null) {
            fyberNetwork.setIntent(null, adConfig.isRewarded());
        }
    }
}
