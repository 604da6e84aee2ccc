/*
 * Gathers the values sent with each request: the SDK version, package and app version, fixed when
 * the single instance is built, and the game engine and debug flag, read from GreedyGameAgent on
 * each call so later changes show up.
 */
package com.greedygame.android.constants;

import android.content.Context;
import android.content.pm.PackageManager;

import com.greedygame.android.agent.GreedyGameAgent;

import java.util.HashMap;

/**
 * The SDK's and the app's own values sent with requests (sdkv, bundle, appv, game_engine, debug).
 */
public class SDKConstants {
    private static SDKConstants mInstance;
    private final HashMap<String, String> sdkMap = new HashMap<>();
    private final String mPackageName;

    private SDKConstants() {
        // The first getInstance call needs the agent's app context, since the package name is read
        // from it here.
        Context context = GreedyGameAgent.getAppContext();
        mPackageName = context.getPackageName();
        sdkMap.put("sdkv", "8.2");
        sdkMap.put("bundle", mPackageName);
        try {
            sdkMap.put("appv", context.getPackageManager().getPackageInfo(mPackageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Stored as null, so getValue("appv") then gives the same null as an unknown key.
            sdkMap.put("appv", null);
        }
    }

    public static synchronized SDKConstants getInstance() {
        if (mInstance == null) {
            mInstance = new SDKConstants();
        }
        return mInstance;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * null for a key that has no value.
     */
    public String getValue(String key) {
        if ("game_engine".equals(key)) {
            return GreedyGameAgent.getInstance().gameEngine;
        }
        if ("debug".equals(key)) {
            return GreedyGameAgent.getInstance().isDebugCampaign ? "1" : "0";
        }
        return sdkMap.get(key);
    }
}
