/*
 * Declares the calls the SDK offers the game: start-up, showing and removing float units by name,
 * opening a unit's engagement window, asset paths, campaign state listeners, event refresh and
 * crash reports, given either as a throwable or as a message.
 */
package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

/**
 * The SDK's public calls.
 */
public interface GreedyGameProxy {
    Activity getActivity();

    void init();

    void showFloat(Activity activity, String adUnitName);

    void removeFloat(String adUnitName);

    void removeAllFloat();

    void showUII(String adUnitName);

    String getPath(String name);

    String getSDKVersion();

    boolean isCampaignAvailable();

    void setCampaignStateListener(CampaignStateListener listener);

    void removeCampaignStateListener(CampaignStateListener listener);

    void startEventRefresh();

    void sendCrash(Throwable throwable, boolean isFatal);

    void sendCrash(String msg, boolean isFatal);
}
