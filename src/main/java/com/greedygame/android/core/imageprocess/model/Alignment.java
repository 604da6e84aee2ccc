/*
 * Holds a horizontal and a vertical alignment parsed from a JSON object with "x" and "y" keys,
 * falling back to CENTER for a missing object or unrecognised values.
 */
package com.greedygame.android.core.imageprocess.model;

import org.json.JSONObject;

public class Alignment {
    public static final String XALIGNMENT = "x";
    public static final String YALIGNMENT = "y";

    private XAlignment mX;
    private YAlignment mY;

    public Alignment(JSONObject alignment) {
        if (alignment == null) {
            mX = XAlignment.CENTER;
            mY = YAlignment.CENTER;
            return;
        }

        // A missing key gives an empty string from optString, which valueFor maps to CENTER.
        mX = XAlignment.valueFor(alignment.optString(XALIGNMENT));
        mY = YAlignment.valueFor(alignment.optString(YALIGNMENT));
    }

    public Alignment() {
        mX = XAlignment.CENTER;
        mY = YAlignment.CENTER;
    }

    public XAlignment getX() {
        return mX;
    }

    public void setX(XAlignment x) {
        this.mX = x;
    }

    public YAlignment getY() {
        // Guards against setY(null), so callers always receive a usable vertical alignment.
        if (mY == null) {
            return YAlignment.CENTER;
        }
        return mY;
    }

    public void setY(YAlignment y) {
        this.mY = y;
    }
}
