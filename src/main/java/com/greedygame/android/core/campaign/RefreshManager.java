/*
 * Decides whether a campaign refresh is allowed, using one static flag, isWaiting, that starts
 * true and blocks refreshes. Campaign events drive it: an error, an unavailable campaign or a
 * tracker recovery clear it, while an available campaign or SDK preparation set it again. An
 * impression fired while waiting starts a one-minute lifecycle countdown whose finish clears the
 * flag. Because the flag and listeners are static, every instance shares them; constructing an
 * instance only registers those listeners with the given managers.
 */
package com.greedygame.android.core.campaign;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.debugwindow.DebugWindow;

import java.util.concurrent.atomic.AtomicBoolean;

public class RefreshManager {

    private static final String TAG = "RfrshMgr";
    /**
     * 60,000 ms, equal to the countdown manager's minimum interval; that check rejects only
     * smaller values, so this interval is accepted and the timer starts.
     */
    private static final int EVENT_OFF_LIMIT = 1000 * 60;
    private static AtomicBoolean isWaiting = new AtomicBoolean(true);

    private static TrackerManager.ImpressionListener mImpressionListener = new TrackerManager.ImpressionListener() {
        @Override
        public void onRecovery() {
            isWaiting.set(false);
        }

        @Override
        public void onImpressionFired() {
            startTimer();
        }
    };

    private static SdkOnPreparedListener sdkOnPreparedListener = new SdkOnPreparedListener() {
        @Override
        public void onPrepared() {
            isWaiting.set(true);
        }
    };

    private static CampaignStateListener mCampaignRequestListener = new CampaignStateListener() {
        @Override
        public void onUnavailable() {
            isWaiting.set(false);
            Logger.d(TAG, "onUnavailable Set waiting to false");
        }

        @Override
        public void onFound() {

        }

        @Override
        public void onAvailable(String campaignId) {
            isWaiting.set(true);
            Logger.d(TAG, "onAvailable Set waiting to true");
        }

        @Override
        public void onError(String error) {
            isWaiting.set(false);
            Logger.d(TAG, "Set waiting to false-ERROR");
        }
    };


    private CampaignManager mCampaignManager;
    private TrackerManager mTrackerManager;

    /**
     * Both managers must be non-null; build() guarantees that, while calling this constructor
     * directly with a missing campaign or tracker manager fails on the first registration call.
     */
    public RefreshManager(Builder builder) {

        mCampaignManager = builder.mCampaignManager;
        mTrackerManager = builder.mTrackerManager;
        mCampaignManager.addStateChangeListener(mCampaignRequestListener);
        mCampaignManager.setSdkOnPreparedListener(sdkOnPreparedListener);
        mTrackerManager.addImpressionListener(mImpressionListener);

    }

    /**
     * True only after an error, an unavailable campaign, a recovery or a finished countdown has
     * cleared the waiting flag.
     */
    public boolean canRefresh() {
        return (!isWaiting.get());
    }

    /**
     * Does nothing once the flag is cleared, so a countdown starts only for an impression while
     * waiting; a second impression before the countdown ends restarts it at a full minute, because
     * setRefreshInterval cancels the running timer first.
     */
    private static void startTimer() {

        if (!isWaiting.get()) {
            Logger.d(TAG, "StartTimer Already CountDown started");
            return;
        }

        LifecycleCountDownManager.getInstance().setRefreshInterval(EVENT_OFF_LIMIT, new CountDownListener() {
            @Override
            public void onFinished() {
                isWaiting.set(false);
                Logger.i(TAG, "Ready to refresh");
                DebugWindow.log("Ready to refresh");
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onPaused() {
            }
        });
    }

    interface SdkOnPreparedListener {
        void onPrepared();
    }

    public static class Builder {

        private CampaignManager mCampaignManager;
        private TrackerManager mTrackerManager;

        public Builder campaignManager(CampaignManager campaignManager) {
            this.mCampaignManager = campaignManager;
            return this;
        }

        public Builder trackerManager(TrackerManager trackerManager) {
            this.mTrackerManager = trackerManager;
            return this;
        }

        /**
         * Returns null instead of throwing when a manager is missing, so callers must check the
         * result.
         */
        public RefreshManager build() {
            if (mCampaignManager == null || mTrackerManager == null) {
                Logger.d(TAG, "[ERROR] Need all the objects to create the RefreshManager");
                return null;
            }
            return new RefreshManager(this);
        }
    }
}
