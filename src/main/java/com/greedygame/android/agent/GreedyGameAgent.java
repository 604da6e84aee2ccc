package com.greedygame.android.agent;

import android.app.Activity;

import com.greedygame.android.core.campaign.CampaignStateListener;

/**
 * The static entry the game calls. The first init builds the SDK and keeps it in mGreedyGame; a
 * later init asks for a refresh. Calls made before init do nothing and give the empty answer.
 */
public class GreedyGameAgent {

    private static GreedyGameImpl mGreedyGame;

    public static synchronized void init(Activity activity, AdOptions adOptions, CampaignStateListener listener) {
        if (mGreedyGame == null) {
            mGreedyGame = new GreedyGameImpl(activity, adOptions);
        }
        mGreedyGame.setCampaignStateListener(listener);
        mGreedyGame.init();
    }

    public static void setCampaignStateListener(CampaignStateListener listener) {
        if (mGreedyGame != null) mGreedyGame.setCampaignStateListener(listener);
    }

    public static void removeCampaignStateListener(CampaignStateListener listener) {
        if (mGreedyGame != null) mGreedyGame.removeCampaignStateListener(listener);
    }

    public static String getPath(String unitId) {
        return mGreedyGame == null ? "" : mGreedyGame.getPath(unitId);
    }

    public static void startEventRefresh() {
        if (mGreedyGame != null) mGreedyGame.startEventRefresh();
    }

    public static boolean isCampaignAvailable() {
        return mGreedyGame != null && mGreedyGame.isCampaignAvailable();
    }

    public static String getSDKVersion() {
        return mGreedyGame == null ? "" : mGreedyGame.getSDKVersion();
    }

    public static void showFloat(Activity activity, String unitId) {
        if (mGreedyGame != null) mGreedyGame.showFloat(activity, unitId);
    }

    public static void removeFloat(String unitId) {
        if (mGreedyGame != null) mGreedyGame.removeFloat(unitId);
    }

    public static void removeAllFloat() {
        if (mGreedyGame != null) mGreedyGame.removeAllFloat();
    }

    public static void showUII(String unitId) {
        if (mGreedyGame != null) mGreedyGame.showUII(unitId);
    }

    public static void sendCrash(Throwable throwable, boolean isFatal) {
        if (mGreedyGame != null) mGreedyGame.sendCrash(throwable, isFatal);
    }

    public static void sendCrash(String message, boolean isFatal) {
        if (mGreedyGame != null) mGreedyGame.sendCrash(message, isFatal);
    }
}
