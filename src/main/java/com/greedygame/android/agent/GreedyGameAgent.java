/*
 * Static facade over a single GreedyGameImpl: nearly every call forwards to it, or returns "" or
 * false when it does not exist. init keeps the application context, stores the engine name on the
 * singleton and hands the listener over before starting the implementation. A lazily created
 * singleton instance carries fields other classes read. refInstall can set the context without
 * init.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;

import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.VolleyMan;

/**
 * The static entry the game calls. The first init builds the SDK and keeps it in mGreedyGame; a
 * later init asks for a refresh. Calls made before init do nothing and give the empty answer.
 * The instance members serve the older classes and GreedyRefReceiver: the application context, the
 * debug flag, the game engine and the game id, taken from the SDK where it has them.
 */
public class GreedyGameAgent {

    private static final String GAME_PROFILE_ID_RESOURCE_NAME = "greedygame_profile";

    /**
     * The implementation is built once, on the first init, and never replaced, so it keeps the
     * first activity and options.
     */
    private static GreedyGameImpl mGreedyGame;

    /**
     * This is set by every init, and nothing here sets it back to false.
     */
    public static boolean isInitialised = false;
    private static Context mAppContext;
    private static GreedyGameAgent mInstance;

    public boolean isDebugCampaign = false;
    public String gameEngine;

    /**
     * init is synchronized, so concurrent inits cannot each build an implementation. A later
     * init's options only change gameEngine.
     */
    public static synchronized void init(Activity activity, AdOptions adOptions, CampaignStateListener listener) {
        if (mGreedyGame == null) {
            mGreedyGame = new GreedyGameImpl(activity, adOptions);
        }
        // Only the application context is kept, so the activity is not held here.
        mAppContext = activity.getApplicationContext();
        getInstance().gameEngine = adOptions.getGameEngine();
        isInitialised = true;
        // The listener is set before init is called, so events raised during init can reach it.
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
        // Before init this gives "".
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

    /**
     * The singleton is created lazily and is separate from mGreedyGame, so it exists even before
     * init.
     */
    public static synchronized GreedyGameAgent getInstance() {
        if (mInstance == null) {
            mInstance = new GreedyGameAgent();
        }
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Called when a broadcast arrives before the SDK was initialised: keeps the application
     * context and readies the request queue.
     */
    public static void refInstall(Context context) {
        mAppContext = context.getApplicationContext();
        // The request queue is readied with the application context, even when init never ran.
        VolleyMan.getInstance().init(mAppContext);
    }

    /**
     * The name of the game's current activity, or null when the SDK has none.
     */
    public String getActivityName() {
        Activity activity = mGreedyGame == null ? null : mGreedyGame.getActivity();
        return activity == null ? null : activity.getClass().getName();
    }

    /**
     * The game id, given by the game as the string resource greedygame_profile; "" without one.
     */
    public String getGameProfileId() {
        // The SDK's game id wins whenever SDKHelper has an instance. The resource is only read
        // otherwise.
        if (SDKHelper.getInstance() != null) {
            return SDKHelper.getInstance().getGameId();
        }
        if (mAppContext == null) {
            return "";
        }
        // getIdentifier returns 0 when no such string resource exists, which gives "".
        int id = mAppContext.getResources().getIdentifier(GAME_PROFILE_ID_RESOURCE_NAME, "string", mAppContext.getPackageName());
        return id > 0 ? mAppContext.getString(id) : "";
    }
}
