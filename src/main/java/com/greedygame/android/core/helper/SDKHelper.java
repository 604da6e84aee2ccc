/*
 * Gathers the device, app and ad-network values that requests carry into one map, and reads the
 * host app's string resources by name. Builder.build creates the instance and stores it as the
 * shared one that getInstance and UrlHelper use; before any build, getInstance returns null.
 * prepareSDK must run before getValue can return anything but "" or a timestamp. The static
 * engineVersion must be set before prepareSDK, since it is copied then. prepareSDK also hands the
 * game id and two ids to the signal manager and calls its listener back on the same thread.
 */
package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.ISignalManager;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The game's and the device's values that the requests carry, read once when the SDK is prepared.
 * The game id, the SDK version and its build number are the host app's string resources
 * greedygame_profile, greedygame_sdk_version and greedygame_jenkins_build.
 */
public class SDKHelper {

    public static String gameEngine;
    /**
     * Copied into the values map only when prepareSDK runs, so a later change is not seen by
     * getValue.
     */
    public static String engineVersion;

    /**
     * Replaced by every Builder.build; null until the first one.
     */
    private static SDKHelper sInstance;

    private final Context mContext;
    private final SharedPrefHelper mSharedPrefHelper;
    private final AdOptions mAdOptions;
    private final ISignalManager mSignalManager;
    /**
     * Written only by prepareSDK and read through getValue; its keys are RequestConstants names.
     */
    private final Map<String, String> mValues = new HashMap<>();

    private SDKHelper(Builder builder) {
        mContext = builder.mContext;
        mSharedPrefHelper = builder.mSharedPrefHelper;
        mAdOptions = builder.mAdOptions;
        mSignalManager = builder.mSignalManager;
    }

    public static SDKHelper getInstance() {
        return sInstance;
    }

    public SharedPrefHelper getSharedPrefHelper() {
        return mSharedPrefHelper;
    }

    public String getGameId() {
        return getHostString("greedygame_profile");
    }

    public String getSDKVersion() {
        return getHostString("greedygame_sdk_version");
    }

    public File getStorageBasePath() {
        return mContext.getFilesDir();
    }

    /**
     * @return the value under a request key, or "" when there is none
     */
    public String getValue(String key) {
        // The timestamp is not stored but taken on each call, so every request built from these
        // values gets the current time in milliseconds.
        if (RequestConstants.TIMESTAMP.equals(key)) {
            return String.valueOf(System.currentTimeMillis());
        }
        String value = mValues.get(key);
        // A key never stored, or stored with a null value such as engineVersion before it is set,
        // gives "" instead of null.
        return value == null ? "" : value;
    }

    /**
     * Reads the device values, hands the ids to the signals, then calls the listener back.
     */
    public void prepareSDK(PreparationListener listener) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mValues.put(RequestConstants.DEVICE_OS, Build.VERSION.RELEASE);
        mValues.put(RequestConstants.DEVICE_MODEL, Build.MODEL);
        mValues.put(RequestConstants.DEVICE_MANUFACTURER, Build.MANUFACTURER);
        mValues.put(RequestConstants.BUNDLE, mContext.getPackageName());
        mValues.put(RequestConstants.SCREEN_DENSITY, String.valueOf(metrics.densityDpi));
        // Pixel size at prepare time, width first: a 1080 by 1920 screen gives "1080x1920".
        mValues.put(RequestConstants.DEVICE_RES, metrics.widthPixels + "x" + metrics.heightPixels);
        mValues.put(RequestConstants.LOCALE, Locale.getDefault().toString());
        mValues.put(RequestConstants.ENGINE_VERSION, engineVersion);
        mValues.put(RequestConstants.ISRC, RequestConstants.ISRC_VALUE);
        mValues.put(RequestConstants.SDK_N, getHostString("greedygame_jenkins_build"));
        // The ad options are stored as the strings "true" or "false".
        mValues.put(RequestConstants.ADMOB_ENABLED, String.valueOf(mAdOptions.isAdmobEnabled));
        mValues.put(RequestConstants.FACEBOOK_ENABLED, String.valueOf(mAdOptions.isFacebookEnabled));
        mValues.put(RequestConstants.MOPUB_ENABLED, String.valueOf(mAdOptions.isMopubEnabled));
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the carrier and MCC keys stay absent and read as "".
        // getNetworkOperator gives the MCC followed by the MNC.
        if (telephony != null) {
            mValues.put(RequestConstants.CARRIER_NAME, telephony.getNetworkOperatorName());
            mValues.put(RequestConstants.MCC, telephony.getNetworkOperator());
        }
        try {
            mValues.put(RequestConstants.APP_VERSION, mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // An app whose own package cannot be found records an empty version, and preparation
            // goes on.
            mValues.put(RequestConstants.APP_VERSION, "");
        }
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // With no ANDROID_ID, both the id and its MD5 hash under AI5 stay absent.
        if (androidId != null) {
            mValues.put(RequestConstants.DEVICE_ID, androidId);
            mValues.put(RequestConstants.AI5, StringUtils.getMd5Hash(androidId));
        }
        String uuid = mSharedPrefHelper.getPrefs(RequestConstants.UUID, "");
        // The UUID is made once and kept in shared preferences, so it stays the same across
        // launches until the preferences are cleared.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            mSharedPrefHelper.add(RequestConstants.UUID, uuid);
        }
        mValues.put(RequestConstants.UUID, uuid);

        // These run after the map is filled, so AI5 carries the hash when there is one; the
        // advertiser id is read through getValue, so a missing one is sent as "".
        mSignalManager.addProperty(SignalsManager.Property.GAME_ID, SignalValue.create(getGameId()));
        mSignalManager.addProperty(SignalsManager.Property.AI5, SignalValue.create(getValue(RequestConstants.AI5)));
        mSignalManager.addProperty(SignalsManager.Property.ADV_ID, SignalValue.create(getValue(RequestConstants.ADVERTISER_ID)));
        // The listener is called once, after all of the above; there is no failure callback, so an
        // exception above means it is never called.
        listener.onPrepared();
    }

    private String getHostString(String name) {
        // getIdentifier returns 0 when the host app defines no string of that name, which gives ""
        // rather than an exception.
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return id == 0 ? "" : mContext.getString(id);
    }

    public interface PreparationListener {
        void onPrepared();
    }

    /**
     * Nothing is checked here: the shared preferences helper, the ad options and the signal
     * manager must all be set before prepareSDK, which uses each of them.
     */
    public static class Builder {
        private final Context mContext;
        private SharedPrefHelper mSharedPrefHelper;
        private AdOptions mAdOptions;
        private ISignalManager mSignalManager;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder sharedPrefHelper(SharedPrefHelper sharedPrefHelper) {
            mSharedPrefHelper = sharedPrefHelper;
            return this;
        }

        public Builder adOptions(AdOptions adOptions) {
            mAdOptions = adOptions;
            return this;
        }

        public Builder signalManager(ISignalManager signalManager) {
            mSignalManager = signalManager;
            return this;
        }

        /**
         * The SDKHelper built last is the one {@link SDKHelper#getInstance()} gives.
         */
        public SDKHelper build() {
            // Earlier instances stay usable by whoever holds them, but getInstance and UrlHelper
            // see only this one.
            sInstance = new SDKHelper(this);
            return sInstance;
        }
    }
}
