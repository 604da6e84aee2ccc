/*
 * Parses one frame entry of a unit from JSON into an id, a type, a URL, a style and the id of the
 * next frame. The constructor reads id, type and URL first. Only when all three are present, as
 * isValid checks, does it go on to build a Style from the "style" object and read "next". A frame
 * that fails the check keeps a null style and a null next. Type strings map to FrameType through a
 * lookup table that the enum builds once when it loads.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FrameConfiguration implements Serializable {

    private static final String NEXT = "next";
    private static final String TYPE = "type";
    private static final String STYLE = "style";
    private static final String TAG = "FramCon";

    public static final String ID = "id";
    public static final String URL = "url";

    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 100;
    public static final int DEFAULT_MARGIN = 5;
    public static final int DEFAULT_CLOSE_SIZE = 34;

    private String mId;
    private String mNext;
    private FrameType mType;
    private String mUrl;
    private boolean mClearHistory;
    private Style mStyle;

    public Style getStyle() {
        return mStyle;
    }

    public void setStyle(Style style) {
        this.mStyle = style;
    }

    public boolean isClearHistory() {
        return mClearHistory;
    }

    public String getNext() {
        return mNext;
    }

    public String getId() {
        return mId;
    }

    public FrameType getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }


    /**
     * A null content leaves every field null, so isValid returns false. A missing "type" defaults
     * to "web", while an unknown string such as "image" makes valueFor return null and fails
     * validation.
     */
    public FrameConfiguration(JSONObject content) {
        if(content == null) return;

        mId = content.optString(ID);
        mType = FrameType.valueFor(content.optString(TYPE, FrameType.WEB.toString()));
        mUrl = content.optString(URL);

        // Stopping here means callers must check isValid before using getStyle or getNext.
        if(!isValid()) return;
        JSONObject styleObject = content.optJSONObject(STYLE);
        setStyle(new Style(styleObject));
        mNext = content.optString(NEXT);
    }

    boolean isValid(){
        return !TextUtils.isEmpty(mId) && !(mType == null) && !TextUtils.isEmpty(mUrl);
    }

    public void setType(FrameType type) {
        this.mType = type;
    }

    public enum FrameType {
        VIDEO("video"),
        WEB("web");
        private String value;
        /**
         * The table is keyed by the lowercase wire value, not the constant name, so
         * valueFor("web") finds WEB but valueFor("WEB") returns null.
         */
        private static final Map<String, FrameType> map;
        static {
            map = new HashMap<>();
            FrameType[] values = FrameType.values();
            for (FrameType t : values) {
                map.put(t.value, t);
            }
        }
        public static FrameType valueFor(String value) {
            return map.get(value);
        }
        private FrameType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        /**
         * Returns the wire value, which is why the constructor can pass WEB.toString() as the
         * default for "type".
         */
        public String toString() {
            return value;
        }
    }
}
