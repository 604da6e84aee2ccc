/*
 * Reads a frame's size, four margins, opacity and close behaviour from a JSON object, falling back
 * to a fixed default for each key that is missing. The constructor is package-private, so frames
 * build it from their "style" object, and the getters then expose the parsed values unchanged.
 */
package com.greedygame.android.core.campaign.units;

import java.io.Serializable;

import org.json.JSONObject;

public class Style implements Serializable {
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String MARGIN_TOP = "margin_top";
    private static final String MARGIN_RIGHT = "margin_right";
    private static final String MARGIN_LEFT = "margin_left";
    private static final String MARGIN_BOTTOM = "margin_bottom";
    private static final String OPACITY = "opacity";
    private static final String CROSS_BUTTON = "cross_button";
    private static final String OUTSIDE_CLOSE = "outside_close";

    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;
    private static final int DEFAULT_MARGIN = 5;
    private static final boolean SHOW_CROSS = true;
    private static final boolean IS_OUTSIDE_CLOSABLE = false;
    private int mHeight;
    private int mWidth;
    private int mMarginTop;
    private int mMarginRight;
    private int mMarginLeft;
    private int mMarginBottom;
    private float mOpacity;
    private boolean mCrossButton;
    private boolean mOutsideClose;

    public boolean isOutsideClose() {
        return mOutsideClose;
    }

    public boolean isCrossButton() {
        return mCrossButton;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }
    public int getMarginRight() {
        return mMarginRight;
    }
    public int getMarginTop() {
        return mMarginTop;
    }

    public float getOpacity() {
        return mOpacity;
    }

    /**
     * A null object is swapped for an empty one, so every field takes its default: 100 by 100,
     * margins of 5, opacity 0.51, a cross button shown and outside-tap close off.
     */
    Style(JSONObject styleObj) {
        if(styleObj == null) styleObj = new JSONObject();

        // optInt coerces numeric strings and truncates decimals, so "50" and 50.7 both become 50,
        // and a non-numeric value falls back to the default.
        mHeight = styleObj.optInt(HEIGHT, DEFAULT_HEIGHT);
        mWidth = styleObj.optInt(WIDTH, DEFAULT_WIDTH);
        mMarginBottom = styleObj.optInt(MARGIN_BOTTOM, DEFAULT_MARGIN);
        mMarginLeft = styleObj.optInt(MARGIN_LEFT, DEFAULT_MARGIN);
        mMarginRight = styleObj.optInt(MARGIN_RIGHT, DEFAULT_MARGIN);
        mMarginTop = styleObj.optInt(MARGIN_TOP, DEFAULT_MARGIN);
        // The default is widened to double for optDouble and narrowed back to float here, so a
        // JSON value of 0.8 is stored as 0.8f.
        mOpacity = (float) styleObj.optDouble(OPACITY, 0.51f);

        mOutsideClose = styleObj.optBoolean(OUTSIDE_CLOSE, IS_OUTSIDE_CLOSABLE);
        mCrossButton = styleObj.optBoolean(CROSS_BUTTON, SHOW_CROSS);
    }

}
