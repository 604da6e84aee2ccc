/*
 * Holds the string keys and enums shared by the network code. The plain constants are the exact
 * names used for request parameters, headers and payload fields. SignalPath and API give path
 * names through toString, and Signals gives event names. AdFillType and MediationPartner also turn
 * a server string back into a constant through a lookup map built once in a static block; any
 * string not in that map becomes INVALID. The class has only a private constructor and is never
 * instantiated.
 */
package com.greedygame.android.core.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the Keys used in the request for various APIs.
 */
public final class RequestConstants {
    /**
     * Versioned base address of the API; the version is part of the string itself.
     */
    public static final String API_BASE = "https://api.adsdk.example/v1.6";

    /**
     * Also a getParams fallback key, resolved to the active campaign id when SDKHelper has no
     * value.
     */
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String SESSION_ID = "session_id";
    public static final String TIMESTAMP = "ts";
    public static final String UNIT_ID = "unit_id";
    public static final String TIME_TAKEN_TO_LOAD = "time_to_load";
    public static final String TIME_SINCE_UNIT_SHOWN = "time_since_unit_shown";
    public static final String TIME_SINCE_AVAILABLE = "time_since_available";
    public static final String AD_NETWORK = "ad_network";
    public static final String LAST_SESSION_ID = "last_session_id";

    /**
     * Resolved by NetworkUtilities.getParams to the current session id when SDKHelper has nothing
     * for it.
     */
    public static final String REQUEST_ID = "request_id";


    public static final String MIN_TIME_VIEWED = "min_time_viewed";
    public static final String MIN_PERCENTAGE_VIEWED = "min_per_viewed";

    /**
     * Sent as a default header by setDefaultHeaders, together with ADVERTISER_ID, DEVICE_ID, UUID
     * and APP_VERSION.
     */
    public static final String AI5 = "ai5";
    public static final String ADVERTISER = "advertiser";
    /**
     * Header key whose value setDefaultHeaders takes from SDKHelper.gameEngine.
     */
    public static final String GAME_ENGINE = "game_engine";
    public static final String GAME_ID = "game_id";
    public static final String ENGINE_VERSION = "enginev";
    public static final String DEVICE_ID = "deviceid";
    public static final String STATUS = "status";
    public static final String ERROR = "error";
    public static final String NON_FATAL = "non_fatal";
    public static final String TIME_TO_DOWNLOAD = "time_to_download";
    public static final String STATUS_CODE = "status_code";
    public static final String URL_LOADED = "url_loaded";
    public static final String TIME_SINCE_INIT = "time_since_init";

    /**
     * Same string as Signals.PARTNER_TYPE_KEY. In getParams it falls back to the active partner's
     * toString().
     */
    public static final String MEDIATION_PARTNER = "partner";

    public static final String CRASH_TS = "crash_ts";
    public static final String STACKTRACE = "stacktrace";

    public static final String APP_NAME = "app_name";

    /**
     * Different key from APP_VERSION ("appv"); only APP_VERSION is among the default headers.
     */
    public static final String APP_VERSION_NAME = "appn";

    public static final String PLAY_VERSION = "play_version";

    public static final String CONNECTION_TYPE = "ct";

    public static final String LOCALE = "locale";

    public static final String CLICKABLE = "clickable";

    public static final String NON_CLICKABLE = "non_clickable";

    public static final String CARRIER_NAME = "carrier";

    public static final String MCC = "mcc";

    public static final String DESCRIPTION = "description";

    public static final String TITLE = "title";

    public static final String CTA = "cta";

    public static final String ICON = "icon";

    public static final String IMAGE = "image";

    public static final String STORE = "store";

    public static final String PRICE = "price";

    public static final String STAR_RATING = "star_rating";

    public static final String SOCIAL_CONTEXT = "social_context";


    public static final String BUNDLE = "bundle";


    public static final String TAG = "tag";

    public static final String APP_VERSION = "appv";

    public static final String SDK_V = "sdkv";

    public static final String SDK_N = "sdkn";

    public static final String ADVERTISER_ID = "advid";

    public static final String USER_AGENT = "ua";

    public static final String SCREEN_DENSITY = "d";

    public static final String DEVICE_RES = "screen";

    public static final String DIAGONAL_INCHES = "di";

    public static final String OPTOUT = "optout";

    public static final String DEVICE_MANUFACTURER = "manufacturer";
    /**
     * ISRC is the key and ISRC_VALUE its fixed value "1".
     */
    public static final String ISRC = "isrc";
    public static final String ISRC_VALUE = "1";

    public static final String PRIVACY_CLICK_THROUGH_URL = "privacy_ct_url";
    public static final String PRIVACY_URL = "privacy_url";


    /**
     * Package-private header name. setDefaultHeaders pairs it with CONTENT_VALUE.
     */
    static final String ACCEPT = "Accept";

    /**
     * Each string is the exact key the server sees, so none can be renamed freely.
     */
    public static final String MOPUB_ENABLED = "mopub_enabled";
    public static final String FACEBOOK_ENABLED = "facebook_enabled";
    public static final String ADMOB_ENABLED = "admob_enabled";
    public static final String FRAME_HEIGHT = "frame_height";

    public static final String DEVICE_OS = "os";
    public static final String UUID = "uuid";
    public static final String ACTIVITY = "activity";
    public static final String FRAME_WIDTH = "frame_width";
    public static final String DEVICE_MODEL = "model";
    public static final String ANDROID_VERSION = "android_v";
    public static final String LOCATION_FRESHNESS = "llf";
    public static final String CONNECTION_ON_ROAM = "cr";
    /**
     * Value of the Accept header set by setDefaultHeaders.
     */
    static final String CONTENT_VALUE = "application/json; charset=utf-8";
    public static final String REDIRECTION_URL = "redirection_url";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE_LONGITUDE = "ll";
    public static final String LOCATION_ACCURACY = "lla";
    /**
     * Package-private system property name for the user agent. It is a JVM property, not a request
     * key.
     */
    static final String PROPERTY = "http.agent";
    public static final String TEMPLATE_ID ="template_id";
    public static final String TEMPLATE_URL ="template_url";
    static final String USER_PROPERTY = "http.useragent";
    public static final String EPOCH = "epoch";
    public static final String EPOCH_MS = "epoch_ms";

    /**
     * The private constructor leaves the class as a holder of constants only.
     */
    private RequestConstants() {

    }

    /**
     * toString gives the path, and some values contain '/' (for example "sdk/crash"), so one
     * constant can span two path segments.
     */
    public enum SignalPath {
        CAMPAIGN("campaign"),
        UNIT_CLICK("unit/click"),
        UII("uii"),
        CRASH("sdk/crash"),
        MEDIATION("mediation");

        private final String mValue;

        SignalPath(String value) {
            mValue = value;
        }

        public String toString() {
            return mValue;
        }
    }

    /**
     * toString returns the sent string, not name(). These can differ: UNIT_DOWNLOAD_FAILED sends
     * "unit_download". AD_TYPE_KEY and PARTNER_TYPE_KEY hold key names rather than events.
     */
    public enum Signals {
        CAMPAIGN_AVAILABLE("campaign_available"),
        CAMPAIGN_UNAVAILABLE("campaign_unavailable"),
        CAMPAIGN_ERROR("campaign_error"),
        UNIT_CLICK("unit_click"),
        UII_CLICK("uii_click"),
        UII_LOADED("uii_loaded"),
        UII_OPEN("uii_open"),
        UII_INIT("uii_init"),
        UII_CLOSE("uii_close"),
        UNIT_DOWNLOAD_FAILED("unit_download"),
        GG_CLICK("gg_clicked"),
        GG_LOADED("gg_loaded"),
        GG_OPENED("gg_opened"),
        GG_CLOSED("gg_closed"),
        GG_LEFTAPP("gg_leftapp"),
        GG_IMPRESSION("gg_impression"),
        GG_FAILED("gg_failed"),
        GG_PREPARED("gg_prepared"),
        AD_TYPE_KEY("ad"),
        PARTNER_TYPE_KEY("partner"),
        GG_UNIT_IMPRESSION("gg_unit_impression");

        private final String mValue;

        Signals(String value) {
            mValue = value;
        }

        public String toString() {
            return mValue;
        }
    }


    /**
     * BASIC maps to the empty string, so valueFor("") gives BASIC. valueFor(null) and
     * valueFor("S2S") give INVALID, because the lookup is exact and case-sensitive.
     */
    public enum AdFillType {
        S2S("s2s"),
        SDK("sdk"),
        INVALID("invalid"),
        BASIC("");

        /**
         * Filled in the static block, which runs after every constant has been constructed. All
         * values are distinct, so no entry overwrites another.
         */
        private static Map<String, AdFillType> map = new HashMap<String, AdFillType>();

        static {
            for (AdFillType adFillType : AdFillType.values()) {
                map.put(adFillType.mValue, adFillType);
            }
        }

        private final String mValue;

        AdFillType(String value) {
            mValue = value;
        }

        public String toString() {
            return mValue;
        }

        /**
         * A missing key yields null from the map, which is turned into INVALID, so this method
         * never returns null.
         */
        public static AdFillType valueFor(String value) {
            return map.get(value) == null ? AdFillType.INVALID : map.get(value);
        }

    }

    /**
     * FACEBOOK is sent as "fan", so valueFor("facebook") yields INVALID. BASIC again owns the
     * empty string.
     */
    public enum MediationPartner {
        ADMOB ("admob"),
        GG ("gg"),
        INVALID("invalid"),
        BASIC(""),
        MOPUB("mopub"),
        FACEBOOK("fan");



        private static Map<String, MediationPartner> map = new HashMap<String, MediationPartner>();

        static {
            for (MediationPartner partner : MediationPartner.values()) {
                map.put(partner.mValue, partner);
            }
        }

        private final String mValue;

        MediationPartner(String value) {
            mValue = value;
        }

        public String toString() {
            return mValue;
        }

        /**
         * Same lookup rule as AdFillType.valueFor: any unmapped string, null included, gives
         * INVALID.
         */
        public static MediationPartner valueFor(String value) {
            return map.get(value) == null ? MediationPartner.INVALID : map.get(value);
        }

    }

    /**
     * Endpoint names. toString returns the lowercase value, not the constant's name.
     */
    public enum API{
        INIT("init"),
        EVENTS("events"),
        HIT("hit"),
        BEACON("beacon"),
        DELIVERY("delivery"),
        FLOAT("float"),
        SDKEVENTS("sdkevents"),
        SIGNALS("signals");

        private final String value;

        API(final String value){
            this.value=value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
