/*
 * Bridges a non-rewarded video ad SDK to a Unity game, with the same flow as the rewarded plugin
 * but with no reward callback. Setters buffer options in fields. loadVideoAd stores the activity,
 * ad unit and Unity handler name, then on the UI thread creates or reuses the ad object, applies
 * every buffered option and starts loading. SDK and status events are turned into string messages
 * for the named Unity object through sendMessageToUnity. cacheVideoAd, showVideoAd and
 * destroyVideoAd need a prior load to have created the ad object, or they do nothing.
 */
package com.zalteza.zapr.unity.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.unity3d.player.UnityPlayer;

public class ZaprVideoPlugin {

    private static final String TAG = ZaprVideoPlugin.class.getSimpleName();

    /**
     * Assigned only in loadVideoAd; needed both to build the ad and to post work to the UI thread.
     */
    private Activity mContext;

    /**
     * Target object for UnitySendMessage; when empty, every event is dropped.
     */
    private String mUnityCallbackHandlerName;
    /**
     * These option fields reach the ad only at the next loadVideoAd; pre-caching starts on, the
     * others off or null.
     */
    private boolean mPermissionRequestEnabled = false;
    private boolean mIsTestModeEnabled = false;
    private String mAdServerUrl = null;
    private UserInfo mUserInfo = null;
    private boolean mIsPreCachingEnabled = true;
    private boolean mEnableCloseButton = false;

    /**
     * Last requested unit, appended to the status messages.
     */
    private String mAdUnitId;

    private ZaprVideoAd mVideoAd;

    /**
     * Maps each SDK event to a fixed Unity method and one string payload; events without data send
     * an empty string.
     */
    private ZaprVideoAdEventListener mVideoAdEventListener = new ZaprVideoAdEventListener() {

        @Override
        public void onAdReady(VideoAdResponse response, String adUnitId) {
            sendMessageToUnity("onZaprVideoAdReady", adUnitId);
        }

        @Override
        public void onResponseReceived(VideoAdResponse response) {
            // Passes the response's adm field unchanged; the response is dereferenced with no null
            // check.
            sendMessageToUnity("onZaprVideoAdResponseReceived", response.adm);
        }

        @Override
        public void onVideoAdClicked() {
            sendMessageToUnity("onZaprVideoAdClicked", null);
        }

        @Override
        public void onVideoAdError(int errorCode, String errorMessage) {
            // Code 7 with message "no fill" reaches Unity as "7 : no fill".
            sendMessageToUnity("onZaprVideoAdError", errorCode + " : " + errorMessage);
        }

        @Override
        public void onVideoAdFinished() {
            sendMessageToUnity("onZaprVideoAdFinished", null);
        }

        @Override
        public void onVideoAdStarted() {
            sendMessageToUnity("onZaprVideoAdStarted", null);
        }

        @Override
        public void onVideoPlayerClosed() {
            sendMessageToUnity("onZaprVideoPlayerClosed", null);
        }
    };

    /**
     * Posts to the UI thread, then sendMessageToUnity posts once more before Unity is called.
     */
    private AdStatusListener mAdStatusListener = new AdStatusListener() {
        @Override
        public void adAlreadyLoaded() {
            // Nothing is sent before the first load or after destroyVideoAd, when the ad is null.
            if (mContext != null && mVideoAd != null && mAdStatusListener != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToUnity("onZaprVideoAdAlreadyLoaded", mAdUnitId);
                    }
                });
            }
        }

        @Override
        public void adRequestBlocked(final int seconds) {
            if (mContext != null && mVideoAd != null && mAdStatusListener != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 60-second block on unit "u2" gives "60|u2".
                        sendMessageToUnity("onZaprVideoAdRequestBlocked",
                                           seconds + "|" + mAdUnitId);
                    }
                });
            }
        }
    };

    /**
     * Kept here and applied to the global Log only when loadVideoAd runs.
     */
    private Log.LOG_LEVEL mLogLevel;

    public ZaprVideoPlugin() {
        mLogLevel = Log.LOG_LEVEL.error;
    }

    public void cacheVideoAd() {
        // A call before any load, or after destroy, is ignored.
        if (mVideoAd != null && mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAd.cacheVideoAd();
                }
            });
        }
    }

    public void destroyVideoAd() {
        if (mContext != null && mVideoAd != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mVideoAd.destroy();
                    } catch (Exception e) {
                        Log.w(TAG, "Error while destroying Video Ad Instance");
                    }
                    // Cleared even when destroy fails, forcing a new instance on the next load.
                    mVideoAd = null;
                }
            });
        }
    }

    public void enableVideoAdCloseButton(boolean enable) {
        mEnableCloseButton = enable;
    }

    public boolean isIsPreCachingEnabled() {
        return mIsPreCachingEnabled;
    }

    public void loadVideoAd(Context context, final String adUnitId, final String handlerName) {
        // Throws ClassCastException for a non-Activity context; null skips the load.
        mContext = (Activity) context;
        Log.setLogLevel(mLogLevel);
        mUnityCallbackHandlerName = handlerName;
        // Set before posting so status callbacks during this load name this unit.
        mAdUnitId = adUnitId;
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The instance is reused across loads until destroyVideoAd. All settings are
                    // pushed again each time, so changes between loads apply.
                    if (mVideoAd == null)
                        mVideoAd = new ZaprVideoAd(mContext);

                    mVideoAd.setAdUnitId(adUnitId);
                    mVideoAd.setTestModeEnabled(mIsTestModeEnabled);
                    mVideoAd.setZaprVideoAdEventListener(mVideoAdEventListener);

                    if (mUserInfo != null) {
                        mVideoAd.setUserInfo(mUserInfo);
                    }

                    // An unset URL leaves the ad object's current server URL in place.
                    if (!TextUtils.isEmpty(mAdServerUrl)) {
                        mVideoAd.setAdServerUrl(mAdServerUrl);
                    }

                    mVideoAd.setRequestForPermissionsEnabled(mPermissionRequestEnabled);
                    mVideoAd.setPreCachingEnabled(mIsPreCachingEnabled);
                    mVideoAd.enableVideoAdCloseButton(mEnableCloseButton);

                    if (mAdStatusListener != null) {
                        mVideoAd.setAdStatusListener(mAdStatusListener);
                    }

                    // Loading starts only after all options are applied.
                    mVideoAd.loadAd();
                }
            });

        }
    }

    public void setAdServerUrl(String adServerUrl) {
        // Keeps only http or https URLs; anything else is ignored, and the last valid URL stays.
        if (!TextUtils.isEmpty(adServerUrl) && URLUtil.isNetworkUrl(adServerUrl)) {
            mAdServerUrl = adServerUrl;
        }
    }

    public void setLogLevel(String logLevel) {
        if (!TextUtils.isEmpty(logLevel)) {
            // Case-insensitive; "Debug" selects debug, an unknown name selects error, and null or
            // empty changes nothing.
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
        // Accepts ages 1 through 119 and a non-empty gender; otherwise the earlier user info
        // stays.
        if ((age <= 0 || age >= 120) || TextUtils.isEmpty(gender)) {
            return;
        }

        // Replaces the previous info; "F" stores "f", while an unrecognised gender stores the age
        // alone.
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
        // When no ad is loaded, the call returns without any message to Unity.
        if (mContext != null && mVideoAd != null && mVideoAd.isVideoAdLoaded()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAd.showVideoAd();
                }
            });
        }
    }

    /*
     *
     * Method Name is a string with name of the Function in Unity Script
     * */
    private void sendMessageToUnity(final String methodName, final String message) {
        // Checked again inside the runnable since loadVideoAd may reset the handler name before it
        // runs.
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
                        // A null message becomes an empty string for Unity.
                        UnityPlayer.UnitySendMessage(mUnityCallbackHandlerName, methodName,
                                                     (message == null) ? "" : message);
                    }
                }
            });
        } catch (Exception e) {
            // Only failures in posting the runnable land here; errors during run surface on the UI
            // thread.
            Log.e(TAG,
                  "Error while passing callback to Unity using UnitySendMessage. Method: "
                          + methodName);
            Log.printStackTrace(e);
        }
    }
}
