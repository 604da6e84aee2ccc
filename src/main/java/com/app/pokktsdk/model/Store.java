/*
 * Keeps SDK settings and counters in the app's default SharedPreferences behind one shared
 * instance. Each getter reads one key with a fixed default, and each setter writes one key through
 * apply(), which updates memory at once and saves to disk in the background. Building the instance
 * blanks the user contact fields. removeInstance lets the next getInstance build a fresh instance,
 * which blanks them again.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

public class Store {
    private static Store store;
    /**
     * These are the preference key names, and renaming one leaves values stored under the old name
     * unread.
     */
    private final String PRE_PACKGE_INSTALL = "package_install";
    private final String PRE_POINTS = "points";
    private final String PRE_T_ID = "t_id";
    private final String PRE_WEBDIRECT = "webdirect";
    private final String PRE_APPINSTALLED = "appinstall";
    private final String PRE_APPINSTALLED_TYPE = "appinstall_type";

    private final String PRE_CLOSE_ON_SUCCESS_FLAG = "close_on_success_flag";
    private final String PRE_ASSET_VALUE = "asset_value";
    private final String PRE_MOBILE_NUMBER = "mobile_number";
    private final String PRE_EMAIL_ADDRESS = "email_address";
    private final String PRE_MATURITY_RATING = "maturity_rating";
    private final String ACCESS_KEY = "accesskey";
    private final String PENDING_SUCCESS_PARAM = "pending_success_param";
	
    private final String THIRD_PARTY_USER_ID = "third_party_user_id";
    
    private final String APPLICATION_ID = "application_id";
    private final String MAX_CACHED_VIDEOS = "max_cached_videos";
    private final String LAST_SEEN = "last_seen";
    private final String SECURITY_KEY = "security_key";
    private final String DAILY_COUNT = "daily_count";
    private final String HOURLY_COUNT = "hourly_count";
    private final String LAST_HOUR = "last_hour";
    private final String LAST_DAY = "last_day";
    
    private final String NOTIFICATION_PULL_FREQUENCY = "notification_pull_frequency";
    
    private final String ADVERTIZING_ID = "adId";
    private final String LIMITED_TRACKING = "limited_tracking";
    private final String FB_ENABLED = "fb_enabled";
    private final String GP_ENABLED = "gp_enabled";
    private final String HTTP_TIMEOUT = "http_timeout";
    private SharedPreferences pref;

    /**
     * Every construction blanks the mobile number, email, maturity rating and asset value, so
     * these four never outlive an instance, while all other keys persist.
     */
    private Store(Context ctx) {
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        setMobileNumber("");
        setEmailAddress("");
        setMaturityRating("");
        setPreAssetValue("");
    }

    /**
     * Creates the instance lazily with the first context passed in; later calls return that
     * instance and ignore their context argument.
     */
    public static Store getInstance(Context context) {
        if (store == null)
            store = new Store(context);
        return store;
    }
    
    /**
     * Dropping the reference makes the next getInstance build a new Store, which runs the
     * constructor again and clears the four contact fields.
     */
    public static void removeInstance(){
    	store = null;
    }

    public String getAccessKey() {
        // Every string getter here returns "" for a key that was never written, except
        // getMaxCachedVideos.
        return pref.getString(ACCESS_KEY, "");
    }

    public String getAdId() {
        return pref.getString(ADVERTIZING_ID, "");
    }

    public boolean getAppInstall() {
        // Every boolean getter in this class defaults to false when its key is absent.
        return pref.getBoolean(PRE_APPINSTALLED, false);
    }

    public String getAppInstalledType() {
        return pref.getString(PRE_APPINSTALLED_TYPE, "");
    }

    public String getApplicationId() {
        return pref.getString(APPLICATION_ID, "");
    }


    public int getDailyCount() {
        // Returns 0 until setDailyCount writes a value; the hourly count, last hour and last day
        // behave the same way.
        return pref.getInt(DAILY_COUNT, 0);
    }

    public String getEmailAddress() {
        return pref.getString(PRE_EMAIL_ADDRESS, "");
    }

    public int getHourlyCount() {
        return pref.getInt(HOURLY_COUNT, 0);
    }

    public int getHttpTimeout() {
        // Returns milliseconds and defaults to 15000 (15 seconds) when never set, because
        // setHttpTimeout stores the value already converted.
        return pref.getInt(HTTP_TIMEOUT, 15000);
    }

    public int getLastHour() {
        return pref.getInt(LAST_HOUR, 0);
    }

    public long getLastSeen() {
        // With no stored value this returns the current time, so a first-time reader sees the
        // present moment rather than 0.
        return pref.getLong(LAST_SEEN, System.currentTimeMillis());
    }

    public int getLastday() {
        return pref.getInt(LAST_DAY, 0);
    }

    public String getMaturityRating() {
        return pref.getString(PRE_MATURITY_RATING, "");
    }

    public String getMaxCachedVideos() {
        // The value is stored as a string, and the default "3" applies until setMaxCachedVideos
        // writes one.
        return pref.getString(MAX_CACHED_VIDEOS, "3");
    }

    public String getMobileNumber() {
        return pref.getString(PRE_MOBILE_NUMBER, "");
    }

    public int getNotificationFrequency() {
        // Defaults to 60 when never set.
        return pref.getInt(NOTIFICATION_PULL_FREQUENCY, 60);
    }

    public String getPackageInstall() {
        return pref.getString(PRE_PACKGE_INSTALL, "");
    }

    public String getPendingSuccessParam() {
        return pref.getString(PENDING_SUCCESS_PARAM, "");
    }

    public String getPoints() {
        return pref.getString(PRE_POINTS, "");
    }

    public String getPreAssetValue() {
        return pref.getString(PRE_ASSET_VALUE, "");
    }

    public boolean getPreCloseOnSuccessFlag() {
        return pref.getBoolean(PRE_CLOSE_ON_SUCCESS_FLAG, false);
    }

    public String getSecurityKey() {
        return pref.getString(SECURITY_KEY, "");
    }

	public String getThirdPartyUserId() {
        return pref.getString(THIRD_PARTY_USER_ID, "");
    }
    
    public String getTransactionId() {
        return pref.getString(PRE_T_ID, "");
    }

    public boolean getWebdirect() {
        return pref.getBoolean(PRE_WEBDIRECT, false);
    }

    public boolean isFacebookEnabled() {
        return pref.getBoolean(FB_ENABLED, false);
    }

    public boolean isGooglePlusEnabled() {
        return pref.getBoolean(GP_ENABLED, false);
    }

    public boolean isLimitedTracking() {
        return pref.getBoolean(LIMITED_TRACKING, false);
    }

    public void setAccessKey(String value) {
        pref.edit().putString(ACCESS_KEY, value).apply();
    }

    public void setAdId(String value) {
        pref.edit().putString(ADVERTIZING_ID, value).apply();
    }

    public void setAppInstall(boolean value) {
        pref.edit().putBoolean(PRE_APPINSTALLED, value).apply();
    }

    public void setAppInstalledType(String value) {
        pref.edit().putString(PRE_APPINSTALLED_TYPE, value).apply();
    }

    public void setApplicationId(String value) {
        pref.edit().putString(APPLICATION_ID, value).apply();
    }

	
    public void setDailyCount(int value) {
        pref.edit().putInt(DAILY_COUNT, value).apply();
    }

    public void setEmailAddress(String value) {
        pref.edit().putString(PRE_EMAIL_ADDRESS, value).apply();
    }

    public void setFacebookEnabled(boolean value) {
        pref.edit().putBoolean(FB_ENABLED, value).apply();
    }

    public void setGooglePlusEnabled(boolean value) {
        pref.edit().putBoolean(GP_ENABLED, value).apply();
    }

    public void setHourlyCount(int value) {
        pref.edit().putInt(HOURLY_COUNT, value).apply();
    }

	public void setHttpTimeout(int value) {
        // Callers pass seconds and the stored value is milliseconds; for example, 20 becomes
        // 20000, which getHttpTimeout returns unchanged.
        value = value * 1000;
        pref.edit().putInt(HTTP_TIMEOUT, value).apply();
    }

    public void setLastDay(int value) {
        pref.edit().putInt(LAST_DAY, value).apply();
    }

    public void setLastHour(int value) {
        pref.edit().putInt(LAST_HOUR, value).apply();
    }

    public void setLastSeen(long value) {
        pref.edit().putLong(LAST_SEEN, value).apply();
    }

    public void setLimitedTracking(boolean value) {
        pref.edit().putBoolean(LIMITED_TRACKING, value).apply();
    }

    public void setMaturityRating(String value) {
        pref.edit().putString(PRE_MATURITY_RATING, value).apply();
    }

    public void setMaxCachedVideos(String max_cached_videos) {
        // Writes only when PokktUtils.hasValue accepts the argument; otherwise the previously
        // stored count, or the default "3", stays.
        if (PokktUtils.hasValue(max_cached_videos))
            pref.edit().putString(MAX_CACHED_VIDEOS, max_cached_videos).apply();
    }

    public void setMobileNumber(String value) {
        pref.edit().putString(PRE_MOBILE_NUMBER, value).apply();
    }

    public void setNotificationFrequency(int frequency) {
        pref.edit().putInt(NOTIFICATION_PULL_FREQUENCY, frequency).apply();
    }
    
    public void setPackageInstall(String value) {
        // The value is also passed to Logger.e before it is stored.
        Logger.e("setPackage_install " + value);
        pref.edit().putString(PRE_PACKGE_INSTALL, value).apply();
    }

    public void setPendingSuccessParam(String value) {
        pref.edit().putString(PENDING_SUCCESS_PARAM, value).apply();
    }

    public void setPoints(String value) {
        pref.edit().putString(PRE_POINTS, value).apply();
    }

    public void setPreAssetValue(String value) {
        pref.edit().putString(PRE_ASSET_VALUE, value).apply();
    }

    public void setPreCloseOnSuccessFlag(boolean value) {
        pref.edit().putBoolean(PRE_CLOSE_ON_SUCCESS_FLAG, value).apply();
    }

    public void setSecurityKey(String value) {
        // Uses the same guard as setMaxCachedVideos: a value that PokktUtils.hasValue rejects
        // leaves the existing key untouched, so this setter cannot clear a stored key.
        if (PokktUtils.hasValue(value))
            pref.edit().putString(SECURITY_KEY, value).apply();
    }

    public void setThirdPartyUserId(String value) {
        pref.edit().putString(THIRD_PARTY_USER_ID, value).apply();
    }
    
    public void setTransactionId(String value) {
        pref.edit().putString(PRE_T_ID, value).apply();
    }

    public void setWebdirect(boolean value) {
        pref.edit().putBoolean(PRE_WEBDIRECT, value).apply();
    }
}
