/*
 * Parses one layer object of a template into fixed fields once, filling defaults for missing keys,
 * so TemplatesManager only reads getters. Operations are filtered to the valid ones, in their
 * given order. A fallback object becomes a FallbackLayer, which draw also accepts as a Layer.
 */
package com.greedygame.android.core.imageprocess.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a unit's template: what it draws (a plain colour, the ad's image, icon or text
 * named by its value, or the icon of its call to action), where it draws it (its placement), the operations applied, and the layer
 * drawn instead when the ad has nothing for it (its fallback).
 */
public class Layer {
    /**
     * Keys read from the layer's JSON object.
     */
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String COLOR = "color";
    public static final String TEXT_SIZE = "text_size";
    public static final String PLACEMENT = "placement";
    public static final String OPERATIONS = "operations";
    public static final String FALLBACK = "fallback";

    /**
     * Values of the type key that TemplatesManager.draw recognises; any other type draws nothing.
     */
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TEXT = "text";
    /** The SDK's icon for the words of the ad's call to action. */
    public static final String TYPE_CTA_ICON = "cta_icon";

    private final String mType;
    private final String mValue;
    private final String mColor;
    private final float mTextSize;
    private final Placement mPlacement;
    private final List<OperationModel> mOperations = new ArrayList<>();
    private FallbackLayer mFallback;

    public Layer(JSONObject layer) {
        // A missing type or value becomes "", which matches no type and no ad part, so such a
        // layer draws nothing and its fallback is tried.
        mType = layer.optString(TYPE);
        mValue = layer.optString(VALUE);
        // A missing colour means black, and a missing text size means 14 dp.
        mColor = layer.optString(COLOR, "#000000");
        mTextSize = (float) layer.optDouble(TEXT_SIZE, 14);
        // A missing placement object is passed on as null.
        mPlacement = new Placement(layer.optJSONObject(PLACEMENT));
        JSONArray operations = layer.optJSONArray(OPERATIONS);
        for (int i = 0; operations != null && i < operations.length(); i++) {
            JSONObject operation = operations.optJSONObject(i);
            // Each operation is parsed twice, once to test it and once to keep it; invalid ones
            // are dropped and order is kept, which matters because the last opacity or stroke wins
            // when drawn.
            if (operation != null && new OperationModel(operation).isValid()) {
                mOperations.add(new OperationModel(operation));
            }
        }
        // Without a fallback object, mFallback stays null, and TemplatesManager then leaves an
        // undrawn layer empty.
        if (layer.optJSONObject(FALLBACK) != null) {
            mFallback = new FallbackLayer(layer.optJSONObject(FALLBACK));
        }
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public String getColor() {
        return mColor;
    }

    /** In dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public Placement getPlacement() {
        return mPlacement;
    }

    public List<OperationModel> getOperations() {
        // The live list is returned, so a caller that changes it changes this layer.
        return mOperations;
    }

    public FallbackLayer getFallback() {
        return mFallback;
    }
}
