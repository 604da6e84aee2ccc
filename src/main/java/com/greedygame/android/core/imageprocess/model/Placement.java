/*
 * Builds a Position, Padding and Alignment from the matching child objects of a placement JSON.
 * Each child constructor accepts null and applies its own defaults, so only a null placement
 * leaves the fields null. Validity depends solely on the position having a non-zero width and
 * height.
 */
package com.greedygame.android.core.imageprocess.model;

import com.greedygame.android.commons.utilities.Logger;

import org.json.JSONObject;

/**
 * A model class that processes the 'placement' JSON element which consists of 'position', 'padding' and 'alignment' information.
 *
 */

public class Placement {
    private static final String TAG = Placement.class.getSimpleName();

    public static final String POSITION = "position";
    public static final String PADDING = "padding";
    public static final String ALIGNMENT = "alignment";

    private Position mPosition;
    private Padding mPadding;
    private Alignment mAlignment;

    public Placement(JSONObject placement) {
        // With no JSON, all three fields stay null and isValid returns false; getPadding and
        // getAlignment then return null too.
        if (placement == null) {
            Logger.d(TAG, "No placement available in the json");
            return;
        }

        // optJSONObject returns null for an absent key, so a placement without "position" still
        // gets a Position with zero size, which is invalid.
        this.mPosition = new Position(placement.optJSONObject(POSITION));
        this.mPadding = new Padding(placement.optJSONObject(PADDING));
        this.mAlignment = new Alignment(placement.optJSONObject(ALIGNMENT));
    }

    public Position getPosition() {
        return mPosition;
    }

    /**
     * Padding and alignment never affect validity; for example,
     * {"position":{"width":10,"height":5}} is valid on its own.
     */
    public boolean isValid() {
        return mPosition != null && mPosition.isValid();
    }

    public void setPosition(Position position) {
        this.mPosition = position;
    }

    public Padding getPadding() {
        return mPadding;
    }

    public void setPadding(Padding padding) {
        this.mPadding = padding;
    }

    public Alignment getAlignment() {
        return mAlignment;
    }

    public void setAlignment(Alignment alignment) {
        this.mAlignment = alignment;
    }
}
