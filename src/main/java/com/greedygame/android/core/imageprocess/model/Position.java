/*
 * Stores an element's x, y, width and height as read from JSON, in dp. Each getter converts a
 * value to pixels on demand using the global configuration context, so results follow the current
 * display.
 */
package com.greedygame.android.core.imageprocess.model;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Specifies the x and y coordinates for an element with its width and height in the frame.
 *
 */

public class Position {
    public static final String X = "x";
    public static final String Y = "y";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * Raw dp values, all 0 when the JSON is null or a key is missing.
     */
    private float x, y, width, height;
    private static final String TAG = Position.class.getSimpleName();

    public Position(JSONObject position) {
        // A null object leaves the size at zero, so the position reports itself invalid.
        if (position == null) {
            Logger.d(TAG, "No position available in the json");
            return;
        }

        this.x = BigDecimal.valueOf(position.optDouble(X, 0)).floatValue();
        this.y = BigDecimal.valueOf(position.optDouble(Y, 0)).floatValue();
        this.width = BigDecimal.valueOf(position.optDouble(WIDTH, 0)).floatValue();
        this.height = BigDecimal.valueOf(position.optDouble(HEIGHT, 0)).floatValue();
    }

    /**
     * Checks the raw dp size, not the converted pixels; for example, {"width":100} with no height
     * is invalid because height stays 0, while negative sizes pass.
     */
    public boolean isValid() {
        return width != 0 && height != 0;
    }

    /**
     * Each getter passes a threshold of 2 to the dp-to-px conversion.
     */
    public float getX() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), x, 2);
    }

    public float getY() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), y, 2);
    }

    public float getWidth() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), width, 2);
    }

    public float getHeight() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), height, 2);
    }
}
