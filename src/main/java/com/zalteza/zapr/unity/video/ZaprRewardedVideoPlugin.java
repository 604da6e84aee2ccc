/*
 * Bridges a video ad SDK to a Unity game. Unity-side calls store options in fields. loadVideoAd
 * then records the activity, ad unit and callback handler name, and on the UI thread creates or
 * reuses the ad object, pushes every stored option to it and starts loading. SDK events reach two
 * listener objects and are forwarded through sendMessageToUnity as single string messages to the
 * named Unity object. Options take effect only on the next loadVideoAd, and cacheVideoAd,
 * showVideoAd and destroyVideoAd do nothing until a load has set both the activity and the ad
 * object.
 */
package com.zalteza.zapr.unity.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.ZaprRewardedVideoAd;
import com.zalteza.zapr.videosdk.ZaprRewardedVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.unity3d.player.UnityPlayer;

public class ZaprRewardedVideoPlugin {

    private static final String TAG = ZaprRewardedVideoPlugin.class.getSimpleName();

    /**
     * Set only by loadVideoAd and used for every UI-thread hop and for building the ad, so it
     * stays null until the first load.
     */
    private Activity mContext;

    /**
     * Receives every UnitySendMessage call; while it is empty, sendMessageToUnity drops every
     * event.
     */
    private String mUnityCallbackHandlerName;
    /**
     * The fields through mEnableCloseButton buffer options that reach the ad object only when
     * loadVideoAd next runs; pre-caching defaults on, the rest off or null.
     */
    private boolean mPermissionRequestEnabled = false;
    private boolean mIsTestModeEnabled = false;
    private String mAdServerUrl = null;
    private UserInfo mUserInfo = null;
    private boolean mIsPreCachingEnabled = true;
    private boolean mEnableCloseButton = false;

    /**
     * Ad unit of the latest load, echoed back in the already-loaded and request-blocked messages.
     */
    private String mAdUnitId;

    private ZaprRewardedVideoAd mRewardedVideoAd;
    
    /**
     * Each SDK event maps to a fixed Unity method name; payloads are flattened to one string
     * because UnitySendMessage carries a single string argument.
     */
    private ZaprRewardedVideoAdEventListener mVideoAdEventListener = new ZaprRewardedVideoAdEventListener() {

        @Override
        public void onAdReady(VideoAdResponse response, String adUnitId) {
            sendMessageToUnity("onZaprRewardVideoAdReady", adUnitId);
        }

        @Override
        public void onResponseReceived(VideoAdResponse response) {
            // Forwards the response's adm field as is; a null response would throw here.
            sendMessageToUnity("onZaprRewardVideoAdResponseReceived", response.adm);
        }

        @Override
        public void onVideoAdClicked() {
            sendMessageToUnity("onZaprRewardVideoAdClicked", null);
        }

        @Override
        public void onVideoAdError(int errorCode, String errorMessage) {
            // An error code of 3 with message "timeout" arrives in Unity as "3 : timeout".
            sendMessageToUnity("onZaprRewardVideoAdError", errorCode + " : " + errorMessage);
        }

        @Override
        public void onVideoAdFinished() {
            sendMessageToUnity("onZaprRewardVideoAdFinished", null);
        }

        @Override
        public void onVideoAdRewardGratified(
                String rewardType,
                double rewardAmount) {
            // A reward of type "coins" and amount 10 arrives as "coins | 10.0", since a double
            // concatenates with its decimal part.
            sendMessageToUnity("onZaprRewardVideoAdGratified", rewardType +" | "
                                                                      + rewardAmount);
        }

        @Override
        public void onVideoAdStarted() {
            sendMessageToUnity("onZaprRewardVideoAdStarted", null);
        }

        @Override
        public void onVideoPlayerClosed() {
            sendMessageToUnity("onZaprRewardVideoPlayerClosed", null);
        }
    };

    /**
     * Status callbacks first hop to the UI thread, and sendMessageToUnity posts again from there,
     * so delivery takes two queue passes.
     */
    private AdStatusListener mAdStatusListener = new AdStatusListener() {
        @Override
        public void adAlreadyLoaded() {
            // Skips the message when no activity or ad exists, for example once destroyVideoAd has
            // cleared the ad.
            if (mContext != null && mRewardedVideoAd != null && mAdStatusListener != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToUnity("onZaprRewardVideoAdAlreadyLoaded", mAdUnitId);
                    }
                });
            }
        }

        @Override
        public void adRequestBlocked(final int seconds) {
            if (mContext != null && mRewardedVideoAd != null && mAdStatusListener != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking for 30 seconds on unit "u1" gives "30|u1"; this separator has
                        // no spaces, unlike the error and reward payloads.
                        sendMessageToUnity("onZaprRewardVideoAdRequestBlocked",
                                           seconds + "|" + mAdUnitId);
                    }
                });
            }
        }
    };

    /**
     * Chosen by setLogLevel but handed to the global Log only inside loadVideoAd, so a change
     * shows from the next load.
     */
    private Log.LOG_LEVEL mLogLevel;

    public ZaprRewardedVideoPlugin() {
        mLogLevel = Log.LOG_LEVEL.error;
    }

    /**
     * Silently ignored before the first load or after destroyVideoAd, because the ad object is
     * null then.
     */
    public void cacheVideoAd() {
        if (mRewardedVideoAd != null && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.cacheVideoAd();
                }
            });
        }
    }

    public void destroyVideoAd() {
        if (mContext != null && mRewardedVideoAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRewardedVideoAd.destroy();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while destroying Video Ad Instance");
                    }
                    // Runs even when destroy throws, so the next loadVideoAd always builds a fresh
                    // instance.
                    mRewardedVideoAd = null;
                }
            });
        }
    }

    public void enableVideoAdCloseButton(boolean enable) {
        mEnableCloseButton = enable;
    }

    /**
     * Reports the buffered option, which can differ from what the ad object received at its last
     * load.
     */
    public boolean isIsPreCachingEnabled() {
        return mIsPreCachingEnabled;
    }

    public void loadVideoAd(Context context, final String adUnitId, final String handlerName) {
        // A context that is not an Activity throws ClassCastException here; a null context passes
        // the cast and skips the load.
        mContext = (Activity) context;
        Log.setLogLevel(mLogLevel);
        mUnityCallbackHandlerName = handlerName;
        // Stored before the UI hop so that status callbacks fired during this load report this
        // unit.
        mAdUnitId = adUnitId;

        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The instance is created once and reused until destroyVideoAd. Every setting
                    // is re-applied on each load, so changes between loads take effect.
                    if (mRewardedVideoAd == null) {
                        mRewardedVideoAd = new ZaprRewardedVideoAd(mContext);
                    }

                    mRewardedVideoAd.setAdUnitId(adUnitId);
                    mRewardedVideoAd.setTestModeEnabled(mIsTestModeEnabled);
                    mRewardedVideoAd.setZaprRewardedVideoAdEventListener(mVideoAdEventListener);

                    if (mUserInfo != null) {
                        mRewardedVideoAd.setUserInfo(mUserInfo);
                    }

                    // Null or empty leaves whatever server URL the ad object already has.
                    if (!TextUtils.isEmpty(mAdServerUrl)) {
                        mRewardedVideoAd.setAdServerUrl(mAdServerUrl);
                    }

                    mRewardedVideoAd.setRequestForPermissionsEnabled(mPermissionRequestEnabled);
                    mRewardedVideoAd.setPreCachingEnabled(mIsPreCachingEnabled);
                    mRewardedVideoAd.enableVideoAdCloseButton(mEnableCloseButton);

                    if (mAdStatusListener != null) {
                        mRewardedVideoAd.setAdStatusListener(mAdStatusListener);
                    }

                    // Called after every setter so the request uses the options just applied.
                    mRewardedVideoAd.loadAd();
                }
            });

        }
    }

    public void setAdServerUrl(String adServerUrl) {
        // Only http or https URLs pass URLUtil.isNetworkUrl; a rejected value keeps the previous
        // URL with no error.
        if (!TextUtils.isEmpty(adServerUrl) && URLUtil.isNetworkUrl(adServerUrl)) {
            mAdServerUrl = adServerUrl;
        }
    }

    public void setLogLevel(String logLevel) {
        if (!TextUtils.isEmpty(logLevel)) {
            // Matching ignores case, so "WARN" selects warn; unknown text falls back to error, and
            // null or empty leaves the level unchanged.
            switch (logLevel.toLowerCase()) {
                case "none":
                    mLogLevel = Log.LOG_LEVEL.none;
                    break;
                case "error":
                    mLogLevel = Log.LOG_LEVEL.error;
                    break;
                case "warn":
                    mLogLevel = Log.LOG_LEVEL.warn;
                    break;
                case "info":
                    mLogLevel = Log.LOG_LEVEL.info;
                    break;
                case "debug":
                    mLogLevel = Log.LOG_LEVEL.debug;
                    break;
                case "verbose":
                    mLogLevel = Log.LOG_LEVEL.verbose;
                    break;
                default:
                    mLogLevel = Log.LOG_LEVEL.error;
            }
        }
    }

    public void setPermissionRequestEnabled(boolean requestForPermissions) {
        mPermissionRequestEnabled = requestForPermissions;
    }

    public void setPreCachingEnabled(boolean preCaching) {
        mIsPreCachingEnabled = preCaching;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        mIsTestModeEnabled = testModeEnabled;
    }

    public void setUserInfo(int age, String gender) {
        // Only ages 1 to 119 with a non-empty gender pass; age 0 or 120 returns and keeps the
        // earlier user info.
        if ((age <= 0 || age >= 120) || TextUtils.isEmpty(gender)) {
            return;
        }

        // A new object replaces any earlier one, so "Male" stores "male" but "other" stores the
        // age with no gender and drops the earlier gender.
        mUserInfo = new UserInfo();
        mUserInfo.setAge(age);

        String genderLowerCase = gender.toLowerCase();
        if (TextUtils.equals(genderLowerCase, "male")
                || TextUtils.equals(genderLowerCase, "m")
                || TextUtils.equals(genderLowerCase, "female")
                || TextUtils.equals(genderLowerCase, "f")) {
            mUserInfo.setGender(genderLowerCase);
        }
    }

    public void showVideoAd() {
        // Loaded state is checked on the calling thread before the hop; when nothing is loaded,
        // the call does nothing and Unity gets no message.
        if (mContext != null && mRewardedVideoAd != null && mRewardedVideoAd.isVideoAdLoaded()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.showVideoAd();
                }
            });
        }
    }


    /*
    *
    * Method Name is a string with name of the Function in Unity Script
    * */
    private void sendMessageToUnity(final String methodName, final String message) {
        // The same checks run again inside the runnable because loadVideoAd can change the handler
        // name before it runs.
        if (TextUtils.isEmpty(mUnityCallbackHandlerName) || TextUtils.isEmpty(methodName)) {
            return;
        }
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mUnityCallbackHandlerName) && !TextUtils
                            .isEmpty(methodName)) {
                        Log.v(TAG, "methodName :" + methodName + ", message: " + message);
                        // A null message is sent as an empty string.
                        UnityPlayer.UnitySendMessage(mUnityCallbackHandlerName, methodName,
                                                     (message == null) ? "" : message);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures only in posting the runnable; anything thrown inside run occurs
            // later on the UI thread, outside this try.
            Log.e(TAG,
                  "Error while passing callback to Unity using UnitySendMessage. Method: " + methodName);
            Log.printStackTrace(e);
        }
    }
}
