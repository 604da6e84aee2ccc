/*
 * Parses one ad unit from JSON into its id, template id and URL, its position and size, an entry
 * frame id, a single chosen frame configuration and its creative URL. Position is clamped to
 * 0..100, which FloatUnitManager reads as a percentage of the screen. From the "frames" array it
 * keeps the first valid frame whose id matches "entry_frame", ignoring case. Failing that it takes
 * the first element, but only if that one is valid. getFileName turns the creative URL into a
 * local file name for the downloaded asset.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnitData {
    private static final String TAG = "UnitDta";

    private static final String X = "x";
    private static final String Y = "y";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String ENTRY_FRAME = "entry_frame";
    public static final String FRAMES = "frames";

    public static final String ID = "id";
    public static final String URL = "url";

    // Default File name for the asset
    private static final String DEFAULT_FILENAME = "untitled";

    private static final int FLOAT_DEFAULT_WIDTH = 100;
    private static final int FLOAT_DEFAULT_HEIGHT = 100;
    private static final int DEFAULT_X = 0;
    private static final int DEFAULT_Y = 0;
    private static final int MAXIMUM_X = 100;
    private static final int MAXIMUM_Y = 100;

    private String id;
    private int x;
    private int y;
    private int mWidth;
    private int mHeight;
    private String mEntryFrame;
    private FrameConfiguration mFrameConfiguration;
    private URL mCreativeUrl;

    /**
     * Template fields are copied as given; nothing here validates them.
     */
    private String mTemplateId;
    private String mTemplateUrl;



    public boolean isValid(){
        return !TextUtils.isEmpty(id);
    }

    public FrameConfiguration getFrameConfiguration() {
        return mFrameConfiguration;
    }


    public String getId() {
        return id;
    }

    public URL getCreativeUrl() {
        return mCreativeUrl;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public String getEntryFrameId() {
        return mEntryFrame;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public String getTemplateUrl() {
        return mTemplateUrl;
    }

    public UnitData(JSONObject object) {
        // Without an "id" key every field stays at its default, so isValid returns false and
        // getFrameConfiguration and getCreativeUrl return null. A null object throws
        // NullPointerException here.
        if(!object.has(ID)){
            Logger.d(TAG, "[ERROR] Invalid unit data with id: " + object.optString(ID) + " and url: " + object.optString(URL));
            return;
        }
        id = object.optString(ID);
        mTemplateId = object.optString("template_id");
        mTemplateUrl = object.optString("template_url");

        // Clamped to 0..100: a value of -20 becomes 0 and 150 becomes 100.
        x = object.optInt(X, DEFAULT_X);
        x = x < 0 ? DEFAULT_X : x;
        x = x > MAXIMUM_X ? MAXIMUM_X : x;
        y = object.optInt(Y, DEFAULT_Y);
        y = y < 0 ? DEFAULT_Y : y;
        y = y > MAXIMUM_Y ? MAXIMUM_Y : y;

        // Only negative sizes are replaced with 100; zero and large values are kept as given.
        mWidth = object.optInt(WIDTH, FLOAT_DEFAULT_WIDTH);
        mWidth = mWidth < 0 ? FLOAT_DEFAULT_WIDTH : mWidth;
        mHeight = object.optInt(HEIGHT, FLOAT_DEFAULT_HEIGHT);
        mHeight = mHeight < 0 ? FLOAT_DEFAULT_HEIGHT : mHeight;
        mEntryFrame = object.optString(ENTRY_FRAME);

        if (object.has(FRAMES)) {
            JSONArray frames = object.optJSONArray(FRAMES);
            if (frames != null && frames.length() > 0) {
                for (int i = 0; i < frames.length(); i++) {
                    JSONObject frameObject = frames.optJSONObject(i);
                    // A null array element produces an invalid configuration, because the
                    // FrameConfiguration constructor returns early on null.
                    FrameConfiguration tmpFrameConfig = new FrameConfiguration(frameObject);

                    if (tmpFrameConfig.isValid()) {
                        // With entry_frame "B" and frames with ids "a" and "b", both valid, the
                        // loop stops at "b".
                        if (tmpFrameConfig.getId().equalsIgnoreCase(mEntryFrame)) {
                            mFrameConfiguration = tmpFrameConfig;
                            break;
                        }
                    }
                }
                // No valid frame matched the entry frame, so the first element is taken as the
                // fallback even if it is null or malformed.
                if (mFrameConfiguration == null) {
                    JSONObject frameObject = frames.optJSONObject(0);
                    mFrameConfiguration = new FrameConfiguration(frameObject);
                }
                // Discards that fallback when it is invalid, so a non-null result is always a
                // valid frame.
                if (!(mFrameConfiguration.isValid()))
                    mFrameConfiguration = null;
            }
        }

        // A missing "url" gives optString an empty string with no protocol, which, like any
        // malformed value, throws and leaves mCreativeUrl null.
        try {
            mCreativeUrl = new URL(object.optString(URL));
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Creative url received is malformed " + e.getMessage());
        }
    }

    /**
     * Builds the name from StringUtils.getMd5Hash of the URL, a dot and FileUtils.getExtension of
     * the URL. Without a creative URL it falls back to "untitled" followed by the id.
     */
    public String getFileName() {
        if (mCreativeUrl != null) {
            return StringUtils.getMd5Hash(mCreativeUrl.toString()) +
                    "." +
                    FileUtils.getExtension(mCreativeUrl.toString());
        } else {
            return DEFAULT_FILENAME + id;
        }
    }
}
