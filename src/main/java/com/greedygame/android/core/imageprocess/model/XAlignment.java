/*
 * Maps the horizontal alignment strings "center", "left" and "right" to constants, with any other
 * value falling back to CENTER.
 */
package com.greedygame.android.core.imageprocess.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines x-axis values for image to display it accordingly.
 *
 */

public enum XAlignment {
    CENTER("center"), LEFT("left"), RIGHT("right");
    private String mValue;
    /**
     * Filled in the static block from every constant's lowercase value, giving lookups by string.
     */
    private static final Map<String, XAlignment> map = new HashMap<>();

    static {
        for (XAlignment alignment : XAlignment.values()) {
            map.put(alignment.mValue, alignment);
        }
    }

    public static XAlignment valueFor(String value) {
        // The input is lowercased first, so "LEFT" and "Left" both match LEFT; a null argument
        // throws here.
        XAlignment alignment = map.get(value.toLowerCase());
        if (alignment == null) {
            return CENTER;
        }

        return alignment;
    }

    XAlignment(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        // The uppercase form, such as "RIGHT", still parses back through valueFor because of the
        // lowercasing.
        return mValue.toUpperCase();
    }
}
