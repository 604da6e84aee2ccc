/*
 * Bridges Unity scripts to ZaprInterstitialAd. Settings such as colour, test mode, server URL,
 * user info and log level are held in fields and applied only when loadInterstitialAd runs. So
 * they must be set before loading to affect that request. Every ad call runs on the Activity's UI
 * thread. Ad events are sent back as UnitySendMessage calls to the named Unity object, with null
 * payloads turned into empty strings.
 */
package com.zalteza.zapr.unity.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.bannersdk.ZaprInterstitialAd;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.unity3d.player.UnityPlayer;

/**
 * This is Zapr InterstitialAd class which will be used in Unity plugin module
 */

public class ZaprInterstitialPlugin {

    private static final String TAG = ZaprInterstitialPlugin.class.getSimpleName();

    /**
     * Set only by loadInterstitialAd. Until then, show, destroy and the status callbacks do
     * nothing.
     */
    private Activity mContext;
    private ZaprInterstitialAd mInterstitialAd;

    private String mUnityCallbackHandlerName;
    private String mAdUnitId;

    /**
     * ARGB value with alpha 0xDD, used unless setBackgroundColor parses a valid "#AARRGGBB"
     * string.
     */
    private int mBackgroundColor = 0XDD000000;
    private boolean mPermissionRequestEnabled = false;
    private boolean mIsTestModeEnabled = false;
    private String mAdServerUrl = null;
    private UserInfo mUserInfo = null;

    /**
     * Turns each ad event into a Unity message named after it. A failure is sent as "code :
     * message".
     */
    private ZaprInterstitialAdEventListener mListener = new ZaprInterstitialAdEventListener() {

        @Override
        public void onFailedToLoadInterstitialAd(int errorCode, String errorMessage) {
            sendMessageToUnity("onZaprFailedToLoadInterstitialAd", errorCode + " : " + errorMessage);
        }

        @Override
        public void onInterstitialAdClicked() {
            sendMessageToUnity("onZaprInterstitialAdClicked", null);
        }

        @Override
        public void onInterstitialAdClosed() {
            sendMessageToUnity("onZaprInterstitialAdClosed", null);
        }

        @Override
        public void onInterstitialAdLoaded() {
            sendMessageToUnity("onZaprInterstitialAdLoaded", null);
        }

        @Override
        public void onInterstitialAdShown() {
            sendMessageToUnity("onZaprInterstitialAdShown", null);
        }
    };

    private AdStatusListener mAdStatusListener = new AdStatusListener() {
        @Override
        public void adAlreadyLoaded() {
            // Guards against callbacks that arrive after destroyInterstitialAd has cleared the ad.
            if (mContext == null || mInterstitialAd == null || mAdStatusListener == null) return;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessageToUnity("onZaprAdAlreadyLoaded", mAdUnitId);
                }
            });
        }

        @Override
        public void adRequestBlocked(final int seconds) {
            if (mContext == null || mInterstitialAd == null || mAdStatusListener == null) return;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Payload has the form "seconds|adUnitId", for example "30|unit1", and is
                    // split on the Unity side by the pipe.
                    String param = seconds + "|" + mAdUnitId;
                    sendMessageToUnity("onZaprAdRequestBlocked", param);
                }
            });
        }
    };

    private Log.LOG_LEVEL mLogLevel = Log.LOG_LEVEL.error;

    /**
     * Does nothing without a handler name or method name. If mContext is still null, the
     * NullPointerException from runOnUiThread is caught and logged.
     */
    private void sendMessageToUnity(final String methodName, final String result) {
        if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils.isEmpty(methodName)) {
            try {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the handler name may change between posting and
                        // running on the UI thread.
                        if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils.isEmpty(methodName))
                            UnityPlayer.UnitySendMessage(mUnityCallbackHandlerName, methodName, result != null ? result : "");
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error while passing callback to Unity using UnitySendMessage. Method: " + methodName);
                Log.printStackTrace(e);
            }
        }
    }

    public void destroyInterstitialAd() {

        if (mContext != null && mInterstitialAd != null)
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mInterstitialAd.destroy();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while destroying Interstitial Ad Instance");
                    }
                    // Cleared even if destroy threw, so the next load builds a fresh
                    // ZaprInterstitialAd.
                    mInterstitialAd = null;
                }
            });
    }

    public void loadInterstitialAd(final Context context, final String adUnitId, String unityCallbackHandlerName) {
        // The context must be an Activity, or this cast throws ClassCastException before anything
        // is stored.
        mContext = (Activity) context;

        // The level chosen through setLogLevel becomes active only here, at load time.
        Log.setLogLevel(mLogLevel);

        mUnityCallbackHandlerName = unityCallbackHandlerName;
        mAdUnitId = adUnitId;
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An existing instance is reused, and all current settings are applied to it
                    // again before each load.
                    if (mInterstitialAd == null)
                        mInterstitialAd = new ZaprInterstitialAd(mContext);

                    mInterstitialAd.setAdUnitId(adUnitId);
                    mInterstitialAd.setInterstitialAdEventListener(mListener);
                    if (mAdStatusListener != null) mInterstitialAd.setAdStatusListener(mAdStatusListener);
                    mInterstitialAd.setInterstitialAdBackgroundColor(mBackgroundColor);
                    mInterstitialAd.setRequestForPermissionsEnabled(mPermissionRequestEnabled);
                    mInterstitialAd.setTestModeEnabled(mIsTestModeEnabled);

                    if (!TextUtils.isEmpty(mAdServerUrl)) mInterstitialAd.setAdServerUrl(mAdServerUrl);

                    if (mUserInfo != null) mInterstitialAd.setUserInfo(mUserInfo);

                    mInterstitialAd.loadInterstitialAd();
                }
            });
        }
    }

    public void setAdServerUrl(String serverUrl) {
        // Only http or https URLs are accepted. Anything else keeps the previous value, and a null
        // value means the ad's own server is used.
        if (!TextUtils.isEmpty(serverUrl) && URLUtil.isNetworkUrl(serverUrl)) mAdServerUrl = serverUrl;
    }

    public void setBackgroundColor(String AlphaRGB) {
        // Only a "#" followed by eight hex digits is tried, for example "#80FF0000" for
        // half-transparent red. Other input keeps the current colour.
        if (!TextUtils.isEmpty(AlphaRGB) && AlphaRGB.startsWith("#") && AlphaRGB.length() == 9)
            try {
                mBackgroundColor = Color.parseColor(AlphaRGB);
            } catch (Exception e) {
                Log.w(TAG, "Error while parsing color value : " + AlphaRGB + " Format: #AARRGGBB");
            }
    }

    public void setLogLevel(String levelStr) {
        if (!TextUtils.isEmpty(levelStr)) {
            // Matching ignores case, so "WARN" and "warn" both map to warn. Unknown names fall
            // through to the default and become error.
            levelStr = levelStr.toLowerCase();
            int level = -1;
            switch (levelStr) {
                case "verbose":
                    level = 0;
                    break;
                case "debug":
                    level = 1;
                    break;
                case "info":
                    level = 2;
                    break;
                case "warn":
                    level = 3;
                    break;
                case "error":
                    level = 4;
                    break;
                case "none":
                    level = 5;
                    break;
            }

            switch (level) {
                case 0:
                    mLogLevel = Log.LOG_LEVEL.verbose;
                    break;
                case 1:
                    mLogLevel = Log.LOG_LEVEL.debug;
                    break;
                case 2:
                    mLogLevel = Log.LOG_LEVEL.info;
                    break;
                case 3:
                    mLogLevel = Log.LOG_LEVEL.warn;
                    break;
                case 4:
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
                case 5:
                    mLogLevel = Log.LOG_LEVEL.none;
                    break;
                default:
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
            }
        }
    }

    public void setPermissionRequestEnabled(boolean isPermissionRequestEnabled) {
        this.mPermissionRequestEnabled = isPermissionRequestEnabled;
    }

    public void setTestModeEnabled(boolean isTestModeEnabled) {
        this.mIsTestModeEnabled = isTestModeEnabled;
    }

    public void setUserInfo(int age, String gender) {
        // Age must be between 1 and 119, and gender must be non-empty. Otherwise the previous
        // UserInfo is kept.
        if (age > 0 && age < 120 && !TextUtils.isEmpty(gender)) {
            mUserInfo = new UserInfo();
            mUserInfo.setAge(age);
            gender = gender.toLowerCase();
            // An unrecognised gender still replaces mUserInfo, but the new object carries only the
            // age.
            if (TextUtils.equals(gender, "male") ||
                TextUtils.equals(gender, "m") ||
                TextUtils.equals(gender, "female") ||
                TextUtils.equals(gender, "f")
                ) mUserInfo.setGender(gender);
        }
    }

    public void showInterstitialAd() {
        // Before any load, or after destroy, this call does nothing. Whether an ad is ready is
        // left to ZaprInterstitialAd.
        if (mContext != null && mInterstitialAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.showInterstitialAd();
                }
            });
        }
    }
}
