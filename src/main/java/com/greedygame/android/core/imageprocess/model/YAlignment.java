/*
 * Maps the vertical alignment strings "center", "top" and "bottom" to constants, with any other
 * value falling back to CENTER.
 */
package com.greedygame.android.core.imageprocess.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines y-axis values for image to display it accordingly.
 *
 */

public enum YAlignment {
    CENTER("center"), TOP("top"), BOTTOM("bottom");
    private String mValue;
    /**
     * Filled in the static block from every constant's lowercase value, giving lookups by string.
     */
    private static final Map<String, YAlignment> map = new HashMap<>();

    static {
        for (YAlignment alignment : YAlignment.values()) {
            map.put(alignment.mValue, alignment);
        }
    }

    public static YAlignment valueFor(String value) {
        // The input is lowercased first, so "TOP" and "Top" both match TOP; a null argument throws
        // here.
        YAlignment alignment = map.get(value.toLowerCase());
        if (alignment == null) {
            return CENTER;
        }

        return alignment;
    }

    YAlignment(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        // The uppercase form, such as "BOTTOM", still parses back through valueFor because of the
        // lowercasing.
        return mValue.toUpperCase();
    }
}
