/*
 * Keeps the screen size of the last activity passed in, and turns dp and opacity values into
 * pixels and colors.
 */
package com.greedygame.android.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * The screen size last seen, and conversions to pixels.
 */
public class DisplayHelper {

    /**
     * Both stay 0 until saveMetrics runs with an activity; a null activity leaves the old values
     * in place.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void saveMetrics(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * @param opacity from 0 (clear) to 1 (opaque)
     * @return black with that opacity
     */
    public static int getOpacityHexColor(float opacity) {
        // Opacity is clamped to 0..1 and scaled to an alpha byte: 0.5 gives round(127.5) = 128,
        // and 2 gives 255.
        return Color.argb(Math.round(Math.max(0, Math.min(1, opacity)) * 255), 0, 0, 0);
    }

    /**
     * Like {@link #dpToPx}, with the screen's density taken as at most the threshold, so images
     * drawn from dp sizes stay within that many pixels a dp.
     */
    public static float dpToPxWithThreshold(Context context, float dp, int threshold) {
        // A density of 3 with a threshold of 2 turns 10 dp into 20 pixels; below the threshold
        // this equals dpToPx.
        return dp * Math.min(context.getResources().getDisplayMetrics().density, threshold);
    }
}
