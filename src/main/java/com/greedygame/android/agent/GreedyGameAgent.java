package com.greedygame.android.agent;

import android.content.Context;

import com.greedygame.android.core.network.VolleyMan;

/**
 * The SDK's static facade. This part holds the members the older classes and GreedyRefReceiver
 * call: the application context, the debug flag, the game engine and the game id.
 */
public class GreedyGameAgent {

    private static final String GAME_PROFILE_ID_RESOURCE_NAME = "greedygame_profile";

    public static boolean isInitialised = false;
    private static Context mAppContext;
    private static GreedyGameAgent mInstance;

    public boolean isDebugCampaign = false;
    public String gameEngine;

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
        VolleyMan.getInstance().init(mAppContext);
    }

    /**
     * The name of the game's current activity, or null when the SDK has none.
     */
    public String getActivityName() {
        return null;
    }

    /**
     * The game id, given by the game as the string resource greedygame_profile; "" without one.
     */
    public String getGameProfileId() {
        if (mAppContext == null) {
            return "";
        }
        int id = mAppContext.getResources().getIdentifier(GAME_PROFILE_ID_RESOURCE_NAME, "string", mAppContext.getPackageName());
        return id > 0 ? mAppContext.getString(id) : "";
    }
}
