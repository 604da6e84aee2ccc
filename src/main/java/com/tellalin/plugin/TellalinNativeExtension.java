/*
 * Carries messages both ways between the Unity side and the native ad layer. Calls from Unity are
 * logged and handed to TellalinAdsAdapter along with the current Unity activity. Events going out
 * are sent as strings to one fixed Unity game object. The map-based notifyFramework builds a JSON
 * string and passes it to the string overload, so every outbound message takes the same logging
 * and error-catching path. The SDK version and cache-state queries return their answers directly
 * instead of sending a message.
 */
package com.tellalin.plugin;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.tellalin.TellalinAds;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.plugin.common.TellalinAdsAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Map;

/**
 * Bridge between the Unity scripts and the native Tellalin SDK. Unity calls these static methods
 * directly, and results go back through UnitySendMessage.
 */
public class TellalinNativeExtension {
    /**
     * Every outbound message targets the Unity game object with exactly this name.
     */
    private static final String TO_TELLALIN_ADS_GO = "TellalinAdsGO";

    public static void notifyFramework(String operation, String val) {
        TellalinAds.Debugging.log("[TELLALIN-JAVA] notifying framework of operation: " + operation + ", param: " + val);
        try {
            // The operation string is used as the name of the method invoked on that game object,
            // and val is its single string argument.
            UnityPlayer.UnitySendMessage(TO_TELLALIN_ADS_GO, operation, val);
        } catch (Exception e) {
            // Failures are logged and swallowed, and the second clause also catches Errors.
            // Nothing propagates back to the caller, which is often an SDK delegate.
            TellalinAds.Debugging.printStackTrace("Notifying Unity failed: ", e);
        } catch (Throwable e) {
            TellalinAds.Debugging.printStackTrace("Notifying Unity failed with Error: ", e);
        }
    }

    /**
     * Sends an ad event as a JSON object: the ad's SCREEN_NAME and IS_REWARDED (absent without an ad
     * config) and the event's values, all as strings.
     */
    public static void notifyFramework(String operation, AdConfig adConfig, Map<String, String> values) {
        // A null map still yields an empty object, so Unity receives at least "{}".
        JSONObject message = values == null ? new JSONObject() : new JSONObject(values);
        try {
            // The boolean is turned into the strings "true" or "false" so every value in the
            // message stays a string.
            if (adConfig != null)
                message.put("SCREEN_NAME", adConfig.getScreenName()).put("IS_REWARDED", "" + adConfig.isRewarded());
        } catch (Exception e) {
            // If a put fails, it is logged here and the message is still sent with whatever keys
            // were added before the failure.
            TellalinAds.Debugging.printStackTrace("", e);
        }
        notifyFramework(operation, message.toString());
    }

    public static void notifyNative(String operation, String val) {
        TellalinAds.Debugging.log("[TELLALIN-JAVA] received from framework, operation: " + operation + ", param: " + val);
        // The activity is read from UnityPlayer at each call rather than cached, so handlers
        // always get the activity that is current at that moment.
        TellalinAdsAdapter.process(operation, val, getActivity());
    }

    private static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static String getSDKVersionOnNative() {
        TellalinAds.Debugging.log("[TELLALIN-JAVA] received from framework, operation: getSDKVersionOnNative()");
        return TellalinAdsAdapter.getSDKVersion();
    }

    public static boolean isAdCachedOnNative(String screenID) {
        TellalinAds.Debugging.log("[TELLALIN-JAVA] received from framework, operation: isVideoAdCachedOnNative(), screenName: " + screenID);
        return TellalinAdsAdapter.isAdCached(screenID);
    }

    public static void setCustomIGAServiceProvider(IGAServiceProvider iGAServiceProvider) {
        // Passed straight to the in-game ad component, replacing its provider.
        TellalinAds.InGameAd.setIGAServiceProvider(iGAServiceProvider);
    }
}
