/*
 * Reads one image operation from JSON: a name, a raw argument and numeric style parameters, each
 * with its own default. Callers should check isValid before using the operation, since only the
 * name decides validity.
 */
package com.greedygame.android.core.imageprocess.model;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * A model class that holds a single image operation and its parameters read from JSON.
 *
 */

public class OperationModel {
    public static final String NAME = "name";
    public static final String ARGUMENT = "argument";
    public static final String BLUR_AMOUNT = "blur_amount";
    public static final String OPACITY = "opacity";
    public static final String DISTANCE = "distance";
    public static final String ANGLE = "angle";
    public static final String WIDTH = "width";
    public static final String COLOR = "color";

    private String mName;
    private Object mArgument;
    private Double mBlurAmount;
    private Float mOpacity;
    private Integer mDistance;
    private Integer mAngle;
    private Float mWidth;
    private String mColor;

    public OperationModel(JSONObject operation) {
        mName = operation.optString(NAME);
        // The argument is kept as the raw JSON value (string, number, object, or null when
        // missing), so callers must check its type themselves.
        mArgument = operation.opt(ARGUMENT);
        // optDouble without a default yields NaN when the key is missing or not numeric.
        mBlurAmount = operation.optDouble(BLUR_AMOUNT);
        // Converting through BigDecimal.valueOf narrows the double by its decimal string form; for
        // example, 0.5 becomes 0.5f, and a missing opacity becomes 0f.
        mOpacity = BigDecimal.valueOf(operation.optDouble(OPACITY, 0)).floatValue();
        // Distance and angle default to 0 when missing or not numeric.
        mDistance = operation.optInt(DISTANCE);
        mAngle = operation.optInt(ANGLE);
        // Width defaults to 1, not 0, so a missing width becomes 1.0f.
        mWidth = BigDecimal.valueOf(operation.optDouble(WIDTH, 1)).floatValue();
        mColor = operation.optString(COLOR);
    }

    /**
     * optString returns an empty string for a missing name, so an operation without "name" is
     * invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mName);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Object getArgument() {
        return mArgument;
    }

    public Float getOpacity() {
        return mOpacity;
    }

    public Integer getDistance() {
        return mDistance;
    }

    public Integer getAngle() {
        return mAngle;
    }

    public Float getWidth() {
        return mWidth;
    }

    public void setWidth(Float width) {
        this.mWidth = width;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public String getColor() {
        return mColor;
    }
}
