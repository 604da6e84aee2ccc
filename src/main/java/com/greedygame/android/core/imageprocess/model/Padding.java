package com.greedygame.android.core.imageprocess.model;

import com.greedygame.android.agent.GreedyConfiguration;
import com.greedygame.android.commons.DisplayHelper;
import com.greedygame.android.commons.utilities.Logger;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * A model class that processes the 'padding' JSON element of a placement, which specifies the padding values for a layer element.
 *
 */

public class Padding {
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    /**
     * Sides are stored in dp. They are converted to px only when read.
     */
    private float mLeft, mRight, mTop, mBottom;

    private static final String TAG = Padding.class.getSimpleName();

    /**
     * With a null object all four sides stay 0.
     */
    public Padding(JSONObject padding) {
        if (padding == null) {
            Logger.d(TAG, "No padding available in the json");
            return;
        }

        // The fallback 0 keeps NaN away from BigDecimal.valueOf, which would throw. A missing side
        // becomes 0.
        mLeft = BigDecimal.valueOf(padding.optDouble(LEFT, 0)).floatValue();
        mRight = BigDecimal.valueOf(padding.optDouble(RIGHT, 0)).floatValue();
        mTop = BigDecimal.valueOf(padding.optDouble(TOP, 0)).floatValue();
        mBottom = BigDecimal.valueOf(padding.optDouble(BOTTOM, 0)).floatValue();
    }

    // Values are stored in dp and converted to px with a threshold of 2
    public float getLeft() {
        // Converts on every call through the global context, so the result follows the current
        // display density and is never cached.
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mLeft, 2);
    }

    public float getRight() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mRight, 2);
    }

    public float getTop() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mTop, 2);
    }

    public float getBottom() {
        return DisplayHelper.dpToPxWithThreshold(GreedyConfiguration.getContext(), mBottom, 2);
    }
}
